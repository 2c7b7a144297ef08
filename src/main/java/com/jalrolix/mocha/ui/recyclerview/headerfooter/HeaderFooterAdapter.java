/*
 * Wraps another RecyclerView adapter so that one header row comes before its rows and one footer
 * row after them. All header views are stacked in one vertical LinearLayout and all footer views
 * in another, so at most one position is used at each end. An observer on the inner adapter passes
 * its change notices on, shifted by the header count; every type, id and bind call goes the other
 * way with the same shift. In a staggered grid, headers and footers are set to full span when
 * attached.
 */
package com.jalrolix.mocha.ui.recyclerview.headerfooter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Wraps a list adapter and shows a header block above and a footer block below its rows. Each
 * block is a vertical LinearLayout the added views go into.
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Integer.MIN_VALUE and the value after it keep these types apart from the inner adapter's
     * view types, which are passed through unchanged.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    /**
     * The cast lets this adapter hand the inner adapter holders of the base ViewHolder type.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> inner;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Inner position 0 sits at outer position 1 when a header is shown, so every range is
            // moved down by the header count.
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is not passed on as a move; the whole list is refreshed instead.
            notifyDataSetChanged();
        }
    };

    @SuppressWarnings("unchecked")
    public HeaderFooterAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.inner = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        // From here on, every change the inner adapter announces reaches the observers of this
        // adapter.
        inner.registerAdapterDataObserver(observer);
    }


    public void addHeaderView(View view) {
        // The block is created on the first add, using the context of the first view.
        if (headerLayout == null) headerLayout = newBlock(view);
        // A view can have only one parent, so it is taken out of any earlier parent before it is
        // added to the block.
        detach(view);
        headerLayout.addView(view);
        // A full refresh is needed because the header row may have just appeared, which moves
        // every position down by one.
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        if (footerLayout == null) footerLayout = newBlock(view);
        detach(view);
        footerLayout.addView(view);
        notifyDataSetChanged();
    }



    private static LinearLayout newBlock(View view) {
        LinearLayout layout = new LinearLayout(view.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    public int getHeaderCount() {
        // Returns 1 only when the block exists and holds at least one view; because all views
        // share one block, the count is never more than 1.
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    public int getFooterCount() {
        return footerLayout != null && footerLayout.getChildCount() > 0 ? 1 : 0;
    }

    public boolean isHeader(int position) {
        return position < getHeaderCount();
    }

    public boolean isFooter(int position) {
        // The footer is the last position: with a header, 10 inner rows and a footer, getItemCount
        // is 12 and position 11 is the footer.
        return getFooterCount() > 0 && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + inner.getItemCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) return TYPE_HEADER;
        if (isFooter(position)) return TYPE_FOOTER;
        // Inner rows keep their own view types, looked up at the position shifted back by the
        // header count.
        return inner.getItemViewType(position - getHeaderCount());
    }

    @Override
    public long getItemId(int position) {
        if (isHeader(position) || isFooter(position)) return RecyclerView.NO_ID;
        return inner.getItemId(position - getHeaderCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same layout object backs every holder of its type; BlockHolder first removes it from
        // its current parent, since a view can have only one parent.
        if (viewType == TYPE_HEADER) return new BlockHolder(headerLayout);
        if (viewType == TYPE_FOOTER) return new BlockHolder(footerLayout);
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A header or footer spans every column once it is attached, see onViewAttachedToWindow.
        if (holder instanceof BlockHolder) return;
        inner.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only a StaggeredGridLayoutManager gives full-span params; in a GridLayoutManager the
        // width comes from HeaderFooterSpanLookup instead. requestLayout runs only when the span
        // actually changes, so the new span applies at the next layout.
        if (holder instanceof BlockHolder) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams
                    && !((StaggeredGridLayoutManager.LayoutParams) params).isFullSpan()) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
                holder.itemView.requestLayout();
            }
        }
    }

    private static class BlockHolder extends RecyclerView.ViewHolder {
        BlockHolder(View itemView) {
            // No statement may come before the super call, so the helper detaches the block inside
            // the argument before the holder takes it.
            super(detached(itemView));
        }

        private static View detached(View view) {
            HeaderFooterAdapter.detach(view);
            return view;
        }
    }
}
