/*
 * Shows a picture under a centred crop frame and lets the user drag and pinch it, then cuts out
 * the part under the frame. Pictures arrive through ImageLoader, which hands them to loadBitmap.
 * loadBitmap resets the matrix so the picture starts centred and just covering the frame. The
 * matrix maps bitmap pixels to view coordinates and is the state shared by drawing, gestures and
 * cropping. Each drag or pinch changes it and then calls keepCovered to clamp it. getCroppedImage
 * inverts it to map the frame back to bitmap pixels. The frame (viewport) must be computed before
 * resetMatrix, because resetMatrix reads it.
 */
package com.jalrolix.mocha.ui.CropImageNew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * A picture to crop: a frame of a fixed width / height ratio (square unless set; an oval mask
 * when asked) stays in the middle, and the picture is dragged and pinched under it. It always
 * covers the frame; the cropped image is the part inside the frame, at the picture's own
 * resolution.
 */
public class CropView extends View {
    /** The longest side a loaded picture keeps. */
    private static final int MAX_SIZE = 2048;
    /**
     * Bitmap-to-view transform: onDraw draws with it, gestures post scales and translations onto
     * it, and getCroppedImage inverts it.
     */
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Semi-transparent black (alpha 0x99) that darkens everything outside the frame.
     */
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The frame in view coordinates; it is empty when the view is too small for the margins, and
     * most methods then do nothing.
     */
    private final RectF viewport = new RectF();
    private final ImageLoader imageLoader = new ImageLoader();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    /**
     * Frame width divided by height; setViewportRatio only stores positive values, so
     * updateViewport never divides by zero.
     */
    private float viewportRatio = 1f;
    private boolean oval;
    /**
     * Last pointer position, used to turn each ACTION_MOVE into a drag offset.
     */
    private float lastX;
    private float lastY;

    /** Puts a picture into the view. */
    public class ImageLoader {
        /** A file path, a "file://" or content URI, or a link. */
        public void load(String path) {
            // The target size asks Glide for a bitmap that fits within MAX_SIZE on each side; the
            // result reaches loadBitmap through onResourceReady.
            Glide.with(getContext()).asBitmap().load(path).into(new CustomTarget<Bitmap>(MAX_SIZE, MAX_SIZE) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    loadBitmap(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }

        /**
         * Replaces the picture and resets the matrix, so any earlier pan or zoom is lost.
         */
        public void loadBitmap(Bitmap picture) {
            bitmap = picture;
            resetMatrix();
            invalidate();
        }
    }

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(0x99, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // 2 dp converted to pixels for the frame outline.
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zooms about the point between the fingers; keepCovered then undoes any zoom-out
                // or shift that would uncover the frame.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepCovered();
                invalidate();
                return true;
            }
        });
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /** The frame's width / height. */
    public void setViewportRatio(float ratio) {
        // Zero or negative ratios are ignored, because updateViewport computes height = width /
        // viewportRatio.
        if (ratio <= 0) return;
        viewportRatio = ratio;
        updateViewport();
        // Must follow updateViewport, since resetMatrix fits the picture to the new frame.
        resetMatrix();
        invalidate();
    }

    public void setIsOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    /** The picture inside the frame; null when there is no picture. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || viewport.isEmpty()) return null;
        Matrix inverse = new Matrix();
        // A matrix with a zero scale cannot be inverted, so there is nothing to map back.
        if (!matrix.invert(inverse)) return null;
        RectF source = new RectF(viewport);
        // Maps the frame into bitmap pixels. For example, a 1000×1000 bitmap under a 500×500 frame
        // at (16,16) gets x→0.5x+16, so the frame maps back to 0..1000: the whole picture.
        inverse.mapRect(source);
        // Rounding can land a pixel outside the bitmap; clamping keeps createBitmap from throwing
        // on out-of-range bounds.
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        int right = Math.min(bitmap.getWidth(), Math.round(source.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(source.bottom));
        if (right <= left || bottom <= top) return null;
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Exact heights are kept; UNSPECIFIED gives a square; AT_MOST is capped at the width,
            // e.g. at most 800 with width 600 gives 600.
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(height, width);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is recomputed first because resetMatrix reads it.
        updateViewport();
        resetMatrix();
    }

    /** The largest frame of the ratio that fits the view with a margin, centred. */
    private void updateViewport() {
        // 16 dp margin on every side, in pixels.
        float margin = 16 * getResources().getDisplayMetrics().density;
        float availableWidth = getWidth() - 2 * margin;
        float availableHeight = getHeight() - 2 * margin;
        if (availableWidth <= 0 || availableHeight <= 0) {
            viewport.setEmpty();
            return;
        }
        float width = availableWidth;
        float height = width / viewportRatio;
        // The frame is fitted by width first and then by height if it is too tall. For example, a
        // 532×332 view at density 1 with ratio 1 has 500×300 available; width 500 gives height 500
        // > 300, so the frame becomes 300×300 at left 116, top 16.
        if (height > availableHeight) {
            height = availableHeight;
            width = height * viewportRatio;
        }
        float left = (getWidth() - width) / 2f;
        float top = (getHeight() - height) / 2f;
        viewport.set(left, top, left + width, top + height);
    }

    /** The picture just covers the frame, centred on it. */
    private void resetMatrix() {
        matrix.reset();
        if (bitmap == null || viewport.isEmpty()) return;
        // The larger ratio makes the picture cover the frame in both directions, overflowing in
        // one. For example, a 2000×1000 bitmap on a 500×500 frame gets max(0.25, 0.5) = 0.5 and
        // shows as 1000×500.
        float scale = Math.max(viewport.width() / bitmap.getWidth(), viewport.height() / bitmap.getHeight());
        matrix.postScale(scale, scale);
        // Shifts the scaled picture so its centre lies on the frame's centre.
        matrix.postTranslate(viewport.centerX() - bitmap.getWidth() * scale / 2f,
                viewport.centerY() - bitmap.getHeight() * scale / 2f);
    }

    /** Scales up and moves the picture so it covers the whole frame. */
    private void keepCovered() {
        if (bitmap == null || viewport.isEmpty()) return;
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(shown);
        // A value above 1 means the picture is narrower or shorter than the frame; scaling about
        // the frame centre grows it until it covers.
        float scale = Math.max(viewport.width() / shown.width(), viewport.height() / shown.height());
        if (scale > 1f) {
            matrix.postScale(scale, scale, viewport.centerX(), viewport.centerY());
            // Re-maps the bounds because the scale just changed them.
            shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(shown);
        }
        float dx = 0;
        float dy = 0;
        // After scaling, the picture is at least as wide as the frame, so at most one edge can sit
        // inside it; that edge is pulled back to the frame edge.
        if (shown.left > viewport.left) dx = viewport.left - shown.left;
        else if (shown.right < viewport.right) dx = viewport.right - shown.right;
        if (shown.top > viewport.top) dy = viewport.top - shown.top;
        else if (shown.bottom < viewport.bottom) dy = viewport.bottom - shown.bottom;
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture the touch is not consumed, so it can go to other views.
        if (bitmap == null) return false;
        // The detector sees every event first, so isInProgress below reflects the current pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch; lastX/lastY still update so the picture
                // does not jump when a pinch ends.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCovered();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger takes over: if pointer 0 lifts, track pointer 1, otherwise
                // track pointer 0.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (viewport.isEmpty()) return;
        Path outside = new Path();
        // With even-odd filling, the frame shape inside the full-view rectangle becomes a hole, so
        // only the outside is dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (oval) outside.addOval(viewport, Path.Direction.CW);
        else outside.addRect(viewport, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        // Outline drawn on top of the dimming, in the same shape as the hole.
        if (oval) canvas.drawOval(viewport, framePaint);
        else canvas.drawRect(viewport, framePaint);
    }
}
