/*
 * Retrofit interface whose three methods all send GET requests to the address path and decode the
 * reply as a PlatformAddress, taking coordinates as query parameters.
 */
package com.alvirix.apps.android.api.services;

import com.alvirix.apps.android.model.PlatformAddress;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface AddressService {
    /**
     * Unlike the two methods below, this declares no fixed Accept or Content-Type headers.
     */
    @GET("address")
    Call<PlatformAddress> get(
            @Query("latitude") String latitude,
            @Query("longitude") String longitude
    );

    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    @GET("address")
    Call<PlatformAddress> getAddress(
            @Query("latitude") String latitude,
            @Query("longitude") String longitude
    );

    /**
     * All coordinates go in one coordinates query string whose format is left to the caller, yet
     * the reply is still a single PlatformAddress.
     */
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    @GET("address")
    Call<PlatformAddress> getAddressBatch(
            @Query("coordinates") String coordinates
    );
}
