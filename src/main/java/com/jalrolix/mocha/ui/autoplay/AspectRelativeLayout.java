/*
 * A RelativeLayout that keeps its content area at a fixed width-to-height ratio, taken from the
 * styled attribute `aspect` or from setAspect. onMeasure picks the bounded dimension as the driver
 * and derives the other through calculateDimension, counting padding outside the ratio. It then
 * passes both sizes to RelativeLayout as EXACTLY specs, so children are laid out inside the
 * computed box.
 */
package com.jalrolix.mocha.ui.autoplay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.natcom.superapp.R;

public class AspectRelativeLayout extends RelativeLayout {
    /**
     * Width divided by height of the area inside the padding; it stays 1, a square, when the
     * attribute is absent.
     */
    private float aspect = 1f;

    public AspectRelativeLayout(Context context) {
        super(context);
    }

    public AspectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{R.attr.aspect});
        aspect = array.getFloat(0, aspect);
        array.recycle();
    }

    /**
     * Mode 0 derives a height from a width, and any other mode derives a width from a height. For
     * example, with size 1000, left plus right padding 20, top plus bottom padding 10 and ratio 2,
     * mode 0 gives round(980 / 2) + 10 = 500.
     */
    private int calculateDimension(int size, float ratio, int mode) {
        int horizontalMargin = getPaddingLeft() + getPaddingRight();
        int verticalMargin = getPaddingTop() + getPaddingBottom();

        if (mode == 0) {
            return Math.round((float) (size - horizontalMargin) / ratio) + verticalMargin;
        } else {
            return Math.round((float) (size - verticalMargin) * ratio) + horizontalMargin;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int wMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int pHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int hMode = View.MeasureSpec.getMode(heightMeasureSpec);

        // Width wins when both specs are bounded, and AT_MOST is treated like EXACTLY, so the
        // bound itself becomes the size. If both modes are UNSPECIFIED, measuring fails with an
        // exception.
        if (wMode == View.MeasureSpec.EXACTLY || wMode == View.MeasureSpec.AT_MOST) {
            pHeight = calculateDimension(pWidth, aspect, 0);
        } else if (hMode == View.MeasureSpec.EXACTLY || hMode == View.MeasureSpec.AT_MOST) {
            pWidth = calculateDimension(pHeight, aspect, 1);
        } else {
            throw new IllegalArgumentException("Either width or height should have exact value");
        }

        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(pWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pHeight, View.MeasureSpec.EXACTLY)
        );
    }

    /**
     * requestLayout is needed so onMeasure runs again with the new ratio, and invalidate redraws
     * the view.
     */
    public void setAspect(float aspect) {
        this.aspect = aspect;
        requestLayout();
        invalidate();
    }
}
