/*
 * Binds the feed through bindCommon, then fills the singer line, loads the cover with
 * ImageBusiness.loadHomeImage and attaches the cover's click handler. The feed is kept in
 * feedModel2, so the handler passes whichever feed the row holds at tap time to the listener's
 * onFeedBlock. The final setLayoutStatus step runs on every bind.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;

/**
 * Feed row for a Keeng item: an optional singer line, a cover image that reports clicks, and an
 * open button that bind keeps hidden.
 */
public class OpenKeengHolder extends OnMediaFeedHolder {

    private TextView singerView;
    private ImageView coverView;
    private View openKeengButton;
    private BaseSlidingFragmentActivity activity;
    private FeedModelOnMedia feedModel2;

    public OpenKeengHolder(View rowView, ApplicationController app, BaseSlidingFragmentActivity activity) {
        super(rowView, app);
        this.activity = activity;
        singerView =  rowView.findViewById(R.id.tvw_singer);
        coverView = rowView.findViewById(R.id.iv_cover);
        openKeengButton = rowView.findViewById(R.id.button_open_keeng);
    }

    @Override
    public void bind(Object object) {
        this.feedModel2 = (FeedModelOnMedia) object;
        bindCommon(object);

        // An empty or null singer hides the line with GONE and clears its text, so a recycled row
        // shows no old name.
        if (!TextUtils.isEmpty(feedModel2.getFeedContent().getSinger())) {
            singerView.setVisibility(View.VISIBLE);
            singerView.setText(feedModel2.getFeedContent().getSinger());
        } else {
            singerView.setVisibility(View.GONE);
            singerView.setText("");
        }
        ImageBusiness.loadHomeImage(coverView, ((FeedModelOnMedia)object).getFeedContent().getImageUrl());

        // The null check lets a row layout without a cover view get through this step without a
        // crash.
        if (coverView != null) {
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onFeedBlock(feedModel2);
                    }
                }
            });
        }
        setLayoutStatus();
    }

    private void setLayoutStatus() {
        // The button is hidden only when both the button and the activity exist; otherwise its
        // visibility stays as the layout set it.
        if (openKeengButton != null && activity != null) {
            openKeengButton.setVisibility(View.GONE);
        }
    }
}
