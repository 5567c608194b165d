// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry: a bar at x, stacked from
// its values; its y is their sum.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private final float[] yVals;

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        this.yVals = vals;
    }

    public float[] getYVals() {
        return yVals;
    }

    /**
     * A null array throws here, while the library takes its sum as 0.
     */
    private static float sum(float[] vals) {
        float sum = 0f;
        for (float v : vals) {
            sum += v;
        }
        return sum;
    }
}
