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
     * The vehicle id whose replies this instance caches, because toCache receives no vehicle id.
     * Each request runs on its own instance (forVehicle), so replies to requests in flight together
     * keep their own vehicle id.
     */
    private String vehicleId;

    /**
     * Only calls made by getToday are collected here, so callers can reach them later.
     */
    public ArrayList<Call<ArrayList<Summary>>> callArrayList = new ArrayList<>();

    public void getByDuration(String vehicleId, String startDate, String endDate, Context context,
                              RepositoryResponse<ArrayList<Summary>> response) {

        Call<ArrayList<Summary>> call = ApiClient.getSummaryService(context)
                .getSummaryDuration(vehicleId, startDate, endDate);

        forVehicle(vehicleId).callManyResponse(SummaryDataSource.getByDuration(startDate, endDate, vehicleId), call, response);
    }

    public void getToday(String vehicleId, Context context,
                         RepositoryResponse<ArrayList<Summary>> response) {

        // Today's date with an empty end date is used for both the server and the cache lookup.
        String startDate = DateFormatter.toServerDate(new DateTime());
        Call<ArrayList<Summary>> call = ApiClient.getSummaryService(context)
                .getSummaryDuration(vehicleId, startDate, "");

        callArrayList.add(call);

        forVehicle(vehicleId).callManyResponse(SummaryDataSource.getByDuration(startDate, "", vehicleId), call, response);
    }

    private SummaryRepository forVehicle(String vehicleId) {
        SummaryRepository repository = new SummaryRepository();
        repository.vehicleId = vehicleId;
        repository.sync = sync;
        repository.stopOnCache = stopOnCache;
        return repository;
    }

    @Override
    protected void toCache(Summary data) {
        // Each summary is stamped with the requested vehicle id before storage.
        data.setId(vehicleId);
        SummaryDataSource.create(data);
    }

}
