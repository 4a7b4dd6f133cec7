/*
 * Holds a single GPS fix tied to a vehicle and a travel: coordinates, a timestamp, a state, and
 * readings kept as strings. Gson fills it from JSON, mapping tracked_at onto trackedAt. The
 * Parcelable methods pass it between Android components. writeToParcel and the Parcel constructor
 * must stay in step, because both handle the same eleven values in the same order and mark a null
 * coordinate with a flag byte.
 */
package com.alvirix.apps.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Position implements Parcelable {

    /**
     * Android uses this creator to rebuild Position objects, singly or as arrays, from a parcel.
     */
    public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
        public Position createFromParcel(Parcel source) {
            return new Position(source);
        }

        public Position[] newArray(int size) {
            return new Position[size];
        }
    };

    private String id;
    private String travelId;
    private String vehicleId;
    private String speed;

    private Double latitude;
    private Double longitude;

    @SerializedName("tracked_at")
    private String trackedAt;

    private String state;
    private String voltage;
    private String gsm;
    private String ignition;

    /**
     * Neither distance value is written to the parcel, so a copy rebuilt from one has both set to
     * 0.
     */
    private int distance;
    private int distance_sum;

    public int getDistance_sum() {
        return distance_sum;
    }

    public void setDistance_sum(int distance_sum) {
        this.distance_sum = distance_sum;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public Position() {
    }

    /**
     * Leaves id, vehicleId, travelId and ignition null, and both distances at 0.
     */
    public Position(String speed, Double latitude, Double longitude, String tracked_at, String state, String voltage, String gsm) {
        this.speed = speed;
        this.latitude = latitude;
        this.longitude = longitude;
        this.trackedAt = tracked_at;
        this.state = state;
        this.voltage = voltage;
        this.gsm = gsm;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getSpeed() {
        return speed;
    }

    public String getState() {
        return state;
    }

    public String getVoltage() {
        return voltage;
    }

    public String getGsm() {
        return gsm;
    }

    public String getTrackedAt() {
        return trackedAt;
    }

    public String getIgnition() {
        return ignition;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setIgnition(String ignition) {
        this.ignition = ignition;
    }

    public void setGsm(String gsm) {
        this.gsm = gsm;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setTrackedAt(String trackedAt) {
        this.trackedAt = trackedAt;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Sets only the timestamp; every other field keeps its default.
     */
    public Position(String trackedAt) {
        this.trackedAt = trackedAt;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing only one side would shift every
     * later value.
     */
    protected Position(Parcel in) {
        this.vehicleId = in.readString();

        this.travelId = in.readString();

        this.id = in.readString();
        this.speed = in.readString();
        // A 0 flag byte means the coordinate was null and no double follows. Any other flag means
        // the next value is read as a double.
        this.latitude = in.readByte() == 0x00 ? null : in.readDouble();
        this.longitude = in.readByte() == 0x00 ? null : in.readDouble();
        this.trackedAt = in.readString();
        this.state = in.readString();
        this.voltage = in.readString();
        this.gsm = in.readString();
        this.ignition = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vehicleId);

        dest.writeString(this.travelId);

        dest.writeString(this.id);
        dest.writeString(this.speed);
        // A null Double cannot be written as a double, so a 0 or 1 byte records whether a value
        // follows. For example, a null latitude writes only 0x00.
        if (latitude == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(this.latitude);
        }
        if (longitude == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(this.longitude);
        }
        dest.writeString(this.trackedAt);
        dest.writeString(this.state);
        dest.writeString(this.voltage);
        dest.writeString(this.gsm);
        dest.writeString(this.ignition);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }
}
