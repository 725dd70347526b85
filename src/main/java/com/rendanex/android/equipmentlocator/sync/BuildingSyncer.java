/*
 * Binds the generic EntitySyncer pull and push flow to buildings. It supplies the building
 * endpoints, the local lookups and the storage calls, and because buildings have no parent record,
 * its parent-repair hooks do nothing.
 */
package com.rendanex.android.equipmentlocator.sync;

import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.EntityDescription;

import java.util.List;

import retrofit.Call;

public class BuildingSyncer extends EntitySyncer<Building> {
    public BuildingSyncer(APISync sync) {
        this.sync = sync;
        // Copies the data source at construction, so APISync.openDataSource must have run first.
        this.datasource = this.sync.dataSource;
    }

    @Override
    public Call<List<EntityDescription>> entityGetUpdatedCall(String lastSyncDate) {
        return sync.api.getBuildings(lastSyncDate);
    }

    @Override
    public Call<Building> entityGetCall(int remoteId) {
        return sync.api.getBuilding(remoteId);
    }

    @Override
    public Building getEntityWithRemoteId(int remoteId) {
        return sync.dataSource.getBuildingWithRemoteId(remoteId);
    }

    @Override
    public Call<Building> entityPostCall(Building entityToSend) {
        return sync.api.postBuilding(entityToSend);
    }

    @Override
    public List<Building> entitiesToSend() {
        // Picks only rows flagged for sync that belong to the current user and whose status is not
        // 49.
        String whereClause = "doSync AND "
                + "fkOwner_id = " + String.valueOf(sync.user.getId()) + " AND "
                + "numStatus != 49";
        return sync.dataSource.findFilteredBuildings(whereClause, null);
    }

    @Override
    public void receivedUpdate(Building existingEntity, Building returnedEntity) {
        // A received update rewrites the whole row before the server fields are stored.
        datasource.updateBuilding(returnedEntity);
        datasource.updatePushServerDataInBuilding(returnedEntity);
    }

    @Override
    public void receivedNew(Building returnedEntity) {
        datasource.createBuilding(returnedEntity);
        datasource.updatePushServerDataInBuilding(returnedEntity);
    }

    @Override
    public void sentUpdate(Building existingEntity, Building returnedEntity) {
        // After a send, only the server-side fields are written through
        // updatePushServerDataInBuilding, for both updates and creates.
        datasource.updatePushServerDataInBuilding(returnedEntity);
    }

    @Override
    public void sentNew(Building existingEntity, Building returnedEntity) {
        datasource.updatePushServerDataInBuilding(returnedEntity);
    }

    @Override
    public void attachMissingParents() {
        /* Buildings don't have any parents */
    }

    @Override
    public void attachParents(Building entity) {
        /* Buildings don't have any parents */
    }

    /**
     * This null is never iterated, because attachMissingParents here does not call it.
     */
    @Override
    public List<Building> entitiesMissingParents() {
        /* Buildings don't have any parents so we should never have missing ones */
        return null;
    }

    @Override
    public String getEntityName() {
        return "Building";
    }
}
