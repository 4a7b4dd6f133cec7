/*
 * Holds one trip's record and passes it between Android components through a Parcel. The record
 * has ids, start and end positions, distance, speed and duration figures kept as strings,
 * addresses, times, a boolean flag, violations and history positions. Gson maps JSON keys to
 * fields by name, except where @SerializedName gives a snake_case key. writeToParcel and the
 * Parcel constructor must handle fields in the same order, and CREATOR rebuilds objects from that
 * stream. Trips holds lists of these as its expandable children and combines their flags.
 */
package com.alvirix.apps.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.alvirix.apps.android.database.dataSource.BaseDataSource;

import java.util.ArrayList;
import java.util.List;

public class TripDetails extends BaseDataSource implements Parcelable {

    private String id;

    private String vehicleId;

    private Position start;

    private Position end;

    @SerializedName("distance")
    private String distance;

    private String duration;

    @SerializedName("max_speed")
    private String maxSpeed;

    @SerializedName("average_speed")
    private String avgSpeed;

    @SerializedName("idle_duration")
    private String idleDuration;

    private String score;

    private String addressStart;

    private String addressEnd;

    private boolean isTrue;

    private String timeStart;

    private String timeEnd;

    private List<Violation> violations;

    private List<Position> histories;


    /**
     * Gives start and end fresh Position objects, so getStart/getEnd are not null until a setter
     * or Gson replaces them. The violations and histories lists stay null here.
     */
    public TripDetails() {
        this.start = new Position();
        this.end = new Position();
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

    public Position getStart() {
        return start;
    }

    public void setStart(Position start) {
        this.start = start;
    }

    public Position getEnd() {
        return end;
    }

    public void setEnd(Position end) {
        this.end = end;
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

    public String getIdleDuration() {
        return idleDuration;
    }

    public void setIdleDuration(String idleDuration) {
        this.idleDuration = idleDuration;
    }

    public List<Position> getHistories() {
        return histories;
    }

    public void setHistories(List<Position> histories) {
        this.histories = histories;
    }

    public String getAddressStart() {
        return addressStart;
    }

    public String getAddressEnd() {
        return addressEnd;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public List<Violation> getViolations() {
        return violations;
    }

    public void setViolations(List<Violation> violations) {
        this.violations = violations;
    }

    public void setAddressStart(String addressStart) {
        this.addressStart = addressStart;
    }

    public void setAddressEnd(String addressEnd) {
        this.addressEnd = addressEnd;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    /**
     * Sets only times, addresses, the flag and both positions. The id, vehicleId, all figures and
     * both lists stay null.
     */
    public TripDetails(String timeStart , String timeEnd , String addressStart, String addressEnd, boolean isTrue , Position start, Position end) {
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.addressStart = addressStart;
        this.addressEnd = addressEnd;
        this.isTrue = isTrue;
        this.start = start;
        this.end = end;
    }

    /**
     * Trips.isTrue returns true only when this is true for every child trip.
     */
    public boolean isTrue() {
        return isTrue;
    }

    /**
     * Returns 0 because nothing written to the Parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.vehicleId);
        dest.writeParcelable(this.start, flags);
        dest.writeParcelable(this.end, flags);
        dest.writeString(this.distance);
        dest.writeString(this.duration);
        dest.writeString(this.maxSpeed);
        dest.writeString(this.avgSpeed);
        dest.writeString(this.idleDuration);
        dest.writeString(this.score);
        dest.writeString(this.addressStart);
        dest.writeString(this.addressEnd);
        // The boolean goes out as one byte, 1 or 0, and is read back as byte != 0.
        dest.writeByte(this.isTrue ? (byte) 1 : (byte) 0);
        dest.writeString(this.timeStart);
        dest.writeString(this.timeEnd);
        dest.writeTypedList(this.histories);
        dest.writeTypedList(this.violations);
    }

    /**
     * Reached only through CREATOR, or by a subclass. It mirrors writeToParcel field for field.
     */
    protected TripDetails(Parcel in) {
        this.id = in.readString();
        this.vehicleId = in.readString();
        // Passes Position's class loader so readParcelable can resolve the Position class when it
        // rebuilds start and end.
        this.start = in.readParcelable(Position.class.getClassLoader());
        this.end = in.readParcelable(Position.class.getClassLoader());
        this.distance = in.readString();
        this.duration = in.readString();
        this.maxSpeed = in.readString();
        this.avgSpeed = in.readString();
        this.idleDuration = in.readString();
        this.score = in.readString();
        this.addressStart = in.readString();
        this.addressEnd = in.readString();
        this.isTrue = in.readByte() != 0;
        this.timeStart = in.readString();
        this.timeEnd = in.readString();
        // readTypedList fills a list it is given rather than returning one. Creating both lists
        // first means neither is ever null after unparceling.
        this.histories = new ArrayList<Position>();
        in.readTypedList(this.histories, Position.CREATOR);
        this.violations = new ArrayList<Violation>();
        in.readTypedList(this.violations, Violation.CREATOR);

    }

    /**
     * Android looks up this static CREATOR to rebuild the parcelable. Trips also uses it to read
     * its child list.
     */
    public static final Creator<TripDetails> CREATOR = new Creator<TripDetails>() {
        @Override
        public TripDetails createFromParcel(Parcel source) {
            return new TripDetails(source);
        }

        @Override
        public TripDetails[] newArray(int size) {
            return new TripDetails[size];
        }
    };
}
