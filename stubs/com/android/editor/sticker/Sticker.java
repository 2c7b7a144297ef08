// Stand-in for the sticker-editor library (not served): one item on the sticker canvas, placed by
// its top-left corner, size and rotation in degrees about its centre.
package com.android.editor.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

public abstract class Sticker {
    protected float x;
    protected float y;
    protected int width;
    protected int height;
    protected float rotation;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float degree) {
        this.rotation = degree;
    }

    /** The rotation in radians. */
    public float getCurrentAngle() {
        return (float) Math.toRadians(rotation);
    }

    public PointF getCenterPoint() {
        return new PointF(x + width / 2f, y + height / 2f);
    }

    /** Maps the sticker's own coordinates (0..width, 0..height) onto the canvas. */
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, width / 2f, height / 2f);
        matrix.postTranslate(x, y);
        return matrix;
    }

    /** Places the sticker so that its centre lands where the matrix puts it. */
    public void setMatrix(Matrix matrix) {
        float[] centre = {width / 2f, height / 2f};
        matrix.mapPoints(centre);
        x = centre[0] - width / 2f;
        y = centre[1] - height / 2f;
    }

    boolean contains(float px, float py) {
        Matrix inverse = new Matrix();
        if (!getMatrix().invert(inverse)) {
            return false;
        }
        float[] point = {px, py};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= width && point[1] >= 0 && point[1] <= height;
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        drawContent(canvas);
        canvas.restore();
    }

    protected abstract void drawContent(Canvas canvas);
}
