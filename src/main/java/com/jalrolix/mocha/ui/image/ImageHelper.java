/*
 * Static helpers that start a Glide load of a URL into an ImageView, scaled with fitCenter and
 * showing the default image drawable on error; loadGif asks Glide for an animated gif result
 * rather than a plain drawable.
 */
package com.jalrolix.mocha.ui.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.natcom.superapp.R;

/** An image of a viewer page into its view: still images, and gifs that play. */
public final class ImageHelper {
    private ImageHelper() {
    }

    public static void loadImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().fitCenter().error(R.drawable.ic_images_default))
                .into(view);
    }

    public static void loadGif(Context context, String url, ImageView view) {
        Glide.with(context).asGif().load(url)
                .apply(new RequestOptions().fitCenter().error(R.drawable.ic_images_default))
                .into(view);
    }
}
