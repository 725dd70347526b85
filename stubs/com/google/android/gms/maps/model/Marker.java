package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK (not served here): a marker on the map.
 */
public class Marker {

    private LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
