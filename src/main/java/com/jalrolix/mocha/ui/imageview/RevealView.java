package com.jalrolix.mocha.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A progress bar drawn from two pictures: the image shows up to the percentage, the second
 * (grey) picture after it. Used for the voice message progress.
 */
public class RevealView extends AppCompatImageView {
    private Bitmap secondBitmap;
    private float percentage;

    public RevealView(Context context) {
        super(context);
    }

    public RevealView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture shown after the revealed part, scaled to {@code width} x {@code height}. */
    public void setSecondBitmap(Bitmap bitmap, int width, int height) {
        secondBitmap = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, false);
        invalidate();
    }

    /** 0 to 100. */
    public void setPercentage(float percentage) {
        this.percentage = Math.max(0f, Math.min(100f, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int split = Math.round(getWidth() * percentage / 100f);
        if (secondBitmap != null) {
            canvas.save();
            canvas.clipRect(split, 0, getWidth(), getHeight());
            canvas.drawBitmap(secondBitmap, 0, 0, null);
            canvas.restore();
        }
        canvas.save();
        canvas.clipRect(0, 0, split, getHeight());
        super.onDraw(canvas);
        canvas.restore();
    }
}
