/*
 * Inflates a tooltip layout holding the given text into a focusable PopupWindow and shows it at a
 * point inside the activity's content view, moved down by the anchor's height. A tap on the bubble
 * closes it, and so does a touch outside, since the popup is outside-touchable. The window is
 * returned so the caller can dismiss it too.
 */
package com.jalrolix.mocha.v5.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.natcom.superapp.R;

/**
 * A tooltip bubble under an anchor, placed at (x, y) in the activity's content, where y is the
 * anchor's top. A touch outside closes it.
 */
public final class TooltipHelper {

    private TooltipHelper() {
    }

    public static PopupWindow showTooltip(Activity activity, String text, float x, float y, View anchor) {
        // Callers get null when there is no activity or it is finishing, and must allow for that.
        if (activity == null || activity.isFinishing()) return null;
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_v5_tooltip, null);
        ((TextView) view.findViewById(R.id.tvTooltip)).setText(text);
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        view.setOnClickListener(v -> popup.dismiss());
        View content = activity.findViewById(android.R.id.content);
        int[] origin = new int[2];
        content.getLocationInWindow(origin);
        int below = anchor != null ? anchor.getHeight() : 0;
        // Coordinates are in window space. For example, content at (0, 80), x = 20, y = 300 and a
        // 48 px anchor put the popup's top-left at (20, 428).
        popup.showAtLocation(content, Gravity.TOP | Gravity.START,
                origin[0] + (int) x, origin[1] + (int) y + below);
        return popup;
    }
}
