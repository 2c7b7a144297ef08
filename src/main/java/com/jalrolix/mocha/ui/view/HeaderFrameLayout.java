package com.jalrolix.mocha.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The header block above a web page or module page; its height leaves room for the status bar. */
public class HeaderFrameLayout extends FrameLayout {
    public HeaderFrameLayout(Context context) {
        super(context);
        init();
    }

    public HeaderFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFitsSystemWindows(true);
    }
}
