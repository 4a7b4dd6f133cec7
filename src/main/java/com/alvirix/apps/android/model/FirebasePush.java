package com.alvirix.apps.android.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * One notification record of the realtime database. The field names are the record's keys; key
 * is not a record field but the record's own database key, set after reading.
 */
@IgnoreExtraProperties
public class FirebasePush {

    private String time;

    private String type;

    private Long device_id;

    private String message;

    private String key;

    /**
     * The Firebase mapper needs this public no-arg constructor to build instances.
     */
    public FirebasePush() {
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public Long getDevice_id() {
        return device_id;
    }

    public String getMessage() {
        return message;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
