/*
 * Building is a building or project record that Gson maps from and to JSON, that is passed between
 * Android components as a Parcelable, and that takes part in sync through Syncable. Most setters
 * for user-editable fields first call updateModifiedDateIfStringsAreDifferent with the old and new
 * values. When a value really changes, that call sets doSync and stamps modifiedDate with the
 * current GMT time, unless allowModifiedDateUpdate is false. writeToParcel and Building(Parcel)
 * must list the same fields in the same order. Fields left out of the parcel come back at their
 * defaults.
 */
package com.rendanex.android.equipmentlocator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rendanex.android.equipmentlocator.sync.Syncable;
import com.rendanex.android.equipmentlocator.utility.StringHelper;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Building extends Syncable implements Parcelable {
    /**
     * Written only by setLastSyncDate, as a GMT timestamp in the same pattern as modifiedDate.
     */
    public String lastSyncDate;
    /**
     * Remote id: Gson maps the JSON key "id" here, separate from the local row id below.
     */
    @SerializedName("id")
    private long building_id;
    private String strBuildingName;
    private String strProjectDescription;
    private String strProjectAddress1;
    private String strProjectAddress2;
    private String strProjectCity;
    private String strProjectStateProvince;
    private String strProjectZipCode;
    private String strProjectCountry;
    private String strProjectContactName;
    private String strProjectPhoneNumber;
    private String strProjectEmail;
    private String strProjectUUId;
    private String strProjectName;
    private long fkCity_Id;
    private float distanceFromCL;
    private long isOwner;
    private long userId;
    private long numEnglishorMetric;
    private long numElevation;
    private String strDailyRange;
    private long numDailyRange;
    private long numStatus;
    private String dtTimeStamp_Orig;
    private String dteTimeStamp_Updated;
    private String creationDate;
    private String jsonUISchema;
    private String jsonUIData;
    private float numLatitude;
    private float numLongitude;
    private String strSessionGuid;
    private long fkOwner_Id;

    /**
     * Gson skips transient fields by default, so the local row id never goes into JSON. It is
     * still written to the parcel.
     */
    private transient long id; //Local Database rowID.
    private String modifiedDate;
    /**
     * When false, setters neither set doSync nor touch modifiedDate, and setModifiedDateWithString
     * is ignored too.
     */
    public Boolean allowModifiedDateUpdate = true;
    public Boolean modifiedDateUpdated = false;
    public Boolean doSync = false;

    private static final String TAG = "Building Model";

    /**
     * Narrows the long row id to int, so an id above Integer.MAX_VALUE would wrap to a negative
     * number.
     */
    public int getLocalId() {
        return (int) this.getId();
    }

    public int getRemoteId() {
        return (int) this.getBuildingId();
    }

    /**
     * A status of exactly 49 is the only value reported as deleted.
     */
    public boolean isDeleted() {
        return (this.getStatus() == 49);
    }

    public void setLocalId(int localId) {
        this.setId(localId);
    }

    public String getRemoteUpdatedDate() {
        return this.getTimeStamp_Updated();
    }

    public boolean doSync() { return doSync; }

    public void setDoSync(boolean doSync) { this.doSync = doSync; }

    public long getId()
    {
        return id;
    }

    public void setId(long l) {
        id = l;
    }

    public long getBuildingId() {
        return building_id;
    }

    public void setBuildingId(long l) {
        building_id = l;
    }

    public String getBuildingName() {
        return strBuildingName;
    }

    public void setBuildingName(String s) {
        // The comparison runs before the assignment so that it still sees the old value.
        updateModifiedDateIfStringsAreDifferent(strBuildingName,s);
        strBuildingName = s;

    }

    public String getDescription() {
        return strProjectDescription;
    }

    public void setDescription(String s) {
        updateModifiedDateIfStringsAreDifferent(strProjectDescription,s);
        strProjectDescription = s;

    }

    public String getAddress1() {
        return strProjectAddress1;
    }

    public void setAddress1(String s) {
        updateModifiedDateIfStringsAreDifferent(strProjectAddress1,s);
        strProjectAddress1 = s;

    }

    public String getAddress2() {
        return strProjectAddress2;
    }

    public void setAddress2(String s) {
        updateModifiedDateIfStringsAreDifferent(strProjectAddress2,s);
        strProjectAddress2 = s;

    }

    public String getCity() {
        return strProjectCity;
    }

    public void setCity(String s) {
        updateModifiedDateIfStringsAreDifferent(strProjectCity,s);
        strProjectCity = s;

    }

    public String getState() {
        return strProjectStateProvince;
    }

    public void setState(String s) {
        updateModifiedDateIfStringsAreDifferent(strProjectStateProvince,s);
        strProjectStateProvince = s;
    }

    public String getZip() {
        return strProjectZipCode;
    }

    public void setZip(String s) {
        updateModifiedDateIfStringsAreDifferent(strProjectZipCode,s);
        strProjectZipCode = s;
    }

    public String getCountry() {
        return strProjectCountry;
    }

    public void setCountry(String s) {
        updateModifiedDateIfStringsAreDifferent(strProjectCountry,s);
        strProjectCountry = s;
    }

    public String getContactName() {
        return strProjectContactName;
    }

    public void setContactName(String s) {
        updateModifiedDateIfStringsAreDifferent(strProjectContactName,s);
        strProjectContactName = s;
    }

    public String getContactPhone() {
        return strProjectPhoneNumber;
    }

    public void setContactPhone(String s) {
        updateModifiedDateIfStringsAreDifferent(strProjectPhoneNumber,s);
        strProjectPhoneNumber = s;
    }

    public String getContactEmail() {
        return strProjectEmail;
    }

    public void setContactEmail(String s) {
        updateModifiedDateIfStringsAreDifferent(strProjectEmail,s);
        strProjectEmail = s;
    }

    public String getProjectUUID() {
        return strProjectUUId;
    }

    /**
     * Like the project name, city id, units and session guid setters, this one assigns directly,
     * so a change here never sets doSync or modifiedDate.
     */
    public void setProjectUUID(String s) {
        strProjectUUId = s;
    }

    public String getProjectName() {
        return strProjectName;
    }

    public void setProjectName(String s) {
        strProjectName = s;
    }

    public long getCityId() {
        return fkCity_Id;
    }

    public void setCityId(long l) {
        fkCity_Id = l;
    }

    public long getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(long l) {
        isOwner = l;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long l) {
        userId = l;
    }

    public float getDistanceFromCL() {
        return distanceFromCL;
    }

    public void setDistanceFromCL(float f) {
        distanceFromCL = f;
    }

    public long getUnits() {
        return numEnglishorMetric;
    }

    public void setUnits(long l) {
        numEnglishorMetric = l;
    }

    public long getElevation() {
        return numElevation;
    }

    public void setElevation(long l) {
        // Numbers are compared through their string forms. For example, going from 10 to 10
        // compares "10" with "10" and does nothing, while going from 10 to 12 sets doSync and
        // stamps the date.
        updateModifiedDateIfStringsAreDifferent(Long.toString(numElevation),Long.toString(l));
        numElevation = l;
    }

    public String getStrDailyRange() {
        return strDailyRange;
    }

    public void setStrDailyRange(String s) {
        strDailyRange = s;
    }

    public long getNumDailyRange() {
        return numDailyRange;
    }

    public void setNumDailyRange(long l) {
        numDailyRange = l;
    }

    public long getStatus() {
        return numStatus;
    }

    public void setStatus(long l) {
        // Setting status to 49 (see isDeleted) counts as a change here, so a deletion is flagged
        // for sync like any other edit.
        updateModifiedDateIfStringsAreDifferent(Long.toString(numStatus),Long.toString(l));
        numStatus = l;
    }

    public String getTimeStamp_orig() {
        return dtTimeStamp_Orig;
    }

    public void setTimeStamp_orig(String s){
        dtTimeStamp_Orig = s;
    }

    public String getTimeStamp_Updated() {
        return dteTimeStamp_Updated;
    }

    public void setTimeStamp_Updated(String s){
        dteTimeStamp_Updated = s;
    }

    public String getCreationDate() { return creationDate; }

    public void setCreationDate(String s){ creationDate = s; }

    public String getJsonUISchema() {
        return jsonUISchema;
    }

    public void setJsonUISchema(String s) {
        updateModifiedDateIfStringsAreDifferent(jsonUISchema,s);
        jsonUISchema = s;
    }

    /**
     * Callers get "{}" instead of null, but the field itself stays null, and the parcel carries
     * null.
     */
    public String getJsonUIData() {
        if (jsonUIData == null)
            return "{}";
        else
            return jsonUIData;
    }

    public void setJsonUIData(String s) {
        updateModifiedDateIfStringsAreDifferent(jsonUIData,s);
        jsonUIData = s;
    }

    public float getLatitude() {
        return numLatitude;
    }

    public void setLatitude(float f) {
        // The comparison uses the text of each float. 1.5f against 1.5f gives no update, while
        // 0.0f against -0.0f compares "0.0" with "-0.0" and does count as a change.
        updateModifiedDateIfStringsAreDifferent(Float.toString(numLatitude),Float.toString(f));
        numLatitude = f;
    }

    public float getLongitude() {
        return numLongitude;
    }

    public void setLongitude(float f) {
        updateModifiedDateIfStringsAreDifferent(Float.toString(numLongitude),Float.toString(f));
        numLongitude = f;
    }

    public String getSessionGuid() {
        return strSessionGuid;
    }

    public void setSessionGuid(String s) {
        strSessionGuid = s;
    }

    public long getOwnerId() {
        return fkOwner_Id;
    }

    public void setOwnerId(long l) {
        updateModifiedDateIfStringsAreDifferent(Long.toString(fkOwner_Id),Long.toString(l));
        fkOwner_Id = l;
    }

    public String getModifiedDateString() {
        return modifiedDate;
    }

    /**
     * Stamps with milliseconds in GMT and no zone suffix in the text. It also sets
     * modifiedDateUpdated, which nothing in this class clears.
     */
    public void setModifiedDate(){
        if (this.allowModifiedDateUpdate) {
            //We set it here so that the timestamp is current whenever the object is updated.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            formatter.setTimeZone(TimeZone.getTimeZone("gmt"));
            modifiedDate = formatter.format(new Date());
            modifiedDateUpdated = true;
        }
    }

    /**
     * A non-null remote value is stored as given, without parsing, and modifiedDateUpdated is left
     * unchanged.
     */
    public void setModifiedDateWithString(String remoteModifiedDate){
        if (remoteModifiedDate != null && this.allowModifiedDateUpdate){
            this.modifiedDate = remoteModifiedDate;
        }
    }

    /**
     * Only a real difference with updates allowed marks the object: doSync stays true until
     * setDoSync(false) is called.
     */
    public void updateModifiedDateIfStringsAreDifferent(String a, String b){

        if (!StringHelper.areEqual(a,b))
        {
            if (this.allowModifiedDateUpdate) {
                this.doSync = true;
                setModifiedDate();
            }
        }

        return;
    }

    /**
     * Refreshes modifiedDate first, but only if updates are allowed. lastSyncDate is set either
     * way, from a separate new Date(), so the two can differ by a few milliseconds.
     */
    public void setLastSyncDate(){
        this.setModifiedDate();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("gmt"));
        this.lastSyncDate = formatter.format(new Date());
    }

    /**
     * Returns the building name, which may be null.
     */
    public String toString() {
        return strBuildingName;
    }

    /**
     * Each building built this way gets a fresh random UUID. Gson uses a no-arg constructor when
     * one exists, and a UUID in the JSON then overwrites this one.
     */
    public Building() {
        // Goes through setProjectUUID, which does not touch modifiedDate, so a new object starts
        // with doSync false.
        this.setProjectUUID(java.util.UUID.randomUUID().toString());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * distanceFromCL, isOwner, userId, modifiedDate, lastSyncDate and the three flags are not
     * written, so a copy made from the parcel has their default values.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(building_id);
        parcel.writeString(strBuildingName);
        parcel.writeString(strProjectDescription);
        parcel.writeString(strProjectAddress1);
        parcel.writeString(strProjectAddress2);
        parcel.writeString(strProjectCity);
        parcel.writeString(strProjectStateProvince);
        parcel.writeString(strProjectZipCode);
        parcel.writeString(strProjectCountry);
        parcel.writeString(strProjectContactName);
        parcel.writeString(strProjectPhoneNumber);
        parcel.writeString(strProjectEmail);
        parcel.writeString(strProjectUUId);
        parcel.writeString(strProjectName);
        parcel.writeLong(fkCity_Id);
        parcel.writeLong(numEnglishorMetric);
        parcel.writeLong(numElevation);
        parcel.writeString(strDailyRange);
        parcel.writeLong(numDailyRange);
        parcel.writeLong(numStatus);
        parcel.writeString(dtTimeStamp_Orig);
        parcel.writeString(dteTimeStamp_Updated);
        parcel.writeString(jsonUISchema);
        parcel.writeString(jsonUIData);
        parcel.writeFloat(numLatitude);
        parcel.writeFloat(numLongitude);
        parcel.writeString(strSessionGuid);
        parcel.writeString(creationDate);
        parcel.writeLong(fkOwner_Id);
    }

    /**
     * Android needs this static CREATOR field to rebuild Building objects and arrays from a
     * Parcel.
     */
    public static final Creator<Building> CREATOR = new Creator<Building>() {

        @Override
        public Building createFromParcel(Parcel source) {
            return new Building(source);
        }

        @Override
        public Building[] newArray(int size) {
            return new Building[size];
        }

    };

    /**
     * Assigns fields directly rather than through the setters, so unpacking never sets doSync or
     * modifiedDate. It also keeps the parcelled UUID instead of generating a new one. Read order
     * must match writeToParcel.
     */
    public Building(Parcel parcel) {
        id = parcel.readLong();
        building_id = parcel.readLong();
        strBuildingName = parcel.readString();
        strProjectDescription = parcel.readString();
        strProjectAddress1 = parcel.readString();
        strProjectAddress2 = parcel.readString();
        strProjectCity = parcel.readString();
        strProjectStateProvince = parcel.readString();
        strProjectZipCode = parcel.readString();
        strProjectCountry = parcel.readString();
        strProjectContactName = parcel.readString();
        strProjectPhoneNumber = parcel.readString();
        strProjectEmail = parcel.readString();
        strProjectUUId = parcel.readString();
        strProjectName = parcel.readString();
        fkCity_Id = parcel.readLong();
        numEnglishorMetric = parcel.readLong();
        numElevation = parcel.readLong();
        strDailyRange = parcel.readString();
        numDailyRange = parcel.readLong();
        numStatus = parcel.readLong();
        dtTimeStamp_Orig = parcel.readString();
        dteTimeStamp_Updated= parcel.readString();
        jsonUISchema = parcel.readString();
        jsonUIData = parcel.readString();
        numLatitude = parcel.readFloat();
        numLongitude = parcel.readFloat();
        strSessionGuid = parcel.readString();
        creationDate = parcel.readString();
        fkOwner_Id = parcel.readLong();
    }
}
