package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit: crash reporting is a service that is not rebuilt here, so this
 * kit reports nothing.
 */
public class Crashlytics {
}
