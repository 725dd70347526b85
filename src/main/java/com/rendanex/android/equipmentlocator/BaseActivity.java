/*
 * Base screen for the app's activities. Each subclass supplies a layout, and onCreate sets it,
 * opens the private "preferences" store into sp, installs the toolbar as the action bar when the
 * layout has one, and starts Crashlytics crash reporting. The shared options menu sends the home,
 * settings and help items to their screens. isNetworkConnected lets subclasses check for a live
 * connection before doing network work.
 */
package com.rendanex.android.equipmentlocator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.rendanex.android.equipmentlocator.ui.preferences.ELPreferenceActivity;
import com.rendanex.android.equipmentlocator.utility.ActivityHelp;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public abstract class BaseActivity extends AppCompatActivity {

    protected static final String TAG = "EL_LOG";
    /**
     * Request codes passed to startActivityForResult, so a returning result can be matched to the
     * screen that was launched; they run from 1000 in steps of one.
     */
    protected static final int PREFS_REQUEST_CODE = 1000;
    protected static final int BUILD_REQUEST_CODE = 1001;
    protected static final int EQUIP_REQUEST_CODE = 1002;
    protected static final int MAINT_REQUEST_CODE = 1003;
    protected SharedPreferences sp;
    protected Toolbar toolbar;

    /**
     * Called from onCreate before a subclass's own onCreate body runs, so the returned id must not
     * depend on fields that subclass sets there.
     */
    protected abstract int getLayoutResource ();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());

        sp = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // findViewById returns null when the layout has no view with this id, hence the check; sp
        // and toolbar are ready for subclasses once super.onCreate returns.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        Fabric.with(this, new Crashlytics());
    }

    protected void setActionBarIcon(int iconRes) {
        // Needs a layout that has a toolbar, since toolbar stays null otherwise.
        toolbar.setNavigationIcon(iconRes);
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
        final int id = item.getItemId();

        // Handle Action Bar items
        if (id == R.id.action_home) {
            Context context = getApplicationContext();
            Intent intent = new Intent(context, MainActivity.class);
            // CLEAR_TOP finishes the activities above an existing MainActivity in the task instead
            // of stacking a new one over them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            return true;
        } else if (id == R.id.action_settings) {
            // Create a new Intent to launch the preferences activity
            Intent intent = new Intent();
            intent.setClass(this, ELPreferenceActivity.class);
            // PREFS_REQUEST_CODE lets the settings screen's result be told apart from other
            // launched screens.
            this.startActivityForResult(intent, PREFS_REQUEST_CODE);
            return true;
        } else if (id == R.id.action_help) {
            // Request code 0 is not one of the named codes above.
            startActivityForResult(new Intent(this, ActivityHelp.class), 0);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks if a network is available
     */
    protected boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so null is checked before
        // isConnected.
        return (info != null && info.isConnected()); // Network is connected
    }
}
