/*
 * Holds who issued the insurance and its expiry as plain strings, kept as received without
 * parsing.
 */
package com.alvirix.apps.android.model.insurance;

public class Insured {

    private String by;

    private String expiry;

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }
}
