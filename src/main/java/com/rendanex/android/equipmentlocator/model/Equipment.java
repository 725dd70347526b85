/*
 * Holds one piece of equipment as a syncable record that is carried as a local SQLite row ID, as
 * server JSON through Gson, and across Android parcels. Most content setters pass the old and new
 * values to updateModifiedDateIfStringsAreDifferent before assigning. When those values differ and
 * allowModifiedDateUpdate is true, that method raises doSync and stamps modifiedDate with the
 * current GMT time. Bookkeeping values are stored without touching that state: IDs, accuracy,
 * image count, server timestamps, map type and zoom. The Syncable overrides hand the local ID,
 * server ID, deletion status and server update stamp to the sync layer, and writeToParcel and the
 * Parcel constructor must use the same field order.
 */
package com.rendanex.android.equipmentlocator.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.rendanex.android.equipmentlocator.sync.Syncable;
import com.rendanex.android.equipmentlocator.utility.StringHelper;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class Equipment extends Syncable implements Parcelable {

    /**
     * Marked transient, so Gson leaves it out of JSON; it is still written to parcels.
     */
    private transient long      id;                     // SQLite db record ID
    /**
     * Gson maps the JSON key "Id" to this field, and getRemoteId passes it to the sync layer.
     */
    @SerializedName("Id")
    private long                equipment_id;           // Equipment server index
    /**
     * Nullable: setFkProject_id and the parcel code both keep null distinct from zero.
     */
    private Integer             fkProject_Id;           // Project index
    /**
     * Not written to parcels, so a copy rebuilt from a Parcel has this as null.
     */
    public  Integer             fkProject_Id_Local;     // Local project index
    private String              strProjectName;         // embedded project name
    private String              strName;                // Human readable equipment name
    private String              strDescription;         // Human readable equipment description
    private String              strMake;                // Equipment Make
    private String              strModelNumber;         // Equipment Model Number
    private String              strSerialNumber;        // Equipment Serial Number
    private String              strUnit;                // Unit Name used by Customer to identify equipment
    private String              strVolts;               // Equipment Volts and Phase
    private String              strAge;                 // Equipment Age
    private String              strEquipmentUUId;       // UUID assigned to this equipment
    private String              strCompressorType;      // Equipment specific information
    private String              strRefrigerantType;     // Equipment specific information
    private long                numHoursofWork;         // Equipment specific information
    private float               numLatitude;            // Equipment GPS latitude
    private float               numLongitude;           // Equipment GPS longitude
    private float               numAltitude;            // Equipment GPS altitude
    private long                numHorizontalAccuracy;  // client supplied
    private long                numVerticalAccuracy;    // client supplied
    private long                numImageCount;          // number of image files associated with this equipment
    private String              dteTimeStamp_Orig;      // time stamp on when equipment was originally uploaded to the server
    /**
     * Returned by getRemoteUpdatedDate; assigning it does not mark the record modified.
     */
    private String              dteTimeStamp_Updated;   // time stamp of the last server update
    /**
     * A value of 49 makes isDeleted return true; changes go through the modified-date check.
     */
    private long                numStatus;              // Remote Indicator of Equipment Status
    private long                fkOwner_Id;             // Owner user id
    private long                mapTypeId;              // Stored map type
    private long                zoomLevel;              // Stored zoom level
    private String              jsonUISchema_Equip;     // JSON UI schema for equipment fields
    private String              jsonUIData_Equip;       // JSON UI data for equipment fields
    private String              jsonUISchema_Maint;     // JSON UI schema for maintenance
    private String              creationDate;           // The day equipment was added.
    /**
     * Written by updateModifiedDate as year-month-day, 'T', then time with milliseconds, in GMT
     * with no zone suffix. setModifiedDateWithString can also write it verbatim.
     */
    public  String              modifiedDate;           // Syncs modified date
    /**
     * Gate for every modified-date change: while false, setters still store their values but leave
     * modifiedDate and doSync as they are.
     */
    public  Boolean             allowModifiedDateUpdate = true;
    /**
     * Set to true each time updateModifiedDate stamps a new date; setModifiedDateWithString leaves
     * it unchanged.
     */
    public  Boolean             modifiedDateUpdated = false;
    /**
     * Set by setLastSyncDate whether or not allowModifiedDateUpdate is true.
     */
    public  String              dateTime_LastSync;      // Denotes when equip was last synced.
    /**
     * Raised by a tracked setter whose value changes while updates are allowed. It is lowered
     * through setDoSync, or by direct assignment because the field is public.
     */
    public  Boolean             doSync = false;


    /**
     * Not written to parcels, and setting it does not mark the record changed.
     */
    private float           distanceFromCL;              // Read/Write distance field

    /**
     * isOwner and userId are plain values with no change tracking, and neither is parceled.
     */
    private long            isOwner;
    private long            userId;

    @Override
    public int getLocalId() {
        // Narrowing cast: only the low 32 bits of the row ID survive, so IDs above
        // Integer.MAX_VALUE wrap.
        return (int)this.getId();
    }

    @Override
    public int getRemoteId() {
        return (int)this.getEquipment_id();
    }

    @Override
    public boolean isDeleted() {
        // Deletion is a status code, not removal. Calling setStatus(49) both marks the record
        // deleted and, if the status changed, flags it for sync.
        return this.getStatus() == 49;
    }

    @Override
    public void setLocalId(int newLocalId) {
        // The int is widened to long, so any int round-trips through getLocalId.
        this.setId(newLocalId);
    }

    @Override
    public String getRemoteUpdatedDate() {
        // Reports the server-side stamp dteTimeStamp_Updated, not the locally kept modifiedDate.
        return this.getTimeStamp_Updated();
    }

    @Override
    public boolean doSync() {
        return doSync;
    }

    @Override
    public void setDoSync(boolean _doSync) {
        // Assigns directly, without consulting allowModifiedDateUpdate and without touching
        // modifiedDate.
        doSync = _doSync;
    }

    // Constructor
    public Equipment () {
        // Assign a UUID now to this Equip
        this.strEquipmentUUId = UUID.randomUUID().toString();
    }

    public long getId() {
        return id;
    }

    /**
     * Not change-tracked: assigning a new row ID does not flag the record for sync.
     */
    public void setId(long inId) {
        this.id = inId;
    }

    public long getEquipment_id() {
        return equipment_id;
    }

    public void setEquipment_id(long equipment_id) {
        this.equipment_id = equipment_id;
    }

    public Integer getFkProject_id() {
        return this.fkProject_Id;
    }

    public void setFkProject_id(Integer fkProject_id) {

        // Update modified date if different
        if (this.fkProject_Id == null && fkProject_id == null) {
            // Both null means nothing changes, so the method returns without stamping or
            // assigning.
            return;
        }
        else if (this.fkProject_Id == null || fkProject_id == null) {
            // Exactly one side is null. String.valueOf gives the text "null" for it, so null
            // versus 7 compares "null" with "7".
            updateModifiedDateIfStringsAreDifferent(String.valueOf(this.fkProject_Id), String.valueOf(fkProject_id));
        }
        else if (!this.fkProject_Id.equals(fkProject_id)) {
            updateModifiedDateIfStringsAreDifferent(String.valueOf(this.fkProject_Id), String.valueOf(fkProject_id));
        }
        // Reached in every case except both-null, including the equal case where no stamp was
        // made.
        this.fkProject_Id = fkProject_id;
    }

    public String getProjectName() {
        return this.strProjectName;
    }

    public void setProjectName(String projectName) {
        // The comparison must come before the assignment; once the field holds the new value the
        // difference is gone.
        updateModifiedDateIfStringsAreDifferent(this.strProjectName, projectName);
        this.strProjectName = projectName;
    }

    public String getEquipmentName() {
        return this.strName;
    }

    public void setEquipmentName(String equipmentName) {
        updateModifiedDateIfStringsAreDifferent(this.strName, equipmentName);
        this.strName = equipmentName;
    }

    public String getDescription() {
        return this.strDescription;
    }

    public void setDescription(String description) {
        updateModifiedDateIfStringsAreDifferent(this.strDescription , description);
        this.strDescription = description;
    }

    public String getMake() {
        return this.strMake;
    }

    public void setMake(String make) {
        updateModifiedDateIfStringsAreDifferent(this.strMake, make);
        this.strMake = make;
    }

    public String getModelNumber() {
        return this.strModelNumber;
    }

    public void setModelNumber(String modelNumber) {
        updateModifiedDateIfStringsAreDifferent(this.strModelNumber, modelNumber);
        this.strModelNumber = modelNumber;
    }

    public String getSerialNumber() {
        return this.strSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        updateModifiedDateIfStringsAreDifferent(this.strSerialNumber, serialNumber);
        this.strSerialNumber = serialNumber;
    }

    public  String getUnitNumber() {
        return this.strUnit;
    }

    public void setUnitNumber(String unit) {
        updateModifiedDateIfStringsAreDifferent(this.strUnit, unit);
        this.strUnit = unit;
    }

    public String getVoltsPhase() {
        return this.strVolts;
    }

    public void setVoltsPhase(String voltsPhase) {
        updateModifiedDateIfStringsAreDifferent(this.strVolts, voltsPhase);
        this.strVolts = voltsPhase;
    }

    public String getAge () {
        return this.strAge;
    }

    public void setAge(String age) {
        updateModifiedDateIfStringsAreDifferent(this.strAge, age);
        this.strAge = age;
    }

    public String getEquipmentUUId() {
        return this.strEquipmentUUId;
    }

    public void setEquipmentUUId(String strEquipmentUUId) {
        // The no-arg constructor already filled a random UUID, so any different string passed here
        // is compared against it.
        updateModifiedDateIfStringsAreDifferent(this.strEquipmentUUId, strEquipmentUUId);
        this.strEquipmentUUId = strEquipmentUUId;
    }

    public  String getCompressorType() {
        return this.strCompressorType;
    }

    public void setCompressorType (String strCompressorType) {
        updateModifiedDateIfStringsAreDifferent(this.strCompressorType, strCompressorType);
        this.strCompressorType = strCompressorType;
    }

    public String getRefrigerantType() {
        return this.strRefrigerantType;
    }

    public void setRefrigerantType (String strRefrigerantType) {
        updateModifiedDateIfStringsAreDifferent(this.strRefrigerantType, strRefrigerantType);
        this.strRefrigerantType = strRefrigerantType;
    }

    public long getHoursWork () {
        return this.numHoursofWork;
    }

    public void setHoursWork (long numHoursofWork) {
        // Numbers are compared through their string forms: 120 versus 125 gives "120" and "125",
        // which differ, so the record is stamped.
        updateModifiedDateIfStringsAreDifferent(Long.toString(this.numHoursofWork), Long.toString(numHoursofWork));
        this.numHoursofWork = numHoursofWork;
    }

    public float getLatitude() {
        return this.numLatitude;
    }

    public void setLatitude(float latitude) {
        // Equal floats give equal text and any change gives different text, however small. 0.0 and
        // -0.0 also differ, as "0.0" and "-0.0".
        updateModifiedDateIfStringsAreDifferent(Float.toString(this.numLatitude), Float.toString(latitude));
        this.numLatitude = latitude;
    }

    public float getLongitude() { return this.numLongitude; }

    public void setLongitude(float longitude) {
        updateModifiedDateIfStringsAreDifferent(Float.toString(this.numLongitude), Float.toString(longitude));
        this.numLongitude = longitude;
    }

    public float getAltitude() { return this.numAltitude; }

    public void setAltitude(float altitude) {
        updateModifiedDateIfStringsAreDifferent(Float.toString(this.numAltitude), Float.toString(altitude));
        this.numAltitude = altitude;
    }

    public long getIsOwner () { return this.isOwner; }

    public void setIsOwner (long isOwner) {
        this.isOwner = isOwner;
    }

    public long getUserId() {
        return this.userId;
    }

    @Override
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public float getDistanceFromCL() { return this.distanceFromCL;}

    public void setDistanceFromCL(float distanceFromCL) {
        this.distanceFromCL = distanceFromCL;
    }

    public long getHorizontalAccuracy() {
        return this.numHorizontalAccuracy;
    }

    public void setHorizontalAccuracy(long horizontalAccuracy) {
        // Accuracy values are stored without flagging a change.
        this.numHorizontalAccuracy = horizontalAccuracy;
    }

    public long getVerticalAccuracy() {
       return this.numVerticalAccuracy;
    }

    public void setVerticalAccuracy(long verticalAccuracy){
        this.numVerticalAccuracy = verticalAccuracy;
    }

    public long getImageCount() {
        return this.numImageCount;
    }

    public void setImageCount(long imageCount){
        // Image count is stored without flagging a change.
        this.numImageCount = imageCount;
    }

    public String getTimeStamp_orig() {
        return this.dteTimeStamp_Orig;
    }

    public void setTimeStamp_orig(String timeStamp) {
        // Server timestamps are assigned as given and do not mark the record modified.
        this.dteTimeStamp_Orig = timeStamp;
    }

    public String getTimeStamp_Updated() { return this.dteTimeStamp_Updated; }

    public void setTimeStamp_Updated(String updated) {
        this.dteTimeStamp_Updated = updated;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String strModified) {
        // Whatever the parameter name, this sets creationDate, which is neither parceled nor
        // change-tracked.
        this.creationDate = strModified;
    }

    public long getStatus() {
        return this.numStatus;
    }

    public void setStatus(long statusCode) {
        // Changing the status to 49, the value isDeleted checks for, stamps the record like any
        // other change.
        updateModifiedDateIfStringsAreDifferent(Long.toString(this.numStatus), Long.toString(statusCode));
        this.numStatus = statusCode;
    }

    public long getOwner_id() {
        return this.fkOwner_Id;
    }

    public void setOwner_id(long ownerId) {
        // Owner changes are tracked, unlike userId and isOwner.
        updateModifiedDateIfStringsAreDifferent(Long.toString(this.fkOwner_Id), Long.toString(ownerId));
        this.fkOwner_Id = ownerId;
    }

    public long getMapType() { return this.mapTypeId; }

    public void setMapType(long mapTypeId) {
        // Map type and zoom level are stored without change tracking.
        this.mapTypeId = mapTypeId;
    }

    public long getZoomLevel() { return this.zoomLevel; }

    public void setZoomLevel(long zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public String getJsonUISchema_equip() {
        return this.jsonUISchema_Equip;
    }

    public void setJsonUISchema_equip(String jsonUISchema_equip) {
        updateModifiedDateIfStringsAreDifferent(this.jsonUISchema_Equip, jsonUISchema_equip);
        this.jsonUISchema_Equip = jsonUISchema_equip;
    }

    public String getJsonUIData_equip() {
        // Null reads as "{}", an empty JSON object, so callers get parseable text. The field
        // itself stays null and is parceled as null.
        if (this.jsonUIData_Equip == null) {
            return "{}";
        }
        else {
            return this.jsonUIData_Equip;
        }
    }

    public void setJsonUIData_equip(String jsonUIData_equip) {
        // Compares against the raw field, not against the "{}" the getter substitutes for null.
        updateModifiedDateIfStringsAreDifferent(this.jsonUIData_Equip, jsonUIData_equip);
        this.jsonUIData_Equip = jsonUIData_equip;
    }

    public String getJsonUISchema_maint() {
        return this.jsonUISchema_Maint;
    }

    public void setJsonUISchema_maint(String jsonUISchema_maint) {
        updateModifiedDateIfStringsAreDifferent(this.jsonUISchema_Maint, jsonUISchema_maint);
        this.jsonUISchema_Maint = jsonUISchema_maint;
    }

    public String getModifiedDateString() {
        return modifiedDate;
    }

    public void updateModifiedDate() {
        // When updates are disallowed this does nothing, and modifiedDateUpdated keeps its value.
        if (allowModifiedDateUpdate) {
            // A formatter is built on each call. SimpleDateFormat is not thread-safe, so one
            // shared instance would need synchronisation.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            // The output text carries no zone marker, so anything parsing modifiedDate must treat
            // it as GMT.
            df.setTimeZone(TimeZone.getTimeZone("gmt"));
            String strNow = df.format(new Date());

            modifiedDate = strNow;
            modifiedDateUpdated = true;
        }
    }

    public void setModifiedDateWithString(String _modifiedDate) {
        // Null input is ignored. Unlike updateModifiedDate, this neither raises doSync nor sets
        // modifiedDateUpdated.
        if (_modifiedDate != null && allowModifiedDateUpdate) {
            modifiedDate = _modifiedDate;
        }
    }

    public void updateModifiedDateIfStringsAreDifferent(String str1, String str2) {
        // StringHelper.areEqual alone decides equality; when it reports a match, or updates are
        // disallowed, nothing happens.
        if(!StringHelper.areEqual(str1, str2) && allowModifiedDateUpdate) {
            // set syncable it's changed
            doSync = true;

            updateModifiedDate();
        }
    }

    @Override
    public void setLastSyncDate() {
        // Stamps modifiedDate first, if allowed, and then records the sync time. The two come from
        // separate Date objects, so they can differ by a few milliseconds.
        updateModifiedDate();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        df.setTimeZone(TimeZone.getTimeZone("gmt"));
        String strNow = df.format(new Date());

        // Assigned unconditionally, unlike modifiedDate.
        dateTime_LastSync = strNow;
    }

    /**
     * Overrides the Android default Java toString Method
     * String output associates with the Equipment's 'pretty' Name
     *
     */
    @Override
    public String toString() {return this.strName; }

    /****************************************************************************************
     * Begin Parcelable Helper Methods
     ***************************************************************************************/
    /**
     * Parcel Constructor
     */
    public Equipment(Parcel input) {
        // Reads must match writeToParcel exactly in order and type, so a new field goes at the
        // same position in both. This constructor does not run the no-arg one, so the UUID comes
        // from the parcel. Fields with initializers (allowModifiedDateUpdate, modifiedDateUpdated,
        // doSync) return to their defaults. Unparceled fields such as modifiedDate, creationDate,
        // userId and dateTime_LastSync start as null or zero.
        id = input.readLong();
        equipment_id = input.readLong();
        // readValue with Integer's class loader returns the boxed value or null, matching the
        // writeValue call.
        fkProject_Id = (Integer) input.readValue(Integer.class.getClassLoader());
        strProjectName = input.readString();
        strName = input.readString();
        strDescription = input.readString();
        strMake = input.readString();
        strModelNumber = input.readString();
        strSerialNumber = input.readString();
        strUnit = input.readString();
        strVolts = input.readString();
        strAge = input.readString();
        strEquipmentUUId = input.readString();
        strCompressorType = input.readString();
        strRefrigerantType = input.readString();
        numHoursofWork = input.readLong();
        numLatitude = input.readFloat();
        numLongitude = input.readFloat();
        numAltitude = input.readFloat();
        numHorizontalAccuracy = input.readLong();
        numVerticalAccuracy = input.readLong();
        numImageCount = input.readLong();
        dteTimeStamp_Orig = input.readString();
        dteTimeStamp_Updated = input.readString();
        numStatus = input.readLong();
        fkOwner_Id = input.readLong();
        mapTypeId = input.readLong();
        zoomLevel = input.readLong();
        jsonUISchema_Equip = input.readString();
        jsonUIData_Equip = input.readString();
        jsonUISchema_Maint = input.readString();
    }

    /**
     * @see Parcelable
     */
    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * @see Parcelable
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the parcel layout that the Parcel constructor reads
        // back.
        dest.writeLong(id);
        dest.writeLong(equipment_id);
        // Written as a value, so a null index comes back as null.
        dest.writeValue(fkProject_Id);
        dest.writeString(strProjectName);
        dest.writeString(strName);
        dest.writeString(strDescription);
        dest.writeString(strMake);
        dest.writeString(strModelNumber);
        dest.writeString(strSerialNumber);
        dest.writeString(strUnit);
        dest.writeString(strVolts);
        dest.writeString(strAge);
        // The UUID travels in the parcel, so the rebuilt copy keeps this identity rather than
        // getting a fresh random one.
        dest.writeString(strEquipmentUUId);
        dest.writeString(strCompressorType);
        dest.writeString(strRefrigerantType);
        dest.writeLong(numHoursofWork);
        dest.writeFloat(numLatitude);
        dest.writeFloat(numLongitude);
        dest.writeFloat(numAltitude);
        dest.writeLong(numHorizontalAccuracy);
        dest.writeLong(numVerticalAccuracy);
        dest.writeLong(numImageCount);
        dest.writeString(dteTimeStamp_Orig);
        dest.writeString(dteTimeStamp_Updated);
        dest.writeLong(numStatus);
        dest.writeLong(fkOwner_Id);
        dest.writeLong(mapTypeId);
        dest.writeLong(zoomLevel);
        dest.writeString(jsonUISchema_Equip);
        dest.writeString(jsonUIData_Equip);
        dest.writeString(jsonUISchema_Maint);
        Log.i(TAG,"writeToParcel completed");
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Equipment objects from
     * parcels.
     */
    public static final Parcelable.Creator<Equipment> CREATOR =
            new Parcelable.Creator<Equipment>() {
                @Override
                public Equipment createFromParcel(Parcel in) {
                    Log.i(TAG,"createFromParcel");
                    // Delegates to the Parcel constructor, which reads the fields in write order.
                    return new Equipment(in);
                }

                @Override
                public Equipment[] newArray(int size) {
                    Log.i(TAG,"newArray");
                    // The new array holds only nulls.
                    return new Equipment[size];
                }
            };

    /**
     * A compile-time constant used by the class's own Info logs; logEquipmentContains takes its
     * own tag instead.
     */
    private static final String TAG = "EL_LOG";

    /**
     * The TAG parameter shadows the class constant, so these lines log under the caller's tag.
     * Only a subset of fields is logged.
     */
    public void logEquipmentContains(String TAG) {
        Log.d(TAG, "id: " + Long.toString(this.id));
        Log.d(TAG, "equipment_id: " + Long.toString(this.equipment_id));
        // String.valueOf prints "null" when there is no project index, rather than throwing.
        Log.d(TAG, "fkProject_Id: " + String.valueOf(this.fkProject_Id));
        Log.d(TAG, "numStatus: " + Long.toString(this.numStatus));
        Log.d(TAG, "strName: " + this.strName);
        Log.d(TAG, "strDescription: " + this.strDescription);
        Log.d(TAG, "dteTimeStamp_Orig: " + this.dteTimeStamp_Orig);

        Log.d(TAG, "dteTimeStamp_Updated: " + this.dteTimeStamp_Updated);
        // The local modified and sync stamps are logged beside the server stamps, so all of them
        // can be compared in one dump.
        Log.d(TAG, "modifiedDate: " + this.modifiedDate);
        Log.d(TAG, "creationDate: " + this.creationDate);

        Log.d(TAG, "lastSyncDate: " + this.dateTime_LastSync);

    }

}
