/*
 * Binds a feed row through the shared bindCommon and shows the fast-news icon only when the
 * content's fast-news flag equals 1 and its image URL is non-empty; in every other case the icon
 * is GONE.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;

public class FastNewsHolder extends OnMediaFeedHolder {
    private FeedModelOnMedia feedModel6;
    private ImageView fastNewsIcon;

    public FastNewsHolder(View rowView, ApplicationController app) {
        super(rowView, app);
        fastNewsIcon = (ImageView) rowView.findViewById(R.id.ivFastNews);
    }

    @Override
    public void bind(Object object) {
        feedModel6 = (FeedModelOnMedia) object;
        bindCommon(object);
        // Every branch sets visibility explicitly, so a recycled row never keeps an icon from its
        // earlier feed.
        if(feedModel6.getFeedContent().getIsFastNews() == 1){
            if(!TextUtils.isEmpty(feedModel6.getFeedContent().getImageUrl())){
                fastNewsIcon.setVisibility(View.VISIBLE);
            } else fastNewsIcon.setVisibility(View.GONE);
        } else fastNewsIcon.setVisibility(View.GONE);
    }
}
