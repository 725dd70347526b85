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

import com.rendanex.android.equipmentlocator.MainActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.User;
import com.rendanex.android.equipmentlocator.ui.arrayAdapter.BuildingArrayAdapter;

import java.util.List;

/**
 * Shows the current user's buildings plus an "Unassigned Equipment" entry with status 50 that is
 * built in memory. The arguments must carry "sortId", and the host activity must be MainActivity.
 */
public class BuildingListFragment extends ListFragment {

    List<Building> buildings;
    BuildingArrayAdapter mAdapter;
    EL_DataSource dataSource;
    private int sortId;


    //lifecycle:
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        dataSource = new EL_DataSource(getActivity().getApplicationContext());
        dataSource.open();

        //get arguments from bundle
        Bundle args = getArguments();
        // Whoever creates this fragment must supply arguments, because the bundle is read without
        // a check.
        sortId = args.getInt("sortId", 0); //default set to zero, i.e. sort by building name

        // Loaded here so the list exists before onActivityCreated hands it to the adapter.
        populateBuildings();
    }

    @Override
    public void onResume() {
        super.onResume();
        populateBuildings();
    }

    public void onDestroy() {
        // Closes the source opened in onCreate before the superclass teardown.
        dataSource.close();
        super.onDestroy();
    }

    //repopulates the buildings and notifies the adapter
    public void refreshList() {
        populateBuildings();
        mAdapter.notifyDataSetChanged();
    }

    public void populateBuildings() {
        //get current user id
        int userId = (int) User.currentUserId(getActivity());

        //create strings to query dataSource for all buildings that are not marked for deletion
        String filter = "((numStatus = 1) AND (userId = " + userId + ")) || (numStatus = 49)" + getSortSelection(sortId);
        List<Building> buildings = dataSource.findFilteredBuildings(filter, null);

        //note: 49 corresponds to numStatus code for default building. 1 corresponds with regular (viewable) building
        //      0 corresponds to the numStatus code for hidden buildings or equipment, i.e. items that have been deleted
        //      50 corresponds to the numStatus code for the "unassigned equipment" building

        //populate the fragment's buildings list
        if (this.buildings == null) {
            this.buildings = buildings;
        } else {
            // Refill the existing list in place rather than replacing it, because the adapter
            // built in refreshDisplay holds this same list object.
            this.buildings.clear();
            this.buildings.addAll(buildings);
        }

        if (dataSource.findDefaultBuilding() == null) { //in case default building has not been generated yet
            dataSource.createDefaultObjects();
            //reassign this.buildings to include the default building.
            this.buildings = dataSource.findAllBuildings();
        }

        //Hard code the creation of a building for unassigned equipment
        Building allEquipment = new Building();
        // This entry is never stored. It always goes last, after the queried rows. The list is
        // cleared before each refill, so each load holds one copy.
        allEquipment.setStatus(50L);
        allEquipment.setBuildingName("Unassigned Equipment");
        this.buildings.add(allEquipment);
    }

    /**
     * Always sorts by numStatus first, so regular buildings (1) come before the default building
     * (49). sortId picks the second key; for example, sortId 2 gives " ORDER BY numStatus,
     * modifiedDate DESC".
     */
    public String getSortSelection(int sortId) {
        String selectStatement = " ORDER BY numStatus, ";
        switch (sortId) {
            case 0:
                selectStatement += "strBuildingName";
                break;
            case 1:
                selectStatement += "strBuildingName" + " DESC";
                break;
            case 2:
                selectStatement += "modifiedDate" + " DESC";
                break;
            case 3:
                selectStatement += "modifiedDate";
                break;
            case 4:
                selectStatement += "distanceFromCL";
                break;
            case 5:
                selectStatement += "distanceFromCL" + " DESC";
                break;
            case 6:
                selectStatement += "isOwner" + " DESC";
                break;
            case 7:
                selectStatement += "isOwner";
                break;
            default:
                 break;
        }
        return selectStatement;
    }

    private void refreshDisplay() {
        // Create an ArrayAdapter to contain the data for the ListView
        // Use this to create a new ListView adapter
        mAdapter = new BuildingArrayAdapter(
                getActivity(),
                R.layout.list_item_with_icon,
                buildings,
                sortId
        );
        setListAdapter(mAdapter);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Long-click must be enabled and the list registered, or onCreateContextMenu is never
        // called for rows.
        getListView().setLongClickable(true);
        registerForContextMenu(getListView());

        refreshDisplay();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The list_fragment layout is shared with the equipment and maintenance lists; their
        // header rows have no content at this level.
        View view = inflater.inflate(
                R.layout.list_fragment,
                container,
                false
        );

        //hide header labels
        view.findViewById(R.id.infoRow).setVisibility(View.GONE);
        view.findViewById(R.id.picRow).setVisibility(View.GONE);
        view.findViewById(R.id.equipmentListHeader).setVisibility(View.GONE);

        return view;
    }

    /**
     * position indexes buildings directly, so the adapter must show the list in the same order.
     * Any host other than MainActivity makes the cast throw ClassCastException.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        //interaction with MainActivity occurs here.

        //get the selected building from the ListView and pass it to the MainActivity's onItemSelected() method
        Building selectedItem = buildings.get(position);
        ((MainActivity) getActivity()).onItemSelected(selectedItem);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getActivity().getMenuInflater();

        // The sort button's menu also comes through here, so a view other than the list can
        // trigger this.
        if (v.getId() == R.id.sortButton) {
            inflater.inflate(R.menu.menu_building_sort, menu);
        }
        else if (v == getListView()) {
            inflater.inflate(R.menu.list_context, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu for list item:

        //get the building at the selected position of the ListView

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The sort button's items carry no row, so they are left to the other handlers.
        if (info == null) {
            return super.onContextItemSelected(item);
        }
        // Soft delete: the row stays in the database with status 0, which the populate filter
        // leaves out. Removing it from the adapter updates the screen without a new query.
        Building itemToDelete = (Building)getListView().getItemAtPosition(info.position);

        // Switch statement to handle menu
        switch (item.getItemId()) {
            case R.id.item_delete:
                // First set building status to mark it as deleted
                itemToDelete.setStatus(0L);
                //Save deleted status
                dataSource.updateBuilding(itemToDelete);
                // Remove object from adapter
                mAdapter.remove(itemToDelete);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
}
