/*
 * On each resume, ListMainActivity calls reloadObject and then refreshDisplay, which builds a new
 * EquipmentListFragment through newListFragment and keeps it in a field. The click handlers start
 * the equipment, add, detail and photo screens, passing the building or equipment as extras. The
 * sort menu uses ids 0, 2, 4 and 6. The owner sort first stores an ownership flag on each listed
 * item. The closest sort is asynchronous: it connects a location client, and only onConnected
 * stores each distance and switches to sort 4. Both flag-writing sorts rely on the fragment field,
 * so they need a list to have been built first.
 */
package com.rendanex.android.equipmentlocator.ui.main;

import android.app.ListFragment;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.rendanex.android.equipmentlocator.MainActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.User;
import com.rendanex.android.equipmentlocator.ui.add.EquipmentAddActivity;
import com.rendanex.android.equipmentlocator.ui.details.BuildingDetailActivity;
import com.rendanex.android.equipmentlocator.ui.list.EquipmentListFragment;
import com.rendanex.android.equipmentlocator.ui.photo.PhotoActivity;

import java.util.List;

/**
 * Opens the building passed under ".model.Building" and lists its equipment.
 */
public class BuildingMainActivity extends ListMainActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Starts as the extra and is replaced with the stored row on each resume, except for the
     * unstored entry.
     */
    Building building;
    /**
     * Set by newListFragment and read by listedEquipment for its building filter, so it is null
     * until the first refresh.
     */
    private EquipmentListFragment fragment;
    /**
     * A new client replaces this on each closest-sort request.
     */
    GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        building = getIntent().getParcelableExtra(".model.Building");
    }

    @Override
    protected void reloadObject() {
        // The "Unassigned Equipment" entry (status 50) is never stored.
        if (building.getStatus() != 50L) {
            // Read again by local id so that edits saved on the detail screen show in the list and
            // in later extras.
            building = dataSource.getBuildingWithLocalId(building.getLocalId());
        }
    }

    @Override
    protected ListFragment newListFragment(Bundle arguments) {
        // Each new list receives the building as last reloaded.
        arguments.putParcelable(".model.Building", building);
        fragment = new EquipmentListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void onItemSelected(Equipment equipment) {
        Intent intent = new Intent(this, EquipmentMainActivity.class);
        intent.putExtra(".model.Equipment", equipment);
        // Returning from that screen resumes this one, which reloads the building and rebuilds the
        // list.
        startActivityForResult(intent, EQUIP_REQUEST_CODE);
    }

    public void addClick(View view) {
        Intent intent = new Intent(this, EquipmentAddActivity.class);
        // With NO_HISTORY the add screen leaves the back stack as soon as the user moves away from
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra(".model.Building", building);
        startActivityForResult(intent, EQUIP_REQUEST_CODE);
    }

    public void infoClick(View view) {
        Intent intent = new Intent(this, BuildingDetailActivity.class);
        intent.putExtra(".model.Building", building);
        startActivityForResult(intent, BUILD_REQUEST_CODE);
    }

    public void photosClick(View view) {
        Intent intent = new Intent(this, PhotoActivity.class);
        // "0" marks a building for the photo screen, and the equipment screen sends "1"; all three
        // values travel as strings.
        intent.putExtra("objectTypeId", "0");
        intent.putExtra("objectId", String.valueOf(building.getLocalId()));
        intent.putExtra("objectRemoteId", String.valueOf(building.getRemoteId()));
        startActivity(intent);
    }

    public void sortClick(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu_equipment_sort, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_sort_equipment_name) {
                    // Picking the same sort twice turns 0 into 1 through refreshDisplayWithSortId.
                    refreshDisplayWithSortId(0);
                } else if (id == R.id.action_sort_equipment_modified) {
                    refreshDisplayWithSortId(2);
                } else if (id == R.id.action_sort_equipment_closest) {
                    // No sort happens here; it happens later in onConnected, once a location is
                    // known.
                    getCurrentLocation();
                } else if (id == R.id.action_sort_equipment_own) {
                    // The flags are written before the refresh, so the new list reads them when it
                    // sorts by 6.
                    populateIsOwner();
                    refreshDisplayWithSortId(6);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * The equipment this screen lists.
     */
    private List<Equipment> listedEquipment() {
        // Combines status above 0 with the fragment's building clause, so the flags and distances
        // are stored for the same rows the list shows.
        return dataSource.findFilteredEquipment("(numStatus > 0) AND " + fragment.getBuildingIdEquality(), null);
    }

    public void populateIsOwner() {
        long currentUserId = User.currentUserId(this);
        for (Equipment equipment : listedEquipment()) {
            // Stores 1 when the owner id equals the current user id and 0 otherwise, e.g. owner 12
            // with current user 12 gives 1.
            equipment.setIsOwner(currentUserId == equipment.getOwner_id() ? 1L : 0L);
            dataSource.updateIsOwnerEquipment(equipment);
        }
    }

    public void getCurrentLocation() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // The result comes in onConnected, or in onConnectionFailed, which does nothing.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // Only one reading is needed, so the client is released before the distances are worked
        // out.
        mGoogleApiClient.disconnect();
        // Without a last known location the sort stays as it was and only a message is shown.
        if (location == null) {
            Toast.makeText(getApplicationContext(), "Could not find location", Toast.LENGTH_SHORT).show();
            return;
        }
        for (Equipment equipment : listedEquipment()) {
            // Each listed item gets its distance from the device, with both coordinates narrowed
            // to float; sort 4 orders by these stored values.
            equipment.setDistanceFromCL(MainActivity.getDistanceBetween2Points(
                    (float) location.getLatitude(), (float) location.getLongitude(),
                    equipment.getLatitude(), equipment.getLongitude()));
            dataSource.updateDistanceFromCLinEquipment(equipment);
        }
        // Asking for the closest sort a second time turns 4 into 5.
        refreshDisplayWithSortId(4);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
}
