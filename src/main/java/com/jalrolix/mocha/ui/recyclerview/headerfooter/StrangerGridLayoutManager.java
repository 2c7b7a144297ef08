package com.jalrolix.mocha.ui.recyclerview.headerfooter;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A staggered grid that survives a data change arriving during layout (the list is reloaded from
 * the network while it scrolls): the inconsistency is logged and the next layout pass redraws it.
 */
public class StrangerGridLayoutManager extends StaggeredGridLayoutManager {
    private static final String TAG = "StrangerGridLayout";

    public StrangerGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "onLayoutChildren", e);
        }
    }
}
