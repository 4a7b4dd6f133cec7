/*
 * Contract for address providers: get resolves coordinates asynchronously into a callback,
 * storeCache and getCache keep results keyed by coordinates, and format builds display text from
 * address parts.
 */
package com.alvirix.apps.android.utilities.address;

import android.content.Context;

import com.alvirix.apps.android.api.ApiCallback;

public interface AddressInterface {
    void get(final ApiCallback.AddressCallback addressCallback, final Double latitude, final Double longitude, final Context context);
    boolean storeCache(final Double latitude, final Double longitude, String address, Context context);
    String getCache(final Double latitude, final Double longitude, Context context);
    String format(String streetAddress, String sublocality, String postcode, String locality, String country);
}
