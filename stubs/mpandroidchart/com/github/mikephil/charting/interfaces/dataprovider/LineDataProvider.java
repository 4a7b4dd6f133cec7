// Stand-in for MPAndroidChart (not served): what a line chart offers to its formatters.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
