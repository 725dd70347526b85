/*
 * Declares the abstract accessors a record must supply to take part in syncing, keyed by a local
 * id and a server id.
 */
package com.rendanex.android.equipmentlocator.sync;

public abstract class Syncable {

    public abstract int getLocalId();
    public abstract void setLocalId(int localId);
    public abstract int getRemoteId();
    public abstract boolean isDeleted();

    public abstract boolean doSync();
    public abstract void setDoSync(boolean doSync);

    public abstract String getRemoteUpdatedDate();

    public abstract void setUserId(long userId);

    public abstract void setLastSyncDate();

}
