package app.listener;

import com.jalrolix.mocha.ui.SwipeLayout;

/** No-op base class for {@link SwipeLayout.SwipeListener}. */
public class SwipeLayoutListenerAdapter implements SwipeLayout.SwipeListener {

    /**
     * Each swipe event has an empty body, so subclasses override only what they handle.
     */
    @Override public void onSwipeStart(SwipeLayout layout) { }

    @Override public void onSwipeOpen(SwipeLayout layout) { }

    @Override public void onSwipeClose(SwipeLayout layout) { }

    @Override public void onSwipeRelease(SwipeLayout layout, float x, float y) { }

    @Override public void onSwipeUpdate(SwipeLayout layout, int dx, int dy) { }
}
