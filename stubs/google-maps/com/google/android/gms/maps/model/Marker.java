package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (served, but its map needs Google Play services): a marker on the map,
 * backed by the options the map keeps, so a change here shows in the next snapshot.
 */
public final class Marker {

    private final MarkerOptions options;

    /** Made by the stand-in's GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void setAnchor(float u, float v) {
        options.anchor(u, v);
    }

    public void setPosition(LatLng position) {
        options.position(position);
    }
}
