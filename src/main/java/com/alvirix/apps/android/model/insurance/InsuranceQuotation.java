package com.alvirix.apps.android.model.insurance;

import com.google.gson.annotations.SerializedName;
import com.alvirix.apps.android.model.TravelDuration;
import com.alvirix.apps.android.model.registration.VehicleRegistration;

/**
 * One quotation of a renewal, for plan "MI" (insurance) or "MT" (takaful). The objects are null
 * when their key is absent. status is the payment state that WebViewActivity compares. The
 * policy period is a from-to pair like a trip's duration.
 */
public class InsuranceQuotation {

    private String id;

    private String plan;

    private String status;

    private Customer customer;

    private VehicleRegistration vehicle;

    @SerializedName("policy_period")
    private TravelDuration policyPeriod;

    private AddOns addons;

    private Quotation quotation;

    @SerializedName("expired_at")
    private String expiredAt;

    @SerializedName("pay_url")
    private String payUrl;

    public String getId() {
        return id;
    }

    public String getPlan() {
        return plan;
    }

    public String getStatus() {
        return status;
    }

    public Customer getCustomer() {
        return customer;
    }

    public VehicleRegistration getVehicle() {
        return vehicle;
    }

    public TravelDuration getPolicyPeriod() {
        return policyPeriod;
    }

    public AddOns getAddons() {
        return addons;
    }

    public Quotation getQuotation() {
        return quotation;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public static class Customer {

        private String name;

        public String getName() {
            return name;
        }
    }
}
