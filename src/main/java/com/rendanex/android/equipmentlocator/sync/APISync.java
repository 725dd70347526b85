/*
 * Synchronises the local database with the server API for one user in both directions, and also
 * handles login validation. pullAll and pushAll open the shared data source, then hand this object
 * to one syncer per entity type. Each syncer reads api, dataSource, user and lastSyncDate from
 * here and queues asynchronous Retrofit requests, so these methods return before any response
 * arrives. Responses come back through logResponse, whose result decides whether a body is
 * processed, and through determineLastSyncDate, which only ever moves lastSyncDate forward. When
 * suspendSync is true, the pull, push and login methods return without doing anything.
 */
package com.rendanex.android.equipmentlocator.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.PasswordKeystore;
import com.rendanex.android.equipmentlocator.model.User;
import com.rendanex.android.equipmentlocator.ui.user.UserLoginActivity;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okio.Buffer;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class APISync {

    public static final String SYNC_TAG = "APISync";

    public Context context;
    public EL_DataSource dataSource;
    public User user;
    public APIService api;

    /**
     * Lower bound sent with every pull request. It starts at the epoch, so the first pull asks for
     * everything updated since then, and it changes only through determineLastSyncDate.
     */
    public String lastSyncDate = "1970-01-01T00:00:00.000";

    /**
     * Checked by the pull, push and login methods here and by the syncer callbacks, so setting it
     * stops both new requests and the handling of responses still in flight.
     */
    public Boolean suspendSync = false;
    public Boolean syncPull = true;
    public Boolean syncing = false;
    public Boolean equipmentSlotsFull = false;

    public int syncPullObjectCount = 0;
    public int syncPushObjectCount = 0;

    public APISync(Context context, User user) {

        this.context = context;
        this.user = user;

        // The API service is built only when both context and user are given; otherwise api stays
        // null and no syncer can make calls through it.
        if (context != null && user != null) {
            api = APIClient.getApiService(user.getUserName(), context);
        }
    }

    public void pullAll() {

        if (suspendSync) return;

        // The suffix is added only when it is missing, so repeated pulls don't stack it.
        // determineLastSyncDate can still parse this value because SimpleDateFormat.parse ignores
        // text after the pattern, and any newer date it stores has no suffix, so the next pull
        // adds it again.
        if (!lastSyncDate.contains("-0000")) {
            lastSyncDate += "-0000";
        }

        Log.d(SYNC_TAG, "Sync Started For User " + user.getId() + " (" + lastSyncDate
                + ")");

        // Must run before the syncers are built, because each syncer copies dataSource in its
        // constructor.
        openDataSource(context);
        syncPullObjectCount = 0;
        syncPull = true;

        // Each call below only queues requests, so the user refresh and the six syncers run at the
        // same time and their responses arrive in any order. An equipment row can therefore be
        // stored before its building, which fixRelationships repairs later.
        getUpdatedUserInfo(user, context);
        new BuildingSyncer(this).getUpdatesFromServer();
        new EquipmentSyncer(this).getUpdatesFromServer();
        new MaintenanceSyncer(this).getUpdatesFromServer();
        new FileSyncer(this, FileSyncer.FileType.BuildingPhoto).getUpdatesFromServer();
        new FileSyncer(this, FileSyncer.FileType.EquipmentPhoto).getUpdatesFromServer();
        new FileSyncer(this, FileSyncer.FileType.MaintenancePhoto).getUpdatesFromServer();

    }

    public void pushAll() {
        if (suspendSync) return;

        openDataSource(context);
        syncPushObjectCount = 0;
        syncPull = false;

        new BuildingSyncer(this).sendUpdates();
        new EquipmentSyncer(this).sendUpdates();
        new MaintenanceSyncer(this).sendUpdates();
        new FileSyncer(this, FileSyncer.FileType.BuildingPhoto).sendUpdates();
        new FileSyncer(this, FileSyncer.FileType.EquipmentPhoto).sendUpdates();
        new FileSyncer(this, FileSyncer.FileType.MaintenancePhoto).sendUpdates();

        // Runs as soon as the sends are queued, so it works on the rows as they are stored now,
        // not on what these sends return.
        fixRelationships();
    }

    /*
    There can be some cases where an object that is recieved/sent has some relationship to
    another object but the other object doesn't yet have the remote id.
     */
    public void fixRelationships() {
        // Expects dataSource to be open already, as pullAll, pushAll and validateUser make it.
        // Buildings are left out because they have no parent.
        new EquipmentSyncer(this).attachMissingParents();
        new MaintenanceSyncer(this).attachMissingParents();
        new FileSyncer(this, FileSyncer.FileType.BuildingPhoto).attachMissingParents();
        new FileSyncer(this, FileSyncer.FileType.EquipmentPhoto).attachMissingParents();
        new FileSyncer(this, FileSyncer.FileType.MaintenancePhoto).attachMissingParents();
    }

    public void validateUser(User user, UserLoginActivity activity) {
        if (suspendSync) return;

        // The database is opened first because a successful response goes on to updateUserInfo,
        // which reads and writes user rows.
        openDataSource(activity);
        sendValidationRequest(user, activity);
    }

    public void sendValidationRequest(final User sendUserObject, final UserLoginActivity activity) {

        Log.d(SYNC_TAG, "Validating User");

        if (suspendSync) return;

        String username = sendUserObject.getUserName();

        // The password is read from the keystore and set on the outgoing user object, so it
        // travels in the request body.
        sendUserObject.setPassword(PasswordKeystore.getPasswordFromCurrentUser(username, activity));

        Call<User> call = APIClient.getApiService(username, activity).validateUser(sendUserObject);

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Response<User> response) {
                User user = response.body();
                // The request body holds the password, so it is left out of the log
                logResponse("User Validation Request: ", response, false);

                // A null body is reported as a server problem. isValid is compared with
                // Boolean.TRUE, so a missing flag counts as invalid and the server's message is
                // shown.
                if (user == null) {
                    activity.loginFailed("Problem contacting server, please try again later.");
                } else if (Boolean.TRUE.equals(user.isValid)) {
                    updateUserInfo(response.body(), activity, sendUserObject);
                } else {
                    activity.loginFailed(user.message);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d("Login", "Validation Request Failure " + t.getMessage() + Integer
                        .toString(t.hashCode()));
                activity.loginFailed("Unknown Error");
            }
        });
    }

    public void updateUserInfo(User user, UserLoginActivity activity, User loginUser) {

        Log.d("Login", "Updating User Info");

        if (suspendSync) return;

        // An id of 0 means the response holds no real user, so login fails here instead of storing
        // an empty row.
        if (user == null || user.getId() == 0L) {
            Log.d("Login", "Invalid User Data");
            activity.loginFailed("Error Logging In");
            return;
        }

        Log.d("Login", "Logged In User " + loginUser.getUserName());

        SharedPreferences preferences =
                activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        openDataSource(activity);

        user.setUserName(loginUser.getUserName());
        user.setIsActive(1L);

        // A stored id below 1, including the default -1 when nothing is saved, means nobody has
        // logged in on this device yet. In that case, rows created before login with owner -1 are
        // given to this user.
        int currentUserId = preferences.getInt("currentUserId", -1);
        if (currentUserId < 1) {
            Log.d("Login", "Attaching Existing Objects To User");
            populateExistingObjectsWithOwnerId(user.getId());
        }

        User existingUser = dataSource.getCurrentUserById(user.getId());

        // A new user's stored sync date starts at the epoch.
        if (existingUser == null || existingUser.getId() == 0) {
            Log.d("Login", "Creating New User");
            //This is a new user not yet in local database
            user.setLastSyncDate("1970-01-01T00:00:00.000");
            dataSource.createUser(user);
        } else {
            Log.d("Login", "Updating Existing User");
            dataSource.updateUser(user);
        }


        // Saving the id here is what makes later logins skip the owner claim above.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("currentUserId", (int) user.getId());
        editor.apply();

        activity.loginSuccess();
    }

    /**
     * Re-sends the stored credentials during a pull to refresh the local user row. The result is
     * applied later, in the callback, by updateExistingUserInfo.
     */
    public void getUpdatedUserInfo(final User user, Context context) {

        if (suspendSync) return;

        String username = user.getUserName();
        user.setPassword(PasswordKeystore.getPasswordFromCurrentUser(username, context));

        Call<User> call = APIClient.getApiService(username, context).validateUser(user);

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Response<User> response) {
                Log.v(SYNC_TAG, "Received updated user Info");
                updateExistingUserInfo(response.body(), user);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d(SYNC_TAG, "getUpdatedUserInfo onFailure: " + Integer.toString(t.hashCode
                        ()) + " " + t.getMessage());
            }
        });
    }

    public void updateExistingUserInfo(User returnedUserObject, User sendUserObject) {

        if (suspendSync) return;

        // Null bodies and non-positive ids are ignored. The username and last sync date are copied
        // from the local object, so the values it holds are the ones written back. dataSource has
        // already been opened by pullAll.
        if (returnedUserObject == null || returnedUserObject.getId() <= 0L) {
            return;
        }

        returnedUserObject.setUserName(sendUserObject.getUserName());
        returnedUserObject.setIsActive(1L);
        returnedUserObject.setLastSyncDate(sendUserObject.getlastSyncDate());

        dataSource.updateUser(returnedUserObject);
    }

    /* ----------------------- */
    /* --------- LOG --------- */
    /* ----------------------- */

    public void Logv(String msg) {
        Log.v(SYNC_TAG, msg);
    }

    public void Logd(String msg) {
        Log.d(SYNC_TAG, msg);
    }

    public void Loge(String msg) {
        Log.e(SYNC_TAG, msg);
    }

    /**
     * Logs the response and returns true only for status codes below 300. This public form
     * includes the request body with all whitespace removed, so the body fits on one log line.
     */
    public boolean logResponse(String label, Response response) {
        return logResponse(label, response, true);
    }

    private boolean logResponse(String label, Response response, boolean includeRequestBody) {

        // Error responses log the error body text; otherwise the raw body object's string form is
        // used. If reading fails, the placeholder stays.
        String body = "No Response Body";
        try {
            if (response.errorBody() != null) {
                body = response.errorBody().string();
            } else {
                if (response.raw().body() != null) {
                    body = response.raw().body().toString();
                }
            }
        } catch (IOException e) {
            Log.v("EL", "Error Converting Error Response Body to String");
        }

        // Codes below 300 count as success, so a 200 is processed, while a 404 goes to the error
        // log and callers skip its body.
        boolean isSuccessful = response.code() < 300;

        String requestBody = includeRequestBody
                ? requestBodyToString(response.raw().request().body()).replaceAll("\\s", "")
                : "Request Body Hidden";

        String out = label + " " + Integer.toString(response.code()) +
                " " + response.message() + "\nBody: " + body + "\nFor Request: (" + response
                .raw().request().method() + ") " + response.raw().request().urlString() + "\n" +
                requestBody;

        if (isSuccessful) {
            Logv(out);
        } else {
            Loge(out);
        }

        return isSuccessful;
    }

    /**
     * Writes the body into an okio Buffer and decodes it as UTF-8. A null or unwritable body
     * yields a fixed message instead of throwing.
     */
    private static String requestBodyToString(RequestBody request) {
        if (request == null) return "Request Body Was Null";
        try {
            final Buffer buffer = new Buffer();
            request.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "Error Retrieving Body of Request";
        }
    }

    /* ----------------------- */
    /* -------- OTHER -------- */
    /* ----------------------- */

    public void populateExistingObjectsWithOwnerId(long userId) {

        // -1 marks rows created before any user logged in.
        String whereClause = "(fkOwner_id = -1)";

        List<Building> buildings = dataSource.findFilteredBuildings(whereClause, null);

        // Owner and user id are written by separate update calls, so each matching row is updated
        // twice.
        for (Building building : buildings) {
            building.setOwnerId(userId);
            dataSource.updateBuilding(building);
            building.setUserId(userId);
            dataSource.updateUserIdinBuilding(building);
        }

        List<Equipment> equipmentList = dataSource.findFilteredEquipment(whereClause, null);

        for (Equipment equipment : equipmentList) {
            equipment.setOwner_id(userId);
            dataSource.updateEquipment(equipment);
            equipment.setUserId(userId);
            dataSource.updateUserIdinEquipment(equipment);
        }
    }

    public void openDataSource(Context context) {
        // Only open the database when it is not already open
        if (dataSource == null) {
            dataSource = new EL_DataSource(context);
        }
        // Keeps one EL_DataSource per APISync and opens it when its database was never opened or
        // has been closed, so repeated calls create no new instances.
        if (dataSource.database == null || !dataSource.database.isOpen()) {
            dataSource.open();
        }
    }

    public void determineLastSyncDate(String newSyncDate) {
        Log.v(SYNC_TAG, "determineLastSyncDate " + newSyncDate);

        /* Using strings is fine for simply testing if two dates are equal but to test if one date
        is more than another then we really need to parse it. */
        if (newSyncDate == null || lastSyncDate == null) return;
        // Server dates are brought to 23 characters, the length of yyyy-MM-dd'T'HH:mm:ss.SSS.
        // Longer strings are cut, which drops any zone suffix. A 19-character value ending
        // T10:20:30 gets a dot and then zeros to end in 10:20:30.000, and one ending 10:20:30.12
        // becomes 10:20:30.120.
        if (newSyncDate.length() > 0) {
            if (newSyncDate.length() > 23) {
                newSyncDate = newSyncDate.substring(0, 23);
            } else if (newSyncDate.length() < 23) {
                while (newSyncDate.length() != 23) {
                    if (newSyncDate.length() == 19) {
                        newSyncDate += ".";
                    } else {
                        newSyncDate += "0";
                    }
                }
            }
        }

        Log.v(SYNC_TAG, "determineLastSyncDate 1 " + newSyncDate);

        try {
            SimpleDateFormat iso8601DateFormat =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

            Date newDate = iso8601DateFormat.parse(newSyncDate);
            Date oldDate = iso8601DateFormat.parse(lastSyncDate);

            Log.v(SYNC_TAG, "determineLastSyncDate 2 " + lastSyncDate + "  " + newSyncDate);

            // Only a strictly later date replaces the stored one, so responses that arrive out of
            // order never move it back. An empty or unparseable date throws ParseException and
            // leaves it unchanged.
            if (oldDate.before(newDate)) {
                lastSyncDate = newSyncDate;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public Boolean areDateStringsEqual(String dateStringOne, String dateStringTwo) {
        if (dateStringOne == null || dateStringTwo == null
                || dateStringOne.length() < 21 || dateStringTwo.length() < 21) {
            Log.e(SYNC_TAG, "Can't compare dates: " + dateStringOne + " <-> " + dateStringTwo);
            return false;
        }
        // Only the first 21 characters are compared, which is down to tenths of a second: values
        // ending 10:20:30.123 and 10:20:30.199 are equal. Null or shorter strings count as
        // different, so doUpdate applies the update.
        String date1String = dateStringOne.substring(0, 21);
        String date2String = dateStringTwo.substring(0, 21);

        Log.v(SYNC_TAG, "Comparing Dates: " + date1String + " " + date2String);

        return date1String.equals(date2String);

    }
}
