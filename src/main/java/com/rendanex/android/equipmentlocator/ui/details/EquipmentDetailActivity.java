/*
 * Hosts an EquipmentDetailFragment and returns its equipment to the caller. The data source lives
 * from onCreate to onDestroy. Each onResume builds a new fragment from the intent extras and swaps
 * it into detailContainer. refreshFragment also reloads the row by local id into the equipment
 * field, while the bundle given to the fragment keeps the intent's parcel. onBackPressed sends the
 * fragment's equipment back as the RESULT_OK extra under ".model.Equipment".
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
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.ui.main.EquipmentMainActivity;
import com.rendanex.android.equipmentlocator.ui.preferences.ELPreferenceActivity;
import com.rendanex.android.equipmentlocator.utility.ActivityHelp;

public class EquipmentDetailActivity extends BaseActivity {

    EquipmentDetailFragment fragment;
    EL_DataSource dataSource;
    Bundle equipmentBundle;
    /**
     * Holds the row last loaded by refreshFragment; onBackPressed returns the fragment's object
     * instead.
     */
    Equipment equipment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        dataSource = new EL_DataSource(this);
        dataSource.open();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_detail;
    }

    public void refreshFragment() {
    	
    	fragment = new EquipmentDetailFragment();
		equipmentBundle = getIntent().getExtras();
		Equipment checkEquipment = equipmentBundle.getParcelable(".model.Equipment");
		// The database lookup uses only the parcel's id, and its result is kept in the equipment
		// field.
		equipment = dataSource.getEquipmentWithLocalId((int) checkEquipment.getId());
		// The bundle keeps the parcel read from the intent, so the fragment receives that object,
		// not the row loaded just above.
		equipmentBundle.putParcelable(".model.Equipment", checkEquipment);
        fragment.setArguments(equipmentBundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace discards any fragment already in detailContainer, so repeated resumes leave just
        // one.
        ft.replace(R.id.detailContainer, fragment);
        ft.commit();
    }

    public void onResume() {
    	
    	// Running on every resume rebuilds the fragment after returning from settings, help or any
    	// child screen.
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

        // This local variable shadows the field, so the value returned is the fragment's, not the
        // row reloaded in refreshFragment.
        Equipment equipment = fragment.equipment;

        Intent passEquipmentBackIntent = new Intent(getApplicationContext(), EquipmentMainActivity.class);
        passEquipmentBackIntent.putExtra(".model.Equipment", equipment);
        // Set before finish so the caller receives the equipment as the returned extra.
        setResult(RESULT_OK, passEquipmentBackIntent);
        finish();
        super.onBackPressed();
    }
}
