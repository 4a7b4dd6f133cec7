/*
 * Firebase Realtime Database point with public fields matched to child keys. The empty constructor
 * lets Firebase create instances, and keys without a matching field are ignored.
 */
package com.alvirix.apps.android.model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Ping {

    public double latitude;
    public double longitude;
    public long id;
    public long speed;
    public long uuid;
    public long altitude;
    public long course;
    public long valuable_point;
    public String tracked_at;
    public long distance;

    public Ping() {

    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }
}
