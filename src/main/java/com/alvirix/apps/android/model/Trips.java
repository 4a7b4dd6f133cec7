/*
 * Groups trips for one period into a row that can expand in a list. It holds summary strings
 * (dates, distance, duration, score, idle time, max speed, violation) plus a list of TripDetails
 * children. As a Parent from the expandable RecyclerView library, it gives the adapter its
 * children through getChildList, the same list object that getTripDetails returns. Several
 * accessor names differ from the field they touch: getDate/setDate use day, getDateString uses
 * date, getTrips uses trip, and getIdle uses idleDuration. Parcel write and read order must match,
 * and children are nested through TripDetails.CREATOR.
 */
package com.alvirix.apps.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Trips extends BaseModel implements Parent<TripDetails>, Parcelable {
    private String date;

    private String distance;

    private String duration;

    private String score;

    private String trip;

    private String day;

    private String month;

    private String vehicleId;

    @SerializedName("idle_duration")
    private String idleDuration;

    @SerializedName("max_speed")
    private String maxSpeed;

    private List<TripDetails> tripDetails;

    private String violation;

    /**
     * Starts false and is carried through the Parcel. In this class it is read and written only
     * through its accessors.
     */
    private boolean update = false;

    public Trips() {
    }

    /**
     * Leaves score, vehicleId and violation null and update false. It stores the given list object
     * as is.
     */
    public Trips(String day, String month, String trip, String distance, String duration, String date, List<TripDetails> tripDetails, String idleDuration, String maxSpeed) {
        this.day = day;
        this.month = month;
        this.trip = trip;
        this.distance = distance;
        this.duration = duration;
        this.date = date;
        this.tripDetails = tripDetails;
        this.idleDuration = idleDuration;
        this.maxSpeed = maxSpeed;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getIdle() {
        return idleDuration;
    }

    public void setIdle(String idle) {
        this.idleDuration = idle;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    /**
     * Returns the date field, while getDate below returns day. Use the matching pair for each
     * field.
     */
    public String getDateString() {
        return date;
    }

    public void setDateString(String dateString) {
        this.date = dateString;
    }

    public String getDate() {
        return day;
    }

    public void setDate(String date) {
        this.day = date;
    }


    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * Returns the trip string, not a list of trips.
     */
    public String getTrips() {
        return trip;
    }

    public void setTrips(String trips) {
        this.trip = trips;
    }


    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * Returns size - 1, so an empty list gives -1. It throws NullPointerException when tripDetails
     * is null, as after the no-arg constructor.
     */
    public int getChildLastRow() {
        return tripDetails.size() - 1;
    }

    /**
     * The adapter reads the children from this list, so changing it changes what the expanded row
     * shows.
     */
    @Override
    public List<TripDetails> getChildList() {
        return tripDetails;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getChildLastRow().
     */
    public TripDetails getTripDetails(int index){
        return tripDetails.get(index);
    }

    public List<TripDetails> getTripDetails() {
        return tripDetails;
    }

    public void setTripDetails(List<TripDetails> tripDetails) {
        this.tripDetails = tripDetails;
    }

    /**
     * Returns false, so every group row starts collapsed.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    /**
     * Returns false at the first child whose flag is false. An empty list returns true because the
     * loop never runs. A null list throws NullPointerException.
     */
    public boolean isTrue() {
        for (TripDetails item : tripDetails) {
            if (!item.isTrue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads in the same order as writeToParcel: date, distance, duration, idle, max speed, trip,
     * violation, score, vehicleId, day, month, children, then update.
     */
    private Trips(Parcel in) {
        this.date = in.readString();
        this.distance = in.readString();
        this.duration = in.readString();
        this.idleDuration = in.readString();
        this.maxSpeed = in.readString();
        this.trip = in.readString();
        this.violation = in.readString();
        this.score = in.readString();
        this.vehicleId = in.readString();
        this.day = in.readString();
        this.month = in.readString();
        // The list is created before readTypedList fills it, so children are never null after
        // unparceling.
        this.tripDetails = new ArrayList<TripDetails>();
        in.readTypedList(this.tripDetails, TripDetails.CREATOR);
        this.update = in.readByte() != 0;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeString(this.distance);
        dest.writeString(this.duration);
        dest.writeString(this.idleDuration);
        dest.writeString(this.maxSpeed);
        dest.writeString(this.trip);
        dest.writeString(this.violation);
        dest.writeString(this.score);
        dest.writeString(this.vehicleId);
        dest.writeString(this.day);
        dest.writeString(this.month);
        dest.writeTypedList(this.tripDetails);
        dest.writeByte(this.update ? (byte) 1 : (byte) 0);
    }

    public static final Creator<Trips> CREATOR = new Creator<Trips>() {
        @Override
        public Trips createFromParcel(Parcel source) {
            return new Trips(source);
        }

        @Override
        public Trips[] newArray(int size) {
            return new Trips[size];
        }
    };
}
