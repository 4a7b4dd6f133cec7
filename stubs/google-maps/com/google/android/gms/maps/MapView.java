package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Stand-in for Google Maps (served, but its map needs Google Play services, so getMapAsync never
 * calls back here): a view holding a GoogleMap that is ready at once. Like the real view it holds
 * a layer of built-in controls in a RelativeLayout, two of them with the ids 1 and 4, which
 * TrackFragment finds to move control 4 from the top right to the bottom. The map keeps its state
 * in this object, so the lifecycle calls the app forwards have nothing to start, stop or save;
 * onDestroy only drops a ready call still pending, as a destroyed map calls back no more.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout controls = new RelativeLayout(context);
        View control1 = new View(context);
        control1.setId(1);
        controls.addView(control1, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        View control4 = new View(context);
        control4.setId(4);
        RelativeLayout.LayoutParams topRight = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        topRight.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        controls.addView(control4, topRight);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Calls back on the main looper, as the real map does once it is ready. */
    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
