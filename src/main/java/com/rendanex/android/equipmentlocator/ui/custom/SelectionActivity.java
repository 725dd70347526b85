/*
 * Hosts a SelectionFragment for one custom field, named by attributeName, of a building or a piece
 * of equipment. onCreate reads the extras and opens the data source; each onResume calls
 * refreshFragment, which reloads the record from the database and installs a new fragment carrying
 * it, so changes saved while another screen was in front show on return. The options menu leads
 * home, to settings and to help.
 */
package com.rendanex.android.equipmentlocator.ui.custom;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.rendanex.android.equipmentlocator.BaseActivity;
import com.rendanex.android.equipmentlocator.MainActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.ui.preferences.ELPreferenceActivity;
import com.rendanex.android.equipmentlocator.utility.ActivityHelp;

/**
 * This activity holds a fragment (SelectionFragment) for a custom field of either a building or a piece of equipment,depending
 * on which is passed into the activity in the extras
 */

public class SelectionActivity extends BaseActivity {

	/**
	 * selectionId holds the "id" extra, 0 when absent, and is passed unchanged to the fragment.
	 */
	public int objectTypeId, selectionId;
	public Building building;
	public Equipment equipment;
	public String attributeName;
	/**
	 * Opened in onCreate and closed in onDestroy; onResume always follows onCreate, so it is open
	 * whenever refreshFragment runs.
	 */
	public EL_DataSource dataSource;
	
	SelectionFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getIntent().getExtras();
		objectTypeId = bundle.getInt("objectTypeId", 0);
		attributeName = bundle.getString("attributeName");
		selectionId = bundle.getInt("id", 0);
		
		// Any nonzero objectTypeId, including maintenance, reads "equipment"; refreshFragment
		// dereferences the matching record, so the extras must carry it.
		if (objectTypeId == 0){
			building = bundle.getParcelable("building");
		}
		else {
			equipment = bundle.getParcelable("equipment");
		}
		
		dataSource= new EL_DataSource(this);
		dataSource.open();

	}
	

	@Override
	protected void onResume(){
		super.onResume();
		
		refreshFragment();
	}
	
	@Override
    protected void onDestroy() {	
		dataSource.close();
        super.onDestroy();
    }
	
	public void refreshFragment(){		
		FragmentManager fm = getFragmentManager();
		
		SelectionFragment frag = new SelectionFragment();	
		Bundle args = new Bundle();
		args.putInt("id", selectionId);
		args.putInt("objectTypeId", objectTypeId);
		args.putString("attributeName", attributeName);
		
		if(objectTypeId == 0){
			// Only the parcelled copy's local id is used, to fetch the current row before handing
			// it to the fragment.
			building = dataSource.getBuildingWithLocalId((int)building.getId());
			args.putParcelable("building", building);
		}
		else{
			equipment = dataSource.getEquipmentWithLocalId((int)equipment.getId());
			args.putParcelable("equipment", equipment);
		}
			
		frag.setArguments(args);

		// The old fragment is removed, and replace also drops one restored after a rotation, keeping
		// a single fragment in R.id.detailContainer.
		if(fragment != null){
			fm.beginTransaction().remove(fragment).commit();
			fragment = null;
		}

		fm.beginTransaction().replace(R.id.detailContainer, frag).commit();    	    	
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
			// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity in the task and finishes
			// the activities above it, this one included.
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

		// Items not handled above go to the base class.
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected int getLayoutResource() {
		// This layout must contain R.id.detailContainer, the container refreshFragment replaces
		// into.
		return R.layout.activity_detail;
	}

	
	
}
