/*
 * Checks that edits on the building, equipment and maintenance detail screens reach the data
 * source and show again when the screen is reopened. It also checks that custom fields defined
 * through the schema, attribute and selection screens are stored and shown, that rebuilt screens
 * keep a single list, and that a setter flags sync only on a real change. Screens get a model
 * under a ".model." extra key and are filled by typed text. They are closed with leave, after
 * which the record is reloaded from the data source. The static helpers are shared with the other
 * test classes.
 */
package com.rendanex.android.equipmentlocator.ui;

import static com.rendanex.android.equipmentlocator.AppRule.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rendanex.android.equipmentlocator.AppRule;
import com.rendanex.android.equipmentlocator.MainActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.Maintenance;
import com.rendanex.android.equipmentlocator.ui.custom.AttributeActivity;
import com.rendanex.android.equipmentlocator.ui.custom.SchemaActivity;
import com.rendanex.android.equipmentlocator.ui.custom.SelectionActivity;
import com.rendanex.android.equipmentlocator.ui.details.BuildingDetailActivity;
import com.rendanex.android.equipmentlocator.ui.details.EquipmentDetailActivity;
import com.rendanex.android.equipmentlocator.ui.main.MaintenanceMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Rule
    public AppRule app = new AppRule(false);

    /** A building as the add screen makes it, owned by the given user. */
    static Building newBuilding(EL_DataSource data, String name, long owner) {
        // The caller uses the object that createBuilding returns for its local id, and the owner
        // id is also set as the user id. The tests pass -1 for buildings they edit; owner 99 below
        // gives a screen with the name field disabled.
        Building building = new Building();
        building.setBuildingName(name);
        building.setBuildingId(-1L);
        building.setStatus(1L);
        building.setOwnerId(owner);
        building.setUserId(owner);
        return data.createBuilding(building);
    }

    /**
     * setup runs the activity through create, start and resume, and the controller is returned so
     * the caller can tear the screen down later.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> type, String key, android.os.Parcelable object) {
        return Robolectric.buildActivity(type, new Intent().putExtra(key, object)).setup();
    }

    /** Leaves the screen with back, as the user does. */
    static void leave(ActivityController<? extends Activity> screen) {
        screen.get().onBackPressed();
        // The full teardown follows the back press, so whatever the screen stores while closing is
        // done before the caller reads the data source.
        screen.pause().stop().destroy();
    }

    /**
     * Sets the text directly, with no key events; the id must belong to an EditText or the cast
     * fails.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void buildingEditsAreKeptAndOthersBuildingsAreReadOnly() throws Exception {
        EL_DataSource data = data();
        Building plant = newBuilding(data, "Plant", -1);
        ActivityController<BuildingDetailActivity> screen = open(BuildingDetailActivity.class, ".model.Building", plant);
        type(screen.get(), R.id.etBuildingName, "Plant 2");
        type(screen.get(), R.id.etBuildingDesc, "Boilers");
        type(screen.get(), R.id.etAddress1, "1 Main St");
        type(screen.get(), R.id.etContactName, "Joe");
        leave(screen);

        Building stored = data.getBuildingWithLocalId(plant.getLocalId());
        assertEquals("Plant 2", stored.getBuildingName());
        assertEquals("Boilers", stored.getDescription());
        assertEquals("1 Main St", stored.getAddress1());
        assertEquals("Joe", stored.getContactName());
        assertTrue(stored.doSync);
        assertEquals("1 Main St", text(open(BuildingDetailActivity.class, ".model.Building", plant).get(), R.id.etAddress1));

        Building theirs = newBuilding(data, "Depot", 99);
        screen = open(BuildingDetailActivity.class, ".model.Building", theirs);
        // The name field is disabled, yet setText still changes it. The stored name staying
        // "Depot" shows that the screen does not store the edit.
        assertFalse(screen.get().findViewById(R.id.etBuildingName).isEnabled());
        type(screen.get(), R.id.etBuildingName, "Mine now");
        leave(screen);
        assertEquals("Depot", data.getBuildingWithLocalId(theirs.getLocalId()).getBuildingName());
    }

    @Test
    public void equipmentEditsAreKeptWithTheirBuilding() throws Exception {
        EL_DataSource data = data();
        Building plant = newBuilding(data, "Plant", -1);
        Equipment boiler = new Equipment();
        boiler.setEquipmentName("Boiler");
        boiler.setStatus(1L);
        boiler.setOwner_id(-1);
        // The equipment is tied to its building by local id, and the assertions below require that
        // link to survive the save.
        boiler.fkProject_Id_Local = plant.getLocalId();
        boiler = data.createEquipment(boiler);

        ActivityController<EquipmentDetailActivity> screen = open(EquipmentDetailActivity.class, ".model.Equipment", boiler);
        type(screen.get(), R.id.etMake, "Acme");
        type(screen.get(), R.id.etSerial, "SN-1");
        type(screen.get(), R.id.etEquipmentDesc, "Hot water");
        leave(screen);

        Equipment stored = data.getEquipmentWithLocalId(boiler.getLocalId());
        assertEquals("Acme", stored.getMake());
        assertEquals("SN-1", stored.getSerialNumber());
        assertEquals("Hot water", stored.getDescription());
        assertEquals(Integer.valueOf(plant.getLocalId()), stored.fkProject_Id_Local);
        assertEquals("SN-1", text(open(EquipmentDetailActivity.class, ".model.Equipment", boiler).get(), R.id.etSerial));
    }

    /**
     * Fills the first EditText found in the latest alert dialog, presses the positive button and
     * idles the looper so the dialog's posted work finishes. A dialog without an EditText makes
     * this throw.
     */
    static void answerDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        findAll(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first, starting with the root itself, and returns the first view of the given
     * class, or null if there is none.
     */
    @SuppressWarnings("unchecked")
    static <V extends View> V findAll(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return (V) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = findAll(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The input shown beside a custom field's label. */
    static View customInput(Activity detail, String label) {
        // Checks only the container's direct children, looking for a row whose first child is a
        // TextView with exactly this label, trailing colon included; it returns that row's second
        // child.
        ViewGroup container = detail.findViewById(R.id.buildingDetailContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(0) instanceof TextView
                    && label.equals(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString())) {
                return ((ViewGroup) row).getChildAt(1);
            }
        }
        throw new AssertionError("No custom field " + label);
    }

    /**
     * Removes the earliest started intent from the screen's queue, so each intent is read only
     * once. It fails if that intent names another class and throws if nothing was started.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void customFieldsAreAddedFilledAndShownAgain() throws Exception {
        EL_DataSource data = data();
        Building plant = newBuilding(data, "Plant", -1);
        ActivityController<BuildingDetailActivity> screen = open(BuildingDetailActivity.class, ".model.Building", plant);
        ViewGroup container = screen.get().findViewById(R.id.buildingDetailContainer);
        Button manage = (Button) container.getChildAt(container.getChildCount() - 1);
        assertEquals("Manage Building custom fields", manage.getText().toString());
        manage.performClick();
        // Pauses the detail screen while the schema screen is in front, as happens on a device.
        screen.pause();

        SchemaActivity schema = next(screen.get(), SchemaActivity.class);
        String[] titles = {"Room", "Floor", "Zone"};
        // Each add opens a type chooser, and clickOnItem picks types 0, 1 and 2 in turn, named
        // Room, Floor and Zone. The stored values below show Room kept as text, Floor as a number
        // and Zone as a drop-down.
        for (int kind = 0; kind < 3; kind++) {
            schema.addClick(null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
            answerDialog(titles[kind]);
        }
        // The first screen that the schema screen started is the option editor for the drop-down,
        // so the two earlier fields started no screen.
        AttributeActivity dropDown = next(schema, AttributeActivity.class);
        dropDown.addClick(null);
        answerDialog("North");
        dropDown.addClick(null);
        answerDialog("South");
        ListView options = dropDown.findViewById(android.R.id.list);
        options.performItemClick(options.getChildAt(0), 0, 0);
        SelectionActivity option = next(dropDown, SelectionActivity.class);
        type(option, R.id.etLabel, "North Wing");
        option.findViewById(R.id.saveButton).performClick();
        assertTrue(option.isFinishing());

        screen = open(BuildingDetailActivity.class, ".model.Building", plant);
        ((EditText) customInput(screen.get(), "Room:")).setText("101");
        ((EditText) customInput(screen.get(), "Floor:")).setText("3");
        Spinner zone = (Spinner) customInput(screen.get(), "Zone:");
        // The spinner has one entry ahead of the options, so "North Wing" sits at position 1 and
        // "South" at position 2.
        assertEquals("North Wing", zone.getItemAtPosition(1));
        zone.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        leave(screen);

        Building stored = data.getBuildingWithLocalId(plant.getLocalId());
        // Fields come back in the order they were added, and each value is keyed by its field's
        // attributeName. The Floor value goes through Number because the JSON library may give an
        // Integer or a Long for 3. Zone holds 2, which matches the selected position.
        JSONArray fields = new JSONObject(stored.getJsonUISchema()).getJSONArray("fields");
        JSONObject values = new JSONObject(stored.getJsonUIData());
        assertEquals("101", values.get(fields.getJSONObject(0).getString("attributeName")));
        assertEquals(3L, ((Number) values.get(fields.getJSONObject(1).getString("attributeName"))).longValue());
        assertEquals(2, values.getInt(fields.getJSONObject(2).getString("attributeName")));

        screen = open(BuildingDetailActivity.class, ".model.Building", plant);
        assertEquals("101", ((EditText) customInput(screen.get(), "Room:")).getText().toString());
        assertEquals("South", ((Spinner) customInput(screen.get(), "Zone:")).getSelectedItem());
    }

    /** A rotation rebuilds a screen; the list screens still show a single list. */
    @Test
    public void rotatedScreensShowOneList() throws Exception {
        EL_DataSource data = data();
        Building plant = newBuilding(data, "Plant", -1);
        // The stored schema has one number field, "zone", whose single picker option has id 1;
        // this matches the "id" extra below.
        plant.setJsonUISchema("{\"fields\":[{\"attributeName\":\"zone\",\"attributeType\":\"number\","
                + "\"label\":\"Zone:\",\"pickerOptions\":[{\"id\":1,\"text\":\"North\"}]}]}");
        data.updateBuilding(plant);
        // One intent carries all these extras and is given to each of the four screens.
        Intent field = new Intent().putExtra("objectTypeId", 0).putExtra("building", plant)
                .putExtra("attributeName", "zone").putExtra("id", 1);
        for (Class<? extends Activity> screen : java.util.Arrays.asList(MainActivity.class, SchemaActivity.class,
                AttributeActivity.class, SelectionActivity.class)) {
            Activity rotated = Robolectric.buildActivity(screen, field).setup().recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Only fragments placed in a container have a non-zero id. A list fragment added again
            // when the screen is rebuilt would raise the count to 2, and the screen name labels
            // the failure.
            assertEquals(screen.getSimpleName(), 1,
                    rotated.getFragmentManager().getFragments().stream().filter(shown -> shown.getId() != 0).count());
        }
    }

    @Test
    public void serviceDateAndTimeFromThePickersAreKept() throws Exception {
        EL_DataSource data = data();
        Equipment boiler = new Equipment();
        boiler.setOwner_id(-1);
        boiler = data.createEquipment(boiler);
        Maintenance service = new Maintenance();
        service.fkEquipment_Id_Local = boiler.getId();
        service.setStatus(1L);
        service = data.createMaintenance(service);
        Intent intent = new Intent().putExtra(".model.Maintenance", service).putExtra(".model.Equipment", boiler);

        ActivityController<MaintenanceMainActivity> screen = Robolectric.buildActivity(MaintenanceMainActivity.class, intent).setup();
        screen.get().findViewById(R.id.btnDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months start at 0, so 0 is January and the stored date becomes 2024-01-31.
        date.updateDate(2024, 0, 31);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.btnTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The hour is given in 24-hour form, so 23:45 is shown again as "11:45 PM".
        time.updateTime(23, 45);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        leave(screen);

        assertEquals("2024-01-31T23:45:00.000", data.getMaintenanceWithLocalId(service.getLocalId()).getDateTimeServiced());
        Activity again = Robolectric.buildActivity(MaintenanceMainActivity.class, intent).setup().get();
        assertEquals("Jan 31 2024", text(again, R.id.btnDate));
        assertEquals("11:45 PM", text(again, R.id.btnTime));
    }

    @Test
    public void modelsFlagOnlyRealChangesForSync() {
        // Setting null on a new building leaves doSync false, while "" sets it. After the flag is
        // cleared, setting the same "" again leaves it false, so only a changed value flags the
        // model.
        Building building = new Building();
        building.setBuildingName(null);
        assertFalse(building.doSync);
        building.setBuildingName("");
        assertTrue(building.doSync);
        building.doSync = false;
        building.setBuildingName("");
        assertFalse(building.doSync);
    }
}
