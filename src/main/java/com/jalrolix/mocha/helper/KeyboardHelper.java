package com.jalrolix.mocha.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Shows and hides the soft keyboard. */
public final class KeyboardHelper {
    /** The app's shared preferences file. */
    private static final String PREFS_NAME = "com.jalrolix.reeng.app";

    private KeyboardHelper() {
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Hides the keyboard of whatever view has the focus in the activity. */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        if (focus == null) focus = activity.getWindow().getDecorView();
        hideKeyboard(focus, activity);
    }

    /** Hides the keyboard opened for {@code view}. */
    public static void hideKeyboard(View view, Context context) {
        if (view == null || context == null) return;
        InputMethodManager manager = imm(context);
        if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Focuses {@code view} and opens the keyboard for it. */
    public static void showKeyboard(Context context, View view) {
        if (view == null || context == null) return;
        view.requestFocus();
        InputMethodManager manager = imm(context);
        if (manager != null) manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** A touch on {@code view} or any of its children other than a text field hides the keyboard. */
    @SuppressLint("ClickableViewAccessibility")
    public static void setupHideKeyboard(View view, final Activity activity) {
        if (view == null) return;
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideKeyboard(activity);
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupHideKeyboard(group.getChildAt(i), activity);
            }
        }
    }

    /** A keyboard measure stored by setPreferenceInt, or defaultValue. */
    public static int getPreferenceInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /** Stores a keyboard measure (its height offset) in the app's preferences. */
    public static void setPreferenceInt(Context context, String key, int value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
