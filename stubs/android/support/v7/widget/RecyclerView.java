/*
 * Stand-in for RecyclerView of the Android support library (recyclerview-v7), which no package
 * registry serves: a scrolling grid or list on the platform's GridView. Its rows come from the
 * Adapter's holders, created through onCreateViewHolder, bound through onBindViewHolder and
 * reused as GridView recycles their views; the layout manager sets the number of columns, and
 * each item decoration's offsets pad the item's view.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends GridView {
    public static final int NO_POSITION = -1;

    private final List<ItemDecoration> itemDecorations = new ArrayList<ItemDecoration>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every item's size comes from its own layout here, so there is nothing to do.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        setNumColumns(layoutManager.getSpanCount());
    }

    public void addItemDecoration(ItemDecoration decoration) {
        // Unlike recyclerview-v7, adding a decoration does not relayout; it pads only views bound
        // afterward.
        itemDecorations.add(decoration);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        super.setAdapter(new HolderAdapter((Adapter<ViewHolder>) adapter));
    }

    /**
     * Bridges the holder adapter to the GridView's list adapter.
     */
    private final class HolderAdapter extends BaseAdapter {
        private final Adapter<ViewHolder> adapter;
        private final Map<View, ViewHolder> holders = new HashMap<View, ViewHolder>();

        HolderAdapter(Adapter<ViewHolder> adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = (convertView != null) ? holders.get(convertView) : null;
            if (holder == null) {
                // The view type is always 0; unlike recyclerview-v7, the adapter has no
                // getItemViewType, so every row shares one layout.
                holder = adapter.onCreateViewHolder(RecyclerView.this, 0);
                holders.put(holder.itemView, holder);
            }
            holder.position = position;
            adapter.onBindViewHolder(holder, position);

            Rect offsets = new Rect();
            Rect itemOffsets = new Rect();
            for (ItemDecoration decoration : itemDecorations) {
                itemOffsets.setEmpty();
                decoration.getItemOffsets(itemOffsets, holder.itemView, RecyclerView.this);
                offsets.left += itemOffsets.left;
                offsets.top += itemOffsets.top;
                offsets.right += itemOffsets.right;
                offsets.bottom += itemOffsets.bottom;
            }
            // The offsets replace the item view's own padding; recyclerview-v7 instead leaves the
            // padding alone and insets the view inside its slot.
            holder.itemView.setPadding(offsets.left, offsets.top, offsets.right, offsets.bottom);
            return holder.itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The position this holder was last bound to, or NO_POSITION before it is bound.
         */
        public final int getAdapterPosition() {
            // Unlike recyclerview-v7, pending adapter changes never turn this into NO_POSITION; it
            // is only the last bound position.
            return position;
        }
    }

    public abstract static class LayoutManager {

        abstract int getSpanCount();
    }

    public abstract static class ItemDecoration {

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
            outRect.setEmpty();
        }
    }
}
