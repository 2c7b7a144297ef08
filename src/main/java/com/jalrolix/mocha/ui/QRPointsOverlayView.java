package com.jalrolix.mocha.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/** Over the camera picture: a dot on each corner point of the QR code that was read. */
public class QRPointsOverlayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointF[] points;

    public QRPointsOverlayView(Context context) {
        super(context);
        init();
    }

    public QRPointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
    }

    /** The code's points, in this view's coordinates. */
    public void setPoints(PointF[] points) {
        this.points = points;
        invalidate();
    }

    /** No points shown. */
    public void reset() {
        points = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null) return;
        float radius = 5 * getResources().getDisplayMetrics().density;
        for (PointF point : points) {
            if (point != null) canvas.drawCircle(point.x, point.y, radius, paint);
        }
    }
}
