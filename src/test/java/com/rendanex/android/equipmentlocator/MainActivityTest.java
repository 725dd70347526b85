/*
 * Checks the main screen on a fresh install with no server. The list holds the two default entries
 * and login is asked for. The menu starts the home and help screens, and the database helper's
 * getData reports either rows or an error.
 */
package com.rendanex.android.equipmentlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.ListView;

import com.rendanex.android.equipmentlocator.data.EL_DBOpenHelper;
import com.rendanex.android.equipmentlocator.ui.user.UserLoginActivity;
import com.rendanex.android.equipmentlocator.utility.ActivityHelp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public AppRule app = new AppRule(false);

    @Test
    public void firstStartListsDefaultsAndAsksForLogin() {
        // With no user logged in, the first start fills the list from the newly created default
        // rows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("_Default Building", list.getAdapter().getItem(0).toString());
        assertEquals("Unassigned Equipment", list.getAdapter().getItem(1).toString());
        // On a fresh install, the first activity the main screen starts is the login screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void menuOpensHomeAndHelp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads off the login intent started at first start, so the reads below see only the
        // intents the menu starts.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clickMenuItem(R.id.action_home);
        // Home starts the main screen again rather than going elsewhere.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        // The help intent is passed to its own screen. That screen's content view has the web view
        // as its first child.
        ActivityHelp page = Robolectric.buildActivity(ActivityHelp.class, help).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.helpsite.example/ELHelp/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void getDataGivesRowsOrTheError() {
        // Starting the main screen creates the database and the default rows the query below
        // reads.
        Robolectric.buildActivity(MainActivity.class).setup();
        EL_DBOpenHelper helper = EL_DBOpenHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication());

        // getData returns two cursors. The first holds the result and is already on its first row,
        // so it is read without moving. The second is a status cursor that must be moved to its
        // row first.
        ArrayList<Cursor> good = helper.getData("select strBuildingName from Building where numStatus = 49");
        assertEquals("_Default Building", good.get(0).getString(0));
        good.get(1).moveToFirst();
        assertEquals("Success", good.get(1).getString(0));

        ArrayList<Cursor> bad = helper.getData("select * from NoSuchTable");
        // On failure the result slot is null and the status row carries SQLite's error text.
        assertNull(bad.get(0));
        bad.get(1).moveToFirst();
        assertTrue(bad.get(1).getString(0).contains("no such table"));
    }
}
