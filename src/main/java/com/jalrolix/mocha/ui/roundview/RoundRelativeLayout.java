package com.jalrolix.mocha.ui.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout on a rounded rectangle with a fill, a pressed fill and a stroke. */
public class RoundRelativeLayout extends RelativeLayout {
    private final RoundViewDelegate delegate;

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public void setBackgroundColorAndPress(int color, int pressColor) {
        delegate.setBackgroundColorAndPress(color, pressColor);
    }
}
