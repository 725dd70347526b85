/*
 * One syncer class serves three photo kinds, chosen once by the FileType given at construction,
 * and every endpoint, filter column and parent lookup switches on it. Downloads go through
 * receivedNew or receivedUpdate, which store the file row and then its push data; new files are
 * then linked to a parent by attachParents. Uploads are picked by entitiesToSend and prepared by
 * willSend. Their responses are stored by sentNew or sentUpdate, with the sent copy's local parent
 * keys carried over. attachMissingParents repairs files where only one of the local or server
 * parent keys is set.
 */
package com.rendanex.android.equipmentlocator.sync;

import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.EntityDescription;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.File;
import com.rendanex.android.equipmentlocator.model.Maintenance;

import java.util.List;

import retrofit.Call;

public class FileSyncer extends EntitySyncer<File> {

    /**
     * The three kinds have, in the order of the cases below, a building, an equipment and a
     * maintenance parent, each with its own pair of local and server key columns.
     */
    public enum FileType {
        BuildingPhoto,
        EquipmentPhoto,
        MaintenancePhoto
    }

    /**
     * It is read on every call, so changing it after construction switches the endpoints and
     * columns used from then on.
     */
    public FileType fileType;

    /**
     * datasource is taken from the sync object, so it and sync.dataSource name the same data
     * source used across this class.
     */
    public FileSyncer(APISync sync, FileType fileTypeIn) {
        this.sync = sync;
        this.datasource = this.sync.dataSource;
        this.fileType = fileTypeIn;
    }

    @Override
    public String getEntityName() {
        String name;

        switch (fileType) {
            case BuildingPhoto:
                name = "Building Photo";
                break;

            case EquipmentPhoto:
                name = "Equipment Photo";
                break;

            case MaintenancePhoto:
                name = "Maintenance Photo";
                break;

            default:
                name = "Unknown File Type";
                break;
        }

        return name;
    }

    @Override
    public Call<List<EntityDescription>> entityGetUpdatedCall(String date) {

        switch (fileType) {
            case BuildingPhoto:
                return sync.api.getBuildingPhotos(date);

            case EquipmentPhoto:
                return sync.api.getEquipmentPhotos(date);

            case MaintenancePhoto:
                return sync.api.getServicePhotos(date);

            default:
                return null;
        }

    }

    @Override
    public Call<File> entityGetCall(int remoteId) {

        switch (fileType) {
            case BuildingPhoto:
                return sync.api.getBuildingPhoto(remoteId);

            case EquipmentPhoto:
                return sync.api.getEquipmentPhoto(remoteId);

            case MaintenancePhoto:
                return sync.api.getServicePhoto(remoteId);

            default:
                return null;
        }

    }

    @Override
    public Call<File> entityPostCall(File entity) {

        switch (fileType) {
            case BuildingPhoto:
                return sync.api.postBuildingPhoto(entity);

            case EquipmentPhoto:
                return sync.api.postEquipmentPhoto(entity);

            case MaintenancePhoto:
                return sync.api.postServicePhoto(entity);

            default:
                return null;
        }

    }

    @Override
    public File getEntityWithRemoteId(int remoteId) {
        return sync.dataSource.getFile("fileId = " + remoteId);
    }

    @Override
    public List<File> entitiesToSend() {

        // Every photo kind shares the sync flag and status filter. The added clause keeps only
        // files whose local and server parent keys for this kind are positive, so a photo with no
        // local parent is not sent, and one whose parent has no server id yet waits for it.
        String prefix = "doSync AND numStatus != 49";

        switch (fileType) {
            case BuildingPhoto:
                return sync.dataSource.findFilteredFiles(prefix + " AND " + "fkProject_Id_Local" + " > 0 AND fkProject_Id > 0", null);

            case EquipmentPhoto:
                return sync.dataSource.findFilteredFiles(prefix + " AND " + "fkEquipment_Id_Local" + " > 0 AND fkEquipment_Id > 0", null);

            case MaintenancePhoto:
                return sync.dataSource.findFilteredFiles(prefix + " AND " + "fkEquipment_Service_Id_Local" + " > 0 AND fkEquipment_Service_Id > 0", null);

            default:
                return null;
        }
    }

    @Override
    public void receivedUpdate(File existingEntity, File returnedEntity) {
        returnedEntity.saveSourceToFile();
        datasource.updateFile(returnedEntity);
        datasource.updatePushFileDataInFile(returnedEntity);
    }

    @Override
    public void receivedNew(File remoteEntity) {
        remoteEntity.saveSourceToFile();
        datasource.createFile(remoteEntity);
        datasource.updatePushFileDataInFile(remoteEntity);
        attachParents(remoteEntity);
    }

    @Override
    public void willSend(File localEntity) {
        localEntity.populateSourceFromPhoto();
    }

    @Override
    public void sentUpdate(File sentEntity, File responseEntity) {
        responseEntity.fkProject_Id_Local = sentEntity.fkProject_Id_Local;
        responseEntity.fkEquipment_Id_Local = sentEntity.fkEquipment_Id_Local;
        responseEntity.fkEquipment_Service_Id_Local = sentEntity.fkEquipment_Service_Id_Local;
        datasource.updatePushFileDataInFile(responseEntity);
    }

    @Override
    public void sentNew(File sentEntity, File responseEntity) {
        responseEntity.fkProject_Id_Local = sentEntity.fkProject_Id_Local;
        responseEntity.fkEquipment_Id_Local = sentEntity.fkEquipment_Id_Local;
        responseEntity.fkEquipment_Service_Id_Local = sentEntity.fkEquipment_Service_Id_Local;
        datasource.updatePushFileDataInFile(responseEntity);
    }

    @Override
    public void attachMissingParents() {
        List<File> missingParents = entitiesMissingParents();
        for (File entity : missingParents) {
            attachParents(entity);
        }
    }

    public String idExistsStatement(String colName) {
        // A NULL column fails the comparison, so NULL counts as absent here.
        return "(" + colName + " > 0)";
    }

    public String idNotExistsStatement(String colName) {
        // Treats NULL, zero and negative values as absent; for example, a column value of 0 or -1
        // matches.
        return "(" + colName + " IS NULL OR " + colName + " < 1)";
    }

    // Matches rows where exactly one of the local and server id columns is set
    public String isMissingStatement(String localColumn, String serverColumn) {
        // For local 5 and server NULL the first half holds; when both are set, or both are absent,
        // neither half holds. The result has no outer parentheses, so wrap it before joining it to
        // other clauses with AND.
        return "(" + idExistsStatement(localColumn) + " AND " + idNotExistsStatement(serverColumn) + ") OR (" +
                idExistsStatement(serverColumn) + " AND " + idNotExistsStatement(localColumn) + ")";
    }

    @Override
    public List<File> entitiesMissingParents() {
        switch (fileType) {
            case BuildingPhoto:
                return datasource.findFilteredFiles(isMissingStatement("fkProject_Id_Local", "fkProject_Id"), null);


            case EquipmentPhoto:
                return datasource.findFilteredFiles(isMissingStatement("fkEquipment_Id_Local", "fkEquipment_Id"), null);

            case MaintenancePhoto:
                return datasource.findFilteredFiles(isMissingStatement("fkEquipment_Service_Id_Local", "fkEquipment_Service_Id"), null);

            default:
                return null;
        }
    }

    @Override
    public void attachParents(File file) {
        String statement;

        switch (fileType) {
            case BuildingPhoto:
                // Building photos look up the building table, matching buildingId against the
                // server key and _id against the local key.
                statement = EL_DataSource.concatOr(
                        EL_DataSource.idCheckStatement("buildingId", (int) file.fkProject_Id),
                        EL_DataSource.idCheckStatement("_id", (int) file.fkProject_Id_Local));

                Building building = datasource.getBuilding(statement);
                if (building != null) {
                    file.fkProject_Id_Local = building.getLocalId();
                    file.setFkProject_Id(building.getRemoteId());
                    datasource.updateFile(file);
                    sync.Logd("Attached " + getEntityName() + " " + file.getLocalId() + " To Parent Building");
                } else {
                    sync.Loge("Could Not Find Parent Building For File " + file.getLocalId());
                }

                break;

            case EquipmentPhoto:
                // Equipment photos match equipment_ID against the server key and _id against the
                // local key.
                statement = EL_DataSource.concatOr(
                        EL_DataSource.idCheckStatement("equipment_ID", (int) file.fkEquipment_Id),
                        EL_DataSource.idCheckStatement("_id", (int) file.fkEquipment_Id_Local));

                Equipment equipment = datasource.getEquipment(statement);
                if (equipment != null) {
                    file.fkEquipment_Id_Local = equipment.getLocalId();
                    file.setFkEquipment_id(equipment.getRemoteId());
                    datasource.updateFile(file);
                    sync.Logd("Attached " + getEntityName() + " " + file.getLocalId() + " To Parent Equipment");
                } else {
                    sync.Loge("Could Not Find Parent Equipment For File " + file.getLocalId());
                }

                break;

            case MaintenancePhoto:
                // Maintenance photos match maintenance_ID against the server key and _id against
                // the local key.
                statement = EL_DataSource.concatOr(
                        EL_DataSource.idCheckStatement("maintenance_ID", (int) file.fkEquipment_Service_Id),
                        EL_DataSource.idCheckStatement("_id", (int) file.fkEquipment_Service_Id_Local));

                Maintenance maintenance = datasource.getMaintenance(statement);
                if (maintenance != null) {
                    file.fkEquipment_Service_Id_Local = maintenance.getLocalId();
                    file.setFkEquipment_Service_Id(maintenance.getRemoteId());
                    datasource.updateFile(file);
                    sync.Logd("Attached " + getEntityName() + " " + file.getLocalId() + " To Parent Maintenance");
                } else {
                    sync.Loge("Could Not Find Parent Maintenance For File " + file.getLocalId());
                }

                break;

            default:
                break;
        }
    }

}
