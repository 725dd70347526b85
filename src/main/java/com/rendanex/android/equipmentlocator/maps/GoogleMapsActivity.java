/*
 * The activity opens the data source and reads both extras in onCreate, then waits for the MapView
 * to hand over its map in onMapReady. onMapReady reads the object again from the database and
 * centres the camera on it. It then either places the marker at the stored point or, for (0, 0),
 * connects a location client whose onConnected moves the camera and the marker. onMapClick creates
 * the single marker on its first call and moves it after that, and onPause writes it back.
 * Whenever the equipment extra is present, the equipment branch is taken, both when loading and
 * when saving.
 */
package com.rendanex.android.equipmentlocator.maps;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rendanex.android.equipmentlocator.BaseActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;

/**
 * Places the building (".model.Building") or equipment (".model.Equipment") on a map. A tap moves
 * its marker; leaving the screen stores the marker's position, and for equipment the zoom level and
 * map type too. An object with no position yet (0, 0) starts at the device's last known location.
 */
public class GoogleMapsActivity extends BaseActivity
        implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * The zoom used for buildings, and for equipment whose stored zoom level is 0 or less.
     */
    private static final float DEFAULT_ZOOM = 15;

    /**
     * Opened in onCreate and closed in onDestroy, so onPause can still write through it.
     */
    EL_DataSource dataSource;
    Building building;
    Equipment equipment;
    GoogleMap map;
    Marker marker;
    GoogleApiClient locationClient;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_maps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new EL_DataSource(this);
        dataSource.open();
        // Equipment is checked first in onMapReady and onPause, so building matters only when the
        // equipment extra is absent.
        building = getIntent().getParcelableExtra(".model.Building");
        equipment = getIntent().getParcelableExtra(".model.Equipment");
        ((MapView) findViewById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(this);
        float zoom = DEFAULT_ZOOM;
        LatLng position;
        if (equipment != null) {
            // Only the local id of the parcelled copy is used; the stored row supplies the
            // position, zoom and map type.
            equipment = dataSource.getEquipmentWithLocalId(equipment.getLocalId());
            position = new LatLng(equipment.getLatitude(), equipment.getLongitude());
            // A stored level of 0 means none was saved: stored 18 opens at 18, stored 0 opens at
            // 15.
            if (equipment.getZoomLevel() > 0) {
                zoom = equipment.getZoomLevel();
            }
            // The stored type is a long and is narrowed to the int that setMapType takes; 0 leaves
            // the map's own type.
            if (equipment.getMapType() > 0) {
                map.setMapType((int) equipment.getMapType());
            }
        } else {
            building = dataSource.getBuildingWithLocalId(building.getLocalId());
            position = new LatLng(building.getLatitude(), building.getLongitude());
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
        // Exactly (0, 0) stands for "no position yet", so an object stored at that very point is
        // also moved to the device's location.
        if (position.latitude == 0 && position.longitude == 0) {
            // The client exists only on this path; otherwise the field stays null and onConnected
            // never runs.
            locationClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
            locationClient.connect();
        } else {
            // Going through the click handler creates the marker, so onPause has a position to
            // save even when the user never taps.
            onMapClick(position);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last known location can be null; then nothing moves, and the marker may stay null,
        // so onPause stores nothing.
        Location location = LocationServices.FusedLocationApi.getLastLocation(locationClient);
        // One reading is enough, so the client is released straight away.
        locationClient.disconnect();
        if (location != null) {
            LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
            // Keeps the zoom that onMapReady set instead of going back to DEFAULT_ZOOM.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(here, map.getCameraPosition().zoom));
            onMapClick(here);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onMapClick(LatLng point) {
        // There is only ever one marker: the first call adds it and later calls move it.
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().position(point));
        } else {
            marker.setPosition(point);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With no marker (no stored point and no location found), the stored position stays at (0,
        // 0).
        if (marker == null) {
            return;
        }
        LatLng position = marker.getPosition();
        if (equipment != null) {
            // Read again before writing, so fields changed elsewhere since onMapReady are kept and
            // only the ones below are replaced.
            equipment = dataSource.getEquipmentWithLocalId(equipment.getLocalId());
            // Coordinates are stored as float, so some precision of the double position is lost.
            equipment.setLatitude((float) position.latitude);
            equipment.setLongitude((float) position.longitude);
            // The zoom is cut to a whole level, e.g. 15.7 becomes 15; a level below 1 is stored as
            // 0 and opens next time at 15.
            equipment.setZoomLevel((long) map.getCameraPosition().zoom);
            equipment.setMapType(map.getMapType());
            dataSource.updateEquipment(equipment);
        } else {
            building = dataSource.getBuildingWithLocalId(building.getLocalId());
            building.setLatitude((float) position.latitude);
            building.setLongitude((float) position.longitude);
            dataSource.updateBuilding(building);
        }
    }

    @Override
    protected void onDestroy() {
        // onPause runs before this, so its writes are done while the source is still open.
        dataSource.close();
        super.onDestroy();
    }
}
