package core.general.base.util;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Sizes of the system bars.
 */
public class ScreenUtils {
    private static ScreenUtils instance;

    public static synchronized ScreenUtils getInstance() {
        if (instance == null) instance = new ScreenUtils();
        return instance;
    }

    /** The status bar's and the navigation bar's heights together, in px (0 for a bar the platform does not name). */
    public int getSystemBarsHeight(Activity activity) {
        Resources res = activity.getResources();
        return dimen(res, "status_bar_height") + dimen(res, "navigation_bar_height");
    }

    private static int dimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
