/*
 * An ImageView that keeps the width measured by the base class and, when it has a positive aspect
 * ratio from the aspect_ratio attribute or from setAspect, sets the height to that width divided
 * by the ratio.
 */
package com.jalrolix.mocha.ui.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.natcom.superapp.R;

/** An image view whose height follows its width by an aspect ratio (width / height). */
public class AspectImageView extends AppCompatImageView {
    /**
     * 0 by default, which leaves all measuring to the base class.
     */
    private float aspect;

    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectImageView);
        aspect = a.getFloat(R.styleable.AspectImageView_aspect_ratio, 0f);
        a.recycle();
    }

    /** Width / height; 0 measures the view as a plain image view. */
    public void setAspect(float aspect) {
        this.aspect = aspect;
        // requestLayout makes the new ratio take effect at the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspect > 0) {
            int width = getMeasuredWidth();
            // For example, a measured width of 300 with an aspect of 1.5 gives a height of 200;
            // the height spec is not consulted.
            setMeasuredDimension(width, Math.round(width / aspect));
        }
    }
}
