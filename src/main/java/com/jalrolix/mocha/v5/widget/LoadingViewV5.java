package com.jalrolix.mocha.v5.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.natcom.superapp.R;

/**
 * The loading state of a list page: a spinner while loading, a note when the list came back empty,
 * an error note with a retry button when loading failed, and nothing once data is shown. The
 * category id names the list the view belongs to (kept as the view's tag).
 */
public class LoadingViewV5 extends FrameLayout {
    private final ProgressBar progress;
    private final TextView note;
    private final View retry;

    public LoadingViewV5(Context context) {
        this(context, null);
    }

    public LoadingViewV5(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_state_empty, this, true);
        progress = findViewById(R.id.state_progress);
        note = findViewById(R.id.state_note);
        retry = findViewById(R.id.state_retry);
        retry.setVisibility(GONE);
    }

    public void setOnClickRetryListener(OnClickListener listener) {
        retry.setOnClickListener(listener);
    }

    public void setCategoryId(Object categoryId) {
        setTag(categoryId);
    }

    public void showLoading() {
        show(true, 0, false);
    }

    public void showLoadedEmpty() {
        show(false, R.string.list_empty, false);
    }

    public void showLoadedError() {
        show(false, R.string.e601_error_but_undefined, true);
    }

    public void showLoadedSuccess() {
        setVisibility(GONE);
    }

    private void show(boolean loading, int text, boolean canRetry) {
        setVisibility(VISIBLE);
        progress.setVisibility(loading ? VISIBLE : GONE);
        note.setVisibility(text != 0 ? VISIBLE : GONE);
        if (text != 0) note.setText(text);
        retry.setVisibility(canRetry ? VISIBLE : GONE);
    }
}
