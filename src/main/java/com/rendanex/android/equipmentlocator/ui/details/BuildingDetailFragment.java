/*
 * Shows one building's fixed fields and its custom fields in text boxes and writes edits back to
 * the database. onCreate takes the building parcel from the arguments and opens the data source.
 * onCreateView reloads the row by id, chooses read-only mode from ownership, fills the views, and
 * then calls the inherited helpers for the custom fields and, for owners, the schema button. save
 * copies every box into a freshly loaded row and updates it. The map button saves first so
 * GoogleMapsActivity gets current values, and refreshDisplay asks BuildingDetailActivity to
 * rebuild this fragment.
 */
package com.rendanex.android.equipmentlocator.ui.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.maps.GoogleMapsActivity;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.User;
import com.rendanex.android.equipmentlocator.utility.DetailFragment;
import com.rendanex.android.equipmentlocator.utility.ResourceHelper;

public class BuildingDetailFragment extends DetailFragment {

	/**
	 * Request code passed with the map intent when starting GoogleMapsActivity for a result.
	 */
	private final static int MAP_REQUEST_CODE = 1005;

	EditText etName;
	EditText etDesc;
	Button mapItButton;
	EditText etAdd1;
	EditText etAdd2;
	EditText etCity;
	EditText etState;
	EditText etZip;
	EditText etCountry;
	EditText etConName;
	EditText etPhone;
	EditText etEmail;

	/**
	 * Only its id is read, in loadObjectValues; the inherited building field holds the row
	 * reloaded from the database.
	 */
	Building localBuilding;
	Bundle buildingBundle;
	/**
	 * Update timestamp of the row as it was when loadObjectValues ran.
	 */
	String startingServerDate;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		callingActivity = getActivity();

		buildingBundle = this.getArguments();
		// 0 is the same value that the schema button receives further down for buildings.
		objectTypeId = 0;

		if (buildingBundle != null) {
			localBuilding = buildingBundle.getParcelable(".model.Building");
		}

		openDB();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Must run before the ownership check, because the owner id comes from the reloaded row
		// rather than the argument parcel.
		loadObjectValues();

		// Read-only when the signed-in user's id differs from the owner id; for example, user 7
		// viewing a building owned by user 12 gets read-only fields.
		readOnly = (User.currentUserId(getActivity()) != building.getOwnerId());

		View rootView = inflater.inflate(R.layout.building_detail_fragment, container, false);

		if (building != null) {
			
			parentLayout = (LinearLayout) rootView.findViewById(R.id.buildingDetailContainer);
			
			// Identifier and sync fields from the shared layout are hidden, leaving only
			// user-editable ones.
			hideView(rootView, R.id.etLocalId);
			hideView(rootView, R.id.etRemoteId);
			hideView(rootView, R.id.etOwnerId);
			hideView(rootView, R.id.etRemoteDate);
			hideView(rootView, R.id.etUuid);

			etName = (EditText) rootView.findViewById(R.id.etBuildingName);
			etName.setText(building.getBuildingName());

			etDesc = (EditText) rootView.findViewById(R.id.etBuildingDesc);
			etDesc.setText(building.getDescription());

			etAdd1 = (EditText) rootView.findViewById(R.id.etAddress1);
			etAdd1.setText(building.getAddress1());

			etAdd2 = (EditText) rootView.findViewById(R.id.etAddress2);
			etAdd2.setText(building.getAddress2());

			etCity = (EditText) rootView.findViewById(R.id.etCity);
			etCity.setText(building.getCity());

			etState = (EditText) rootView.findViewById(R.id.etState);
			etState.setText(building.getState());

			etZip = (EditText) rootView.findViewById(R.id.etZip);
			etZip.setText(building.getZip());
			// A postal code keyboard, so zips with letters or dashes can be typed.
			etZip.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			
			etCountry = (EditText) rootView.findViewById(R.id.etCountry);
			etCountry.setText(building.getCountry());

			etConName = (EditText) rootView.findViewById(R.id.etContactName);
			etConName.setText(building.getContactName());

			etPhone = (EditText) rootView.findViewById(R.id.etContactPhone);
			etPhone.setText(building.getContactPhone());
			// Phone-number keypad for the contact phone.
			etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
			
			etEmail = (EditText) rootView.findViewById(R.id.etContactEmail);
			etEmail.setText(building.getContactEmail());

			mapItButton = (Button) rootView.findViewById(R.id.btMapIt);
			mapItButton.setOnClickListener(MapItOnClickListener);
			
			populateDataObject();
			addCustomLinearLayouts();
			
			if (readOnly) {
				setFieldsReadOnly();
			} else {
				// The label string is formatted with the Building resource as its argument; the 0
				// matches objectTypeId set in onCreate.
				String manageRsrc = ResourceHelper.formattedString(getActivity(), R.string.ManageCustomInput, new int[] { R.string.Building });
				addSchemaButton(manageRsrc, 0);
			}
			
			// Checked after the read-only branch, so it also applies to owners.
			if (building.getStatus() == 49) { 
				etName.setFocusable(false); // status 49: lock name edits but not other fields

			}
		}
		return rootView;
	}

	public void setFieldsReadOnly() {

		// readOnly fields:
		setReadOnly(etName);
		setReadOnly(etDesc);
		setReadOnly(etAdd1);
		setReadOnly(etAdd2);
		setReadOnly(etCity);
		setReadOnly(etState);
		setReadOnly(etZip);
		setReadOnly(etCountry);
		setReadOnly(etConName);
		setReadOnly(etPhone);
		setReadOnly(etEmail);
	}

	public void refreshDisplay() {

		((BuildingDetailActivity)callingActivity).refreshFragment();
	}
	
	/**
	 * Read-only users return without writing. The row is re-read by id so any column not shown
	 * here keeps its stored value. Custom JSON is written only when customDataChanged is set, and
	 * the object returned by updateBuilding replaces building.
	 */
	public void save() {

		if (readOnly) {
			return;
		}

		building = dataSource.getBuildingWithLocalId((int) building.getId());
		building.setBuildingName(etName.getText().toString());
		building.setDescription(etDesc.getText().toString());
		building.setAddress1(etAdd1.getText().toString());
		building.setAddress2(etAdd2.getText().toString());
		building.setCity(etCity.getText().toString());
		building.setState(etState.getText().toString());
		building.setZip(etZip.getText().toString());
		building.setCountry(etCountry.getText().toString());

		building.setContactName(etConName.getText().toString());
		building.setContactPhone(etPhone.getText().toString());
		building.setContactEmail(etEmail.getText().toString());

		if (customDataChanged) {
			building.setJsonUIData(dataObject.toString());
		}

		building = dataSource.updateBuilding(building);
	}

	public void loadObjectValues() {

		// Only the id of the argument parcel is used to fetch the current row.
		int localId = (int) localBuilding.getId(); 
		building = dataSource.getBuildingWithLocalId(localId);
		startingServerDate = building.getTimeStamp_Updated();
	}

	View.OnClickListener MapItOnClickListener = new View.OnClickListener() {
		public void onClick(View theView) {
			// Saves first, so the building passed to the map carries the on-screen edits.
			save();
			Intent mapIntent;
			mapIntent = new Intent(callingActivity, GoogleMapsActivity.class);
			mapIntent.putExtra(".model.Building", building);
			startActivityForResult(mapIntent, MAP_REQUEST_CODE);
		}
	};
}
