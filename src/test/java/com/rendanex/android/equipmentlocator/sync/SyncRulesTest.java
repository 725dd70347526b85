package com.rendanex.android.equipmentlocator.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rendanex.android.equipmentlocator.AppRule;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Exercises sync rules that need no server: how APISync records and compares server dates, how
 * EL_DataSource builds id clauses, and how fixRelationships later links equipment that was pulled
 * without its building's local row.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    @Rule
    public AppRule app = new AppRule(false);

    @Test
    public void lastSyncDateIsPaddedAndOnlyMovesForward() {
        // Null arguments are enough here, because these methods use neither of them.
        APISync sync = new APISync(null, null);
        sync.determineLastSyncDate("2024-05-01T10:00:00");
        // Whole seconds are padded with a three-digit fraction.
        assertEquals("2024-05-01T10:00:00.000", sync.lastSyncDate);
        sync.determineLastSyncDate("2024-05-01T10:00:00.5");
        // A one-digit fraction is padded to three digits, so .5 becomes .500.
        assertEquals("2024-05-01T10:00:00.500", sync.lastSyncDate);
        sync.determineLastSyncDate("2024-06-01T08:00:00.250-0000");
        // A zone suffix is dropped, leaving the local form.
        assertEquals("2024-06-01T08:00:00.250", sync.lastSyncDate);
        sync.determineLastSyncDate("2024-05-02T00:00:00.000");
        sync.determineLastSyncDate("not a date");
        sync.determineLastSyncDate(null);
        // An earlier date, an unreadable string and null all leave the stored date alone, so it
        // only ever moves forward.
        assertEquals("2024-06-01T08:00:00.250", sync.lastSyncDate);
    }

    @Test
    public void remoteDatesMatchToTheTenthOfASecond() {
        APISync sync = new APISync(null, null);
        // Only tenths count: .123 and .199 both fall in .1, while .200 falls in .2.
        assertTrue(sync.areDateStringsEqual("2024-05-01T10:00:00.123", "2024-05-01T10:00:00.199"));
        assertFalse(sync.areDateStringsEqual("2024-05-01T10:00:00.123", "2024-05-01T10:00:00.200"));
        // A null date never matches.
        assertFalse(sync.areDateStringsEqual(null, "2024-05-01T10:00:00.200"));
    }

    @Test
    public void parentLookupsSkipUnknownIds() {
        // An id below zero yields no clause, so the OR holds only the building check, still
        // wrapped in its parentheses.
        assertEquals("((buildingId = 5 AND buildingId IS NOT NULL AND buildingId >= 0))",
                EL_DataSource.concatOr(EL_DataSource.idCheckStatement("buildingId", 5),
                        EL_DataSource.idCheckStatement("_id", -1)));
        // A null id also yields an empty clause, and joining empty clauses gives an empty string.
        assertEquals("", EL_DataSource.concatAnd(EL_DataSource.idCheckStatement("_id", null), ""));
    }

    /**
     * Equipment pulled before its building carries only the building's server id; a later
     * fixRelationships links it to the building's local row.
     */
    @Test
    public void equipmentPulledBeforeItsBuildingIsLinkedLater() throws Exception {
        // An opened database with its default rows, as on first start.
        EL_DataSource data = AppRule.data();
        Equipment chiller = new Equipment();
        // Only the building's server id is set; the building's local id is left empty.
        chiller.setFkProject_id(7);
        data.createEquipment(chiller);
        Building depot = new Building();
        depot.setBuildingId(7);
        data.createBuilding(depot);
        APISync sync = new APISync(null, null);
        // Set directly, since the constructor was given no data source.
        sync.dataSource = data;
        sync.fixRelationships();
        // After fixRelationships, the equipment's local building id equals the local id of the
        // building holding server id 7.
        assertEquals(Integer.valueOf(depot.getLocalId()),
                data.getEquipmentWithLocalId(chiller.getLocalId()).fkProject_Id_Local);
    }
}
