package com.jalrolix.mocha.ui.textview;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A file name on at most two lines, cut in its middle so the extension stays visible. */
public class MiddleMultilineTextView extends AppCompatTextView {
    public MiddleMultilineTextView(Context context) {
        super(context);
        init();
    }

    public MiddleMultilineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    /**
     * The platform cuts text of more than one line only at its end, so the middle cut is made
     * here: what the lines do not hold is taken out of the middle of the text.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        CharSequence text = getText();
        while (layout != null && layout.getLineCount() > 0
                && layout.getLineEnd(Math.min(getMaxLines(), layout.getLineCount()) - 1) < text.length()) {
            int keep = layout.getLineEnd(Math.min(getMaxLines(), layout.getLineCount()) - 1) - 1;
            text = TextUtils.concat(text.subSequence(0, keep / 2), "\u2026",
                    text.subSequence(text.length() - (keep - keep / 2), text.length()));
            setText(text);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            layout = getLayout();
        }
    }
}
