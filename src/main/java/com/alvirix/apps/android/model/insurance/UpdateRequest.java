/*
 * Request body for changing a quote: the sum covered as a string, plus add-on choices under the
 * addons key using the same AddOnsRequest type as InsuranceRequest. Gson omits a null part by
 * default.
 */
package com.alvirix.apps.android.model.insurance;

import com.google.gson.annotations.SerializedName;

public class UpdateRequest {

    @SerializedName("sum_covered")
    private String sumCovered;

    @SerializedName("addons")
    private AddOnsRequest addOnsRequest;

    public String getSumCovered() {
        return sumCovered;
    }

    public void setSumCovered(String sumCovered) {
        this.sumCovered = sumCovered;
    }

    public AddOnsRequest getAddOnsRequest() {
        return addOnsRequest;
    }

    public void setAddOnsRequest(AddOnsRequest addOnsRequest) {
        this.addOnsRequest = addOnsRequest;
    }
}
