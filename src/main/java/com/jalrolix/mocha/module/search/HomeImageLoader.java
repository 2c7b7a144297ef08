/*
 * Static helpers that load an image URL into an ImageView through the inherited ImageBusiness
 * loaders. Each passes a home-screen default drawable for both drawable arguments, square or 16:9.
 * The first two methods round the corners; the video thumbnail is loaded without a transformation.
 */
package com.jalrolix.mocha.module.search;

import android.widget.ImageView;

import c.g.b.menu.ListUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class HomeImageLoader extends ImageBusiness {

    public static void loadRoundedImage(String imageUrl, ImageView imageView, int roundingRadius) {
        // The radius arrives in dp and ListUtils.dpToPx converts it to pixels; the second
        // RoundedCornersTransformation argument is a zero margin.
        loadImageCore(imageView, imageUrl,
                R.drawable.df_image_home,
                R.drawable.df_image_home,
                new RoundedCornersTransformation(ListUtils.dpToPx(roundingRadius), 0));
    }

    /**
     * Same rounding as loadRoundedImage, but with the 16:9 default drawable for wide images.
     */
    public static void loadRounded16x9Image(String imageUrl, ImageView imageView, int roundingRadius) {
        loadImageCore(imageView, imageUrl,
                R.drawable.df_image_home_16_9,
                R.drawable.df_image_home_16_9,
                new RoundedCornersTransformation(ListUtils.dpToPx(roundingRadius), 0));
    }

    /**
     * No transformation here, so thumbnails keep square corners.
     */
    public static void loadVideoThumbnail(String imageUrl, ImageView imageView) {
        loadUrlWithPlaceholders(imageView, imageUrl,
                R.drawable.df_image_home_16_9,
                R.drawable.df_image_home_16_9);
    }
}
