package com.jalrolix.mocha.v5.util;

import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows or hides a tooltip view of a layout with a fade over its root.
 */
public final class TooltipUtils {

    private TooltipUtils() {
    }

    public static void show(View tooltip, ViewGroup root) {
        setVisible(tooltip, root, View.VISIBLE);
    }

    public static void hide(View tooltip, ViewGroup root) {
        setVisible(tooltip, root, View.GONE);
    }

    private static void setVisible(View tooltip, ViewGroup root, int visibility) {
        if (tooltip == null) return;
        if (root != null) {
            TransitionManager.beginDelayedTransition(root, new Fade());
        }
        tooltip.setVisibility(visibility);
    }
}
