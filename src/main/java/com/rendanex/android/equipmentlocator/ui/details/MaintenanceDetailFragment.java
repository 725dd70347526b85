package com.rendanex.android.equipmentlocator.ui.details;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.Maintenance;
import com.rendanex.android.equipmentlocator.model.User;
import com.rendanex.android.equipmentlocator.utility.DateTimeManager;
import com.rendanex.android.equipmentlocator.utility.DetailFragment;

/** A fragment representing a single Maintenance detail screen. */
public class MaintenanceDetailFragment extends DetailFragment
{

	// The maintenance items
	EditText etHours, etDescription, etFilterSize, etBeltSize;

	public DateTimeManager dateTimeManager;

	// user status check boxes
	CheckedTextView completedCheck, filterChecked, beltChecked;

	// Buttons
	Button dateButton, timeButton;

	// used to detect remote updates
	String startingServerDate;

	/* Mandatory Empty Constructor */
	public MaintenanceDetailFragment()
	{

	}

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 * 
	 * @param equipment
	 *          value stored in the fragment arguments.
	 * @return A new instance of fragment MaintenanceDetailFragment. */
	public static MaintenanceDetailFragment newInstance(int equipment)
	{
		Bundle args = new Bundle();
		args.putInt("", equipment);
		MaintenanceDetailFragment fragment = new MaintenanceDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		callingActivity = getActivity();
		// Type 2 is maintenance, the same id the equipment screen passes with its maintenance
		// schema button.
		objectTypeId = 2; 

		// get parceled maintenance object
		Bundle bundle = getActivity().getIntent().getExtras();
		// Both objects come from the host activity's intent extras, not the fragment arguments.
		// With no extras, maintenance stays null and onCreateView returns the layout without
		// filling it.
		if (bundle != null)
		{
			maintenance = bundle.getParcelable(".model.Maintenance");
			equipment = bundle.getParcelable(".model.Equipment");
		}

		// Opens database if not open
		openDB();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.maintenance_detail_fragment, container, false);

		if (maintenance != null)
		{
			// Reload the maintenance record from the database so it is up-to-date
			Maintenance previousMaintenance = maintenance;
			// The parceled copy is used only for its local id. All displayed values come from the
			// freshly loaded record.
			maintenance = dataSource.getMaintenanceWithLocalId((maintenance.getLocalId()));
			if (maintenance == null) {
				Log.e("EL", "Error loading maintenance with Id: " + previousMaintenance.getLocalId());
				return rootView;
			}
			
			// used to detect remote updates
			startingServerDate = maintenance.getTimeStamp_UPD();
			
			// Ownership is taken from the equipment, not the maintenance record. So the equipment
			// extra must be present whenever a maintenance extra is.
			readOnly = User.currentUserId(getActivity())!= equipment.getOwner_id();

			// Hide the internal id fields
			hideView(rootView, R.id.etLocalId); 
			hideView(rootView, R.id.etRemoteId);
			hideView(rootView, R.id.etOwnerId);
			hideView(rootView, R.id.etRemoteDate);
			hideView(rootView,  R.id.etUuid); 

			// parent layout for the fragment
			parentLayout = (LinearLayout) rootView.findViewById(R.id.maintenanceDetailContainer);

			// Populates the fixed Text views with the values associated with the maintenance object
			etHours = (EditText) rootView.findViewById(R.id.etHours);
			etHours.setText(maintenance.getHoursWorked());
			// Limits the hours field to digit entry. The value is still stored as text.
			etHours.setInputType(InputType.TYPE_CLASS_NUMBER);


			etDescription = (EditText) rootView.findViewById(R.id.etDescription);
			etDescription.setText(maintenance.getDescription());

			etFilterSize = (EditText) rootView.findViewById(R.id.etFilterSize);
			etFilterSize.setText(maintenance.getFilterSize());

			etBeltSize = (EditText) rootView.findViewById(R.id.etBeltSize);
			etBeltSize.setText(maintenance.getBeltSize());

			completedCheck = (CheckedTextView) rootView.findViewById(R.id.completedCheck);
			completedCheck.setChecked(maintenance.getCompleted());
			completedCheck.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The click handler flips the check itself and then copies the new state into
					// maintenance. The change reaches the database only through save(), which
					// reads isChecked again.
					completedCheck.setChecked(!completedCheck.isChecked());
					maintenance.setCompleted(completedCheck.isChecked());
				}
			});

			filterChecked = (CheckedTextView) rootView.findViewById(R.id.filterCheck);
			filterChecked.setChecked(maintenance.getFilterChanged());
			filterChecked.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					filterChecked.setChecked(!filterChecked.isChecked());
					maintenance.setFilterChanged(filterChecked.isChecked());
				}
			});

			beltChecked = (CheckedTextView) rootView.findViewById(R.id.beltCheck);
			beltChecked.setChecked(maintenance.getBeltReplacement());
			beltChecked.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					beltChecked.setChecked(!beltChecked.isChecked());
					maintenance.setBeltReplacement(beltChecked.isChecked());
				}
			});

			// Utility class for managing date and time entry
			dateButton = (Button) rootView.findViewById(R.id.btnDate);
			timeButton = (Button) rootView.findViewById(R.id.btnTime);
			// save() reads the serviced date-time back from this manager, so it must be built
			// whenever the fields are shown.
			dateTimeManager = new DateTimeManager(getActivity());
			dateTimeManager.setDateButton(dateButton);
			dateTimeManager.setTimeButton(timeButton);
			dateTimeManager.setDateTime(maintenance.getDateTime()); 

			
			// prep data for dynamic insertion
			populateDataObject();

			// This container supports entry of custom data
			addCustomLinearLayouts();
			
			// Make all fields read-only if the user is not the owner
			if (readOnly) setFieldsReadOnly(); 
		}

		return rootView;
	}




	public void setFieldsReadOnly()
	{
		// The date and time buttons are disabled as well, so a non-owner cannot change the service
		// time.
		setReadOnly(dateButton);
		setReadOnly(timeButton); 
		setReadOnly(etHours); 
		setReadOnly(etDescription);
		setReadOnly(etFilterSize);
		setReadOnly(etBeltSize);
		setReadOnly(completedCheck);
		setReadOnly(filterChecked);
		setReadOnly(beltChecked);		
	}

	@Override
	public void save()
	{
		if (readOnly || maintenance == null) return; 
		
		// Reload before applying the on-screen values, so only the fields edited here overwrite
		// the stored record.
		maintenance = dataSource.getMaintenanceWithLocalId((int) maintenance.getId());

		maintenance.setDateTimeServiced(dateTimeManager.getDateTimeString());
		maintenance.setHoursWorked(etHours.getText().toString());
		maintenance.setCompleted(completedCheck.isChecked());
		maintenance.setDescription(etDescription.getText().toString());
		maintenance.setFilterSize(etFilterSize.getText().toString());
		maintenance.setFilterChanged(filterChecked.isChecked());
		maintenance.setBeltSize(etBeltSize.getText().toString());
		maintenance.setBeltReplacement(beltChecked.isChecked());	
		// Custom JSON is written only after a change, so an untouched form keeps the stored JSON.
		if (customDataChanged) maintenance.setJsonUIData_maint(dataObject.toString()); 

		dataSource.updateMaintenance(maintenance);
	}

	@Override
	public void refreshDisplay()
	{
	}

	

}
