// Stand-in for the sticker-editor library (not served): a snapshot of a sticker; parts never set are left alone on undo/redo.
package com.android.editor.sticker.utils;

import android.graphics.Matrix;

public class StickerState {
    private int width = -1;
    private int height = -1;
    private int direction;
    private Matrix matrix;
    private float rotation = Float.NaN;
    private String text;
    private boolean textStyle;
    private String font;
    private int color;
    private int bold;
    private int italic;
    private int underline;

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

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix == null ? null : new Matrix(matrix);
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextStyle(String font, int color, int bold, int italic, int underline) {
        this.textStyle = true;
        this.font = font;
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
    }

    public boolean hasTextStyle() {
        return textStyle;
    }

    public String getFont() {
        return font;
    }

    public int getColor() {
        return color;
    }

    public int getBold() {
        return bold;
    }

    public int getItalic() {
        return italic;
    }

    public int getUnderline() {
        return underline;
    }
}
