/*
 * Robolectric tests for the settings screen. The first checks that a sync interval of 0 is
 * refused, and that 7 and the server address are saved, shown again and then used to register. The
 * second checks that photos stay capped at two until the billing class answers paid. The third
 * checks that logging out marks the user inactive and sends the main screen to login.
 */
package com.rendanex.android.equipmentlocator.ui;

import static com.rendanex.android.equipmentlocator.AppRule.data;
import static com.rendanex.android.equipmentlocator.AppRule.prefs;
import static com.rendanex.android.equipmentlocator.ui.DetailTest.text;
import static com.rendanex.android.equipmentlocator.ui.DetailTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.InAppBilling;
import com.rendanex.android.equipmentlocator.AppRule;
import com.rendanex.android.equipmentlocator.Device;
import com.rendanex.android.equipmentlocator.MainActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.model.User;
import com.rendanex.android.equipmentlocator.sync.UserTest;
import com.rendanex.android.equipmentlocator.ui.photo.PhotoActivity;
import com.rendanex.android.equipmentlocator.ui.preferences.ELPreferenceActivity;
import com.rendanex.android.equipmentlocator.ui.user.UserLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public AppRule app = new AppRule(true);

    @Test
    public void intervalAndServerAreKeptAndUsed() {
        String serverUrl = prefs().getString("apiUrl", null);
        // The key is removed first, so the address read back later can only have been written by
        // this screen's save.
        prefs().edit().remove("apiUrl").commit();
        ELPreferenceActivity settings = Robolectric.buildActivity(ELPreferenceActivity.class).setup().get();
        type(settings, R.id.etSyncInterval, "0");
        // Passing null calls the click handler directly instead of going through a tap on a view.
        settings.saveClick(null);
        // A refused interval must leave the screen open and write no syncInterval key at all.
        assertFalse(settings.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The sync interval must be"));
        assertFalse(prefs().contains("syncInterval"));

        type(settings, R.id.etSyncInterval, "7");
        type(settings, R.id.etApiUrl, serverUrl);
        settings.saveClick(null);
        assertTrue(settings.isFinishing());
        // A fresh activity shows the values were reloaded from storage and not kept in the old
        // screen's fields.
        settings = Robolectric.buildActivity(ELPreferenceActivity.class).setup().get();
        assertEquals("7", text(settings, R.id.etSyncInterval));
        assertEquals(serverUrl, text(settings, R.id.etApiUrl));
        // The default of 30 appears only if the key is missing, so reading 7 shows the interval
        // was stored as an int.
        assertEquals(7, prefs().getInt("syncInterval", 30));
        // Registering reaches the server only through the stored address.
        assertTrue(UserTest.register("ann@example.com", "pw1", "pw1").contains("Registration successful"));
    }

    /**
     * Adds a building and opens its photo screen with the building's local id. It clicks
     * take-photo and calls Device.answer twice, then clicks take-photo a third time without
     * answering, so the caller can check whether that third request went through.
     */
    static PhotoActivity photosWithTwo() throws Exception {
        Device.install();
        int plant = DetailTest.newBuilding(data(), "Plant", -1).getLocalId();
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, new Intent()
                .putExtra("objectTypeId", "0").putExtra("objectId", String.valueOf(plant))
                .putExtra("objectRemoteId", "-1")).setup().get();
        for (int i = 0; i < 2; i++) {
            shadowOf(photos).clickMenuItem(R.id.menu_option_take_photo);
            Device.answer(photos);
        }
        shadowOf(photos).clickMenuItem(R.id.menu_option_take_photo);
        return photos;
    }

    @Test
    public void unlimitedPhotosNeedAPaidPurchase() throws Exception {
        ELPreferenceActivity settings = Robolectric.buildActivity(ELPreferenceActivity.class).setup().get();
        settings.buyPhotosClick(null);
        assertEquals("The purchase did not go through.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("IAP"));
        PhotoActivity photos = photosWithTwo();
        assertEquals(2, ((android.widget.GridView) photos.findViewById(R.id.gridView)).getAdapter().getCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are currently limited to 2 photos"));
        // Without a purchase, the third take-photo click starts no activity for a result.
        assertEquals(null, shadowOf(photos).getNextStartedActivityForResult());

        // The static answer is set to RESULT_OK for this one purchase and reset in finally, so
        // later tests in the same JVM still get the unpaid answer.
        ReflectionHelpers.setStaticField(InAppBilling.class, "answer", InAppBilling.RESULT_OK);
        try {
            settings.buyPhotosClick(null);
        } finally {
            ReflectionHelpers.setStaticField(InAppBilling.class, "answer", InAppBilling.RESULT_UNPAID);
        }
        assertEquals(1, prefs().getInt("IAP", 0));
        // With IAP now set to 1, the third request does go through, so answering it leaves three
        // items in the grid.
        photos = photosWithTwo();
        Device.answer(photos);
        assertEquals(3, ((android.widget.GridView) photos.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void logOutSendsTheMainScreenToLogin() throws Exception {
        UserTest.registerAndLogIn("ann@example.com", "pw1");
        ELPreferenceActivity settings = Robolectric.buildActivity(ELPreferenceActivity.class).setup().get();
        settings.logoutClick(null);
        // The default of 0 differs from the expected -1, so a missing key also fails this check.
        assertEquals(-1, prefs().getInt("currentUserId", 0));
        User ann = data().findFilteredUsers("userName = 'ann@example.com'", null).get(0);
        assertEquals(0, ann.getIsActive());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started;
        // The main screen may start other activities first, so started intents are drained until
        // one targets UserLoginActivity or none are left.
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (started != null && !UserLoginActivity.class.getName().equals(started.getComponent().getClassName()));
        assertTrue(started != null);
    }
}
