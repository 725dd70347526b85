package com.rendanex.android.equipmentlocator.utility;

import android.content.Context;

/**
 * Fills a format string resource with other string resources.
 */
public class ResourceHelper {

    /**
     * For example (ManageCustomInput, {Building}) gives "Manage Building custom fields".
     */
    public static String formattedString(Context context, int formatRes, int[] argRes) {
        Object[] args = new Object[argRes.length];
        for (int i = 0; i < argRes.length; i++) {
            args[i] = context.getString(argRes[i]);
        }
        return context.getString(formatRes, args);
    }
}
