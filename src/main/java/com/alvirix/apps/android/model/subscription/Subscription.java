/*
 * Carries one vehicle's subscription from Gson parsing to the table and the screens; JSON keys
 * come from @SerializedName or the field names. Gson writes the fields directly, so the setters
 * are for code that builds or changes an instance after parsing.
 */
package com.alvirix.apps.android.model.subscription;

import com.google.gson.annotations.SerializedName;
import com.alvirix.apps.android.model.BaseModel;

/**
 * A vehicle's subscription as the subscriptions endpoint sends it and the subscriptions table
 * keeps it. status ("Active", "Expiring", "Expired" or "Terminated") picks its section;
 * subscription is null when the vehicle has no plan. selected is kept by the screens only.
 */
public class Subscription extends BaseModel {

    /**
     * Boxed so a missing device_id stays null; getDeviceId callers must check before unboxing,
     * while setDeviceId only stores non-null values.
     */
    @SerializedName("device_id")
    private Integer deviceId;

    @SerializedName("device_imei")
    private String deviceImei;

    private String status;

    @SerializedName("license_plate")
    private String vehicleNumber;

    private String description;

    @SerializedName("expired_at")
    private String expiredAt;

    /**
     * Holds the nested subscription object; null when the key is absent or null.
     */
    @SerializedName("subscription")
    private SubscriptionDetail subscriptionDetail;

    /**
     * Primitive, so false when the reseller key is absent.
     */
    private boolean reseller;

    /**
     * Not annotated, so false on every parsed subscription unless the JSON carries a selected key;
     * a screen's choice lives only in this object.
     */
    private boolean selected;

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    public SubscriptionDetail getSubscriptionDetail() {
        return subscriptionDetail;
    }

    public void setSubscriptionDetail(SubscriptionDetail subscriptionDetail) {
        this.subscriptionDetail = subscriptionDetail;
    }

    public boolean getReseller() {
        return reseller;
    }

    public void setReseller(boolean reseller) {
        this.reseller = reseller;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
