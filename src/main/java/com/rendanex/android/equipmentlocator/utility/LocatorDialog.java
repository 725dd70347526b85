package com.rendanex.android.equipmentlocator.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A plain alert with a title, a message and an OK button.
 */
public class LocatorDialog {

    /**
     * The listener, which may be null, is called when OK is pressed.
     */
    public static void showDialog(Activity activity, String title, String message,
                                  DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .show();
    }
}
