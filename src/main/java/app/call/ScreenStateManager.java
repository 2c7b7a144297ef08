/*
 * Keeps one foreground flag and the last reported activity name, which the activities update
 * through onAppForeground, onActivityStarted and onAppBackground, and only on a
 * background-to-foreground or foreground-to-background change (or when forced) passes it on to
 * app.setVisible and OnlineSpointManager. Screen and lock state are not stored but asked of
 * PowerManager and KeyguardManager on each call. dismissKeyguard and release are meant as a pair
 * around a call popup. The remaining flags are plain values that callers set and read, with no
 * logic here.
 */
package app.call;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.spoint.OnlineSpointManager;

import c.g.b.menu.Logger;

/**
 * Whether the app is in the foreground, and the screen and lock state, as the activities report
 * them (BaseSlidingFragmentActivity's start, stop and focus changes). Also shows the call screens
 * over the lock screen.
 */
public class ScreenStateManager {
    private static final String TAG = "ScreenStateManager";

    private final ApplicationController app;
    /**
     * The only volatile field, so isForeground and getBackgroundState see the latest write from
     * any thread; the other flags have no such guarantee.
     */
    private volatile boolean foreground = false;
    private boolean initialized = false;
    private boolean activityForResult = false;
    private boolean backPressed = false;
    private boolean focusState = false;
    private boolean windowFocus = false;
    private boolean showing = false;
    private boolean quickReplyShown = false;
    private String topActivityName;

    public ScreenStateManager(ApplicationController app) {
        this.app = app;
    }

    public void onAppForeground(BaseSlidingFragmentActivity activity, boolean force) {
        // Read before the write so that several activities starting in a row notify only once:
        // after A calls this, B's call sees wasBackground false and skips the notification unless
        // force is true.
        boolean wasBackground = !foreground;
        foreground = true;
        // A null activity keeps the previously stored name.
        if (activity != null) topActivityName = activity.getClass().getSimpleName();
        if (wasBackground || force) {
            Logger.d(TAG, "foreground: " + topActivityName);
            app.setVisible(true);
            OnlineSpointManager.getInstance(app).onForeground();
        }
    }

    public void onAppBackground(BaseSlidingFragmentActivity activity, boolean force) {
        // The points manager is told only on a real transition or when forced, but the lines after
        // the if always clear the flag and hide the app, even on repeated calls.
        if (foreground || force) {
            Logger.d(TAG, "background from " + (activity == null ? null : activity.getClass().getSimpleName()));
            OnlineSpointManager.getInstance(app).onBackground();
        }
        foreground = false;
        app.setVisible(false);
    }

    public void onActivityStarted(BaseSlidingFragmentActivity activity) {
        // Set by the first started activity and never cleared in this class.
        initialized = true;
        if (activity != null) topActivityName = activity.getClass().getSimpleName();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isInBackground() {
        return !foreground;
    }

    public String getTopActivityName() {
        return topActivityName;
    }

    public boolean isScreenOn() {
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as screen on, so getBackgroundState then answers 1 rather
        // than 2.
        return power == null || power.isInteractive();
    }

    public boolean isKeyguardLocked() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as unlocked.
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    public boolean isScreenLocked() {
        return isKeyguardLocked();
    }

    /** Shows the activity over the lock screen, turning the screen on; asks to unlock if needed. */
    public void dismissKeyguard(Activity activity, boolean turnScreenOn) {
        if (activity == null) return;
        Window window = activity.getWindow();
        // From API 27 the activity methods replace the window flags, and the dismiss request is
        // sent only when the keyguard is actually locked, with no callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(turnScreenOn);
            KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguard != null && keyguard.isKeyguardLocked()) {
                keyguard.requestDismissKeyguard(activity, null);
            }
        } else {
            // Before API 27 the window flags do both jobs: show over the lock screen and dismiss
            // the keyguard, plus turning the screen on when asked.
            int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            if (turnScreenOn) flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            window.addFlags(flags);
        }
        // Added on both branches; release clears it only when handled is true, so an unhandled
        // release leaves the screen kept on.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void dismiss(Activity activity, boolean turnScreenOn) {
        dismissKeyguard(activity, turnScreenOn);
    }

    /** Undoes dismissKeyguard when the popup closes; a handled call also lets the screen sleep. */
    public void release(Activity activity, boolean handled) {
        if (activity == null) return;
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(false);
            activity.setTurnScreenOn(false);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // When handled is false the activity stays unlocked-visible no longer but still keeps the
        // screen awake.
        if (handled) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** A call popup is on screen. */
    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public boolean isActivityForResult() {
        return activityForResult;
    }

    public void setActivityForResult(boolean activityForResult) {
        this.activityForResult = activityForResult;
    }

    public boolean isBackPressed() {
        return backPressed;
    }

    public void setBackPressed(boolean backPressed) {
        this.backPressed = backPressed;
    }

    public boolean isFocusState() {
        return focusState;
    }

    public void setFocusState(boolean focusState) {
        this.focusState = focusState;
    }

    public boolean isWindowFocus() {
        return windowFocus;
    }

    public void setWindowFocus(boolean windowFocus) {
        this.windowFocus = windowFocus;
    }

    /** The call screen is on top. */
    public boolean isCallScreenShown() {
        // Compares against the simple class name stored by onAppForeground or onActivityStarted,
        // so it is true only while that exact name was the last one reported and the app is in the
        // foreground.
        return "MochaCallActivity".equals(topActivityName) && foreground;
    }

    /** A quick-reply popup was shown and not yet closed. */
    public boolean isTimeoutShown() {
        return quickReplyShown;
    }

    public void setQuickReplyShown(boolean shown) {
        quickReplyShown = shown;
    }

    /** 0 foreground, 1 background with the screen on, 2 screen off. */
    public int getBackgroundState() {
        // Example: in the background with the screen off, foreground is false and isScreenOn is
        // false, so the result is 2.
        if (foreground) return 0;
        return isScreenOn() ? 1 : 2;
    }
}
