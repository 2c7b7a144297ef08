package app.listener;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;

/**
 * Callback with three hooks: one with no arguments for when the activity is ready, and attach and
 * detach hooks that each receive the sliding fragment activity.
 */
public interface BaseActivityCallback {
    void onActivityReady();
    void onActivityAttached(BaseSlidingFragmentActivity activity);
    void onActivityDetached(BaseSlidingFragmentActivity activity);
}
