package com.alvirix.apps.android.model;

/**
 * Live status of a vehicle. driver is null when no driver is known.
 */
public class LiveStatus {

    private String driver;

    public String getDriver() {
        return driver;
    }
}
