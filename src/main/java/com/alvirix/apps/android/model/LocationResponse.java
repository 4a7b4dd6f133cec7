/*
 * Holds one location record read by Gson: an id, coordinates, a timestamp, a state, and speed,
 * gsm, ignition and voltage readings. Only latitude and longitude are numeric, as boxed Doubles
 * that are null when absent. The readings stay strings, so callers must parse them.
 */
package com.alvirix.apps.android.model;

import com.google.gson.annotations.SerializedName;

public class LocationResponse {

    @SerializedName("id")
    private String id;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    @SerializedName("speed")
    private String speed;

    @SerializedName("tracked_at")
    private String tracked_at;

    @SerializedName("gsm")
    private String gsm;

    @SerializedName("ignition")
    private String ignition;

    @SerializedName("state")
    private String state;

    @SerializedName("voltage")
    private String voltage;

    public String getId() {
        return id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getSpeed() {
        return speed;
    }

    /**
     * The getter keeps the snake_case field name, unlike most models here.
     */
    public String getTracked_at() {
        return tracked_at;
    }

    public String getGsm() {
        return gsm;
    }

    public String getIgnition() {
        return ignition;
    }

    public String getState() {
        return state;
    }

    public String getVoltage() {
        return voltage;
    }
}
