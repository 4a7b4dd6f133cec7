package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps (served, but its map needs Google Play services): a map with no tiles.
 * It keeps the markers, polylines, camera, map type, style, listeners and UI settings the app
 * sets; a tap on its view is a map click at the camera's centre. snapshot draws it in Web
 * Mercator around the camera on a plain ground (dark for hybrid, light otherwise; styles are
 * kept, not painted): polylines, then markers, each in z-index order.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        return new Marker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        return new Polyline(options, polylines);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth(), view.getHeight());
    }

    /** Moves at once: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMapStyle(MapStyleOptions style) {
        mapStyle = style;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        // Every tap reports the camera's centre, not the point tapped, unlike Google Maps. A null
        // listener is also wrapped here and then throws on the next tap, whereas Google Maps takes
        // null to remove the listener.
        view.setOnClickListener(v -> listener.onMapClick(camera.target));
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // This listener is only stored. Nothing in this stub ever calls it, unlike Google Maps,
        // which calls it when a marker is tapped.
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        // This adapter is only stored. No info window is ever built from it here, unlike Google
        // Maps, which asks it for the window when a marker's info window is shown.
        infoWindowAdapter = adapter;
    }

    /** Hands a picture of the map, the size of its view (256 px square before layout), on the main looper. */
    public void snapshot(SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSnapshotReady(draw()));
    }

    private Bitmap draw() {
        int width = view.getWidth() > 0 ? view.getWidth() : 256;
        int height = view.getHeight() > 0 ? view.getHeight() : 256;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(mapType == MAP_TYPE_HYBRID ? 0xff2f3b2a : 0xffe8e6e1);

        List<PolylineOptions> lines = new ArrayList<>(polylines);
        lines.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions line : lines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            paint.setStrokeJoin(line.getJointType() == JointType.ROUND ? Paint.Join.ROUND : Paint.Join.MITER);
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                if (path.isEmpty()) {
                    path.moveTo(screenX(point, width), screenY(point, height));
                } else {
                    path.lineTo(screenX(point, width), screenY(point, height));
                }
            }
            canvas.drawPath(path, paint);
        }

        List<MarkerOptions> pins = new ArrayList<>(markers);
        pins.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        for (MarkerOptions marker : pins) {
            Drawable icon = marker.getIcon().toDrawable(view.getContext());
            int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
            int left = Math.round(screenX(marker.getPosition(), width) - marker.getAnchorU() * w);
            int top = Math.round(screenY(marker.getPosition(), height) - marker.getAnchorV() * h);
            icon.setBounds(left, top, left + w, top + h);
            icon.draw(canvas);
        }
        return bitmap;
    }

    private float screenX(LatLng point, int width) {
        return (float) (width / 2.0 + (CameraUpdate.x(point.longitude) - CameraUpdate.x(camera.target.longitude)) * worldSize());
    }

    private float screenY(LatLng point, int height) {
        return (float) (height / 2.0 + (CameraUpdate.y(point.latitude) - CameraUpdate.y(camera.target.latitude)) * worldSize());
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
