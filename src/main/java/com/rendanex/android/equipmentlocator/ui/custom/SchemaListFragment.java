/*
 * Shows the custom fields of a building, a piece of equipment or equipment maintenance as a list,
 * and deletes a field through a long-press context menu. The host passes objectTypeId and the
 * record as arguments; onCreate reads them, and onActivityCreated parses the record's JSON schema
 * into schemaObjects and binds it to a SchemaArrayAdapter. A delete edits schemaObjects in place,
 * rewrites the schema and UI data through the host SchemaActivity, then notifies the adapter. Taps
 * reach the host through the Callacks reference set in onAttach.
 */
package com.rendanex.android.equipmentlocator.ui.custom;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment lists the custom fields of a building or piece of equipment and handles a context menu to delete individual fields
 */

public class SchemaListFragment extends ListFragment {
	private static final String TAG = "CustomList";
	
	public Building building;
	public Equipment equipment;
	public int objectTypeId;
	/**
	 * The parsed entries of the schema's "fields" array; the adapter wraps this same list, so
	 * removing from it and calling refreshList updates the rows.
	 */
	List<JSONObject> schemaObjects;
	SchemaArrayAdapter mAdapter;
	EL_DataSource dataSource;
	
	private Callacks activity;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle arguments = getArguments();
		// 0 means building; 1 and 2 both read equipment, and 2 selects the maintenance schema in
		// populateSchemaObjects.
		objectTypeId = arguments.getInt("objectTypeId", 0);
		
		if (objectTypeId == 0){
			building = arguments.getParcelable("building");
		}
		else {
			equipment = arguments.getParcelable("equipment");
		}
		
		// Opened here and closed in onDestroy, so it is usable for the fragment's whole lifetime.
		dataSource= new EL_DataSource(this.getActivity().getApplicationContext());
		dataSource.open();
	}
	
	/**
	 * Expects text like {"fields":[{...},{...}]}. The list is replaced only after "fields" parses,
	 * so on null, empty or malformed schema text the exception is swallowed and schemaObjects
	 * keeps its earlier value, null on first load.
	 */
	public void populateSchemaObjects() {
		String jsonString;
		if (objectTypeId == 0){
			jsonString = building.getJsonUISchema();
		} else if (objectTypeId == 1){
			jsonString = equipment.getJsonUISchema_equip();
		} else {
			jsonString = equipment.getJsonUISchema_maint();
		}
		
		//get array of fields
		try {
			JSONObject data = new JSONObject(jsonString);
			JSONArray array = data.getJSONArray("fields");
			schemaObjects = new ArrayList<JSONObject>();
			for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
				schemaObjects.add(object);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onDestroy() {	
		dataSource.close();
		super.onDestroy();
	}
	
	private void refreshDisplay() {
		
		populateSchemaObjects();
		
		// Null here means the schema never parsed; no adapter is set, so the list stays empty.
		if(schemaObjects == null){ //No custom attributes
			Log.e("EL", "No Custom Schema Attributes to Display");
			return; 
		}
		
		mAdapter = new SchemaArrayAdapter(getActivity(), R.layout.list_item_with_icon,
				schemaObjects);
				
		setListAdapter(mAdapter);
	}
	
	/**
	 * Only redraws from schemaObjects and does not reread the schema, so callers must edit
	 * schemaObjects first, as delete does.
	 */
	public void refreshList(){
		mAdapter.notifyDataSetChanged();
		Log.d("EL", "Refreshed Custom Schema List");
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so getListView finds the inflated list; registering it makes
		// long presses open the menu built in onCreateContextMenu.
		getListView().setLongClickable(true);
		registerForContextMenu(getListView());
		refreshDisplay();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.custom_list_fragment,parent, false);
		v.findViewById(R.id.customFieldsListHeader).setVisibility(View.VISIBLE); //make the add button visible
		return v;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);	
		MenuInflater inflater = getActivity().getMenuInflater();
		if(view == getListView()) {
			inflater.inflate(R.menu.list_context, menu);
		}	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.item_delete:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			// info.position indexes the adapter, so delete receives the same instance that
			// schemaObjects holds.
			delete((JSONObject)(getListView().getItemAtPosition(info.position)));
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * Deletion touches three places in order: the in-memory list, the stored schema's "fields",
	 * and the stored values keyed by attributeName. A field with no attributeName changes nothing.
	 */
	public void delete(JSONObject fieldToDelete){
		String attributeName = "";
		try {
			attributeName = fieldToDelete.getString("attributeName");
		} catch (JSONException e) {
			Log.e("EL", "Error getting field for deletion: " + e);
			return;
		}
		try {
			SchemaActivity activity = (SchemaActivity) getActivity();
			// JSONObject does not override equals, so this removes by identity, which works
			// because the object came from this list.
			schemaObjects.remove(fieldToDelete);			
			JSONObject schema = new JSONObject(activity.getJSONSchema());
			JSONArray array = schema.getJSONArray("fields");
			// The stored schema is reparsed from the host rather than rebuilt from schemaObjects,
			// and entries are matched by attributeName.
			for(int i = 0; i < array.length(); i++){
				if(array.getJSONObject(i).getString("attributeName").equals(attributeName))
					array.remove(i);
			}
			activity.setJSONSchema(schema.toString());
			
			// Building and equipment values sit in one UI data object keyed by attributeName;
			// maintenance values are spread over maintenance records, so that removal is handed to
			// the host.
			if (objectTypeId == 0 || objectTypeId == 1){
				JSONObject uiData = new JSONObject(activity.getJSONUIData());
				uiData.remove(attributeName);
				activity.setJSONUIData(uiData.toString());
			}
			else {//is maintenance, need to delete this attribute from all maints relating to this equipment
				activity.deleteFieldInMaintenanceData(equipment, attributeName);
			}

			refreshList();		
			Log.d("EL", "Deleted custom field " + attributeName);
		} catch (Exception e){
			Log.e("EL", "Error deleting custom field " + attributeName + ": " + e);
		}
	}
	
	//called when user selects item in list
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// position matches schemaObjects because the adapter wraps that list.
		JSONObject item = schemaObjects.get(position);
		
		activity.onItemSelected(item);	
	}
	
	//implemented by the host activity to handle selected items
	public interface Callacks{
		public void onItemSelected(JSONObject item);
	}
	
	//set's reference to call back activity
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The host activity must implement Callacks, otherwise this cast throws when the fragment
		// attaches.
		this.activity = (Callacks) activity;
	}
}
