package com.alvirix.apps.android.model;

/**
 * A push message's type and link, kept by the splash screen until the main screen opens it.
 */
public class PushNotification {

    private String type;

    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
