/*
 * Interpolates latitude and longitude linearly and separately for the route animator. For example,
 * t = 0.5 from (0, 0) to (10, 20) gives (5, 10).
 */
package com.alvirix.apps.android.ui.vehicles.helper;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

public class RouteEvaluator implements TypeEvaluator<LatLng> {
    @Override
    public LatLng evaluate(float t, LatLng startValue, LatLng endValue) {
        double lat = (endValue.latitude - startValue.latitude) * t + startValue.latitude;
        double lng = (endValue.longitude - startValue.longitude) * t + startValue.longitude;
        return new LatLng(lat, lng);
    }
}
