/*
 * Shows an integer in a text view by animating it from one value to another with a ValueAnimator,
 * writing each frame's value through an optional DecimalFormat. The duration and the format are
 * set first; countAnimation reads the duration when it builds its animator.
 */
package com.jalrolix.mocha.ui.risenumber;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.DecimalFormat;

/** A number that counts up (or down) to its new value. */
public class CountAnimationTextView extends AppCompatTextView {
    private long duration = 1000L;
    private DecimalFormat decimalFormat;
    private ValueAnimator animator;

    public CountAnimationTextView(Context context) {
        super(context);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the view so calls can be chained; a new duration only affects animations started
     * after it.
     */
    public CountAnimationTextView setAnimationDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void setDecimalFormat(DecimalFormat decimalFormat) {
        this.decimalFormat = decimalFormat;
    }

    public void countAnimation(int from, int to) {
        // A running count is cancelled first, so only the newest animation writes the text.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            int value = (int) a.getAnimatedValue();
            setText(decimalFormat != null ? decimalFormat.format(value) : String.valueOf(value));
        });
        animator.start();
    }
}
