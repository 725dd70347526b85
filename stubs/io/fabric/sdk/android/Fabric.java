package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, which starts crash reporting kits. No service is reached: it keeps the kits
 * it was given and does nothing with them.
 */
public class Fabric {

    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric(kits);
    }
}
