// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.Chart: a view that keeps the
// data it was given (getData) and draws it plainly; no touch, animation or highlighting.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

public abstract class Chart<T extends ChartData<?>> extends android.view.View {
    protected T data;
    protected final Description description = new Description();
    protected final Legend legend = new Legend();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat defaultFormat = new DecimalFormat("###,###,##0.0");

    public Chart(Context context) {
        super(context);
        Utils.init(context);
    }

    /**
     * Only stores the data and redraws. The library's setData also fits the axes and gives each
     * set without a formatter a default one, so getValueFormatter stays null here.
     */
    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Empty data also counts as none here. The library checks only for null and centres its
        // text.
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            canvas.drawText("No chart data available.", dp(8), getHeight() / 2f, paint);
            return;
        }
        drawChart(canvas);
    }

    protected abstract void drawChart(Canvas canvas);

    protected String formatValue(DataSet<?> set, float value) {
        ValueFormatter formatter = set.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value) : defaultFormat.format(value);
    }

    protected void drawLegendItem(Canvas canvas, float x, int color, String text) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(x, dp(4), x + dp(8), dp(12), paint);
        paint.setColor(legend.getTextColor());
        paint.setTextSize(dp(10));
        canvas.drawText(text, x + dp(11), dp(12), paint);
    }

    protected static float dp(float value) {
        return Utils.convertDpToPixel(value);
    }
}
