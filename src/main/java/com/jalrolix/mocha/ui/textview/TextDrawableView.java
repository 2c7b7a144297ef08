/*
 * Both constructors go through init, so a view built in code and one inflated from XML get the
 * same setup.
 */
package com.jalrolix.mocha.ui.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/** A short label next to its compound drawable, centred on one line. */
public class TextDrawableView extends AppCompatTextView {
    public TextDrawableView(Context context) {
        super(context);
        init();
    }

    public TextDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setGravity(Gravity.CENTER_VERTICAL);
        // The gap between text and drawable is 4 dp turned into pixels: at density 2.0 that is 8
        // px, and at 1.5 it is 6 px.
        setCompoundDrawablePadding(Math.round(4 * getResources().getDisplayMetrics().density));
    }
}
