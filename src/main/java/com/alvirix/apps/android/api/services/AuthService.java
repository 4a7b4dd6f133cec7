/*
 * Retrofit interface for token calls. login posts a JSON LoginRequest body, refreshToken and
 * socketToken take no arguments, and all three decode a LoginResponse. verifyPassword form-encodes
 * a single password field and returns a SuccessResponse. Every method pins the same vendor Accept
 * header.
 */
package com.alvirix.apps.android.api.services;

import com.alvirix.apps.android.model.LoginRequest;
import com.alvirix.apps.android.model.LoginResponse;
import com.alvirix.apps.android.model.SuccessResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AuthService {
    /**
     * Get a new access token.
     */
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    @POST("oauth/token")
    Call<LoginResponse> login(
            @Body LoginRequest loginRequest
    );

    /**
     * Refresh the access token.
     */
    @GET("auth/refresh")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    Call<LoginResponse> refreshToken();

    /**
     * Get a new access token for the socket connection.
     */
    @POST("auth/tokenize")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/json"})
    Call<LoginResponse> socketToken();

    /**
     * Verify login password.
     */
    @FormUrlEncoded
    @POST("auth/verify")
    @Headers({"Accept: application/vnd.ALVIRIX.v1+json", "Content-Type: application/x-www-form-urlencoded"})
    Call<SuccessResponse> verifyPassword(@Field("password") String password);
}
