// Stand-in for MPAndroidChart (not served): the line chart view, a renderer, so a plain stand-in.
// It draws no chart; it holds its axes, data and listener, keeps the left and right axis minimum
// at the data's lowest y value, and highlightValue finds the entry and calls the listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View implements LineDataProvider {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private LineData data;
    private OnChartValueSelectedListener listener;
    private Highlight highlighted;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    /** Takes the axis minimum from the lowest y value of all data sets. */
    public void notifyDataSetChanged() {
        if (data == null)
            return;

        float yMin = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++)
            for (Entry e : data.getDataSetByIndex(i).getValues())
                yMin = Math.min(yMin, e.getY());

        if (yMin != Float.MAX_VALUE) {
            axisLeft.setAxisMinimum(yMin);
            axisRight.setAxisMinimum(yMin);
        }
        invalidate();
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the entry of the given data set whose x is nearest to x; with callListener the
     * listener gets it, or onNothingSelected when there is no such entry. xPx places the entry
     * across the view's width.
     */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        Entry entry = null;

        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSetCount()) {
            List<Entry> values = data.getDataSetByIndex(dataSetIndex).getValues();
            for (Entry e : values)
                if (entry == null || Math.abs(e.getX() - x) < Math.abs(entry.getX() - x))
                    entry = e;

            if (entry != null) {
                float first = values.get(0).getX();
                float range = values.get(values.size() - 1).getX() - first;
                float xPx = range == 0 ? 0 : (entry.getX() - first) / range * getWidth();
                highlighted = new Highlight(entry.getX(), entry.getY(), dataSetIndex, xPx);
            }
        }

        if (entry == null)
            highlighted = null;

        if (callListener && listener != null) {
            if (entry == null)
                listener.onNothingSelected();
            else
                listener.onValueSelected(entry, highlighted);
        }
        invalidate();
    }
}
