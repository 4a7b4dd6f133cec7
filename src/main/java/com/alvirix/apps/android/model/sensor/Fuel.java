/*
 * Gson model of a fuel reading with capacity, litre, percentage and status. The boxed types leave
 * a field null when its key is missing from the JSON, and litre is kept as text rather than as a
 * number.
 */
package com.alvirix.apps.android.model.sensor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Fuel {

    @SerializedName("capacity")
    @Expose
    private Integer capacity;
    @SerializedName("litre")
    @Expose
    private String litre;
    @SerializedName("percentage")
    @Expose
    private Double percentage;

    public Double getPercentage() {
        return percentage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @SerializedName("status")
    @Expose
    private String status;

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    public String getLitre() {
        return litre;
    }

    public void setLitre(String litre) {
        this.litre = litre;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }
}
