/*
 * Formats chart numbers as whole numbers with digit grouping, adding a unit suffix to value labels
 * and Y-axis labels but not to X-axis labels.
 */
package com.alvirix.apps.android.ui.vehicles.helper;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class SpeedValueFormatter extends ValueFormatter {

    private final DecimalFormat mFormat;
    private String suffix;

    public SpeedValueFormatter(String suffix) {
        // The pattern has no fraction digits, so values are rounded to whole numbers. For example,
        // 1234.6f becomes "1,235" with an English default locale.
        mFormat = new DecimalFormat("###,###,###,##0");

        this.suffix = suffix;
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + suffix;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        // X-axis labels return the bare number, for example "60". Every other axis gets the
        // suffix, for example "60" plus the suffix.
        if (axis instanceof XAxis) {
            return mFormat.format(value);
        } else {
            return mFormat.format(value) + suffix;
        }
    }
}
