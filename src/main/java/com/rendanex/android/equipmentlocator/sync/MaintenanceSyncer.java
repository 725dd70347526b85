/*
 * Syncs maintenance records, each tied to one equipment parent by a local key and a server key.
 * Downloads are stored through receivedNew or receivedUpdate, and new ones are then linked to
 * their equipment by attachParents. Uploads come from entitiesToSend, and their responses are
 * stored with the sent record's local equipment key kept. attachMissingParents retries the link
 * for records whose equipment keys are negative.
 */
package com.rendanex.android.equipmentlocator.sync;

import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.EntityDescription;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.Maintenance;

import java.util.List;

import retrofit.Call;

public class MaintenanceSyncer extends EntitySyncer<Maintenance> {

    public MaintenanceSyncer(APISync sync) {
        this.sync = sync;
        this.datasource = this.sync.dataSource;
    }

    @Override
    public Call<List<EntityDescription>> entityGetUpdatedCall(String date) {
        return sync.api.getMaintenance(date);
    }

    @Override
    public Call<Maintenance> entityGetCall(int remoteId) {
        return sync.api.getMaintenance(remoteId);
    }

    @Override
    public Call<Maintenance> entityPostCall(Maintenance entity) {
        return sync.api.postMaintenance(entity);
    }

    @Override
    public Maintenance getEntityWithRemoteId(int remoteId) {
        // Server ids are matched against maintenance_ID; for example, remote id 8 gives
        // maintenance_ID = 8.
        return sync.dataSource.getMaintenance("maintenance_ID = " + remoteId);
    }

    @Override
    public List<Maintenance> entitiesToSend() {
        // A record whose equipment has no server id yet waits for attachParents to fill it in.
        return sync.dataSource.findFilteredMaintenance("doSync AND numStatus != 49 AND fkEquipment_Id > 0", null);
    }

    /**
     * The first argument is the stored record and the second the server copy, which is written
     * with the stored record's local parent key and selection flag.
     */
    @Override
    public void receivedUpdate(Maintenance existingEntity, Maintenance returnedEntity) {
        returnedEntity.fkEquipment_Id_Local = existingEntity.fkEquipment_Id_Local;
        returnedEntity.setBoolWasSelected(existingEntity.getBoolWasSelected());
        datasource.updateMaintenance(returnedEntity);
        datasource.updatePushServerDataInMaintenance(returnedEntity);
    }

    @Override
    public void receivedNew(Maintenance remoteEntity) {
        datasource.createMaintenance(remoteEntity);
        datasource.updatePushServerDataInMaintenance(remoteEntity);
        attachParents(remoteEntity);
    }

    @Override
    public void sentUpdate(Maintenance sentEntity, Maintenance responseEntity) {
        responseEntity.fkEquipment_Id_Local = sentEntity.fkEquipment_Id_Local;
        datasource.updatePushServerDataInMaintenance(responseEntity);
    }

    @Override
    public void sentNew(Maintenance sentEntity, Maintenance responseEntity) {
        // As in sentUpdate, only the local equipment key is carried over from the sent record.
        responseEntity.fkEquipment_Id_Local = sentEntity.fkEquipment_Id_Local;
        datasource.updatePushServerDataInMaintenance(responseEntity);
    }

    @Override
    public void attachMissingParents() {
        List<Maintenance> missingParents = entitiesMissingParents();
        for (Maintenance entity : missingParents) {
            attachParents(entity);
        }
    }

    @Override
    public List<Maintenance> entitiesMissingParents() {
        return datasource.findFilteredMaintenance("fkEquipment_Id_Local < 0  OR fkEquipment_Id < 0 ", null);
    }

    @Override
    public void attachParents(Maintenance maintenance) {
        String statement = EL_DataSource.concatOr(
                EL_DataSource.idCheckStatement("equipment_ID", (int) maintenance.getFkEquipment_id()),
                EL_DataSource.idCheckStatement("_id", (int) maintenance.fkEquipment_Id_Local));

        Equipment equipment = datasource.getEquipment(statement);
        if (equipment != null) {
            maintenance.fkEquipment_Id_Local = equipment.getLocalId();
            maintenance.setFkEquipment_id(equipment.getRemoteId());
            datasource.updateMaintenance(maintenance);
            sync.Logd("Attached " + getEntityName() + " " + maintenance.getLocalId() + " To Parent");
        } else {
            sync.Loge("Could Not Find Parent Equipment For Maintenance " + maintenance.getLocalId());
        }
    }

    @Override
    public String getEntityName() {
        return "Maintenance";
    }
}
