/*
 * Reads and updates the user's profile. A read delivers the stored profile first and then the
 * server copy, which is saved through ProfileDataSource.create. An update is written locally and
 * then sent to the server as separate fields.
 */
package com.alvirix.apps.android.api.repositories;

import android.content.Context;

import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.database.dataSource.ProfileDataSource;
import com.alvirix.apps.android.model.Profile;

import retrofit2.Call;

/**
 * Repository for profile endpoint
 */
public class ProfileRepository extends BaseRepository<Profile> {

    public void getProfile(final Context context, final RepositoryResponse<Profile> response) {

        // This overload always queues the request, even after useSync. With stopOnCache set, a
        // stored profile ends the call before the network.
        callOneResponse(
                ProfileDataSource.get(),
                ApiClient.getProfileService(context).getProfile(),
                response);
    }

    public void updateProfile(Context context, Profile data, final RepositoryResponse<Profile> response) {

        // The local record is changed before the request goes out, whatever the server later
        // answers.
        ProfileDataSource.update(data);

        String mobile = null;
        // For example, country code "+1" and mobile "5550100" give "15550100". An empty mobile
        // sends null.
        if (!data.getPhoneMobile().isEmpty())
            mobile = data.getPhoneCountryCode().replace("+", "") + data.getPhoneMobile();

        Call<Profile> call = ApiClient.getProfileService(context)
                .updateProfile(
                        data.getFullName(),
                        mobile,
                        data.getGender(),
                        data.getCountry(),
                        data.getState(),
                        data.getPostcode(),
                        data.getAddress());

        callOneResponse(call, response);
    }

    @Override
    protected void toCache(Profile data) {
        ProfileDataSource.create(data);
    }
}
