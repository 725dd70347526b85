package com.rendanex.android.equipmentlocator.ui.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.rendanex.android.equipmentlocator.BaseActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.Maintenance;
import com.rendanex.android.equipmentlocator.ui.copyList.AddMaintenanceListFragment;
import com.rendanex.android.equipmentlocator.ui.main.MaintenanceMainActivity;
import com.rendanex.android.equipmentlocator.utility.DateTimeManager;

/**
 * Lists maintenance records that can be copied for the equipment passed under ".model.Equipment".
 * Each new record is saved, then opened in MaintenanceMainActivity together with that equipment.
 */
public class MaintenanceAddActivity extends BaseActivity {
    // Variables
    public EL_DataSource dataSource;
    public DateTimeManager dateTimeManager;

    Equipment equipment;

    Bundle equipmentBundle = null;

    int maintenanceSortId = 0;

    // Fragment managing the behaviors, interactions and presentation of the list of items.
    private AddMaintenanceListFragment fragment;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        equipmentBundle = getIntent().getExtras();
        // The launching intent must carry an Equipment under ".model.Equipment". getExtras()
        // returns null when there are no extras.
        equipment = equipmentBundle.getParcelable(".model.Equipment");

        dataSource = new EL_DataSource(this);
        dataSource.open();
        // Supplies the current date-time string used to stamp each new record.
        dateTimeManager = new DateTimeManager(this);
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
        AddMaintenanceListFragment fragment = new AddMaintenanceListFragment();

        // Send the sort value to the fragment
        Bundle bundle = new Bundle();
        bundle.putInt("sortId", maintenanceSortId);
        // The fragment gets the equipment along with the sort id, so a refresh keeps the same
        // parent.
        bundle.putParcelable(".model.Equipment", equipment);
        fragment.setArguments(bundle);

        // Remove the existing fragment and launch the new sorted fragment
        if (this.fragment != null) {
            getFragmentManager().beginTransaction().remove(this.fragment).commit();
            this.fragment = null;
        }
        getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        this.fragment = fragment;
    }

    /**
     * Handles the maintenance item clicked event.
     */
    public void onItemSelected(Maintenance maintenance) {
        // Launch the sub activity
        createMaintenance(maintenance);
    }

    /**
     * The menu only passes 0 and 2, so the sort id stays in the range 0 to 3.
     */
    public void refreshDisplayWithSortId(int sortId) {
        // Selecting the current sort again switches to its paired order
        if (maintenanceSortId == sortId)
            sortId++;
        maintenanceSortId = sortId;

        refreshDisplay();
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
        inflater.inflate(R.menu.menu_maintenance_sort, popup.getMenu());

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener (new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == (R.id.action_sort_maintenance_datetime)) {
                    refreshDisplayWithSortId(0);
                } else if (id == R.id.action_sort_maintenance_modified) {
                    refreshDisplayWithSortId(2);
                }

                return true;
            }
        });

        // Display the popup menu
        popup.show();
    }

    /*
     * Handles the add maintenance button item clicked event.
     * view: The clicked view.
     */
    public void addMaintenanceClick(View view) {
        // No name is asked for, so the default record is copied as it is.
        Maintenance maintenance = dataSource.findDefaultMaintenance();
        createMaintenance(maintenance);
    }

    private void createMaintenance(Maintenance maintenance) {
        // Create a new maintenance record to work with

        Maintenance thisMaintenance = getCopyOfMaintenance (maintenance);
        // The record takes its equipment name from the parent equipment, not from the copied
        // record.
        thisMaintenance.setEquipmentName(equipment.getEquipmentName());
        thisMaintenance.setStatus(1L);
        thisMaintenance.doSync = true;

        // Set the service date to now
        String dateAdded = dateTimeManager.getDateTimeString();
        // The copied service date is overwritten with the current time.
        thisMaintenance.setDateTimeServiced(dateAdded);
        // Set the parent equipment fields
        thisMaintenance.fkEquipment_Id_Local = equipment.getId();
        // The local link uses the equipment's local id and the remote link uses its remote id.
        thisMaintenance.setFkEquipment_id(equipment.getRemoteId());

        // Create a new local maintenance record
        thisMaintenance.setMaintenance_id(-1L);

        Maintenance newMaintenance = dataSource.createMaintenance(thisMaintenance);

        // Launch the sub activity
        Intent intent = new Intent(this, MaintenanceMainActivity.class);
        intent.putExtra(".model.Maintenance", newMaintenance);
        intent.putExtra(".model.Equipment", equipment);
        startActivityForResult(intent, MAINT_REQUEST_CODE);
    }

    /**
     * Description, service date and hours are copied only when not null, so a null leaves the new
     * Maintenance's own default in place. The remaining fields are copied as they are.
     */
    public Maintenance getCopyOfMaintenance (Maintenance maintenance) {
        Maintenance maintCopy = new Maintenance();
        if (maintenance.getDescription() != null)
            maintCopy.setDescription(maintenance.getDescription());
        if (maintenance.getDateTimeServiced() != null)
            maintCopy.setDateTimeServiced(maintenance.getDateTimeServiced());
        if (maintenance.getHoursWorked() != null)
            maintCopy.setHoursWorked(maintenance.getHoursWorked());
        maintCopy.setCompleted(maintenance.getCompleted());
        maintCopy.setFilterChanged(maintenance.getFilterChanged());
        maintCopy.setFilterSize(maintenance.getFilterSize());
        maintCopy.setBeltReplacement(maintenance.getBeltReplacement());
        maintCopy.setBeltSize(maintenance.getBeltSize());
        maintCopy.setJsonUIData_maint(maintenance.getJsonUIData_maint());

        return maintCopy;
    }
}
