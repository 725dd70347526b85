/*
 * Hosts a BuildingDetailFragment and returns the building to its caller. The data source opens in
 * onCreate and closes in onDestroy. Each onResume rebuilds the fragment from the intent's
 * building, reloaded from the database by local id, so values saved elsewhere appear when the user
 * returns. onBackPressed hands the fragment's building back as the RESULT_OK extra under the
 * ".model.Building" key.
 */
package com.rendanex.android.equipmentlocator.ui.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.rendanex.android.equipmentlocator.BaseActivity;
import com.rendanex.android.equipmentlocator.MainActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.ui.main.BuildingMainActivity;
import com.rendanex.android.equipmentlocator.ui.preferences.ELPreferenceActivity;
import com.rendanex.android.equipmentlocator.utility.ActivityHelp;

public class BuildingDetailActivity extends BaseActivity {

	BuildingDetailFragment fragment;
	EL_DataSource dataSource;
	Bundle buildingBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		dataSource = new EL_DataSource(this);
		dataSource.open();
	}
	
	/**
	 * Also called through the fragment's refreshDisplay. A new fragment replaces whatever
	 * detailContainer held. The intent's extras bundle is overwritten with the fresh row, so later
	 * calls start from that saved copy.
	 */
	public void refreshFragment() {
		
		fragment = new BuildingDetailFragment();
		buildingBundle = getIntent().getExtras();
        Building building = buildingBundle.getParcelable(".model.Building");
        // Only the parcel's id is used; every other value comes from the stored row.
        building = dataSource.getBuildingWithLocalId((int) building.getId());
        buildingBundle.putParcelable(".model.Building", building);
        fragment.setArguments(buildingBundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.detailContainer, fragment);
        ft.commit();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_detail;
	}

	public void onResume() {

		// Runs on every resume, so coming back from settings, help or the map screen rebuilds the
		// fragment with current data.
		refreshFragment();
		super.onResume();
	}

	public void onDestroy() {

		dataSource.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.action_home) {

			Context context = getApplicationContext();
			Intent intent = new Intent(context, MainActivity.class);
			// Clear the activities above the main one
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		} else if (id == R.id.action_settings) {
			Intent settingsIntent = new Intent();
			settingsIntent.setClass(this, ELPreferenceActivity.class);
			// PREFS_REQUEST_CODE is inherited from BaseActivity.
			startActivityForResult(settingsIntent, PREFS_REQUEST_CODE);

			return true;
		} else if (id == R.id.action_help) {
			Intent helpIntent = new Intent(this, ActivityHelp.class);
			startActivityForResult(helpIntent, 0);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void onBackPressed() {

		// fragment is assigned by refreshFragment during onResume, so it exists once the activity
		// has resumed.
		Building building = fragment.building;

		Intent passBuildingBackIntent = new Intent(getApplicationContext(),
				BuildingMainActivity.class);
		passBuildingBackIntent.putExtra(".model.Building", building);
		// The result is set before finish so that the caller receives the building as the returned
		// extra.
		setResult(RESULT_OK, passBuildingBackIntent);
		finish();
		super.onBackPressed();
	}
}
