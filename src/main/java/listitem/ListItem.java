package listitem;

/**
 * A row of the statistics lists: a chart or an ad.
 */
public interface ListItem {

    int TYPE_AD = -1;

    /** The chart's own view type for chart rows, {@link #TYPE_AD} for ads. */
    int getViewType();
}
