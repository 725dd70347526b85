package com.rendanex.android.equipmentlocator.ui.list;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.Maintenance;
import com.rendanex.android.equipmentlocator.ui.arrayAdapter.MaintenanceArrayAdapter;
import com.rendanex.android.equipmentlocator.ui.main.EquipmentMainActivity;

import java.util.List;

/**
 * Lists maintenance records for one equipment item passed in the arguments; by default the most
 * recently serviced come first.
 */
public class MaintenanceListFragment extends ListFragment {
	private static final String TAG = "EL_LOG";

    List<Maintenance> maintenances;
    MaintenanceArrayAdapter mAdapter;
    EL_DataSource dataSource;
    Equipment equipment = null; //Maintenance tied to this equipment
    TextView picLabel;

    private int sortId;

    //lifecycle:
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        dataSource = new EL_DataSource(getActivity().getApplicationContext());
        dataSource.open();

        Bundle args = getArguments();
        if (args != null) {
            // The key ".model.Equipment" must match the sender's key, or equipment stays null.
            this.equipment = args.getParcelable(".model.Equipment");
        }

        // sortId defaults to 0, most recent service date first.
        sortId = getArguments().getInt("sortId", 0);

        // Loaded before onActivityCreated builds the adapter over maintenances.
        populateMaintenance();

    }

    @Override
    public void onDestroy() {
        dataSource.close();
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the plain label set in onCreateView with the counted one. picLabel is non-null
        // because onCreateView runs first.
        picLabel.setText(getPictureLabel());
        populateMaintenance();
        refreshDisplay();
    }

    /**
     * Equipment with status 49 gets no count. Otherwise the count covers active files (numStatus
     * 1) linked by local equipment id; for example, two files give " (2)".
     */
    public String getPictureLabel() {
        //get segment 1/2 of string for equipment picture label
        int picCount = 0;
        String picText = getActivity().getString(R.string.EquipmentPhotos);

        if (equipment != null && equipment.getStatus() != 49) {
            String filter = "( numStatus = 1) AND ( fkEquipment_Id_Local = " + equipment.getLocalId() + " )";

            picCount = dataSource.findFilteredFiles(filter, null).size();
            picText += " (" + Integer.toString(picCount) + ")";
        }

        return picText;
    }

    public void populateMaintenance() {
        // Precondition: equipment is non-null. Keeps non-hidden records whose local equipment id
        // matches, joined by concatOr with the remote-id test from idCheckStatement, so a record
        // carrying either key is found.
        String filter = "(" + "numStatus" + " > 0)"
                + " AND "
                + EL_DataSource.concatOr(
                "fkEquipment_Id_Local"
                        + " = "
                        + equipment.getLocalId(),
                EL_DataSource.idCheckStatement(
                        "fkEquipment_Id", equipment.getRemoteId()
                )
        ) + getSortSelection(sortId);

        maintenances = dataSource.findFilteredMaintenance(filter, null);
    }

    // Use this to create a new ListView adapter
    private void refreshDisplay() {
        mAdapter = new MaintenanceArrayAdapter(
                getActivity(),
                R.layout.list_item_with_icon,
                maintenances,
                sortId
        );

        //designate this as the Maintenance's adapter's corresponding equipment:
        mAdapter.equipment = equipment;

        setListAdapter(mAdapter);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // This method is called once the underlying Activity's onCreate() method has finished
        super.onActivityCreated(savedInstanceState);

        getListView().setLongClickable(true); // Enable long click for the ListView
        registerForContextMenu(getListView()); // Attach a context menu to the ListView
        refreshDisplay();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState){
        // Inflate the list fragment layout
        View view = inflater.inflate(
                R.layout.list_fragment,
                container,
                false
        );

        TextView infoLabel = (TextView) view.findViewById(R.id.info);
        picLabel = (TextView) view.findViewById(R.id.pic_label);
        TextView equipmentListHeader = (TextView) view.findViewById(R.id.equipmentListHeader);

        //if displaying the equipment selected in the activity that displays equipment up for sale, make the add Maintenance button invisible
        if (equipment.getStatus() == 49) {
            // Equipment with status 49 is read-only here, so the add and sort buttons are hidden.
            View addButton = view.findViewById(R.id.addButton);
            addButton.setVisibility(View.GONE);

            View sortButton = view.findViewById(R.id.sortButton);
            sortButton.setVisibility(View.GONE);
        }

        // The shared layout's labels get equipment wording. MaintenanceList is a format pattern
        // that receives the equipment name.
        infoLabel.setText(getActivity().getString(R.string.Equipment_Information));
        picLabel.setText(getActivity().getString(R.string.EquipmentPhotos));
        equipmentListHeader.setText(String.format(getActivity().getString(R.string.MaintenanceList), equipment.getEquipmentName()));

        return view;
    }

    /**
     * sortId 0 and 1 sort by service date, descending or ascending; 2 and 3 sort by modified date.
     * For example, sortId 0 gives " ORDER BY dteTimeStamp_DateServiced DESC".
     */
    public String getSortSelection(int sortId) {
        String selectStatement = " ORDER BY ";
        switch (sortId) {
            case 0:
                selectStatement += "dteTimeStamp_DateServiced" + " DESC";
                break;
            case 1:
                selectStatement += "dteTimeStamp_DateServiced";
                break;
            case 2:
                selectStatement += "modifiedDate" + " DESC";
                break;
            case 3:
                selectStatement += "modifiedDate";
                break;
            default:
                break;
        }
        return selectStatement;
    }

    /**
     * position indexes the rows the adapter shows. Any host other than EquipmentMainActivity makes the
     * cast throw.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        //interaction with EquipmentMainActivity occurs here.

        //get the selected maintenance from the ListView and pass it to the EquipmentMainActivity's onItemSelected() method
        Maintenance selectedItem = mAdapter.getItem(position);
        ((EquipmentMainActivity) getActivity()).onItemSelected(selectedItem);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        if (v == getListView()) {
            inflater.inflate(R.menu.list_context, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu for list item:

        //get the maintenance at the selected position of the ListView

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Soft delete: status 0 fails the numStatus > 0 filter on the next load, and removing it
        // from the adapter updates the screen at once.
        Maintenance itemToDelete = (Maintenance) getListView().getItemAtPosition(info.position);

        // Switch statement to handle menu
        switch (item.getItemId()) {
            case R.id.item_delete:
                // First set maintenance status to mark it as deleted
                itemToDelete.setStatus(0L);
                //Save deleted status
                dataSource.updateMaintenance(itemToDelete);
                // Remove object from adapter
                mAdapter.remove(itemToDelete);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

}
