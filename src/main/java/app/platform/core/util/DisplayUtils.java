/*
 * Converts density-independent pixels to whole screen pixels with the system display metrics, so
 * callers need no Context.
 */
package app.platform.core.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Density conversions for the application's start-up measures.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 1.5 dp at density 2 gives 3 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }
}
