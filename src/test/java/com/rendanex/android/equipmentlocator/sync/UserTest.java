/*
 * Drives the registration and login screens against the company server started by AppRule. It also
 * provides the helpers SyncTest uses to create and sign in accounts. Each helper fills a form,
 * clicks its button, and then runs the main looper until a dialog appears or the current user id
 * is stored. The tests cover refused registrations, a stored login, shown login failures, and a
 * skipped login not being asked again.
 */
package com.rendanex.android.equipmentlocator.sync;

import static com.rendanex.android.equipmentlocator.AppRule.prefs;
import static com.rendanex.android.equipmentlocator.AppRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.rendanex.android.equipmentlocator.MainActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.AppRule;
import com.rendanex.android.equipmentlocator.model.User;
import com.rendanex.android.equipmentlocator.ui.user.RegisterUserActivity;
import com.rendanex.android.equipmentlocator.ui.user.UserLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Rule
    public AppRule app = new AppRule(true);

    /**
     * Fills the registration form and sends it; gives the message shown, and whether the screen
     * closed once it was read.
     */
    public static String register(String email, String password, String confirm) {
        // A new screen for each call, so each registration starts from an empty form.
        RegisterUserActivity activity = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.etConfirmPassword)).setText(confirm);
        // Clears earlier dialogs, so the wait below sees only the dialog this click produces.
        ShadowAlertDialog.reset();
        activity.registerClick(null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = dismissLatestDialog();
        // The result reads "title: message", with " [closed]" added when the screen finished after
        // the dialog was dismissed.
        return message + (activity.isFinishing() ? " [closed]" : "");
    }

    static String dismissLatestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
        // Clicking the positive button dismisses the dialog, as the user would.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // waitFor idles the main looper once before checking, so this call lets the click's
        // handler run, including any finish it triggers.
        waitFor(() -> true);
        ShadowAlertDialog.reset();
        return message;
    }

    static UserLoginActivity login(String email, String password) {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etUserNameInput)).setText(email);
        ((EditText) activity.findViewById(R.id.etPasswordInput)).setText(password);
        // Does not wait: each caller chooses whether to wait for a stored user, a dialog or a
        // toast.
        activity.userLoginClick(null);
        return activity;
    }

    /**
     * Registers the account and logs in with it, as a user does; gives the user's id.
     */
    public static long registerAndLogIn(String email, String password) {
        register(email, password, password);
        login(email, password);
        // A user id above zero in the preferences marks a completed login; -1 means none is
        // stored.
        waitFor(() -> prefs().getInt("currentUserId", -1) > 0);
        // The stored id is an int, widened to the long return type.
        return prefs().getInt("currentUserId", -1);
    }

    @Test
    public void registerRefusesATakenEmailAndUnequalPasswords() {
        assertEquals("Registration: Registration successful. You can now log in. [closed]",
                register("ann@example.com", "pw1", "pw1"));
        // A second registration with the same email is refused, and the screen stays open.
        assertEquals("Registration: That email is already registered.",
                register("ann@example.com", "pw1", "pw1"));
        // Top-level domains longer than four letters are valid too.
        assertEquals("Registration: Registration successful. You can now log in. [closed]",
                register("bob@plant.company", "pw1", "pw1"));
        // The server would say "do not match": this refusal comes before anything is sent.
        assertEquals("Registration: The passwords must match and not be empty.",
                register("bob@example.com", "pw1", "pw2"));
    }

    @Test
    public void loginStoresTheUserAndCloses() {
        register("ann@example.com", "pw1", "pw1");
        UserLoginActivity activity = login("ann@example.com", "pw1");
        waitFor(() -> prefs().getInt("currentUserId", -1) > 0);
        User user = activity.dataSource.getCurrentUser();
        assertEquals("ann@example.com", user.getUserName());
        assertTrue(user.getIsValid());
        // The screen finishes only after delayed work, so the looper clock is moved five seconds
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginFailuresAreShown() {
        register("ann@example.com", "pw1", "pw1");
        UserLoginActivity activity = login("ann@example.com", "wrong");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Login Failed: Invalid user name or password.", dismissLatestDialog());
        // A failed login stores no user id.
        assertEquals(-1, prefs().getInt("currentUserId", -1));

        // An invalid email is caught before anything is sent and shown as a toast, not a dialog.
        login("not an email", "pw1");
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());
        // After the failed login, the first login screen is still open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void skippedLoginIsNotAskedAgainWithinADay() {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        activity.skipLoginClick(null);
        assertTrue(activity.isFinishing());
        // Skipping stores the time of the skip, which the main screen checks.
        assertTrue(prefs().getLong("skipLoginTime", 0) > 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads every intent the main screen started, until none are left. Intents without a
        // component are compared as null.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(UserLoginActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }
}
