/*
 * Keeps its own zoom level beside an image matrix: the first pinch copies the fitted matrix and
 * switches to MATRIX scaling, later pinches and drags change that matrix, and reset returns to
 * FIT_CENTER. Each change also tells the parent whether it may still take touches.
 */
package com.jalrolix.mocha.module.newdetails.SlideImage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image of the image viewer: pinch to zoom (1x to 4x), drag while zoomed, double tap to go
 * back to the whole image. While not zoomed it leaves drags to the pager.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The new level is clamped to 1..4 and the factor recomputed from it, so the
                // matrix never passes the limits: at scale 3 a pinch factor of 2 gives target 4
                // and an applied factor of 4/3.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                zoomMatrix().postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                reset();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Returning false while not zoomed leaves the drag unhandled here.
                if (scale <= 1f) return false;
                zoomMatrix().postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    private Matrix zoomMatrix() {
        // Copying the current matrix before switching type keeps the image where FIT_CENTER placed
        // it, so zooming starts from what is on screen.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        return matrix;
    }

    private void apply() {
        setImageMatrix(matrix);
        // While zoomed the parent is asked not to intercept, so drags pan the image instead of
        // turning pages.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
    }

    /**
     * Back to the whole image, fitted to the view.
     */
    public void reset() {
        scale = 1f;
        matrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always true so this view receives the rest of each gesture, which both detectors need.
        return true;
    }
}
