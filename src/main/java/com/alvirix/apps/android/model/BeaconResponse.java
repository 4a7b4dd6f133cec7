/*
 * Holds a device's identity details: IMEI, product code, SIM card number and provider. Each is
 * mapped to a snake_case JSON key for Gson. All four values come in through the single
 * constructor, and there are no setters, so callers can only read them.
 */
package com.alvirix.apps.android.model;

import com.google.gson.annotations.SerializedName;

public class BeaconResponse {

    @SerializedName("imei")
    private String imei;

    @SerializedName("product_code")
    private String productCode;

    @SerializedName("simcard_number")
    private String simcardNumber;

    @SerializedName("provider")
    private String provider;

    public BeaconResponse(String imei, String productCode, String simcardNumber, String provider){
        this.imei = imei;
        this.productCode = productCode;
        this.simcardNumber = simcardNumber;
        this.provider = provider;
    }


    public String getImei() {
        return imei;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSimcardNumber() {
        return simcardNumber;
    }

    public String getProvider() {
        return provider;
    }
}
