package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps (served, but its map needs Google Play services): told when the map
 * of a MapView or SupportMapFragment is ready.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
