package com.jalrolix.mocha.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text that shows it is still going on: setText(text, period) adds one dot every period
 * milliseconds, up to three, then starts again; stopLoading leaves the text as it is.
 */
public class LoadingTextView extends AppCompatTextView {
    private CharSequence baseText;
    private int period;
    private int dots;
    private boolean loading;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!loading) return;
            dots = (dots + 1) % 4;
            StringBuilder text = new StringBuilder(baseText);
            for (int i = 0; i < dots; i++) text.append('.');
            LoadingTextView.super.setText(text, BufferType.NORMAL);
            postDelayed(this, period);
        }
    };

    public LoadingTextView(Context context) {
        super(context);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows text with dots that grow every periodMs milliseconds. */
    public void setText(CharSequence text, int periodMs) {
        stopLoading();
        baseText = text == null ? "" : text;
        period = Math.max(periodMs, 1);
        dots = 0;
        loading = true;
        super.setText(baseText, BufferType.NORMAL);
        postDelayed(tick, period);
    }

    /** Stops the dots; the text shown stays. */
    public void stopLoading() {
        loading = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoading();
        super.onDetachedFromWindow();
    }
}
