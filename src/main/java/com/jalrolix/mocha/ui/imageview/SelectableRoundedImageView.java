/*
 * A RoundedImageView that tints itself with a translucent black colour filter while pressed and
 * removes the filter otherwise.
 */
package com.jalrolix.mocha.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;

import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;

/** A rounded thumbnail that darkens while pressed. */
public class SelectableRoundedImageView extends RoundedImageView {
    public SelectableRoundedImageView(Context context) {
        super(context);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs on every drawable state change, so the filter follows press and release; clearing it
     * also drops any colour filter set elsewhere.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setColorFilter(0x33000000);
        } else {
            clearColorFilter();
        }
    }
}
