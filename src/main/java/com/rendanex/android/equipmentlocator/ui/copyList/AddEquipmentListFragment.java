/*
 * Lists every equipment record with numStatus 1 so one can be picked, ordered by the sortId
 * argument. The query runs in onCreate on a data source opened there and closed in onDestroy. The
 * results are wrapped in an EquipmentArrayAdapter in onActivityCreated. onCreateView hides the
 * header when the list is empty and routes the add button to
 * EquipmentAddActivity.addEquipmentClick. A row tap passes the Equipment to the host through
 * Callacks, which the host must implement.
 */
package com.rendanex.android.equipmentlocator.ui.copyList;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.ui.add.EquipmentAddActivity;
import com.rendanex.android.equipmentlocator.ui.arrayAdapter.EquipmentArrayAdapter;

import java.util.List;

public class AddEquipmentListFragment extends ListFragment {
    private static final String TAG = "EL_LOG";

    // Required empty public constructor
    public AddEquipmentListFragment() {
    }

    /** Call Back Interface
     * Define interface to be implemented by the hosting activity
     * Fragments can access callbacks that activity has implemented*/
    public interface Callacks {
        void onItemSelected(Equipment equipment);
    }

    /** Hosting activity as Callacks */
    private Callacks activity;

    /** Model */
    List<Equipment> equipments;
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    EL_DataSource dataSource;
    Building building = null;

    /** View */
    EquipmentArrayAdapter mAdapter;

    /** Sort Id */
    private int sortId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataSource = new EL_DataSource(getActivity().getApplicationContext());
        dataSource.open();
        Bundle args = getArguments();
        if(args != null) {
            building = args.getParcelable(".model.Building");
        }

        // Unlike the read above, this call has no null guard, so arguments must be present; a
        // missing sortId defaults to 0 (name ascending).
        sortId = getArguments().getInt("sortId", 0);
        populateEquipment(sortId);

    }
    @Override
    public void onDestroy() {
        dataSource.close();
        super.onDestroy();
    }

    /** Loads the active equipment in the given sort order */
    public void populateEquipment(int sortId) {
        // The filter has no owner condition, so other users' equipment appears too and
        // EquipmentArrayAdapter shows those rows in the italic error style. With sortId 0 the text
        // is "(numStatus = 1)  ORDER BY strName".
        String eq_selection =  "(" + "numStatus" + " = " + 1 + ") ";
        eq_selection += getSortSelection(sortId);
        equipments = dataSource.findFilteredEquipment(eq_selection, null);

    }

    private void refreshDisplay() {
        // Shares sortId with the adapter so the second line shows the sorted value.
        mAdapter = new EquipmentArrayAdapter(getActivity(), R.layout.list_item_with_icon,
                equipments, sortId);
        setListAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshDisplay();
    }

    /**
     * Same code-to-column mapping as the building list, but without the leading numStatus key:
     * name and distance ascend on even codes, while modifiedDate and isOwner descend on even
     * codes.
     */
    public String getSortSelection(int sortId) {
        switch(sortId) {
            case 0:
                return " ORDER BY " + "strName";
            case 1:
                return " ORDER BY " + "strName" + " DESC";
            case 2:
                return " ORDER BY " + "modifiedDate" + " DESC";
            case 3:
                return " ORDER BY " + "modifiedDate";
            case 4:
                return " ORDER BY " + "distanceFromCL";
            case 5:
                return " ORDER BY " + "distanceFromCL" + " DESC";
            case 6:
                return " ORDER BY " + "isOwner" + " DESC";
            case 7:
                return " ORDER BY " + "isOwner";
            default:
                return " ORDER BY ";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.equipment_add_fragment, container, false);

        // equipments is already loaded because onCreate runs before onCreateView.
        if(equipments == null || equipments.size() == 0) {
            view.findViewById(R.id.copyEquipmentListHeader).setVisibility(View.GONE);
        }

        // The button keeps the building layout's id but forwards to the equipment add action.
        view.findViewById(R.id.btAddBuilding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EquipmentAddActivity) getActivity()).addEquipmentClick(view);
            }
        });

        return view;
    }

    /** Passes the selected equipment to the hosting activity */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The clicked position indexes the same list the adapter renders.
        Equipment equipment = equipments.get(position);
        activity.onItemSelected(equipment);
    }

    /**
     * Stores a reference to the activity, which must implement Callacks
     * @param activity the hosting activity
     */
    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement Callacks.
        this.activity = (Callacks)activity;
    }

}
