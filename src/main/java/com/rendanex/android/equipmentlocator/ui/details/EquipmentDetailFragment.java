package com.rendanex.android.equipmentlocator.ui.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.maps.GoogleMapsActivity;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.User;
import com.rendanex.android.equipmentlocator.utility.DetailFragment;
import com.rendanex.android.equipmentlocator.utility.ResourceHelper;

/**
 * A fragment representing a single Equipment detail screen,
 * hosted by an {@link EquipmentDetailActivity}.
 */
public class EquipmentDetailFragment  extends DetailFragment
{
	/* Activity Codes */
	private static final int MAP_REQUEST_CODE = 1005;

	Bundle equipmentBundle;

	// The Equipment items
	EditText etEquipmentName, etEquipmentDesc, etMake, etModel, etSerial, etUnitNumber, etVolts, etAge;
	Equipment localEquipment;

	// Buttons
	Button mapItButton;

	// used to detect remote updates
	String startingServerDate;

	/* Map It Listener */
	View.OnClickListener MapItOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			 // Saving first replaces equipment with the stored record, so the map screen gets the
			 // edits just typed. For a read-only user save() returns at once and the copy loaded
			 // for display is sent.
			 save();
			
			// Launches the Google Map activity
			Intent intent = new Intent(getActivity(), GoogleMapsActivity.class);
			intent.putExtra(".model.Equipment", equipment);
			// Request code 1005 marks this launch when its result comes back to the fragment.
			startActivityForResult(intent, MAP_REQUEST_CODE); // call map activity
		}
	};

	/* Mandatory Empty Constructor */
	public EquipmentDetailFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		callingActivity = getActivity();
		// The arguments must carry .model.Equipment. Otherwise localEquipment stays null and
		// loadObjectValues cannot get a local id.
		equipmentBundle = getArguments();

		// Type 1 is equipment, the same id passed with the equipment schema button below. The
		// maintenance screen uses 2.
		objectTypeId = 1;


		// Gets reference to the Equipment if it already exists
		if (equipmentBundle.containsKey(".model.Equipment")) localEquipment = equipmentBundle
				.getParcelable(".model.Equipment");

		// Opens database if not open
		openDB();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Must run before readOnly is computed, since it sets equipment. Only the local id of the
		// parceled copy is used; every field shown comes from the database.
		loadObjectValues(); // loads the equipment object from the DB into it's wrapper

		// Only the owner may edit. Any other user gets disabled fields and no schema buttons.
		readOnly = User.currentUserId(getActivity())!= equipment.getOwner_id();

		View rootView = inflater.inflate(R.layout.equipment_detail_fragment, container, false);

		// Show the content if and only if equipment is not null
		if (equipment != null)
		{
			// parent layout for the fragment
			parentLayout = (LinearLayout) rootView.findViewById(R.id.equipmentDetailContainer);

			// Hide the internal id fields
			hideView(rootView, R.id.etLocalId);
			hideView(rootView, R.id.etRemoteId);
			hideView(rootView, R.id.etOwnerId);
			hideView(rootView, R.id.etRemoteDate);
			hideView(rootView, R.id.etUuid);

			// Populates the fixed Text views with the values associated with the equipment object
			etEquipmentName = (EditText) rootView.findViewById(R.id.etEquipmentName);
			etEquipmentName.setText(equipment.getEquipmentName());

			etEquipmentDesc = (EditText) rootView.findViewById(R.id.etEquipmentDesc);
			etEquipmentDesc.setText(equipment.getDescription());

			etMake = (EditText) rootView.findViewById(R.id.etMake);
			etMake.setText(equipment.getMake());

			etModel = (EditText) rootView.findViewById(R.id.etModel);
			etModel.setText(equipment.getModelNumber());

			etSerial = (EditText) rootView.findViewById(R.id.etSerial);
			etSerial.setText(equipment.getSerialNumber());

			etUnitNumber = (EditText) rootView.findViewById(R.id.etUnitNumber);
			etUnitNumber.setText(equipment.getUnitNumber());

			etVolts = (EditText) rootView.findViewById(R.id.etVolts);
			etVolts.setText(equipment.getVoltsPhase());

			etAge = (EditText) rootView.findViewById(R.id.etAge);
			etAge.setText(equipment.getAge());

			// prepare button handlers
			mapItButton = (Button) rootView.findViewById(R.id.btMapIt);
			mapItButton.setOnClickListener(MapItOnClickListener);



			// prep data for dynamic insertion
			populateDataObject();

			addCustomLinearLayouts();

			// setFieldsReadOnly covers only the fixed fields above. The custom rows are added just
			// before this.
			if (readOnly) setFieldsReadOnly();
			else
			{
				// The trailing 1 and 2 pick the equipment or the maintenance custom schema,
				// matching objectTypeId.
				addSchemaButton(ResourceHelper.formattedString(getActivity(), R.string.ManageCustomInput, new int[]
						{ R.string.Equipment }), 1);
				addSchemaButton(ResourceHelper.formattedString(getActivity(), R.string.ManageCustomInput, new int[]
						{ R.string.Maintenance }), 2);
			}

			// Hide the name field for equipment with status 49
			if (equipment.getStatus() == 49L)
			{
				etEquipmentName.setVisibility(View.GONE);
			}

		}

		return rootView;
	}


	/**
	 * Disable editing the text fields of equipment 
	 */
	public void setFieldsReadOnly()
	{
		setReadOnly(etEquipmentName);
		setReadOnly(etEquipmentDesc);
		setReadOnly(etMake);
		setReadOnly(etModel);
		setReadOnly(etSerial);
		setReadOnly(etUnitNumber);
		setReadOnly(etVolts);
		setReadOnly(etAge);
	}


	@Override
	public void save()
	{
		if (readOnly) return;
		// Reload before copying the text fields in. Values not on this screen, such as ids and
		// timestamps, then come from the database rather than from the copy loaded when the view
		// was built.
		equipment = dataSource.getEquipmentWithLocalId((int) equipment.getId());

		equipment.setEquipmentName(etEquipmentName.getText().toString());
		equipment.setDescription(etEquipmentDesc.getText().toString());
		equipment.setMake(etMake.getText().toString());
		equipment.setModelNumber(etModel.getText().toString());
		equipment.setSerialNumber(etSerial.getText().toString());
		equipment.setUnitNumber(etUnitNumber.getText().toString());
		equipment.setVoltsPhase(etVolts.getText().toString());
		equipment.setAge(etAge.getText().toString());
		// Custom JSON is written only after a change, so an untouched form keeps the stored JSON.
		if (customDataChanged) equipment.setJsonUIData_equip(dataObject.toString());
		// The returned record replaces the field, so later saves and Map It work from the stored
		// copy.
		equipment = dataSource.updateEquipment(equipment);


	}
	
	@Override
	public void refreshDisplay()
	{
		((EquipmentDetailActivity) callingActivity).refreshFragment(); 
	}

	@Override
	public void loadObjectValues()
	{
		// Reload the equipment from the database so it is up-to-date
		int equipId = (int) localEquipment.getId();
		// Local ids are cast to int, so they must fit in int range.
		equipment = dataSource.getEquipmentWithLocalId(equipId);

		// used to detect remote updates
		startingServerDate = equipment.getTimeStamp_Updated();

	}



}
