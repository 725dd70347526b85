/*
 * Makes Robolectric answer the photo screens' camera and gallery requests as apps on a device
 * would. install registers an activity for the image capture intent and a media provider that
 * points every query at one JPEG in a temp file. answer then returns the result of the screen's
 * next request: for the camera it writes a JPEG where the request asked, and for the gallery it
 * hands back a media URI that the provider resolves to that temp file. writeJpeg draws the picture
 * used in both cases.
 */
package com.rendanex.android.equipmentlocator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Plays the device's camera and gallery apps for the photo screens.
 */
public class Device {

    /**
     * Installs a camera app and a gallery holding one photo, as a device has them.
     */
    public static void install() throws IOException {
        // A resolve entry for the capture intent means a package-manager lookup for that intent
        // finds an activity, as it would with a camera app installed.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // The gallery's only photo lives in this temp file, and its path is what every provider
        // query returns.
        final File galleryPhoto = File.createTempFile("gallery", ".jpg");
        writeJpeg(galleryPhoto);
        ContentProvider gallery = new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            // Each query gets the same single row, whatever the URI, projection or selection, so
            // any media URI leads to the temp file.
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[] {galleryPhoto.getAbsolutePath()});
                return cursor;
            }

            public String getType(Uri uri) {
                return "image/jpeg";
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        // Registered under the media authority, so content resolver calls on media URIs reach this
        // provider instead of finding none.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
    }

    public static void writeJpeg(File file) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                // Red rises with x, green rises with y, and blue stays zero. At (160, 120), red is
                // 160*255/320 = 127 and green is 120*255/240 = 127, so the pixel is 0x7F7F00.
                image.setRGB(x, y, (x * 255 / 320) << 16 | (y * 255 / 240) << 8);
            }
        }
        ImageIO.write(image, "jpg", file);
    }

    /**
     * Answers the request the screen last made of the camera or gallery, as the user would by
     * taking or picking a photo.
     */
    public static void answer(Activity activity) throws IOException {
        // Takes the next request for a result that the screen started. The request is used up, so
        // a second call answers the one after it.
        answer(activity, shadowOf(activity).getNextStartedActivityForResult());
    }

    public static void answer(Activity activity, ShadowActivity.IntentForResult request) throws IOException {
        Intent data = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // For the camera the result carries no data. The photo is written to the file named by
            // the output URI the screen passed.
            writeJpeg(new File(output.getPath()));
        } else {
            // For the gallery the result holds a media URI, and the registered provider answers
            // its query with the temp file's path.
            data = new Intent().setData(Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/1"));
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }
}
