/*
 * Shows a movie item in the OnMedia feed. The constructor looks up the poster, title, description
 * and content card views once. bind calls bindCommon and then fills them from the feed model's
 * FeedContent, loading the poster through ImageBusiness. A tap on the content card goes to
 * onFeedBlock only when both the activity and the listener are set.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;

/**
 * Movie row: poster, title and description of the film. A tap on the card opens the film, and
 * nothing is done while the row has no activity.
 */
public class OMFeedMovieViewHolder extends OnMediaFeedHolder {
    private ImageView posterView;
    private TextView titleView;
    private TextView descriptionView;
    private View contentView;
    private BaseSlidingFragmentActivity activity;

    public OMFeedMovieViewHolder(View rowView, ApplicationController app, BaseSlidingFragmentActivity activity) {
        super(rowView, app);
        this.activity = activity;
        posterView = rowView.findViewById(R.id.iv_poster_movie);
        titleView = rowView.findViewById(R.id.tv_title_movie);
        descriptionView = rowView.findViewById(R.id.tvw_site);
        contentView = rowView.findViewById(R.id.feed_content);
    }

    @Override
    public void bind(Object object) {
        // bindCommon runs first, before this row reads feedModel.
        bindCommon(object);
        FeedContent feedContent = feedModel.getFeedContent();
        titleView.setText(feedContent.getItemName());
        // A null or empty description hides its view. The else branch makes it visible again, so a
        // row that hid it before shows the next non-empty description.
        if (TextUtils.isEmpty(feedContent.getDescription())) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(feedContent.getDescription());
        }
        ImageBusiness.loadPosterImageByUrl(feedContent.getImageUrl(), posterView);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is used only here, as a condition; without one the tap does
                // nothing.
                if (activity != null && getListener() != null) {
                    getListener().onFeedBlock(feedModel);
                }
            }
        });
    }
}
