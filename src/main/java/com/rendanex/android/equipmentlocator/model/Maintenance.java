/*
 * Holds one maintenance record for a piece of equipment in a form that Gson maps to JSON, that
 * Parcel moves between Android components, and that the Syncable overrides expose as local and
 * remote ids, a deleted status and an update time. Most setters route through
 * updateModifiedDateIfStringsAreDifferent. It compares the old and new values as strings and,
 * while allowModifiedDateUpdate is true, sets doSync and stamps modifiedDate with the current
 * time. The Parcel constructor and writeToParcel must read and write the same fields in the same
 * order. A serviced date is parsed by trying formatStrings in turn.
 */
package com.rendanex.android.equipmentlocator.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.rendanex.android.equipmentlocator.sync.Syncable;
import com.rendanex.android.equipmentlocator.utility.DateTime;
import com.rendanex.android.equipmentlocator.utility.StringHelper;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Maintenance extends Syncable implements Parcelable {

    private static final String TAG = "Maintenance";

    /**
     * tryParse tries these patterns in this order and the first match wins: zone-suffixed with
     * milliseconds, then milliseconds without a zone, then minutes only. SimpleDateFormat.parse
     * ignores trailing text, so a value with seconds but no milliseconds fails the first two
     * patterns and is read by the third with its seconds dropped. The looser patterns must
     * therefore stay after the stricter ones.
     */
    static String[] formatStrings = new String[]{
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm",
    };

    /**
     * Local row id. It is transient, so Gson leaves it out of the JSON, while the server id
     * travels under "Id" in maintenance_id.
     */
    private transient long id;
    @SerializedName("Id")
    private long   maintenance_id;
    private long   fkEquipment_Id;
    /**
     * This field is public and assigned without the change check, so setting it never marks the
     * record for sync. It is still carried through the parcel.
     */
    public  long   fkEquipment_Id_Local;
    private String maintenanceName;
    private String equipmentName;
    private String strDescription;
    private long   numHoursWorked;
    private String strServiceUuid;
    private boolean boolBeltReplacement;
    private boolean boolFilterChange;
    private String  numBeltSize;
    private String  numFilterSize;
    private String  strOtherMaintenance1;
    private String  strOtherMaintenance2;
    private String  strOtherMaintenance3;
    private String  dteTimeStamp_DateServiced;
    private String  dteTimeStamp_Orig;
    private String  dteTimeStamp_Updated;
    private String  creationDate;
    private long    numStatus;
    private boolean boolCompleted;
    /**
     * distanceFromCL and boolWasSelected are not written to the parcel, so a copy rebuilt from one
     * holds 0 and false here.
     */
    private float   distanceFromCL;
    private boolean boolWasSelected;
    private String jsonUIData_Maint;

    public void logMaintenanceContains( String tag) {
        Log.d(tag, "id: "+ Long.toString(id));
        Log.d(tag, "maintenance_id: "+ Long.toString(maintenance_id));
        Log.d(tag, "fkEquipment_Id: "+ Long.toString(fkEquipment_Id));
        Log.d(tag, "numStatus: "+ Long.toString(numStatus));
        Log.d(tag, "maintenanceName: "+ maintenanceName);
        Log.d(tag, "equipmentName: "+ equipmentName);
        Log.d(tag, "strDescription: "+ strDescription);
        Log.d(tag, "strServiceUuid: "+ strServiceUuid);
        Log.d(tag, "dteTimeStamp_DateServiced: "+ dteTimeStamp_DateServiced);
        Log.d(tag, "dteTimeStamp_Orig: "+ dteTimeStamp_Orig);
        Log.d(tag, "dteTimeStamp_Updated: "+ dteTimeStamp_Updated);
        Log.d(tag, "jsonUIData_Maint: "+ jsonUIData_Maint);
        Log.d(tag, "modifiedDate: "+ modifiedDate);
        Log.d(tag, "creationDate: "+ creationDate);
        Log.d(tag, "lastSyncDate: "+ lastSyncDate);
    }

    @Override
    public int getLocalId() {
        // The Syncable contract uses int, so the long id is narrowed by a cast and stays exact
        // only within int range.
        return (int) getId();
    }

    @Override
    public int getRemoteId() {
        return (int) getMaintenance_id();
    }

    @Override
    public boolean isDeleted() {
        // status 49 marks a deleted record
        return getStatus() == 49L;
    }

    @Override
    public void setLocalId(int id) {
        setId(id);
    }

    @Override
    public String getRemoteUpdatedDate() {
        // Reports the dteTimeStamp_Updated field, not the locally kept modifiedDate.
        return getTimeStamp_UPD();
    }

    public Maintenance() {
        // Field initializers run before this line, including allowModifiedDateUpdate = true and
        // doSync = false. The change check inside setServiceUUID can therefore mark a brand-new
        // record for sync and stamp modifiedDate.
        setServiceUUID(UUID.randomUUID().toString());
    }

    public Maintenance(Parcel in) {
        // Fields are assigned directly, bypassing the setters, so unparcelling never stamps
        // modifiedDate. The order must match writeToParcel exactly, including fkEquipment_Id_Local
        // after boolCompleted and doSync last.
        id                        = in.readLong();
        maintenance_id            = in.readLong();
        fkEquipment_Id            = in.readLong();
        maintenanceName           = in.readString();
        equipmentName             = in.readString();
        strDescription            = in.readString();
        numHoursWorked            = in.readLong();
        strServiceUuid            = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        boolBeltReplacement       = in.readByte() != 0;
        boolFilterChange          = in.readByte() != 0;
        numBeltSize               = in.readString();
        numFilterSize             = in.readString();
        strOtherMaintenance1      = in.readString();
        strOtherMaintenance2      = in.readString();
        strOtherMaintenance3      = in.readString();
        dteTimeStamp_DateServiced = in.readString();
        dteTimeStamp_Orig         = in.readString();
        dteTimeStamp_Updated      = in.readString();
        numStatus                 = in.readLong();
        jsonUIData_Maint          = in.readString();
        boolCompleted             = in.readByte() != 0;
        fkEquipment_Id_Local      = in.readLong();
        creationDate              = in.readString();
        modifiedDate              = in.readString();
        lastSyncDate              = in.readString();
        doSync                    = in.readByte() != 0;
    }

    @Override
    public boolean doSync() {
        return doSync;
    }

    @Override
    public void setDoSync(boolean doSync) {
        this.doSync = doSync;
    }

    @Override
    public void setUserId(long id) {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) { this.id = id; }

    public long getMaintenance_id() {
        return maintenance_id;
    }

    public void setMaintenance_id(long id) { this.maintenance_id = id; }

    public long getFkEquipment_id() {
        return fkEquipment_Id;
    }

    public void setFkEquipment_id(long id) {
        // Longs are compared as decimal strings, so going from 5 to 5 is no change, while going
        // from 5 to 6 sets doSync and stamps modifiedDate.
        updateModifiedDateIfStringsAreDifferent(Long.toString(fkEquipment_Id), Long.toString(id));
        fkEquipment_Id = id;
    }

    public String getMaintenanceName() {return maintenanceName;}

    public String getEquipmentName() { return equipmentName; }

    public void setMaintenanceName(String maintenanceName) { this.maintenanceName = maintenanceName; }

    public void setEquipmentName(String equipmentName) {
        updateModifiedDateIfStringsAreDifferent(this.equipmentName, equipmentName);
        this.equipmentName = equipmentName;
    }

    public String getDescription() {return strDescription;}

    public void setDescription(String description) {
        updateModifiedDateIfStringsAreDifferent(strDescription, description);
        strDescription = description;
    }

    public String getHoursWorked() {return Long.toString(numHoursWorked);}

    /**
     * The comparison runs before parsing. A non-numeric string such as "abc" differs from the
     * stored digits, so doSync and modifiedDate are set; Long.valueOf then throws
     * NumberFormatException and numHoursWorked keeps its old value.
     */
    public void setHoursWorked(String hoursWorked) {
        updateModifiedDateIfStringsAreDifferent(Long.toString(numHoursWorked), hoursWorked);
        numHoursWorked = Long.valueOf(hoursWorked);
    }

    public String getServiceUUID() {return strServiceUuid;}

    public void setServiceUUID(String uuid) {
        updateModifiedDateIfStringsAreDifferent(strServiceUuid, uuid);
        strServiceUuid = uuid;
    }

    public boolean getBeltReplacement() {return boolBeltReplacement;}

    public void setBeltReplacement(boolean beltReplaced) {
        // Booleans are compared as "true" or "false" text, so only an actual flip counts as a
        // change.
        updateModifiedDateIfStringsAreDifferent(
                Boolean.toString(boolBeltReplacement), Boolean.toString(beltReplaced));

        boolBeltReplacement = beltReplaced;
    }

    public boolean getCompleted() {return boolCompleted;}

    public void setCompleted(boolean completed) { updateModifiedDateIfStringsAreDifferent(Boolean.toString(boolCompleted), Boolean.toString(completed));
        boolCompleted = completed; }

    public boolean getFilterChanged() {return boolFilterChange;}

    public void setFilterChanged(boolean filterChanged) {
        updateModifiedDateIfStringsAreDifferent(
                Boolean.toString(boolFilterChange), Boolean.toString(filterChanged));
        boolFilterChange = filterChanged;
    }

    public String getBeltSize() {return numBeltSize;}

    public void setBeltSize(String beltSize) {
        updateModifiedDateIfStringsAreDifferent(numBeltSize, beltSize);
        this.numBeltSize = beltSize;
    }

    public String getFilterSize() {return numFilterSize;}

    public void setFilterSize(String filterSize) {
        updateModifiedDateIfStringsAreDifferent(numFilterSize, filterSize);
        this.numFilterSize = filterSize;
    }

    public String getOtherMaint1() {return strOtherMaintenance1;}

    public void setOtherMaint1(String otherMaint1) {
        updateModifiedDateIfStringsAreDifferent(strOtherMaintenance1, otherMaint1);
        strOtherMaintenance1 = otherMaint1;
    }

    public String getOtherMaint2() {return strOtherMaintenance2;}

    public void setOtherMaint2(String otherMaint2) {
        updateModifiedDateIfStringsAreDifferent(strOtherMaintenance2, otherMaint2);
        strOtherMaintenance2 = otherMaint2;
    }

    public String getOtherMaint3() {return strOtherMaintenance3;}

    public void setOtherMaint3(String otherMaint3) {
        updateModifiedDateIfStringsAreDifferent(strOtherMaintenance3, otherMaint3);
        strOtherMaintenance3 = otherMaint3;
    }

    /**
     * Returns the first successful parse among formatStrings. It returns null when the input is
     * null or when every pattern throws ParseException. Patterns without a zone are read in the
     * device's default time zone and locale.
     */
    DateTime tryParse(String dateString) {
        if( dateString == null )
            return null;
        for( String formatString : formatStrings ) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());
                return new DateTime(format.parse(dateString));
            } catch (ParseException e) {}
        }
        return null;
    }

    public DateTime getDateTime(){
        Log.d( "WHY", "" + getDateTimeServiced() );
        DateTime theTime = tryParse(getDateTimeServiced());
        // Falls back to a no-argument DateTime when the serviced date is missing or unparseable,
        // so callers never receive null.
        return theTime == null ? new DateTime() : theTime;
    }

    public String getDateTimeServiced() {return dteTimeStamp_DateServiced;}

    public void setDateTimeServiced(String dateTimeServiced) {
        updateModifiedDateIfStringsAreDifferent(dteTimeStamp_DateServiced, dateTimeServiced);
        this.dteTimeStamp_DateServiced = dateTimeServiced;
    }

    public String getTimeStamp_ORG() {return dteTimeStamp_Orig;}

    public void setTimeStamp_ORG(String timeStamp_ORG) {
        // This setter assigns without the change check, so updating the stamp never sets doSync or
        // modifiedDate. The same holds for setTimeStamp_UPD and setCreationDate.
        dteTimeStamp_Orig = timeStamp_ORG;
    }

    public String getTimeStamp_UPD() {return dteTimeStamp_Updated;}

    public void setTimeStamp_UPD(String timeStamp_UPD) {
        dteTimeStamp_Updated = timeStamp_UPD;
    }

    public String getCreationDate() {return creationDate;}

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public long getStatus() {return numStatus;}

    public void setStatus(long numStatus) {
        // Setting status 49 makes isDeleted true and, being a change, also marks the record for
        // sync.
        updateModifiedDateIfStringsAreDifferent(Long.toString(this.numStatus), Long.toString(numStatus));
        this.numStatus = numStatus;
    }

    public float getDistanceFromCL() {return distanceFromCL;}

    public void setDistanceFromCL(float distanceFromCL) {
        updateModifiedDateIfStringsAreDifferent(Float.toString(this.distanceFromCL), Float.toString(distanceFromCL));
        this.distanceFromCL = distanceFromCL;
    }

    /**
     * Substitutes "{}", an empty JSON object, when nothing is stored, so callers can parse the
     * result without a null check. The field itself stays null and is parcelled as null.
     */
    public String getJsonUIData_maint() {return jsonUIData_Maint == null ? "{}" : jsonUIData_Maint;}

    public void setJsonUIData_maint(String jsonUIData_Maint) {
        updateModifiedDateIfStringsAreDifferent(this.jsonUIData_Maint, jsonUIData_Maint);
        this.jsonUIData_Maint = jsonUIData_Maint;
    }

    public boolean getBoolWasSelected() {return boolWasSelected;}

    public void setBoolWasSelected(boolean wasSelected) {
        updateModifiedDateIfStringsAreDifferent(
                Boolean.toString(boolWasSelected), Boolean.toString(wasSelected));
        this.boolWasSelected = wasSelected;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {return maintenanceName;}

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Log.i(TAG, "writeToParcel");
        // The write order must match the Parcel constructor field for field. A new field has to be
        // added at the same position in both.
        out.writeLong(id);
        out.writeLong(maintenance_id);
        out.writeLong(fkEquipment_Id);
        out.writeString(maintenanceName);
        out.writeString(equipmentName);
        out.writeString(strDescription);
        out.writeLong(numHoursWorked);
        out.writeString(strServiceUuid);
        out.writeByte((byte) (boolBeltReplacement ? 1 : 0));
        out.writeByte((byte) (boolFilterChange ? 1 : 0));
        out.writeString(numBeltSize);
        out.writeString(numFilterSize);
        out.writeString(strOtherMaintenance1);
        out.writeString(strOtherMaintenance2);
        out.writeString(strOtherMaintenance3);
        out.writeString(dteTimeStamp_DateServiced);
        out.writeString(dteTimeStamp_Orig);
        out.writeString(dteTimeStamp_Updated);
        out.writeLong(numStatus);
        out.writeString(jsonUIData_Maint);
        out.writeByte((byte) (boolCompleted ? 1 : 0));
        out.writeLong(fkEquipment_Id_Local);
        out.writeString(creationDate);
        out.writeString(modifiedDate);
        out.writeString(lastSyncDate);
        out.writeByte((byte) (doSync ? 1 : 0));
    }

    /**
     * Parcelable requires this creator; it rebuilds records through the Parcel constructor.
     */
    public static final Parcelable.Creator<Maintenance> CREATOR = new Parcelable.Creator<Maintenance>() {
        public Maintenance createFromParcel(Parcel in) {
            Log.i(TAG, "createFromParcel");
            return new Maintenance(in);
        }

        public Maintenance[] newArray(int size) {
            Log.i(TAG, "newArray");
            return new Maintenance[size];
        }
    };


    /**
     * While this is false, updateModifiedDateIfStringsAreDifferent, setModifiedDate and
     * setModifiedDateWithString do nothing. Setters can then fill fields without marking the
     * record for sync.
     */
    public Boolean allowModifiedDateUpdate = true;
    public String lastSyncDate;

    public String getModifiedDateString() {
        return modifiedDate;
    }

    /**
     * Stamps the current time in GMT with milliseconds and no zone suffix, the same layout as the
     * second tryParse pattern.
     */
    public void setModifiedDate() {
        if( allowModifiedDateUpdate ) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            modifiedDate = dateFormat.format(new Date());
            // Records that a stamp has happened; this class never clears it.
            modifiedDateUpdated = true;
        }
    }
    public String modifiedDate;
    public Boolean modifiedDateUpdated = false;

    public void setModifiedDateWithString(String dateString) {
        // The value is ignored when null or when updates are disabled; otherwise it is stored
        // verbatim with no parsing or format check.
        if( dateString == null || ! allowModifiedDateUpdate ) return;
        modifiedDate = dateString;
    }

    public void updateModifiedDateIfStringsAreDifferent(String oldValue, String newValue) {
        // Only a change while updates are allowed sets doSync and stamps the time.
        // StringHelper.areEqual decides whether null against a value counts as a change.
        if( ! StringHelper.areEqual(oldValue, newValue) && allowModifiedDateUpdate )
        {
            doSync = true;
            setModifiedDate();
        }
    }

    @Override
    public void setLastSyncDate() {
        // modifiedDate is stamped only if updates are allowed, but lastSyncDate is always stamped.
        // The two come from separate Date instances, so they can differ by a few milliseconds.
        // doSync is left as it is.
        setModifiedDate();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        lastSyncDate = dateFormat.format(new Date());
    }

    /**
     * The change check sets this flag to true. Otherwise it changes only through setDoSync or
     * unparcelling, and doSync() reports it.
     */
    public Boolean doSync = false;
}
