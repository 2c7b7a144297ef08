/*
 * Loads remote images into ImageViews with Glide, showing the self-care placeholder colour while
 * loading and after a failure.
 */
package com.jalrolix.mocha.module.selfcare.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.natcom.superapp.R;

public class SelfCareImageUtils {

    /**
     * Uses high priority and DiskCacheStrategy.ALL, which caches both the downloaded data and the
     * decoded, transformed result. Unlike loadImageOrPlaceholder, no crop option is set here.
     */
    public static void loadImage(Context context, ImageView thumbnail, String url) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.color.sc_color_place_holder)
                .error(R.color.sc_color_place_holder)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(thumbnail);
    }


    public static void loadImageOrPlaceholder(Context context, ImageView thumbnail, String url, int placeholder) {
        // A non-empty url loads center-cropped. A null or empty url loads the placeholder colour
        // resource itself, so the view shows that colour in place of any earlier image.
        if(!TextUtils.isEmpty(url)) {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.color.sc_color_place_holder)
                    .error(R.color.sc_color_place_holder)
                    .priority(Priority.HIGH)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .into(thumbnail);
        } else {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.color.sc_color_place_holder)
                    .error(R.color.sc_color_place_holder)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context)
                    .load(R.color.sc_color_place_holder)
                    .apply(requestOptions)
                    .into(thumbnail);
        }
    }
}
