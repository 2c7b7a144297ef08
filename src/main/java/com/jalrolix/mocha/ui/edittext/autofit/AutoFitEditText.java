/*
 * Fits a single line of text to the field's width by recomputing the text size on every text
 * change and resize. Each fit starts from the size the field had at creation.
 */
package com.jalrolix.mocha.ui.edittext.autofit;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A one-line input whose text shrinks (down to a third of its size) so a long number still fits,
 * and grows back as it gets shorter.
 */
public class AutoFitEditText extends AppCompatEditText {
    private float maxTextSize;
    private final Paint measurePaint = new Paint();

    public AutoFitEditText(Context context) {
        super(context);
        init();
    }

    public AutoFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    private void fitText() {
        int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0 || maxTextSize <= 0) return;
        String text = getText() == null ? "" : getText().toString();
        float size = maxTextSize;
        float minSize = maxTextSize / 3f;
        // A copy of the view's paint is measured, so trial sizes never touch the drawn text.
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        // Steps down 1 px at a time. A max of 48 px gives a floor of 16 px, and text measuring 600
        // px at 48 px in 400 px of room stops near 32 px.
        while (size > minSize && measurePaint.measureText(text) > available) {
            size -= 1f;
            measurePaint.setTextSize(size);
        }
        // Only a real change is applied, since setTextSize triggers a new layout.
        if (size != getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
