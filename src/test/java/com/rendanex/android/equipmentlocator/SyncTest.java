/*
 * Runs the whole sync between the app and the company server, with a second account's API client
 * acting as another device. That device posts a building with a photo, and later equipment.
 * Through its screens, the app adds a building, equipment, a maintenance record and a photo.
 * Repeated syncs then push the app's tree parents-first and pull the other device's records,
 * linking them to local rows by server id. Finally, edits made on each side must cross on the next
 * sync, and a sync requested while one runs must reuse its timer.
 */
package com.rendanex.android.equipmentlocator;

import static com.rendanex.android.equipmentlocator.AppRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;





import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.File;
import com.rendanex.android.equipmentlocator.model.Maintenance;
import com.rendanex.android.equipmentlocator.model.PasswordKeystore;
import com.rendanex.android.equipmentlocator.ui.add.BuildingAddActivity;
import com.rendanex.android.equipmentlocator.ui.add.EquipmentAddActivity;
import com.rendanex.android.equipmentlocator.ui.add.MaintenanceAddActivity;
import com.rendanex.android.equipmentlocator.ui.photo.PhotoActivity;
import com.rendanex.android.equipmentlocator.sync.APIClient;
import com.rendanex.android.equipmentlocator.sync.APIService;
import com.rendanex.android.equipmentlocator.sync.UserTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public AppRule app = new AppRule(true);

    /**
     * Runs one sync as MainActivity's timer does, and waits for it to end.
     */
    static void syncOnce(MainActivity main) {
        // The wait holds until the sync flag clears, so the next step sees the sync's writes.
        main.sync();
        waitFor(() -> !main.apiSync.syncing);
    }

    static List<String> listed(MainActivity main) {
        // Each adapter item's string form is its name, which lets tests check for a building by
        // name.
        ListView list = main.findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }

    /**
     * Another user's device: it registers and posts a building through the same API.
     */
    static APIService otherDevice() throws Exception {
        // The other account is created through the registration screen like any user. Its password
        // is stored for that email before the client is built.
        UserTest.register("bob@example.com", "pw2", "pw2");
        PasswordKeystore.encryptPassword("bob@example.com", "pw2", RuntimeEnvironment.getApplication());
        return APIClient.getApiService("bob@example.com", RuntimeEnvironment.getApplication());
    }

    /**
     * The record's server id is written back, and the server holds it under its equipment's server
     * id.
     */
    static boolean maintenanceHasItsParentOnTheServer(EL_DataSource data, APIService server, Maintenance service)
            throws java.io.IOException {
        // Both rows are re-read so the check sees the server ids the sync wrote back, not the ids
        // held when the test made them.
        Maintenance local = data.getMaintenanceWithLocalId(service.getLocalId());
        Equipment equipment = data.getEquipmentWithLocalId((int) local.fkEquipment_Id_Local);
        // Passes only when both rows have positive server ids and the server's maintenance record
        // points at the equipment's server id.
        return local.getMaintenance_id() > 0 && equipment.getEquipment_id() > 0
                && server.getMaintenance((int) local.getMaintenance_id()).execute().body().getFkEquipment_id()
                == equipment.getEquipment_id();
    }

    /**
     * A record the server holds already names its parent's server id: children wait for their
     * parents instead of being posted without them.
     */
    static boolean postedWithTheirParents(EL_DataSource data, APIService server, Maintenance service, File photo)
            throws java.io.IOException {
        Maintenance local = data.getMaintenanceWithLocalId(service.getLocalId());
        File localPhoto = data.getFileByID(photo.getLocalId());
        // Each record passes if it is not yet posted (id zero or less) or if its server copy
        // already holds a positive parent id. A child posted ahead of its parent fails this check.
        return (local.getMaintenance_id() <= 0
                || server.getMaintenance((int) local.getMaintenance_id()).execute().body().getFkEquipment_id() > 0)
                && (localPhoto.fileId <= 0
                || server.getBuildingPhoto((int) localPhoto.fileId).execute().body().fkProject_Id > 0);
    }

    @Test
    public void madeInTheAppReachesTheServerAndBack() throws Exception {
        // Gives the photo screen a camera to ask for a picture.
        Device.install();
        APIService bob = otherDevice();
        Building depot = new Building();
        depot.setBuildingName("Bob's Depot");
        depot.setStatus(1L);
        // The server's reply replaces the local object, so depot now carries its server id.
        depot = bob.postBuilding(depot).execute().body();
        java.io.File jpeg = java.io.File.createTempFile("depot", ".jpg");
        Device.writeJpeg(jpeg);
        File depotPhoto = new File();
        // A non-positive file id marks the photo as having no server row yet.
        depotPhoto.fileId = -1;
        depotPhoto.numStatus = 1;
        depotPhoto.fkProject_Id = depot.getBuildingId();
        // Photos travel as Base64 text of the JPEG bytes.
        depotPhoto.imgSource = java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(jpeg.toPath()));
        bob.postBuildingPhoto(depotPhoto).execute();

        // The app's own account, distinct from the other device's account.
        UserTest.registerAndLogIn("ann@example.com", "pw1");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // The test reads and writes the same data source the main screen uses.
        EL_DataSource data = main.dataSource;

        BuildingAddActivity addBuilding = Robolectric.buildActivity(BuildingAddActivity.class).setup().get();
        ((EditText) addBuilding.findViewById(R.id.etAddBuildingName)).setText("Plant");
        addBuilding.addBuildingClick(null);
        // Re-read by name to get the row the add screen saved, with its local id.
        Building plant = data.getBuilding("strBuildingName = 'Plant'");

        EquipmentAddActivity addEquipment = Robolectric.buildActivity(EquipmentAddActivity.class,
                new android.content.Intent().putExtra(".model.Building", plant)).setup().get();
        ((EditText) addEquipment.findViewById(R.id.etAddEquipment)).setText("Boiler");
        addEquipment.addEquipmentClick(null);
        Equipment boiler = data.getEquipment("strName = 'Boiler'");
        // Bob's device links its equipment to its own building row, whose local id is Plant's here.
        Equipment chiller = new Equipment();
        chiller.setEquipmentName("Chiller");
        chiller.setStatus(1L);
        // The server id points at the other device's building. The local id deliberately matches
        // Plant's, so linking by local id alone would attach the chiller to the wrong building.
        chiller.setFkProject_id((int) depot.getBuildingId());
        chiller.fkProject_Id_Local = plant.getLocalId();
        chiller = bob.postEquipment(chiller).execute().body();

        MaintenanceAddActivity addMaintenance = Robolectric.buildActivity(MaintenanceAddActivity.class,
                new android.content.Intent().putExtra(".model.Equipment", boiler)).setup().get();
        addMaintenance.addMaintenanceClick(null);
        // Saving the maintenance screen with no fields set still creates a row tied to Boiler's
        // local id.
        Maintenance service = data.getMaintenance("fkEquipment_Id_Local = " + boiler.getLocalId());

        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, new android.content.Intent()
                .putExtra("objectTypeId", "0")
                .putExtra("objectId", String.valueOf(plant.getLocalId()))
                .putExtra("objectRemoteId", String.valueOf(plant.getRemoteId()))).setup().get();
        // The take-photo menu item starts a capture request. Device.answer then writes the JPEG to
        // the requested path.
        photos.onOptionsItemSelected(new RoboMenuItem(R.id.menu_option_take_photo));
        Device.answer(photos);

        // The new photo row is found through Plant's local id.
        File taken = data.getFile("fkProject_Id_Local = " + plant.getLocalId());
        // Leaving the screen and coming back while a sync runs neither drops it nor starts another.
        main.sync();
        // The check timer of the first sync is kept, so the test can later confirm that the second
        // request reused it.
        java.util.Timer checking = main.syncCheckTimer;
        screen.pause().resume();
        main.sync();
        // Pausing, resuming and asking again while syncing must leave the same timer in place.
        assertSame(checking, main.syncCheckTimer);
        waitFor(() -> !main.apiSync.syncing);
        // Children wait for their parents' server ids, so the tree takes a few syncs to arrive.
        for (int i = 0; i < 7 && !maintenanceHasItsParentOnTheServer(data, bob, service); i++) {
            assertTrue(postedWithTheirParents(data, bob, service, taken));
            syncOnce(main);
        }
        assertTrue(maintenanceHasItsParentOnTheServer(data, bob, service));
        // Re-read so Plant and Boiler carry the server ids the syncs wrote back.
        plant = data.getBuildingWithLocalId(plant.getLocalId());
        boiler = data.getEquipmentWithLocalId(boiler.getLocalId());
        // Boiler's building server id matches Plant's, so the link survived the push.
        assertEquals(plant.getBuildingId(), (long) boiler.getFkProject_id());
        assertEquals("Plant", bob.getBuilding((int) plant.getBuildingId()).execute().body().getBuildingName());
        File photo = data.getFile("fkProject_Id_Local = " + plant.getLocalId());
        assertTrue(photo.fileId > 0);
        // More than a hundred characters shows the image content itself reached the server, not an
        // empty field.
        assertTrue(bob.getBuildingPhoto((int) photo.fileId).execute().body().imgSource.length() > 100);
        assertTrue(listed(main).contains("Bob's Depot"));
        File received = data.getFile("strPhotoUuid = '" + depotPhoto.strPhotoUuid + "'");
        // The pulled photo is linked to the local row made for the other device's building.
        assertEquals(data.getBuildingWithRemoteId((int) depot.getBuildingId()).getLocalId(), received.fkProject_Id_Local);
        // The pulled photo was written to a non-empty file on disk.
        assertTrue(new java.io.File(received.location).length() > 0);
        // The chiller is linked to the other device's building, not to Plant, even though its
        // posted local id matched Plant's.
        assertEquals(data.getBuildingWithRemoteId((int) depot.getBuildingId()).getLocalId(),
                (int) data.getEquipment("equipment_ID = " + chiller.getEquipment_id()).fkProject_Id_Local);

        // An edit on either side reaches the other on the next sync.
        plant.setBuildingName("Plant 2");
        // The local edit is saved here and pushed by the next sync, while the other side posts its
        // own edit to the server directly.
        data.updateBuilding(plant);
        depot.setBuildingName("Bob's Big Depot");
        bob.postBuilding(depot).execute();
        syncOnce(main);
        assertEquals("Plant 2", bob.getBuilding((int) plant.getBuildingId()).execute().body().getBuildingName());
        assertEquals("Bob's Big Depot", data.getBuildingWithRemoteId((int) depot.getBuildingId()).getBuildingName());
    }
}
