/*
 * Each constructor ends in the three-argument one, which uses textViewStyle as the default style.
 * The delegate is created after super and sets its background at once, so it replaces any
 * background the XML gave. The setters pass their values to the delegate, which redraws.
 */
package com.jalrolix.mocha.ui.roundview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text (a button) on a rounded rectangle with a fill, a pressed fill and a stroke. */
public class RoundTextView extends AppCompatTextView {
    private final RoundViewDelegate delegate;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public void setBackgroundColorAndPress(int color, int pressColor) {
        delegate.setBackgroundColorAndPress(color, pressColor);
    }

    public void setStroke(int color, int width) {
        delegate.setStroke(color, width);
    }
}
