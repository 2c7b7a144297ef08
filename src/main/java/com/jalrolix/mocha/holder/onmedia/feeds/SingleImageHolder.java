/*
 * Binds a single-image feed row. It sets the image view's aspect from the first image's ratio,
 * clamped to between 0.5 and 2, loads that image with a progress indicator at 640 by 360, and
 * reports taps as index 0. A feed with no images gets a 1.78 aspect and a load with an empty URL,
 * and bind returns before any click listener is attached.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.view.View;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import app.call.ImageProfileBusiness;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.FileUtils;
import c.g.b.menu.Logger;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.imageview.AspectImageView;

import java.util.ArrayList;

public class SingleImageHolder extends OnMediaFeedHolder {
    private FeedModelOnMedia feedModel5;
    private static final String TAG = "SingleImageHolder";

    private AspectImageView image;
    private ProgressLoading progressView;
    private ApplicationController controller;

    public SingleImageHolder(View rowView, ApplicationController app) {
        super(rowView, app);
        this.controller = app;
        image = rowView.findViewById(R.id.img_media_item);
        progressView = rowView.findViewById(R.id.progress_loading_img);
        controller.getResources();
    }

    @Override
    public void bind(Object object) {
        long time = System.currentTimeMillis();
        feedModel5 = (FeedModelOnMedia) object;
        bindCommon(object);
        ArrayList<FeedContent.ImageContent> listImage = feedModel5.getFeedContent().getListImage();
        if (listImage == null || listImage.isEmpty()) {
            image.setAspect(1.78f);
            controller.getImageProfileBusiness().displayImageWithProgress(image, "", progressView, 640, 360);
            return;
        }
        // Ratios above 2 become 2 and ratios below 0.5 become 0.5: a ratio of 3.0 is shown at 2,
        // 0.25 at 0.5, and 1.5 stays 1.5.
        float aspect = listImage.get(0).getRatioImage() > 2 ? 2f : listImage.get(0).getRatioImage() < 0.5 ? 0.5f : listImage.get(0).getRatioImage();
        image.setAspect(aspect);
        FeedContent.ImageContent imageContent = listImage.get(0);
        // When either stored target is zero, FileUtils.resizeImageView first resizes the view at
        // the clamped aspect; after that, both branches make the same display call.
        if (imageContent.getWidthTarget() == 0 || imageContent.getHeightTarget() == 0) {
            ImageProfileBusiness imageProfileBusiness = controller.getImageProfileBusiness();
            FileUtils.resizeImageView(controller, image, aspect, false, 0);
            imageProfileBusiness.displayImageWithProgress(image, listImage.get(0).getImgUrl(controller), progressView, 640, 360);
        } else controller.getImageProfileBusiness().displayImageWithProgress(image, listImage.get(0).getImgUrl(controller), progressView, 640, 360);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onFeedIndexClick(feedModel5, 0);
                }
            }
        });

        // Debug log of the bind time in milliseconds and the feed URL.
        Logger.d(TAG, "-------OnMedia---------setElement take: " + (System.currentTimeMillis() - time) + " url: " + feedModel5.getFeedContent().getUrl());
    }
}
