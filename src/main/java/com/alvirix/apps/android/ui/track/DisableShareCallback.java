/*
 * Handles the server's reply to a request that deletes a vehicle's live location share, and
 * updates the ShareLocationActivity that made the request. On success it shows the share view
 * again, removes the stored expiry and sets the activity's endedAt to null, so later Share and
 * Copy actions ask for a new share. An error status or a failed call shows a toast and logs, and
 * changes no state.
 */
package com.alvirix.apps.android.ui.track;

import android.view.View;
import android.widget.Toast;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.ShareResponse;
import com.alvirix.apps.android.utilities.logger.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DisableShareCallback implements Callback<ShareResponse> {

    final ShareLocationActivity activity;

    DisableShareCallback(ShareLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<ShareResponse> call, Response<ShareResponse> response) {
        if (response.isSuccessful()) {
            activity.viewShare.setVisibility(View.VISIBLE);
            activity.viewDisable.setVisibility(View.GONE);
            // Only the expiry key is removed here. The stored id and URL stay, but the activity
            // reads the URL only while endedAt is set.
            Storage.clearStorageItem(activity, "share_expiry_" + activity.vehicleId,
                null);
            activity.endedAt = null;
        } else {
            com.alvirix.apps.android.model.Error error = new com.alvirix.apps.android.model.Error();
            error.setHttpCode(response.code());
            error.setMessage(response.message());
            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            Logger.e(
                ShareLocationActivity.TAG,
                "Disable live share failed: " + error.getMessageForLog());
        }
    }

    @Override
    public void onFailure(Call<ShareResponse> call, Throwable t) {
        Toast.makeText(activity, R.string.error_default, Toast.LENGTH_SHORT).show();
        Logger.e(ShareLocationActivity.TAG, "Disable live share failed: " + t.getMessage());
    }
}
