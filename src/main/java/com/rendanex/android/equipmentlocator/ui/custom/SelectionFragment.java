/*
 * Edits the text of one picker option inside a custom-field JSON schema stored on a building or an
 * equipment record. onCreate reads the target object, the field name and the option id from the
 * arguments, then opens the data source. onCreateView parses the schema, finds the field whose
 * attributeName matches and, inside its pickerOptions, the option whose id matches, and shows that
 * option's text in etLabel. save and delete walk the same fields-to-pickerOptions path, write the
 * whole modified schema back through setJSONSchema, and then trigger the activity's back
 * navigation. objectTypeId decides which of three schema strings getJSONSchema and setJSONSchema
 * read and write.
 */
package com.rendanex.android.equipmentlocator.ui.custom;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectionFragment extends Fragment {

	/**
	 * Opened in openDB from onCreate and closed in onDestroy, so it stays open for the fragment's
	 * lifetime.
	 */
	EL_DataSource dataSource;
	Activity callingActivity;
	/**
	 * Assigned only in onCreateView, and only when a matching option is found; save reads its
	 * text.
	 */
	EditText etLabel;

	public Building building;
	public Equipment equipment;
	public int objectTypeId; // 0 = Building, 1 = Equipment, 2 = Maintenance
	public String attributeName;
	public int selectionId; // id of the picker option being edited

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		callingActivity = getActivity();
		objectTypeId = 0;

		// The arguments must be present and carry objectTypeId, id, attributeName, and a building
		// or equipment parcel.
		Bundle inputs = this.getArguments();
		objectTypeId = inputs.getInt("objectTypeId", 0);
		selectionId = inputs.getInt("id", 0);
		attributeName = inputs.getString("attributeName");

		// Only 0 loads the building parcel; 1 and 2 both load equipment and differ only in which
		// schema string is used.
		if (objectTypeId == 0) {
			building = inputs.getParcelable("building");
		} else {
			equipment = inputs.getParcelable("equipment");
		}

		openDB();
	}

	/**
	 * Any value other than 0 or 1 falls to the maintenance schema, so objectTypeId 2 returns
	 * getJsonUISchema_maint().
	 */
	private String getJSONSchema() {

		String jsonString = null;

		if (objectTypeId == 0) {
			jsonString = building.getJsonUISchema();
		} else if (objectTypeId == 1) {
			jsonString = equipment.getJsonUISchema_equip();
		} else {
			jsonString = equipment.getJsonUISchema_maint();
		}

		return jsonString;
	}

	/**
	 * Re-reads the row by local id before setting the schema, so other columns keep their stored
	 * values instead of the parcel's older copy. The reloaded object then replaces the field.
	 */
	private void setJSONSchema(String jsonString) {

		if (objectTypeId == 0) {
			building = dataSource
					.getBuildingWithLocalId((int) building.getId());
			building.setJsonUISchema(jsonString);
			dataSource.updateBuilding(building);
		} else if (objectTypeId == 1) {
			equipment = dataSource.getEquipmentWithLocalId((int) equipment
					.getId());
			equipment.setJsonUISchema_equip(jsonString);
			dataSource.updateEquipment(equipment);
		} else {
			equipment = dataSource.getEquipmentWithLocalId((int) equipment
					.getId());
			equipment.setJsonUISchema_maint(jsonString);
			dataSource.updateEquipment(equipment);
		}
	}

	public void openDB() {

		dataSource = new EL_DataSource(callingActivity);
		dataSource.open();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.custom_edit_fragment, container,
				false);

		TextView tv = (TextView) view.findViewById(R.id.infoHeader);
		// The shared edit layout is retitled here, and its list controls are hidden further down,
		// so only the single label box remains.
		tv.setText("Selection Text Input");

		try {
			JSONObject schemaObj = new JSONObject(getJSONSchema());
			JSONArray fields = schemaObj.getJSONArray("fields");

			for (int iField = 0; iField < fields.length(); iField++) {

				JSONObject jsonField = fields.getJSONObject(iField);
				String fieldName = jsonField.getString("attributeName");

				// Only fields whose attributeName equals the argument are searched; if several
				// share the name, each one is scanned.
				if (fieldName.equals(attributeName)) {

					// find the picker option with this id
					JSONArray selections = jsonField
							.getJSONArray("pickerOptions");

					for (int iSelection = 0; iSelection < selections.length(); iSelection++) {
						JSONObject jsonSelection = selections
								.getJSONObject(iSelection);

						// The break ends only the inner option loop, so the first option with the
						// id wins within each matching field.
						if (jsonSelection.getInt("id") == selectionId) {
							etLabel = (EditText) view.findViewById(R.id.etLabel);
							String textValue = jsonSelection.getString("text");
							etLabel.setText(textValue);
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			// Any JSON error, such as an empty schema, a missing key or a non-numeric id, is
			// swallowed. The view is still returned and the label keeps its layout text.
			;
		}
		
		Button button = (Button) view.findViewById(R.id.saveButton);
		button.setOnClickListener(SaveClickListener);
		
		//hide selection list
		view.findViewById(android.R.id.list).setVisibility(View.GONE);
		view.findViewById(R.id.addButton).setVisibility(View.GONE);
		view.findViewById(R.id.selectionListHeader).setVisibility(View.GONE);
		
		return view;
	}
	
	View.OnClickListener SaveClickListener = new View.OnClickListener() {
		public void onClick(View theView) {
			save();
		}
	};

	/**
	 * Parses the stored schema again and edits the matching option in place. For example, with
	 * {"fields":[{"attributeName":"Color","pickerOptions":[{"id":3,"text":"Red"}]}]}, selectionId
	 * 3 and the label "Blue", the same JSON is saved with "text":"Blue".
	 */
	public void save() {

		try {
			JSONObject schemaObj = new JSONObject(getJSONSchema());
			JSONArray fields = schemaObj.getJSONArray("fields");

			for (int iField = 0; iField < fields.length(); iField++) {

				JSONObject jsonField = fields.getJSONObject(iField);
				String fieldName = jsonField.getString("attributeName");

				if (fieldName.equals(attributeName)) {

					// find the picker option with this id
					JSONArray selections = jsonField
							.getJSONArray("pickerOptions");

					for (int iSelection = 0; iSelection < selections.length(); iSelection++) {
						JSONObject jsonSelection = selections
								.getJSONObject(iSelection);

						if (jsonSelection.getInt("id") == selectionId) {
							String selectionLabel = etLabel.getText()
									.toString();
							jsonSelection.put("text", selectionLabel);
							// Persisting before navigating back lets the previous screen read the
							// updated schema.
							setJSONSchema(schemaObj.toString());
							callingActivity.onBackPressed();
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Removing at index iSelection is consistent because the loop breaks right after the removal,
	 * before any shifted element would be visited.
	 */
	public void delete() {

		try {
			JSONObject schemaObj = new JSONObject(getJSONSchema());
			JSONArray fields = schemaObj.getJSONArray("fields");

			for (int iField = 0; iField < fields.length(); iField++) {

				JSONObject jsonField = fields.getJSONObject(iField);
				String fieldName = jsonField.getString("attributeName");

				if (fieldName.equals(attributeName)) {

					// find the picker option with this id
					JSONArray selections = jsonField
							.getJSONArray("pickerOptions");

					for (int iSelection = 0; iSelection < selections.length(); iSelection++) {
						JSONObject jsonSelection = selections
								.getJSONObject(iSelection);

						if (jsonSelection.getInt("id") == selectionId) {
							selections.remove(iSelection);
							setJSONSchema(schemaObj.toString());
							callingActivity.onBackPressed();
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			;
		}
	}

	public void onDestroy() {

		// Closes the connection that openDB opened in onCreate.
		dataSource.close();
		super.onDestroy();
	}
}
