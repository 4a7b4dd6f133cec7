/*
 * Resolves coordinates to an address with the platform Geocoder, off the main thread.
 * doInBackground asks for at most one result. onPostExecute runs on the main thread, formats that
 * result, passes it to the callback and then writes it to the cache kept by Address.
 */
package com.alvirix.apps.android.utilities.address;

import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.alvirix.apps.android.api.ApiCallback;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AndroidGeocoder extends Address implements AddressInterface {

    @Override
    public void get(final ApiCallback.AddressCallback addressCallback, final Double latitude, final Double longitude, final Context context) {
        new AsyncTask<Void, Void, List<android.location.Address>>() {

            @Override
            protected List<android.location.Address> doInBackground(Void... params) {
                Geocoder geocoder;
                List<android.location.Address> addresses = null;
                geocoder = new Geocoder(context, Locale.getDefault());

                try {
                    // A null latitude skips the lookup and leaves the list null, so onPostExecute
                    // does nothing and the callback is never called.
                    if(latitude != null) {
                        addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return addresses;
            }

            @Override
            protected void onPostExecute(List<android.location.Address> addresses) {
                // A null or empty result produces neither a callback nor a cache entry.
                if(addresses != null && addresses.size() != 0) {
                    String streetAddress = addresses.get(0).getAddressLine(0);
                    String locality = addresses.get(0).getLocality();
                    String administrativeArea = addresses.get(0).getAdminArea();
                    String country = addresses.get(0).getCountryName();
                    String postalCode = addresses.get(0).getPostalCode();

                    // Locality goes into format's sublocality slot, so the text is the first
                    // address line followed by the locality.
                    String address       = format(streetAddress, locality, postalCode, administrativeArea, country);

                    addressCallback.onSuccess(address);

                    // The cache is written after the callback, keyed by the same latitude and
                    // longitude that were looked up.
                    storeCache(latitude, longitude, address, context);
                }
            }
        }.execute();
    }
}
