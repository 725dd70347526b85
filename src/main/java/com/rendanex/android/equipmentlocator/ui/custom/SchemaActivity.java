package com.rendanex.android.equipmentlocator.ui.custom;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.rendanex.android.equipmentlocator.MainActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.Maintenance;
import com.rendanex.android.equipmentlocator.ui.preferences.ELPreferenceActivity;
import com.rendanex.android.equipmentlocator.utility.ActivityHelp;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This activity holds a fragment (SchemaListFragment) that contains a list of custom fields for either a building or a piece of equipment,depending
 * on which is passed into the activity in the extras
 */

public class SchemaActivity extends CustomBaseActivity implements SchemaListFragment.Callacks {
	
	@SuppressWarnings("unused")
	private static final String TAG = "CustomSchemaActivity";
	private static final int PREFS_REQUEST_CODE = 1000;
	private SchemaListFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getIntent().getExtras();
		// objectTypeId 0 means the building's own fields, 1 the equipment's fields and 2 the
		// maintenance fields of that equipment. Any value other than 0 reads the "equipment"
		// extra.
		objectTypeId = bundle.getInt("objectTypeId", 0);
		
		if (objectTypeId == 0){
			building = bundle.getParcelable("building");
		}
		else if (objectTypeId == 1){
			equipment = bundle.getParcelable("equipment");
		}
		else {
			equipment = bundle.getParcelable("equipment");
		}

		// Opened here and closed in onDestroy. refreshDisplay and the schema edits below need it
		// open for the whole life of the activity.
		dataSource= new EL_DataSource(this);
		dataSource.open();

	}		

	@Override
	protected void onResume(){
		super.onResume();
		
		// The list is rebuilt on every resume, so changes saved in AttributeActivity appear on
		// return.
		refreshDisplay();

	}

	@Override
	protected void onDestroy() {	
		dataSource.close();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();	
	}
	
	/**
	 * Reloads the building or equipment from the database and replaces the list fragment, because
	 * the fragment reads its schema from the object passed in its arguments.
	 */
	public void refreshDisplay(){

		FragmentManager fm = getFragmentManager();
		
		SchemaListFragment frag = new SchemaListFragment();			
		Bundle args = new Bundle();
		
		args.putInt("objectTypeId", objectTypeId);
		
		if(objectTypeId == 0){
			// The object is read again by local id because schema edits are saved to the database,
			// and the copy held here would still carry the old schema.
			building = dataSource.getBuildingWithLocalId((int)building.getId());
			args.putParcelable("building", building);
		}
		else{
			equipment = dataSource.getEquipmentWithLocalId((int)equipment.getId());
			args.putParcelable("equipment", equipment);
		}
			
		frag.setArguments(args);

		// The old fragment is removed first, and replace also drops one restored after a rotation,
		// so only one list sits in R.id.container.
		if(fragment != null){
			fm.beginTransaction().remove(fragment).commit();
			fragment = null;
		}

		fm.beginTransaction().replace(R.id.container, frag).commit();    	    	
		fragment = frag;
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {    	
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if(id == R.id.action_home){
			Context context = getApplicationContext();

			Intent myIntent = new Intent(context, MainActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);

			return true;
		}
		else if (id == R.id.action_settings) {
			Intent myIntent = new Intent();
			myIntent.setClass(this, ELPreferenceActivity.class);
	        startActivityForResult(myIntent, PREFS_REQUEST_CODE);

			return true;
		}
		else if (id == R.id.action_help){
			Intent myIntent = new Intent(this, ActivityHelp.class);
			startActivityForResult(myIntent, 0);

			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	//called by fragment when an item is clicked
	@Override
	public void onItemSelected(JSONObject schemaItem) {
		Intent myIntent = new Intent(this, AttributeActivity.class);		
		
		myIntent.putExtra("objectTypeId", objectTypeId);
		
		// Every type other than 0 works on the equipment object, maintenance fields included.
		if(objectTypeId == 0){
			myIntent.putExtra("building", building);
		}
		else{
			myIntent.putExtra("equipment", equipment);
		}
		
		// If the item has no "attributeName", AttributeActivity is not started.
		try {			
			myIntent.putExtra("attributeName", schemaItem.getString("attributeName"));
		} catch (Exception e) {
			return;
		}
		
    	startActivityForResult(myIntent, 5);
	}
	
	//create alert dialogue to allow user to choose which type of custom field to create
	public void addClick(View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add Input");
		// The option positions 0 to 2 are the input codes passed to requestTextFromUser. "Cancel"
		// (3) falls to the default case and does nothing.
		final CharSequence[] options = {"Text", "Number", "Drop Down", "Cancel"};		
		builder.setItems(options, new DialogInterface.OnClickListener() {	    		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
					case 0:
						requestTextFromUser(0);
						break;
					case 1:
						requestTextFromUser(1);
						break;
					case 2:
						requestTextFromUser(2);	
						break;
					default:
						break;
				}
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
    
	}	
	
	//input - 0 -> add text field input
	//input - 1 -> add number field input
	//input - 2 -> add drop down input
	//requests text from user and converts to a field for display based on the input
	public void requestTextFromUser(final int input){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if (input == 0){
			builder.setTitle("Set Text Field Title");
		} else if (input == 1) {
			builder.setTitle("Set Number Field Title");
		} else {
			builder.setTitle("Set Drop Down Field Title");
		}

		final EditText dialogInput = new EditText(this);
		dialogInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		
		builder.setView(dialogInput);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
		    public void onClick(DialogInterface dialog, int whichButton) {
				// The text is not checked, so an empty title gives the label ":".
				addTextInputToSchema(dialogInput.getText().toString(), input);
		    }
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		        dialog.cancel();
		    }
		});

		builder.show();
	}
	
	
	/**
	 * Adds a field to the schema and an empty value for it in the matching UI data. Any exception
	 * ends the method silently, and a schema saved before the failure is kept.
	 */
	public void addTextInputToSchema(String name, int inputId){
		try {
			String schema = getJSONSchema();
			
			if (schema == null || schema.length() == 0 ){	//Empty schema - need to add basic structure
				schema = "{\"fields\":[]}";
			}
				
			Random rand = new Random();
			// nextInt(99999990) returns 0 to 99999989, so the name is 1 to 99999990.
			int randomInt = 1 + rand.nextInt(99999990); //create random integer that becomes attribute name
			
			String varName = Integer.toString(randomInt);

			//flesh out schema
			JSONObject data = new JSONObject(schema);
			
			JSONArray array = data.getJSONArray("fields");

			JSONObject newInput = new JSONObject();
			if (inputId == 0){
				newInput.put("attributeType", "string");
			} else if (inputId == 1) {
				newInput.put("attributeType", "number");
				newInput.put("minValue", -9999999L);
				newInput.put("maxValue", 9999999L);
			} else {
				JSONArray pickerOptions = new JSONArray();
				// A drop down is stored as type "number" with a "pickerOptions" array. The array's
				// presence, not the type, is what marks it as a drop down in SchemaArrayAdapter.
				newInput.put("attributeType", "number");
				newInput.put("pickerOptions", pickerOptions);
			}
			newInput.put("inputCellLabelsPositionOffset", 40);
			newInput.put("datasource","custom");
			// Every label ends with ":". SchemaArrayAdapter drops the last character to show the
			// bare title, e.g. "Room:" is shown as "Room".
			newInput.put("label",name + ":");
			newInput.put("outputTextAlignment","left");
			newInput.put("attributeName", varName);
			array.put(newInput);
			
			//save schema
			data.put("fields", array);
			setJSONSchema(data.toString());
			
			// For types 0 and 1 the values live in the object's own UI data. For type 2 each
			// matching maintenance entry gets the key instead.
			if (objectTypeId == 0 || objectTypeId == 1){ //add associated entry in UIData
				String uiData = getJSONUIData();
				
				if (uiData == null || uiData.length() == 0 ){	//Check if uiData is  empty. If so, add basic JSON structure
					uiData = "{}";
				}
				
				data = new JSONObject(uiData);
				data.put(varName, "");
				setJSONUIData(data.toString());
				
			}else if (objectTypeId == 2) {	//add associated entry to any maintenance entries that have the same equipment id's				
				addNewFieldToMaintenanceData(equipment, varName);
			}

			// This runs before onItemSelected so that the reloaded equipment or building, which
			// now holds the new field, is the one passed on.
			refreshDisplay();
			if (inputId == 2)	{	//go to selection page
				onItemSelected(newInput);
			}
			
		} catch (Exception e) {
		}
	}
	
	private void addNewFieldToMaintenanceData(Equipment equip, String attributeName){
		List<Maintenance> pendingMaintenances;
		
		String whereClause;
		
		// An equipment_id of -1 matches maintenance by local id only. Otherwise either the local
		// id or equipment_id matches. Only entries with numStatus 1 or 49 are updated.
		if (equip.getEquipment_id() == -1){
			whereClause = "((numStatus = 1) || (numStatus = 49)) AND (fkEquipment_Id_Local = " + equip.getId()+ ") ";
		}
		else{
			whereClause = "((numStatus = 1) || (numStatus = 49)) AND ((fkEquipment_Id_Local = " + equip.getId() + ") || ( fkEquipment_Id = " + equip.getEquipment_id() + ")) ";
		}	
		pendingMaintenances = dataSource.findFilteredMaintenance(whereClause, null);
		
		//loop through each maintenance and add in blank string for new attribute
		for (int position = 0; position < pendingMaintenances.size(); position++){
			// A failure on one entry skips it and the loop goes on with the rest.
			try{
			Maintenance item = pendingMaintenances.get(position);		
			
			String uiData = item.getJsonUIData_maint();
			
			if (uiData == null || uiData.length() == 0){	//Check if uiData is  empty. If so, add basic JSON structure
				uiData = "{}";
			}
			
			JSONObject data = new JSONObject(uiData);
			
			data.put(attributeName, "");
				    
			item.setJsonUIData_maint(data.toString());
			
			
			//update this maintenance object
			dataSource.updateMaintenance(item);
			
			} catch (Exception e){
			}
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_main;
	}
}
