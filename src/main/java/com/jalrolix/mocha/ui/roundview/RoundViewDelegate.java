/*
 * Builds and keeps the background of a round view. The constructor reads the rv_* attributes, and
 * each setter stores its values and calls apply. apply makes a new StateListDrawable from two
 * GradientDrawables, one for pressed and one for normal, and sets it on the view. Every round view
 * reads its attributes from the RoundTextView styleable.
 */
package com.jalrolix.mocha.ui.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.natcom.superapp.R;

/**
 * The rounded background of the round views: a fill colour (and another while pressed), a
 * corner radius and a stroke, read from the rv_* attributes and changeable from code.
 */
class RoundViewDelegate {
    private final View view;
    private int backgroundColor;
    private int pressColor;
    private float cornerRadius;
    private int strokeWidth;
    private int strokeColor;

    RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        backgroundColor = a.getColor(R.styleable.RoundTextView_rv_backgroundColor, 0);
        // Without an rv_backgroundPressColor, the pressed fill equals the normal one, so a press
        // shows no change.
        pressColor = a.getColor(R.styleable.RoundTextView_rv_backgroundPressColor, backgroundColor);
        cornerRadius = a.getDimension(R.styleable.RoundTextView_rv_cornerRadius, 0f);
        strokeWidth = a.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeWidth, 0);
        strokeColor = a.getColor(R.styleable.RoundTextView_rv_strokeColor, 0);
        a.recycle();
        apply();
    }

    void setBackgroundColorAndPress(int color, int pressed) {
        backgroundColor = color;
        pressColor = pressed;
        apply();
    }

    void setStroke(int color, int width) {
        strokeColor = color;
        strokeWidth = width;
        apply();
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    private void apply() {
        StateListDrawable states = new StateListDrawable();
        // The pressed entry goes first because StateListDrawable uses the first entry that
        // matches. The empty state set matches every state, so the other order would never show
        // the pressed fill.
        states.addState(new int[]{android.R.attr.state_pressed}, shape(pressColor));
        states.addState(new int[]{}, shape(backgroundColor));
        view.setBackground(states);
    }
}
