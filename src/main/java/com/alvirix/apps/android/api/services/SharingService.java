/*
 * Retrofit calls for live sharing of one vehicle, all under vehicles/{vehicle}/sharing. They list
 * the current shares, create one for a duration, or delete one by its share id. Each sends the
 * vendor JSON Accept header and decodes ShareResponse data.
 */
package com.alvirix.apps.android.api.services;

import com.alvirix.apps.android.model.ShareResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * duration is sent as a query string rather than a body, so its unit and format rest with the
 * caller. deleteShare needs both the vehicle id and the share id as path segments.
 */
public interface SharingService {
    // Get live share vehicle list.
    @GET("vehicles/{vehicle}/sharing")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    Call<List<ShareResponse>> getShare(@Path("vehicle") String vehicleId);

    // Send live share vehicle.
    @POST("vehicles/{vehicle}/sharing")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    Call<ShareResponse> liveShare(@Path("vehicle") String vehicleId, @Query("duration") String duration);

    // Delete live share vehicle entity.
    @DELETE("vehicles/{vehicle}/sharing/{share}")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    Call<ShareResponse> deleteShare(@Path("vehicle") String vehicleId, @Path("share") String shareId);
}
