// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase: range, label
// step and label formatter of an axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected ValueFormatter valueFormatter;
    protected float granularity = 1f;
    protected boolean granularityEnabled = false;
    protected boolean drawGridLines = true;
    protected Float axisMinimum;
    protected Float axisMaximum;

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        this.granularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        this.granularityEnabled = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    /** The fixed minimum, or null when the chart fits it to the data. */
    public Float getAxisMinimum() {
        // The library returns a primitive float, filled in from the data when no minimum is set.
        return axisMinimum;
    }

    /** The fixed maximum, or null when the chart fits it to the data. */
    public Float getAxisMaximum() {
        return axisMaximum;
    }
}
