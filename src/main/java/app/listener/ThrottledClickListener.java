/*
 * Click listener that drops any click arriving less than 800 ms after the previous click. It
 * forwards the others to onThrottledClick.
 */
package app.listener;

import android.os.SystemClock;
import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    /**
     * Starts at zero, so the first click's elapsed time is the whole uptime, normally well above
     * 800, and it passes.
     */
    private long lastTime;
    public abstract void onThrottledClick(View v);
    /**
     * Final, so subclasses cannot bypass the throttle by overriding onClick.
     */
    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastTime;
        // Updated even for dropped clicks. With taps every 500 ms, each gap is 500 < 800, so every
        // tap after the first is dropped.
        lastTime = now;
        if (elapsed < 800) return;
        onThrottledClick(v);
    }
}
