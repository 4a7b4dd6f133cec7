/*
 * Saves edits to one vehicle locally through VehicleDataSource.update and then sends them to the
 * server. The Device that the server returns reaches the caller but is not stored, because toCache
 * is empty.
 */
package com.alvirix.apps.android.api.repositories;

import android.content.Context;

import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;

import retrofit2.Call;

/**
 * Repository for vehicle endpoint
 */
public class VehicleRepository extends BaseRepository<Device> {

    public void updateVehicle(Context context, Device device, final RepositoryResponse<Device> response) {

        VehicleDataSource.update(device);

        // The insurer and expiry come from device.getInsured(), which must therefore be non-null.
        Call<Device> call = ApiClient.getVehicleService(context)
                .updateVehicle(
                        device.getId(),
                        device.getVehicleNumber(),
                        device.getDescription(),
                        device.getManufacturer(),
                        device.getModel(),
                        device.getInsured().getBy(),
                        device.getInsured().getExpiry());

        // This call blocks after useSync. On the blocking path any failure reports an empty Error,
        // without the body.
        callOneResponse(call, response);
    }

    @Override
    protected void toCache(Device data) { }

}
