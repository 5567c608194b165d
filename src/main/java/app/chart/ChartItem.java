/*
 * Base for one entry in a list of charts: it pairs chart data with the stat entries it was built
 * from, plus an optional label or highlight flag. Subclasses decide the view type, the stat period
 * and how the view is built.
 */
package app.chart;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

import java.util.List;

import org.fentazo.workresttimer.stat.StatPeriod;

import stat.StatEntry;

public abstract class ChartItem {

  protected ChartData<?> data;
  protected String label;
  protected List<? extends StatEntry> entries;
  /**
   * False unless the highlight constructor sets it; each constructor sets at most one of label and
   * highlight, so the label stays null unless the label constructor is used.
   */
  protected boolean highlighted = false;

  public ChartItem(ChartData<?> cd, List<? extends StatEntry> entries) {
    this.data = cd;
    this.entries = entries;
  }

  public ChartItem(ChartData<?> cd, List<? extends StatEntry> entries, boolean highlighted) {
    this.data = cd;
    this.entries = entries;
    this.highlighted = highlighted;
  }

  public ChartItem(ChartData<?> cd, List<? extends StatEntry> entries, String label) {
    this.data = cd;
    this.entries = entries;
    this.label = label;
  }

  public ChartData<?> getData() {
    return data;
  }

  public abstract int getViewType();

  public abstract StatPeriod getPeriod();

  public String getLabel() {
    return label;
  }

  public List<? extends StatEntry> getEntries() {
    return entries;
  }

  public boolean isHighlighted() {
    return highlighted;
  }

  public abstract View createView(int position, Context context);

  @Override
  public String toString() {
    return "ChartItem{" +
           "timeChartEntries=" + entries +
           ", chartLabel='" + label + '\'' +
           '}';
  }

}
