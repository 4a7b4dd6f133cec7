/*
 * ViewPager that takes no part in touch handling, so users cannot swipe between pages. Pages
 * change only through setCurrentItem, and both overloads force the switch to happen without
 * animation.
 */
package com.alvirix.apps.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.MapView;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // A MapView child always reports itself as able to scroll in any direction.
        if (v instanceof MapView) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Returning false here and in onTouchEvent leaves every touch to the children.
        return false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return false;

    }
}
