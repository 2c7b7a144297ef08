/*
 * Sizes a RelativeLayout so that its height follows its width through a width-to-height ratio,
 * which is read from the layout attributes at construction or set later in code. onMeasure turns
 * the incoming size into two EXACTLY specs before the normal RelativeLayout measure runs. A ratio
 * of zero leaves measuring unchanged.
 */
package com.jalrolix.mocha.module.keeng.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

/**
 * Base default view with width/height according aspect ratio
 */
public class AspectRatioView extends RelativeLayout {
    private float aspectRatio = 0.0f;

    public AspectRatioView(Context context) {
        this(context, null);
    }

    public AspectRatioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioView, defStyle, 0);
        // Index 0 is the first attribute of the AspectRatioView styleable. When that attribute is
        // absent the ratio stays 0, which only logs below and makes onMeasure pass the parent's
        // specs through.
        aspectRatio = array.getFloat(0, 0.0f);

        if (aspectRatio == 0.0f) {
            KeengLogger.error("AspectRatioView", "You must specify an aspect ratio when using the AspectRatioView.");
        }

        // don't forget to recycle the TypedArray
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (aspectRatio != 0.0f) {
            // Example: a width of 1080 with a ratio of 1.5 gives an exact height of 720. A zero
            // width switches to the other branch, where the width is the height size divided by
            // the ratio.
            if (widthSize > 0) {
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) (widthSize / aspectRatio), MeasureSpec.EXACTLY)
                );
            } else {
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec((int) (heightSize / aspectRatio), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
                );
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The ratio is only stored and no layout is requested, so the new value takes effect at the
     * next measure pass.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
