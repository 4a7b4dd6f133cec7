/*
 * Summarises one date: trip count, distance, duration, violations, top speed, idle time and score,
 * all as strings, plus the first and last Position. Gson fills it from JSON and maps max_speed and
 * idle_duration onto camel-case fields. The setters let callers build one by hand. BaseModel adds
 * a message field.
 */
package com.alvirix.apps.android.model;

import com.google.gson.annotations.SerializedName;

public class Summary extends BaseModel {

    private String id;
    private String date;
    /**
     * Defaults to "0", so getTrip returns a number string even when the JSON has no trip key or
     * the object is built by hand.
     */
    private String trip = "0";
    private String distance;
    private String duration;
    private String violation;

    @SerializedName("max_speed")
    private String maxSpeed;

    @SerializedName("idle_duration")
    private String idleDuration;

    /**
     * Nested objects that Gson parses by Position's rules, so their tracked_at keys map onto
     * trackedAt.
     */
    private Position start;
    private Position end;
    /**
     * Apart from trip, fields have no initializer and stay null until set.
     */
    private String score;

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public String getTrip() {
        return trip;
    }

    public String getViolation() {
        return violation;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public String getIdleDuration() {
        return idleDuration;
    }

    public Position getStart() {
        return start;
    }

    public Position getEnd() {
        return end;
    }

    public String getScore() {
        return score;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setEnd(Position end) {
        this.end = end;
    }

    public void setIdleDuration(String idleDuration) {
        this.idleDuration = idleDuration;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setStart(Position start) {
        this.start = start;
    }

    public void setTrip(String trip) {
        this.trip = trip;
    }

    public void setViolation(String violation) {
        this.violation = violation;
    }
}
