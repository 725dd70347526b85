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
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.User;
import com.rendanex.android.equipmentlocator.ui.arrayAdapter.EquipmentArrayAdapter;
import com.rendanex.android.equipmentlocator.ui.main.BuildingMainActivity;

import java.util.List;

/**
 * Lists equipment for one building passed in the arguments. Status 49 marks the default building,
 * which is shown read-only with every user's equipment. Status 50 is the in-memory unassigned
 * entry, matched by null building keys.
 */
public class EquipmentListFragment extends ListFragment {

    private static final String TAG = "EL_LOG";

    List<Equipment> equipments;
    EquipmentArrayAdapter mAdapter;
    EL_DataSource dataSource;
    Building building = null; //building associated with this fragment (as provided by the arguments)
    TextView picLabel;

    private int sortId;

    //lifecycle:
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        dataSource = new EL_DataSource(getActivity().getApplicationContext());
        dataSource.open();

        //arguments include the selected building and the integer specifying the sort method.
        Bundle args = getArguments();

        if (args != null) {
            // The key ".model.Building" must match the one the sender used, or building stays
            // null.
            this.building = args.getParcelable(".model.Building"); //capture bundled building from the arguments
        }

        sortId = getArguments().getInt("sortId", 0);

        // Loaded here so the list exists before onActivityCreated builds the adapter.
        populateEquipment();
    }

    @Override
    public void onDestroy() {
        dataSource.close();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // picLabel is set in onCreateView, which runs before onResume, so it is non-null here.
        picLabel.setText(getPictureLabel()); //resume call is necessary because of the database calls that take place in getPictureLabel, etc.
        populateEquipment();
        refreshDisplay();
    }

    /**
     * Appends a photo count to the label; three matching files give the label text followed by "
     * (3)". The default building (49) gets no count. The unassigned entry (50) gets " (0)" without
     * a query because it has no local id to match.
     */
    public String getPictureLabel() {
        //get segment 1/2 of string for equipment picture label
        int picCount = 0;
        String picText = getActivity().getString(R.string.BuildingPhotos);

        if (building != null && building.getStatus() != 49) { //if the Building is defined and not the default building
            if (building.getStatus() == 50) {
                picCount = 0;
            } else {
                String filter = "( numStatus = 1) AND ( fkProject_Id_Local = " + building.getLocalId() + " )";
                picCount = dataSource.findFilteredFiles(filter, null).size();
            }

            picText += " (" + Integer.toString(picCount) + ")";
        }

        return picText;
    }

    /**
     * Precondition: building is non-null. The unassigned entry has only a status and name set, so
     * matching uses both foreign keys being null. Otherwise it matches the local id; for example,
     * local id 7 gives "fkProject_id_Local = 7".
     */
    public String getBuildingIdEquality(){
        //return a string that's used to ensure correct equipment for this building is displayed
        //This is one of the main points at which the special case of equipment without an assigned building is handled.

        String result;

        if (building.getStatus() == 50) {
            result = "(" +
                    "fkProject_id_Local" + " IS NULL AND " +
                    "fkProject_id" + " IS NULL" +
                    ")";
        } else {
            result = "fkProject_id_Local" + " = " + building.getLocalId();
        }

        return result;
    }

    /**
     * numStatus above 0 leaves out hidden (deleted) rows. Example for building 7, user 3 and
     * sortId 0: "(numStatus > 0) AND fkProject_id_Local = 7 AND (userId = 3)  ORDER BY strName".
     */
    public void populateEquipment() {
        //gets the assigned equipment for the current building

        String filter = "(" + "numStatus" + " > 0)" + " AND " + getBuildingIdEquality();

        //if the current building is NOT the building for "Equipment For Sale",
        // filter out the equipment NOT assigned to this user
        if (building.getStatus() != 49) {
            // Only the default building (49) skips this and shows equipment of every user.
            int userId = (int) User.currentUserId(getActivity());
            filter +=  " AND (" + "userId" + " = " + userId + ") ";
        }

        filter += getSortSelection(sortId);
        equipments = dataSource.findFilteredEquipment(filter, null);
    }

    private void refreshDisplay() {
        // Use this to create a new ListView adapter
        mAdapter = new EquipmentArrayAdapter(
                getActivity(),
                R.layout.list_item_with_icon,
                equipments,
                sortId
        );
        setListAdapter(mAdapter);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // This method is called once the underlying Activity's onCreate() method has finished
        super.onActivityCreated(savedInstanceState);

        getListView().setLongClickable(true); // Enable long click for the ListView
        registerForContextMenu(getListView()); // Attach a context menu to the ListView
        refreshDisplay();
    }

    /**
     * Unlike the building list, there is no numStatus key here. sortId 0 to 7 picks name, modified
     * date, distance or owner flag, each ascending or descending.
     */
    public String getSortSelection(int sortId) {
        //takes an int which maps to a sorting method and returns the full sorting statement (as string)
        //when called by populateEquipment the output of this function will be appended to the filter string being
        //passed to the datasource as the value of the sort parameter (e.g. ORDER BY ____)
        String selectStatement = " ORDER BY ";
        switch (sortId) {
            case 0:
                selectStatement += "strName";
                break;
            case 1:
                selectStatement += "strName" + " DESC";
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

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState){

        // Inflate the list fragment layout
        View view = inflater.inflate(
                R.layout.list_fragment,
                container,
                false
        );

        //get the picture label so it can be updated in resume
        picLabel = (TextView) view.findViewById(R.id.pic_label);

        //if displaying the building that displays equipment up for sale, make addEquipment button invisible
        if (building.getStatus() == 49) {
            // onCreateView runs after onCreate, so building is already read from the arguments.
            // The default building's list is read-only, with no add or sort.
            view.findViewById(R.id.addButton).setVisibility(View.GONE);
            view.findViewById(R.id.sortButton).setVisibility(View.GONE);
        }

        //If the equipment being listed is not assigned to a building (i.e. building code 50),
        //Make the top labels invisible:
        if (building.getStatus() == 50) {
            // The unassigned entry has no building record to describe or photograph, so its info
            // and photo rows are hidden.
            View infoRow = view.findViewById(R.id.infoRow);
            View picRow = view.findViewById(R.id.picRow);
            infoRow.setVisibility(View.GONE);
            picRow.setVisibility(View.GONE);
        }

        //Update the equipment header label:
        TextView equipmentListHeader = (TextView) view.findViewById(R.id.equipmentListHeader);
        // The EquipmentList string is a format pattern that receives the building name.
        equipmentListHeader.setText(String.format(getActivity().getString(R.string.EquipmentList), building.getBuildingName()));

        return view;
    }

    /**
     * position indexes the rows the adapter shows. Any host other than BuildingMainActivity makes the
     * cast throw.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        //interaction with BuildingMainActivity occurs here.

        //get the selected equipment from the ListView and pass it to the BuildingMainActivity's onItemSelected() method
        Equipment selectedItem = mAdapter.getItem(position);
        ((BuildingMainActivity) getActivity()).onItemSelected(selectedItem);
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
        // get the equipment at the selected position of the ListView

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Soft delete: status 0 fails the numStatus > 0 filter on the next load, and removing it
        // from the adapter updates the screen at once.
        Equipment itemToDelete = (Equipment) getListView().getItemAtPosition(info.position);
        // Handle menu
        switch (item.getItemId()) {
            case R.id.item_delete:
                // First set equipment status to mark it as deleted
                itemToDelete.setStatus(0L);
                //Save deleted status
                dataSource.updateEquipment(itemToDelete);
                // Remove object from adapter
                mAdapter.remove(itemToDelete);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
}
