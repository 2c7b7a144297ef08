// Stand-in for the sticker-editor library (not served): a text sticker with font, colour and bold/italic/underline (0 or 1).
package com.android.editor.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextSticker extends Sticker {
    private static final int PADDING = 16;

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final float density;
    private String text = "";
    private String font;
    private int color = Color.BLACK;
    private int bold;
    private int italic;
    private int underline;
    private StaticLayout layout;

    public TextSticker(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(24 * density);
    }

    public TextSticker(Context context, int width, int height) {
        this(context);
        this.width = width;
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getColor() {
        return color;
    }

    public void setTextColor(int color) {
        this.color = color;
    }

    public int getBold() {
        return bold;
    }

    public void setBold(int bold) {
        this.bold = bold;
    }

    public int getItalic() {
        return italic;
    }

    public void setItalic(int italic) {
        this.italic = italic;
    }

    public int getUnderline() {
        return underline;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }

    public void setTextStyle(String font, int color, int bold, int italic, int underline) {
        this.font = font;
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
    }

    /** Lays the text out again: a sticker without a width takes its text's, and the height follows the lines. */
    public void updateLayout() {
        int style = (bold == 1 ? Typeface.BOLD : 0) | (italic == 1 ? Typeface.ITALIC : 0);
        paint.setTypeface(Typeface.create(font, style));
        paint.setUnderlineText(underline == 1);
        paint.setColor(color);
        if (width <= 0) {
            float widest = 0;
            for (String line : text.split("\n", -1)) {
                widest = Math.max(widest, paint.measureText(line));
            }
            width = (int) Math.ceil(widest) + 2 * PADDING;
        }
        layout = new StaticLayout(text, paint, Math.max(1, width - 2 * PADDING), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        height = layout.getHeight() + 2 * PADDING;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (layout == null) {
            updateLayout();
        }
        paint.setColor(color);
        canvas.translate(PADDING, PADDING);
        layout.draw(canvas);
    }
}
