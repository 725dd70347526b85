package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK (not served here): what a new marker looks like; here its position.
 */
public class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
