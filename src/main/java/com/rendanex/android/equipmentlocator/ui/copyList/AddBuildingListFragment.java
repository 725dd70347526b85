/*
 * Lists the current user's buildings with numStatus 1 so one can be picked, ordered by the sortId
 * argument. onCreate opens the data source and runs the query before any view exists, so
 * onCreateView can hide the header when nothing was found. onActivityCreated then wraps the
 * results in a BuildingArrayAdapter. Tapping a row passes that Building to the host through
 * Callacks, and the add button calls BuildingAddActivity.addBuildingClick. The host must therefore
 * implement Callacks and, for the button, be a BuildingAddActivity. The data source stays open
 * until onDestroy.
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
import com.rendanex.android.equipmentlocator.model.User;
import com.rendanex.android.equipmentlocator.ui.add.BuildingAddActivity;
import com.rendanex.android.equipmentlocator.ui.arrayAdapter.BuildingArrayAdapter;

import java.util.List;

public class AddBuildingListFragment  extends ListFragment {
    private static final String TAG = "AddBuildingListFragment";

    // Required empty public constructor
    public AddBuildingListFragment() {
    }

    /** Call Back Interface
     * Define interface to be implemented by the hosting activity
     * Fragments can access callbacks that activity has implemented*/
    public interface Callacks {
        void onItemSelected(Building building);
    }

    /** Hosting activity as Callacks */
    private Callacks activity;

    /** Model */
    List<Building> buildings;
    /**
     * Opened in onCreate and closed in onDestroy, so it is usable for the whole life of the
     * fragment.
     */
    EL_DataSource dataSource;

    /** View */
    BuildingArrayAdapter mAdapter;

    /** Sort Id */
    private int sortId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on the application context, which outlives the hosting activity.
        dataSource = new EL_DataSource(getActivity().getApplicationContext());
        dataSource.open();
        // Arguments must be set, because getArguments() is called without a null check; a missing
        // sortId falls back to 0, which sorts by name ascending.
        sortId = getArguments().getInt("sortId", 0);
        populateBuildings(sortId);
    }
    @Override
    public void onDestroy() {
        dataSource.close();
        super.onDestroy();
    }

    /** Loads the current user's active buildings in the given sort order */
    public void populateBuildings(int sortId) {
        String selection =  "(" + "numStatus" + " = " + 1 + ")";
        // For user 7 and sortId 0 the finished text is "(numStatus = 1) AND (userId = 7) ORDER BY
        // numStatus, strBuildingName".
        selection += " AND (" + "userId" + " = " + User.currentUserId(getActivity()) + ")";
        selection += getSortSelection(sortId);
        buildings = dataSource.findFilteredBuildings(selection, null);

    }

    /**
     * Every order first sorts by numStatus, which does not change the order here because the
     * filter keeps only numStatus 1. Name and distance ascend on the even code and descend on the
     * odd one. For modifiedDate and isOwner the even code descends and the odd one ascends.
     */
    public String getSortSelection(int sortId) {
        switch(sortId) {
            case 0:
                return " ORDER BY " + "numStatus" + ", " + "strBuildingName";
            case 1:
                return " ORDER BY " + "numStatus" + ", " + "strBuildingName" + " DESC";
            case 2:
                return " ORDER BY " + "numStatus" + ", " + "modifiedDate" + " DESC";
            case 3:
                return " ORDER BY " + "numStatus" + ", " + "modifiedDate";
            case 4:
                return " ORDER BY " + "numStatus" + ", " + "distanceFromCL";
            case 5:
                return " ORDER BY " + "numStatus" + ", " + "distanceFromCL" + " DESC";
            case 6:
                return " ORDER BY " + "numStatus" + ", " + "isOwner" + " DESC";
            case 7:
                return " ORDER BY " + "numStatus" + ", " + "isOwner";
            default:
                return " ORDER BY " + "numStatus" + ", ";
        }
    }

    private void refreshDisplay() {
        // Passes the same sortId, so the adapter's second line matches the sort, e.g. code 4 shows
        // distances.
        mAdapter = new BuildingArrayAdapter(getActivity(), R.layout.list_item_with_icon,
                buildings, sortId);
        setListAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshDisplay();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.building_add_fragment, container, false);

        // Relies on onCreate having already loaded buildings, which the fragment lifecycle
        // guarantees.
        if(buildings == null || buildings.size() == 0) {
            view.findViewById(R.id.copyBuildingListHeader).setVisibility(View.GONE);
        }

        view.findViewById(R.id.btAddBuilding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BuildingAddActivity) getActivity()).addBuildingClick(view);
            }
        });

        return view;
    }

    /** Passes the selected building to the hosting activity */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Indexes the same list the adapter shows, so the clicked position maps to the displayed
        // building.
        Building building = buildings.get(position);
        activity.onItemSelected(building);
    }

    /**
     * Stores a reference to the activity, which must implement Callacks
     * @param activity the hosting activity
     */
    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach time if the host activity does not implement
        // Callacks.
        this.activity = (Callacks)activity;
    }

}
