package com.jalrolix.mocha.ui.textview;

import android.content.Context;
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
}
