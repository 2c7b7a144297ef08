package core.common.base.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through per interval (600 ms), so a double tap opens a
 * screen once.
 */
public abstract class OnThrottledClickListener implements View.OnClickListener {
    private static final long INTERVAL = 600;
    private long lastClick = 0;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < INTERVAL) return;
        lastClick = now;
        onThrottledClick(v);
    }

    public abstract void onThrottledClick(View v);
}
