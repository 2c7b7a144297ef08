/*
 * Shows a video item in the OnMedia feed. The thumbnail size is worked out once in the constructor
 * from the screen's short side and reused on every bind. bind calls bindCommon, sets the title,
 * loads the thumbnail at that size and sends taps on the thumbnail or the content card to
 * onFeedBlock.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.helper.image.ImageLoader;

/**
 * Video row. The common bind leaves the content card of video items alone, so this holder shows
 * the thumbnail at 16:9 of the screen width and the title, and a tap on either opens the video.
 */
public class OMFeedVideoViewHolder extends OnMediaFeedHolder {
    private ImageView thumbView;
    private TextView titleView;
    private View contentView;
    private int thumbWidth;
    private int thumbHeight;

    public OMFeedVideoViewHolder(View rowView, ApplicationController app) {
        super(rowView, app);
        thumbView = rowView.findViewById(R.id.img_media_item);
        titleView = rowView.findViewById(R.id.tvw_media_item_title);
        contentView = rowView.findViewById(R.id.feed_content);
        // The width is the screen's short side, so the thumbnail fills a portrait screen's width.
        thumbWidth = app.getScreenShortSide();
        // For example, 1080 gives 1080 * 9 / 16 = 607.5, which rounds to 608. Without the float
        // cast, integer division would give 607.
        thumbHeight = Math.round((float) thumbWidth * 9 / 16);
    }

    @Override
    public void bind(Object object) {
        bindCommon(object);
        FeedContent feedContent = feedModel.getFeedContent();
        titleView.setText(feedContent.getItemName());
        ImageLoader.getInstance(getApplication()).displaySizedImage(thumbView, feedContent.getImageUrl(),
                thumbWidth, thumbHeight);
        View.OnClickListener openVideo = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onFeedBlock(feedModel);
                }
            }
        };
        thumbView.setOnClickListener(openVideo);
        // The content card is null-checked because the layout may not contain it. The thumbnail is
        // assumed to be present.
        if (contentView != null) {
            contentView.setOnClickListener(openVideo);
        }
    }
}
