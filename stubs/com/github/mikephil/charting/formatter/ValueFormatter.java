// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter: turns a value
// into the text a chart draws, on an axis or over a bar/slice.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
