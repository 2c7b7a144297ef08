/*
 * Static helpers for the video player: formatting a millisecond duration as minutes and seconds,
 * and reading a color or drawable from the context's current theme by attribute id.
 */
package com.jalrolix.mocha.ui.easyvideoplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.AttrRes;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PlayerUtils {
  /**
   * Minutes are not wrapped at an hour and the seconds are what is left after whole minutes:
   * 3,725,000 ms gives 62 minutes and 5 seconds, "62:05", or "-62:05" with negate.
   */
  public static String formatTime(long durationMs, boolean negate) {
    return String.format(Locale.getDefault(),
        "%s%02d:%02d",
        negate ? "-" : "",
        TimeUnit.MILLISECONDS.toMinutes(durationMs),
        TimeUnit.MILLISECONDS.toSeconds(durationMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs)));
  }

  static Drawable getThemeDrawable(Context context, @AttrRes int attrId) {
    return getThemeDrawableOrDefault(context, attrId, null);
  }

  /**
   * Returns 0 when the theme does not resolve the attribute to a color.
   */
  static int getThemeColor(Context context, @AttrRes int attrId) {
    return getThemeColorOrDefault(context, attrId, 0);
  }

  private static int getThemeColorOrDefault(Context context, @AttrRes int attrId, int defaultValue) {
    TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attrId});
    try {
      return a.getColor(0, defaultValue);
    } finally {
      // Recycling in finally returns the TypedArray for reuse even if the read throws.
      a.recycle();
    }
  }

  private static Drawable getThemeDrawableOrDefault(Context context, @AttrRes int attrId, Drawable defaultValue) {
    TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attrId});
    try {
      Drawable result = a.getDrawable(0);
      // With a null default this simply returns the drawable read, which may itself be null.
      return result == null && defaultValue != null ? defaultValue : result;
    } finally {
      a.recycle();
    }
  }
}
