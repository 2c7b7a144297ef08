// Stand-in for the sticker-editor library (not served): an image sticker; grey until its bitmap arrives.
package com.android.editor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapSticker extends Sticker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private String src;
    private String localPath;

    public BitmapSticker(Context context, Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (bitmap == null) {
            paint.setColor(0x40808080);
            canvas.drawRect(0, 0, width, height, paint);
            return;
        }
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
    }
}
