// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarData.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet... sets) {
        super(sets);
    }
}
