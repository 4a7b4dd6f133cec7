/*
 * Loads the trips of one vehicle for a given day. Stored trips are shown first, then the server
 * response is stored in a background task before it is delivered. Storage expands each trip into
 * trip, position and violation records, all tagged with the vehicle id from getByDate.
 */
package com.alvirix.apps.android.api.repositories;

import android.content.Context;

import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.database.dataSource.TravelsDataSource;
import com.alvirix.apps.android.database.dataSource.TravelsPositionDataSource;
import com.alvirix.apps.android.database.dataSource.TravelsViolationDataSource;
import com.alvirix.apps.android.model.Position;
import com.alvirix.apps.android.model.TravelResponse;
import com.alvirix.apps.android.model.TripDetails;
import com.alvirix.apps.android.model.Violation;

import retrofit2.Call;

/**
 * Repository for trips endpoint
 */
public class TravelsRepository extends BaseRepository<TravelResponse> {

    /**
     * This holds the vehicle id of the latest getByDate, which toCache reads when storing.
     */
    private String vehicleId;

    public void getByDate(String vehicleId, String year, String month, String day,
                          Context context, RepositoryResponse<TravelResponse> response) {

        this.vehicleId = vehicleId;
        // The year, month and day strings and the fixed value "distance" are passed through
        // unchanged.
        Call<TravelResponse> call = ApiClient.getTravelService(context)
                .getTravelDate(
                        vehicleId,
                        year, month, day, "distance");

        // This overload ignores useSync. A non-null cached response together with stopOnCache ends
        // the call here.
        this.callOneResponse(TravelsDataSource.getByDate(vehicleId, year, month, day), call, response);
    }

    @Override
    protected void toCache(TravelResponse data) {
        // The vehicle id is read once, so every trip, position and violation in this response gets
        // the same vehicle id.
        String vehicleId = this.vehicleId;
        for (TripDetails item : data.getTripDetails()) {

            item.setVehicleId(vehicleId);
            // The trip id is captured so that every child row below can point back to this trip.
            String travelId = item.getId();

            TravelsDataSource.create(item);

            /* Add positions */
            for (Position position : item.getHistories()) {

                position.setVehicleId(vehicleId);
                // Each position row is linked to both the vehicle and the trip.
                position.setTravelId(travelId);

                TravelsPositionDataSource.create(position);
            }

            /* Add violations */
            if (null != item.getViolations() && item.getViolations().size() > 0) {
                // Violations are stored only when the list is present and non-empty, so trips
                // without violations are skipped.
                for (Violation violation : item.getViolations()) {

                    violation.setVehicleId(vehicleId);
                    violation.setTravelId(travelId);

                    TravelsViolationDataSource.create(violation);
                }
            }
        }
    }

}
