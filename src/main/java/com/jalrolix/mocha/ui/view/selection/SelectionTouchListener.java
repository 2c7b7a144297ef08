/*
 * startDragSelection switches on a drag state in which onInterceptTouchEvent claims the gesture,
 * so the rest of it goes to onTouchEvent instead of scrolling the list. Each move finds the row
 * under the finger and grows or shrinks the range between the start row and that row. Only the
 * rows that entered or left the range are reported to the SelectionHelper. Near an edge, a
 * runnable posted every animation frame scrolls the list and re-reads the row under the last
 * finger point. Lifting or cancelling the gesture resets the state.
 */
package com.jalrolix.mocha.ui.view.selection;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Selects the rows a finger drags over, once {@link #startDragSelection} started it (on a long
 * press); near the list's top or bottom edge the list scrolls along. The selection helper decides
 * what a row dragged over becomes.
 */
public class SelectionTouchListener implements RecyclerView.OnItemTouchListener {
    /**
     * Height in dp of the top and bottom bands that start auto-scroll.
     */
    private static final float EDGE_DP = 56f;
    /**
     * Distance scrolled per frame, in dp; at density 3 that is 36 px.
     */
    private static final float SCROLL_DP = 12f;
    private SelectionHelper selectionHelper;
    private RecyclerView recyclerView;
    private boolean active;
    /**
     * Both ends are adapter positions, and both are NO_POSITION while no drag runs.
     */
    private int start = RecyclerView.NO_POSITION;
    private int end = RecyclerView.NO_POSITION;
    private float lastX;
    private float lastY;
    /**
     * Signed scroll per frame: negative scrolls up, positive scrolls down, and zero stops the
     * runnable at its next run.
     */
    private int scrollBy;
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable stops re-posting itself once the drag ends or the finger leaves the
            // edge bands.
            if (!active || scrollBy == 0 || recyclerView == null) return;
            recyclerView.scrollBy(0, scrollBy);
            // The list moved under a still finger, so the row under the last point may now be a
            // different one.
            updateRange(lastX, lastY);
            recyclerView.postOnAnimation(this);
        }
    };

    public void setSelectionListener(SelectionHelper selectionHelper) {
        this.selectionHelper = selectionHelper;
    }

    /** Starts selecting by drag from the row at {@code position}. */
    public void startDragSelection(int position) {
        // With no helper or no valid row nothing starts, so active stays false and touches pass
        // through.
        if (selectionHelper == null || position == RecyclerView.NO_POSITION) return;
        active = true;
        start = position;
        end = position;
        selectionHelper.onSelectionStarted(position);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // The list is captured here because startDragSelection receives no view; the scroll
        // runnable and updateRange use it.
        recyclerView = rv;
        if (!active) return false;
        int action = e.getActionMasked();
        // Up or cancel can arrive here before onTouchEvent, so the drag is closed on either path.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            finish();
            return false;
        }
        // Claiming the gesture keeps the finger from scrolling the list while the drag runs.
        return true;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (!active) return;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastX = e.getX();
                lastY = e.getY();
                updateRange(lastX, lastY);
                updateAutoScroll(rv, lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void finish() {
        active = false;
        scrollBy = 0;
        // The helper hears that the drag finished before the positions are reset.
        if (selectionHelper != null) selectionHelper.onSelectionFinished(end);
        start = RecyclerView.NO_POSITION;
        end = RecyclerView.NO_POSITION;
    }

    /** The row under the finger becomes the drag's end; rows entering or leaving the range change. */
    private void updateRange(float x, float y) {
        if (recyclerView == null) return;
        // A finger over a gap or outside the rows leaves the range as it is.
        View child = recyclerView.findChildViewUnder(x, y);
        if (child == null) return;
        int position = recyclerView.getChildAdapterPosition(child);
        // Staying on the current end row changes nothing.
        if (position == RecyclerView.NO_POSITION || position == end) return;
        // Example: start 5, end 8, and the finger now on row 3. The old range 5..8 becomes 3..5,
        // so rows 3..4 enter and rows 6..8 leave. Each of the four checks below covers one side of
        // the range growing or shrinking.
        int oldMin = Math.min(start, end);
        int oldMax = Math.max(start, end);
        int newMin = Math.min(start, position);
        int newMax = Math.max(start, position);
        end = position;
        if (newMin < oldMin) selectionHelper.onSelectChange(newMin, oldMin - 1, true);
        if (newMax > oldMax) selectionHelper.onSelectChange(oldMax + 1, newMax, true);
        if (newMin > oldMin) selectionHelper.onSelectChange(oldMin, newMin - 1, false);
        if (newMax < oldMax) selectionHelper.onSelectChange(newMax + 1, oldMax, false);
    }

    private void updateAutoScroll(RecyclerView rv, float y) {
        float density = rv.getResources().getDisplayMetrics().density;
        float edge = EDGE_DP * density;
        int step = Math.round(SCROLL_DP * density);
        // At density 2 each band is 112 px. On a list 1000 px high, y=50 gives -24 and y=950 gives
        // +24; anything in between gives 0.
        int newScroll = y < edge ? -step : (y > rv.getHeight() - edge ? step : 0);
        boolean wasScrolling = scrollBy != 0;
        scrollBy = newScroll;
        // The runnable is posted only when scrolling starts from a stop. After that it re-posts
        // itself and reads scrollBy each frame.
        if (newScroll != 0 && !wasScrolling) rv.postOnAnimation(scrollRunnable);
    }
}
