package com.jalrolix.mocha.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A spinner that turns only while started (the list waits for its results). */
public class MaterialProgressBar extends ProgressBar {
    public MaterialProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /** Starts or stops the spinning. */
    public void setStart(boolean start) {
        if (getIndeterminateDrawable() instanceof android.graphics.drawable.Animatable) {
            android.graphics.drawable.Animatable animatable =
                    (android.graphics.drawable.Animatable) getIndeterminateDrawable();
            if (start) animatable.start();
            else animatable.stop();
        }
        setIndeterminate(start);
    }
}
