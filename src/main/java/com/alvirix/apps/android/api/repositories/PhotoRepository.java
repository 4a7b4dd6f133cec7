/*
 * Uploads a multipart image as the user's avatar or as a vehicle's avatar and returns the server's
 * Avatar to the caller. Nothing is written locally, because the base toCache for one item does
 * nothing.
 */
package com.alvirix.apps.android.api.repositories;

import android.content.Context;

import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.model.Avatar;

import okhttp3.MultipartBody;

/**
 * Repository for photo endpoint
 */
public class PhotoRepository extends BaseRepository<Avatar> {

    public void updateAvatar(final Context context, MultipartBody.Part avatar,
                             final RepositoryResponse<Avatar> response) {

        // There is no cache item, so this blocks after useSync. A failed reply on the background
        // path carries the parsed error body.
        callOneResponse(
                ApiClient.getProfileService(context).updateAvatar(avatar),
                response);
    }

    public void updateVehicleAvatar(final Context context, String vehicleId,
                                    MultipartBody.Part avatar,
                                    final RepositoryResponse<Avatar> response) {

        callOneResponse(
                ApiClient.getVehicleService(context).updateVehicleAvatar(vehicleId, avatar),
                response);
    }

}
