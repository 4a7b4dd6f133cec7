/*
 * Moves one violation three ways: Gson fills it from the trip details JSON, setters fill it when
 * it is rebuilt from the table, and Parcelable lets it be written into and read back from a
 * Parcel. Distance, duration and the coordinates are primitives, so they read as 0 when absent,
 * while the text fields stay null. The start and end times are kept as the server's text under
 * start_at and end_at.
 */
package com.alvirix.apps.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A driving-policy violation on a trip, as the trip details carry it and the travels_violations
 * table keeps it. vehicleId and travelId are set by the app. The Parcel constructor reads the
 * fields in the order writeToParcel writes them.
 */
public class Violation implements Parcelable {

    private String vehicleId;

    private String travelId;

    @SerializedName("policy_id")
    private String policyId;

    @SerializedName("policy_type")
    private String policyType;

    private String description;

    private String address;

    private int distance;

    private int duration;

    private double latitude;

    private double longitude;

    @SerializedName("start_at")
    private String startAt;

    @SerializedName("end_at")
    private String endAt;

    /**
     * Used by Gson and by code that builds a violation with the setters.
     */
    public Violation() {
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getTravelId() {
        return travelId;
    }

    public void setTravelId(String travelId) {
        this.travelId = travelId;
    }

    public String getPolicyId() {
        return policyId;
    }

    /**
     * The table hands the id back as an int; it is kept as text like the id the server sends.
     */
    public void setPolicyID(int policyId) {
        this.policyId = String.valueOf(policyId);
    }

    public String getPolicyType() {
        return policyType;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    /**
     * Returns the raw start_at text unparsed.
     */
    public String getStartAtTimestamp() {
        return startAt;
    }

    public void setStartTime(String startAt) {
        this.startAt = startAt;
    }

    public String getEndAtTimestamp() {
        return endAt;
    }

    public void setEndTime(String endAt) {
        this.endAt = endAt;
    }

    /**
     * Reads twelve values: six strings, two ints, two doubles, then two strings; a field added in
     * writeToParcel must be read here at the same position, or every later value is read from the
     * wrong bytes.
     */
    protected Violation(Parcel in) {
        // readString returns null for a string written as null, so null fields survive the round
        // trip.
        vehicleId = in.readString();
        travelId = in.readString();
        policyId = in.readString();
        policyType = in.readString();
        description = in.readString();
        address = in.readString();
        distance = in.readInt();
        duration = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        startAt = in.readString();
        endAt = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vehicleId);
        dest.writeString(travelId);
        dest.writeString(policyId);
        dest.writeString(policyType);
        dest.writeString(description);
        dest.writeString(address);
        dest.writeInt(distance);
        dest.writeInt(duration);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(startAt);
        dest.writeString(endAt);
    }

    /**
     * Android looks up this public static field by the name CREATOR when rebuilding a Violation
     * from a Parcel, so the name and modifiers cannot change.
     */
    public static final Parcelable.Creator<Violation> CREATOR = new Parcelable.Creator<Violation>() {
        @Override
        public Violation createFromParcel(Parcel in) {
            return new Violation(in);
        }

        @Override
        public Violation[] newArray(int size) {
            return new Violation[size];
        }
    };
}
