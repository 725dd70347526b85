/*
 * Declares the Retrofit endpoints that APIClient turns into calls. Each method returns an
 * unstarted Call, which the caller executes or enqueues. Six entity kinds each have three calls: a
 * list of EntityDescription items changed since a date, a fetch of one item by id, and a post. Two
 * further calls register and validate users. The three photo kinds share the File model and differ
 * only in path.
 */
package com.rendanex.android.equipmentlocator.sync;

import com.rendanex.android.equipmentlocator.model.Building;
import com.rendanex.android.equipmentlocator.model.EntityDescription;
import com.rendanex.android.equipmentlocator.model.Equipment;
import com.rendanex.android.equipmentlocator.model.File;
import com.rendanex.android.equipmentlocator.model.Maintenance;
import com.rendanex.android.equipmentlocator.model.RegistrationRequest;
import com.rendanex.android.equipmentlocator.model.RegistrationResponse;
import com.rendanex.android.equipmentlocator.model.User;

import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The company server's API. A list call gives the entities of a kind changed since a date; a post
 * creates or updates one and returns it as stored.
 */
public interface APIService {

    /**
     * Called by RegisterUserActivity through a service built with no user name, so no
     * Authorization header is sent.
     */
    @POST("user/register")
    Call<RegistrationResponse> registerUser(@Body RegistrationRequest request);

    /**
     * The user goes in the body, and the server returns its own copy of the user.
     */
    @POST("user/validate")
    Call<User> validateUser(@Body User user);

    /**
     * The date goes in as the "since" query parameter; Retrofit leaves the parameter out when the
     * value is null.
     */
    @GET("buildings")
    Call<List<EntityDescription>> getBuildings(@Query("since") String lastSyncDate);

    /**
     * The id is put into the path, e.g. 7 gives "buildings/7".
     */
    @GET("buildings/{id}")
    Call<Building> getBuilding(@Path("id") int id);

    @POST("buildings")
    Call<Building> postBuilding(@Body Building building);

    @GET("equipment")
    Call<List<EntityDescription>> getEquipment(@Query("since") String lastSyncDate);

    /**
     * This overloads the list call above; Java picks the version by argument type, String for the
     * list and int for one item.
     */
    @GET("equipment/{id}")
    Call<Equipment> getEquipment(@Path("id") int id);

    @POST("equipment")
    Call<Equipment> postEquipment(@Body Equipment equipment);

    @GET("maintenance")
    Call<List<EntityDescription>> getMaintenance(@Query("since") String lastSyncDate);

    /**
     * Overloaded in the same way as getEquipment: String lists, int fetches one.
     */
    @GET("maintenance/{id}")
    Call<Maintenance> getMaintenance(@Path("id") int id);

    @POST("maintenance")
    Call<Maintenance> postMaintenance(@Body Maintenance maintenance);

    @GET("buildingphotos")
    Call<List<EntityDescription>> getBuildingPhotos(@Query("since") String lastSyncDate);

    /**
     * Photo calls carry the File model; the path alone tells the server which kind is meant.
     */
    @GET("buildingphotos/{id}")
    Call<File> getBuildingPhoto(@Path("id") int id);

    @POST("buildingphotos")
    Call<File> postBuildingPhoto(@Body File file);

    @GET("equipmentphotos")
    Call<List<EntityDescription>> getEquipmentPhotos(@Query("since") String lastSyncDate);

    @GET("equipmentphotos/{id}")
    Call<File> getEquipmentPhoto(@Path("id") int id);

    @POST("equipmentphotos")
    Call<File> postEquipmentPhoto(@Body File file);

    @GET("servicephotos")
    Call<List<EntityDescription>> getServicePhotos(@Query("since") String lastSyncDate);

    @GET("servicephotos/{id}")
    Call<File> getServicePhoto(@Path("id") int id);

    @POST("servicephotos")
    Call<File> postServicePhoto(@Body File file);
}
