package com.jalrolix.mocha.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The chat's bottom panel: the chat bar with, below it, the panel of stickers, media, voice or
 * options. Opened, it sits at the top offset (where the soft keyboard's top would be) and the panel
 * fills the space below; closed, only the chat bar shows at the bottom; hidden, it is gone.
 * Moving it tells the scroll listener; each state change tells the open or close listener.
 */
public class CusKeyboardWidget extends LinearLayout {
    private static final long SLIDE_MS = 200L;

    public interface OnDrawerOpenListener {
        void onCusKeyboardOpened(String tag);
    }

    public interface OnDrawerCloseListener {
        void onCusKeyboardClosed();
    }

    public interface OnDrawerScrollListener {
        void onScrollStarted();

        void onScrollEnded();
    }

    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;
    private OnDrawerScrollListener scrollListener;
    private int topOffset;
    private boolean opened;

    public CusKeyboardWidget(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CusKeyboardWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        this.openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        this.closeListener = listener;
    }

    public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
        this.scrollListener = listener;
    }

    /** Where the open panel's top sits, from the top of the parent. */
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        if (opened) setY(topOffset);
    }

    public int getTopOffset() {
        return topOffset;
    }

    /** Shows the widget closed, before its first use. */
    public void prepare() {
        opened = false;
        setVisibility(View.VISIBLE);
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        setVisibility(View.VISIBLE);
        if (opened) return;
        opened = true;
        slideTo(topOffset, () -> {
            if (openListener != null) openListener.onCusKeyboardOpened(String.valueOf(getTag()));
        });
    }

    public void close() {
        if (!opened) return;
        opened = false;
        View parent = (View) getParent();
        float bottom = parent == null ? getY() : parent.getHeight() - getChatBarHeight();
        slideTo(bottom, () -> {
            if (closeListener != null) closeListener.onCusKeyboardClosed();
        });
    }

    /** Takes the widget away at once, without the close events. */
    public void hide() {
        opened = false;
        animate().cancel();
        setVisibility(View.GONE);
    }

    /** The height of the first child, the chat bar. */
    private int getChatBarHeight() {
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    private void slideTo(float y, Runnable done) {
        if (scrollListener != null) scrollListener.onScrollStarted();
        animate().cancel();
        animate().y(y).setDuration(SLIDE_MS).withEndAction(() -> {
            if (scrollListener != null) scrollListener.onScrollEnded();
            done.run();
        }).start();
    }
}
