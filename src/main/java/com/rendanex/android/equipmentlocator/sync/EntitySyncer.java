/*
 * Runs the shared sync flow for one entity type, while subclasses supply the endpoints, the
 * lookups and the storage hooks. A pull fetches a list of entities changed since
 * sync.lastSyncDate, then fetches each one separately. receiveEntityUpdate either updates the
 * matching row, stores a new one or ignores it, and then advances the sync date. A push takes the
 * rows from entitiesToSend and posts each as new or updated depending on its remote id, then hands
 * the server's reply to sentNew or sentUpdate. Each request is asynchronous, and every callback
 * first checks that logResponse reported success.
 */
package com.rendanex.android.equipmentlocator.sync;

import android.util.Log;

import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.EntityDescription;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public abstract class EntitySyncer<T extends Syncable> {

    public APISync sync;
    public EL_DataSource datasource;
    /**
     * The same post call is used both to create and to update an entity.
     */
    public abstract Call<List<EntityDescription>> entityGetUpdatedCall(String lastSyncDate);
    public abstract Call<T> entityGetCall(int remoteId);
    public abstract Call<T> entityPostCall(T entityToSend);
    public abstract T getEntityWithRemoteId(int remoteId);
    public abstract List<T> entitiesToSend();
    public abstract void receivedUpdate(T existingEntity, T returnedEntity);
    public abstract void receivedNew(T returnedEntity);
    public abstract void sentUpdate(T existingEntity, T returnedEntity);
    public abstract void sentNew(T existingEntity, T returnedEntity);
    public abstract void attachMissingParents();
    public abstract void attachParents(T entity);
    public abstract List<T> entitiesMissingParents();
    public abstract String getEntityName();

    public void getUpdatesFromServer() {
        /* Requests the list of entities updated since the last sync */
        Call<List<EntityDescription>> call = entityGetUpdatedCall(
                sync.lastSyncDate);

        // A failed list request is dropped without logging.
        call.enqueue(new Callback<List<EntityDescription>>() {
            @Override
            public void onResponse(Response<List<EntityDescription>> response) {

                // The list holds only descriptions; each entity is then fetched on its own.
                if (sync.logResponse(getEntityName() + " Get Updated Response:", response)) {
                    importAll(response.body());
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    public void importAll(List<EntityDescription> entityDescriptions) {

        if (sync.suspendSync) return;

        // A null list is skipped. Each description starts its own asynchronous fetch, so entities
        // are stored in whatever order their responses come back.
        if (entityDescriptions != null) {
            if (entityDescriptions.size() > 0) {
                sync.Logd("Importing " + entityDescriptions.size() + " " + getEntityName());
            }
            for (EntityDescription entityDescription : entityDescriptions) {
                getUpdateFromServer(entityDescription);
            }
        }
    }

    public void getUpdateFromServer(final EntityDescription entityDescription) {

        if (sync.suspendSync) return;

        Call<T> call = entityGetCall(entityDescription.id);

        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Response<T> response) {

                if (sync.logResponse(getEntityName() + " Get Response (id:" +
                                    entityDescription.id + "):", response)) {
                    receiveEntityUpdate(response.body());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                sync.Loge(getEntityName() + " Update Failure: " + t.hashCode() +
                        " " + t.getMessage());
            }
        });
    }

    /**
     * True when the stored and received remote dates differ in their first 21 characters, or when
     * either one can't be compared.
     */
    public boolean doUpdate(T existingEntity, T newEntity) {
        return !sync.areDateStringsEqual(existingEntity.getRemoteUpdatedDate(), newEntity
                .getRemoteUpdatedDate());
    }

    public void receiveEntityUpdate(T returnedEntity) {

        if (sync.suspendSync) return;

        T existingEntity = getEntityWithRemoteId(returnedEntity.getRemoteId());
        returnedEntity.setLastSyncDate();

        if (existingEntity != null) {
            if (doUpdate(existingEntity, returnedEntity)) {
                // Giving the returned object the existing local id makes receivedUpdate write over
                // that row. Setting doSync to false keeps the data just received from being pushed
                // back.
                returnedEntity.setLocalId(existingEntity.getLocalId());
                returnedEntity.setDoSync(false);
                receivedUpdate(existingEntity, returnedEntity);

                sync.Logd("Received Updated " + getEntityName() + " " +
                        returnedEntity.getRemoteId());
            } else {
                Log.d(APISync.SYNC_TAG, "Update Ignored " + getEntityName() + " " + returnedEntity.getRemoteId
                        () + " Dates Matched");
            }
        } else {
            /*
            We recieved an update from the server for an object that we don't
            have and that has already been deleted. Ignore it.
            */
            if (!returnedEntity.isDeleted()) {

                // Rows not yet stored locally are given to the logged-in user and marked as not
                // needing a push.
                returnedEntity.setUserId(sync.user.getId());
                returnedEntity.setDoSync(false);
                receivedNew(returnedEntity);

                sync.Logd("Received New " + getEntityName() + " " + returnedEntity.getRemoteId());
            }
        }

        // This runs for ignored and skipped entities too, so every fetched entity can advance
        // lastSyncDate.
        sync.determineLastSyncDate(returnedEntity.getRemoteUpdatedDate());
    }

    public void sendUpdates() {
        for (T entity : entitiesToSend()) {
            willSend(entity);
            // A remote id of -1 marks a row never created on the server, so it is posted as new;
            // any other row is posted as an update.
            if (entity.getRemoteId() == -1) {
                sendNewEntity(entity);
            } else {
                sendUpdatedEntity(entity);
            }
        }
    }

    public void willSend(T entity) {
        /* Child Classes can do something with entity prior to sending */
    }

    public void sendNewEntity(final T newEntity) {

        if (sync.suspendSync) return;

        // Parents are attached before the deleted check, so a deleted row still gets its links
        // saved even though it is never posted.
        attachParents(newEntity);

        if (newEntity.isDeleted()) {
            return; // Don't bother sending delete records to the server
        }

        Call<T> call = entityPostCall(newEntity);

        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Response<T> response) {
                if (sync.logResponse(getEntityName() + " Create Response:", response)) {
                    T returnedEntity = response.body();

                    sync.Logd("Sent New " + getEntityName() + " " + returnedEntity.getRemoteId());

                    // The server's copy takes the local id, so sentNew writes to the existing row
                    // instead of adding a new one.
                    returnedEntity.setLocalId(newEntity.getLocalId());
                    returnedEntity.setLastSyncDate();
                    newEntity.setDoSync(false);
                    returnedEntity.setDoSync(false);

                    sentNew(newEntity, returnedEntity);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                sync.Loge(getEntityName() + " Create Error: " + t.hashCode() + " " + t.getMessage());
            }
        });
    }

    public void sendUpdatedEntity(final T entity) {

        if (sync.suspendSync) return;

        Call<T> call = entityPostCall(entity);

        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Response<T> response) {
                if (sync.logResponse(getEntityName() + " Update Response:", response)) {
                    T returnedEntity = response.body();

                    sync.Logd("Sent Updated " + getEntityName() + " " + entity.getRemoteId());

                    // Here the local object is stamped and unflagged, not the response, before
                    // sentUpdate stores the response.
                    entity.setLastSyncDate();
                    entity.setDoSync(false);

                    returnedEntity.setLocalId(entity.getLocalId());

                    sentUpdate(entity, returnedEntity);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                sync.Loge(getEntityName() + " Update Failure: " + Integer.toString(t.hashCode()) +
                        " " + t.getMessage());
            }
        });
    }

}
