/*
 * Gson model of two integer settings read from location_display and coordinate_format. Boxed
 * Integers stay null when a key is missing, so callers must check for null before unboxing.
 */
package com.alvirix.apps.android.model.subscription.bill;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Setting {

    @SerializedName("location_display")
    @Expose
    private Integer locationDisplay;

    @SerializedName("coordinate_format")
    @Expose
    private Integer coordinateFormat;

    public Integer getCoordinateFormat() {
        return coordinateFormat;
    }

    public void setCoordinateFormat(Integer coordinateFormat) {
        this.coordinateFormat = coordinateFormat;
    }

    public Integer getLocationDisplay() {
        return locationDisplay;
    }

    public void setLocationDisplay(Integer locationDisplay) {
        this.locationDisplay = locationDisplay;
    }
}
