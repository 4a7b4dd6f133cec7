/*
 * Fetches a platform address for a latitude and longitude, each sent as a string, and stores
 * nothing locally.
 */
package com.alvirix.apps.android.api.repositories;

import android.content.Context;

import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.model.PlatformAddress;

/**
 * Repository for address endpoint
 */
public class AddressRepository extends BaseRepository<PlatformAddress> {

    public void get(double latitude, double longitude, Context context,
                    final RepositoryResponse<PlatformAddress> response) {

        // No cache item is passed, so this blocks after useSync and otherwise runs in the
        // background.
        callOneResponse(ApiClient.getAddressService(context)
                .get(String.valueOf(latitude),
                        String.valueOf(longitude)), response);
    }

    @Override
    protected void toCache(PlatformAddress data) {}

}
