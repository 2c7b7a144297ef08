package com.jalrolix.mocha.ui.view.load_more;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls {@link #onLoadMore(View)} when the list is scrolled to within {@code threshold} rows of
 * its end; it asks again only after the list has grown.
 */
public class LoadMoreListener extends RecyclerView.OnScrollListener {
    private final int threshold;
    private int requestedAtCount = -1;

    public LoadMoreListener(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0) return;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) return;
        int total = manager.getItemCount();
        if (total != requestedAtCount && lastVisible(manager) >= total - 1 - threshold) {
            onLoadMore(recyclerView);
        }
    }

    private static int lastVisible(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return -1;
    }

    /** Subclasses load the next page; this records the size the request was made at. */
    public void onLoadMore(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getLayoutManager() != null) {
            requestedAtCount = ((RecyclerView) view).getLayoutManager().getItemCount();
        }
    }
}
