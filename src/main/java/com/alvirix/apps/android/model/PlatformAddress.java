/*
 * Holds the address parts Gson reads from the address endpoint; street_name is the only key that
 * needs an explicit mapping, the other fields match their JSON keys by name, and the class offers
 * getters only.
 */
package com.alvirix.apps.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * Address parts from the address endpoint. Any part may be null.
 */
public class PlatformAddress extends BaseModel {

    @SerializedName("street_name")
    private String streetName;

    private String sublocality;

    private String postcode;

    private String locality;

    private String country;

    public String getStreetName() {
        return streetName;
    }

    public String getSublocality() {
        return sublocality;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getLocality() {
        return locality;
    }

    public String getCountry() {
        return country;
    }
}
