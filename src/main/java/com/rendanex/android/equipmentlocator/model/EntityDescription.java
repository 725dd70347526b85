/*
 * EntityDescription is a Gson-mapped holder for an entity's id, UUID, modified date and status,
 * read from capitalized JSON keys.
 */
package com.rendanex.android.equipmentlocator.model;

public class EntityDescription {
    @com.google.gson.annotations.SerializedName("Id")
    public Integer id;

    @com.google.gson.annotations.SerializedName("Uuid")
    public String uuid;

    @com.google.gson.annotations.SerializedName("ModifiedDate")
    public String modifiedDate;

    @com.google.gson.annotations.SerializedName("NumStatus")
    public Integer numStatus;
}
