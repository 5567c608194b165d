package listitem;

/**
 * A list row showing one chart.
 */
public class ChartItem implements ListItem {

    private final app.chart.ChartItem chart;

    public ChartItem(app.chart.ChartItem chart) {
        this.chart = chart;
    }

    public app.chart.ChartItem getChart() {
        return chart;
    }

    /** A row is worth showing when its chart has entries. */
    public boolean isVisible() {
        return chart != null && chart.getEntries() != null && !chart.getEntries().isEmpty();
    }

    @Override
    public int getViewType() {
        return chart.getViewType();
    }

    @Override
    public String toString() {
        return String.valueOf(chart);
    }
}
