// Stand-in for androidx.recyclerview's RecyclerView: a vertical LinearLayout with one bound row per adapter item.
// notifyDataSetChanged rebinds the rows in place (reusing their holders), adding or removing rows to match the count.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    public static final int NO_POSITION = -1;
    private Adapter adapter;
    private final List<ViewHolder> holders = new ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The layout manager is ignored, whereas the real RecyclerView lays out no rows at all until
     * one is set.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        // Rows are always laid out vertically, as LinearLayoutManager does by default.
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.recyclerView = null;
        for (ViewHolder holder : holders) holder.position = NO_POSITION;
        holders.clear();
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null) adapter.recyclerView = this;
        bindRows();
    }

    @SuppressWarnings("unchecked")
    private void bindRows() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        while (holders.size() > count) {
            ViewHolder holder = holders.remove(holders.size() - 1);
            holder.position = NO_POSITION;
            removeView(holder.itemView);
        }
        for (int i = 0; i < count; i++) {
            if (i == holders.size()) {
                // Every item gets its own row view, always created as view type 0, unlike the real
                // RecyclerView, which creates rows only for what is on screen and asks
                // getItemViewType for each.
                ViewHolder holder = adapter.onCreateViewHolder(this, 0);
                holders.add(holder);
                addView(holder.itemView);
            }
            holders.get(i).position = i;
            adapter.onBindViewHolder(holders.get(i), i);
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            // Rows are rebound at once on the calling thread, where the real adapter only asks for
            // a new layout.
            if (recyclerView != null) recyclerView.bindRows();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("a ViewHolder needs its row view");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }
}
