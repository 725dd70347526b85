/*
 * Shared base for the custom-attribute screens. It holds the building or equipment being edited,
 * the objectTypeId that chooses between them, and a data source that the subclass opens.
 * objectTypeId 0 selects the building's schema and data, 1 the equipment schema and data, and any
 * other value the equipment's maintenance schema. The setters reload the record by local id before
 * changing one field and updating it. deleteFieldInMaintenanceData removes one key from the UI
 * data of every matching maintenance record of an equipment item.
 */
package com.rendanex.android.equipmentlocator.ui.custom;

import com.rendanex.android.equipmentlocator.BaseActivity;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;
import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.Maintenance;

import java.util.List;

import org.json.JSONObject;

public abstract class CustomBaseActivity extends BaseActivity {

	public Building building;
	public Equipment equipment;
	public int objectTypeId;
	/**
	 * The subclass must open this before any setter or deleteFieldInMaintenanceData runs.
	 */
	public EL_DataSource dataSource;

	public String getJSONSchema() {

		if (objectTypeId == 0) {
			return building.getJsonUISchema();
		} else if (objectTypeId == 1) {
			return equipment.getJsonUISchema_equip();
		} else {
			return equipment.getJsonUISchema_maint();
		}
	}

	public void setJSONSchema(String jsonString) {

		if (objectTypeId == 0) {
			// Reloading first means the update starts from the stored row, not from the values in
			// the passed-in parcel.
			building = dataSource.getBuildingWithLocalId((int) building.getId());
			building.setJsonUISchema(jsonString);
			dataSource.updateBuilding(building);
		} else if (objectTypeId == 1) {
			equipment = dataSource.getEquipmentWithLocalId((int) equipment.getId());
			equipment.setJsonUISchema_equip(jsonString);
			dataSource.updateEquipment(equipment);
		} else {
			equipment = dataSource.getEquipmentWithLocalId((int) equipment.getId());
			equipment.setJsonUISchema_maint(jsonString);
			dataSource.updateEquipment(equipment);
		}
	}

	public String getJSONUIData() {

		if (objectTypeId == 0) {
			return building.getJsonUIData();
		} else if (objectTypeId == 1) {
			return equipment.getJsonUIData_equip();
		} else {
			// The maintenance type has no owner-level data here, and setJSONUIData ignores it as
			// well.
			return "{}";
		}
	}

	public void setJSONUIData(String jsonString) {

		if (objectTypeId == 0) {
			// Reloaded and written like the schema, so a refresh that reads the record again keeps it.
			building = dataSource.getBuildingWithLocalId((int) building.getId());
			building.setJsonUIData(jsonString);
			dataSource.updateBuilding(building);
		} else if (objectTypeId == 1) {
			equipment = dataSource.getEquipmentWithLocalId((int) equipment.getId());
			equipment.setJsonUIData_equip(jsonString);
			dataSource.updateEquipment(equipment);
		} else {
			return;
		}
	}

	/**
	 * Builds a filter like the one in AddMaintenanceListFragment, but it accepts numStatus 1 or 49
	 * and has no ordering. Each record is then saved with fieldName removed from its UI data.
	 */
	public void deleteFieldInMaintenanceData(Equipment equipment,
			String fieldName) {

		String whereClause;
		if (equipment.getEquipment_id() == -1) {
			whereClause = "((numStatus = 1) || (numStatus = 49)) AND (fkEquipment_Id_Local = "
					+ equipment.getId()
					+ ") ";
		} else {
			whereClause = "((numStatus = 1) || (numStatus = 49)) AND ((fkEquipment_Id_Local = " 
					+ equipment.getId()
					+ ") || ( fkEquipment_Id = "
					+ equipment.getEquipment_id() + ")) ";
		}

		List<Maintenance> maintenanceList = dataSource
				.findFilteredMaintenance(whereClause, null);

		for (int i = 0, l = maintenanceList.size(); i < l; i++) {

			try {
				Maintenance maintenance = maintenanceList.get(i);
				String uiData = maintenance.getJsonUIData_maint();

				// Missing data is treated as an empty object, so the record is still rewritten.
				if ((uiData == null) || (uiData.length() == 0))
					uiData = "{}";

				JSONObject dataObject = new JSONObject(uiData);
				
				// Removing a key that is not present changes nothing, so the record is saved with
				// the same content.
				dataObject.remove(fieldName);
				
				maintenance.setJsonUIData_maint(dataObject.toString());
				dataSource.updateMaintenance(maintenance);

			} catch (Exception e) {
			}
		}
	}

}
