/*
 * Draws a circle with spreading rings. While the view is attached, a repeating linear animator
 * moves a shared phase from 0 to 1 every 1.5 seconds and invalidates the view. onDraw spaces the
 * rings evenly along that phase: each grows from the circle's edge to the view's edge and fades as
 * it grows. setSize can fix the measured size; otherwise normal measuring applies.
 */
package com.jalrolix.mocha.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The round answer / reject button of an incoming call: a circle with rings that keep spreading
 * out of it while it is on screen.
 */
public class RippleActionCall extends View {
    /**
     * The rings are offset by 1 / RINGS of a cycle, so three rings start a third of a cycle apart.
     */
    private static final int RINGS = 3;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;
    /**
     * -1 means no fixed size; onMeasure uses the measure spec until both values are positive.
     */
    private int sizeWidth = -1;
    private int sizeHeight = -1;

    public RippleActionCall(Context context) {
        super(context);
        init();
    }

    public RippleActionCall(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        circlePaint.setColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The button's size in px. */
    public void setSize(int width, int height) {
        sizeWidth = width;
        sizeHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both values must be positive; the parent's measure spec is then ignored.
        if (sizeWidth > 0 && sizeHeight > 0) {
            setMeasuredDimension(sizeWidth, sizeHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is made on each attach and cancelled on detach, so the rings only move
        // while the view is on screen.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // max is half the shorter side, so the rings stay inside the view, and the solid circle
        // takes 55% of it.
        float max = Math.min(cx, cy);
        float inner = max * 0.55f;
        for (int i = 0; i < RINGS; i++) {
            // For example, phase 0.8 puts ring 2 at (0.8 + 0.667) % 1 = 0.467.
            float progress = (phase + (float) i / RINGS) % 1f;
            // Alpha falls from 255 at the circle's edge to 0 at the outer edge, so each ring fades
            // out as it reaches max.
            ringPaint.setAlpha((int) (255 * (1f - progress)));
            // With max 100 and inner 55, progress 0.467 gives a radius of about 55 + 45 * 0.467 =
            // 76.
            canvas.drawCircle(cx, cy, inner + (max - inner) * progress, ringPaint);
        }
        // Drawn last, so it covers the rings where they begin.
        canvas.drawCircle(cx, cy, inner, circlePaint);
    }
}
