/*
 * Turns single taps on a RecyclerView into onItemClick calls with the adapter, the tapped row and
 * its position, without taking the touch stream from the list.
 */
package com.jalrolix.mocha.module.newsbase.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;

/**
 * A tap on a data row of a news list, told with the list's adapter, the row and its position.
 * Taps on the empty view or the load-more footer are not told.
 */
public abstract class ItemClickListener implements RecyclerView.OnItemTouchListener {
    /**
     * Made on the first touch, since it needs the list's context, and bound to that list from then
     * on, so an instance serves one RecyclerView.
     */
    private GestureDetector detector;

    public abstract void onItemClick(NewsDetailsCallback newsDetailsCallback, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(@NonNull final RecyclerView recyclerView, @NonNull MotionEvent e) {
        if (detector == null) {
            detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (child == null || !(recyclerView.getAdapter() instanceof NewsDetailsCallback)) return false;
                    NewsDetailsCallback adapter = (NewsDetailsCallback) recyclerView.getAdapter();
                    int position = recyclerView.getChildAdapterPosition(child);
                    // NO_POSITION covers rows being removed or not yet laid out; positions at or
                    // past the data size are the empty view or the load-more footer, which get no
                    // click.
                    if (position == RecyclerView.NO_POSITION || position >= adapter.getData().size()) return false;
                    onItemClick(adapter, child, position);
                    return true;
                }
            });
        }
        detector.onTouchEvent(e);
        // Always false: the detector only watches, so scrolling and the rows' own clicks still
        // work.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
