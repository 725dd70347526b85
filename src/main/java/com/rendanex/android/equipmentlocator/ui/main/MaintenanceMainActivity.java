/*
 * onCreate reads the record from the intent and hands it to a MaintenancePager, which becomes the
 * adapter of the R.id.pager ViewPager. The pager builds the details and photos pages on demand.
 * Only the maintenance extra is read here.
 */
package com.rendanex.android.equipmentlocator.ui.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.rendanex.android.equipmentlocator.BaseActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.model.Maintenance;

/**
 * Opens the maintenance record passed under ".model.Maintenance" (with its ".model.Equipment") on
 * two pages, its details and its photos.
 */
public class MaintenanceMainActivity extends BaseActivity {

    /**
     * Kept in a field so the same adapter that updates the photo count is the one attached to the
     * ViewPager.
     */
    MaintenancePager pager;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_maintenance_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Maintenance maintenance = getIntent().getParcelableExtra(".model.Maintenance");
        // The pager uses the record's local and remote ids for its photo page.
        pager = new MaintenancePager(getSupportFragmentManager(), maintenance);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(pager);
    }
}
