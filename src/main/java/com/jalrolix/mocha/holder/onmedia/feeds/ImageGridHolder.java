/*
 * Lays out a multi-image feed post in one of four prebuilt grids, chosen by how many images the
 * feed holds: two, three, four or five tiles, with a "+N" overlay when there are more than five.
 * For each grid, bind first calls a method that shows that layout, hides the others and loads the
 * thumbnails. It then calls a second method that attaches a click listener to each tile, reporting
 * that tile's index. setWidthHeight computes an image's target pixel size only while its stored
 * target width is still zero. The result is kept on the image entry, so later binds reuse it.
 */
package com.jalrolix.mocha.holder.onmedia.feeds;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import app.call.ImageProfileBusiness;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import c.g.b.menu.Logger;
import com.jalrolix.mocha.ui.imageview.SquareImageView;

import java.util.ArrayList;

public class ImageGridHolder extends OnMediaFeedHolder {

    private static final String TAG = "ImageGridHolder";

    /**
     * Containers for the grids. Each bind makes exactly one of the four VISIBLE; moreLayout is the
     * "+N" overlay, shown only when there are more than five images.
     */
    private View doubleLayout;
    private View tripleLayout;
    private View quadrupleLayout;
    private View quintupleLayout;
    private View moreLayout;
    private SquareImageView doubleImage1;
    private SquareImageView doubleImage2;
    private ImageView tripleImage1;
    private ImageView tripleImage2;
    private ImageView tripleImage3;
    private ImageView quadImage1;
    private ImageView quadImage2;
    private ImageView quadImage3;
    private ImageView quadImage4;
    private SquareImageView quintImage1;
    private SquareImageView quintImage2;
    private SquareImageView quintImage3;
    private SquareImageView quintImage4;
    private SquareImageView quintImage5;
    private TextView moreCountText;
    private ImageProfileBusiness imageProfileBusiness;
    /**
     * imageList and feedModel4 hold the feed bound last. The click lambdas read feedModel4 when
     * tapped, so after the row is recycled they report the current feed.
     */
    private ArrayList<FeedContent.ImageContent> imageList;
    private FeedModelOnMedia feedModel4;
    private ApplicationController controller;
    /**
     * Pixel offset subtracted from both screen sides before thumbnails are sized in
     * setWidthHeight.
     */
    private int spacing;

    public ImageGridHolder(View rowView, ApplicationController app) {
        super(rowView, app);
        this.controller = app;
        this.imageProfileBusiness = controller.getImageProfileBusiness();
        this.spacing = controller.getResources().getDimensionPixelOffset(R.dimen.margin_more_content_5);

        doubleLayout = rowView.findViewById(R.id.layout_img_double);
        tripleLayout = rowView.findViewById(R.id.layout_img_triple);
        quadrupleLayout = rowView.findViewById(R.id.layout_img_quadruple);
        quintupleLayout = rowView.findViewById(R.id.layout_img_quintuple_and_more);
        moreLayout = rowView.findViewById(R.id.layout_img_more);
        doubleImage1 = rowView.findViewById(R.id.img_double_first);
        doubleImage2 = rowView.findViewById(R.id.img_double_second);
        tripleImage1 = rowView.findViewById(R.id.img_triple_first);
        tripleImage2 = rowView.findViewById(R.id.img_triple_second);
        tripleImage3 = rowView.findViewById(R.id.img_triple_third);
        quadImage1 = rowView.findViewById(R.id.img_quadruple_first);
        quadImage2 = rowView.findViewById(R.id.img_quadruple_second);
        quadImage3 = rowView.findViewById(R.id.img_quadruple_third);
        quadImage4 = rowView.findViewById(R.id.img_quadruple_four);
        quintImage1 = rowView.findViewById(R.id.img_quintuple_first);
        quintImage2 = rowView.findViewById(R.id.img_quintuple_second);
        quintImage3 = rowView.findViewById(R.id.img_quintuple_third);
        quintImage4 = rowView.findViewById(R.id.img_quintuple_four);
        quintImage5 = rowView.findViewById(R.id.img_quintuple_five);
        moreCountText = rowView.findViewById(R.id.tvw_img_five_more);
    }

    /**
     * Two-image path: both tiles load at the first image's target size, computed at ratio 1
     * (square) if not yet stored. The second image's own target values are not read here.
     */
    private void setLayoutStatus() {
        doubleLayout.setVisibility(View.VISIBLE);
        tripleLayout.setVisibility(View.GONE);
        quadrupleLayout.setVisibility(View.GONE);
        quintupleLayout.setVisibility(View.GONE);
        FeedContent.ImageContent imageContent1 = feedModel4.getFeedContent().getListImage().get(0);
        if (imageContent1.getWidthTarget() == 0) {
            setWidthHeight(1, true, spacing, imageContent1);
        }
        imageProfileBusiness.displayImageUrl(doubleImage1, feedModel4.getFeedContent().getListImage().get(0).getThumbUrl(controller), imageContent1.getWidthTarget(), imageContent1.getHeightTarget());
        imageProfileBusiness.displayImageUrl(doubleImage2, feedModel4.getFeedContent().getListImage().get(1).getThumbUrl(controller), imageContent1.getWidthTarget(), imageContent1.getHeightTarget());
    }

    /**
     * Click listeners for the two-image grid; indexes 0 and 1 match the images' positions in the
     * list.
     */
    private void setUserStateLayout() {
        doubleImage1.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onFeedIndexClick(feedModel4, 0);
            }
        });

        doubleImage2.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onFeedIndexClick(feedModel4, 1);
            }
        });
    }

    /**
     * Four-image path, whatever its name says. The first tile is sized at ratio 0.33, and tiles
     * two to four all share the second image's size at ratio 1. If the long screen side minus
     * spacing exceeds 640, the first target is 640 high and round(640 × 0.33) = 211 wide.
     */
    private void bindClickListeners() {
        doubleLayout.setVisibility(View.GONE);
        tripleLayout.setVisibility(View.GONE);
        quadrupleLayout.setVisibility(View.VISIBLE);
        quintupleLayout.setVisibility(View.GONE);
        FeedContent.ImageContent imageContent1 = feedModel4.getFeedContent().getListImage().get(0);
        FeedContent.ImageContent imageContent2 = feedModel4.getFeedContent().getListImage().get(1);

        if (imageContent1.getWidthTarget() == 0) {
            setWidthHeight(0.33f, true, spacing, imageContent1);
        }
        if (imageContent2.getWidthTarget() == 0) {
            setWidthHeight(1, true, spacing, imageContent2);
        }

        // Tiles three and four reuse imageContent2's target, so this path only ever writes targets
        // onto the first two entries.
        imageProfileBusiness.displayImageUrl(quadImage1, feedModel4.getFeedContent().getListImage().get(0).getThumbUrl(controller), imageContent1.getWidthTarget(), imageContent1.getHeightTarget());
        imageProfileBusiness.displayImageUrl(quadImage2, feedModel4.getFeedContent().getListImage().get(1).getThumbUrl(controller), imageContent2.getWidthTarget(), imageContent2.getHeightTarget());
        imageProfileBusiness.displayImageUrl(quadImage3, feedModel4.getFeedContent().getListImage().get(2).getThumbUrl(controller), imageContent2.getWidthTarget(), imageContent2.getHeightTarget());
        imageProfileBusiness.displayImageUrl(quadImage4, feedModel4.getFeedContent().getListImage().get(3).getThumbUrl(controller), imageContent2.getWidthTarget(), imageContent2.getHeightTarget());
    }

    /**
     * Attaches the four-image grid's tile listeners, with indexes 0 to 3.
     */
    private void bindFeedContent() {
        quadImage1.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onFeedIndexClick(feedModel4, 0);
            }
        });

        quadImage2.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onFeedIndexClick(feedModel4, 1);
            }
        });

        quadImage3.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onFeedIndexClick(feedModel4, 2);
            }
        });

        quadImage4.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onFeedIndexClick(feedModel4, 3);
            }
        });
    }

    /**
     * Five-tile path, and also the first step of bindMoreImages. It hides the "+N" overlay, then
     * loads images 0 to 4, all at the first image's square target size. It reads index 4, so the
     * list must hold at least five entries.
     */
    private void updateMoreOptionVisibility() {
        doubleLayout.setVisibility(View.GONE);
        tripleLayout.setVisibility(View.GONE);
        quadrupleLayout.setVisibility(View.GONE);
        quintupleLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.GONE);

        FeedContent.ImageContent imageContent1 = feedModel4.getFeedContent().getListImage().get(0);
        if (imageContent1.getWidthTarget() == 0) {
            setWidthHeight(1, true, spacing, imageContent1);
        }
        imageProfileBusiness.displayImageUrl(quintImage1, feedModel4.getFeedContent().getListImage().get(0).getThumbUrl(controller), imageContent1.getWidthTarget(), imageContent1.getHeightTarget());
        imageProfileBusiness.displayImageUrl(quintImage2, feedModel4.getFeedContent().getListImage().get(1).getThumbUrl(controller), imageContent1.getWidthTarget(), imageContent1.getHeightTarget());
        imageProfileBusiness.displayImageUrl(quintImage3, feedModel4.getFeedContent().getListImage().get(2).getThumbUrl(controller), imageContent1.getWidthTarget(), imageContent1.getHeightTarget());
        imageProfileBusiness.displayImageUrl(quintImage4, feedModel4.getFeedContent().getListImage().get(3).getThumbUrl(controller), imageContent1.getWidthTarget(), imageContent1.getHeightTarget());
        imageProfileBusiness.displayImageUrl(quintImage5, feedModel4.getFeedContent().getListImage().get(4).getThumbUrl(controller), imageContent1.getWidthTarget(), imageContent1.getHeightTarget());

    }

    /**
     * Tile listeners for the five-tile grid, indexes 0 to 4; bindMoreImages reuses them.
     */
    private void setFiveImageClicks() {
        quintImage1.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onFeedIndexClick(feedModel4, 0);
            }
        });

        quintImage2.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onFeedIndexClick(feedModel4, 1);
            }
        });

        quintImage3.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onFeedIndexClick(feedModel4, 2);
            }
        });

        quintImage4.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onFeedIndexClick(feedModel4, 3);
            }
        });

        quintImage5.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onFeedIndexClick(feedModel4, 4);
            }
        });
    }

    /**
     * Three-image path. The first tile uses ratio 0.5, which gives 320 wide by 640 high under the
     * 640 thumb height cap. Tiles two and three share the second image's square target.
     */
    private void bindThreeImages() {
        doubleLayout.setVisibility(View.GONE);
        tripleLayout.setVisibility(View.VISIBLE);
        quadrupleLayout.setVisibility(View.GONE);
        quintupleLayout.setVisibility(View.GONE);
        FeedContent.ImageContent imageContent1 = feedModel4.getFeedContent().getListImage().get(0);
        FeedContent.ImageContent imageContent2 = feedModel4.getFeedContent().getListImage().get(1);

        if (imageContent1.getWidthTarget() == 0) {
            setWidthHeight(0.5f, true, spacing, imageContent1);
        }
        if (imageContent2.getWidthTarget() == 0) {
            setWidthHeight(1, true, spacing, imageContent2);
        }

        imageProfileBusiness.displayImageUrl(tripleImage1, feedModel4.getFeedContent().getListImage().get(0).getThumbUrl(controller), imageContent1.getWidthTarget(), imageContent1.getHeightTarget());
        imageProfileBusiness.displayImageUrl(tripleImage2, feedModel4.getFeedContent().getListImage().get(1).getThumbUrl(controller), imageContent2.getWidthTarget(), imageContent2.getHeightTarget());
        imageProfileBusiness.displayImageUrl(tripleImage3, feedModel4.getFeedContent().getListImage().get(2).getThumbUrl(controller), imageContent2.getWidthTarget(), imageContent2.getHeightTarget());
    }

    /**
     * Tile listeners for the three-image grid, indexes 0 to 2.
     */
    private void setThreeImageClicks() {
        tripleImage1.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onFeedIndexClick(feedModel4, 0);
            }
        });

        tripleImage2.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onFeedIndexClick(feedModel4, 1);
            }
        });

        tripleImage3.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onFeedIndexClick(feedModel4, 2);
            }
        });
    }


    @Override
    public void bind(Object object) {
        // Start time for the debug log at the end of bind, which reports how long binding took.
        long time = System.currentTimeMillis();
        this.feedModel4 = (FeedModelOnMedia) object;
        bindCommon(object);
        FeedContent feedContent = feedModel4.getFeedContent();
        imageList = feedContent.getListImage();

        // Only counts of exactly 2, 3, 4 and 5 get their own grid; every other count, including
        // anything above five, goes to bindMoreImages.
        int imageCount = imageList.size();
        if (imageCount == 2) {
            setLayoutStatus();
            setUserStateLayout();
        } else if (imageCount == 3) {
            bindThreeImages();
            setThreeImageClicks();
        } else if (imageCount == 4) {
            bindClickListeners();
            bindFeedContent();
        } else if (imageCount == 5) {
            updateMoreOptionVisibility();
            setFiveImageClicks();
        } else {
            bindMoreImages();
        }

        Logger.d(TAG, "-------OnMedia---------setElement take: " + (System.currentTimeMillis() - time) + " url: " + feedContent.getUrl());
    }

    /**
     * Reuses the five-tile path and then shows the overlay: with 8 images the overlay reads "+3".
     * Tapping the overlay reports index 4, the same index as the fifth tile.
     */
    private void bindMoreImages() {
        updateMoreOptionVisibility();
        setFiveImageClicks();

        moreLayout.setVisibility(View.VISIBLE);
        int morNumber = imageList.size() - 5;
        moreCountText.setText("+" + morNumber);
        moreLayout.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().onFeedIndexClick(feedModel4, 4);
            }
        });
    }

    // Fits the image into the screen minus spacing, capped at thumb or full size, keeping the ratio.
    public void setWidthHeight(float width, boolean thumb, int spacing, FeedContent.ImageContent imageContent){
        // The width parameter is a width-to-height ratio, not pixels. A ratio of 1 or more fixes
        // the width and derives the height from it; a ratio below 1 fixes the height and derives
        // the width.
        int maxW = controller.getScreenShortSide() - spacing;
        int maxH = controller.getScreenLongSide() - spacing;
        int max_thumbW = 360;
        int max_thumbH = 640;
        int max_normalW = 720;
        int max_normalH = 1280;
        int targetW, targetH;
        // A full-size request replaces the thumb caps of 360 by 640 with 720 by 1280; every caller
        // in this class passes true.
        if (!thumb) {
            max_thumbW = max_normalW;
            max_thumbH = max_normalH;
        }
        // Example with a 1080 by 1920 screen and 10 pixels of spacing: ratio 1 gives min(1070,
        // 360) = 360 wide and 360 / 1 = 360 high. Ratio 0.5 gives min(1910, 640) = 640 high and
        // round(640 × 0.5) = 320 wide.
        if(width >= 1){
            targetW = maxW > max_thumbW ? max_thumbW : maxW;
            targetH = Math.round(targetW/width);

        }else {
            targetH = maxH > max_thumbH ? max_thumbH : maxH;
            targetW = Math.round(targetH*width);
        }
        Logger.d(TAG, "setWidthHeight: width - "+targetW +" height - "+targetH);
        // The size is stored on the entry itself, which is why callers skip this method once
        // getWidthTarget is non-zero.
        imageContent.setWidthTarget(targetW);
        imageContent.setHeightTarget(targetH);
    }
}
