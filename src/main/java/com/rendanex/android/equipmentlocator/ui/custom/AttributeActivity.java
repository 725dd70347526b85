/*
 * Edits one custom attribute in the JSON UI schema of a building or an equipment item. onCreate
 * reads the object type, attribute name and owner from the intent and opens the data source. Each
 * resume rebuilds an AttributeFragment from a freshly loaded record. Adding an option through the
 * dialog appends an entry with the next free id to that attribute's pickerOptions, stores the
 * schema through the base class's setJSONSchema and rebuilds the fragment. Tapping an option opens
 * SelectionActivity for its id, and the options menu leads to the main screen, preferences or
 * help.
 */
package com.rendanex.android.equipmentlocator.ui.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.rendanex.android.equipmentlocator.MainActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.ui.preferences.ELPreferenceActivity;
import com.rendanex.android.equipmentlocator.utility.ActivityHelp;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttributeActivity extends CustomBaseActivity implements
		AttributeFragment.Callacks {

	AttributeFragment fragment;
	/**
	 * Matched against each field's "attributeName" in the schema's "fields" array.
	 */
	public String attributeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

		// 0 means the owner is a building; any other value means the "equipment" extra is read,
		// and the base class then picks the equipment or maintenance schema by the exact value.
		objectTypeId = extras.getInt("objectTypeId", 0);
		attributeName = extras.getString("attributeName");

		if (objectTypeId == 0) {
			this.building = extras.getParcelable("building");

		} else {
			equipment = extras.getParcelable("equipment");
		}

		// Kept open until onDestroy, because refreshFragment and the base class's setters read and
		// write through it.
		dataSource = new EL_DataSource(this);
		dataSource.open();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_detail;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fragment is rebuilt on each resume so that changes saved on other screens, such as
		// SelectionActivity, appear here.
		refreshFragment();
	}

	@Override
	protected void onDestroy() {
		dataSource.close();
		super.onDestroy();
	}

	/**
	 * The owner is reloaded by local id so the new fragment receives the stored schema rather than
	 * the one in the original parcel.
	 */
	public void refreshFragment() {

		AttributeFragment myFragment = new AttributeFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("objectTypeId", objectTypeId);
		arguments.putString("attributeName", attributeName);

		if (objectTypeId == 0) {
			building = dataSource.getBuildingWithLocalId((int) building.getId());
			arguments.putParcelable("building", building);
		} else {
			equipment = dataSource.getEquipmentWithLocalId((int) equipment.getId());
			arguments.putParcelable("equipment", equipment);
		}
		myFragment.setArguments(arguments);

		// Execute a transaction, replacing any existing fragment
		// with this one inside the frame.
		if (fragment != null){
			getFragmentManager().beginTransaction().remove(fragment).commit();
			fragment = null;
		}
		getFragmentManager().beginTransaction()
				.replace(R.id.detailContainer, myFragment).commit();
		// Kept so that the next refresh can remove this instance before adding its replacement.
		fragment = myFragment;
	}

	public void addClick(View v) {

		// Asks for the text of a new option with word capitalisation; OK passes the text to
		// addTextSelection, and Cancel just closes the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Set Selection Title");
		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_WORDS);

		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String value = input.getText().toString();

				addTextSelection(value);

			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
						dialog.cancel();
					}
				});

		AlertDialog theDialog = alert.create();
		theDialog.show();
	}

	/**
	 * Returns one more than the largest "id" found; ids 1, 4 and 2 give 5, and an empty array
	 * gives 1. If an entry has no integer id, the scan stops there and returns the largest id seen
	 * so far plus one.
	 */
	public int getNewSelectionId(JSONArray oldPickerOptions) {
		
		int newId = 0;
		try {
			for (int i = 0; i < oldPickerOptions.length(); i++) {
				JSONObject selectionObject;
			
					selectionObject = oldPickerOptions.getJSONObject(i);
					Integer optionId = selectionObject.getInt("id");
					 if (optionId > newId) newId = optionId;
			}

		} catch (Exception e) {
		}
		
		return newId+1;
	}

	/**
	 * Adds the option to the pickerOptions of each field whose attributeName matches, then writes
	 * the whole schema back and rebuilds the fragment. If any JSON step throws, for example when a
	 * matching field has no pickerOptions, the error is logged and nothing is saved.
	 */
	public void addTextSelection(String value) {

		try {

			JSONObject dataObject = new JSONObject(getJSONSchema());
			JSONArray fields = dataObject.getJSONArray("fields");

			for (int i = 0, l = fields.length(); i < l; i++) {
				JSONObject tempDropDownObject = fields.getJSONObject(i);

				String aName = tempDropDownObject.getString("attributeName");

				if (aName.equals(attributeName)) {
					JSONArray oldPickerOptions = tempDropDownObject
							.getJSONArray("pickerOptions");

					// Need to configure for type...
					JSONObject newObject = new JSONObject();
					newObject.put("text", value);
					newObject.put("id", getNewSelectionId(oldPickerOptions));
					oldPickerOptions.put(newObject);
				}

			}

			// This runs even when no field matched, which stores the same schema again.
			setJSONSchema(dataObject.toString());

			refreshFragment();

		} catch (Exception e) {
			Log.e("EL", "Error adding selection " + value + " to " + attributeName + ": " + e);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.action_home) {
			Context context = getApplicationContext();

			Intent launchMainIntent = new Intent(context, MainActivity.class);
			// CLEAR_TOP reuses an existing MainActivity in the back stack and finishes the screens
			// above it.
			launchMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(launchMainIntent);
			return true;
		}

		if (id == R.id.action_settings) {

			Intent intent = new Intent();
			intent.setClass(this, ELPreferenceActivity.class);
			startActivityForResult(intent, PREFS_REQUEST_CODE);
			return true;
		}

		if (id == R.id.action_help) {

			Intent i = new Intent(this, ActivityHelp.class);
			startActivityForResult(i, 0);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Callacks callback from the fragment. It passes the type, attribute name, owner and option id
	 * to SelectionActivity, and launches nothing when the option has no integer "id".
	 */
	@Override
	public void onItemSelected(JSONObject object) {

		Intent detailIntent = new Intent(this, SelectionActivity.class);
		detailIntent.putExtra("objectTypeId", objectTypeId);
		detailIntent.putExtra("attributeName", attributeName);

		if (objectTypeId == 0) {
			detailIntent.putExtra("building", building);

		} else {
			detailIntent.putExtra("equipment", equipment);
		}
		
		int selectionId = 0;
		try {
			selectionId = object.getInt("id");
		} catch (Exception e) {
			return;
		}

		detailIntent.putExtra("id", selectionId);

		startActivityForResult(detailIntent, 5);

	}
}
