/*
 * Drives the building, equipment, maintenance and photo screens under Robolectric through clicks,
 * menu picks and typed text, then checks both the rows each screen lists and the records in the
 * data source from AppRule.data(). Screens are chained by building the activity a screen has just
 * started, mostly through DetailTest.next. The main looper is idled after actions whose effects
 * are posted, so lists are current before the assertions run. The static helpers here are shared
 * with the other test classes.
 */
package com.rendanex.android.equipmentlocator.ui;

import static com.rendanex.android.equipmentlocator.AppRule.data;
import static com.rendanex.android.equipmentlocator.ui.DetailTest.next;
import static com.rendanex.android.equipmentlocator.ui.DetailTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rendanex.android.equipmentlocator.AppRule;
import com.rendanex.android.equipmentlocator.Device;
import com.rendanex.android.equipmentlocator.MainActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Maintenance;
import com.rendanex.android.equipmentlocator.ui.add.BuildingAddActivity;
import com.rendanex.android.equipmentlocator.ui.add.EquipmentAddActivity;
import com.rendanex.android.equipmentlocator.ui.add.MaintenanceAddActivity;
import com.rendanex.android.equipmentlocator.ui.main.BuildingMainActivity;
import com.rendanex.android.equipmentlocator.ui.main.EquipmentMainActivity;
import com.rendanex.android.equipmentlocator.ui.main.MaintenanceMainActivity;
import com.rendanex.android.equipmentlocator.ui.photo.DetailsActivity;
import com.rendanex.android.equipmentlocator.ui.photo.PhotoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Rule
    public AppRule app = new AppRule(false);

    /**
     * Renders each adapter position with a null convert view and reads its tvTitle text, so rows
     * that are not laid out are included too. An empty adapter prints as "[]", and a row without
     * tvTitle makes this throw.
     */
    static List<String> titles(Activity activity) {
        AbsListView list = activity.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * Calls the click listener of the most recently shown popup menu with a fake item that carries
     * only the id, so a sort or add button must have been clicked just before. The idle lets the
     * reload that the pick posts finish before titles are read.
     */
    static void pick(int itemId) {
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(new RoboMenuItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long press on a row, then Delete. */
    static void delete(Activity activity, final int position) {
        final ListView list = activity.findViewById(android.R.id.list);
        // The fake item supplies the AdapterContextMenuInfo that a long press would attach, so the
        // activity's handler finds the row position; the view is the visible child at that index.
        MenuItem delete = new RoboMenuItem(R.id.item_delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, 0);
            }
        };
        // FEATURE_CONTEXT_MENU routes the item to the activity's context-menu handling rather than
        // its options menu.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, delete);
    }

    /**
     * The child index equals the adapter position only while the list is scrolled to its top.
     */
    static void tap(Activity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    /**
     * With a name, the name is typed into nameField and btAddBuilding is pressed; the equipment
     * add screen uses the same button id. With a null name, nameField is ignored and the add
     * screen's first row is tapped, which in the tests below yields a "copy" of an existing entry.
     * Either way, the add screen must then start an activity of the opened class, which is built
     * and returned.
     */
    static <T extends Activity> T add(Activity from, Class<? extends Activity> addType, int nameField, String name, Class<T> opened) {
        from.findViewById(R.id.addButton).performClick();
        Activity add = next(from, addType);
        if (name != null) {
            type(add, nameField, name);
            add.findViewById(R.id.btAddBuilding).performClick();
        } else {
            tap(add, 0);
        }
        return next(add, opened);
    }

    @Test
    public void buildingsAreAddedCopiedDeletedAndSorted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Removes one pending started intent from the main screen's queue, so the next call to
        // next(main, ...) reads the add screen's intent.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.addButton).performClick();
        BuildingAddActivity add = next(main, BuildingAddActivity.class);
        add.findViewById(R.id.btAddBuilding).performClick();
        assertEquals("Please Enter an Building Name.", ShadowToast.getTextOfLatestToast());

        BuildingMainActivity plant = add(main, BuildingAddActivity.class, R.id.etAddBuildingName, "Plant", BuildingMainActivity.class);
        assertEquals("Equipment in Plant", ((TextView) plant.findViewById(R.id.equipmentListHeader)).getText().toString());
        // The null name copies the first listed building, which gives the "Plant copy" row below.
        add(main, BuildingAddActivity.class, 0, null, BuildingMainActivity.class);
        add(main, BuildingAddActivity.class, R.id.etAddBuildingName, "Annex", BuildingMainActivity.class);
        // The added rows show only after refreshDisplay and an idle. The two trailing rows stay
        // last in every order asserted here, and the name sort below reverses the rows before
        // them.
        main.refreshDisplay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Annex, Plant, Plant copy, _Default Building, Unassigned Equipment]", titles(main).toString());

        main.sortClick(main.findViewById(R.id.sortButton));
        pick(R.id.action_sort_building_name);
        assertEquals("[Plant copy, Plant, Annex, _Default Building, Unassigned Equipment]", titles(main).toString());

        // Position 1 counts in the sorted order on screen, so "Plant" is the row removed, not
        // "Plant copy".
        delete(main, 1);
        assertEquals("[Plant copy, Annex, _Default Building, Unassigned Equipment]", titles(main).toString());
        // After the ownership sort, Annex's stored owner flag reads 1 and all four rows remain.
        main.sortClick(main.findViewById(R.id.sortButton));
        pick(R.id.action_sort_building_own);
        assertEquals(1L, data().getBuilding("strBuildingName = 'Annex'").getIsOwner());
        assertEquals(4, titles(main).size());
    }

    @Test
    public void equipmentAndMaintenanceAreBrowsed() throws Exception {
        EL_DataSource data = data();
        BuildingMainActivity plant = Robolectric.buildActivity(BuildingMainActivity.class, new Intent()
                .putExtra(".model.Building", DetailTest.newBuilding(data, "Plant", -1))).setup().get();
        plant.findViewById(R.id.addButton).performClick();
        EquipmentAddActivity addEquipment = next(plant, EquipmentAddActivity.class);
        addEquipment.findViewById(R.id.btAddBuilding).performClick();
        assertEquals("Please Enter an Equipment Name.", ShadowToast.getTextOfLatestToast());
        add(plant, EquipmentAddActivity.class, R.id.etAddEquipment, "Boiler", EquipmentMainActivity.class);
        add(plant, EquipmentAddActivity.class, 0, null, EquipmentMainActivity.class);
        plant.refreshDisplay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Boiler, Boiler copy]", titles(plant).toString());
        plant.sortClick(plant.findViewById(R.id.sortButton));
        pick(R.id.action_sort_equipment_name);
        assertEquals("[Boiler copy, Boiler]", titles(plant).toString());
        delete(plant, 0);
        assertEquals("[Boiler]", titles(plant).toString());

        tap(plant, 0);
        EquipmentMainActivity boiler = next(plant, EquipmentMainActivity.class);
        assertEquals("Maintenance of Boiler", ((TextView) boiler.findViewById(R.id.equipmentListHeader)).getText().toString());
        boiler.findViewById(R.id.addButton).performClick();
        MaintenanceAddActivity addService = next(boiler, MaintenanceAddActivity.class);
        addService.findViewById(R.id.btAddMaintenance).performClick();
        // The started intent is built into a controller here rather than through next, so the test
        // can pause, stop and destroy this screen itself.
        ActivityController<MaintenanceMainActivity> service = Robolectric.buildActivity(MaintenanceMainActivity.class,
                shadowOf(addService).getNextStartedActivity()).setup();
        type(service.get(), R.id.etHours, "4");
        type(service.get(), R.id.etDescription, "Cleaned");
        type(service.get(), R.id.etFilterSize, "20x25");
        type(service.get(), R.id.etBeltSize, "A42");
        // The stored flags checked below are all true only if each click turns an unchecked box
        // on.
        service.get().findViewById(R.id.completedCheck).performClick();
        service.get().findViewById(R.id.filterCheck).performClick();
        service.get().findViewById(R.id.beltCheck).performClick();
        service.pause().stop().destroy();

        // The data source takes a SQL where clause, and the hours come back as the string "4".
        Maintenance stored = data.getMaintenance("strDescription = 'Cleaned'");
        assertEquals("4", stored.getHoursWorked());
        assertEquals("20x25", stored.getFilterSize());
        assertEquals("A42", stored.getBeltSize());
        assertTrue(stored.getCompleted() && stored.getFilterChanged() && stored.getBeltReplacement());
        // The add screen now lists the one existing service. Tapping it stores a copy, so two
        // "Cleaned" records exist and the list shows two rows after a refresh.
        boiler.findViewById(R.id.addButton).performClick();
        MaintenanceAddActivity copy = next(boiler, MaintenanceAddActivity.class);
        assertEquals(1, ((ListView) copy.findViewById(android.R.id.list)).getAdapter().getCount());
        tap(copy, 0);
        assertEquals(2, data.findFilteredMaintenance("strDescription = 'Cleaned'", null).size());
        boiler.refreshDisplay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, titles(boiler).size());
        delete(boiler, 0);
        assertEquals(1, titles(boiler).size());
    }

    static GridView grid(Activity activity) {
        return activity.findViewById(R.id.gridView);
    }

    @Test
    public void photosAreTakenLimitedAndDeleted() throws Exception {
        Device.install();
        EL_DataSource data = data();
        int plant = DetailTest.newBuilding(data, "Plant", -1).getLocalId();
        // The ids go in as strings: object type "0", the building's local id, and remote id "-1".
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, new Intent()
                .putExtra("objectTypeId", "0").putExtra("objectId", String.valueOf(plant))
                .putExtra("objectRemoteId", "-1")).setup().get();
        // Each take or choose action below is followed by Device.answer on the same screen before
        // the photos are counted.
        shadowOf(photos).clickMenuItem(R.id.menu_option_take_photo);
        Device.answer(photos);
        // A photo already under 1 MB is kept at full quality.
        java.io.File same = java.io.File.createTempFile("same", ".jpg");
        Device.writeJpeg(same);
        // The expected size comes from decoding the test JPEG and re-encoding it at quality 100.
        // Equal lengths mean the building's stored file is that full-quality encoding.
        java.io.ByteArrayOutputStream full = new java.io.ByteArrayOutputStream();
        BitmapFactory.decodeFile(same.getPath()).compress(Bitmap.CompressFormat.JPEG, 100, full);
        assertEquals(full.size(), new java.io.File(data.getFile("fkProject_Id_Local = " + plant).location).length());
        // A gallery entry that gives no file adds nothing.
        shadowOf(photos).clickMenuItem(R.id.menu_option_choose_existing);
        // The result is sent for the intent the screen started for a result, so it arrives with
        // the request code the screen expects.
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nowhere/1")));
        shadowOf(photos).clickMenuItem(R.id.menu_option_choose_existing);
        Device.answer(photos);
        assertEquals(2, grid(photos).getAdapter().getCount());
        // One taken and one chosen photo reach the limit of two, so a third take is refused with a
        // toast.
        shadowOf(photos).clickMenuItem(R.id.menu_option_take_photo);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are currently limited to 2 photos"));

        // Tapping the first photo opens the details screen, whose delete click finishes with
        // result code 3. Feeding that code back with no data makes the photo screen drop the tile.
        grid(photos).performItemClick(null, 0, 0);
        Intent shown = shadowOf(photos).getNextStartedActivity();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, shown).setup().get();
        details.deleteClick(null);
        assertEquals(3, shadowOf(details).getResultCode());
        shadowOf(photos).receiveResult(shown, shadowOf(details).getResultCode(), null);
        assertEquals(1, grid(photos).getAdapter().getCount());
        // The file record is still found by its id and reports deleted; the id extra arrives as a
        // string.
        assertTrue(data.getFileByID(Integer.parseInt(shown.getStringExtra("fileId"))).isDeleted());
        shadowOf(photos).clickMenuItem(R.id.menu_option_take_photo);
        Device.answer(photos);
        assertEquals(2, grid(photos).getAdapter().getCount());

        Maintenance service = data.createMaintenance(new Maintenance());
        ActivityController<MaintenanceMainActivity> screen = Robolectric.buildActivity(MaintenanceMainActivity.class,
                new Intent().putExtra(".model.Maintenance", service).putExtra(".model.Equipment", data.findDefaultEquipment()))
                .setup();
        MaintenanceMainActivity pages = screen.get();
        ViewPager pager = pages.findViewById(R.id.pager);
        // Page 1 is the photo page, and the idle lets it be created before its grid is searched.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // For take and then choose, the add button is looked up in the grid's parent layout, and
        // pick answers the popup that button shows.
        for (int item : new int[] {R.id.menu_option_take_photo, R.id.menu_option_choose_existing}) {
            ((View) grid(pages).getParent()).findViewById(R.id.addButton).performClick();
            pick(item);
            Device.answer(pages);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Photos (2)", pager.getAdapter().getPageTitle(1));
        assertEquals(2, data.findFilteredFiles("fkEquipment_Service_Id_Local = " + service.getLocalId(), null).size());
        // A rotation rebuilds the photo page from its saved state.
        pager = screen.recreate().get().findViewById(R.id.pager);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Photos (2)", pager.getAdapter().getPageTitle(1));
    }
}
