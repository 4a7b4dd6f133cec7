package com.alvirix.apps.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VehiclesResponse extends BaseModel {

    @SerializedName("devices")
    private List<Device> Devices;

    /**
     * Sorts the stored list in place by vehicle number, ignoring case, on every call. Callers
     * holding the list see it reordered.
     */
    public List<Device> getDevices() {
        Collections.sort(Devices, new Comparator<Device>() {
            @Override
            public int compare(Device lhs, Device rhs) {
                return lhs.getVehicleNumber().compareToIgnoreCase(rhs.getVehicleNumber());
            }
        });
        return Devices;
    }

    public void setDevices(List<Device> devices) {
        Devices = devices;
    }

}
