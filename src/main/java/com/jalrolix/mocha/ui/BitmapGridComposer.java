/*
 * Composes several bitmaps into one square collage bitmap. Each source is stretched to the full
 * square, scaled and shifted by its cell placement from CollageLayout, and clipped to that cell's
 * visible rectangle. The cells are drawn in list order, and gray divider bars are then painted on
 * top. The result is returned and, when a canvas is given, also drawn onto it at the origin.
 */
package com.jalrolix.mocha.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.List;

public class BitmapGridComposer {

    /**
     * Returns null for a null list. The loop follows the list size while bitmapCount alone picks
     * the layout, so the two are expected to agree.
     */
    public static Bitmap composeGrid(Canvas canvas, int size, List<Bitmap> bitmaps, int bitmapCount, float radius) {
        if (bitmaps == null) {
            return null;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvasItem = new Canvas(output);
        canvasItem.save();
        canvasItem.drawColor(0x00ffffff);

        float[] insetSize = CollageLayout.getSquareInset(size);

        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);

            if (bitmap == null) {
                // A null entry becomes a blank transparent square, so its cell is still placed and
                // later indexes keep their positions.
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Matrix matrix = new Matrix();
            matrix.postScale(((float) size) / ((float) bitmap.getWidth()), ((float) size) / ((float) bitmap.getHeight()));

            canvasItem.save();
            float[] rectf = CollageLayout.getCellRect(bitmapCount, i, size);
            canvasItem.translate(rectf[0], rectf[1]);
            Matrix matrix1 = new Matrix();
            matrix1.postScale(rectf[2], rectf[2]);
            // The source is stretched first and then given the cell scale. With size 200, a 100x50
            // source and scale 0.95, the result is 190x190.
            matrix.postConcat(matrix1);
            Bitmap imageBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Bitmap roundedBitmap = maskBitmap(imageBmp, radius, CollageLayout.getCellRects(bitmapCount, i, size));
            canvasItem.drawBitmap(roundedBitmap, 0.0f, 0.0f, paint);
            canvasItem.restore();
        }

        // Drawn after every cell so the bars stay above the images.
        drawDivider(bitmapCount, canvasItem, insetSize, size, paint);

        canvasItem.restore();

        canvasItem.save();
        canvasItem.drawColor(0x00ffffff);

        if (canvas != null) {
            canvas.drawBitmap(output, 0.0f, 0.0f, paint);
        }
        canvasItem.restore();

        return output;
    }

    /**
     * With size 200 the insets are 5. Two or more cells get a vertical bar from x 99 to 101
     * spanning y 5 to 195. Three or more also get a horizontal bar from x 100 to 195 at y 99 to
     * 101.
     */
    public static void drawDivider(int bitmapCount, Canvas canvas, float[] insetSize, float size, Paint paint) {
        paint.setColor(0xffe5e5e5);
        if (bitmapCount > 1) {
            float x = size / 2.0f - 1;
            canvas.drawRect(x, insetSize[1], x + 2.0f, size - insetSize[1], paint);
        }
        if (bitmapCount > 2) {
            float y = size / 2.0f - 1;
            canvas.drawRect(size / 2.0f, y, size - insetSize[0], y + 2.0f, paint);
        }
    }

    /**
     * Returns a copy the size of the input that keeps only the pixels inside rect and is
     * transparent elsewhere. An opaque rectangle is drawn first, and SRC_IN then keeps source
     * pixels only where that rectangle exists.
     */
    public static Bitmap maskBitmap(Bitmap bitmap, float radius, float[] rect) {
        Bitmap roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        canvas.drawRect(rect[0], rect[1], rect[2], rect[3], paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);

        return roundedBitmap;
    }
}
