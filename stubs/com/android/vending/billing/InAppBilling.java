package com.android.vending.billing;

import android.content.Context;

/**
 * Stand-in for the app store's in-app billing, which is not rebuilt here. No payment can be made
 * through it, so every purchase answers unpaid.
 */
public class InAppBilling {

    public static final int RESULT_OK = 0;
    public static final int RESULT_UNPAID = 1;

    private static int answer = RESULT_UNPAID;

    /**
     * Asks the store to buy the product; the answer is RESULT_OK only once the store has been
     * paid.
     */
    public static int purchase(Context context, String productId) {
        return answer;
    }
}
