package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (served, but its map needs Google Play services): how polyline
 * segments join (the real constant value).
 */
public final class JointType {

    public static final int ROUND = 2;

    private JointType() {
    }
}
