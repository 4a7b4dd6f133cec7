package com.alvirix.apps.android.api.services;

import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Token;
import com.alvirix.apps.android.model.registration.Registration;
import com.alvirix.apps.android.model.registration.RegistrationAuth;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Both register overloads post to the same path, and the argument's type alone picks which body is
 * sent. checkToken's token argument is sent as the activation query parameter.
 */
public interface RegisterService {
    /**
     * Check availability of an activation token.
     */
    @POST("track/availability")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    Call<Token> checkToken(
            @Query("activation") String token
    );

    /**
     * Register vehicle to the system.
     */
    @POST("track/register")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    Call<Device> register(
            @Body Registration registration
    );

    /**
     * Register vehicle to the system.
     */
    @POST("track/register")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    Call<Device> register(
            @Body RegistrationAuth registration
    );
}
