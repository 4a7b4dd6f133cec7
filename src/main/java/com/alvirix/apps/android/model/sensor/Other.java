package com.alvirix.apps.android.model.sensor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a switch sensor such as "Arm" or "Door": sensor is its kind, event its last
 * reported state and name its label.
 */
public class Other {

    @SerializedName("sensor")
    @Expose
    private String sensor;

    @SerializedName("event")
    @Expose
    private String event;

    @SerializedName("name")
    @Expose
    private String name;

    public String getSensor() {
        return sensor;
    }

    public String getEvent() {
        return event;
    }

    public String getName() {
        return name;
    }
}
