// Stand-in for MPAndroidChart (not served): one line of the chart, its entries and the drawing
// options it is given (held, not drawn).
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    /**
     * Only CUBIC_BEZIER exists here; the real enum also has LINEAR, STEPPED and HORIZONTAL_BEZIER.
     */
    public enum Mode {
        CUBIC_BEZIER
    }

    private List<Entry> values;
    private final String label;
    private Mode mode;
    private float cubicIntensity;
    private int color;
    private int fillColor;
    private Drawable fillDrawable;
    private IFillFormatter fillFormatter;
    private float lineWidth;
    private float circleRadius;
    private float valueTextSize;
    private boolean drawIcons, drawValues, drawCircles, drawCircleHole, drawFilled;
    private boolean drawHighlightIndicators, highlightEnabled;

    public LineDataSet(List<Entry> values, String label) {
        // A null list is kept as null here, whereas the real data set puts an empty list in its
        // place.
        this.values = values;
        this.label = label;
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    /** Nothing is derived from the entries here; the chart reads them afresh. */
    public void notifyDataSetChanged() {
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setCubicIntensity(float intensity) {
        cubicIntensity = intensity;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setFillFormatter(IFillFormatter formatter) {
        fillFormatter = formatter;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        drawHighlightIndicators = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }
}
