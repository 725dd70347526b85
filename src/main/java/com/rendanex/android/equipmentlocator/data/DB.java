/*
 * Names the five SQLite tables and every column the app uses as string constants, so the rest of
 * the code refers to shared names instead of repeating literals. Each table's columns are also
 * collected into one array, usable as a query projection. The constants only name tables and
 * columns and create nothing, so renaming one changes what queries ask for, not the schema of an
 * existing database file. Several tables reuse the same column strings, such as "_id", "numStatus"
 * and the three date columns, which is harmless because each lives in its own table.
 */
package com.rendanex.android.equipmentlocator.data;

/**
 * Database Definitions
 *
 */
public class DB {

    // Table names
    public static final String TABLE_BUILDINGS = "Building";
    /**
     * Equipment rows refer to their building through the project id columns below, one holding the
     * server id and one the local index, so either side of the link can be resolved.
     */
    public static final String TABLE_EQUIPMENT = "Equipment";
    /**
     * The maintenance records live in a table named "Service", which is why the COL_MAINT_*
     * constants pair with this name and why the UUID and file link columns say "Service" rather
     * than "Maintenance".
     */
    public static final String TABLE_MAINTENANCE = "Service";
    /**
     * Holds the per-login account row described by the COL_USER_* constants, which carry no
     * COL_USERID or COL_DOSYNC column.
     */
    public static final String TABLE_USER = "User";
    /**
     * Files rows can point at a project, an equipment row or a service row, each by both a server
     * id and a local id.
     */
    public static final String TABLE_FILES = "Files";

    // Equipment Table
    public static final String COL_EQUIP_ID = "_id";
    /**
     * Equipment uses "fkProject_id" while Files uses "fkProject_Id"; SQLite matches column names
     * without regard to case, so the two strings name the same kind of column in their own tables.
     */
    public static final String COL_EQUIP_PROJECT_ID = "fkProject_id";   // Server side id
    /**
     * Filled with the building's local "_id", so the link still works for a building that has no
     * server id yet.
     */
    public static final String COL_EQUIP_PROJECT_ID_LOCAL = "fkProject_id_Local";    // local index
    public static final String COL_EQUIP_PROJECT_NAME = "strProjectName";
    /**
     * Unlike the numeric ids, this UUID can be set on the device before the server assigns
     * equipment_ID.
     */
    public static final String COL_EQUIP_EQUIPMENT_UUID = "strEquipmentUUID";
    public static final String COL_EQUIP_NAME = "strName";
    public static final String COL_EQUIP_MAKE = "strMake";
    public static final String COL_EQUIP_MODEL = "strModelNumber";
    public static final String COL_EQUIP_SERIAL = "strSerialNumber";
    public static final String COL_EQUIP_UNIT = "strUnit";
    public static final String COL_EQUIP_VOLTS = "strVolts";
    public static final String COL_EQUIP_AGE = "strAge";
    public static final String COL_EQUIP_DESCRIPTION = "strDescription";
    public static final String COL_EQUIP_COMPRESSOR = "strCompressorType";
    public static final String COL_EQUIP_REFRIGERANT = "strRefrigerantType";
    /**
     * Equipment's running hours, kept apart from numHoursWorked on each service row.
     */
    public static final String COL_EQUIP_HOURSOFWORK = "numHoursOfWork";
    /**
     * Same column strings as the building coordinates, so code that reads a position can use
     * either table's names.
     */
    public static final String COL_EQUIP_LATITUDE = "numLatitude";
    public static final String COL_EQUIP_LONGITUDE = "numLongitude";
    public static final String COL_EQUIP_ALTITUDE = "numAltitude";
    public static final String COL_EQUIP_HORIZONTALACCURACY = "numHorizontalAccuracy";
    public static final String COL_EQUIP_VERTICALACCURACY = "numVerticalAccuracy";
    /**
     * Holds the same string as COL_EQUIP_NUMIMAGECOUNT, so both constants name one column and a
     * rename must change both to stay together.
     */
    public static final String COL_EQUIP_IMAGECOUNT = "numImageCount";
    public static final String COL_EQUIP_TIMESTAMP_ORG = "dteTimeStamp_Orig";
    public static final String COL_EQUIP_TIMESTAMP_UPD = "dteTimeStamp_Updated";
    public static final String COL_EQUIP_STATUS = "numStatus";
    /**
     * Shares the string "fkOwner_id" with COL_BUILD_OWNER_ID.
     */
    public static final String COL_EQUIP_OWNER = "fkOwner_id";       // Server side user id

    public static final String COL_EQUIP_ZOOMLEVEL = "zoomLevel";

    /**
     * Equipment holds two schemas, one for its own form and one for its service records, but data
     * for only the first; service form data is kept per row in jsonUIData_Maint.
     */
    public static final String COL_EQUIP_JSONSCHEMA_EQUIP = "jsonUISchema_Equip";
    public static final String COL_EQUIP_JSONDATA_EQUIP = "jsonUIData_Equip";
    public static final String COL_EQUIP_JSONSCHEMA_MAINT = "jsonUISchema_Maint";

    /**
     * Also used with the same string in the Service and Building tables.
     */
    public static final String COL_EQUIP_DISTANCEFROMCL = "distanceFromCL";
    public static final String COL_EQUIP_MAPTYPEID = "mapTypeId";

    /**
     * A second name for the numImageCount column declared as COL_EQUIP_IMAGECOUNT above.
     */
    public static final String COL_EQUIP_NUMIMAGECOUNT = "numImageCount";
    public static final String COL_EQUIP_ISOWNER = "isOwner";

    /**
     * The creation, sync and modified date trio repeats with the same strings in the Service,
     * Files and Building tables.
     */
    public static final String COL_EQUIP_CREATIONDATE = "creationDate";
    public static final String COL_EQUIP_LASTSYNCDATE = "lastSyncDate";
    public static final String COL_EQUIP_MODIFIEDDATE = "modifiedDate";

    /**
     * A separate column from lastSyncDate above, so the two sync values can differ and must be
     * written apart.
     */
    public static final String COL_EQUIP_DATETIME_LASTSYNC = "dateTime_LastSync";
    /**
     * Differs from COL_EQUIP_ID, which is the local "_id" row key, while this holds the id the
     * server knows the equipment by.
     */
    public static final String COL_EQUIP_EQUIPMENT_ID = "equipment_ID";       // Server side equipment id


    // Maintenance Table
    public static final String COL_MAINT_ID = "_id";
    /**
     * Holds the equipment's server id, while the _Local column below holds its local "_id", so a
     * service row entered offline can still be tied to its equipment.
     */
    public static final String COL_MAINT_EQUIPMENT_ID = "fkEquipment_Id";
    public static final String COL_MAINT_EQUIPMENT_ID_LOCAL = "fkEquipment_Id_Local";
    /**
     * The service row's server id, distinct from its local "_id".
     */
    public static final String COL_MAINT_MAINTENANCE_ID = "maintenance_ID";
    public static final String COL_MAINT_DESCRIPTION = "strDescription";
    public static final String COL_MAINT_UUID = "strServiceUUID";
    /**
     * SQLite has no separate boolean storage class, so these bool columns hold whatever integer or
     * text value the writer stores.
     */
    public static final String COL_MAINT_BELT_REPLACED = "boolBeltReplacement";
    public static final String COL_MAINT_FILTER_CHANGED = "boolFilterChange";
    public static final String COL_MAINT_BELTSIZE = "numBeltSize";
    public static final String COL_MAINT_FILTERSIZE = "numFilterSize";
    public static final String COL_MAINT_OTHER_1 = "strOtherMaintenance1";
    public static final String COL_MAINT_OTHER_2 = "strOtherMaintenance2";
    public static final String COL_MAINT_OTHER_3 = "strOtherMaintenance3";
    public static final String COL_MAINT_TIMESTAMP_ORG = "dteTimeStamp_Orig";
    public static final String COL_MAINT_TIMESTAMP_UPD = "dteTimeStamp_Updated";
    public static final String COL_MAINT_STATUS = "numStatus";
    /**
     * Form data for the equipment's jsonUISchema_Maint schema, stored per service row.
     */
    public static final String COL_MAINT_JSONDATA = "jsonUIData_Maint";
    /**
     * Hours logged on this one service visit, distinct from the equipment's numHoursOfWork.
     */
    public static final String COL_MAINT_NUMHOURSWORKED = "numHoursWorked" ;
    public static final String COL_MAINT_DISTANCEFROMCL = "distanceFromCL";

    public static final String COL_MAINT_CREATIONDATE = "creationDate";
    public static final String COL_MAINT_LASTSYNCDATE = "lastSyncDate";
    public static final String COL_MAINT_MODIFIEDDATE = "modifiedDate";

    /**
     * When the service took place, kept apart from the row's own original and updated timestamps.
     */
    public static final String COL_MAINT_TIMESTAMP_DATESERVICED = "dteTimeStamp_DateServiced";

    /**
     * The two flags below are separate columns, so a row can be selected without being completed.
     */
    public static final String COL_MAINT_BOOLWASSELECTED = "boolWasSelected";
    public static final String COL_MAINT_BOOLCOMPLETED = "boolCompleted";

    // Files Table
    public static final String COL_FILES_ID = "_id";
    /**
     * A file's owner is given by whichever of the equipment, service or project ids is set; each
     * has a server and a local variant.
     */
    public static final String COL_FILES_EQUIPMENT_ID = "fkEquipment_Id";
    public static final String COL_FILES_EQUIPMENT_ID_LOCAL = "fkEquipment_Id_Local";
    /**
     * Points into the "Service" table, so photos can belong to a single service record rather than
     * only to equipment.
     */
    public static final String COL_FILES_EQUIPMENT_SERVICE_ID = "fkEquipment_Service_Id";
    public static final String COL_FILES_EQUIPMENT_SERVICE_ID_LOCAL = "fkEquipment_Service_Id_Local";
    public static final String COL_FILES_PROJECT_ID = "fkProject_Id";

    public static final String COL_FILES_PROJECT_ID_LOCAL = "fkProject_Id_Local";
    /**
     * The constant says description but the column is "strCaption"; queries must use the column
     * string.
     */
    public static final String COL_FILES_FILEDESCRIPTION = "strCaption";
    public static final String COL_FILES_FILETYPE = "fileType";
    /**
     * The column is "strPhotoUuid" whatever the fileType holds.
     */
    public static final String COL_FILES_FILEUUID = "strPhotoUuid";
    /**
     * The full file and its thumbnail have separate location columns, so each is stored and read
     * on its own.
     */
    public static final String COL_FILES_LOCATION = "location";
    public static final String COL_FILES_THUMBSLOCATION = "thumbsLocation";
    public static final String COL_FILES_TIMESTAMP_ORG = "dteTimeStamp_Orig";
    public static final String COL_FILES_TIMESTAMP_UPD = "dteTimeStamp_Updated";
    public static final String COL_FILES_NUMSTATUS = "numStatus";

    public static final String COL_FILES_CREATIONDATE = "creationDate";
    public static final String COL_FILES_LASTSYNCDATE = "lastSyncDate";
    public static final String COL_FILES_MODIFIEDDATE = "modifiedDate";

    /**
     * A separate column from the local "_id".
     */
    public static final String COL_FILES_FILEID = "fileId";

    // Building Model Table
    public static final String COL_BUILD_ID = "_id";
    /**
     * Same string as COL_EQUIP_OWNER, naming the server side user id in both tables.
     */
    public static final String COL_BUILD_OWNER_ID = "fkOwner_id";
    public static final String COL_BUILD_BUILDING_NAME = "strBuildingName";
    public static final String COL_BUILD_DESCRIPTION = "strProjectDescription";
    public static final String COL_BUILD_ADDRESS_1 = "strProjectAddress1";
    public static final String COL_BUILD_ADDRESS_2 = "strProjectAddress2";
    public static final String COL_BUILD_CITY = "strProjectCity";
    public static final String COL_BUILD_STATE = "strProjectStateProvince";
    public static final String COL_BUILD_ZIP = "strProjectZipCode";
    public static final String COL_BUILD_COUNTRY = "strProjectCountry";
    public static final String COL_BUILD_CONTACT_NAME = "strProjectContactName";
    public static final String COL_BUILD_CONTACT_PHONE = "strProjectPhoneNumber";
    public static final String COL_BUILD_CONTACT_EMAIL = "strProjectEmail";
    /**
     * The column string repeats "Project" twice, and queries must use it exactly as written.
     */
    public static final String COL_BUILD_PROJECT_UUID = "strProjectProjectUUID";
    public static final String COL_BUILD_PROJECT_NAME = "strProjectName";
    public static final String COL_BUILD_CITY_ID = "fkCity_id";
    /**
     * One numeric column holds the unit choice for the building.
     */
    public static final String COL_BUILD_UNITS = "numEnglishOrMetric";
    public static final String COL_BUILD_ELEVATION = "numElevation";
    public static final String COL_BUILD_STATUS = "numStatus";
    public static final String COL_BUILD_DATETIME_ORG = "dteTimeStamp_Orig";
    public static final String COL_BUILD_DATETIME_UPD = "dteTimeStamp_Updated";
    public static final String COL_BUILD_JSON_SCHEMA = "jsonUISchema";
    public static final String COL_BUILD_JSON_DATA = "jsonUIData";
    public static final String COL_BUILD_LATITUDE = "numLatitude";
    public static final String COL_BUILD_LONGITUDE = "numLongitude";

    public static final String COL_BUILD_DISTANCEFROMCL = "distanceFromCL";
    public static final String COL_BUILD_MAPTYPEID = "mapTypeId";
    /**
     * Equipment has an isOwner column with the same string.
     */
    public static final String COL_BUILD_ISOWNER = "isOwner";

    public static final String COL_BUILD_CREATIONDATE = "creationDate";
    public static final String COL_BUILD_LASTSYNCDATE = "lastSyncDate";
    public static final String COL_BUILD_MODIFIEDDATE = "modifiedDate";

    /**
     * A separate column from the local "_id" row key.
     */
    public static final String COL_BUILD_BUILDINGID = "buildingId";

    // User Table
    public static final String COL_USER_ID = "_id";
    /**
     * Every user column uses its own string except "_id" and "lastSyncDate", which other tables
     * share.
     */
    public static final String COL_USER_NAME = "userName";
    public static final String COL_USER_LAST_SYNC_DATE = "lastSyncDate";
    public static final String COL_USER_IS_ACTIVE = "isActive";
    public static final String COL_USER_IS_VALID = "isValid";
    public static final String COL_USER_CURRENT_DATE_TIME = "currentDateTime";
    /**
     * The only numeric limit stored in the user row.
     */
    public static final String COL_USER_EQUIPMENT_SLOTS = "equipmentSlots";

    // Common Table
    public static final String COL_USERID = "userId";

    /**
     * Together with COL_USERID above, appears in the building, equipment, service and files arrays
     * but not in the user array.
     */
    public static final String COL_DOSYNC = "doSync";


    // All Building columns
    public static final String[] allBuildingColumns = {
            COL_BUILD_ID,
            COL_BUILD_BUILDING_NAME,
            COL_BUILD_DESCRIPTION,
            COL_BUILD_ADDRESS_1,
            COL_BUILD_ADDRESS_2,
            COL_BUILD_CITY,
            COL_BUILD_STATE,
            COL_BUILD_ZIP,
            COL_BUILD_COUNTRY,
            COL_BUILD_CONTACT_NAME,
            COL_BUILD_CONTACT_PHONE,
            COL_BUILD_CONTACT_EMAIL,
            COL_BUILD_PROJECT_UUID,
            COL_BUILD_PROJECT_NAME,
            COL_BUILD_CITY_ID,
            COL_BUILD_UNITS,
            COL_BUILD_ELEVATION,
            COL_BUILD_STATUS,
            COL_BUILD_DATETIME_ORG,
            COL_BUILD_DATETIME_UPD,
            COL_BUILD_JSON_SCHEMA,
            COL_BUILD_JSON_DATA,
            COL_BUILD_LATITUDE,
            COL_BUILD_LONGITUDE,
            COL_BUILD_OWNER_ID,
            COL_BUILD_DISTANCEFROMCL,
            COL_BUILD_MAPTYPEID,
            COL_BUILD_ISOWNER,
            COL_BUILD_CREATIONDATE,
            COL_BUILD_LASTSYNCDATE,
            COL_BUILD_MODIFIEDDATE,
            COL_BUILD_BUILDINGID,
            COL_USERID,
            COL_DOSYNC} ;




    // All Equipment columns
    public static final String[] allEquipmentColumns =
            {
                    COL_EQUIP_ID,
                    COL_EQUIP_PROJECT_ID,
                    COL_EQUIP_PROJECT_ID_LOCAL,
                    COL_EQUIP_PROJECT_NAME,
                    COL_EQUIP_EQUIPMENT_UUID,
                    COL_EQUIP_NAME,
                    COL_EQUIP_MAKE,
                    COL_EQUIP_MODEL,
                    COL_EQUIP_SERIAL,
                    COL_EQUIP_UNIT,
                    COL_EQUIP_VOLTS,
                    COL_EQUIP_AGE,
                    COL_EQUIP_DESCRIPTION,
                    COL_EQUIP_COMPRESSOR,
                    COL_EQUIP_REFRIGERANT,
                    COL_EQUIP_HOURSOFWORK,
                    COL_EQUIP_LATITUDE,
                    COL_EQUIP_LONGITUDE,
                    COL_EQUIP_ALTITUDE,
                    COL_EQUIP_HORIZONTALACCURACY,
                    COL_EQUIP_VERTICALACCURACY,
                    COL_EQUIP_IMAGECOUNT,
                    COL_EQUIP_TIMESTAMP_ORG,
                    COL_EQUIP_TIMESTAMP_UPD,
                    COL_EQUIP_STATUS,
                    COL_EQUIP_OWNER,
                    COL_EQUIP_ZOOMLEVEL,
                    COL_EQUIP_JSONSCHEMA_EQUIP,
                    COL_EQUIP_JSONDATA_EQUIP,
                    COL_EQUIP_JSONSCHEMA_MAINT,
                    COL_EQUIP_MAPTYPEID,
                    COL_EQUIP_DISTANCEFROMCL,
                    COL_EQUIP_NUMIMAGECOUNT,
                    COL_EQUIP_ISOWNER,
                    COL_EQUIP_CREATIONDATE,
                    COL_EQUIP_LASTSYNCDATE,
                    COL_EQUIP_MODIFIEDDATE,
                    COL_EQUIP_DATETIME_LASTSYNC,
                    COL_EQUIP_EQUIPMENT_ID,
                    COL_USERID,
                    COL_DOSYNC


            };


    // All Maintenance columns
    public static final String[] allMaintenanceColumns =
            {
                    COL_MAINT_ID,
                    COL_MAINT_EQUIPMENT_ID,
                    COL_MAINT_EQUIPMENT_ID_LOCAL,
                    COL_MAINT_MAINTENANCE_ID,
                    COL_MAINT_UUID,
                    COL_MAINT_DESCRIPTION,
                    COL_MAINT_BELT_REPLACED,
                    COL_MAINT_FILTER_CHANGED,
                    COL_MAINT_BELTSIZE,
                    COL_MAINT_FILTERSIZE,
                    COL_MAINT_OTHER_1,
                    COL_MAINT_OTHER_2,
                    COL_MAINT_OTHER_3,
                    COL_MAINT_TIMESTAMP_DATESERVICED,
                    COL_MAINT_TIMESTAMP_ORG,
                    COL_MAINT_TIMESTAMP_UPD,
                    COL_MAINT_STATUS,
                    COL_MAINT_JSONDATA,
                    COL_MAINT_NUMHOURSWORKED,
                    COL_MAINT_DISTANCEFROMCL,
                    COL_MAINT_CREATIONDATE,
                    COL_MAINT_LASTSYNCDATE,
                    COL_MAINT_MODIFIEDDATE,
                    COL_MAINT_BOOLWASSELECTED,
                    COL_MAINT_BOOLCOMPLETED,
                    COL_DOSYNC,
                    COL_USERID
            };


    /**
     * Lists the three server ids first and then their three local counterparts in the same order,
     * so the pairs line up by position in any cursor queried with this array.
     */
    public static final String[] allFilesColumns =
            {
                    COL_FILES_ID,
                    COL_FILES_EQUIPMENT_ID,
                    COL_FILES_EQUIPMENT_SERVICE_ID,
                    COL_FILES_PROJECT_ID,

                    COL_FILES_EQUIPMENT_ID_LOCAL,
                    COL_FILES_EQUIPMENT_SERVICE_ID_LOCAL,
                    COL_FILES_PROJECT_ID_LOCAL,

                    COL_FILES_FILEDESCRIPTION,
                    COL_FILES_FILETYPE,
                    COL_FILES_FILEUUID,
                    COL_FILES_LOCATION,
                    COL_FILES_THUMBSLOCATION,
                    COL_FILES_TIMESTAMP_ORG,
                    COL_FILES_TIMESTAMP_UPD,
                    COL_FILES_NUMSTATUS,
                    COL_FILES_CREATIONDATE,
                    COL_FILES_LASTSYNCDATE,
                    COL_FILES_MODIFIEDDATE,
                    COL_FILES_FILEID,
                    COL_DOSYNC,
                    COL_USERID
            };

    /**
     * Lacks COL_USERID and COL_DOSYNC, unlike the four other column arrays, so a projection built
     * from it returns neither column.
     */
    public static final String[] allUserColumns =
            {
                    COL_USER_ID,
                    COL_USER_EQUIPMENT_SLOTS,
                    COL_USER_NAME,
                    COL_USER_LAST_SYNC_DATE,
                    COL_USER_IS_ACTIVE,
                    COL_USER_IS_VALID,
                    COL_USER_CURRENT_DATE_TIME
            };
}
