/*
 * Resolves coordinates to an address through the app's Retrofit AddressService, sending latitude
 * and longitude as strings. The request runs asynchronously through enqueue. onResponse reads the
 * returned PlatformAddress, builds the display text with Address.format and passes it to the
 * callback. No cache entry is written on this path.
 */
package com.alvirix.apps.android.utilities.address;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alvirix.apps.android.api.ApiCallback;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.services.AddressService;
import com.alvirix.apps.android.model.PlatformAddress;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Nominatim extends Address implements AddressInterface {

    @Override
    public void get(final ApiCallback.AddressCallback addressCallback, Double latitude, Double longitude, final Context context) {

        Retrofit retrofit = ApiClient.getRetrofit(context);

        // String.valueOf on a null Double gives "null", so null coordinates are still sent as that
        // text.
        retrofit
                .create(AddressService.class)
                .getAddress(String.valueOf(latitude), String.valueOf(longitude))
                .enqueue(new Callback<PlatformAddress>() {
                    @Override
                    public void onResponse(@NonNull Call<PlatformAddress> call, @NonNull final Response<PlatformAddress> response) {
                        // A non-successful HTTP status ends here, and no callback is made.
                        if (response.isSuccessful()) {
                            // A missing body makes these getters throw. The catch below then
                            // reports null through onSuccess, so callers must handle a null
                            // address.
                            try {
                                String streetAddress = response.body().getStreetName(),
                                        sublocality = response.body().getSublocality(),
                                        postcode = response.body().getPostcode(),
                                        locality = response.body().getLocality(),
                                        country = response.body().getCountry();

                                String formatted = format(streetAddress, sublocality, postcode, locality, country);

                                addressCallback.onSuccess(formatted);
                            } catch (Exception e) {
                                e.printStackTrace();

                                addressCallback.onSuccess(null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<PlatformAddress> call, @NonNull Throwable throwable) {
                        // Network and conversion failures are only logged; the callback is not
                        // invoked.
                        Log.d("Address error", throwable.toString());
                    }
                });

    }
}
