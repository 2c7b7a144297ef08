/*
 * Detects the soft keyboard from layout changes. While the view is attached, each global layout
 * compares the window's visible frame with the root view's height. The gap below the visible area
 * counts as the keyboard when it is large enough. Listeners hear only about changes between shown
 * and hidden. Changes in this view's own height are reported separately from onSizeChanged,
 * whatever their cause.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The root of the chat screen: it tells its listeners when the system keyboard opens (with the
 * keyboard's size) and closes, from how much of the window the layout still sees.
 */
public class CusRelativeLayout extends RelativeLayout {
    /** The system keyboard appeared or went away. */
    public interface OnKeyboardVisibilityListener {
        void onSystemKeyboardShown(int width, int height);

        void onSystemKeyboardHidden();

        /** The layout's height changed (the keyboard or the screen took or gave back room). */
        void onParentHeightChanged(int height);
    }

    /**
     * Copy-on-write lets a listener add or remove listeners while a notification loop is running,
     * without a ConcurrentModificationException.
     */
    private final List<OnKeyboardVisibilityListener> listeners = new CopyOnWriteArrayList<>();
    private final Rect visible = new Rect();
    /**
     * Last reported state; it starts false, so a first check that finds no keyboard reports
     * nothing.
     */
    private boolean keyboardShown;
    /**
     * Kept in a field so the same instance can be removed in onDetachedFromWindow.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::checkKeyboard;

    public CusRelativeLayout(Context context) {
        super(context);
    }

    public CusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addKeyboardListener(OnKeyboardVisibilityListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeKeyboardListener(OnKeyboardVisibilityListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width-only changes are not reported.
        if (h != oldh) {
            for (OnKeyboardVisibilityListener listener : listeners) {
                listener.onParentHeightChanged(h);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    private void checkKeyboard() {
        getWindowVisibleDisplayFrame(visible);
        int screenHeight = getRootView().getHeight();
        // The part of the root view below the window's visible frame.
        int keyboardHeight = screenHeight - visible.bottom;
        // The gap must exceed 15% of the root height. For example, with a root of 2000, a 300 gap
        // is not a keyboard and an 800 gap is.
        boolean shown = keyboardHeight > screenHeight * 0.15f;
        // Only transitions are reported, since global layouts happen often.
        if (shown == keyboardShown) return;
        keyboardShown = shown;
        for (OnKeyboardVisibilityListener listener : listeners) {
            if (shown) {
                listener.onSystemKeyboardShown(visible.width(), keyboardHeight);
            } else {
                listener.onSystemKeyboardHidden();
            }
        }
    }
}
