package com.rendanex.android.equipmentlocator.utility;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Photo files of the app: they live in one picture folder, named after the photo UUID.
 */
public class PhotoHelper {

    private static final String TAG = "PhotoHelper";

    /**
     * The app's picture folder, made when missing.
     */
    public static File getPictureDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "EquipmentLocator");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Could not make " + dir);
        }
        return dir;
    }

    public static File fileFor(String name) {
        return new File(getPictureDirectory(), name + ".jpg");
    }

    /**
     * A new, empty file in the picture folder whose name starts with the given one; null when it
     * can't be made.
     */
    public static File tempPhotoFor(String name) {
        try {
            return File.createTempFile(name, ".jpg", getPictureDirectory());
        } catch (IOException e) {
            Log.e(TAG, "Could not make a file for " + name, e);
            return null;
        }
    }

    /**
     * The file's bytes, or null when it can't be read.
     */
    public static byte[] getFileBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Resolves a photo picked in the gallery to its file path through the MediaStore DATA column.
     * A provider may give no cursor, no row or no path; then the answer is null.
     */
    public static String getPickedPhotoPath(ContentResolver resolver, Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = resolver.query(uri, filePathColumn, null, null, null);
        String path = null;
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            path = cursor.getString(columnIndex);
        }
        if (cursor != null) cursor.close();
        return path;
    }

    /**
     * The rotation that turns the image upright, from its EXIF orientation.
     */
    public static Matrix getMatrixForFile(String path) {
        Matrix matrix = new Matrix();
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not read EXIF of " + path, e);
        }
        return matrix;
    }

    /**
     * The largest power of two that, dividing both sides, keeps the image at least width by height.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= width
                && options.outHeight / (inSampleSize * 2) >= height) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Writes the bitmap as a JPEG of the given quality under the name; returns its path, or null.
     */
    public static String saveBitmap(Bitmap bitmap, String name, int quality) {
        File file = fileFor(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + name, e);
            return null;
        }
    }
}
