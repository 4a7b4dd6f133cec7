/*
 * Single parameterless GET to firebase/token that reuses LoginResponse as its reply type and sends
 * the vendor Accept header.
 */
package com.alvirix.apps.android.api.services;

import com.alvirix.apps.android.model.LoginResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface FirebaseService {
    @GET("firebase/token")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    Call<LoginResponse> firebaseAuth();
}
