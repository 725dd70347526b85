/*
 * Home screen that lists buildings and keeps the local database in step with the server. onCreate
 * builds and opens the database; onResume redraws the list and shows the login screen when no user
 * is set and the last login skip is over a day old. For a known user, onResume prepares an APISync
 * and starts a repeating timer. Each timer tick hops to the UI thread to run sync, which starts a
 * pull and a faster check timer; checkSync watches the pull count, starts the push, and when the
 * push count is empty stops polling and stores the sync date. The sort popup rebuilds the building
 * list fragment with a sort id, and the distance sort first fetches the device location through
 * Google Play services and writes each building's distance to the database.
 */
package com.rendanex.android.equipmentlocator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.rendanex.android.equipmentlocator.data.EL_DBOpenHelper;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.User;
import com.rendanex.android.equipmentlocator.sync.APISync;
import com.rendanex.android.equipmentlocator.ui.add.BuildingAddActivity;
import com.rendanex.android.equipmentlocator.ui.list.BuildingListFragment;
import com.rendanex.android.equipmentlocator.ui.main.BuildingMainActivity;
import com.rendanex.android.equipmentlocator.ui.preferences.ELPreferenceActivity;
import com.rendanex.android.equipmentlocator.ui.user.UserLoginActivity;
import com.rendanex.android.equipmentlocator.utility.ActivityHelp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Hides the base TAG, so this activity's log lines carry their own tag.
     */
    private static final String TAG = "MainActivity";

    /**
     * Same values as the base constants, which these shadow inside this class.
     */
    private static final int  PREFS_REQUEST_CODE = 1000;
    private static final int  BUILD_REQUEST_CODE = 1001;

    /**
     * The list fragment last committed by refreshDisplay; checkSync calls refreshList on it after
     * a pull.
     */
    private BuildingListFragment fragment;

    public EL_DataSource dataSource;
    APISync apiSync ;

    /**
     * syncTimer runs sync at the preference interval; syncCheckTimer exists only while a sync is
     * running and polls checkSync.
     */
    Timer syncTimer;
    Timer syncCheckTimer;

    private EL_DBOpenHelper dbhelper = null;

    /**
     * Rebuilt by each getCurrentLocation call; onDestroy disconnects it if it is still connected.
     */
    GoogleApiClient mGoogleApiClient;

    private boolean activityPaused = false;

    /**
     * Set once the upgrade toast has been shown, so later syncs in this activity's life do not
     * repeat it.
     */
    private boolean equipmentSlotsMessageShown = false;

    /**
     * Sort id handed to the list fragment. Choosing the sort already in use adds one, e.g. name
     * twice gives 0 then 1, and a third name pick gives 0 again.
     */
    private int buildingSortId = 0;

    /**
     * Set by the closest sort, so locationChanged applies sort id 4 once the location arrives and
     * then clears it.
     */
    Boolean doToggleSorting = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MSB onCreate");

        // dbhelper is an instance field that starts at null, so this block runs in every onCreate
        // of a new instance, including after a rotation.
        if (dbhelper == null) {
            //Build the database:
            Context context = this.getApplicationContext();
            dbhelper = EL_DBOpenHelper.getInstance(context);

            try {
                dbhelper.createDataBase(context);
            } catch (IOException ioe) {
                // An IOException here becomes an Error, ending the app rather than running without
                // a database.
                throw new Error("Unable to create database");
            }

            try {
                dbhelper.openDataBase(context);
            } catch (SQLException sqle) {
                throw sqle;
            }
        }
        dataSource = new EL_DataSource(this);

        // Opened here and closed in onDestroy, so dataSource is usable for the whole life of the
        // activity.
        dataSource.open();
    }



    @Override
    protected void onResume() {
        Log.d(TAG, "MSB onResume");
        super.onResume();
        activityPaused = false;
        // Runs after activityPaused is cleared, because refreshDisplay returns without redrawing
        // while it is set.
        refreshDisplay ();

        SharedPreferences sharedPref = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Both keys default to -1 when never stored, and a negative user id means no user.
        int loginBack = sharedPref.getInt("loginBack", -1);
        int currentUserId = sharedPref.getInt("currentUserId", -1);

        if (currentUserId < 0) {
            // skipLoginTime defaults to 0, so a device that never skipped login counts as far past
            // the limit and shows the login screen.
            Long elapsedTime = System.currentTimeMillis() - sharedPref.getLong("skipLoginTime", 0);
            // 1000 * 60 * 60 * 24 = 86,400,000 ms, which is one day and fits in an int.
            if (elapsedTime > (1000 * 60 * 60 * 24)) {      //24 hours
                // Request code 1 is not one of the named codes.
                startActivityForResult(new Intent(this, UserLoginActivity.class), 1);
            }
        } else {
            User currentUser = dataSource.getCurrentUserById(currentUserId);
            // The sync timer is only started below when a user id is set, so apiSync is already
            // assigned whenever sync() or checkSync() reads it. A sync still running keeps its
            // APISync, so checkSync can finish it and no second sync starts beside it.
            if (apiSync == null || !apiSync.syncing) {
                apiSync = new APISync(this, currentUser);
            }
            // Clears the suspend flag that onDestroy sets on an APISync.
            apiSync.suspendSync = false;
        }

        //Reset out of login screen flag:
        if (loginBack == 1) {
            // Only a stored 1 is reset to 0; other values are left as they are.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("loginBack", 0); // value to store
            editor.apply();
        }

        if (currentUserId > -1) {
            // Runs on every resume; setUpSyncTimer cancels any earlier timer first, so resumes do
            // not stack timers.
            setUpSyncTimer();
        }
    }

    public void sync() {
    
        // A tick already posted to the UI thread after onDestroy finds syncTimer null and does
        // nothing.
        if (syncTimer == null) { return; }
        int currentUserId = (int) User.currentUserId(this);
        if (currentUserId < 0) {
            Log.d(TAG, "Skipping Sync: UserId Not Set");

            return;
        }
        // Skips while an earlier sync is still running; checkSync clears the flag only when the
        // push has finished.
        if (apiSync.syncing) {
            Log.d(TAG, "Skipping Sync: Still Syncing");

            return;
        }
        if (!isNetworkConnected()) {
            Log.d(TAG, "Skipping Sync: No Network Connection");

            return;
        }

        Log.v(TAG, "Syncing User " + currentUserId);

        // Get the current user setup for syncing
        User currentUser = dataSource.getCurrentUserById(currentUserId);
        // A fresh APISync for each sync, so its counts and flags start anew; the previous one is
        // known not to be syncing by the check above.
        apiSync = new APISync(this, currentUser) ;
        String lastSyncDate = currentUser.getlastSyncDate();

        // A user that is not valid gets no sync and no check timer, and the next tick tries again.
        if (currentUser.getIsValid()) {
            // Set before pullAll, so a tick that arrives while the pull runs is skipped.
            apiSync.syncing = true;

            // If user syncs on this device before a last sync time is found, use a blank
            // date to get all items
            if (lastSyncDate != null && !lastSyncDate.equals("")) {
                apiSync.lastSyncDate = lastSyncDate ;
            }

            // Progress of the pull is read by polling from the check timer below, not through a
            // callback.
            apiSync.pullAll();

            // Daemon timer whose task first runs 3 s from now and then every 4 s, each time
            // posting checkSync to the UI thread.
            syncCheckTimer = new Timer(true);
            syncCheckTimer.schedule( new syncCheckTimerTask() , 3000, 4000);
        }

    }

    public void checkSync() {

        // Two phases, chosen by apiSync.syncPull: during the pull it waits for the pull count to
        // reach zero, then refreshes the list and starts the push; otherwise it waits for the push
        // count to reach zero and ends the sync. A null syncCheckTimer makes the condition false.
        if ((syncCheckTimer!=null) & apiSync.syncing) {
            if (apiSync.syncPull) {
                if (apiSync.syncPullObjectCount <= 0) {
                    // fragment was set by refreshDisplay in onResume, which runs before the sync
                    // timer is started.
                    fragment.refreshList();
                    apiSync.pushAll();
                }
            } else {
                if (apiSync.syncPushObjectCount <= 0) {
                    apiSync.syncing = false;
                    // Cancelling and nulling the check timer ends polling, and with syncing false
                    // the next sync tick can start a new sync.
                    syncCheckTimer.cancel();
                    syncCheckTimer = null;
                    // Read only once the push has finished; the toast shows at most once per
                    // activity instance.
                    if (apiSync.equipmentSlotsFull && !equipmentSlotsMessageShown) {
                        equipmentSlotsMessageShown = true;
                        Toast.makeText(this
                                , "Unable to sync new Equipment. Please Upgrade Account on Equipment Locator Website."
                                , Toast.LENGTH_LONG).show();
                    }

                    // Store the sync date reported by the sync as the user's last sync date
                    User currentUser = dataSource.getCurrentUserById(User.currentUserId(this)) ;
                    // The next sync reads this stored date and sets it on its new APISync before
                    // pullAll.
                    currentUser.setLastSyncDate(apiSync.lastSyncDate);
                    dataSource.updateUser(currentUser);

                    Log.d(TAG, "Sync Completed");
                }
            }
        }
    }

    public void setUpSyncTimer () {
        Log.d(TAG, "Starting Sync Timer");

        SharedPreferences sharedPref = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Interval in seconds, 30 by default; 30 gives a first run after 1 s and then a period of
        // 30,000 ms.
        int syncInterval = sharedPref.getInt("syncInterval", 30); //seconds
        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
        }

        syncTimer = new Timer(true);
        // schedule needs a positive period, so the stored interval must be at least 1.
        syncTimer.schedule( new syncTimerTask() , 1000, (syncInterval*1000) );
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "MSB onDestroy");

        // Timers are cancelled first; a tick already posted to the UI thread then finds the timer
        // fields null and sync and checkSync do nothing.
        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
        }
        if (syncCheckTimer != null) {
            syncCheckTimer.cancel();
            syncCheckTimer = null;
        }

        if (apiSync != null) {
            // Puts the APISync into a suspended, idle state with zero counts before its own data
            // source is closed.
            apiSync.suspendSync = true;
            apiSync.syncing = false;
            apiSync.syncPushObjectCount = 0;
            apiSync.syncPullObjectCount = 0;

            if (apiSync.dataSource != null) {
                apiSync.dataSource.close();
            }
        }
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        // Closed last, after the APISync's data source.
        dataSource.close();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "MSB onPause");

        // Makes refreshDisplay skip rebuilding the fragment while the activity is not in the
        // foreground.
        activityPaused = true;
        super.onPause();
    }

    public void refreshDisplayWithSortId (int sortId) {
        // With 2 in use, picking 2 gives 3, and picking 2 again gives 2, since 3 differs from it.
        if (buildingSortId == sortId) {
            sortId += 1;
        }
        buildingSortId = sortId;
        refreshDisplay ();
    }

    public void refreshDisplay () {
        if (activityPaused) {
            return;
        }

        // A new fragment is built on each refresh, and the sort id reaches it only through its
        // arguments bundle.
        BuildingListFragment newFragment = new BuildingListFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("sortId", buildingSortId);
        newFragment.setArguments(arguments);

        // The old fragment is removed in its own transaction, and replace also drops one restored
        // after a rotation, so only one list sits in R.id.container.
        if (null != fragment) {
            getFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commit();
            fragment = null;
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.container, newFragment)
                .commit();

        fragment = newFragment;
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
            // Unlike the base class, SINGLE_TOP is used, so when this activity is already on top
            // the home item reuses it instead of starting a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(intent);
            return true;
        } else if (id == R.id.action_settings) {
            // Create a new Intent to launch the preferences activity
            Intent intent = new Intent();
            intent.setClass(this, ELPreferenceActivity.class);
            this.startActivityForResult(intent, PREFS_REQUEST_CODE);
            return true;
        } else if (id == R.id.action_help) {
            startActivityForResult(new Intent(this, ActivityHelp.class), 0);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /********************************************
     *                                          *
     * Callback when a list item is tapped      *
     *                                          *
     ********************************************/
    public void onItemSelected(Building building) {
        Intent intent = new Intent(this, BuildingMainActivity.class);
        // The chosen building is passed under the key ".model.Building".
        intent.putExtra(".model.Building", building);
        this.startActivityForResult(intent, BUILD_REQUEST_CODE);
    }

    /********************************************
     *                                          *
     * Add Button Click Handler                 *
     *                                          *
     ********************************************/
    public void addClick(View view) {
        Intent intent = new Intent(this, BuildingAddActivity.class);
        // NO_HISTORY keeps the add screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        this.startActivityForResult(intent, BUILD_REQUEST_CODE);
    }

    /********************************************
     *                                          *
     * Sort Spinner Handler                     *
     *                                          *
     ********************************************/
    public void sortClick(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_building_sort, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                final int id = item.getItemId();
                if (id == R.id.action_sort_building_name) {
                    // Menu items map to sort ids 0, 2, 4 and 6 for name, date, distance and owner.
                    refreshDisplayWithSortId(0);    // sort by name
                } else if (id == R.id.action_sort_building_modified) {
                    refreshDisplayWithSortId(2);  // sort by date
                } else if (id == R.id.action_sort_building_closest) {
                    // sort by closest: start by getting current location
                    doToggleSorting = true;         // sort once the location is known
                    // Sorting waits for the location; locationChanged applies sort id 4 when the
                    // client connects.
                    getCurrentLocation ();

                } else if (id == R.id.action_sort_building_own) {
                    // Writes each building's owner flag to the database before the list is
                    // rebuilt, so the owner sort reads current values.
                    populateIsOwner ();
                    refreshDisplayWithSortId(6);    // sort by Owner
                }
                return true;
            }
        });
        popup.show();
    }

    /*
        MAP STUFF
     */
    public void getCurrentLocation () {

        // A new client is built on every call, after the previous one is let go. onConnected then
        // reads the last known location once.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // connect returns at once; the result arrives later through onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();

    }

    /*
        location is that of the device
     */
    public void populateDistanceToCL(Location location) {

        if (location == null) {
            return;
        }

        // Get SharedPreferences, if exists
        SharedPreferences sharedPref = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int currentUserId = sharedPref.getInt("currentUserId", -1);

        // The int user id from preferences is joined into the SQL filter text; only buildings with
        // numStatus 1 for that user are updated, and a missing user gives userId = -1.
        String filterString = "((numStatus = 1) AND (userId = " + currentUserId + "))";
        List<Building> fbldgs = dataSource.findFilteredBuildings(filterString, null);
        for (int idx = 0; idx < fbldgs.size(); idx++) {
            Building fbldg = fbldgs.get(idx);
            // Device coordinates are narrowed to float for the haversine, and the distance is
            // stored per building so the distance sort can read it.
            fbldg.setDistanceFromCL(getDistanceBetween2Points(
                    (float) location.getLatitude(),
                    (float) location.getLongitude(),
                    fbldg.getLatitude(),
                    fbldg.getLongitude()
            ));

            dataSource.updateDistanceFromCLinBuilding(fbldg);
        }

        // Disconnect once the distances are stored
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // Only one location is needed per sort request, so the client is dropped here.
            mGoogleApiClient.disconnect();
        }

    }

    /*
        marks the buildings owned by the current user
     */
    public void populateIsOwner () {

        // Get SharedPreferences, if exists
        SharedPreferences sharedPref = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int currentUserId = sharedPref.getInt("currentUserId", -1);

        String filterString = "((numStatus = 1) AND (userId = " + currentUserId + "))";
        List<Building> fbldgs = dataSource.findFilteredBuildings(filterString, null);
        for (int idx = 0; idx < fbldgs.size(); idx++) {
            Building fbldg = fbldgs.get(idx);
            // Stored as a long 1 or 0; e.g. user 5 with owner 5 gives 1, and with owner 7 gives 0.
            boolean isOwnerBool = (currentUserId == fbldg.getOwnerId());
            fbldg.setIsOwner (isOwnerBool? 1L : 0L);

            dataSource.updateIsOwnerBuilding(fbldg);
        }


    }

    /*
        haversine distance in miles between two latitude/longitude points
     */
    public static float getDistanceBetween2Points(float cl_lat, float cl_long, float my_lat, float my_long) {

        // Earth radius in miles, so the result is in miles.
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(my_lat-cl_lat);
        double dLng = Math.toRadians(my_long-cl_long);
        // a is the square of half the chord between the points, measured in earth radii.
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(cl_lat)) * Math.cos(Math.toRadians(my_lat)) *
                        Math.sin(dLng/2) * Math.sin(dLng/2);
        // c is the central angle in radians; points 1 degree of latitude apart on one meridian
        // give c of about 0.01745 and about 69.1 miles.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = earthRadius * c;

        return (float) dist;
    }

    public void locationChanged() {
        // getLastLocation can return null, e.g. before any fix; a toast is then shown and nothing
        // is re-sorted.
        Location cl_location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (cl_location == null) {
            Context context = getApplicationContext();
            Toast.makeText(context, "Could not find location", Toast.LENGTH_SHORT).show();
        } else {
            populateDistanceToCL(cl_location);

            // Only the closest sort sets doToggleSorting; otherwise the list is redrawn with its
            // current sort.
            if (doToggleSorting) {
                refreshDisplayWithSortId(4);    // sort by distance
                doToggleSorting = false;
            } else {
                refreshDisplay ();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "Location services connected.");
        locationChanged();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Location services suspended. Please reconnect.");

    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "Location Changed");
        locationChanged();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i(TAG, "onStatusChanged " + provider + " - " + Integer.toString(status));
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i(TAG, "onProviderEnabled " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i(TAG, "onProviderDisabled" + provider);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "onConnectionFailed");
    }

    /**
     * As an inner class, each task keeps a reference to the activity until its timer is cancelled.
     */
    public class syncTimerTask extends TimerTask {
        //Runs on another Thread
        @Override
        public void run() {
            // TimerTask runs on the timer's background thread, so sync is posted to the UI thread,
            // where the lifecycle methods also change apiSync and the timers.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sync();
                }

            });

        }
    }
    public class syncCheckTimerTask extends TimerTask {
        //Runs on another Thread
        @Override
        public void run() {
            // Same hop for checkSync, which refreshes the list fragment and may show a toast, both
            // UI-thread work.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkSync();
                }

            });

        }
    }


}
