/*
 * Spaces the cells of a grid as a RecyclerView item decoration. getItemOffsets subtracts the
 * header count from each item's adapter position, takes the column from that position, and splits
 * the spacing between the left and right of every cell so that all columns keep the same width.
 */
package com.jalrolix.mocha.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Equal gaps between the cells of a grid; with {@code includeEdge} also along its border. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    private final int headerCount;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this(spanCount, spacing, includeEdge, 0);
    }

    /** The first headerCount rows (full-width headers) get no spacing; the grid starts after them. */
    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, int headerCount) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Header rows get negative positions and keep zero offsets.
        int position = parent.getChildAdapterPosition(view) - headerCount;
        if (position < 0) return;
        int column = position % spanCount;
        if (includeEdge) {
            // For example, span 3 and spacing 30 give left/right of 30/10, 20/20 and 10/30 for
            // columns 0 to 2. Every gap between cells and both outer edges are 30, and each cell
            // loses 40.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets top spacing, and every cell gets bottom spacing, so rows
            // stay the spacing apart.
            if (position < spanCount) outRect.top = spacing;
            outRect.bottom = spacing;
        } else {
            // For example, span 3 and spacing 30 give 0/20, 10/10 and 20/0. The outer edges get
            // nothing, the inner gaps are 30, and each cell loses 20.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Rows from the second on get top spacing, so the first row touches the top.
            if (position >= spanCount) outRect.top = spacing;
        }
    }
}
