/*
 * Travel report read by Gson: the queried time range, a list of trips and a totals summary. The
 * constructor sets only the trip list, leaving duration and summary null. BaseModel adds a message
 * field.
 */
package com.alvirix.apps.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TravelResponse extends BaseModel {

    @SerializedName("duration")
    private TravelDuration duration;

    @SerializedName("trips")
    private List<TripDetails> tripDetails;

    @SerializedName("summary")
    private TravelSummary summary;

    public List<TripDetails> getTripDetails() {
        return tripDetails;
    }

    public TravelSummary getSummary() {
        return summary;
    }

    public TravelDuration getDuration() {
        return duration;
    }

    public TravelResponse(List<TripDetails> tripDetails) {
        this.tripDetails = tripDetails;
    }
}
