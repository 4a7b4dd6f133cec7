// Stand-in for MPAndroidChart (not served): the chart's x axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
