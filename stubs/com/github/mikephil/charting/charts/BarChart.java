// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart: one rectangle per
// entry, stacked parts one over the other, values over the bar or inside each part.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Fixed here; the library takes bar width from BarData, 0.85 by default.
        float halfWidth = 0.425f;
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : data.getDataSets()) {
            paint.setTextSize(dp(set.getValueTextSize()));
            for (BarEntry entry : set.getEntries()) {
                float[] parts = entry.getYVals();
                float bottom = 0f;
                for (int i = 0; i < parts.length; i++) {
                    paint.setColor(set.getColor(i));
                    canvas.drawRect(px(entry.getX() - halfWidth), py(bottom + parts[i]),
                            px(entry.getX() + halfWidth), py(bottom), paint);
                    if (parts.length > 1 && parts[i] != 0f) {
                        paint.setColor(set.getValueTextColor());
                        canvas.drawText(formatValue(set, parts[i]), px(entry.getX()),
                                py(bottom + parts[i] / 2f), paint);
                    }
                    // Parts stack in order whatever their sign; the library stacks negative parts
                    // downward from zero.
                    bottom += parts[i];
                }
                if (parts.length == 1) {
                    paint.setColor(set.getValueTextColor());
                    float offset = drawValueAboveBar ? -dp(2) : paint.getTextSize();
                    canvas.drawText(formatValue(set, entry.getY()), px(entry.getX()),
                            py(entry.getY()) + offset, paint);
                }
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
