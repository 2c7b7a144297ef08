/*
 * Reads the display metrics from the context's resources and returns the width and height in
 * pixels.
 */
package com.jalrolix.mocha.module.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

public class DisplayUtils {
    /**
     * Get screen size variable
     * @param context
     * @return screenWidth and screenHeight
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        // These metrics follow the current configuration, so width and height swap when the screen
        // rotates.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth =displayMetrics.widthPixels;
        int screenHeight =displayMetrics.heightPixels;
        return Pair.create(screenWidth, screenHeight);
    }
}
