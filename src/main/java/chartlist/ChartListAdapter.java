/*
 * Shows the statistics list as rows that each wrap a FrameLayout. Chart rows get a fixed chart
 * height, and ad rows wrap their content. On every bind the container is emptied and, for a chart
 * item, refilled with a fresh view from the chart, so a recycled row never keeps another row's
 * chart. View types come straight from the items.
 */
package chartlist;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import listitem.ChartItem;
import listitem.ListItem;

import org.fentazo.workresttimer.R;

/**
 * Rows of the statistics lists. Each chart row holds the view its chart creates; ad rows stay
 * empty here. The list given is kept, not copied.
 */
public class ChartListAdapter extends RecyclerView.Adapter<ChartListAdapter.RowHolder> {

    static final class RowHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;

        RowHolder(FrameLayout container) {
            super(container);
            this.container = container;
        }
    }

    private List<? extends ListItem> items;

    public ChartListAdapter(List<? extends ListItem> items) {
        this.items = items;
    }

    /**
     * Only swaps the reference and does not notify, so the caller has to trigger the redraw.
     */
    public void setItems(List<? extends ListItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than TYPE_AD is sized as a chart row in onCreateViewHolder.
        return items.get(position).getViewType();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        // An ad row wraps its content, so while it stays empty it takes no height.
        int height = viewType == ListItem.TYPE_AD ? ViewGroup.LayoutParams.WRAP_CONTENT
                : parent.getResources().getDimensionPixelSize(R.dimen.stat_chart_height);
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new RowHolder(container);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        holder.container.removeAllViews();
        ListItem item = items.get(position);
        if (item instanceof ChartItem) {
            holder.container.addView(((ChartItem) item).getChart().createView(position, holder.container.getContext()),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
