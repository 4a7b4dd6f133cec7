/*
 * Loads the vehicle list. Stored vehicles are delivered first. The server response is delivered
 * only after each of its devices has been written through VehicleDataSource.create in a background
 * task.
 */
package com.alvirix.apps.android.api.repositories;

import android.content.Context;

import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.VehiclesResponse;

/**
 * Repository for vehicles endpoint
 */
public class VehiclesRepository extends BaseRepository<VehiclesResponse> {

    public void getVehicles(final Context context, final RepositoryResponse<VehiclesResponse> response) {

        // This overload always queues the request. With stopOnCache, a non-null stored result
        // skips the network.
        callOneResponse(
                VehicleDataSource.all(),
                ApiClient.getVehicleService(context).getVehicles(),
                response);
    }

    @Override
    protected void toCache(VehiclesResponse data) {

        for (Device item : data.getDevices())
            VehicleDataSource.create(item);
    }

}
