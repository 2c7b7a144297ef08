/*
 * Linear layout manager with a scrolling switch and a child layout pass that logs any exception
 * from LinearLayoutManager and swallows it instead of propagating it.
 */
package com.jalrolix.mocha.module.keeng.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    /**
     * Starts true and no method of this class changes it, so the two scroll checks below give the
     * superclass's answer.
     */
    private boolean scrollingEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollHorizontally() {
        // Scrolling along an axis needs both this switch and the superclass's orientation check,
        // and either one being false blocks it.
        return scrollingEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled && super.canScrollVertically();
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //try catch ignore java.lang.IndexOutOfBoundsException: Inconsistency detected. Invalid view holder adapter positionViewHolder
        try {
            // Any Exception thrown here is logged and the rest of this layout call is abandoned.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException ex) {
            KeengLogger.error("CustomLinearLayoutManager", ex);
        } catch (Exception e) {
            KeengLogger.error("CustomLinearLayoutManager", e);
        }

    }

}
