/*
 * The base class reloads the equipment and rebuilds a MaintenanceListFragment on every resume,
 * with the equipment and the current sort id as arguments. Selecting a record opens
 * MaintenanceMainActivity with both the record and its equipment. The add, info and photo buttons
 * start their screens, passing the equipment as an extra. The sort menu offers ids 0 and 2, and
 * picking one twice moves to the odd id above it.
 */
package com.rendanex.android.equipmentlocator.ui.main;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.Maintenance;
import com.rendanex.android.equipmentlocator.ui.add.MaintenanceAddActivity;
import com.rendanex.android.equipmentlocator.ui.details.EquipmentDetailActivity;
import com.rendanex.android.equipmentlocator.ui.list.MaintenanceListFragment;
import com.rendanex.android.equipmentlocator.ui.photo.PhotoActivity;

/**
 * Opens the equipment passed under ".model.Equipment" and lists its maintenance records.
 */
public class EquipmentMainActivity extends ListMainActivity {

    /**
     * Starts as the extra and is replaced with the stored row on each resume.
     */
    Equipment equipment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        equipment = getIntent().getParcelableExtra(".model.Equipment");
    }

    @Override
    protected void reloadObject() {
        // Read again so that edits saved on the detail screen or the map reach the list and the
        // extras built later.
        equipment = dataSource.getEquipmentWithLocalId(equipment.getLocalId());
    }

    @Override
    protected ListFragment newListFragment(Bundle arguments) {
        // Each new list receives the equipment as last reloaded.
        arguments.putParcelable(".model.Equipment", equipment);
        MaintenanceListFragment fragment = new MaintenanceListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void onItemSelected(Maintenance maintenance) {
        Intent intent = new Intent(this, MaintenanceMainActivity.class);
        intent.putExtra(".model.Maintenance", maintenance);
        // The equipment goes with the record so that the opened screen knows which equipment it
        // belongs to.
        intent.putExtra(".model.Equipment", equipment);
        startActivityForResult(intent, MAINT_REQUEST_CODE);
    }

    public void addClick(View view) {
        Intent intent = new Intent(this, MaintenanceAddActivity.class);
        // The add screen is dropped from the back stack once left; returning here reloads and
        // rebuilds the list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra(".model.Equipment", equipment);
        startActivityForResult(intent, MAINT_REQUEST_CODE);
    }

    public void infoClick(View view) {
        Intent intent = new Intent(this, EquipmentDetailActivity.class);
        intent.putExtra(".model.Equipment", equipment);
        startActivityForResult(intent, EQUIP_REQUEST_CODE);
    }

    public void photosClick(View view) {
        Intent intent = new Intent(this, PhotoActivity.class);
        // "1" marks equipment for the photo screen, and buildings send "0"; both ids travel as
        // strings.
        intent.putExtra("objectTypeId", "1");
        intent.putExtra("objectId", String.valueOf(equipment.getLocalId()));
        intent.putExtra("objectRemoteId", String.valueOf(equipment.getRemoteId()));
        startActivity(intent);
    }

    public void sortClick(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu_maintenance_sort, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_sort_maintenance_datetime) {
                    // Picking this twice turns 0 into 1 through refreshDisplayWithSortId.
                    refreshDisplayWithSortId(0);
                } else if (item.getItemId() == R.id.action_sort_maintenance_modified) {
                    refreshDisplayWithSortId(2);
                }
                return true;
            }
        });
        popup.show();
    }
}
