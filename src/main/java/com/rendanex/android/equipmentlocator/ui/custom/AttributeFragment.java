/*
 * Shows and edits one attribute entry from the host's JSON UI schema. onCreate reads the object
 * type, attribute name and owner from the arguments. onCreateView finds the matching field in the
 * host's schema and fills in the label. It then shows either the option list, when the field has
 * pickerOptions, or min and max boxes for a "number" field, and populateSchemaObjects copies the
 * options into selectionObjects. Saving writes the label and limits back through the host's
 * setJSONSchema and leaves the screen; a context-menu delete removes an option from both the list
 * and the stored schema. The host must be an AttributeActivity that implements Callacks.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributeFragment extends ListFragment {

	/**
	 * Holds the option objects from the parsed pickerOptions; list positions index into it, and it
	 * is null for fields that are not selections.
	 */
	List<JSONObject> selectionObjects;
	SelectionArrayAdapter mAdapter;
	EditText etLabel;
	EditText etMin, etMax;
	EL_DataSource dataSource;
	public int objectTypeId;
	public Building building;
	public Equipment equipment;
	/**
	 * Set only for selection fields; populateSchemaObjects reads its pickerOptions.
	 */
	JSONObject dropDownObject;
	public String attributeName;
	/**
	 * Becomes true once the matching field has a pickerOptions array. It decides which controls
	 * are shown and makes save leave the options alone.
	 */
	public boolean isSelection = false;

	// Container Activity must implement this interface**************************
	public interface Callacks {

		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(JSONObject selection);
	}

	/**
	 * Set in onAttach and used to pass list clicks to the host.
	 */
	private Callacks activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		objectTypeId = 0;

		Bundle args = getArguments();
		objectTypeId = args.getInt("objectTypeId", 0);
		attributeName = args.getString("attributeName");
		if (objectTypeId == 0) {
			this.building = args.getParcelable("building");

		} else {
			equipment = args.getParcelable("equipment");
		}

		openDB();
	}

	/**
	 * The connection opened here is closed in onDestroy.
	 */
	public void openDB() {
		dataSource = new EL_DataSource(getActivity());
		// open the database connection
		dataSource.open();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.custom_edit_fragment, container,
				false);

		// Any JSON error here is swallowed, which leaves the rest of the inflated views in their
		// layout defaults.
		try {

			AttributeActivity activity = (AttributeActivity) getActivity();

			JSONObject dataObject = new JSONObject(activity.getJSONSchema());

			JSONArray fields = dataObject.getJSONArray("fields");
			for (int i = 0, l = fields.length(); i < l; i++) {
				JSONObject tempDropDownObject = fields.getJSONObject(i);

				String aName = tempDropDownObject.getString("attributeName");

				if (aName.equals(attributeName)) {
					
					String attributeType = tempDropDownObject
							.getString("attributeType");

					// Strip the trailing character (the ":" appended on save)
					String theLabel = tempDropDownObject.getString("label");
					// For example, a stored label "Size:" is shown as "Size".
					String newLabel = theLabel.substring(0, theLabel.length()-1);

					etLabel = (EditText) view.findViewById(R.id.etLabel);

					etLabel.setText(newLabel);

					TextView heading = (TextView) view
							.findViewById(R.id.infoHeader);

					try {
						// getJSONArray throws when the key is missing, so isSelection stays false
						// for plain fields.
						if (tempDropDownObject.getJSONArray("pickerOptions") != null) isSelection = true;
					} catch (Exception e) {
					}
					
					// The header is hidden first and shown again only for selection fields.
					view.findViewById(R.id.selectionListHeader).setVisibility(
							View.GONE);
					
					if (isSelection) {
						heading.setText("Custom Drop Down Input");
						view.findViewById(R.id.addButton).setVisibility(
								View.VISIBLE);
						view.findViewById(R.id.selectionListHeader)
								.setVisibility(View.VISIBLE);

						dropDownObject = tempDropDownObject;

					} else if (attributeType.equals("number")) {
						heading.setText("Custom Number Input");
						view.findViewById(R.id.minMaxLayout).setVisibility(
								View.VISIBLE);

						etMin = (EditText) view.findViewById(R.id.etMin);
						etMin.setText(Long.toString(tempDropDownObject
								.getLong("minValue")));
						etMax = (EditText) view.findViewById(R.id.etMax);
						etMax.setText(Long.toString(tempDropDownObject
								.getLong("maxValue")));
					}
				}
			}

		} catch (Exception e) {
		}

		// Now the save button click listener

		Button save = (Button) view.findViewById(R.id.saveButton);
		save.setOnClickListener(SaveClickListener);

		// This must follow the loop because it needs isSelection and dropDownObject, which the
		// loop sets.
		populateSchemaObjects();
		return view;
	}

	/**
	 * Does nothing for fields that are not selections; otherwise it copies each pickerOptions
	 * entry in order.
	 */
	public void populateSchemaObjects() {

		if (!isSelection)
			return;

		try {
			JSONArray pickerOptions = dropDownObject
					.getJSONArray("pickerOptions");
			selectionObjects = new ArrayList<JSONObject>();

			for (int i = 0; i < pickerOptions.length(); i++) {
				JSONObject selectionObject;
				selectionObject = pickerOptions.getJSONObject(i);
				selectionObjects.add(selectionObject);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds the whole fragment through the host rather than updating this instance.
	 */
	public void refreshDisplay() {
		((AttributeActivity)getActivity()).refreshFragment();
	}

	/**
	 * With no options, no adapter is set and the list stays empty.
	 */
	private void refreshSelectionList() {

		if ((selectionObjects == null) || (selectionObjects.size() == 0))
			return;

		mAdapter = new SelectionArrayAdapter(getActivity(),
				R.layout.list_item_with_icon, selectionObjects);

		setListAdapter(mAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Long clicks are enabled so that a held list item opens the context menu registered
		// below.
		ListView listView = getListView();
		listView.setLongClickable(true);

		this.registerForContextMenu(listView);

		refreshSelectionList();
	}

	View.OnClickListener SaveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			save();
		}
	};

	/**
	 * Appends ":" to the label, so "Size" is stored as "Size:", which is the character
	 * onCreateView strips. If either limit box is not a whole number, parsing throws before
	 * setJSONSchema, so neither the label nor the limits are stored.
	 */
	public void save() {

		AttributeActivity activity = (AttributeActivity) getActivity();

		try {

			JSONObject dataObject = new JSONObject(activity.getJSONSchema());
			JSONArray fields = dataObject.getJSONArray("fields");

			for (int i = 0, l = fields.length(); i < l; i++) {
				JSONObject tempDropDownObject = fields.getJSONObject(i);

				String aName = tempDropDownObject.getString("attributeName");

				if (aName.equals(attributeName)) {
					String theLabel = etLabel.getText()+":";
					tempDropDownObject.put("label", theLabel);

					String attributeType = tempDropDownObject
							.getString("attributeType");

					if (isSelection) {

					} else if (attributeType.equals("number")) {

						tempDropDownObject.put("minValue", Long.parseLong(etMin.getText().toString()));
						tempDropDownObject.put("maxValue", Long.parseLong(etMax.getText().toString()));
					}

					// Stores the schema once for each matching field.
					activity.setJSONSchema(dataObject.toString());
				}
			}

		} catch (Exception e) {
		}

		// Leaves the screen whether or not the save succeeded.
		getActivity().onBackPressed();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		// Only the list view gets the delete menu.
		if (v == getListView())
			inflater.inflate(R.menu.list_context, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.item_delete:
			AdapterView.AdapterContextMenuInfo acMenuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			JSONObject object = (JSONObject) getListView()
					.getItemAtPosition(acMenuInfo.position);

			// Removed by identity, because JSONObject does not override equals.
			selectionObjects.remove(object);

			delete(object);

			mAdapter.notifyDataSetChanged();
			return true;

		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Within each matching field, removes the first option whose id equals the given one and
	 * stores the schema straight away. Nothing is stored when no id matches.
	 */
	public void delete(JSONObject object) {

		CustomBaseActivity activity = (CustomBaseActivity) getActivity();

		try {

			int selectionId = object.getInt("id");

			JSONObject dataObject = new JSONObject(activity.getJSONSchema());
			JSONArray fields = dataObject.getJSONArray("fields");

			for (int i = 0, l = fields.length(); i < l; i++) {
				JSONObject tempDropDownObject = fields.getJSONObject(i);

				String aName = tempDropDownObject.getString("attributeName");

				// First find the drop down
				if (aName.equals(attributeName)) {

					JSONArray pickerOptions = tempDropDownObject
							.getJSONArray("pickerOptions");

					// Now find the selection
					for (int j = 0, l2 = pickerOptions.length(); j < l2; j++) {
						JSONObject selectionObject;
						
							selectionObject = pickerOptions.getJSONObject(j);
							int optionId = selectionObject.getInt("id");

							if (optionId == selectionId) {
								pickerOptions.remove(j);
								activity.setJSONSchema(dataObject.toString());
								break;
							}
						

					}

				}

			}

		} catch (JSONException e1) {
			Log.e("EL", "Error getting selection for deletion: " + e1);
		}

	}

	@Override
	public void onDestroy() {
		dataSource.close();
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes selectionObjects, the list the adapter was built from.
		JSONObject clickedSelection = selectionObjects.get(position);

		activity.onItemSelected(clickedSelection);
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// A host that does not implement Callacks causes a ClassCastException here.
		activity = (Callacks) a;
	}

}
