package com.alvirix.apps.android.model.sensor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a vehicle's sensor readings. A sensor the vehicle does not report stays null.
 */
public class Sensor {

    @SerializedName("fuel")
    @Expose
    private Fuel fuel;

    @SerializedName("temperature")
    @Expose
    private Temperature temperature;

    @SerializedName("others")
    @Expose
    private List<Other> others;

    public Fuel getFuel() {
        return fuel;
    }

    public Temperature getTemperature() {
        return temperature;
    }

    public List<Other> getOthers() {
        return others;
    }
}
