/*
 * Carries the user's add-on choices to send, using the same JSON keys as AddOns. InsuranceRequest
 * and UpdateRequest both embed it. Flood, repair compensation and liability are primitive
 * booleans, so any flag never set is sent as false.
 */
package com.alvirix.apps.android.model.insurance;

import com.google.gson.annotations.SerializedName;

public class AddOnsRequest {

    private boolean flood;

    /**
     * Windscreen is a String here, unlike the three boolean add-ons and the Double price in
     * AddOns.
     */
    private String windscreen;

    @SerializedName("under_repair_compensation")
    private boolean repairCompensation;

    @SerializedName("passenger_negligence_liability")
    private boolean liability;

    public boolean isFlood() {
        return flood;
    }

    public void setFlood(boolean flood) {
        this.flood = flood;
    }

    public String getWindscreen() {
        return windscreen;
    }

    public void setWindscreen(String windscreen) {
        this.windscreen = windscreen;
    }

    public void setRepairCompensation(boolean repairCompensation) {
        this.repairCompensation = repairCompensation;
    }

    public boolean isRepairCompensation() {
        return repairCompensation;
    }

    public void setLiability(boolean liability) {
        this.liability = liability;
    }

    public boolean isLiability() {
        return liability;
    }
}
