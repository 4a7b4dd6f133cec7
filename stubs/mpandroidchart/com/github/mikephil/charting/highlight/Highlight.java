// Stand-in for MPAndroidChart (not served): a highlighted chart value and its x pixel position.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;
    private final float xPx;

    public Highlight(float x, float y, int dataSetIndex, float xPx) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
        this.xPx = xPx;
    }

    public float getXPx() {
        return xPx;
    }
}
