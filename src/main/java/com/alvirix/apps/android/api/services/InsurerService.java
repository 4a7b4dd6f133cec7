/*
 * Fetches the insurer list for a country given as a path segment, with no fixed headers declared.
 */
package com.alvirix.apps.android.api.services;

import com.alvirix.apps.android.model.Insurer;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface InsurerService {
    @GET("insurers/{country}")
    Call<ArrayList<Insurer>> getInsurers(@Path("country") String country);
}
