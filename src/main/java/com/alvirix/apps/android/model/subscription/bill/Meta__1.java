/*
 * Gson model that groups three nested objects under the keys emergency, setting and notification;
 * each stays null when its key is absent.
 */
package com.alvirix.apps.android.model.subscription.bill;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Meta__1 {

    @SerializedName("emergency")
    @Expose
    private Emergency emergency;

    @SerializedName("setting")
    @Expose
    private Setting setting;

    /**
     * Notification here is the class of that name in this package, not the Android one.
     */
    @SerializedName("notification")
    @Expose
    private Notification notification;

    public Emergency getEmergency() {
        return emergency;
    }

    public void setEmergency(Emergency emergency) {
        this.emergency = emergency;
    }

    public Setting getSetting() {
        return setting;
    }

    public void setSetting(Setting setting) {
        this.setting = setting;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }
}
