package core.app.common.base.util;

import android.app.Activity;
import android.provider.Settings;

/**
 * The device's auto-rotate setting.
 */
public final class RotationUtils {
    private RotationUtils() {
    }

    /** True when auto-rotate is off (the screen keeps its orientation). */
    public static boolean isRotationLocked(Activity activity) {
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }
}
