/*
 * Fetches Summary data for a vehicle id, either today's single Summary or a list between start and
 * end.
 */
package com.alvirix.apps.android.api.services;

import com.alvirix.apps.android.model.Summary;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SummaryService {
    @GET("vehicles/{id}/summaries/today")
    Call<Summary> getSummaryToday(@Path("id") String id);

    /**
     * start and end go as plain strings, so their date format is set entirely by the caller.
     */
    @GET("vehicles/{id}/summaries/duration")
    Call<ArrayList<Summary>> getSummaryDuration(@Path("id") String id,
                                                @Query("start") String start,
                                                @Query("end") String end);
}
