package com.rendanex.android.equipmentlocator.ui.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.rendanex.android.equipmentlocator.BaseActivity;
import com.rendanex.android.equipmentlocator.MainActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.User;
import com.rendanex.android.equipmentlocator.ui.copyList.AddBuildingListFragment;
import com.rendanex.android.equipmentlocator.ui.main.BuildingMainActivity;
import com.rendanex.android.equipmentlocator.ui.preferences.ELPreferenceActivity;
import com.rendanex.android.equipmentlocator.utility.ActivityHelp;

/**
 * Lists buildings that can be copied and adds new ones. A new building starts as a copy of either
 * the default building or a tapped list entry. It is saved, then opened in BuildingMainActivity.
 */
public class BuildingAddActivity extends BaseActivity
        implements AddBuildingListFragment.Callacks {
    // Debug information
    private static final String TAG = "BuildingAddActivity";

    // Variables
    public EL_DataSource dataSource;
    /**
     * Menu entries pass the even ids 0, 2, 4 and 6. Picking the same entry twice moves to the odd
     * id just above it. Starts at 0, the name sort.
     */
    private int buildingSortId = 0;

    // Fragment managing the behaviors, interactions and presentation of the list of items.
    private AddBuildingListFragment fragment;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        dataSource = new EL_DataSource(this);
        dataSource.open();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh the display
        refreshDisplay();
    }

    @Override
    public void onDestroy() {
        // Close the data source
        dataSource.close();

        super.onDestroy();
    }

    /**
     * Example: at 0, picking name again gives 1. Picking it a third time gives 0, because 1 no
     * longer equals 0. Picking modified from either one gives 2.
     */
    public void refreshDisplayWithSortId(int sortId) {
        // Selecting the current sort again switches to its paired order
        if (buildingSortId == sortId)
            sortId++;
        buildingSortId = sortId;

        refreshDisplay();
    }

    /*
     * Refresh fragment after database change.
     */
    public void refreshDisplay() {
        // A new fragment is built on every refresh so the current sort id reaches it through its
        // arguments. The old one is removed first so the container holds only one list.
        AddBuildingListFragment fragment = new AddBuildingListFragment();

        // Send the sort value to the fragment
        Bundle bundle = new Bundle();
        bundle.putInt("sortId", buildingSortId);
        fragment.setArguments(bundle);

        // Remove the existing fragment and launch the new sorted fragment
        if (this.fragment != null) {
            getFragmentManager().beginTransaction().remove(this.fragment).commit();
            this.fragment = null;
        }
        getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        this.fragment = fragment;
    }


    /*
     * Inflates the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onItemSelected(Building building) {
        // Launch the sub activity
        String buildingName = building.getBuildingName() + " copy";
        // The copy keeps the source name with " copy" appended, e.g. "Main Office" becomes "Main
        // Office copy".
        createBuilding(building, buildingName);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context context;
        Intent intent;

        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_home) {
            context = getApplicationContext();
            intent = new Intent (context, MainActivity.class);
            // If MainActivity is already in the task, the activities above it are finished instead
            // of a second MainActivity being stacked.
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity(intent);
            return true;
        } else if (id == R.id.action_settings) {
            intent = new Intent();
            intent.setClass (this, ELPreferenceActivity.class);
            startActivityForResult(intent, PREFS_REQUEST_CODE);
            return true;
        } else if (id == R.id.action_help) {
            intent = new Intent (this, ActivityHelp.class);
            startActivityForResult(intent, 0);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /*
     * Adds a new building with the entered name.
     * view: The clicked view.
     */
    public void addBuildingClick (View view) {
        Toast toast;

        // Get and assign the initial value of the message.
        String buildingName;
        // The default building is the template for a building added by typed name. It is looked up
        // before the name is checked.
        Building building = dataSource.findDefaultBuilding();
        EditText etName = (EditText) findViewById(R.id.etAddBuildingName);
        // If the name field is not in the current layout, the click does nothing.
        if (etName != null) {
            buildingName = etName.getText().toString();
            // An empty name shows a toast and saves nothing. A name of only spaces passes this
            // check.
            if (buildingName.length() == 0) {
                Context context = getApplicationContext();
                CharSequence text = "Please Enter an Building Name.";
                int duration = Toast.LENGTH_SHORT;
                toast = Toast.makeText(context, text, duration);
                toast.show();
                return;
            }
            createBuilding(building, buildingName);
        }
    }

    /*
     * Handles the sort button item clicked event.
     * view: The clicked view.
     */
    public void sortClick(View view) {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(this, view);
        // Put the choices in the popup menu
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_building_sort, popup.getMenu());

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener (new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Update the menu item and refresh the display
                int id = item.getItemId();
                if (id == R.id.action_sort_building_name) {
                    refreshDisplayWithSortId(0);
                } else if (id == R.id.action_sort_building_modified) {
                    refreshDisplayWithSortId(2);
                } else if (id == R.id.action_sort_building_closest) {
                    refreshDisplayWithSortId(4);
                } else if (id == R.id.action_sort_building_own) {
                    refreshDisplayWithSortId(6);
                }

                return true;
            }
        });

        // Display the popup menu
        popup.show();
    }

    private void createBuilding(Building building, String buildingName) {
        // Create a new building to work with
        Building thisBuilding = getCopyOfBuilding (building);
        // Only the name differs from the source. The id is reset to -1 so the copy does not reuse
        // the source's id.
        thisBuilding.setBuildingName(buildingName);
        thisBuilding.setBuildingId(-1L);
        thisBuilding.setStatus(1L);
        thisBuilding.doSync = true;

        // Find the current user and set the owner_id
        long userId = User.currentUserId(this);
        // Owner and user are both the current user, even when copying a building owned by someone
        // else.
        thisBuilding.setOwnerId(userId);
        thisBuilding.setUserId(userId);

        // Save the new building
        dataSource.createBuilding(thisBuilding);

        // Launch the sub activity
        Intent intent = new Intent (this, BuildingMainActivity.class);
        intent.putExtra(".model.Building", thisBuilding);
        startActivityForResult(intent, BUILD_REQUEST_CODE);
    }

    /**
     * Copies only descriptive, contact, location and UI JSON fields. Name, ids, status, owner and
     * user keep the new Building's defaults until createBuilding sets them.
     */
    public Building getCopyOfBuilding (Building building) {
        Building buildingCopy = new Building();
        buildingCopy.setAddress1(building.getAddress1());
        buildingCopy.setDescription(building.getDescription());
        buildingCopy.setAddress2(building.getAddress2());
        buildingCopy.setCity(building.getCity());
        buildingCopy.setState(building.getState());
        buildingCopy.setZip(building.getZip());
        buildingCopy.setCountry(building.getCountry());
        buildingCopy.setContactName(building.getContactName());
        buildingCopy.setContactPhone(building.getContactPhone());
        buildingCopy.setContactEmail(building.getContactEmail());
        buildingCopy.setLatitude(building.getLatitude());
        buildingCopy.setLongitude(building.getLongitude());
        buildingCopy.setElevation(building.getElevation());
        buildingCopy.setJsonUISchema(building.getJsonUISchema());
        buildingCopy.setJsonUIData(building.getJsonUIData());

        return buildingCopy;
    }
}
