// Stand-in for MPAndroidChart (not served): the chart library's helper for the platform level.
package com.github.mikephil.charting.utils;

import android.os.Build;

public abstract class Utils {

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
