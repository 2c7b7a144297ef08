/*
 * Adds a pull-up gesture at the bottom of the content to the platform's pull-down refresh, and
 * reports either gesture through one listener with the end that was pulled. The constructor wraps
 * the superclass listener so a pull-down reports TOP. onInterceptTouchEvent claims a move as a
 * pull-up when the content is at its end, and onTouchEvent then consumes that gesture and decides
 * on release. The direction attribute decides which of the two gestures is passed on or claimed.
 */
package com.jalrolix.mocha.ui.SwipyRefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.natcom.superapp.R;

/**
 * Pull to refresh at the top of a list (the platform gesture) and, when the direction allows it,
 * pull up at its bottom to load more. The listener is told which end was pulled.
 */
public class SwipyRefreshLayout extends SwipeRefreshLayout {
    /** Told which end of the list was pulled. */
    public interface OnRefreshListener {
        void onRefresh(RefreshDirection direction);
    }

    private RefreshDirection direction = RefreshDirection.TOP;
    private OnRefreshListener listener;
    private boolean canTouch = true;
    private final int touchSlop;
    private final float pullDistance;
    private float downY;
    private boolean pullingUp;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Distance the finger must travel up before release to count as a pull-up: 64 dp in
        // pixels, e.g. 128 px at density 2.
        pullDistance = 64 * context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipyRefreshLayout);
        int value = a.getInt(R.styleable.SwipyRefreshLayout_srl_direction, 0);
        a.recycle();
        // The attribute is clamped to 0..2 and used as an index into TOP, BOTTOM, BOTH, so a
        // missing attribute gives TOP and a value of 5 gives BOTH.
        direction = RefreshDirection.values()[Math.max(0, Math.min(value, 2))];
        super.setOnRefreshListener(() -> {
            if (listener != null) listener.onRefresh(RefreshDirection.TOP);
        });
    }

    /**
     * Overload, not override: the wrapper set in the constructor stays in place, so both ends
     * reach this one listener.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** While false, touches don't start a refresh (the content still gets them). */
    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    private boolean topAllowed() {
        return direction != RefreshDirection.BOTTOM;
    }

    private boolean bottomAllowed() {
        return direction != RefreshDirection.TOP;
    }

    /**
     * The scrolled content is the last child whose class is not from the refresh library's
     * package, since the library's own spinner is a child too; null when there is no such child.
     */
    private View target() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getClass().getName().startsWith("androidx.swiperefreshlayout")) continue;
            return child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canTouch || !isEnabled() || isRefreshing()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View target = target();
                // canScrollVertically(1) false means the content is at its bottom; e.g. down at y
                // 800 and now at 780 with a slop of 16 is 20 px up, so the gesture is taken.
                if (bottomAllowed() && target != null && !target.canScrollVertically(1)
                        && downY - ev.getY() > touchSlop) {
                    pullingUp = true;
                    return true;
                }
                break;
            default:
                break;
        }
        // DOWN falls through to here as well, so the superclass still sees the start of every
        // gesture and can run its pull-down when the top is allowed.
        return topAllowed() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canTouch) return false;
        if (pullingUp) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                pullingUp = false;
                // With pullDistance 128, a release 150 px above the down point starts a refresh
                // and 100 px does not; until the caller clears refreshing, onInterceptTouchEvent
                // ignores touches.
                if (downY - ev.getY() > pullDistance) {
                    setRefreshing(true);
                    if (listener != null) listener.onRefresh(RefreshDirection.BOTTOM);
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                pullingUp = false;
            }
            return true;
        }
        return topAllowed() && super.onTouchEvent(ev);
    }
}
