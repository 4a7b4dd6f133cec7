/*
 * Gson model holding one nested object under the key unauthorised-driver. A hyphen is not valid in
 * a Java name, so SerializedName maps that key to the field.
 */
package com.alvirix.apps.android.model.subscription.bill;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification {

    @SerializedName("unauthorised-driver")
    @Expose
    private UnauthorisedDriver unauthorisedDriver;

    public UnauthorisedDriver getUnauthorisedDriver() {
        return unauthorisedDriver;
    }

    public void setUnauthorisedDriver(UnauthorisedDriver unauthorisedDriver) {
        this.unauthorisedDriver = unauthorisedDriver;
    }
}
