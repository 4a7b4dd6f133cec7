/*
 * Base class for turning coordinates into address text: subclasses implement get, and this class
 * keeps a stored cache of resolved addresses and builds the display string. Each cache entry is
 * keyed by latitude and longitude joined with a pipe. The list is read back through
 * Data.restoreAddress and written back whole through Storage.storeList under "address_list".
 */
package com.alvirix.apps.android.utilities.address;

import android.content.Context;

import com.alvirix.apps.android.api.ApiCallback;
import com.alvirix.apps.android.database.Data;
import com.alvirix.apps.android.database.Storage;

import java.util.ArrayList;
import java.util.List;

public abstract class Address implements AddressInterface {

    public abstract void get(final ApiCallback.AddressCallback addressCallback,
                             final Double latitude, final Double longitude, final Context context);

    @Override
    public boolean storeCache(Double latitude, Double longitude, String address, Context context) {
        // The whole stored list is read, one entry is appended and the whole list is written back.
        // An existing entry for the same point is not replaced, so getCache keeps returning the
        // earliest one.
        List<AddressObj> addresses = Data.restoreAddress(context);

        if (addresses != null) {
            addresses.add(new AddressObj(latitude + "|" + longitude, address));
        } else {
            // With nothing stored yet (null), a fresh list is started.
            addresses = new ArrayList<>();
            addresses.add(new AddressObj(latitude + "|" + longitude, address));
        }
        Storage.storeList(context, addresses, "address_list", "address");

        return true;
    }

    @Override
    public String getCache(Double latitude, Double longitude, Context context){
        // The key is built the same way as in storeCache, e.g. 48.85 and 2.35 give "48.85|2.35".
        // Lookup is an exact string match, the first hit wins, and a miss or an empty cache gives
        // null.
        String latlng = latitude+"|"+longitude;

        List<AddressObj> addressObjs = Data.restoreAddress(context);

        if(addressObjs != null) {
            for (AddressObj addressObj : addressObjs) {
                if (addressObj.getLatlng().equals(latlng)) {
                    return addressObj.getAddress();
                }
            }
        }

        return null;
    }

    @Override
    public String format(String streetAddress, String sublocality, String postcode, String locality, String country) {
        String formatted = null;

        // Only the street address and the sublocality form the result. With both present it gives
        // "Main St 5, Centre", with one present it gives that one alone, and with neither it gives
        // null.
        if(streetAddress != null && sublocality != null) {
            formatted = streetAddress + ", " + sublocality;
        } else if(streetAddress != null && sublocality == null){
            formatted = streetAddress;
        } else if(streetAddress == null && sublocality != null){
            formatted = sublocality;
        }

        return formatted;
    }

}
