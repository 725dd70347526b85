/*
 * Maps the app's SQLite tables Building, Equipment, Service, Files and User to model objects and
 * back. Reads follow one path per table: a find method passes a raw where string and sort order to
 * database.query, a private cursor mapper turns each row into a new model object, and small
 * getters return the first match or null. Inserts and full updates for the first four tables fill
 * ContentValues through a shared populate method, while push methods write only the
 * server-assigned ids, timestamps and sync date and store doSync as false. Every method uses the
 * one public SQLiteDatabase field that open() sets, and the static helpers at the end build where
 * fragments that can be fed to the find methods.
 */
package com.rendanex.android.equipmentlocator.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.File;
import com.rendanex.android.equipmentlocator.model.Maintenance;
import com.rendanex.android.equipmentlocator.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no cache: each get or find call runs a fresh query and returns newly built objects, so
 * edits to those objects reach the database only through the matching create, update or
 * single-column update call.
 */
public class EL_DataSource {

    private static final String TAG = "EL_DataSource";
    /**
     * Supplies the writable database to open(); it is set once in the constructor and not replaced
     * afterwards.
     */
    private EL_DBOpenHelper dbHelper;
	/**
	 * Shared by every method here and left null until open() first runs. Most methods call
	 * database.isOpen() before deciding to call open(), so open() must have been called once on
	 * this instance before they are used.
	 */
	public SQLiteDatabase database;
	/**
	 * Static, so each new instance overwrites it with its own context's package name; nothing in
	 * this class reads it.
	 */
	public static String PACKAGE_NAME;

    /**
     * Kept for getCurrentUser, which needs it to reach SharedPreferences; when it is null that
     * method logs an error and returns null instead of querying.
     */
    public Context context;

	/**
	 * Building an instance does not open the database; open() still has to be called before the
	 * query and write methods.
	 */
	public EL_DataSource(Context context)
	{
        this.context = context;
        PACKAGE_NAME = context.getPackageName();
		dbHelper = EL_DBOpenHelper.getInstance(context);
	}

    /**
     * Reuses the existing handle while it is open, so repeated calls neither replace the field nor
     * log again; only a null or closed handle is replaced by a fresh writable database from the
     * helper.
     */
    public void open() {
        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
            Log.v(TAG, "Database opened");
        }
    }
	  
	public void close() 
	{
		
	}

    /**
     * Inserts one linked placeholder chain: a building, an equipment row pointing at it, and a
     * maintenance row pointing at that equipment, each with numStatus 49 so the findDefault
     * methods can locate them. The order is required because each child takes its parent link from
     * the object returned by the previous create call, after the insert has stored the new row id
     * on it. Calling this again adds a second chain, and the findDefault methods then return
     * whichever matching row the query yields first.
     */
    public void createDefaultObjects() {
        Building building;
        Equipment equipment;
        Maintenance maintenance;

        building = new Building();
        building.setBuildingName("_Default Building"); // Marker for the auto inserted row in the building table
        building.setStatus(49L); // Marker for the auto inserted row in the building table
        building.setJsonUIData("{}");
        // Must run before createBuilding, which copies the modified date string into creationDate,
        // so both columns of the new row hold the same value.
        building.setModifiedDate();
        // The returned object carries the new row id, which the equipment below uses as its local
        // parent link.
        building = createBuilding(building);

        equipment = new Equipment();
        // Only the local parent link is filled here; the server-side fkProject_id is left to the
        // later push.
        equipment.fkProject_Id_Local = building.getLocalId();
        equipment.setProjectName(building.getBuildingName());
        equipment.setEquipmentName("_Default Equipment"); // Marker for the auto inserted row in the equipment table
        equipment.setStatus(49L);
        // The schema holds three picker fields, each with an attributeName that is also a key in
        // the jsonUIData_equip string set two lines below; picker ids in every field start at 1.
        equipment.setJsonUISchema_equip("{ \"fields\": [ { \"attributeName\": \"rleLwNML\", \"attributeType\": \"number\", \"label\": \"Unit Type:\", \"datasource\": \"custom\", \"inputCellLabelsPositionOffset\": 40, \"pickerOptions\": [ { \"id\": 1, \"text\": \"RTU\" }, { \"id\": 2, \"text\": \"Condensor\" }, { \"id\": 3, \"text\": \"A/H\" }, { \"id\": 4, \"text\": \"VAV\" }, { \"id\": 5, \"text\": \"Chiller\" }, { \"id\": 6, \"text\": \"Boiler\" }, { \"id\": 7, \"text\": \"Other\" } ] }, { \"attributeType\": \"number\", \"label\": \"Compressor Type:\", \"datasource\": \"custom\", \"inputCellLabelsPositionOffset\": 40, \"pickerOptions\": [ { \"id\": 1, \"text\": \"Tin Can\" }, { \"id\": 2, \"text\": \"Cast Iron\" }, { \"id\": 3, \"text\": \"Scroll\" }, { \"id\": 4, \"text\": \"Other\" } ], \"attributeName\": \"x3INSmPu\" }, { \"attributeName\": \"FSy52tCG\", \"attributeType\": \"number\", \"label\": \"Refrigerant Type:\", \"datasource\": \"custom\", \"inputCellLabelsPositionOffset\": 40, \"pickerOptions\": [ { \"id\": 1, \"text\": \"R-11\" }, { \"id\": 2, \"text\": \"R-12\" }, { \"id\": 3, \"text\": \"R-13\" }, { \"id\": 4, \"text\": \"R-21\" }, { \"id\": 5, \"text\": \"R-22\" }, { \"id\": 6, \"text\": \"R-23\" }, { \"id\": 7, \"text\": \"R-32\" }, { \"id\": 8, \"text\": \"R-113\" }, { \"id\": 9, \"text\": \"R-114\" }, { \"id\": 10, \"text\": \"R-115\" }, { \"id\": 11, \"text\": \"R-116\" }, { \"id\": 12, \"text\": \"R-123\" }, { \"id\": 13, \"text\": \"R-123A\" }, { \"id\": 14, \"text\": \"R-124\" }, { \"id\": 15, \"text\": \"R-125\" }, { \"id\": 16, \"text\": \"R-134\" }, { \"id\": 17, \"text\": \"R-134A\" }, { \"id\": 18, \"text\": \"R-141B\" }, { \"id\": 19, \"text\": \"R-142B\" }, { \"id\": 20, \"text\": \"R-143\" }, { \"id\": 21, \"text\": \"R-143A\" }, { \"id\": 22, \"text\": \"R-152A\" }, { \"id\": 23, \"text\": \"R-E170\" }, { \"id\": 24, \"text\": \"R-176\" }, { \"id\": 25, \"text\": \"R-218\" }, { \"id\": 26, \"text\": \"R-227ea\" }, { \"id\": 27, \"text\": \"R-236ea\" }, { \"id\": 28, \"text\": \"R-236fa\" }, { \"id\": 29, \"text\": \"R-245ca\" }, { \"id\": 30, \"text\": \"R-245cb\" }, { \"id\": 31, \"text\": \"R-E245fa1\" }, { \"id\": 32, \"text\": \"R-C270\" }, { \"id\": 33, \"text\": \"R-290\" }, { \"id\": 34, \"text\": \"R-401A\" }, { \"id\": 35, \"text\": \"R-401B\" }, { \"id\": 36, \"text\": \"R-401C\" }, { \"id\": 37, \"text\": \"R-402A\" }, { \"id\": 38, \"text\": \"R-402B\" }, { \"id\": 39, \"text\": \"R-403A\" }, { \"id\": 40, \"text\": \"R-403B\" }, { \"id\": 41, \"text\": \"R-404A\" }, { \"id\": 42, \"text\": \"R-405A\" }, { \"id\": 43, \"text\": \"R-406A\" }, { \"id\": 44, \"text\": \"R-407A\" }, { \"id\": 45, \"text\": \"R-407B\" }, { \"id\": 46, \"text\": \"R-407C\" }, { \"id\": 47, \"text\": \"R-407D\" }, { \"id\": 48, \"text\": \"R-408A\" }, { \"id\": 49, \"text\": \"R-409A\" }, { \"id\": 50, \"text\": \"R-410A\" }, { \"id\": 51, \"text\": \"R-410B\" }, { \"id\": 52, \"text\": \"R-411A\" }, { \"id\": 53, \"text\": \"R-411B\" }, { \"id\": 54, \"text\": \"R-412A\" }, { \"id\": 55, \"text\": \"R-413A\" }, { \"id\": 56, \"text\": \"R-414A\" }, { \"id\": 57, \"text\": \"R-414B\" }, { \"id\": 58, \"text\": \"R-416A\" }, { \"id\": 59, \"text\": \"R-417A\" }, { \"id\": 60, \"text\": \"R-422D\" }, { \"id\": 61, \"text\": \"R-500\" }, { \"id\": 62, \"text\": \"R-501\" }, { \"id\": 63, \"text\": \"R-502\" }, { \"id\": 64, \"text\": \"R-504\" }, { \"id\": 65, \"text\": \"R-507A\" }, { \"id\": 66, \"text\": \"R-600\" }, { \"id\": 67, \"text\": \"R-600A\" }, { \"id\": 68, \"text\": \"R-601\" }, { \"id\": 69, \"text\": \"R-601A\" }, { \"id\": 70, \"text\": \"R-717\" }, { \"id\": 71, \"text\": \"R-744\" }, { \"id\": 72, \"text\": \"R-1270\" } ] } ] }");
        // The maintenance schema is stored on the equipment, not on the maintenance row; its three
        // attributeNames are the keys used by the default maintenance row's jsonUIData_maint
        // below.
        equipment.setJsonUISchema_maint("{ \"fields\": [ { \"attributeName\": \"rleLwNML\", \"attributeType\": \"number\", \"label\": \"Other Maintenance 1:\", \"datasource\": \"custom\", \"inputCellLabelsPositionOffset\": 40, \"pickerOptions\": [ { \"id\": 1, \"text\": \"Inspect unit for proper refrigerant level\" }, { \"id\": 2, \"text\": \"Clean dirt, leaves and debris from inside cabinet\" }, { \"id\": 3, \"text\": \"Inspect base pan for restricted drain openings\" }, { \"id\": 4, \"text\": \"Inspect coil and cabinet\u2014clean as needed\" }, { \"id\": 5, \"text\": \"Inspect fan motor and fan blades\" }, { \"id\": 6, \"text\": \"Inspect control box\" }, { \"id\": 7, \"text\": \"Inspect compressor and associated tubing\" }, { \"id\": 8, \"text\": \"Other\" } ] }, { \"attributeName\": \"ciL0nJbp\", \"attributeType\": \"number\", \"label\": \"Other Maintenance 2:\", \"datasource\": \"custom\",\"inputCellLabelsPositionOffset\":40, \"pickerOptions\": [ { \"id\": 1, \"text\": \"Inspect unit for proper refrigerant level\" }, { \"id\": 2, \"text\": \"Clean dirt, leaves and debris from inside cabinet\" }, { \"id\": 3, \"text\": \"Inspect base pan for restricted drain openings\" }, { \"id\": 4, \"text\": \"Inspect coil and cabinet\" }, { \"id\": 5, \"text\": \"Inspect fan motor and fan blades\" }, { \"id\": 6, \"text\": \"Inspect control box\" }, { \"id\": 7, \"text\": \"Inspect compressor and associated tubing\" }, { \"id\": 8, \"text\": \"Other\" } ] }, { \"attributeName\": \"9G6Ujp66\", \"attributeType\": \"number\", \"label\": \"Other Maintenance 3:\", \"datasource\": \"custom\", \"inputCellLabelsPositionOffset\": 40, \"pickerOptions\": [ { \"id\": 1, \"text\": \"Inspect unit for proper refrigerant level\" }, { \"id\": 2, \"text\": \"Clean dirt, leaves and debris from inside cabinet\" }, { \"id\": 3, \"text\": \"Inspect base pan for restricted drain openings\" }, { \"id\": 4, \"text\": \"Inspect coil and cabinet\" }, { \"id\": 5, \"text\": \"Inspect fan motor and fan blades\" }, { \"id\": 6, \"text\": \"Inspect control box\" }, { \"id\": 7, \"text\": \"Inspect compressor and associated tubing\" }, { \"id\": 8, \"text\": \"Other\" } ] } ] }");
        // One key per schema field, each set to 0, which lies below every picker id in the schema.
        equipment.setJsonUIData_equip("{\"rleLwNML\":0,\"x3INSmPu\":0,\"FSy52tCG\":0}");
        // As with the building, the modified date has to be set before createEquipment copies it
        // into creationDate.
        equipment.updateModifiedDate();
        equipment = createEquipment(equipment);

        maintenance = new Maintenance();
        // Links to the equipment row inserted just above, using the id that createEquipment stored
        // on the returned object.
        maintenance.fkEquipment_Id_Local = equipment.getLocalId();
        maintenance.setStatus(49L);
        // Keys match the three attributeNames of the maintenance schema stored on the default
        // equipment; 0 again lies below every picker id there.
        maintenance.setJsonUIData_maint("{\"rleLwNML\":0,\"ciL0nJbp\":0,\"9G6Ujp66\":0}");
        // Set before createMaintenance, which copies this value into creationDate.
        maintenance.setModifiedDate();
        createMaintenance(maintenance);

    }

    /**
     * Tells SQL NULL apart from a stored number, which a plain getLong cannot: a NULL cell returns
     * null, a cell holding 7 returns 7. The long is narrowed to int, so a stored value outside the
     * int range wraps. getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no
     * column with that name, so the projection must include it.
     */
    public static Integer getNullableInteger(Cursor cursor, String key) {
        Integer toReturn = null;
        int colIndex = cursor.getColumnIndexOrThrow(key);
        if (!cursor.isNull(colIndex)) {
            toReturn = (int)cursor.getLong(cursor.getColumnIndexOrThrow(key));
        }
        return toReturn;
    }

    /********************************
     * Defaults
     */

    // The default building is the placeholder row auto inserted when the DB was created; it is marked by status 49
    public Building findDefaultBuilding() {

        Building defaultBuilding;
        // Plain where clause matching every row whose numStatus is 49; getBuilding keeps only the
        // first row the query returns, or null when the table has none.
        String queryStatement  = "numStatus = " + 49;
        defaultBuilding = getBuilding(queryStatement);
        return defaultBuilding;
    }
    
	/********************************
	    Building
	 **/

    public Building getBuildingWithRemoteId(int buildingId) {
        // Matches the buildingId column, which updatePushServerDataInBuilding fills with the
        // server-side id, not the local _id used by getBuildingWithLocalId.
        String queryStatement = "buildingId = " + buildingId;
        return getBuilding(queryStatement);
    }
    /**
     * Same lookup as getBuilding with an _id where clause; returns null when no row has that local
     * id.
     */
    public Building getBuildingWithLocalId(int buildingLocalId) {

        String queryStatement = "_id = " + buildingLocalId;
        List<Building> filteredBuildingArr = findFilteredBuildings(queryStatement, null);
        if (filteredBuildingArr.size() > 0) {
            return filteredBuildingArr.get(0);
        }
        return null;
    }
    /**
     * Takes a raw SQL where clause without the WHERE keyword and returns the first row in the
     * order the query yields, or null if nothing matches; a null clause makes it return the
     * table's first row.
     */
    public Building getBuilding(String queryStatement) {
        List<Building> filteredBuildingArr = findFilteredBuildings(queryStatement, null);
        if (filteredBuildingArr.size() > 0) {
            return filteredBuildingArr.get(0);
        }
        return null;
    }

    /**
     * A null selection and null order return every building in whatever order SQLite yields.
     */
    public List<Building> findAllBuildings() {
        return findFilteredBuildings(null, null);
    }

    /**
     * queryStatement and sortOrder go straight into database.query, so they must be valid where
     * and ORDER BY fragments without the keywords; null for either means no filter or no ordering.
     * The cursor is closed here right after mapping, so the returned list is all callers receive.
     */
    public List<Building> findFilteredBuildings(String queryStatement, String sortOrder) {
        if (!database.isOpen())
            open();
        Cursor cursor = database.query("Building", DB.allBuildingColumns,
                queryStatement, null, null, null, sortOrder);

        // The projection DB.allBuildingColumns must contain every column the mapper reads by name,
        // or getColumnIndexOrThrow throws there.
        List<Building> allBuildings = cursorBuildingToList(cursor);
        cursor.close();

        return allBuildings;
    }

    /**
     * Sets creationDate from the building's current modified date before populating, so the new
     * row's creationDate equals its modifiedDate. Besides the populate columns it writes
     * lastSyncDate and userId, which updateBuilding never writes. The id that insert returns is
     * stored on the object as is; SQLiteDatabase.insert returns -1 when the row could not be
     * inserted.
     */
    public Building createBuilding(Building building) {
        if(!database.isOpen())
            open();
        building.setCreationDate(building.getModifiedDateString());
        ContentValues newBuildingValues = new ContentValues();
        populateBuildingValues(newBuildingValues, building);
        newBuildingValues.put("modifiedDate", building.getModifiedDateString());
        newBuildingValues.put("lastSyncDate", building.lastSyncDate);
        newBuildingValues.put("userId", building.getUserId());

        // Populate the newBuilding with the ID of the newly inserted row
        long insertID = database.insert("Building", null, newBuildingValues) ;
        building.setId(insertID);
        return building;
    }

    /**
     * Writes only when modifiedDateUpdated is set on the object; otherwise it returns the object
     * without touching the database. The update rewrites every column from populateBuildingValues,
     * creationDate included, but leaves lastSyncDate and userId, which have their own writers.
     */
    public Building updateBuilding(Building building) {
        if (!database.isOpen())
            open();
        if (!building.modifiedDateUpdated) {
            return building;
        }
        // The row is picked by the local _id, not by the server buildingId.
        String whereClause = "_id = " + building.getId();
        ContentValues updateBuildingValues = new ContentValues();
        populateBuildingValues(updateBuildingValues, building);
        database.update("Building", updateBuildingValues, whereClause, null);
        return building;
    }

    /**
     * Shared by create and update so both write the same column set; a new column has to be added
     * here, read back in cursorBuildingToList and listed in DB.allBuildingColumns. The sync-only
     * columns dteTimeStamp_Orig, dteTimeStamp_Updated and lastSyncDate are not written here.
     */
    public void populateBuildingValues(ContentValues updateBuildingValues, Building building) {

        updateBuildingValues.put("buildingId", building.getBuildingId());
        updateBuildingValues.put("strBuildingName", building.getBuildingName());
        updateBuildingValues.put("strProjectDescription", building.getDescription());
        updateBuildingValues.put("strProjectAddress1", building.getAddress1());
        updateBuildingValues.put("strProjectAddress2", building.getAddress2());
        updateBuildingValues.put("strProjectCity", building.getCity());
        updateBuildingValues.put("strProjectStateProvince", building.getState());
        updateBuildingValues.put("strProjectZipCode", building.getZip());
        updateBuildingValues.put("strProjectCountry", building.getCountry());
        updateBuildingValues.put("strProjectContactName", building.getContactName());
        updateBuildingValues.put("strProjectPhoneNumber", building.getContactPhone());
        updateBuildingValues.put("strProjectEmail", building.getContactEmail());
        updateBuildingValues.put("strProjectProjectUUID", building.getProjectUUID());
        updateBuildingValues.put("strProjectName", building.getProjectName());
        updateBuildingValues.put("fkCity_id", Long.valueOf(building.getCityId()));
        updateBuildingValues.put("numEnglishOrMetric", building.getUnits());
        updateBuildingValues.put("numElevation", building.getElevation());
        updateBuildingValues.put("numStatus", building.getStatus());
        updateBuildingValues.put("jsonUISchema", building.getJsonUISchema());
        updateBuildingValues.put("jsonUIData", building.getJsonUIData());
        updateBuildingValues.put("numLatitude", building.getLatitude());
        updateBuildingValues.put("numLongitude", building.getLongitude());
        updateBuildingValues.put("fkOwner_id", building.getOwnerId());
        // Written from the object's own field, so a full update stores whatever doSync the caller
        // holds, even after a push stored false.
        updateBuildingValues.put("doSync", building.doSync);
        updateBuildingValues.put("isOwner", building.getIsOwner());
        updateBuildingValues.put("distanceFromCL", building.getDistanceFromCL());
        updateBuildingValues.put("modifiedDate", building.getModifiedDateString());
        updateBuildingValues.put("creationDate", building.getCreationDate());
    }

    // Update and push the server data for a building into the local DB
    public void updatePushServerDataInBuilding(Building building) {
        if (!database.isOpen())
            open();
        Log.v("APISync", "Building (" + building.getLocalId() + ") Server Updated Date: " + building.getTimeStamp_Updated());
        // Row chosen by local _id, so the building must already have been inserted or read from
        // this table.
        String whereClause = "_id = " + building.getId();
        ContentValues updateBuildingValues = new ContentValues();
        updateBuildingValues.put("numStatus", building.getStatus());
        updateBuildingValues.put("fkOwner_id", building.getOwnerId());
        updateBuildingValues.put("buildingId", building.getBuildingId());
        updateBuildingValues.put("dteTimeStamp_Orig", building.getTimeStamp_orig());
        updateBuildingValues.put("dteTimeStamp_Updated", building.getTimeStamp_Updated());
        updateBuildingValues.put("lastSyncDate", building.lastSyncDate);
        // false is stored regardless of the object's doSync field, and the object itself keeps its
        // old value; a later updateBuilding would write that old value back.
        updateBuildingValues.put("doSync", false);

        database.update("Building", updateBuildingValues, whereClause, null);
    }

    /**
     * Writes only distanceFromCL, so distances can be refreshed for many rows without touching
     * modifiedDate or any other column, and without the modifiedDateUpdated check that
     * updateBuilding applies.
     */
    public void updateDistanceFromCLinBuilding(Building building) {
        if (!database.isOpen())
            open();

        String whereClause = "_id = " + building.getId();
        ContentValues updateBuildingValues = new ContentValues();
        updateBuildingValues.put("distanceFromCL", building.getDistanceFromCL());
        database.update("Building", updateBuildingValues, whereClause, null);

    }
    /**
     * Single-column write of userId; updateBuilding leaves this column out, so this method and
     * createBuilding are the only writers of it here.
     */
    public void updateUserIdinBuilding(Building building) {
        if (!database.isOpen())
            open();

        String whereClause = "_id = " + building.getId();
        ContentValues updateBuildingValues = new ContentValues();
        updateBuildingValues.put("userId", building.getUserId());
        database.update("Building", updateBuildingValues, whereClause, null);
    }

    /**
     * Single-column write of isOwner, outside the modifiedDateUpdated check, so ownership changes
     * reach the row even when no other field changed.
     */
    public void updateIsOwnerBuilding(Building building) {
        if (!database.isOpen())
            open();

        String whereClause = "_id = " + building.getId();
        ContentValues updateBuildingValues = new ContentValues();
        updateBuildingValues.put("isOwner", building.getIsOwner());
        database.update("Building", updateBuildingValues, whereClause, null);
    }

    // Helper method for cursor only called from findFilteredBuildings
	private List<Building> cursorBuildingToList(Cursor cursor) {
		List<Building> projects = new ArrayList<Building>();
	    if (cursor.getCount() > 0) {
	      cursor.moveToFirst();
	      do {
	    	Building aBuilding = new Building();
	    	aBuilding.allowModifiedDateUpdate = false;
            aBuilding.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            // Every read uses getColumnIndexOrThrow, so a column missing from
            // DB.allBuildingColumns throws here instead of reading a default.
            aBuilding.setBuildingId(cursor.getLong(cursor.getColumnIndexOrThrow("buildingId")));
            aBuilding.setBuildingName(cursor.getString(cursor.getColumnIndexOrThrow("strBuildingName")));
            aBuilding.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("strProjectDescription")));
            aBuilding.setAddress1(cursor.getString(cursor.getColumnIndexOrThrow("strProjectAddress1")));
            aBuilding.setAddress2(cursor.getString(cursor.getColumnIndexOrThrow("strProjectAddress2")));
            aBuilding.setCity(cursor.getString(cursor.getColumnIndexOrThrow("strProjectCity")));
            aBuilding.setState(cursor.getString(cursor.getColumnIndexOrThrow("strProjectStateProvince")));
            aBuilding.setZip(cursor.getString(cursor.getColumnIndexOrThrow("strProjectZipCode")));
            aBuilding.setCountry(cursor.getString(cursor.getColumnIndexOrThrow("strProjectCountry")));
            aBuilding.setContactName(cursor.getString(cursor.getColumnIndexOrThrow("strProjectContactName")));
            aBuilding.setContactPhone(cursor.getString(cursor.getColumnIndexOrThrow("strProjectPhoneNumber")));
            aBuilding.setContactEmail(cursor.getString(cursor.getColumnIndexOrThrow("strProjectEmail")));
            aBuilding.setProjectUUID(cursor.getString(cursor.getColumnIndexOrThrow("strProjectProjectUUID")));
            aBuilding.setProjectName(cursor.getString(cursor.getColumnIndexOrThrow("strProjectName")));
            aBuilding.setCityId(cursor.getInt(cursor.getColumnIndexOrThrow("fkCity_id")));
            aBuilding.setUnits(cursor.getLong(cursor.getColumnIndexOrThrow("numEnglishOrMetric")));
            aBuilding.setIsOwner(cursor.getLong(cursor.getColumnIndexOrThrow("isOwner")));
            aBuilding.setDistanceFromCL(cursor.getFloat(cursor.getColumnIndexOrThrow("distanceFromCL")));
            aBuilding.setElevation(cursor.getLong(cursor.getColumnIndexOrThrow("numElevation")));
            aBuilding.setStatus(cursor.getLong(cursor.getColumnIndexOrThrow("numStatus")));
            aBuilding.setTimeStamp_orig(cursor.getString(cursor.getColumnIndexOrThrow("dteTimeStamp_Orig")));
            aBuilding.setTimeStamp_Updated(cursor.getString(cursor.getColumnIndexOrThrow("dteTimeStamp_Updated")));
            aBuilding.setCreationDate(cursor.getString(cursor.getColumnIndexOrThrow("creationDate")));
            aBuilding.setJsonUISchema(cursor.getString(cursor.getColumnIndexOrThrow("jsonUISchema")));
            aBuilding.setJsonUIData(cursor.getString(cursor.getColumnIndexOrThrow("jsonUIData")));
            aBuilding.setLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow("numLatitude")));
            aBuilding.setLongitude(cursor.getFloat(cursor.getColumnIndexOrThrow("numLongitude")));
            aBuilding.setOwnerId(cursor.getLong(cursor.getColumnIndexOrThrow("fkOwner_id")));
            aBuilding.setUserId(cursor.getLong(cursor.getColumnIndexOrThrow("userId")));
            aBuilding.lastSyncDate = cursor.getString(cursor.getColumnIndexOrThrow("lastSyncDate"));
            // doSync counts as true only for a stored 1; any other number, or 0, reads as false.
            aBuilding.doSync = cursor.getInt(cursor.getColumnIndexOrThrow("doSync")) == 1;
            aBuilding.allowModifiedDateUpdate = true;
            aBuilding.setModifiedDateWithString(cursor.getString(cursor.getColumnIndexOrThrow("modifiedDate")));
            projects.add(aBuilding);
          } while (cursor.moveToNext());
	    }
	    return projects;


	}

	/*****************************
	 * Equipment
	 * 
	 ********************************/

    // The default equipment is the placeholder row auto inserted when the DB was created; it is marked by status 49
    public Equipment findDefaultEquipment() {
        Equipment defaultEquipment;
        // Matches every equipment row whose numStatus is 49 and keeps the first one the query
        // returns, or null if there is none.
        String queryStatement  = "numStatus = " + 49;
        defaultEquipment = getEquipment(queryStatement);
        return defaultEquipment;
    }

    /**
     * Looks up by local _id and returns null when no equipment row has it.
     */
    public Equipment getEquipmentWithLocalId(int equipmentLocalId) {

        String queryStatement = "_id = " + equipmentLocalId;
        List<Equipment> filteredEquipmentArr = findFilteredEquipment(queryStatement, null);
        if (filteredEquipmentArr.size() > 0) {
            return filteredEquipmentArr.get(0);
        }
        return null;

    }

    /**
     * Always restricts to rows whose fkProject_id_Local is the building's local id, with an
     * optional filter placed in front and joined by AND. Example: filter "numStatus = 1" and a
     * building with local id 3 give "numStatus = 1 AND fkProject_id_Local = 3". Because AND binds
     * tighter than OR in SQL, a filter containing OR needs its own parentheses, as concatOr adds,
     * or its OR branches escape the building restriction.
     */
    public List<Equipment> getEquipmentForBuilding(Building building, String filterStatement, String orderStatement){

        String queryStatement = "fkProject_id_Local = " + building.getLocalId();

        if(filterStatement != null)
            queryStatement = filterStatement + " AND " + queryStatement;

        return findFilteredEquipment(queryStatement, orderStatement);
    }

    /**
     * Returns the first equipment row matching the raw where clause, or null; a null clause
     * returns the table's first row.
     */
    public Equipment getEquipment(String queryStatement) {
        List<Equipment> filteredEquipmentArr = findFilteredEquipment(queryStatement, null);
        if (filteredEquipmentArr.size() > 0) {
            return filteredEquipmentArr.get(0);
        }
        return null;
    }

    /**
     * Same contract as findFilteredBuildings: raw where and ORDER BY fragments or null, and the
     * cursor is closed before the list is returned.
     */
    public List<Equipment> findFilteredEquipment(String queryStatement, String sortOrder) {
        if(!database.isOpen())
            open();
        // We will pass null's to the parameters we really don't need for our sql
        Cursor cursor = database.query("Equipment", DB.allEquipmentColumns,
                queryStatement, null, null, null, sortOrder);

        List<Equipment> allEquipment = cursorEquipmentToList(cursor);
        cursor.close();

        return allEquipment;
    }

    /**
     * creationDate is copied from the modified date first. userId is put only here because
     * populateEquipmentValues leaves it out; dateTime_LastSync, unlike the building's
     * lastSyncDate, comes through populate. The insert result, -1 on failure, becomes the object's
     * id.
     */
    public Equipment createEquipment(Equipment equipment){
        ContentValues newEquipmentValues;

        if(!database.isOpen())
            open();
        equipment.setCreationDate(equipment.getModifiedDateString());
        newEquipmentValues = new ContentValues();
        newEquipmentValues.put("userId", equipment.getUserId());
        populateEquipmentValues(newEquipmentValues, equipment);

        long insertID = database.insert("Equipment", null, newEquipmentValues);
        equipment.setId(insertID);

        return equipment;
    }

    /**
     * Skips the write unless modifiedDateUpdated is set. When it writes, every populate column is
     * rewritten, doSync and dateTime_LastSync included, while isOwner, userId and the dteTimeStamp
     * columns are left as stored.
     */
    public Equipment updateEquipment(Equipment equipment) {
        ContentValues updateEquipmentValues;

        if (!database.isOpen())
            open();

        if (!equipment.modifiedDateUpdated) {
            return equipment;
        }

        String whereClause = "_id = " + equipment.getId();
        updateEquipmentValues = new ContentValues();
        populateEquipmentValues(updateEquipmentValues, equipment);
        database.update("Equipment", updateEquipmentValues, whereClause, null);
        return equipment;
    }

    /**
     * Same column set for insert and full update. It leaves out isOwner, userId, dteTimeStamp_Orig
     * and dteTimeStamp_Updated, which only the single-column updaters and the push method write; a
     * column added here needs a matching read in cursorEquipmentToList and an entry in
     * DB.allEquipmentColumns.
     */
    public void populateEquipmentValues(ContentValues equipmentValues, Equipment equipment){

        equipmentValues.put("equipment_ID", equipment.getEquipment_id());
        equipmentValues.put("strEquipmentUUID", equipment.getEquipmentUUId());
        equipmentValues.put("fkProject_id", equipment.getFkProject_id());
        equipmentValues.put("strProjectName", equipment.getProjectName());
        equipmentValues.put("strName", equipment.getEquipmentName());
        equipmentValues.put("strMake", equipment.getMake());
        equipmentValues.put("strModelNumber", equipment.getModelNumber());
        equipmentValues.put("strSerialNumber", equipment.getSerialNumber());
        equipmentValues.put("strUnit", equipment.getUnitNumber());
        equipmentValues.put("strVolts", equipment.getVoltsPhase());
        equipmentValues.put("strAge", equipment.getAge());
        equipmentValues.put("strDescription", equipment.getDescription());
        equipmentValues.put("strCompressorType", equipment.getCompressorType());
        equipmentValues.put("strRefrigerantType", equipment.getRefrigerantType());
        equipmentValues.put("numHoursOfWork", equipment.getHoursWork());
        equipmentValues.put("numLatitude", equipment.getLatitude());
        equipmentValues.put("numLongitude", equipment.getLongitude());
        equipmentValues.put("numAltitude", equipment.getAltitude());
        equipmentValues.put("numHorizontalAccuracy", equipment.getHorizontalAccuracy());
        equipmentValues.put("numVerticalAccuracy", equipment.getVerticalAccuracy());
        equipmentValues.put("numStatus", equipment.getStatus());
        equipmentValues.put("fkOwner_id", equipment.getOwner_id());
        equipmentValues.put("creationDate", equipment.getCreationDate());
        equipmentValues.put("distanceFromCL", equipment.getDistanceFromCL());
        equipmentValues.put("zoomLevel", equipment.getZoomLevel());
        equipmentValues.put("mapTypeId", equipment.getMapType());
        equipmentValues.put("jsonUISchema_Equip", equipment.getJsonUISchema_equip());
        equipmentValues.put("jsonUIData_Equip", equipment.getJsonUIData_equip());
        equipmentValues.put("jsonUISchema_Maint", equipment.getJsonUISchema_maint());
        equipmentValues.put("numImageCount",equipment.getImageCount());

        equipmentValues.put("doSync", equipment.doSync);
        equipmentValues.put("modifiedDate", equipment.getModifiedDateString());
        equipmentValues.put("dateTime_LastSync",equipment.dateTime_LastSync);
        equipmentValues.put("fkProject_id_Local",equipment.fkProject_Id_Local);
    }

    // Update and push the server data for a equipment into the local DB
    public void updatePushServerDataInEquipment(Equipment equipment) {
        if (!database.isOpen())
            open();

        String whereClause = "_id = " + equipment.getId();
        ContentValues updateEquipmentValues = new ContentValues();
        updateEquipmentValues.put("fkProject_id", equipment.getFkProject_id());
        updateEquipmentValues.put("dteTimeStamp_Orig", equipment.getTimeStamp_orig());
        updateEquipmentValues.put("dteTimeStamp_Updated", equipment.getTimeStamp_Updated());
        updateEquipmentValues.put("numStatus", equipment.getStatus());
        updateEquipmentValues.put("fkOwner_id", equipment.getOwner_id());
        updateEquipmentValues.put("equipment_ID", equipment.getEquipment_id());
        updateEquipmentValues.put("strEquipmentUUID", equipment.getEquipmentUUId());
        updateEquipmentValues.put("dateTime_LastSync", equipment.dateTime_LastSync);
        updateEquipmentValues.put("modifiedDate", equipment.getModifiedDateString());
        // Stored as false whatever the object holds; a later full update writes the object's own
        // doSync back.
        updateEquipmentValues.put("doSync", false);
        updateEquipmentValues.put("fkProject_id_Local", equipment.fkProject_Id_Local);

        database.update("Equipment", updateEquipmentValues, whereClause, null);
    }

    /**
     * Writes only distanceFromCL for the row with this local _id, bypassing the
     * modifiedDateUpdated check.
     */
    public void updateDistanceFromCLinEquipment(Equipment equipment) {
        if (!database.isOpen())
            open();

        String whereClause = "_id = " + equipment.getId();
        ContentValues updateEquipmentValues = new ContentValues();
        updateEquipmentValues.put("distanceFromCL", equipment.getDistanceFromCL());
        database.update("Equipment", updateEquipmentValues, whereClause, null);

    }

    /**
     * Single-column write; populateEquipmentValues never writes isOwner, so this is the only place
     * here that changes it.
     */
    public void updateIsOwnerEquipment(Equipment equipment) {
        if (!database.isOpen())
            open();

        String whereClause = "_id = " + equipment.getId();
        ContentValues updateEquipmentValues = new ContentValues();
        updateEquipmentValues.put("isOwner", equipment.getIsOwner());
        database.update("Equipment", updateEquipmentValues, whereClause, null);
    }

    /**
     * Single-column write of userId, which full updates leave as it was at insert.
     */
    public void updateUserIdinEquipment(Equipment equipment) {
        if (!database.isOpen())
            open();

        String whereClause = "_id = " + equipment.getId();
        ContentValues updateEquipmentValues = new ContentValues();
        updateEquipmentValues.put("userId", equipment.getUserId());
        database.update("Equipment", updateEquipmentValues, whereClause, null);
    }

    /**
     * The two parent-link columns go through getNullableInteger so a NULL link reads back as null;
     * the other numeric columns use getLong or getFloat directly. As with buildings, fields are
     * loaded with allowModifiedDateUpdate false and the stored modifiedDate is applied last, after
     * the flag is set back to true.
     */
    private List<Equipment> cursorEquipmentToList(Cursor cursor)
    {
        List<Equipment> equipmentList = new ArrayList<Equipment>();
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Equipment anEquipment = new Equipment();
                anEquipment.allowModifiedDateUpdate = false;
                anEquipment.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                anEquipment.setEquipment_id(cursor.getLong(cursor.getColumnIndexOrThrow("equipment_ID")));
                anEquipment.setFkProject_id(getNullableInteger(cursor, "fkProject_id"));
                anEquipment.fkProject_Id_Local = getNullableInteger(cursor, "fkProject_id_Local");
                anEquipment.setProjectName(cursor.getString(cursor.getColumnIndexOrThrow("strProjectName")));
                anEquipment.setEquipmentUUId(cursor.getString(cursor.getColumnIndexOrThrow("strEquipmentUUID")));
                anEquipment.setEquipmentName(cursor.getString(cursor.getColumnIndexOrThrow("strName")));
                anEquipment.setMake(cursor.getString(cursor.getColumnIndexOrThrow("strMake")));
                anEquipment.setModelNumber(cursor.getString(cursor.getColumnIndexOrThrow("strModelNumber")));
                anEquipment.setSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow("strSerialNumber")));
                anEquipment.setUnitNumber(cursor.getString(cursor.getColumnIndexOrThrow("strUnit")));
                anEquipment.setVoltsPhase(cursor.getString(cursor.getColumnIndexOrThrow("strVolts")));
                anEquipment.setAge(cursor.getString(cursor.getColumnIndexOrThrow("strAge")));
                anEquipment.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("strDescription")));
                anEquipment.setCompressorType(cursor.getString(cursor.getColumnIndexOrThrow("strCompressorType")));
                anEquipment.setRefrigerantType(cursor.getString(cursor.getColumnIndexOrThrow("strRefrigerantType")));
                anEquipment.setHoursWork(cursor.getLong(cursor.getColumnIndexOrThrow("numHoursOfWork")));
                anEquipment.setLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow("numLatitude")));
                anEquipment.setLongitude(cursor.getFloat(cursor.getColumnIndexOrThrow("numLongitude")));
                anEquipment.setAltitude(cursor.getFloat(cursor.getColumnIndexOrThrow("numAltitude")));
                anEquipment.setHorizontalAccuracy(cursor.getLong(cursor.getColumnIndexOrThrow("numHorizontalAccuracy")));
                anEquipment.setVerticalAccuracy(cursor.getLong(cursor.getColumnIndexOrThrow("numVerticalAccuracy")));
                anEquipment.setImageCount(cursor.getLong(cursor.getColumnIndexOrThrow("numImageCount")));
                anEquipment.setTimeStamp_orig(cursor.getString(cursor.getColumnIndexOrThrow("dteTimeStamp_Orig")));
                anEquipment.setTimeStamp_Updated(cursor.getString(cursor.getColumnIndexOrThrow("dteTimeStamp_Updated")));
                anEquipment.setStatus(cursor.getLong(cursor.getColumnIndexOrThrow("numStatus")));
                anEquipment.setOwner_id(cursor.getLong(cursor.getColumnIndexOrThrow("fkOwner_id")));
                anEquipment.setZoomLevel(cursor.getLong(cursor.getColumnIndexOrThrow("zoomLevel")));
                anEquipment.setMapType(cursor.getLong(cursor.getColumnIndexOrThrow("mapTypeId")));
                anEquipment.setJsonUISchema_equip(cursor.getString(cursor.getColumnIndexOrThrow("jsonUISchema_Equip")));
                anEquipment.setJsonUIData_equip(cursor.getString(cursor.getColumnIndexOrThrow("jsonUIData_Equip")));
                anEquipment.setJsonUISchema_maint(cursor.getString(cursor.getColumnIndexOrThrow("jsonUISchema_Maint")));
                anEquipment.setDistanceFromCL(cursor.getFloat(cursor.getColumnIndexOrThrow("distanceFromCL")));
                anEquipment.setIsOwner(cursor.getLong(cursor.getColumnIndexOrThrow("isOwner")));
                anEquipment.dateTime_LastSync = cursor.getString(cursor.getColumnIndexOrThrow("dateTime_LastSync"));
                anEquipment.setCreationDate(cursor.getString(cursor.getColumnIndexOrThrow("creationDate")));
                anEquipment.setUserId(cursor.getLong(cursor.getColumnIndexOrThrow("userId")));
                // True only for a stored 1, the same rule the other mappers use for doSync.
                anEquipment.doSync = cursor.getInt(cursor.getColumnIndexOrThrow("doSync")) == 1;
                anEquipment.allowModifiedDateUpdate = true;
                anEquipment.setModifiedDateWithString(cursor.getString(cursor.getColumnIndexOrThrow("modifiedDate")));

                equipmentList.add(anEquipment);
            } while (cursor.moveToNext());
        }
        return equipmentList;
    }

    /*
	 * 
	 * EquipService
	 * 
	 */

    public Maintenance findDefaultMaintenance() {

        Maintenance defaultMaintenance;
        // Maintenance rows sit in the Service table; this returns the first one with numStatus 49,
        // or null.
        String queryStatement  = "numStatus = " + 49;
        defaultMaintenance = getMaintenance(queryStatement);

        return defaultMaintenance;
    }
    
	/**
	 * Looks up the Service table by local _id and returns null when no row has it.
	 */
	public Maintenance getMaintenanceWithLocalId(int maintenanceLocalId) {
		
		String queryStatement = "_id = " + maintenanceLocalId;
		List<Maintenance> filteredMaintenanceArr = findFilteredMaintenance(queryStatement, null);					
		if(filteredMaintenanceArr.size() > 0)
		{
			return filteredMaintenanceArr.get(0);
		}
		return null;
	}
	
	/**
	 * First Service row matching the raw where clause, or null.
	 */
	public Maintenance getMaintenance(String queryStatement) {
		List<Maintenance> filteredMaintenanceArr = findFilteredMaintenance(queryStatement, null);					
		if(filteredMaintenanceArr.size() > 0)
		{
			return filteredMaintenanceArr.get(0);
		}
		return null;	
	}
	
	/**
	 * Same contract as the other find methods, against the Service table and
	 * DB.allMaintenanceColumns.
	 */
	public List<Maintenance> findFilteredMaintenance(String queryStatement, String sortOrder){
		if(!database.isOpen())
			open();
		// We will pass null's to the parameters we really don't need for our sql
		Cursor cursor = database.query("Service", DB.allMaintenanceColumns,
		        queryStatement, null, null, null, sortOrder);
	    
		List<Maintenance> allEquip_Services = cursorMaintenanceToList(cursor);
		cursor.close();

		return allEquip_Services;		
	}
	
	
	/**
	 * creationDate is copied from the modified date before populating. Unlike equipment,
	 * lastSyncDate is part of populateMaintenanceValues, so it is written on insert and on every
	 * full update. The insert result, -1 on failure, becomes the object's id.
	 */
	public Maintenance createMaintenance(Maintenance maintenance) {
		ContentValues newMaintenanceValues;

		if(!database.isOpen())
			open();
		maintenance.setCreationDate(maintenance.getModifiedDateString());
		newMaintenanceValues = new ContentValues();
		populateMaintenanceValues(newMaintenanceValues, maintenance);
		
		// Populate the maintenance with the ID of the newly inserted row 
		long insertID = database.insert("Service", null, newMaintenanceValues);
		maintenance.setId( insertID );
		
		return maintenance;
	}
	
	/**
	 * Skips the write unless modifiedDateUpdated is set; otherwise rewrites every populate column
	 * on the Service row with this local _id.
	 */
	public Maintenance updateMaintenance(Maintenance maintenance)
	{        
        ContentValues updateMaintenanceValues;
		
		if(!database.isOpen())
			open();

        if (!maintenance.modifiedDateUpdated) {
            return maintenance;
        }

		String whereClause = "_id = " + maintenance.getId();
		updateMaintenanceValues = new ContentValues();
		populateMaintenanceValues(updateMaintenanceValues, maintenance);
		database.update("Service", updateMaintenanceValues, whereClause, null);
		
		return maintenance;		
	}

    /**
     * Same column set for insert and full update. dteTimeStamp_Orig and dteTimeStamp_Updated are
     * left out here, so only updatePushServerDataInMaintenance writes them; a new column also
     * needs a read in cursorMaintenanceToList and an entry in DB.allMaintenanceColumns.
     */
    public void populateMaintenanceValues(ContentValues updateMaintenanceValues, Maintenance maintenance) {
		updateMaintenanceValues.put("fkEquipment_Id", maintenance.getFkEquipment_id());
		updateMaintenanceValues.put("maintenance_ID", maintenance.getMaintenance_id());
		updateMaintenanceValues.put("strServiceUUID", maintenance.getServiceUUID());
		updateMaintenanceValues.put("strDescription", maintenance.getDescription());
		updateMaintenanceValues.put("boolBeltReplacement", maintenance.getBeltReplacement());
		updateMaintenanceValues.put("boolFilterChange", maintenance.getFilterChanged());	
		updateMaintenanceValues.put("numBeltSize", maintenance.getBeltSize());
		updateMaintenanceValues.put("numFilterSize", maintenance.getFilterSize());
		updateMaintenanceValues.put("strOtherMaintenance1", maintenance.getOtherMaint1());
		updateMaintenanceValues.put("strOtherMaintenance2", maintenance.getOtherMaint2());
		updateMaintenanceValues.put("strOtherMaintenance3", maintenance.getOtherMaint3());
		updateMaintenanceValues.put("dteTimeStamp_DateServiced", maintenance.getDateTimeServiced());
		updateMaintenanceValues.put("numStatus", maintenance.getStatus());
        updateMaintenanceValues.put("jsonUIData_Maint", maintenance.getJsonUIData_maint() );
        updateMaintenanceValues.put("numHoursWorked", maintenance.getHoursWorked());
        updateMaintenanceValues.put("boolCompleted", maintenance.getCompleted());
        updateMaintenanceValues.put("creationDate", maintenance.getCreationDate());
        updateMaintenanceValues.put("distanceFromCL", maintenance.getDistanceFromCL());
        updateMaintenanceValues.put("boolWasSelected", maintenance.getBoolWasSelected());
        updateMaintenanceValues.put("modifiedDate", maintenance.getModifiedDateString());
        updateMaintenanceValues.put("lastSyncDate", maintenance.lastSyncDate);
        updateMaintenanceValues.put("fkEquipment_Id_Local", Long.valueOf(maintenance.fkEquipment_Id_Local));
        updateMaintenanceValues.put("doSync", maintenance.doSync);
	}

    // Update and push the server data for a maintenance into the local DB
    public void updatePushServerDataInMaintenance(Maintenance maintenance) {
        if (!database.isOpen())
            open();

        String whereClause = "_id = " + maintenance.getId();
        ContentValues updateMaintenanceValues = new ContentValues();
        updateMaintenanceValues.put("fkEquipment_Id", maintenance.getFkEquipment_id());
        updateMaintenanceValues.put("fkEquipment_Id_Local", Long.valueOf(maintenance.fkEquipment_Id_Local));
        updateMaintenanceValues.put("numStatus", maintenance.getStatus());
        updateMaintenanceValues.put("strServiceUUID", maintenance.getServiceUUID());
        updateMaintenanceValues.put("maintenance_ID", maintenance.getMaintenance_id());
        updateMaintenanceValues.put("dteTimeStamp_Orig", maintenance.getTimeStamp_ORG());
        updateMaintenanceValues.put("dteTimeStamp_Updated", maintenance.getTimeStamp_UPD());
        updateMaintenanceValues.put("lastSyncDate", maintenance.lastSyncDate);
        updateMaintenanceValues.put("doSync", false);
        database.update("Service", updateMaintenanceValues, whereClause, null);
    }

    /**
     * The bool columns read as true for any value above zero, so a stored 2 gives true and 0 gives
     * false, while doSync is true only for exactly 1. numBeltSize, numFilterSize and
     * numHoursWorked are read with getString, so a number stored there comes back in its text
     * form.
     */
    private List<Maintenance> cursorMaintenanceToList(Cursor cursor){
		List<Maintenance> maintenanceList = new ArrayList<Maintenance>();
	    if (cursor.getCount() > 0) {
	      cursor.moveToFirst();
	      do {
	    	  Maintenance anEquip_Service = new Maintenance();
	    	  anEquip_Service.allowModifiedDateUpdate = false;
	    	  anEquip_Service.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
	    	  anEquip_Service.setMaintenance_id(cursor.getLong(cursor.getColumnIndexOrThrow("maintenance_ID")));
	    	  anEquip_Service.setFkEquipment_id(cursor.getLong(cursor.getColumnIndexOrThrow("fkEquipment_Id")));
              // Read with getLong into the field, so unlike the equipment parent link there is no
              // null case on this side.
              anEquip_Service.fkEquipment_Id_Local = cursor.getLong(cursor.getColumnIndexOrThrow("fkEquipment_Id_Local"));
              anEquip_Service.setServiceUUID(cursor.getString(cursor.getColumnIndexOrThrow("strServiceUUID")));
              anEquip_Service.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("strDescription")));
              anEquip_Service.setBeltReplacement(cursor.getInt(cursor.getColumnIndexOrThrow("boolBeltReplacement"))>0?true:false);
              anEquip_Service.setFilterChanged(cursor.getInt(cursor.getColumnIndexOrThrow("boolFilterChange"))>0?true:false);
              anEquip_Service.setBeltSize(cursor.getString(cursor.getColumnIndexOrThrow("numBeltSize")));
              anEquip_Service.setFilterSize(cursor.getString(cursor.getColumnIndexOrThrow("numFilterSize")));
              anEquip_Service.setOtherMaint1(cursor.getString(cursor.getColumnIndexOrThrow("strOtherMaintenance1")));
              anEquip_Service.setOtherMaint2(cursor.getString(cursor.getColumnIndexOrThrow("strOtherMaintenance2")));
              anEquip_Service.setOtherMaint3(cursor.getString(cursor.getColumnIndexOrThrow("strOtherMaintenance3")));
              anEquip_Service.setDateTimeServiced(cursor.getString(cursor.getColumnIndexOrThrow("dteTimeStamp_DateServiced")));
              anEquip_Service.setTimeStamp_ORG(cursor.getString(cursor.getColumnIndexOrThrow("dteTimeStamp_Orig")));
              anEquip_Service.setTimeStamp_UPD(cursor.getString(cursor.getColumnIndexOrThrow("dteTimeStamp_Updated")));
              anEquip_Service.setStatus(cursor.getLong(cursor.getColumnIndexOrThrow("numStatus")));
              anEquip_Service.setJsonUIData_maint(cursor.getString(cursor.getColumnIndexOrThrow("jsonUIData_Maint")));
              anEquip_Service.setHoursWorked(cursor.getString(cursor.getColumnIndexOrThrow("numHoursWorked")));
              anEquip_Service.setCompleted(cursor.getInt(cursor.getColumnIndexOrThrow("boolCompleted"))>0?true:false);
              anEquip_Service.setCreationDate(cursor.getString(cursor.getColumnIndexOrThrow("creationDate")));
              anEquip_Service.setDistanceFromCL(cursor.getFloat(cursor.getColumnIndexOrThrow("distanceFromCL")));
              anEquip_Service.setBoolWasSelected(cursor.getInt(cursor.getColumnIndexOrThrow("boolWasSelected"))>0?true:false);
              anEquip_Service.lastSyncDate = cursor.getString(cursor.getColumnIndexOrThrow("lastSyncDate"));
              anEquip_Service.doSync = cursor.getInt(cursor.getColumnIndexOrThrow("doSync")) == 1;

              // The flag is restored only now so the stored modifiedDate is applied last, after
              // all other fields are loaded.
              anEquip_Service.allowModifiedDateUpdate = true;
              anEquip_Service.setModifiedDateWithString(cursor.getString(cursor.getColumnIndexOrThrow("modifiedDate")));

	          maintenanceList.add(anEquip_Service);
	        } while (cursor.moveToNext());

	    }
	    return maintenanceList;
	}

    /********************************
     * File
     */


    public File getFileByID(int fileID) {
        String queryStatement = "_id = " + fileID;
        return getFile(queryStatement);
    }

    /**
     * First Files row matching the raw where clause, or null.
     */
    public File getFile(String queryStatement) {
        List<File> filteredFileArr = findFilteredFiles(queryStatement, null);
        if (filteredFileArr.size() > 0) {
            return filteredFileArr.get(0);
        }
        return null;
    }

    /**
     * Sets creationDate straight from the public modifiedDate field before populating. The row id
     * from insert is narrowed to int, so a failed insert leaves -1 and an id above the int range
     * would wrap.
     */
    public File createFile(File file)
    {
        ContentValues newFileValues;

        if(!database.isOpen())
            open();

        file.creationDate = file.modifiedDate;
        newFileValues = new ContentValues();
        populateFilesValues(newFileValues, file);

        // Populate the file with the ID of the newly inserted row
        long insertID = database.insert("Files", null, newFileValues);
        file.id = (int)insertID;

        return file;
    }

    /**
     * Unlike the other full updates there is no modifiedDateUpdated check here: every call
     * rewrites all populated columns of the row with this local id.
     */
    public File updateFile(File file)
    {
        ContentValues updateFileValues;
        if(!database.isOpen())
            open();
        String whereClause = "_id = " + file.id;
        updateFileValues = new ContentValues();
        populateFilesValues(updateFileValues, file);
        database.update("Files", updateFileValues, whereClause, null);
        return file;
    }

    /**
     * Each id field is boxed as Long; the six foreign keys hold both the server ids and the local
     * row ids for project, equipment and service. The dteTimeStamp columns are not included, so
     * only updatePushFileDataInFile writes them.
     */
    public void populateFilesValues(ContentValues updateFileValues, File file) {

        updateFileValues.put("fileId", Long.valueOf(file.fileId));
        updateFileValues.put("fkProject_Id", Long.valueOf(file.fkProject_Id));
        updateFileValues.put("fkEquipment_Id", Long.valueOf(file.fkEquipment_Id));
        updateFileValues.put("fkEquipment_Service_Id", Long.valueOf(file.fkEquipment_Service_Id));
        updateFileValues.put("strCaption", file.strCaption);
        updateFileValues.put("strPhotoUuid", file.strPhotoUuid);
        updateFileValues.put("numStatus", Long.valueOf(file.numStatus));
        updateFileValues.put("modifiedDate", file.modifiedDate);
        updateFileValues.put("fileType", file.fileType);
        updateFileValues.put("location", file.location);
        updateFileValues.put("thumbsLocation", file.thumbsLocation);
        updateFileValues.put("creationDate", file.creationDate);
        updateFileValues.put("lastSyncDate", file.lastSyncDate);
        updateFileValues.put("doSync", file.doSync);
        updateFileValues.put("fkProject_Id_Local", Long.valueOf(file.fkProject_Id_Local));
        updateFileValues.put("fkEquipment_Id_Local", Long.valueOf(file.fkEquipment_Id_Local));
        updateFileValues.put("fkEquipment_Service_Id_Local", Long.valueOf(file.fkEquipment_Service_Id_Local));

    }

    /**
     * Same contract as the other find methods, against the Files table and DB.allFilesColumns.
     */
    public List<File> findFilteredFiles(String queryStatement, String sortOrder){
        if(!database.isOpen())
            open();
        // We will pass null's to the parameters we really don't need for our sql
        Cursor cursor = database.query("Files", DB.allFilesColumns,
                queryStatement, null, null, null, sortOrder);

        List<File> allFiles = cursorFileToList(cursor);
        cursor.close();

        return allFiles;
    }

    // Update and push the server data for a file into the local DB
    public void updatePushFileDataInFile(File file) {
        if (!database.isOpen())
            open();

        String whereClause = "_id = " + file.id;
        ContentValues updateFileValues = new ContentValues();
        updateFileValues.put("fileId", Long.valueOf(file.fileId));
        updateFileValues.put("fkEquipment_Id", Long.valueOf(file.fkEquipment_Id));
        updateFileValues.put("fkEquipment_Service_Id", Long.valueOf(file.fkEquipment_Service_Id));
        updateFileValues.put("fkProject_Id", Long.valueOf(file.fkProject_Id));
        updateFileValues.put("fkEquipment_Id_Local", Long.valueOf(file.fkEquipment_Id_Local));
        updateFileValues.put("fkEquipment_Service_Id_Local", Long.valueOf(file.fkEquipment_Service_Id_Local));
        updateFileValues.put("fkProject_Id_Local", Long.valueOf(file.fkProject_Id_Local));
        updateFileValues.put("fileType", file.fileType);
        updateFileValues.put("strPhotoUuid", file.strPhotoUuid);
        updateFileValues.put("dteTimeStamp_Updated", file.dteTimeStamp_Updated);
        updateFileValues.put("dteTimeStamp_Orig", file.dteTimeStamp_Orig);
        updateFileValues.put("lastSyncDate", file.lastSyncDate);
        updateFileValues.put("numStatus", Long.valueOf(file.numStatus));
        updateFileValues.put("modifiedDate", file.modifiedDate);
        // Stored as false regardless of the object's field; a later updateFile writes the object's
        // doSync back.
        updateFileValues.put("doSync", false);

        database.update("Files", updateFileValues, whereClause, null);
    }


    /**
     * File objects carry no modified-date flag, so fields are assigned directly in any order;
     * every id and numStatus is read with getInt.
     */
    private List<File> cursorFileToList(Cursor cursor){
        List<File> fileList = new ArrayList<File>();
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            do
            {
                File aFile = new File();
                aFile.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                aFile.fkEquipment_Service_Id = cursor.getInt(cursor.getColumnIndexOrThrow("fkEquipment_Service_Id"));
                aFile.fkEquipment_Id = cursor.getInt(cursor.getColumnIndexOrThrow("fkEquipment_Id"));
                aFile.fkProject_Id = cursor.getInt(cursor.getColumnIndexOrThrow("fkProject_Id"));
                aFile.fkEquipment_Service_Id_Local = cursor.getInt(cursor.getColumnIndexOrThrow("fkEquipment_Service_Id_Local"));
                aFile.fkEquipment_Id_Local = cursor.getInt(cursor.getColumnIndexOrThrow("fkEquipment_Id_Local"));
                aFile.fkProject_Id_Local = cursor.getInt(cursor.getColumnIndexOrThrow("fkProject_Id_Local"));
                aFile.fileId = cursor.getInt(cursor.getColumnIndexOrThrow("fileId"));
                aFile.numStatus = cursor.getInt(cursor.getColumnIndexOrThrow("numStatus"));
                aFile.strCaption = cursor.getString(cursor.getColumnIndexOrThrow("strCaption"));
                aFile.fileType = cursor.getString(cursor.getColumnIndexOrThrow("fileType"));
                aFile.strPhotoUuid = cursor.getString(cursor.getColumnIndexOrThrow("strPhotoUuid"));
                aFile.location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
                aFile.thumbsLocation = cursor.getString(cursor.getColumnIndexOrThrow("thumbsLocation"));
                aFile.dteTimeStamp_Orig = cursor.getString(cursor.getColumnIndexOrThrow("dteTimeStamp_Orig"));
                aFile.dteTimeStamp_Updated = cursor.getString(cursor.getColumnIndexOrThrow("dteTimeStamp_Updated"));
                aFile.creationDate = cursor.getString(cursor.getColumnIndexOrThrow("creationDate"));
                aFile.lastSyncDate = cursor.getString(cursor.getColumnIndexOrThrow("lastSyncDate"));
                aFile.modifiedDate = cursor.getString(cursor.getColumnIndexOrThrow("modifiedDate"));
                // Only a stored 1 counts as true, matching the other mappers.
                aFile.doSync = cursor.getInt(cursor.getColumnIndexOrThrow("doSync")) == 1;

                fileList.add(aFile);
            } while (cursor.moveToNext());

        }
        return fileList;
    }

    /********************************
     * EL_User
     */
	public List<User> findFilteredUsers(String queryStatement, String sortOrder) {
		if(!database.isOpen())
			open();
		// We will pass null's to the parameters we really don't need for our sql
		Cursor cursor = database.query("User", DB.allUserColumns,
		        queryStatement, null, null, null, sortOrder);
	    
		List<User> allUsers = cursorUserToList(cursor);
		cursor.close();

		return allUsers;
	}
	
	/**
	 * Reads currentUserId from the private "preferences" SharedPreferences. When no id was stored
	 * the default -1 is used, which matches a user only if a row has _id -1, so the result is null
	 * unless such a row exists.
	 */
	public User getCurrentUser() {
        if(context == null) {
            Log.e("EL", "Datasource context not set, can't get current user.");
            return null;
        }

        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Stored as an int; getCurrentUserById takes a long, so the value widens without loss.
        int currentUserId = prefs.getInt("currentUserId", -1);
        return getCurrentUserById(currentUserId);
	}

    /**
     * Returns the user with this local _id, or null when no row matches.
     */
    public User getCurrentUserById(long currentUserId) {
        String queryStatement = "_id = " + currentUserId;
        List<User> filteredUserArr = findFilteredUsers(queryStatement, null);
        if(filteredUserArr.size() > 0)
        {
            return filteredUserArr.get(0);
        }
        return null;
    }

    /**
     * The where clause is just the column name, which SQLite treats as true for any non-zero
     * isActive, so it selects active users. Only the first one returned is set to 0 and saved; if
     * several are active the others keep their flag, and with none active nothing is written.
     */
    public void removeActiveUser() {
        User currentActiveUser = null;
        List<User> allActiveUsers = findFilteredUsers("isActive", null);

        if(allActiveUsers.size() > 0) {
            currentActiveUser = allActiveUsers.get(0);
        }

        if(currentActiveUser != null) {
            currentActiveUser.setIsActive(0L);
            updateUser(currentActiveUser);
        }
    }

	/**
	 * Puts the caller's id into _id explicitly, then replaces the object's id with the rowid that
	 * insert returns, or -1 on failure. Users have no creation or modified dates, unlike the other
	 * tables.
	 */
	public User createUser(User user) {
		ContentValues newUserValues;

		if(!database.isOpen())
			open();
		
		newUserValues = new ContentValues();
        newUserValues.put("_id", user.getId());
		newUserValues.put("userName", user.getUserName());
		newUserValues.put("lastSyncDate", user.getlastSyncDate());
        newUserValues.put("equipmentSlots", user.equipmentSlots);
        newUserValues.put("isActive", user.getIsActive());
        newUserValues.put("isValid", user.getIsValid());
        newUserValues.put("currentDateTime", user.currentDateTime);

		// Populate the newUser with the ID of the newly inserted row
		long insertID = database.insert("User", null, newUserValues);
		user.setId(insertID);

		return user;
	}
	
	/**
	 * No modifiedDateUpdated check: every call writes all user columns, _id included with its own
	 * value, to the row matching the object's id.
	 */
	public User updateUser(User user)
	{
		ContentValues updateUserValues;
		if(!database.isOpen())
			open(); 
		
		String whereClause = "_id = " + user.getId();
		updateUserValues = new ContentValues();
        updateUserValues.put("_id", user.getId());
        updateUserValues.put("equipmentSlots", user.equipmentSlots);
        updateUserValues.put("userName", user.getUserName());
        updateUserValues.put("lastSyncDate", user.getlastSyncDate());
        updateUserValues.put("isActive", user.getIsActive());
        updateUserValues.put("isValid", user.getIsValid());
        updateUserValues.put("currentDateTime", user.currentDateTime);

		database.update("User", updateUserValues, whereClause, null);	

		return user;		
	}
	
    /**
     * Fields are loaded with allowModifiedDateUpdate false; isValid counts as true only for a
     * stored 1, while isActive is kept as the raw long.
     */
    private List<User> cursorUserToList(Cursor cursor){
		List<User> userList = new ArrayList<User>();
	    
	    if (cursor.getCount() > 0) {
	      cursor.moveToFirst();
	      do {
	    	  User aUser = new User();
	    	  aUser.allowModifiedDateUpdate = false;
              aUser.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
              aUser.equipmentSlots = cursor.getLong(cursor.getColumnIndexOrThrow("equipmentSlots"));
              aUser.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("userName")));
              aUser.setLastSyncDate(cursor.getString(cursor.getColumnIndexOrThrow("lastSyncDate")));
              aUser.setIsActive(cursor.getLong(cursor.getColumnIndexOrThrow("isActive")));
              aUser.setIsValid(cursor.getInt(cursor.getColumnIndexOrThrow("isValid"))==1?true:false);
              aUser.currentDateTime = cursor.getString(cursor.getColumnIndexOrThrow("currentDateTime"));
	    	  
	    	  userList.add(aUser);
	        } while (cursor.moveToNext());
	    }
	    return userList;
	}

    /**
     * Builds a parenthesised AND of two where fragments, dropping null or empty ones: ("a = 1", "b
     * = 2") gives "(a = 1 AND b = 2)", ("a = 1", null) gives "(a = 1)", and two empty inputs give
     * "". The parentheses keep the pair grouped when the result is joined with further clauses,
     * such as the AND in getEquipmentForBuilding.
     */
    public static String concatAnd(String first,String second){
        // Empty strings are treated like null, so the "" that idCheckStatement returns for a
        // missing id simply drops out.
        boolean firstNonNull = first != null && !first.isEmpty();
        boolean secondNonNull = second != null && !second.isEmpty();

        if (!firstNonNull && !secondNonNull) {
            return "";
        }

        String concatStatement = "(";

        if(firstNonNull){
            concatStatement += first;
        }
        if(firstNonNull && secondNonNull){
            concatStatement += " AND ";
        }
        if(secondNonNull){
            concatStatement += second;
        }

        concatStatement+=")";
        return concatStatement;
    }


    /**
     * Same shape as concatAnd with OR: ("a = 1", "b = 2") gives "(a = 1 OR b = 2)", one usable
     * input gives it alone in parentheses, none gives "". The parentheses matter here, since an
     * unwrapped OR joined by AND to another clause would let rows through that fail that clause.
     */
    public static String concatOr(String first,String second){
        boolean firstNonNull = first != null && !first.isEmpty();
        boolean secondNonNull = second != null && !second.isEmpty();

        if (!firstNonNull && !secondNonNull) {
            return "";
        }

        String concatStatement = "(";

        if(firstNonNull){
            concatStatement += first;
        }
        if(firstNonNull && secondNonNull){
            concatStatement += " OR ";
        }
        if(secondNonNull){
            concatStatement += second;
        }

        concatStatement+=")";
        return concatStatement;
    }

    /**
     * Builds an id condition only for a non-null, non-negative number: ("fkEquipment_Id", 12)
     * gives "(fkEquipment_Id = 12 AND fkEquipment_Id IS NOT NULL AND fkEquipment_Id >= 0)". A null
     * or negative number gives "", which concatAnd and concatOr skip, so a missing id removes that
     * condition instead of matching nothing. The column name is placed into the SQL unquoted, so
     * it must be a plain column name.
     */
    public static String idCheckStatement(String column, Integer number){
        if(number != null && number >=0){
            return "(" + column + " = " + number + " AND " + column + " IS NOT NULL AND " + column + " >= 0" + ")";
        }else{
            return "";
        }

    }




}
