/*
 * Turns a coordinate into a display address, trying in order a local database of earlier results,
 * the platform address repository, then the Android Geocoder. Coordinates are rounded to three
 * decimals before lookup, so nearby points share one stored entry. A platform address counts only
 * when longer than 10 characters; anything shorter falls through to the geocoder, which is given
 * the platform text as its fallback. Platform server answers and geocoder answers are written back
 * to the local database, and every result reaches the caller through OnCompleteListener.
 */
package com.alvirix.apps.android.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.alvirix.apps.android.api.repositories.AddressRepository;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.database.dataSource.AddressDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.LocalAddress;
import com.alvirix.apps.android.model.PlatformAddress;
import com.alvirix.apps.android.utilities.logger.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddressResolver {
    private static final String TAG = AddressResolver.class.getSimpleName();
    /**
     * 52.52437 becomes Math.round(52524.37) / 1000 = 52.524.
     */
    private static double COORDINATE_PRECISION = 1000.0;
    /**
     * Seconds a stored address stays valid: 2592000 / 86400 = 30 days.
     */
    private static long TIME_TO_LIVE = 2592000;

    public interface OnCompleteListener {
        public void onComplete(String address);
    }

    public static void resolve(double latitude, double longitude, Context context, OnCompleteListener addressCallback) {
        double lat = Math.round(latitude * COORDINATE_PRECISION) / COORDINATE_PRECISION;
        double lng = Math.round(longitude * COORDINATE_PRECISION) / COORDINATE_PRECISION;
        LocalAddress localAddress = AddressDataSource.get(lat, lng);
        if (localAddress != null) {
            // Stored timestamps are milliseconds, so the age is divided by 1000 to compare in
            // seconds; an expired entry is not reported and falls through to the platform lookup.
            if (((System.currentTimeMillis() - localAddress.getTimestamp()) / 1000L) < TIME_TO_LIVE) {
                addressCallback.onComplete(localAddress.getAddress());
                Log.d("address", "found in db");
                return;
            }
        }

        // Passes the rounded values on, so whatever the later sources store matches this lookup's
        // key.
        resolvePlatform(lat, lng, context, addressCallback);
    }

    /**
     * Shows the address of a vehicle's position in a list row's text, cleared first, as a recycled
     * row may still show another vehicle. The view's tag names the vehicle the row shows, so an
     * address that arrives after the row was rebound to another vehicle is dropped. A vehicle
     * without a position leaves the text blank.
     */
    public static void resolveInto(TextView view, Device vehicle, Context context) {
        view.setText(null);
        if (vehicle.getCurrent() != null && vehicle.getCurrent().getLatitude() != null) {
            resolve(vehicle.getCurrent().getLatitude(), vehicle.getCurrent().getLongitude(), context, address -> {
                // Any exception from setText is only printed.
                try {
                    if (vehicle.getId().equals(view.getTag())) {
                        view.setText(address);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    public static void resolvePlatform(double latitude, double longitude, Context context, OnCompleteListener addressCallback) {
        AddressRepository addressRepository = new AddressRepository();
        addressRepository.stopOnCache();
        addressRepository.get(latitude, longitude, context, new RepositoryResponse<PlatformAddress>() {
            @Override
            public void onCacheData(PlatformAddress data) {
                // Repository cache hits are reported but never written to the local database; only
                // onServerData and the geocoder write.
                String address = formatAddress(data.getStreetName(), data.getSublocality());

                // Short text, such as "Centro" (6 characters), is not accepted and goes to the
                // geocoder.
                if (address != null && address.length() > 10) {
                    addressCallback.onComplete(address);
                } else {
                    resolveGeocoder(context, latitude, longitude, address, addressCallback);
                }
            }

            @Override
            public void onServerData(PlatformAddress data) {
                Log.d("address", "get from platform");

                String address = formatAddress(data.getStreetName(), data.getSublocality());
                if (address != null && address.length() > 10) {
                    addressCallback.onComplete(address);
                    AddressDataSource.create(new LocalAddress(latitude, longitude, address));
                } else {
                    resolveGeocoder(context, latitude, longitude, address, addressCallback);
                }
            }

            @Override
            public void onFailure(com.alvirix.apps.android.model.Error error) {
                Logger.e(TAG, "Failed to fetch address from Platform: " + error.getMessageForLog());
            }
        });
    }

    /**
     * The lookup runs in the background. If the geocoder throws IOException, the platform address
     * given here is reported instead, on the main thread like a geocoder result.
     */
    public static void resolveGeocoder(Context context, double latitude, double longitude, String addressPlatform, OnCompleteListener addressCallback) {
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... params) {
                List<Address> addresses = null;
                try {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);

                    Log.d("address", "get from geocoder");
                } catch (IOException e) {
                    Logger.e(TAG, "Failed to fetch address from Geocoder: " + e.getMessage());
                    // Posted to the main looper because doInBackground runs off it. The platform
                    // text may be null. Addresses stays null, so onPostExecute reports nothing
                    // more.
                    new Handler(Looper.getMainLooper()).post(() -> addressCallback.onComplete(addressPlatform));
                }

                return addresses;
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                // An empty or null result reports nothing. Unlike the platform path, a geocoder
                // result is stored and reported whatever its length, and it is null when both
                // fields are null.
                if (addresses != null && addresses.size() != 0) {
                    String streetName = addresses.get(0).getAddressLine(0);
                    String sublocality = addresses.get(0).getLocality();

                    String address = formatAddress(streetName, sublocality);

                    AddressDataSource.create(new LocalAddress(latitude, longitude, address));
                    addressCallback.onComplete(address);
                }
            }
        }.execute();
    }

    /**
     * Example: "Main St 5" and "Centro" give "Main St 5, Centro"; with one part missing the other
     * is returned alone.
     */
    private static String formatAddress(String streetName, String sublocality) {
        String address = null;

        if (streetName != null && sublocality != null) {
            address = streetName + ", " + sublocality;
        } else if (streetName != null && sublocality == null) {
            address = streetName;
        } else if (streetName == null && sublocality != null) {
            address = sublocality;
        }

        return address;
    }
}
