/*
 * Gives every SwipeLayout.SwipeListener callback an empty body, so subclasses override only the
 * swipe events they need, such as onOpen or onClose.
 */
package app.listener;

import com.daimajia.swipe.SwipeLayout;

/** No-op base class for {@link SwipeLayout.SwipeListener}. */
public class SwipeLayoutListenerAdapter implements SwipeLayout.SwipeListener {

    @Override public void onStartOpen(SwipeLayout layout) { }

    @Override public void onOpen(SwipeLayout layout) { }

    @Override public void onStartClose(SwipeLayout layout) { }

    @Override public void onClose(SwipeLayout layout) { }

    /**
     * The release coordinates and the layout are all ignored here.
     */
    @Override public void onHandRelease(SwipeLayout layout, float x, float y) { }

    @Override public void onUpdate(SwipeLayout layout, int dx, int dy) { }
}
