package com.alvirix.apps.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VehiclesResponse extends BaseModel {

    /**
     * Empty, not null, when the response has no devices key.
     */
    @SerializedName("devices")
    private List<Device> Devices = new ArrayList<>();

    /**
     * Sorts the stored list in place by vehicle number, ignoring case, on every call. Callers
     * holding the list see it reordered. A device without a vehicle number sorts first.
     */
    public List<Device> getDevices() {
        Collections.sort(Devices, new Comparator<Device>() {
            @Override
            public int compare(Device lhs, Device rhs) {
                String left = lhs.getVehicleNumber() != null ? lhs.getVehicleNumber() : "";
                String right = rhs.getVehicleNumber() != null ? rhs.getVehicleNumber() : "";
                return left.compareToIgnoreCase(right);
            }
        });
        return Devices;
    }

    public void setDevices(List<Device> devices) {
        Devices = devices;
    }

}
