package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps (served, but its map needs Google Play services): a camera move, to a
 * position or to fit bounds. Fitting works in Web Mercator (256 pixels for the world at zoom 0):
 * the bounds' centre at the largest zoom (up to 21) that shows them within the map's size less the
 * padding; a map not yet laid out keeps its zoom.
 */
public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (position != null) {
            return position;
        }
        double west = x(bounds.southwest.longitude), east = x(bounds.northeast.longitude);
        double north = y(bounds.northeast.latitude), south = y(bounds.southwest.latitude);
        double centerY = (north + south) / 2;
        LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY)))),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        float zoom = current.zoom;
        if (width > 0 && height > 0) {
            double scale = Math.min(Math.max(width - 2 * padding, 1) / ((east - west) * 256),
                    Math.max(height - 2 * padding, 1) / ((south - north) * 256));
            zoom = (float) Math.max(0, Math.min(21, Math.log(scale) / Math.log(2)));
        }
        return new CameraPosition.Builder().target(center).zoom(zoom).build();
    }

    /** Web Mercator x of a longitude, 0 to 1 west to east. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Web Mercator y of a latitude, 0 to 1 north to south. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
