/*
 * Binds one banner feed row. It loads the feed's image into an aspect image view, shows the item
 * name with emoticons, and makes the whole row a click target. On click it reads the left deep
 * link from the feed bound most recently and passes the feed and that link to the listener's
 * onFeedTextLong.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.view.View;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.image.ImageLoader;
import c.g.b.menu.Logger;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.AspectImageView;

public class BannerHolder extends OnMediaFeedHolder {
    private static final String TAG = "BannerHolder";
    private AspectImageView bannerImage;
    private EllipsisTextView contentText;
    private int width;
    private int height;
    private FeedModelOnMedia feedModel3;
    private ApplicationController controller;
    private View view;

    public BannerHolder(View rowView, ApplicationController app) {
        super(rowView, app);
        this.controller = app;
        view = rowView;
        bannerImage = rowView.findViewById(R.id.img_onmedia_banner);
        contentText = rowView.findViewById(R.id.tvw_content_banner);
    }

    @Override
    public void bind(Object object) {
        // Kept in a field because the click listener reads it when tapped; each bind replaces it,
        // so a recycled row reports the feed it now shows.
        feedModel3 = (FeedModelOnMedia) object;
        Logger.d(TAG, " setElement width: " + width + " height: " + height);
        ImageLoader.getInstance(controller).displayAspectImage(bannerImage, ((FeedModelOnMedia) object).getFeedContent().getImageUrl(), width, height);
        // The item name must not be null, because its hashCode is taken on the next line.
        String text = feedModel3.getFeedContent().getItemName();
        contentText.setEmoticon(controller, text, text.hashCode(), text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deepLink = feedModel3.getFeedContent().getLeftDeeplink();
                getListener().onFeedTextLong(feedModel3, deepLink);
            }
        });
    }
}
