package com.rendanex.android.equipmentlocator.ui.main;

import android.app.ListFragment;
import android.os.Bundle;

import com.rendanex.android.equipmentlocator.BaseActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;

/**
 * Base of the screens that open one object and list what belongs to it in R.id.container. As on
 * MainActivity, the sort reaches the list only through its "sortId" argument, so each refresh
 * builds a new list fragment.
 */
public abstract class ListMainActivity extends BaseActivity {

    public EL_DataSource dataSource;

    /**
     * Even ids pick a sort; picking the same sort again moves to the odd id above it.
     */
    int sortId = 0;

    private ListFragment fragment;

    /**
     * A new list fragment with these arguments and the opened object added to them.
     */
    protected abstract ListFragment newListFragment(Bundle arguments);

    /**
     * Reads the opened object again, so edits made on other screens show.
     */
    protected abstract void reloadObject();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new EL_DataSource(this);
        dataSource.open();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadObject();
        refreshDisplay();
    }

    @Override
    protected void onDestroy() {
        dataSource.close();
        super.onDestroy();
    }

    public void refreshDisplayWithSortId(int newSortId) {
        if (sortId == newSortId) {
            newSortId += 1;
        }
        sortId = newSortId;
        refreshDisplay();
    }

    public void refreshDisplay() {
        Bundle arguments = new Bundle();
        arguments.putInt("sortId", sortId);
        ListFragment newFragment = newListFragment(arguments);
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }
        getFragmentManager().beginTransaction().add(R.id.container, newFragment).commit();
        fragment = newFragment;
    }
}
