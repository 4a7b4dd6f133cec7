package com.alvirix.apps.android.model;

/**
 * Token answer of the auth and firebase endpoints. Sign-in and refresh fill access_token; the
 * socket and firebase tokens come as token. The field names are the JSON keys.
 */
public class LoginResponse {

    private String access_token;

    private String token;

    public String getAccess_token() {
        return access_token;
    }

    public String getToken() {
        return token;
    }
}
