/*
 * Runs the app as a single Robolectric test whose body is an interactive session: main starts it
 * through JUnit and exits with 0 or 1. The stack plays the role of the back stack. launch pushes a
 * built activity, close pops one and hands its result to the caller below, and settle turns the
 * activities the app starts into launches, answers camera and gallery requests, and closes screens
 * that finish. After each command read from standard input, run settles the app and prints the top
 * screen through show and describe. find, first and all locate views by walking the view tree.
 */
package com.rendanex.android.equipmentlocator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.rendanex.android.equipmentlocator.data.EL_DBOpenHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import keystore.AndroidKeyStoreStandIn;

/**
 * Starts the app under Robolectric as the launcher does, and lets a person use it from a terminal:
 * after each command it prints what the screen shows. "help" lists the commands. With
 * -DapiUrl=... it points the app at that server first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * JUnitCore runs the class so that the Robolectric runner sets up the Android environment
     * before run starts.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        // Any exception that escapes run ends up here as a failure, and its trace goes to standard
        // error.
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static final String HELP = "Commands: type <id or #n-th field> <text> | click <id or text> | item <n> | delete <n>"
            + " | menu <title> | pick <title> | ok | choose <n> | dialogtype <text> | setdate <yyyy-mm-dd>"
            + " | settime <hh:mm> | spin <n> <option> | page <n> | back | wait <seconds> | location <lat> <lng>"
            + " | tap <x> <y> (fractions of the map) | rotate | sql <query> | quit";

    /** Each running screen, with the screen and request code that started it. */
    private final Deque<Object[]> stack = new ArrayDeque<Object[]>();
    private Context app;
    /**
     * The last toast already printed. getLatestToast keeps returning the same toast, so without
     * this a toast would repeat after every command.
     */
    private android.widget.Toast shownToast;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A cursor left open, as the sql command leaves its result, gives a warning that would bury
        // the screens.
        dalvik.system.CloseGuard.setEnabled(false);
        // The reporter is replaced too, so any report that would still be made goes nowhere.
        dalvik.system.CloseGuard.setReporter((message, allocationSite) -> { });
        AndroidKeyStoreStandIn.install();
        Device.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The empty default means that without the property the stored preference is left alone.
        // commit is synchronous, so the value is written before the launched activity reads it.
        if (!System.getProperty("apiUrl", "").isEmpty()) {
            app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                    .putString("apiUrl", System.getProperty("apiUrl")).commit();
        }
        // Request code -1 means no result is delivered when this screen closes, since close
        // requires a code of 0 or more.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        show();
        // Settling may open further screens, such as one the launcher screen starts at once, so
        // the screen is printed again only when one was added.
        settle();
        if (stack.size() > 1) {
            show();
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The session ends at end of input or on the line "quit".
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                command(line.trim());
            } catch (Exception | AssertionError e) {
                System.out.println("! " + e);
            }
            settle();
            show();
        }
    }

    /**
     * peek gives null on an empty stack, so callers check isEmpty first where it can be empty.
     */
    private Activity top() {
        return (Activity) ((ActivityController<?>) stack.peek()[0]).get();
    }

    private void launch(Intent intent, Activity caller, int requestCode) throws Exception {
        // The class named in the intent must be on the test classpath and be an Activity, or this
        // throws and the command fails.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // CLEAR_TOP finishes screens above the nearest screen of the target type, but never the
        // bottom one. For example, with Main, List and Detail on the stack, launching Main closes
        // Detail, then List, and resumes Main instead of building a new one.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            while (stack.size() > 1 && !type.isInstance(top())) {
                top().finish();
                close(false);
            }
            if (type.isInstance(top())) {
                ((ActivityController<?>) stack.peek()[0]).resume();
                return;
            }
        }
        // The current top is paused before the new screen is created, as the system does.
        if (!stack.isEmpty()) {
            ((ActivityController<?>) stack.peek()[0]).pause();
        }
        // setup drives the new activity through create, start, resume and becoming visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // A caller started with NO_HISTORY is finished but stays on the stack beneath. close later
        // drops it instead of resuming it.
        if (caller != null && (caller.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
            caller.finish();
        }
        // Entry layout: controller, caller Activity or null, request code.
        stack.push(new Object[] {controller, caller, requestCode});
    }

    /** Ends the top screen and hands its result to the screen that started it. */
    private void close(boolean resumeNext) {
        // The entry is popped before results are delivered, so the loop below sees only the
        // screens underneath.
        Object[] entry = stack.pop();
        ActivityController<?> controller = (ActivityController<?>) entry[0];
        Activity closing = (Activity) controller.get();
        // The closing screen is moved through pause, stop and destroy before its result is handed
        // on.
        controller.pause().stop().destroy();
        for (Object[] below : stack) {
            if (below[0] != null && ((ActivityController<?>) below[0]).get() == entry[1]
                    && (Integer) entry[2] >= 0) {
                ShadowActivity shadow = shadowOf(closing);
                // receiveResult looks up the pending request by the starting intent, so the
                // closing screen's intent is given its own component before being passed.
                shadowOf((Activity) entry[1]).receiveResult(closing.getIntent().setComponent(
                        closing.getComponentName()), shadow.getResultCode(), shadow.getResultIntent());
            }
        }
        // Screens that already finished, such as NO_HISTORY callers, are closed without being
        // resumed, so the screen that resumes is a live one.
        while (resumeNext && !stack.isEmpty() && top().isFinishing()) {
            close(false);
        }
        // restart before resume mirrors an activity coming back from the stopped state.
        if (resumeNext && !stack.isEmpty()) {
            ((ActivityController<?>) stack.peek()[0]).restart().resume();
        }
    }

    /** Lets the app run: the main looper, network replies, and the screens it opens or closes. */
    private void settle() throws Exception {
        // Each round runs the main looper twice around a 25 ms sleep, so background threads such
        // as network calls can post their replies. The loop returns at the first quiet round after
        // round 20, so there are at least 22 rounds (about 0.55 s of sleep) and at most 80 (about
        // 2 s).
        for (int round = 0; round < 80; round++) {
            boolean changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started;
            // Every recorded start is taken off the top screen. Camera and gallery requests are
            // answered by Device, activities in the app's package are launched, and any other
            // intent is dropped.
            while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                changed = true;
                String action = started.intent.getAction();
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || Intent.ACTION_PICK.equals(action)) {
                    System.out.println("(the " + (Intent.ACTION_PICK.equals(action) ? "gallery gives" : "camera takes")
                            + " a photo)");
                    Device.answer(top(), started);
                } else if (started.intent.getComponent() != null
                        && started.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    launch(started.intent, top(), started.requestCode);
                }
            }
            // Finishing screens are closed down to the bottom one, so the stack never empties and
            // top() stays valid.
            while (stack.size() > 1 && top().isFinishing()) {
                changed = true;
                close(true);
            }
            if (!changed && round > 20) {
                return;
            }
        }
    }

    private void command(String line) throws Exception {
        // The limit of 3 keeps spaces in the last word: "type name Big pump" gives words[2] "Big
        // pump". rest is everything after the first space, as in "click Save all".
        String[] words = line.split(" ", 3);
        String rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1);
        Activity activity = top();
        // This may be null or a dialog already closed. Commands that need it then throw, and run
        // prints the error.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        switch (words[0]) {
            case "help":
                System.out.println(HELP);
                break;
            // Without a text the field is cleared.
            case "type":
                ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "click": {
                View view = find(rest);
                // A label inside a button layout or a list row may not be clickable itself, so the
                // click goes to the nearest clickable ancestor. If none is clickable, the topmost
                // parent that is still a View is clicked.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                break;
            }
            case "item": {
                AbsListView list = (AbsListView) first(AbsListView.class);
                int n = Integer.parseInt(words[1]);
                // The row view is made fresh from the adapter, so rows that are not laid out on
                // the screen can be clicked too.
                list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
                break;
            }
            case "delete": {
                final AbsListView list = (AbsListView) first(AbsListView.class);
                final int n = Integer.parseInt(words[1]);
                // This imitates choosing item_delete in the context menu of row n. getChildAt
                // counts laid-out children, so the target view may be null for a row off the
                // screen; the position is still n.
                RoboMenuItem item = new RoboMenuItem(R.id.item_delete) {
                    @Override
                    public ContextMenu.ContextMenuInfo getMenuInfo() {
                        return new AdapterView.AdapterContextMenuInfo(list.getChildAt(n), n, 0);
                    }
                };
                activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
                break;
            }
            case "menu": {
                RoboMenu menu = new RoboMenu(activity);
                // The options menu is built fresh on each call, so items the activity adds or
                // hides at that moment are the ones matched.
                activity.onCreateOptionsMenu(menu);
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, byTitle(menu, rest));
                break;
            }
            case "pick": {
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                // The popup is dismissed and then its listener is called directly, as a real tap
                // would close it.
                popup.dismiss();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(byTitle(popup.getMenu(), rest));
                break;
            }
            case "ok":
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            case "choose":
                shadowOf(dialog).clickOnItem(Integer.parseInt(words[1]));
                break;
            case "dialogtype":
                ((EditText) first(dialog.getWindow().getDecorView(), EditText.class)).setText(rest);
                break;
            case "setdate": {
                String[] ymd = words[1].split("-");
                ((DatePickerDialog) dialog).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1,
                        Integer.parseInt(ymd[2]));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            }
            case "settime": {
                String[] hm = words[1].split(":");
                ((TimePickerDialog) dialog).updateTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            }
            case "spin": {
                // n counts Spinners in tree order, including hidden ones. Each option whose text
                // matches is selected in turn, so the last match wins, and no match leaves the
                // Spinner unchanged.
                List<View> spinners = all(activity.getWindow().getDecorView(), Spinner.class);
                Spinner spinner = (Spinner) spinners.get(Integer.parseInt(words[1]));
                for (int i = 0; i < spinner.getCount(); i++) {
                    if (String.valueOf(spinner.getItemAtPosition(i)).equals(words[2])) {
                        spinner.setSelection(i);
                    }
                }
                break;
            }
            case "page":
                ((android.support.v4.view.ViewPager) first(android.support.v4.view.ViewPager.class))
                        .setCurrentItem(Integer.parseInt(words[1]));
                break;
            case "back":
                activity.onBackPressed();
                if (!activity.isFinishing() && stack.size() > 1) {
                    // The system's back closes a screen that is not the first one.
                    activity.finish();
                }
                break;
            case "wait": {
                // Real time and looper time advance together in 50 ms steps, so both delayed posts
                // and background replies make progress.
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
                break;
            }
            case "location": {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(words[1]));
                location.setLongitude(Double.parseDouble(words[2]));
                location.setTime(System.currentTimeMillis());
                // Only the last known GPS location changes; the app sees it when it next asks the
                // LocationManager.
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                        .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
                break;
            }
            case "tap": {
                View map = first(MapView.class);
                // The arguments are fractions of the map's size: "tap 0.5 0.5" on a 400 by 300 map
                // touches (200, 150).
                float x = Float.parseFloat(words[1]) * map.getWidth();
                float y = Float.parseFloat(words[2]) * map.getHeight();
                long now = SystemClock.uptimeMillis();
                map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // A down and an up at the same instant and point form a tap, not a drag.
                map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            case "rotate":
                ((ActivityController<?>) stack.peek()[0]).recreate();
                break;
            case "sql": {
                ArrayList<Cursor> result = EL_DBOpenHelper.getInstance(app).getData(rest);
                // The first cursor holds the rows and may be null; the first column of the second
                // cursor is printed as a status line.
                Cursor rows = result.get(0);
                result.get(1).moveToFirst();
                System.out.println("  " + result.get(1).getString(0));
                // Printing starts at the row the cursor stands on and goes on with each later one.
                // The cursors stay open, which is why CloseGuard is off.
                for (boolean more = rows != null; more; more = rows.moveToNext()) {
                    StringBuilder row = new StringBuilder("  |");
                    for (int i = 0; i < rows.getColumnCount(); i++) {
                        row.append(' ').append(rows.getColumnName(i)).append('=').append(rows.getString(i)).append(" |");
                    }
                    System.out.println(row);
                }
                break;
            }
            default:
                System.out.println("? " + HELP);
        }
    }

    private MenuItem byTitle(android.view.Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // Titles match ignoring case, and the first match wins.
            if (String.valueOf(menu.getItem(i).getTitle()).equalsIgnoreCase(title)) {
                return menu.getItem(i);
            }
        }
        throw new IllegalArgumentException("No menu item " + title);
    }

    /** A view of the screen by its id name, or else by its text. */
    private View find(String name) {
        View root = top().getWindow().getDecorView();
        if (name.startsWith("#")) {
            List<View> fields = new ArrayList<View>();
            for (View field : all(root, EditText.class)) {
                if (field.isShown()) {
                    fields.add(field);
                }
            }
            return fields.get(Integer.parseInt(name.substring(1)));
        }
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null) {
            for (View candidate : all(root, TextView.class)) {
                if (candidate.isShown() && ((TextView) candidate).getText().toString().equalsIgnoreCase(name)) {
                    return candidate;
                }
            }
            throw new IllegalArgumentException("Nothing on the screen is called " + name);
        }
        return view;
    }

    private View first(Class<?> type) {
        return first(top().getWindow().getDecorView(), type);
    }

    /**
     * Hidden matches are skipped, so this returns the first one the user can see, or throws.
     */
    private static View first(View root, Class<?> type) {
        for (View view : all(root, type)) {
            if (view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("No " + type.getSimpleName() + " on the screen");
    }

    /**
     * Walks depth-first, parent before children. It does not go into AdapterViews, whose children
     * are recycled rows, so list rows are reached through the adapter instead and a Spinner
     * matches only as itself.
     */
    private static List<View> all(View root, Class<?> type) {
        List<View> found = new ArrayList<View>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private void show() {
        if (stack.isEmpty()) {
            return;
        }
        System.out.println("== " + top().getClass().getSimpleName() + " ==");
        describe(top().getWindow().getDecorView(), "  ");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog is printed only while it still shows, with its list items and a hint
        // for date and time pickers.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog] " + shadowOf(dialog).getTitle() + (shadowOf(dialog).getMessage() == null
                    ? "" : ": " + shadowOf(dialog).getMessage()));
            if (dialog.getListView() != null && dialog.getListView().getAdapter() != null) {
                System.out.println("    items: " + Arrays.toString(shadowOf(dialog).getItems()));
            }
            if (dialog instanceof DatePickerDialog || dialog instanceof TimePickerDialog) {
                System.out.println("    (a picker: setdate / settime)");
            }
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < popup.getMenu().size(); i++) {
                titles.add(String.valueOf(popup.getMenu().getItem(i).getTitle()));
            }
            System.out.println("  [menu] " + titles);
        }
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null && shownToast != toast) {
            shownToast = toast;
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void describe(View view, String indent) {
        // Hidden views, and their whole subtrees, print nothing.
        if (!view.isShown()) {
            return;
        }
        // Only app resource ids, whose top byte is the package id 0x7f, are printed by name.
        // Framework ids and generated ids are left out.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? app.getResources().getResourceEntryName(view.getId()) + ": " : "";
        if (view instanceof WebView) {
            System.out.println(indent + "(web page " + shadowOf((WebView) view).getLastLoadedUrl() + ")");
        } else if (view instanceof MapView) {
            System.out.println(indent + "(map; tap x y to place the marker)");
        } else if (view instanceof Spinner) {
            System.out.println(indent + "<" + ((Spinner) view).getSelectedItem() + ">");
        } else if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            // Rows are made from the adapter, so every row prints, not only the laid-out ones.
            // Non-empty texts are joined with " - ", and "(photo)" appears only when a row has an
            // image but no text.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                List<String> texts = new ArrayList<String>();
                for (View text : all(row, TextView.class)) {
                    if (((TextView) text).getText().length() > 0) {
                        texts.add(((TextView) text).getText().toString());
                    }
                }
                for (View image : all(row, ImageView.class)) {
                    if (texts.isEmpty() && ((ImageView) image).getDrawable() != null) {
                        texts.add("(photo)");
                    }
                }
                System.out.println(indent + "[" + i + "] " + String.join(" - ", texts));
            }
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // The hint appears only while the field is empty, and disabled fields are marked
            // read-only.
            System.out.println(indent + id + "[" + edit.getText() + "]" + (edit.getText().length() == 0 && edit.getHint() != null
                    ? " (" + edit.getHint() + ")" : "") + (edit.isEnabled() ? "" : " (read-only)"));
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Clickable text prints in parentheses as a button, and Checkable views add [x] or [
            // ].
            boolean button = view.isClickable() || view instanceof android.widget.Button;
            if (text.getText().length() > 0) {
                System.out.println(indent + id + (button ? "(" + text.getText() + ")" : text.getText())
                        + (view instanceof Checkable ? (((Checkable) view).isChecked() ? " [x]" : " [ ]") : "")
                        + (view.isEnabled() ? "" : " (disabled)"));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
