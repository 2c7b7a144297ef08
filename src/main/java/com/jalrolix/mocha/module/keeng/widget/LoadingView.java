/*
 * Shows one of several placeholder states over a content area: a progress spinner, a no-connection
 * or no-data message with an icon, a content-specific empty state, or nothing. Each show method
 * sets the visibility of the same child views, which are inflated once from layout_loading, and
 * makes this view itself visible, while hide makes it gone. The error text view is shared by every
 * error state and keeps whatever text it last received. Its default connection message is written
 * back only by the three progress methods.
 */
package com.jalrolix.mocha.module.keeng.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.natcom.superapp.R;

public class LoadingView extends LinearLayout {

    /**
     * Every child reference below is filled by initViews. In edit mode they stay null, so the show
     * and hide methods are meant for running app code only.
     */
    private View progressBarLayout;
    private TextView errorText;
    private TextView errorSubText;
    private View emptyLayout;
    private View errorLayout;
    private TextView btnRetry;
    private ImageView iconView;
    private ProgressBar progressWheel;

    public LoadingView(Context context) {
        super(context);
        initViews(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Skipped in the layout editor preview, so no inflation or lookup runs there.
        if (!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.layout_loading, this, true);

            // Lookups go through getRootView(). While this view is not yet attached, that root is
            // this view itself, which holds the children just inflated.
            progressBarLayout = getRootView().findViewById(R.id.progress_bar_layout);
            errorText = (TextView) getRootView().findViewById(R.id.loadingerror);
            errorSubText = getRootView().findViewById(R.id.loadingerror_subtext);
            TextView emptyText = (TextView) getRootView().findViewById(R.id.loading_empty);
            emptyLayout = getRootView().findViewById(R.id.empty_layout);
            btnRetry = getRootView().findViewById(R.id.btn_retry);
            errorLayout = getRootView().findViewById(R.id.loading_error_layout);
            LinearLayout layoutMain = (LinearLayout) getRootView().findViewById(R.id.layout_main);
            iconView = getRootView().findViewById(R.id.icon);
            progressWheel = getRootView().findViewById(R.id.progress_wheel);
        }
    }

    public void showProgress() {
        setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.VISIBLE);
        // The default connection-error text is written while the error views are hidden. A later
        // showNoConnection therefore shows this text instead of a message set earlier.
        errorText.setText(getContext().getResources().getString(R.string.connection_error2));
        btnRetry.setText(getContext().getResources().getString(R.string.retry));
        errorText.setVisibility(View.GONE);
        errorSubText.setVisibility(GONE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        iconView.setVisibility(GONE);
    }

    public void showProgressWithDrawable(int drawableId) {
        setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.VISIBLE);
        errorText.setText(getContext().getResources().getString(R.string.connection_error2));
        btnRetry.setText(getContext().getResources().getString(R.string.retry));
        errorText.setVisibility(View.GONE);
        errorSubText.setVisibility(GONE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        iconView.setVisibility(GONE);

        // Only a positive resource id replaces the spinner drawable, and 0 or less keeps whichever
        // drawable was last set.
        if (drawableId > 0)
            progressWheel.setIndeterminateDrawable(getContext().getResources().getDrawable(drawableId));

    }

    public void showDefaultProgress() {
        setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.VISIBLE);
        errorText.setText(getContext().getResources().getString(R.string.connection_error2));
        btnRetry.setText(getContext().getResources().getString(R.string.retry));
        errorText.setVisibility(View.GONE);
        errorSubText.setVisibility(GONE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        iconView.setVisibility(GONE);

        // Always resets the spinner drawable, which undoes any custom drawable set by
        // showProgressWithDrawable.
        progressWheel.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.circular_progress_bar_mocha));

    }

    public void showNoConnection() {
        setVisibility(View.VISIBLE);
        // Unlike the progress methods, this leaves emptyLayout's visibility and errorText's
        // current text as they were.
        progressBarLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorSubText.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);
        btnRetry.setVisibility(View.GONE);
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.ic_no_connect);
    }


    public void showNoConnectionMessage(String message) {
        setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorSubText.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);
        btnRetry.setVisibility(View.GONE);
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.ic_no_connect);
        // A null or empty message keeps the text already in errorText. Any other message is parsed
        // as HTML, so its tags are rendered instead of shown literally.
        if (!TextUtils.isEmpty(message)) errorText.setText(Html.fromHtml(message));
    }

    /**
     * A null listener is ignored, so neither setter can clear a listener that was set earlier.
     */
    public void setBtnRetryListener(OnClickListener listener) {
        if (listener != null) {
            btnRetry.setOnClickListener(listener);
        }
    }

    public void setLoadingErrorListener(OnClickListener listener) {
        if (listener != null) {
            errorText.setOnClickListener(listener);
        }
    }

    public void showNoData() {
        setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorSubText.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);
        btnRetry.setVisibility(View.GONE);
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.ic_no_data);
        // Unlike showNoDataMessage, this always replaces the text, using a string resource parsed
        // as HTML.
        errorText.setText(Html.fromHtml(getResources().getString(R.string.pull_to_load_more_no_result)));
    }

    public void showNoDataMessage(String message) {
        setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorSubText.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);
        btnRetry.setVisibility(View.GONE);
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.ic_no_data);
        if (!TextUtils.isEmpty(message)) errorText.setText(Html.fromHtml(message));
    }

    public void hide() {
        // Hides this view itself as well as the listed children, but leaves iconView and
        // emptyLayout unchanged.
        setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        errorSubText.setVisibility(GONE);
        errorLayout.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
    }

    public void showEmptyState(int contentType) {
        setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorSubText.setVisibility(VISIBLE);
        errorLayout.setVisibility(VISIBLE);
        btnRetry.setVisibility(View.GONE);
        iconView.setVisibility(VISIBLE);
        // 1: songs, 2: albums, 3: music videos
        switch (contentType) {
            case 1:
                iconView.setImageResource(R.drawable.ic_empty_music);
                errorText.setText(R.string.music_list_empty_error);
                errorSubText.setText(R.string.music_list_empty_sub_error);
                break;
            case 2:
                iconView.setImageResource(R.drawable.ic_empty_album);
                errorText.setText(R.string.music_album_list_empty_error);
                errorSubText.setText(R.string.music_album_list_empty_sub_error);
                break;
            case 3:
                iconView.setImageResource(R.drawable.ic_empty_mv);
                errorText.setText(R.string.music_mv_list_empty_error);
                errorSubText.setText(R.string.music_mv_list_empty_sub_error);
                break;
        }
    }
}
