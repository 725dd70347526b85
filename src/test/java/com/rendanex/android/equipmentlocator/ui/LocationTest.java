/*
 * Tests the closest-first sorts on the building and equipment lists, and the map screen that
 * stores a tapped position. Location permission is granted before each test, and the device
 * position is faked by setting the GPS provider's last known fix. Helpers store buildings and
 * equipment at given coordinates. Map tests press the detail screen's map button, tap the map at
 * fractions of its size, close the map, and reload the record to read what was stored.
 */
package com.rendanex.android.equipmentlocator.ui;

import static com.rendanex.android.equipmentlocator.AppRule.data;
import static com.rendanex.android.equipmentlocator.ui.BrowseTest.pick;
import static com.rendanex.android.equipmentlocator.ui.BrowseTest.titles;
import static com.rendanex.android.equipmentlocator.ui.DetailTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rendanex.android.equipmentlocator.AppRule;
import com.rendanex.android.equipmentlocator.MainActivity;
import com.rendanex.android.equipmentlocator.R;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.maps.GoogleMapsActivity;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.ui.details.BuildingDetailActivity;
import com.rendanex.android.equipmentlocator.ui.details.EquipmentDetailActivity;
import com.rendanex.android.equipmentlocator.ui.main.BuildingMainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Rule
    public AppRule app = new AppRule(false);

    /**
     * Because the permission is always granted, the no-location case below comes from having no
     * last known fix rather than from a refusal.
     */
    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static void deviceAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    static Building building(EL_DataSource data, String name, float latitude, float longitude) {
        Building building = DetailTest.newBuilding(data, name, -1);
        building.setLatitude(latitude);
        building.setLongitude(longitude);
        return data.updateBuilding(building);
    }

    /**
     * Owner and user are -1, as for the buildings from DetailTest.newBuilding, and the equipment
     * is linked to its building by local id.
     */
    static Equipment equipment(EL_DataSource data, Building building, String name, float latitude, float longitude) {
        Equipment equipment = new Equipment();
        equipment.setEquipmentName(name);
        equipment.setStatus(1L);
        equipment.setOwner_id(-1);
        equipment.setUserId(-1);
        equipment.fkProject_Id_Local = building.getLocalId();
        equipment.setLatitude(latitude);
        equipment.setLongitude(longitude);
        return data.createEquipment(equipment);
    }

    @Test
    public void closestSortsByTheDeviceLocation() throws Exception {
        EL_DataSource data = data();
        // With the device later at 40, -75, Near is 0.01 degrees of latitude away, about 0.69
        // miles, and Far is 1 degree away. Fan is 1.01 degrees away and Pump 1.5 degrees, about
        // 103.6 miles, which matches the stored distances asserted below.
        Building far = building(data, "Far", 41f, -75f);
        building(data, "Near", 40.01f, -75f);
        equipment(data, far, "Pump", 41.5f, -75f);
        equipment(data, far, "Fan", 41.01f, -75f);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BuildingMainActivity inFar = Robolectric.buildActivity(BuildingMainActivity.class,
                new Intent().putExtra(".model.Building", far)).setup().get();
        // Before any fix exists, both sorts show a toast and leave the rows in their earlier
        // order.
        for (Activity screen : new Activity[] {main, inFar}) {
            String before = titles(screen).toString();
            screen.findViewById(R.id.sortButton).performClick();
            pick(screen == main ? R.id.action_sort_building_closest : R.id.action_sort_equipment_closest);
            assertEquals("Could not find location", ShadowToast.getTextOfLatestToast());
            assertEquals(before, titles(screen).toString());
        }

        deviceAt(40, -75);
        main.findViewById(R.id.sortButton).performClick();
        pick(R.id.action_sort_building_closest);
        // Near sorts before Far, the two fixed rows stay last, and each building's computed
        // distance is stored on its record.
        assertEquals("[Near, Far, _Default Building, Unassigned Equipment]", titles(main).toString());
        assertEquals(0.69, data.getBuilding("strBuildingName = 'Near'").getDistanceFromCL(), 0.01);

        inFar.findViewById(R.id.sortButton).performClick();
        pick(R.id.action_sort_equipment_closest);
        assertEquals("[Fan, Pump]", titles(inFar).toString());
        assertEquals(103.7, data.getEquipment("strName = 'Pump'").getDistanceFromCL(), 0.1);
    }

    /** Taps the map at the given fractions of its width and height, then leaves the map. */
    static void tapAndLeave(ActivityController<GoogleMapsActivity> map, float x, float y) {
        // A down and an up at the same spot and time make a tap. The coordinates are relative to
        // the map view because the events go to it directly, and the teardown comes before the
        // caller reads the stored position.
        View view = map.get().findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * view.getWidth(), y * view.getHeight(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x * view.getWidth(), y * view.getHeight(), 0));
        map.pause().stop().destroy();
    }

    static ActivityController<GoogleMapsActivity> mapIt(Activity detail) {
        detail.findViewById(R.id.btMapIt).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoogleMapsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GoogleMapsActivity.class, intent).setup();
    }

    @Test
    public void mapItStoresTheTappedPosition() throws Exception {
        EL_DataSource data = data();
        deviceAt(40, -75);
        Building plant = DetailTest.newBuilding(data, "Plant", -1);
        Activity detail = Robolectric.buildActivity(BuildingDetailActivity.class,
                new Intent().putExtra(".model.Building", plant)).setup().get();
        // A tap at the centre stores the device's fix of 40, -75 for a building that has no
        // position set.
        tapAndLeave(mapIt(detail), 0.5f, 0.5f);
        plant = data.getBuildingWithLocalId(plant.getLocalId());
        assertEquals(40, plant.getLatitude(), 1e-4);
        assertEquals(-75, plant.getLongitude(), 1e-4);

        // A tap right of centre keeps the latitude and raises the longitude, moving the point
        // east.
        tapAndLeave(mapIt(detail), 0.75f, 0.5f);
        plant = data.getBuildingWithLocalId(plant.getLocalId());
        assertEquals(40, plant.getLatitude(), 1e-4);
        assertTrue(plant.getLongitude() > -75);
        // The closest sort then stores the same distance that getDistanceBetween2Points gives for
        // the device and the new position.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.sortButton).performClick();
        pick(R.id.action_sort_building_closest);
        assertEquals(MainActivity.getDistanceBetween2Points(40, -75, 40, plant.getLongitude()),
                data.getBuildingWithLocalId(plant.getLocalId()).getDistanceFromCL(), 1e-4);

        // The pump already has a position and zoom 12. A tap above centre raises only its
        // latitude, so the map opened on the pump's position rather than the device's and kept the
        // zoom.
        Equipment pump = equipment(data, plant, "Pump", 41f, -76f);
        pump.setZoomLevel(12);
        data.updateEquipment(pump);
        detail = Robolectric.buildActivity(EquipmentDetailActivity.class,
                new Intent().putExtra(".model.Equipment", pump)).setup().get();
        tapAndLeave(mapIt(detail), 0.5f, 0.25f);
        pump = data.getEquipmentWithLocalId(pump.getLocalId());
        assertEquals(12, pump.getZoomLevel());
        assertEquals(-76, pump.getLongitude(), 1e-4);
        assertTrue(pump.getLatitude() > 41);
    }
}
