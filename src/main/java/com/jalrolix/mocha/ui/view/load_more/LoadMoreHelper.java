/*
 * Both public methods find the list's adapter through adapterOf. They do nothing when the list is
 * null, when its adapter is not a HeaderFooterAdapter, or when the view is null.
 */
package com.jalrolix.mocha.ui.view.load_more;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;

/** Adds a header or footer view to a list whose adapter is a HeaderFooterAdapter. */
public final class LoadMoreHelper {
    private LoadMoreHelper() {
    }

    public static void addHeaderView(RecyclerView recyclerView, View view) {
        HeaderFooterAdapter adapter = adapterOf(recyclerView);
        if (adapter != null && view != null) adapter.addHeaderView(view);
    }

    public static void addFooterView(RecyclerView recyclerView, View view) {
        HeaderFooterAdapter adapter = adapterOf(recyclerView);
        if (adapter != null && view != null) adapter.addFooterView(view);
    }

    private static HeaderFooterAdapter adapterOf(RecyclerView recyclerView) {
        // instanceof is false for a null adapter, so a list with no adapter set also yields null.
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof HeaderFooterAdapter)) {
            return null;
        }
        return (HeaderFooterAdapter) recyclerView.getAdapter();
    }
}
