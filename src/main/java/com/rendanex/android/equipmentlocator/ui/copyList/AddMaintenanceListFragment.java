/*
 * Loads the active maintenance records linked to one equipment item, shows them as a list, and
 * hands a tapped record to the hosting MaintenanceAddActivity. onCreate opens the data source,
 * reads the equipment and sort order from the arguments and runs the query. onCreateView then
 * hides the list header when nothing was found and wires the add button and the date and time
 * buttons to the host. onActivityCreated builds the adapter over the loaded list, and the host
 * must be a MaintenanceAddActivity because the view and click code casts to it.
 */
package com.rendanex.android.equipmentlocator.ui.copyList;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.Maintenance;
import com.rendanex.android.equipmentlocator.ui.add.MaintenanceAddActivity;
import com.rendanex.android.equipmentlocator.ui.arrayAdapter.MaintenanceArrayAdapter;
import com.rendanex.android.equipmentlocator.utility.DateTime;
import com.rendanex.android.equipmentlocator.utility.DateTimeManager;

import java.util.List;

public class AddMaintenanceListFragment extends ListFragment {

	private static final String TAG = "EL_LOG";
	/**
	 * Filled by populateMaintenance in onCreate; onCreateView, refreshDisplay and onListItemClick
	 * all read it afterwards.
	 */
	List<Maintenance> maintenanceList;
	EL_DataSource dataSource;
	MaintenanceArrayAdapter mAdapter;
	/**
	 * Sort choice from 0 to 3, used both in the query's ORDER BY and by the adapter.
	 */
	private int sortId;
	Equipment equipment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opened here and closed in onDestroy, so it stays open for the whole life of the
		// fragment.
		dataSource = new EL_DataSource(getActivity().getApplicationContext());
		dataSource.open();

		Bundle args = getArguments();
		if (args != null) {
			equipment = args.getParcelable(".model.Equipment");
		}

		// With no "sortId" argument, 0 is used, which orders by service date, newest first.
		sortId = getArguments().getInt("sortId", 0);
		populateMaintenance(sortId);
	}
	
	@Override
    public void onDestroy()
    {
    	dataSource.close();
    	super.onDestroy();
    }
	
	public void populateMaintenance (int sortId){
		String whereClause;
		// With getEquipment_id of -1, only the local key is tested; otherwise the clause also
		// tests fkEquipment_Id. For example, local id 7 and sortId 0 give "(numStatus = 1) AND
		// (fkEquipment_Id_Local = 7)  ORDER BY dteTimeStamp_DateServiced DESC".
		if (equipment.getEquipment_id() == -1){
			whereClause = "(numStatus = 1) AND (fkEquipment_Id_Local = " +  equipment.getId() + ") " + getSortSelection(sortId);
		} else {
			whereClause = "(numStatus = 1) AND ((fkEquipment_Id_Local = " +  equipment.getId() + ") || ( fkEquipment_Id = " + equipment.getEquipment_id() +  ")) " + getSortSelection(sortId);	
		}
		// The ordering travels inside the selection string, with no selection arguments.
		maintenanceList = dataSource.findFilteredMaintenance(whereClause, null);
	}
	
	private void refreshDisplay() {
		mAdapter = new MaintenanceArrayAdapter(getActivity(),
				R.layout.list_item_with_icon, maintenanceList, sortId);
		mAdapter.equipment = equipment;
		setListAdapter(mAdapter);
		
	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshDisplay();	
	}
	
	/**
	 * Maps sortId 0 to service date descending, 1 to service date ascending, 2 to modifiedDate
	 * descending and 3 to modifiedDate ascending. The text starts with a space so it can be
	 * appended straight after the filter.
	 */
	public String getSortSelection(int sortId) {
		String orderBy = " ORDER BY ";
		switch (sortId) {
		case 0:
			orderBy = orderBy
					+ "dteTimeStamp_DateServiced" + " DESC";
			break;
		case 1:
			orderBy = orderBy
					+ "dteTimeStamp_DateServiced";
			break;
		case 2:
			orderBy = orderBy
					+ "modifiedDate" + " DESC";
			break;
		case 3:
			orderBy = orderBy + "modifiedDate";
			break;
		}
		return orderBy;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.maintenance_add_fragment, container, false);
		
		// This relies on populateMaintenance having already run in onCreate.
		if ((maintenanceList == null) || (maintenanceList.size() == 0)){
			view.findViewById(R.id.copyMaintenanceListHeader).setVisibility(View.GONE);
		} 

		view.findViewById(R.id.btAddMaintenance).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MaintenanceAddActivity) getActivity()).addMaintenanceClick(v);
			}
		});
		
		// The host's DateTimeManager takes over this layout's date and time buttons and starts
		// from a new DateTime.
		DateTimeManager dateTimeManager = ((MaintenanceAddActivity) getActivity()).dateTimeManager;
		dateTimeManager.setDateButton((Button) view.findViewById(R.id.btnDate));
		dateTimeManager.setTimeButton((Button) view.findViewById(R.id.btnTime));	
		dateTimeManager.setDateTime(new DateTime());
		return view;
	}


	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	// The position indexes maintenanceList directly, because the adapter was built over that
    	// same list.
    	Maintenance maintenance = maintenanceList.get(position);
    	
    	((MaintenanceAddActivity) getActivity()).onItemSelected(maintenance);
    }
}
