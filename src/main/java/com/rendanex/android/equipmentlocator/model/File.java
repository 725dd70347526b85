/*
 * Holds one photo attachment's record and the local image files behind it. saveSourceToFile
 * decodes Base64 in imgSource to an "_orig" file and hands it to savePhotoFile. savePhotoFile
 * shrinks, rotates and JPEG-compresses that file into a "_compressed" file.
 * populateSourceFromPhoto reads the "_compressed" file back into imgSource. Both file names are
 * built from strPhotoUuid. Most setters route through updateModifiedDateIfStringsAreDifferent,
 * which sets doSync and stamps modifiedDate on a real change. writeToParcel and the Parcel
 * constructor pass the fields between components in one fixed order.
 */
package com.rendanex.android.equipmentlocator.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import com.rendanex.android.equipmentlocator.sync.Syncable;
import com.rendanex.android.equipmentlocator.utility.PhotoHelper;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class File extends Syncable implements Parcelable {

    private static final String TAG = "File";

    /**
     * Gson skips transient fields by default, so this local id stays out of the JSON and only
     * fileId maps to the "Id" key.
     */
    public transient long id;
    public String fileName;
    public String originalLocation;
    public Bitmap content;

    @SerializedName("Id")
    public long fileId;
    public long fkEquipment_Id;
    public long fkProject_Id;
    public long fkEquipment_Id_Local;
    public long fkProject_Id_Local;
    public long numStatus;
    public String imgSource;
    public String strCaption;
    public String strSource;
    public String fileType;
    public String location;
    public String thumbsLocation;
    public String creationDate;
    public String dteTimeStamp_Orig;
    public String dteTimeStamp_Updated;
    public String modifiedDate;
    public Boolean modifiedDateUpdated = false;
    public String lastSyncDate;

    public long fkEquipment_Service_Id_Local;
    public long fkEquipment_Service_Id;


    public String strPhotoUuid;
    /**
     * Becomes true when a tracked field really changes; doSync() reports it and setDoSync() can
     * reset it.
     */
    public Boolean doSync = false;

    /**
     * Each new record gets a random UUID, which becomes the base name of its "_orig" and
     * "_compressed" photo files.
     */
    public File() {
        doSync = false;
        strPhotoUuid = UUID.randomUUID().toString();
    }

    /**
     * If the compressed file can't be read and bytes is null, imgSource is left as it was.
     * Base64.DEFAULT wraps the text with line breaks.
     */
    public void populateSourceFromPhoto() {

        java.io.File compressedFile = PhotoHelper.fileFor(strPhotoUuid + "_compressed");
        byte[] bytes = PhotoHelper.getFileBytes(compressedFile);

        if (bytes != null) {
            this.imgSource = Base64.encodeToString(bytes, Base64.DEFAULT);
        }
    }

    /**
     * On any early return imgSource is kept, so the call can be repeated. It is cleared only after
     * the "_orig" file has been written and savePhotoFile has run.
     */
    public void saveSourceToFile() {
        if (this.imgSource == null) {
            Log.e("FILE", "Tried to Save Null File Source");
        }
        else {
            byte[] imgBytes = Base64.decode(this.imgSource, Base64.DEFAULT);
            Log.v("Image", "Original Image Size: " + imgBytes.length);

            java.io.File photoFile = PhotoHelper.tempPhotoFor(this.strPhotoUuid + "_orig");

            if (photoFile == null) {
                Log.e("File", "Error Getting Path to File");
                return;
            }

            try (FileOutputStream fos = new FileOutputStream(photoFile.getPath())) {
                fos.write(imgBytes);

                // originalLocation is set only after the write succeeds, so it never points at a
                // file whose write failed.
                this.originalLocation = photoFile.getAbsolutePath();
            } catch (IOException e) {
                Log.e("File", "Error Writing File", e);
                return;
            }
            savePhotoFile(photoFile);
            // This runs even when savePhotoFile returned early without setting location.
            this.imgSource = null;
        }
    }

    /**
     * Decodes in two passes: a bounds-only pass reads the size without allocating pixels, then a
     * sampled decode aims at the 1000×1000 target. PhotoHelper supplies the rotation matrix for
     * the path.
     */
    public void savePhotoFile(java.io.File photoFile) {
        byte[] origImageBytes = PhotoHelper.getFileBytes(photoFile);
        Matrix matrix = PhotoHelper.getMatrixForFile(photoFile.getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(origImageBytes, 0, origImageBytes.length, options);

        // inSampleSize must be chosen before inJustDecodeBounds is cleared, or the second decode
        // would load the full-size image.
        options.inSampleSize = PhotoHelper.calculateInSampleSize(options, 1000, 1000);
        options.inJustDecodeBounds = false;

        Bitmap origImage = BitmapFactory.decodeByteArray(origImageBytes, 0, origImageBytes.length, options);
        if (origImage == null) {
            Log.e("File", "Could Not Decode Image " + photoFile.getPath());
            return;
        }

        // The cast to float comes before the multiply, so a large row-bytes × height product can't
        // overflow int. The value is only logged.
        float bitmapSize = (float)origImage.getRowBytes() * origImage.getHeight();

        Log.v("Image", "inSampleSize: " + options.inSampleSize);
        Log.v("Image", "Bitmap Size: " + bitmapSize);


        // The filter flag smooths pixels when the matrix rotates the image. The decoded origImage
        // is not recycled here, only this rotated copy.
        Bitmap rotatedOrigBitmap = Bitmap.createBitmap(origImage, 0, 0, origImage.getWidth(), origImage.getHeight(), matrix, true);

        // Lower the JPEG quality in steps until the result is at most about 1 MB
        int compressionQuality = 100;
        float compressedSize;
        // Example: Q100 gives 1.5 MB, so quality drops to 90 and the loop repeats. Q90 gives 0.9
        // MB, so quality drops to 80 and the loop ends. The next line restores 90. If no quality
        // gets under 1 MB, the last try is Q10 and that is what gets saved.
        do {
            ByteArrayOutputStream compressionStream = new ByteArrayOutputStream();
            rotatedOrigBitmap.compress(Bitmap.CompressFormat.JPEG, compressionQuality, compressionStream);
            byte[] compressedBitmapData = compressionStream.toByteArray();
            compressedSize = compressedBitmapData.length;
            try {
                compressionStream.close();
            } catch (IOException e) {
                Log.e("File", "Exception closing compression stream: ", e);
                return;
            }
            compressionQuality -= 10;
        } while (compressedSize > 1000000 && compressionQuality > 0);
        // The step after the last try is undone, so the file is saved at the quality that was tried last.
        compressionQuality += 10;

        if (compressionQuality < 100) {
            Log.v("Image", "Compressed Bitmap Size (Q" + compressionQuality + "): " + compressedSize);
        }

        // PhotoHelper.saveBitmap gets the bitmap, the "_compressed" name and the chosen quality,
        // and its return value becomes location. The bitmap is recycled only afterwards, because
        // it must not be used once freed.
        this.location = PhotoHelper.saveBitmap(rotatedOrigBitmap, this.strPhotoUuid + "_compressed", compressionQuality);
        Log.v("Image", "Saved file: " + this.location);
        rotatedOrigBitmap.recycle();
    }

    /**
     * Casts to int, so ids above Integer.MAX_VALUE wrap.
     */
    public int getLocalId() {
        return (int)this.id;
    }

    public int getRemoteId() {
        return (int) this.fileId;
    }

    /**
     * A record counts as deleted only when numStatus equals exactly 49.
     */
    public boolean isDeleted() {
        return (this.numStatus == 49L);
    }

    public void setLocalId(int _id) {
        this.id = _id;
    }

    @Override
    public void setUserId(long userId) {
    }

    public String getRemoteUpdatedDate() {
        return dteTimeStamp_Updated;
    }

    public boolean doSync() {
        return doSync;
    }

    public void setDoSync(boolean sync) {
        doSync = sync;
    }

    public void setNumStatus(long _numStatus) {
        // Both values are compared as decimal strings, so setting the same number again (for
        // example 0 to 0) neither sets doSync nor stamps a new date.
        updateModifiedDateIfStringsAreDifferent(Long.toString(this.numStatus), Long.toString(_numStatus));
        this.numStatus = _numStatus;
    }

    public void setFkEquipment_id(long _fkEquipment_Id) {
        updateModifiedDateIfStringsAreDifferent(Long.toString(this.fkEquipment_Id), Long.toString(_fkEquipment_Id));
        this.fkEquipment_Id = _fkEquipment_Id;
    }

    public void setFkEquipment_Service_Id(long _fkEquipment_Service_Id) {
        updateModifiedDateIfStringsAreDifferent(Long.toString(this.fkEquipment_Service_Id), Long.toString(_fkEquipment_Service_Id));
        this.fkEquipment_Service_Id = _fkEquipment_Service_Id;
    }

    public void setFkProject_Id(long _fkProject_Id) {
        updateModifiedDateIfStringsAreDifferent(Long.toString(this.fkProject_Id), Long.toString(_fkProject_Id));
        this.fkProject_Id = _fkProject_Id;
    }

    public void setStrCaption(String _strCaption) {
        updateModifiedDateIfStringsAreDifferent(this.strCaption, _strCaption);
        this.strCaption = _strCaption;
    }
    public void setStrSource(String _strSource) {
        updateModifiedDateIfStringsAreDifferent(this.strSource, _strSource);
        this.strSource = _strSource;
    }
    public void setFileType(String _fileType) {
        updateModifiedDateIfStringsAreDifferent(this.fileType, _fileType);
        this.fileType = _fileType;
    }
    /**
     * Changing the UUID changes which "_orig" and "_compressed" files the photo methods use.
     */
    public void setStrPhotoUuid(String _strPhotoUuid) {
        updateModifiedDateIfStringsAreDifferent(this.strPhotoUuid, _strPhotoUuid);
        this.strPhotoUuid = _strPhotoUuid;
    }
    /**
     * Unlike the other setters, this one neither marks the record for sync nor stamps
     * modifiedDate.
     */
    public void setLocation(String _location) {
        this.location = _location;
    }
    public void setThumbsLocation(String _thumbsLocation) {
        updateModifiedDateIfStringsAreDifferent(this.thumbsLocation, _thumbsLocation);
        this.thumbsLocation = _thumbsLocation;
    }

    /**
     * The UUID is stored into fileName on first call, so later calls return the same value even if
     * strPhotoUuid changes.
     */
    public String getFileName() {
        if (fileName == null) {
            // No file name; use UUID as name
            fileName = strPhotoUuid;
        }

        return fileName;
    }


    /** Utility Functions For ModifiedDate */

    public void setModifiedDate() {
        // Set the date modified field

        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        // The formatter is set to GMT, so the text holds UTC time with milliseconds and no zone
        // suffix, e.g. 2000-01-02T03:04:05.678.
        TimeZone tz = TimeZone.getTimeZone("gmt");
        s.setTimeZone(tz);
        this.modifiedDate = s.format(new Date());

        modifiedDateUpdated = true;
    }

    public void updateModifiedDateIfStringsAreDifferent(String string1, String string2) {
        // Unless both strings are null, update the modified date when they differ
        if (! (string1 == null & string2 == null)) {
            // Traced cases: ("a", null) or (null, "a") stamps, ("a", "a") does not, and (null,
            // null) never gets here. The & evaluates both sides but gives the same result as &&.
            if (string2 == null || string1 == null || !string2.equals(string1)) {
                this.doSync = true;
                setModifiedDate();
            }
        }
    }

    public void setLastSyncDate() {
        // Set the last sync date field

        setModifiedDate();

        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        TimeZone tz = TimeZone.getTimeZone("gmt");
        s.setTimeZone(tz);
        this.lastSyncDate = s.format(new Date());
    }

    @Override
    public String toString() {
        return this.strSource;
    }


    /** Parcelable Interface Methods */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Log.i(TAG, "writeToParcel");

        // The Parcel constructor must read fields in exactly this order and with these types.
        // Reordering or adding a field on only one side corrupts every field after it. fileName,
        // originalLocation, content, modifiedDateUpdated and doSync are not written.
        dest.writeLong(this.id);
        dest.writeLong(this.fileId);
        dest.writeLong(this.numStatus);
        dest.writeLong(fkEquipment_Id);
        dest.writeLong(this.fkEquipment_Service_Id);
        dest.writeLong(this.fkProject_Id);
        dest.writeString(this.imgSource);
        dest.writeString(this.strCaption);
        dest.writeString(this.strSource);
        dest.writeString(this.fileType);
        dest.writeString(this.strPhotoUuid);
        dest.writeString(this.location);
        dest.writeString(this.thumbsLocation);
        dest.writeString(this.creationDate);
        dest.writeString(this.dteTimeStamp_Orig);
        dest.writeString(this.dteTimeStamp_Updated);
        dest.writeString(this.lastSyncDate);
        dest.writeString(this.modifiedDate);
        dest.writeLong(this.fkEquipment_Id_Local);
        dest.writeLong(this.fkProject_Id_Local);
        dest.writeLong(this.fkEquipment_Service_Id_Local);
    }

    /**
     * This constructor doesn't generate a new UUID; strPhotoUuid comes from the parcel. doSync
     * starts false, so a parcelled copy is not marked for sync.
     */
    public File(Parcel src) {
        doSync = false;

        this.id = src.readLong();
        this.fileId = src.readLong();
        this.numStatus = src.readLong();
        this.fkEquipment_Id = src.readLong();
        this.fkEquipment_Service_Id = src.readLong();
        this.fkProject_Id = src.readLong();
        this.imgSource = src.readString();
        this.strCaption = src.readString();
        this.strSource = src.readString();
        this.fileType = src.readString();
        this.strPhotoUuid = src.readString();
        this.location = src.readString();
        this.thumbsLocation = src.readString();
        this.creationDate = src.readString();
        this.dteTimeStamp_Orig = src.readString();
        this.dteTimeStamp_Updated = src.readString();
        this.lastSyncDate = src.readString();
        this.modifiedDate = src.readString();
        this.fkEquipment_Id_Local = src.readLong();
        this.fkProject_Id_Local = src.readLong();
        this.fkEquipment_Service_Id_Local = src.readLong();
    }

    /**
     * Android uses this creator to rebuild File objects and arrays from a Parcel. It delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<File> CREATOR
            = new Parcelable.Creator<File>() {
        public File createFromParcel(Parcel in) {
            Log.i(TAG, "createFromParcel");
            return new File(in);
        }

        public File[] newArray(int size) {
            Log.i(TAG, "newArray");
            return new File[size];
        }
    };
}
