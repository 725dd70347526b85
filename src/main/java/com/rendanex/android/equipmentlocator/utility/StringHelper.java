package com.rendanex.android.equipmentlocator.utility;

/**
 * String helpers for the models' change checks.
 */
public class StringHelper {

    /**
     * Equality that takes nulls: two nulls are equal, a null and a string are not.
     */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
