/*
 * Gson target for a share record: id, device and user ids, token, description, active flag, start,
 * end and deletion times, and URL. Only id, url, endedAt and token have getters, so the other
 * fields cannot be read from outside.
 */
package com.alvirix.apps.android.model;

import com.google.gson.annotations.SerializedName;

public class ShareResponse {

    @SerializedName("id")
    private String id;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("user_id")
    private String userID;

    @SerializedName("token")
    private String token;

    @SerializedName("description")
    private String description;

    @SerializedName("active")
    private String active;

    @SerializedName("ended_at")
    private String endedAt;

    @SerializedName("started_at")
    private String startedAt;

    @SerializedName("deleted_at")
    private String deletedAt;

    @SerializedName("url")
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getEndedAt() {
        return endedAt;
    }

    public String getToken() {
        return token;
    }
}
