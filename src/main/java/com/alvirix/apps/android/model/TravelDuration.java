/*
 * Time range that Gson reads from the JSON keys from and to into start and end.
 */
package com.alvirix.apps.android.model;

import com.google.gson.annotations.SerializedName;

public class TravelDuration {

    @SerializedName("from")
    private String start;

    @SerializedName("to")
    private String end;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
