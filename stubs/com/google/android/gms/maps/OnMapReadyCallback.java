package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK (not served here): told when a map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
