/*
 * Fills up to three album tiles from a profile's image list. Tile i is paired with image i.
 * findImageView searches each tile depth-first for its first ImageView, and Glide loads into it
 * centre-cropped with a placeholder. A tile with no image is hidden, or kept empty when
 * showEmptyTiles is set, and its view is cleared so nothing from an earlier bind stays visible.
 */
package com.jalrolix.mocha.helper;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.ui.autoplay.AspectRelativeLayout;

import java.util.List;

/**
 * The album strip of a profile: its first three images in three tiles (the tile's image view),
 * the local file when the image has one, else its url.
 */
public final class AlbumHelper {
    /**
     * Only static methods are used, so no instance is made.
     */
    private AlbumHelper() {
    }

    /** Tiles without an image are hidden unless showEmptyTiles (then they stay, empty). */
    public static void bindPictures(ApplicationController app, List<ImageProfile> images, AspectRelativeLayout pic1,
                                    AspectRelativeLayout pic2, AspectRelativeLayout pic3, boolean showEmptyTiles) {
        AspectRelativeLayout[] tiles = {pic1, pic2, pic3};
        for (int i = 0; i < tiles.length; i++) {
            AspectRelativeLayout tile = tiles[i];
            // A null tile still uses its index: pic2 always gets image 1, even when pic1 is null.
            if (tile == null) continue;
            ImageView imageView = findImageView(tile);
            // A null list, a list shorter than three, or a null element all count as no image. For
            // example, with two images the third tile is empty.
            ImageProfile image = images != null && i < images.size() ? images.get(i) : null;
            if (image == null) {
                tile.setVisibility(showEmptyTiles ? View.VISIBLE : View.GONE);
                if (imageView != null) {
                    // Clearing cancels any pending Glide load into this view, so an image from an
                    // earlier bind cannot arrive after the tile was emptied.
                    Glide.with(app).clear(imageView);
                    imageView.setImageDrawable(null);
                }
                continue;
            }
            tile.setVisibility(View.VISIBLE);
            // The tile is shown, but there is no view to load into.
            if (imageView == null) continue;
            // A non-empty local path wins over the url; TextUtils.isEmpty also treats a null path
            // as empty.
            String source = !TextUtils.isEmpty(image.getImagePathLocal()) ? image.getImagePathLocal() : image.getImageUrl();
            Glide.with(app).load(source)
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_images_default))
                    .into(imageView);
        }
    }

    /**
     * The search goes depth-first in child order and returns null when the group holds no
     * ImageView. For example, children [FrameLayout[ImageView A], ImageView B] give A.
     */
    private static ImageView findImageView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) return (ImageView) child;
            if (child instanceof ViewGroup) {
                ImageView found = findImageView((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }
}
