/*
 * Builds an OAuth2 token request body. It holds the user's credentials plus a client id, secret,
 * grant type and scope taken from string resources. Gson writes each field under its snake_case
 * key.
 */
package com.alvirix.apps.android.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.database.Storage;

public class LoginRequest {

    @SerializedName("username")
    private final String username;

    @SerializedName("password")
    private final String password;

    @SerializedName("client_id")
    private String client_id;

    @SerializedName("client_secret")
    private String client_secret;

    @SerializedName("grant_type")
    private String grant_type;

    @SerializedName("scope")
    private String scope;

    public LoginRequest(Context context, String username, String password) {
        this.username = username;
        this.password = password;

        this.client_id = context.getString(R.string.oauth2_client_id);

        // The secret depends on the app mode saved in Storage, so the mode must be stored before
        // this constructor runs.
        String mode = Storage.restoreString(context, "app_mode", null);

        // With no stored mode the secret stays null, and Gson's default settings leave it out of
        // the request body.
        if (mode != null) {
            // the stored mode is the API endpoint; the dev endpoint uses the dev secret
            if (mode.equals("https://dev-api.example/")) {
                this.client_secret = context.getString(R.string.oauth2_client_secret_dev);
            } else {
                // Any mode other than the dev endpoint, including an unexpected value, gets the
                // prod secret.
                this.client_secret = context.getString(R.string.oauth2_client_secret_prod);
            }
        }

        this.grant_type = context.getString(R.string.oauth2_client_type);
        this.scope = context.getString(R.string.oauth2_client_scope);
    }
}
