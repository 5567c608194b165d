// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.DataSet: the entries of one series
// with its label, colours and value text settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    protected final List<T> entries;
    protected String label;
    protected int[] colors = {Color.rgb(140, 234, 255)};
    protected boolean highlightEnabled = true;
    protected float valueTextSize = 17f;
    protected int valueTextColor = Color.BLACK;
    protected ValueFormatter valueFormatter;

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getColor() {
        return colors[0];
    }

    /** Colours repeat when there are more entries or stack parts than colours. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setColor(int color) {
        this.colors = new int[]{color};
    }

    public void setColors(int... colors) {
        // Keeps the caller's array itself, while the library copies the colours into a list of its
        // own.
        this.colors = colors;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        // Stored in dp here. The library converts it to pixels, so its getValueTextSize returns
        // pixels.
        this.valueTextSize = size;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }
}
