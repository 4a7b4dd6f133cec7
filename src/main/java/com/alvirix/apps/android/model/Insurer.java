package com.alvirix.apps.android.model;

/**
 * An insurer of a country, as the insurers endpoint sends it and the insurers table keeps it.
 */
public class Insurer extends BaseModel {

    private String name;

    private int partner;

    private String country;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPartner() {
        return partner;
    }

    public void setPartner(int partner) {
        this.partner = partner;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
