/*
 * Retrofit calls on vehicles: list all of them with a fixed set of includes, change one vehicle's
 * details or avatar, read its beacon or location, or post a command. Each per-vehicle call takes
 * the vehicle id as a path segment. sendCommand form-encodes a password alongside vehicle and
 * command path segments. Only getBeacon, getLocation and sendCommand pin the vendor Accept header.
 */
package com.alvirix.apps.android.api.services;

import com.alvirix.apps.android.model.Avatar;
import com.alvirix.apps.android.model.BeaconResponse;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.LocationResponse;
import com.alvirix.apps.android.model.SuccessResponse;
import com.alvirix.apps.android.model.VehiclesResponse;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The includes list on getVehicles lives inside the path string, so asking for another related
 * field means editing that string.
 */
public interface VehicleService {
    // Get vehicles method.
    @GET("vehicles?includes=features,earliest_date,insured,fuel,sensors,fleets,livestatus")
    Call<VehiclesResponse> getVehicles();

    /**
     * As in updateProfile, fields go as query parameters and Retrofit drops null ones, so null
     * leaves that field out. insured_expiry is a plain string whose date format is set by the
     * caller.
     */
    @PATCH("vehicles/{vehicle}")
    Call<Device> updateVehicle(@Path("vehicle") String vehicleId, @Query("license_plate") String plate,
                                   @Query("description") String description, @Query("manufacturer") String brand,
                                   @Query("model") String model, @Query("insured_by") String insurance,
                                   @Query("insured_expiry") String insuranceDate);

    /**
     * The caller builds the multipart Part, and only the vehicle id comes from the path.
     */
    @Multipart
    @POST("vehicles/{vehicle}/avatar")
    Call<Avatar> updateVehicleAvatar(@Path("vehicle") String vehicleId, @Part MultipartBody.Part imgFile);

    @GET("vehicles/{id}/beacon")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    Call<BeaconResponse> getBeacon(@Path("id") String vehicleId);

    // Get vehicle location.
    @GET("vehicles/{id}/location")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    Call<LocationResponse> getLocation(@Path("id") String vehicleId);

    // Send a command to the vehicle.
    @FormUrlEncoded
    @POST("vehicles/{vehicle}/commands/{command}")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/x-www-form-urlencoded"})
    Call<SuccessResponse> sendCommand(
            @Field("password") String password,
            @Path("vehicle") String vehicleId,
            @Path("command") String command
    );
}
