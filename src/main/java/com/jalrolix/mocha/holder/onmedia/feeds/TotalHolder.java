/*
 * Shows a summary feed item with an optional image, a title and an optional description. The
 * constructor finds its own views after bindViews. bind calls bindCommon and fills the views from
 * FeedContent, and any tap on the row goes to onFeedBlock.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.helper.image.ImageLoader;

/**
 * Row of a "total" item: a summary card with its image, name and description. It binds its own
 * header and content views, because its hosts create it without a separate view setup call.
 */
public class TotalHolder extends OnMediaFeedHolder {
    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;

    public TotalHolder(View rowView, ApplicationController app) {
        super(rowView, app);
        bindViews(rowView);
        imageView = rowView.findViewById(R.id.img_media_item);
        titleView = rowView.findViewById(R.id.tvw_media_item_title);
        descriptionView = rowView.findViewById(R.id.tvw_site);
    }

    @Override
    public void bind(Object object) {
        bindCommon(object);
        FeedContent feedContent = feedModel.getFeedContent();
        titleView.setText(feedContent.getItemName());
        // A null or empty description hides its view, and a non-empty one makes it visible again.
        if (TextUtils.isEmpty(feedContent.getDescription())) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(feedContent.getDescription());
        }
        // With no image URL the image view is hidden and nothing is loaded. Otherwise
        // displayMediaContent loads it.
        if (TextUtils.isEmpty(feedContent.getImageUrl())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getApplication()).displayMediaContent(imageView, feedContent.getImageUrl());
        }
        // The whole row, itemView, is the tap target here, not a separate content card.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onFeedBlock(feedModel);
                }
            }
        });
    }
}
