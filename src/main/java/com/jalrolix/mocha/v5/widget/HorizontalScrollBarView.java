/*
 * Draws a pill-shaped track and, once a RecyclerView is attached, a thumb sized and placed from
 * that list's horizontal scroll range, extent and offset. setRecyclerView registers a scroll
 * listener that only invalidates, so each scroll leads to onDraw, which reads the current values
 * again. Without a list only the track is drawn. When the content fits, nothing is drawn.
 */
package com.jalrolix.mocha.v5.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A short scroll indicator for a horizontal list: a light track with a darker thumb whose width
 * and place follow the list's horizontal scroll extent and offset.
 */
public class HorizontalScrollBarView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private RecyclerView recyclerView;

    public HorizontalScrollBarView(Context context) {
        this(context, null);
    }

    public HorizontalScrollBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFE0E0E0);
        thumbPaint.setColor(0xFF7A7A7A);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius is half the height, so both ends are full semicircles.
        float w = getWidth(), h = getHeight(), r = h / 2f;
        rect.set(0, 0, w, h);
        if (recyclerView == null) {
            canvas.drawRoundRect(rect, r, r, trackPaint);
            return;
        }
        int range = recyclerView.computeHorizontalScrollRange();
        int extent = recyclerView.computeHorizontalScrollExtent();
        int offset = recyclerView.computeHorizontalScrollOffset();
        // Nothing to scroll, so nothing is drawn. This check also keeps range - extent below from
        // being zero.
        if (range <= 0 || extent >= range) {
            return;
        }
        // Made visible only here, once there is something to scroll.
        setVisibility(VISIBLE);
        canvas.drawRoundRect(rect, r, r, trackPaint);
        // Example: w = 100, range = 1000, extent = 250 and offset = 375 give thumbWidth 25 and
        // left = 75 × 375 / 750 = 37.5, so the thumb spans 37.5 to 62.5.
        float thumbWidth = w * extent / range;
        float left = (w - thumbWidth) * offset / (range - extent);
        rect.set(left, 0, left + thumbWidth, h);
        canvas.drawRoundRect(rect, r, r, thumbPaint);
    }
}
