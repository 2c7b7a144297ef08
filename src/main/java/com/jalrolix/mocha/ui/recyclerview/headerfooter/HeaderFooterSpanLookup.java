package com.jalrolix.mocha.ui.recyclerview.headerfooter;

import androidx.recyclerview.widget.GridLayoutManager;

/** In a grid, the header and footer of a HeaderFooterAdapter take the whole row. */
public class HeaderFooterSpanLookup extends GridLayoutManager.SpanSizeLookup {
    private final HeaderFooterAdapter adapter;
    private final int spanCount;

    public HeaderFooterSpanLookup(HeaderFooterAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isHeader(position) || adapter.isFooter(position) ? spanCount : 1;
    }
}
