/*
 * Retrofit calls for a profile that no method identifies by id: read it, change its fields, or
 * upload an avatar image.
 */
package com.alvirix.apps.android.api.services;

import com.alvirix.apps.android.model.Avatar;
import com.alvirix.apps.android.model.Profile;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ProfileService {
    /**
     * includes=fleets is fixed in the path string, so every fetch also asks for fleets.
     */
    @GET("profile?includes=fleets")
    Call<Profile> getProfile();

    /**
     * Fields travel as query parameters, not a body, and Retrofit leaves a null argument out of
     * the URL, so null skips that field.
     */
    @PATCH("profile")
    Call<Profile> updateProfile(@Query("fullname") String fullname, @Query("phone_mobile") String phone,
                                    @Query("gender") String gender, @Query("country") String country,
                                    @Query("state") String state, @Query("postcode") String postCode,
                                    @Query("address") String address);

    /**
     * The caller builds the multipart Part, including its form and file names.
     */
    @Multipart
    @POST("profile/avatar")
    Call<Avatar> updateAvatar(@Part MultipartBody.Part imgFile);
}
