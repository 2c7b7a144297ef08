package com.jalrolix.mocha.v5.widget;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Applies a theme to views that already exist: setTheme only reaches views inflated later, so the
 * window's root gets the theme's window background again and is redrawn.
 */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    public static void applyTheme(View decorView, Resources.Theme theme) {
        if (decorView == null || theme == null) return;
        TypedArray a = theme.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        try {
            Drawable background = a.getDrawable(0);
            if (background != null) decorView.setBackground(background);
        } finally {
            a.recycle();
        }
        decorView.invalidate();
    }
}
