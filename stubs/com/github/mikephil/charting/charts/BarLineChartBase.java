// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarLineChartBase: x/y axes,
// legend and a visible x window (zoom factor, centre and minimum range) over the data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis();
    protected final YAxis axisRight = new YAxis();
    protected final RectF content = new RectF();
    protected boolean drawBorders = false;
    protected boolean scaleYEnabled = true;
    protected float zoomX = 1f;
    protected float centerX = Float.NaN;
    protected float visibleXRangeMinimum = 0f;
    protected float lowX;
    protected float highX;
    protected float minY;
    protected float maxY;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    /**
     * yValue and axis are ignored here; the library centres on both.
     */
    public void centerViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        this.centerX = xValue;
        invalidate();
    }

    /** Multiplies the x zoom by scaleX around x; the y zoom is not kept. */
    public void zoom(float scaleX, float scaleY, float x, float y, YAxis.AxisDependency axis) {
        this.zoomX *= scaleX;
        this.centerX = x;
        invalidate();
    }

    public void setVisibleXRangeMinimum(float minXRange) {
        this.visibleXRangeMinimum = minXRange;
        invalidate();
    }

    /** Draws the entries of every data set inside {@link #content}, using {@link #px} and {@link #py}. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void drawChart(Canvas canvas) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, dataMinY = 0f, dataMaxY = 0f;
        for (DataSet<?> set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                // Pads every chart by 0.5 here; in the library only bar charts pad, by half the
                // bar width.
                minX = Math.min(minX, e.getX() - 0.5f);
                maxX = Math.max(maxX, e.getX() + 0.5f);
                dataMinY = Math.min(dataMinY, e.getY());
                dataMaxY = Math.max(dataMaxY, e.getY());
            }
        }
        float range = maxX - minX;
        float visible = Math.min(range, Math.max(range / zoomX, visibleXRangeMinimum));
        float center = Float.isNaN(centerX) ? (minX + maxX) / 2f : centerX;
        lowX = Math.max(minX, Math.min(center - visible / 2f, maxX - visible));
        highX = lowX + visible;
        minY = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : dataMinY;
        maxY = axisLeft.getAxisMaximum() != null ? axisLeft.getAxisMaximum() : dataMaxY * 1.1f;
        if (maxY <= minY) {
            maxY = minY + 1f;
        }
        // Fixed margins here; the library sizes them from its labels.
        content.set(axisLeft.isEnabled() ? dp(40) : dp(8), legend.isEnabled() ? dp(18) : dp(8),
                getWidth() - dp(8), getHeight() - (xAxis.isEnabled() ? dp(18) : dp(8)));

        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(10));
        if (xAxis.isEnabled() && xAxis.getValueFormatter() != null) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            for (float x = (float) Math.ceil(lowX); x <= highX; x += 1f) {
                canvas.drawText(xAxis.getValueFormatter().getAxisLabel(x, xAxis), px(x),
                        content.bottom + dp(12), paint);
            }
        }
        // Only the left axis, with just two labels, is drawn here; the library draws several
        // labels and, by default, the right axis too.
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(axisLabel(minY), content.left - dp(4), content.bottom, paint);
            canvas.drawText(axisLabel(maxY), content.left - dp(4), content.top + dp(10), paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(axisLeft.getTextColor());
            canvas.drawRect(content, paint);
        }
        if (legend.isEnabled()) {
            float x = content.left;
            for (DataSet<?> set : data.getDataSets()) {
                String[] parts = set instanceof BarDataSet ? ((BarDataSet) set).getStackLabels() : new String[0];
                if (parts.length == 0) {
                    parts = new String[]{set.getLabel() == null ? "" : set.getLabel()};
                }
                for (int i = 0; i < parts.length; i++) {
                    drawLegendItem(canvas, x, set.getColor(i), parts[i]);
                    x += dp(16) + paint.measureText(parts[i]);
                }
            }
        }
    }

    private String axisLabel(float value) {
        return axisLeft.getValueFormatter() != null
                ? axisLeft.getValueFormatter().getAxisLabel(value, axisLeft)
                : String.valueOf(Math.round(value));
    }

    protected float px(float x) {
        return content.left + (x - lowX) / (highX - lowX) * content.width();
    }

    protected float py(float y) {
        return content.bottom - (y - minY) / (maxY - minY) * content.height();
    }
}
