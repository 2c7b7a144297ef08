/*
 * Grid layout manager whose child layout pass catches any exception thrown by GridLayoutManager
 * and logs it, so the exception never propagates to the RecyclerView.
 */
package com.jalrolix.mocha.module.keeng.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

/**
 * Custom grid layout manager that handles IndexOutOfBoundsException
 */
public class CustomGridLayoutManager extends GridLayoutManager {
    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //try catch ignore java.lang.IndexOutOfBoundsException: Inconsistency detected. Invalid view holder adapter positionViewHolder
        try {
            // If this throws, the layout for this call stops where it failed and the error is only
            // logged. IndexOutOfBoundsException and every other Exception are handled the same
            // way.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException ex) {
            KeengLogger.error("CustomGridLayoutManager", ex);
        } catch (Exception e) {
            KeengLogger.error("CustomGridLayoutManager", e);
        }
    }
}
