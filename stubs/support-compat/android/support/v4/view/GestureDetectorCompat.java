package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Stand-in for the support library's GestureDetectorCompat (com.android.support is not served),
 * the one support class that compact-calendar-view 3.0.0 uses at run time: the platform's
 * GestureDetector does its work.
 */
public class GestureDetectorCompat {

    private final GestureDetector detector;

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
        detector = new GestureDetector(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
