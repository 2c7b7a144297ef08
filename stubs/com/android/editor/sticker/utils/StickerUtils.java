// Stand-in for the sticker-editor library (not served): angle, rounding and colour-text helpers.
package com.android.editor.sticker.utils;

import android.graphics.Color;

import java.util.Locale;

public final class StickerUtils {
    private StickerUtils() {
    }

    /** Radians to degrees. */
    public static float toDegree(float radians) {
        return (float) Math.toDegrees(radians);
    }

    public static float round(float value, int decimals) {
        double factor = Math.pow(10, decimals);
        return (float) (Math.round(value * factor) / factor);
    }

    /** "#RRGGBB" (or without '#', or #AARRGGBB) to a colour; black when it can't be read. */
    public static int parseColor(String color) {
        if (color == null) {
            return Color.BLACK;
        }
        String value = color.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    public static String colorToString(int color) {
        return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }
}
