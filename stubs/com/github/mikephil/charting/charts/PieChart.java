// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart: one wedge per entry,
// its label and value (or share of the total, with setUsePercentValues) on it, and a centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues = false;
    private CharSequence centerText = "";

    public PieChart(Context context) {
        super(context);
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f - dp(8);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextAlign(Paint.Align.CENTER);
        for (PieDataSet set : data.getDataSets()) {
            float total = 0f;
            for (PieEntry entry : set.getEntries()) {
                total += entry.getValue();
            }
            float angle = 270f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                PieEntry entry = set.getEntries().get(i);
                // The set's slice space and selection shift are not applied here.
                float sweep = total > 0f ? entry.getValue() / total * 360f : 0f;
                paint.setColor(set.getColor(i));
                // Wedges are drawn full, with no hole. By default the library cuts a hole of half
                // the radius, and its centre text sits in it.
                canvas.drawArc(oval, angle, sweep, true, paint);
                double mid = Math.toRadians(angle + sweep / 2f);
                float value = usePercentValues && total > 0f ? entry.getValue() / total * 100f : entry.getValue();
                String text = (entry.getLabel() == null ? "" : entry.getLabel() + " ") + formatValue(set, value);
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(dp(set.getValueTextSize()));
                canvas.drawText(text, cx + (float) Math.cos(mid) * radius * 0.65f,
                        cy + (float) Math.sin(mid) * radius * 0.65f, paint);
                angle += sweep;
            }
        }
        paint.setColor(legend.getTextColor());
        paint.setTextSize(dp(12));
        canvas.drawText(centerText.toString(), cx, cy, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
