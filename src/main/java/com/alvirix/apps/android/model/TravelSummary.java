/*
 * Totals for a travel report. Distance and top speed are strings; the violation count is an int
 * that stays 0 when the key is absent.
 */
package com.alvirix.apps.android.model;

import com.google.gson.annotations.SerializedName;

public class TravelSummary {

    @SerializedName("distance")
    private String distance;

    @SerializedName("max_speed")
    private String maxSpeed;

    @SerializedName("violation")
    private int violation;

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public String getDistance() {
        return distance;
    }

    public int getViolationCount() {
        return violation;
    }
}
