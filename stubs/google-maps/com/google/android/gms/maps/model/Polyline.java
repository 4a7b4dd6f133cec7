package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps (served, but its map needs Google Play services): a polyline on the
 * map, backed by the options in the map's list of polylines.
 */
public final class Polyline {

    private final PolylineOptions options;
    private final List<PolylineOptions> mapPolylines;

    /** Made by the stand-in's GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options, List<PolylineOptions> mapPolylines) {
        this.options = options;
        this.mapPolylines = mapPolylines;
    }

    public void remove() {
        mapPolylines.remove(options);
    }

    /** A copy, as the real one returns. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
    }

    public void setPoints(List<LatLng> points) {
        List<LatLng> copy = new ArrayList<>(points);
        options.points.clear();
        options.points.addAll(copy);
    }

    public void setColor(int color) {
        options.color = color;
    }
}
