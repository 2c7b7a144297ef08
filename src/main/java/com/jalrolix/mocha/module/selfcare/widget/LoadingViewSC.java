/*
 * A LinearLayout that switches one inflated layout between loading, empty, no-result, login-prompt
 * and hidden states. Every constructor runs init, which inflates the layout into this view and
 * caches its children. Each show method then sets the visibility of the whole view and of those
 * children. The states share the error text and retry button, so text set in one state can stay
 * visible in a later state that sets none of its own.
 */
package com.jalrolix.mocha.module.selfcare.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.natcom.superapp.R;

public class LoadingViewSC extends LinearLayout {
    private View errorLayout;
    private View emptyLayout;
    private View progressLayout;
    private TextView errorText;
    private TextView errorSubtext;
    private ImageView iconView;
    private LinearLayout mainLayout;
    private TextView retryButton;

    public LoadingViewSC(Context context) {
        super(context);
        init(context);
    }

    public void showNoResult() {
        setVisibility(VISIBLE);
        progressLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorSubtext.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.logo_natcom);
        // The string is parsed as HTML so markup in the resource renders, and this text carries
        // over into a later showEmpty.
        errorText.setText(Html.fromHtml(getResources().getString(R.string.pull_to_load_more_no_result)));
    }

    /**
     * Sets no text, so the message is whatever errorText last held: the generic error string after
     * showLoading, or the no-result string after showNoResult. It shows the error layout and
     * leaves emptyLayout untouched.
     */
    public void showEmpty() {
        setVisibility(VISIBLE);
        progressLayout.setVisibility(GONE);
        errorText.setVisibility(View.VISIBLE);
        errorSubtext.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.logo_natcom);
    }

    /**
     * Hiding this view hides everything inside it. The icon and the empty layout keep their state,
     * and the next show call resets what it needs.
     */
    public void hideAll() {
        setVisibility(GONE);
        progressLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        errorSubtext.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    public LoadingViewSC(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // In a layout editor nothing is inflated and every view field stays null.
        if (!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.layout_loading_sc, this, true);
            // The view has no parent yet, so getRootView() returns this view itself and each
            // lookup searches only the children just inflated.
            this.progressLayout = getRootView().findViewById(R.id.progress_bar_layout);
            this.errorText = (TextView) getRootView().findViewById(R.id.loadingerror);
            this.errorSubtext = (TextView) getRootView().findViewById(R.id.loadingerror_subtext);
            TextView textEmpty = (TextView) getRootView().findViewById(R.id.loading_empty);
            this.emptyLayout = getRootView().findViewById(R.id.empty_layout);
            this.retryButton = (TextView) getRootView().findViewById(R.id.btn_retry);
            this.errorLayout = getRootView().findViewById(R.id.loading_error_layout);
            this.mainLayout = (LinearLayout) getRootView().findViewById(R.id.layout_main);
            this.iconView = (ImageView) getRootView().findViewById(R.id.icon);
        }
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        // Presets the error and retry texts while they are hidden. This undoes a sign-in label
        // left by showLoginPrompt, so a later state starts from the defaults.
        errorText.setText(getContext().getResources().getString(R.string.e601_error_but_undefined));
        retryButton.setText(getContext().getResources().getString(R.string.retry));
        errorText.setVisibility(GONE);
        errorSubtext.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        emptyLayout.setVisibility(GONE);
        retryButton.setVisibility(GONE);
        iconView.setVisibility(GONE);
    }

    public LoadingViewSC(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void showLoginPrompt(String content) {
        setVisibility(VISIBLE);
        // No other state resets this white background, so it stays after leaving the login prompt.
        mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
        progressLayout.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.logo_natcom);
        errorText.setVisibility(View.VISIBLE);
        errorSubtext.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(VISIBLE);
        // Empty or null content keeps the text errorText already had.
        if (!TextUtils.isEmpty(content))
            errorText.setText(content);
        retryButton.setText(Html.fromHtml(getResources().getString(R.string.sign_in)));
    }

    /**
     * A null listener is ignored, so passing null cannot clear a listener already set.
     */
    public void setBtnRetryListener(OnClickListener listener) {
        if (listener != null)
            retryButton.setOnClickListener(listener);
    }

    public void setLoadingErrorListener(OnClickListener listener) {
        if (listener != null)
            errorText.setOnClickListener(listener);
    }
}
