/*
 * Pairs a "latitude|longitude" cache key with the address text found for it. Address stores these
 * in a list and searches them.
 */
package com.alvirix.apps.android.utilities.address;

public class AddressObj {
    private String address;
    private String latlng;

    public AddressObj(String latlng, String address) {
        this.latlng = latlng;
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    public String getLatlng() {
        return this.latlng;
    }
}
