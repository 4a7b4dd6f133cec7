/*
 * Three callback interfaces: one delivers an address string, one a list of trip details, one a
 * token or an error message.
 */
package com.alvirix.apps.android.api;

import com.alvirix.apps.android.model.TripDetails;

import java.util.List;

public class ApiCallback {
    public interface AddressCallback {
        public void onSuccess(String address);
    }

    public interface TravelCallback {
        public void onSuccess(List<TripDetails> trips);
    }

    public interface FirebaseAuth {
        public void onSuccess(String token);
        public void onError(String message);
    }
}
