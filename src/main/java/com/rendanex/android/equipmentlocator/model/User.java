/*
 * Holds a user account as read from JSON by Gson, with a Parcelable form that carries only the id,
 * the equipment slot count, the user name and the last sync date. A separate modified-date helper
 * keeps a java.util.Date, stamps it on change while allowModifiedDateUpdate is true and formats it
 * on demand. currentUserId reads the stored id from shared preferences.
 */
package com.rendanex.android.equipmentlocator.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class User implements Parcelable {

    private static final String TAG = "EL_LOG";

    @SerializedName("UserId")
    private long id;

    @SerializedName("Message")
    public String message;

    @SerializedName("EquipmentSlots")
    public long equipmentSlots;

    @SerializedName("Password")
    private String password;

    public User() {}

    /**
     * The read order must match writeToParcel. message, password, currentDateTime, isActive,
     * isValid and modifiedDate are not carried, so they come back as null or 0.
     */
    public User(Parcel in) {
        Log.i(TAG, "Parcel constructor");
        id = in.readLong();
        equipmentSlots = in.readLong();
        userName = in.readString();
        lastSyncDate = in.readString();
    }

    public long getId() {return id;}

    public void setId(long id) { this.id = id; }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getlastSyncDate() {return lastSyncDate;}

    public void  setLastSyncDate(String lastSyncDate) {this.lastSyncDate = lastSyncDate; }

    @SerializedName("UserName")
    private String userName;

    @SerializedName("CurrentDateTime")
    public String currentDateTime;

    public String getUserName() {return userName;}

    public void setUserName(String userName) { this.userName = userName; }

    private long isActive;

    public long getIsActive() {return isActive;}

    public void setIsActive(long status) { this.isActive = status; }

    @SerializedName("IsValid")
    public Boolean isValid;
    /**
     * Unboxes isValid, so Gson or setIsValid must have set it first; a null value throws
     * NullPointerException.
     */
    public boolean getIsValid() {return isValid;}

    public void setIsValid(boolean status) { isValid = status; }


    private Date     modifiedDate;
    public static long currentUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Reads an int under "currentUserId" in the "preferences" file and widens it to long. -1
        // means nothing is stored, and a value stored as a long would make getInt throw
        // ClassCastException.
        return prefs.getInt("currentUserId", -1);
    }
    public Boolean allowModifiedDateUpdate = true;
    public String lastSyncDate;

    public String getModifiedDateString() {
        if( modifiedDate == null ) return null;
        // Formats in the device's default time zone, unlike Maintenance, which writes GMT.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        return dateFormat.format(this.modifiedDate);

    }

    public void setModifiedDate() {
        if( allowModifiedDateUpdate )
            modifiedDate = new Date();
    }

    public void setModifiedDateWithString(String dateString) {
        if( dateString == null || ! allowModifiedDateUpdate ) return;
        // The date starts as the current time, so an unparseable string leaves modifiedDate set to
        // now after the stack trace is printed.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        modifiedDate = date;
    }

    public void updateModifiedDateIfStringsAreDifferent(String firstString, String secondString) {
        // A null new value never stamps, but a null old value with a non-null new one does. For
        // example, ("a","a") keeps the date, (null,"a") stamps it, and ("a",null) does nothing.
        // Unlike in Maintenance, no sync flag is set.
        if( secondString == null )
            return;

        if ( firstString != null && secondString.equals(firstString) ) {
            // Don't update date
        } else {
            setModifiedDate();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Log.i(TAG, "writeToParcel");
        out.writeLong(id);
        out.writeLong(equipmentSlots);
        out.writeString(userName);
        out.writeString(lastSyncDate);
        Log.i(TAG, "writeToParcel completed");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            Log.i(TAG, "createFromParcel");
            return new User(in);
        }

        public User[] newArray(int size) {
            Log.i(TAG, "newArray");
            return new User[size];
        }
    };

}
