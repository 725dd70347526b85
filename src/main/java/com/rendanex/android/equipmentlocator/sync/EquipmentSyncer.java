/*
 * Binds the generic EntitySyncer flow to equipment, whose parent is a building linked both by
 * server id (fkProject_id) and by local id (fkProject_Id_Local). Sends wait until the parent
 * building has a server id. Local-only values are carried over whenever a server copy is stored.
 * attachMissingParents finds rows whose two links disagree and refills both from the building it
 * finds.
 */
package com.rendanex.android.equipmentlocator.sync;

import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.EntityDescription;
import com.rendanex.android.equipmentlocator.model.Equipment;

import java.util.List;

import retrofit.Call;

public class EquipmentSyncer extends EntitySyncer<Equipment> {
    public EquipmentSyncer(APISync sync) {
        this.sync = sync;
        this.datasource = this.sync.dataSource;
    }

    @Override
    public Call<List<EntityDescription>> entityGetUpdatedCall(String lastSyncDate) {
        return sync.api.getEquipment(lastSyncDate);
    }

    @Override
    public Call<Equipment> entityGetCall(int remoteId) {
        return sync.api.getEquipment(remoteId);
    }

    @Override
    public Call<Equipment> entityPostCall(Equipment entityToSend) {
        return sync.api.postEquipment(entityToSend);
    }

    @Override
    public Equipment getEntityWithRemoteId(int remoteId) {
        // The lookup uses the equipment_ID column, which is matched against the server id.
        return sync.dataSource.getEquipment("equipment_ID = " + remoteId);
    }

    @Override
    public List<Equipment> entitiesToSend() {
        // Equipment is sent only when its building already has a server id (fkProject_id > 0) or
        // it has no local building link. Equipment under a building not yet on the server waits
        // for a later push.
        String whereClause = "doSync AND " +
                "fkOwner_id = " + String.valueOf(sync.user.getId()) + " AND " +
                "numStatus != 49 AND (" +
                "fkProject_id > 0 OR " +
                "fkProject_id_Local IS NULL)";

        return sync.dataSource.findFilteredEquipment(whereClause, null);
    }

    /**
     * Copies the local building link and image count from the stored row onto the returned object,
     * so saving the server copy keeps them, and bumps its modified date.
     */
    public void copyLocalValues (Equipment existingEquipment, Equipment returnedEquipment) {
        returnedEquipment.fkProject_Id_Local = existingEquipment.fkProject_Id_Local;
        returnedEquipment.setImageCount(existingEquipment.getImageCount());

        returnedEquipment.updateModifiedDate();
    }

    @Override
    public void receivedUpdate(Equipment existingEntity, Equipment returnedEntity) {
        copyLocalValues(existingEntity, returnedEntity);
        datasource.updateEquipment(returnedEntity);
        datasource.updatePushServerDataInEquipment(returnedEntity);
    }

    @Override
    public void receivedNew(Equipment returnedEntity) {
        datasource.createEquipment(returnedEntity);
        datasource.updatePushServerDataInEquipment(returnedEntity);
        // Links the new row to its building once it is stored. If the building hasn't arrived yet,
        // the link fails and fixRelationships tries again on a later push.
        attachParents(returnedEntity);
    }

    @Override
    public void sentUpdate(Equipment existingEntity, Equipment returnedEntity) {
        copyLocalValues(existingEntity, returnedEntity);
        datasource.updatePushServerDataInEquipment(returnedEntity);
    }

    @Override
    public void sentNew(Equipment existingEntity, Equipment returnedEntity) {
        copyLocalValues(existingEntity, returnedEntity);
        datasource.updatePushServerDataInEquipment(returnedEntity);
    }

    @Override
    public void attachMissingParents() {
        for (Equipment entity : entitiesMissingParents()) {
            attachParents(entity);
        }
    }

    @Override
    public List<Equipment> entitiesMissingParents() {
        // Matches negative ids and rows where only one of the two building links is set. For
        // example, fkProject_id 12 with no local id happens when equipment arrives before its
        // building.
        String whereClause =
                "fkProject_id < 0 " +
                " OR fkProject_id_Local < 0 " +
                " OR (fkProject_id_Local IS NULL " +
                    "AND fkProject_id IS NOT NULL) " +
                " OR (fkProject_id IS NULL " +
                    "AND fkProject_id_Local IS NOT NULL) ";

        return datasource.findFilteredEquipment(whereClause, null);
    }

    @Override
    public void attachParents(Equipment entity) {

        /* Look up the parent building by its remote or local id */
        String buildingWhereClause = EL_DataSource.concatOr(
                EL_DataSource.idCheckStatement("buildingId",
                        entity.getFkProject_id()),
                EL_DataSource.idCheckStatement("_id",
                        entity.fkProject_Id_Local));

        // An empty clause means neither id gave a condition, so there is nothing to look up.
        if (buildingWhereClause.isEmpty()) {
            return;
        }

        Building building = datasource.getBuilding(buildingWhereClause);

        // Both links are taken from the building found, so a row found by local id also gets the
        // building's current remote id, which is -1 while the building is unsent.
        if (building != null) {
            entity.fkProject_Id_Local = building.getLocalId();
            entity.setFkProject_id(building.getRemoteId());
            // Setting the local link alone marks no change, and updateEquipment writes only a change.
            entity.updateModifiedDate();

            datasource.updateEquipment(entity);
            sync.Logd("Attached " + getEntityName() + " " + entity.getLocalId() + " To Parent");
        } else {
            sync.Loge("Could Not Find Parent Building For Equipment " + entity.getLocalId());
        }
    }


    @Override
    public String getEntityName() {
        return "Equipment";
    }
}
