/*
 * Holds the prices of optional coverage add-ons as Gson reads them from a response. Two long JSON
 * keys map to shorter field names. The values are boxed Doubles, so a key missing from the JSON
 * leaves null rather than 0.0.
 */
package com.alvirix.apps.android.model.insurance;

import com.google.gson.annotations.SerializedName;

public class AddOns {
    private Double windscreen;

    private Double flood;

    @SerializedName("passenger_negligence_liability")
    private Double liability;

    @SerializedName("under_repair_compensation")
    private Double compensation;

    public Double getWindscreen() {
        return windscreen;
    }

    public void setWindscreen(Double windscreen) {
        this.windscreen = windscreen;
    }

    public Double getFlood() {
        return flood;
    }

    public void setFlood(Double flood) {
        this.flood = flood;
    }

    public Double getLiability() {
        return liability;
    }

    public void setLiability(Double liability) {
        this.liability = liability;
    }

    public Double getCompensation() {
        return compensation;
    }

    public void setCompensation(Double compensation) {
        this.compensation = compensation;
    }
}
