/*
 * App bar behavior whose onInterceptTouchEvent always returns false, so the behavior never claims
 * a touch gesture and touches go on to the app bar's children. The constructor that takes
 * attributes lets the behavior be attached from layout XML.
 */
package com.alvirix.apps.android.utilities.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class ScrollingCalendarBehavior
        extends AppBarLayout.Behavior {

    public ScrollingCalendarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return false;
    }

}
