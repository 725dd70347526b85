package com.rendanex.android.equipmentlocator.ui.main;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rendanex.android.equipmentlocator.model.Maintenance;
import com.rendanex.android.equipmentlocator.ui.details.MaintenanceDetailFragment;
import com.rendanex.android.equipmentlocator.ui.photo.PhotoFragment;

/**
 * The two pages of a maintenance record: its details and its photos, whose title carries the
 * photo count.
 */
public class MaintenancePager extends FragmentPagerAdapter {

    private final Maintenance maintenance;
    private int photoCount = 0;

    public MaintenancePager(FragmentManager fm, Maintenance maintenance) {
        super(fm);
        this.maintenance = maintenance;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new MaintenanceDetailFragment();
        }
        return PhotoFragment.newInstance(position, 2, maintenance.getLocalId(), maintenance.getRemoteId(), this);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Details" : "Photos (" + photoCount + ")";
    }

    /**
     * The titles are redrawn after the current layout pass, as the photo page sets the count while
     * it is being built.
     */
    public void setPhotoCount(int count) {
        photoCount = count;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
