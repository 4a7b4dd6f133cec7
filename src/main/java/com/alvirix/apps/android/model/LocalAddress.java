package com.alvirix.apps.android.model;

/**
 * A resolved address kept in the addresses table. timestamp is in milliseconds and dates the
 * entry for AddressResolver's time to live.
 */
public class LocalAddress {

    private double latitude;

    private double longitude;

    private String address;

    private long timestamp;

    public LocalAddress() {
    }

    /**
     * Stamps the entry with the current time.
     */
    public LocalAddress(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.timestamp = System.currentTimeMillis();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
