package com.alvirix.apps.android.model.sensor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a temperature reading in degrees Celsius. status is null when the sensor reports
 * none.
 */
public class Temperature {

    @SerializedName("value")
    @Expose
    private double value;

    @SerializedName("status")
    @Expose
    private String status;

    public double getValue() {
        return value;
    }

    public String getStatus() {
        return status;
    }
}
