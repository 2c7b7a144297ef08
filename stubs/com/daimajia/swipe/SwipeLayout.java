// Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe, not served by the registry):
// the row layout and its SwipeListener under the library's names. The app only implements the
// listener (app/listener/SwipeLayoutListenerAdapter); no layout of the app inflates the view, so
// it is a plain FrameLayout that reports no swipes.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    /** The swipe events of a row, as the library reports them. */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
