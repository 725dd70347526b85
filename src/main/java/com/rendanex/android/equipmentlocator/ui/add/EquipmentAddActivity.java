/*
 * Creates new equipment records under a building passed in through the launching intent. A list
 * fragment, rebuilt on every resume and every sort change, shows existing equipment to copy from.
 * Either a picked list item or the default equipment from the data source serves as the template.
 * The template is copied, given the typed or derived name, linked to the user and the building,
 * saved through the data source, and then opened in the equipment editor. The data source is
 * opened in onCreate and closed in onDestroy, so every handler in between depends on it being
 * open.
 */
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
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.User;
import com.rendanex.android.equipmentlocator.ui.copyList.AddEquipmentListFragment;
import com.rendanex.android.equipmentlocator.ui.main.EquipmentMainActivity;
import com.rendanex.android.equipmentlocator.ui.preferences.ELPreferenceActivity;
import com.rendanex.android.equipmentlocator.utility.ActivityHelp;

public class EquipmentAddActivity extends BaseActivity
        implements AddEquipmentListFragment.Callacks {
    // Constants
    // Determines the request code when calling a Preferences Activity
    private static final int PREFS_REQUEST_CODE = 1000;

    private static final int BUILD_REQUEST_CODE = 1001;
    /**
     * Request code passed when createEquipment launches the equipment editor.
     */
    private static final int EQUIP_REQUEST_CODE = 1002;

    // Variables
    public EL_DataSource dataSource;
    private static final String TAG = "EL_LOG";
    /**
     * Parent building read from the intent extras; it goes into every list fragment's arguments
     * and supplies the project link for new equipment.
     */
    Building building;

    Bundle buildingBundle = null;

    /**
     * The popup supplies the even base values 0, 2, 4 and 6; an odd value is the paired order
     * reached by choosing the same option twice in a row.
     */
    int equipmentSortId = 0;

    // Fragment managing the behaviors, interactions and presentation of the list of items.
    private AddEquipmentListFragment fragment;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // The activity must be started with extras holding a Building under ".model.Building";
        // getExtras returns null when there are none, and the next line would then throw.
        buildingBundle = getIntent().getExtras();
        building = buildingBundle.getParcelable(".model.Building");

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
    protected void onDestroy() {
        // Close the data source
        dataSource.close();

        super.onDestroy();
    }

    /**
     * Refresh fragment after database change.
     */
    public void refreshDisplay() {
        // A fresh fragment is built each time rather than re-sorting the old one, so the sort id
        // and building reach it only through its arguments.
        AddEquipmentListFragment fragment = new AddEquipmentListFragment();

        // Send the sort value to the fragment
        Bundle bundle = new Bundle();
        bundle.putInt("sortId", equipmentSortId);
        bundle.putParcelable(".model.Building", building);
        fragment.setArguments(bundle);

        // Remove the existing fragment and launch the new sorted fragment
        if (this.fragment != null) {
            // The old list is removed before the new one is added, so the container holds a single
            // list.
            getFragmentManager().beginTransaction().remove(this.fragment).commit();
            this.fragment = null;
        }
        getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        this.fragment = fragment;
    }

    /**
     * Inflates the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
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

    /**
     * Handles the equipment item clicked event.
     */
    @Override
    public void onItemSelected(Equipment equipment) {
        // Launch the sub activity
        String equipmentName = equipment.getEquipmentName() + " copy";
        createEquipment(equipment, equipmentName);
    }

    /**
     * Example: the sort is 0 and name (0) is picked, so it becomes 1; picking name again compares
     * 1 with 0 and sets 0, so repeated picks alternate between 0 and 1; picking modified (2) from
     * either state sets 2.
     */
    public void refreshDisplayWithSortId(int sortId) {
        // Selecting the current sort again switches to its paired order
        if (equipmentSortId == sortId)
            sortId++;
        equipmentSortId = sortId;

        refreshDisplay();
    }

    /**
     * Handles the sort button item clicked event.
     * "view: The clicked view."
     */
    public void sortClick(View view) {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(this, view);
        // Put the choices in the popup menu
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_equipment_sort, popup.getMenu());

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener (new PopupMenu.OnMenuItemClickListener() {
            // Any item not matched below leaves the sort unchanged, but the click is still
            // reported as handled.
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_sort_equipment_name) {
                    refreshDisplayWithSortId(0);
                } else if (id == R.id.action_sort_equipment_modified) {
                    refreshDisplayWithSortId(2);
                } else if (id == R.id.action_sort_equipment_closest) {
                    refreshDisplayWithSortId(4);
                } else if (id == R.id.action_sort_equipment_own) {
                    refreshDisplayWithSortId(6);
                }
                return true;
            }
        });

        // Display the popup menu
        popup.show();
    }

    /**
     * Adds new equipment with the entered name.
     * "view: The clicked view."
     */
    public void addEquipmentClick(View view) {
        String equipmentName;
        // The default equipment is the template for a record created from a typed name.
        Equipment equipment = dataSource.findDefaultEquipment();
        EditText etName = (EditText) findViewById(R.id.etAddEquipment);
        equipmentName = etName.getText().toString();
        // Only an empty string is rejected, so a name made of spaces is accepted.
        if (equipmentName.length() == 0) {
            Context context = getApplicationContext();
            CharSequence text = "Please Enter an Equipment Name.";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            return;
        }

        createEquipment(equipment, equipmentName);
    }

    private void createEquipment(Equipment equipment, String equipmentName) {
        // Create a new equipment to work with
        Equipment thisEquipment = getCopyOfEquipment (equipment);
        // The copy carries only descriptive and location fields, so the date, status, sync flag
        // and name are set here.
        thisEquipment.updateModifiedDate();
        thisEquipment.setStatus(1L);
        thisEquipment.doSync = true;
        thisEquipment.setEquipmentName(equipmentName);

        // Find the current user and set the owner_id
        long userId = User.currentUserId(this);
        // The current user becomes both owner and user of the new record.
        thisEquipment.setOwner_id(userId);
        thisEquipment.setUserId(userId);

        // Set the parent project fields
        if (building.getStatus() != 50L) {
            // When the building's status is 50, these parent-project fields stay unset on the
            // copy. Otherwise the local id is narrowed to int and stored beside the remote id and
            // the building name.
            thisEquipment.fkProject_Id_Local = (int) building.getId();
            thisEquipment.setFkProject_id(building.getRemoteId());
            thisEquipment.setProjectName(building.getBuildingName());
        }

        // Save the new equipment
        thisEquipment.setEquipment_id(-1L);
        // The editor receives the object returned by createEquipment, not thisEquipment.
        Equipment newEquipment = dataSource.createEquipment(thisEquipment);

        // Launch the sub activity
        Intent intent = new Intent(this, EquipmentMainActivity.class);
        intent.putExtra(".model.Equipment", newEquipment);
        startActivityForResult(intent, EQUIP_REQUEST_CODE);
    }

    /**
     * Copies description, make, model, serial and unit numbers, volts/phase, age, both UI schemas,
     * the equipment UI data and the coordinates. Name, ids, owner and maintenance UI data are left
     * for the caller to set.
     */
    public Equipment getCopyOfEquipment (Equipment equipment) {
        Equipment equipCopy = new Equipment();
        equipCopy.setDescription(equipment.getDescription());
        equipCopy.setMake(equipment.getMake());
        equipCopy.setModelNumber(equipment.getModelNumber());
        equipCopy.setSerialNumber(equipment.getSerialNumber());
        equipCopy.setUnitNumber(equipment.getUnitNumber());
        equipCopy.setVoltsPhase(equipment.getVoltsPhase());
        equipCopy.setAge(equipment.getAge());
        equipCopy.setJsonUISchema_equip(equipment.getJsonUISchema_equip());
        equipCopy.setJsonUISchema_maint(equipment.getJsonUISchema_maint());
        equipCopy.setJsonUIData_equip(equipment.getJsonUIData_equip());
        equipCopy.setLatitude(equipment.getLatitude());
        equipCopy.setLongitude(equipment.getLongitude());
        equipCopy.setAltitude(equipment.getAltitude());

        return equipCopy;
    }
}
