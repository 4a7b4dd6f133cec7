/*
 * Retrofit calls for a vehicle's travels, either for today or for a date split into separate year,
 * month and day path segments.
 */
package com.alvirix.apps.android.api.services;

import com.alvirix.apps.android.model.Summary;
import com.alvirix.apps.android.model.TravelResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TravelService {
    @GET("vehicles/{id}/travels/today")
    Call<TravelResponse> getTravelToday(@Path("id") String id);

    /**
     * Here the caller passes includes as a query, while getTravelSummariesDate below hard-codes
     * includes=start,end in its path.
     */
    @GET("vehicles/{id}/travels/{year}/{month}/{day}")
    Call<TravelResponse> getTravelDate(@Path("id") String id, @Path("year") String year,
                                       @Path("month") String month, @Path("day") String day,
                                       @Query("includes") String includes);

    /**
     * Same date segments as getTravelDate, but the reply is a list of Summary objects rather than
     * a TravelResponse.
     */
    @GET("vehicles/{id}/travels/summaries/{year}/{month}/{day}?includes=start,end")
    Call<List<Summary>> getTravelSummariesDate(@Path("id") String id, @Path("year") String year,
                                       @Path("month") String month, @Path("day") String day);
}
