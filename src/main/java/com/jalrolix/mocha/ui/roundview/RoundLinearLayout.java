package com.jalrolix.mocha.ui.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout on a rounded rectangle with a fill, a pressed fill and a stroke. */
public class RoundLinearLayout extends LinearLayout {
    private final RoundViewDelegate delegate;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public void setBackgroundColorAndPress(int color, int pressColor) {
        delegate.setBackgroundColorAndPress(color, pressColor);
    }

    public void setStroke(int color, int width) {
        delegate.setStroke(color, width);
    }
}
