package com.alvirix.apps.android.api.repositories;

import android.content.Context;

import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.database.dataSource.SummaryDataSource;
import com.alvirix.apps.android.model.Summary;
import com.alvirix.apps.android.utilities.DateFormatter;

import java.util.ArrayList;

import org.joda.time.DateTime;

import retrofit2.Call;

/**
 * Repository for summary endpoint
 */
public class SummaryRepository extends BaseRepository<Summary> {

    /**
     * This holds the plate of the latest request, because toCache receives no plate and reads this
     * field at write time.
     */
    private String vehicleId;

    /**
     * Only calls made by getToday are collected here, so callers can reach them later.
     */
    public ArrayList<Call<ArrayList<Summary>>> callArrayList = new ArrayList<>();

    public void getByDuration(String plateNumber, String startDate, String endDate, Context context,
                              RepositoryResponse<ArrayList<Summary>> response) {

        vehicleId = plateNumber;
        Call<ArrayList<Summary>> call = ApiClient.getSummaryService(context)
                .getSummaryDuration(plateNumber, startDate, endDate);

        this.callManyResponse(SummaryDataSource.getByDuration(startDate, endDate, plateNumber), call, response);
    }

    public void getToday(String plateNumber, Context context,
                         RepositoryResponse<ArrayList<Summary>> response) {

        vehicleId = plateNumber;
        // Today's date with an empty end date is used for both the server and the cache lookup.
        String startDate = DateFormatter.toServerDate(new DateTime());
        Call<ArrayList<Summary>> call = ApiClient.getSummaryService(context)
                .getSummaryDuration(plateNumber, startDate, "");

        callArrayList.add(call);

        this.callManyResponse(SummaryDataSource.getByDuration(startDate, "", plateNumber), call, response);
    }

    @Override
    protected void toCache(Summary data) {
        // Each summary is stamped with the requested plate before storage.
        data.setId(vehicleId);
        SummaryDataSource.create(data);
    }

}
