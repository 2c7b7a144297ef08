package com.jalrolix.mocha.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.jalrolix.mocha.helper.KeyboardHelper;

/**
 * Where the chat's keyboard panel starts: its top offset (the content height above the chat bar
 * when the soft keyboard is up), kept per orientation in the preferences that ChatKeyboardController
 * measures them into.
 */
public class KeyboardSettings {
    static final String PREF_PORTRAIT = "pref_keyboard_offset_height";
    static final String PREF_LANDSCAPE = "pref_taplet_langscape_keyboard_offset_height";

    private final Context context;
    private int orientation;
    private int topOffset;
    private final int contentHeight;

    public KeyboardSettings(Context context, Activity activity) {
        this.context = context;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        this.contentHeight = metrics.heightPixels;
        updateOrientation(activity, activity.getResources().getConfiguration().orientation, true);
    }

    public int getOrientation() {
        return orientation;
    }

    /** Height of the screen's content before the first layout measures it. */
    public int getContentHeight() {
        return contentHeight;
    }

    public int getTopOffset() {
        return topOffset;
    }

    /**
     * Switches to the orientation; with reload its stored offset is read (half the screen when
     * none was measured yet).
     */
    public void updateOrientation(Activity activity, int orientation, boolean reload) {
        this.orientation = orientation;
        if (reload) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            topOffset = KeyboardHelper.getPreferenceInt(context, key(), metrics.heightPixels / 2);
        }
    }

    /** Sets the offset of the current orientation; with save it is stored too. */
    public void setTopOffset(Activity activity, int offset, boolean save) {
        topOffset = offset;
        if (save) KeyboardHelper.setPreferenceInt(activity, key(), offset);
    }

    private String key() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? PREF_LANDSCAPE : PREF_PORTRAIT;
    }
}
