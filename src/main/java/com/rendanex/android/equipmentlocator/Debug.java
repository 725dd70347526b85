/*
 * Compile-time flags, both off, and fixed strings for the support address, the skip user's name
 * and password, and the API base URL.
 */
package com.rendanex.android.equipmentlocator;

public class Debug {

    public static final boolean SHOW_BETA_BUTTONS = false;

    public static final boolean SHOW_DEBUG_FIELDS = false;

    public static final String SUPPORT_EMAIL = "support@company.example";
    public static final String SKIP_USER_NAME = "skipuser@company.example";
    public static final String SKIP_USER_PASS = "YOUR_SKIP_USER_PASSWORD";

    public static final String API_URL = "https://api.company.example/api/api/";

}
