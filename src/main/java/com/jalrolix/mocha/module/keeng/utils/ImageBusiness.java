/*
 * Loads remote images, local files and bundled drawables into ImageViews and Glide targets through
 * Glide, choosing per screen element which drawable shows while loading and on failure, what size
 * to decode at, and whether to crop, round or blur. Most public loaders only pick drawables and
 * forward to a few workers: loadImageWithPlaceholders, loadImageCore, loadResourceImage,
 * loadDrawableResource and loadUrlWithPlaceholders. Those workers read the view's current width
 * and height and override the decode size only when both are positive, which holds once the view
 * has been laid out. The ApplicationController singleton supplies the rounded-corner
 * transformation, the default margin used as a corner radius and the avatar placeholder bitmaps.
 * Most methods catch OutOfMemoryError and exceptions and only log them. downloadBitmap and
 * loadBitmapFromFile instead decode synchronously and return the Bitmap or null.
 */
package com.jalrolix.mocha.module.keeng.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import com.jalrolix.mocha.ui.imageview.CircleImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Random;

public class ImageBusiness {

    /**
     * Both drawables are df_image_home_16_9. loadImageWithPlaceholders matches that id to a fixed
     * 640x360 decode size, whatever size the view has. An empty url shows the same drawable
     * through loadResourceImage instead.
     */
    public static void loadImage16x9(String url, ImageView img) {
        ImageBusiness.loadImageWithPlaceholders(img, url,
                R.drawable.df_image_home_16_9, R.drawable.df_image_home_16_9);
    }

    /**
     * df_image_home_21_9 as the error drawable selects the fixed 640x274 decode size in
     * loadImageWithPlaceholders. A laid-out view of any size therefore still gets a 640x274
     * bitmap, which the view then scales.
     */
    public static void loadImage21x9(String url, ImageView img) {
        ImageBusiness.loadImageWithPlaceholders(img, url,
                R.drawable.df_image_home_21_9, R.drawable.df_image_home_21_9);
    }

    /**
     * Same request as the (String, ImageView) overload, with the arguments swapped.
     * loadImage16x9Plain builds the identical call as well.
     */
    public static void loadImage16x9(ImageView img, String url){
        ImageBusiness.loadImageWithPlaceholders(img, url,
                R.drawable.df_image_home_16_9, R.drawable.df_image_home_16_9);
    }

    /**
     * The poster drawable matches none of the three fixed sizes in loadImageWithPlaceholders. The
     * decode size therefore follows the view once it has a width and height, and no size is forced
     * before layout.
     */
    public static void loadPosterImageByUrl(String url, ImageView img) {
        ImageBusiness.loadImageWithPlaceholders(img, url, R.drawable.df_image_home_poster, R.drawable.df_image_home_poster);
    }

    /**
     * df_image_home as the error drawable selects the fixed 300x300 decode size in
     * loadImageWithPlaceholders.
     */
    public static void loadHomeImage(ImageView img, String url) {
        ImageBusiness.loadImageWithPlaceholders(img, url,
                R.drawable.df_image_home, R.drawable.df_image_home);
    }

    public static void loadVideoPlayerImage(ImageView img, String url) {
        if (img == null) return;
        // An empty url sets df_video_player straight on the view without Glide, so no size
        // override or cache applies in that case. A non-empty url goes through
        // loadImageWithPlaceholders, which has no fixed size for this drawable and uses the view's
        // size.
        if (TextUtils.isEmpty(url)) img.setImageResource(R.drawable.df_video_player);
        else
            ImageBusiness.loadImageWithPlaceholders(img, url, R.drawable.df_video_player, R.drawable.df_video_player);
    }

    /**
     * listener is passed to b, and white colour resources go to c and a. This uses DiskCacheStrategy.ALL where the
     * other loaders use DiskCacheStrategy.RESOURCE, and a size is applied only after layout.
     */
    public static void loadImageWithListener(ImageView img, String url, RequestListener<Drawable> listener) {
        if (img == null) return;
        try {
            Context context = img.getContext();
            // getWidth and getHeight are 0 before the view is laid out. A call made while binding
            // a fresh view therefore loads at Glide's own target size instead of an override.
            int width = img.getWidth();
            int height = img.getHeight();
            // DiskCacheStrategy.ALL keeps both the downloaded data and the resized result on disk.
            // A later load of the same url at another view size can then reuse the source without
            // downloading it again.
            BaseRequestOptions options = new RequestOptions()
                    .error(R.color.white)
                    .placeholder(R.color.white).priority(Priority.HIGH)
                    .dontAnimate().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // override is applied only when both sides are positive. A view measured as 0 in
            // either direction keeps the unsized options.
            BaseRequestOptions sizedOptions = width > 0 && height > 0 ? options.override(width, height) : options;
            Glide.with(context)
                    .load(url)
                    .apply(sizedOptions)
                    .listener(listener)
                    .into(img);
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
            // IllegalArgumentException must come before Exception for the code to compile;
            // Glide.with throws it for a destroyed activity context. All three are only logged, so
            // the view keeps whatever it showed before.
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }

    }

    public static void loadImageCore(ImageView img, String url, int error, int placehorder, Transformation multiTransformation) {
        if (img == null) return;
        try {
            Context context = img.getContext();
            int width = img.getWidth();
            int height = img.getHeight();
            // A null transformation takes the plain path: no centerCrop and no transition, so
            // Glide falls back to the view's scaleType. A non-null one, as from
            // loadUrlWithPlaceholders or the corner loaders, adds centerCrop and the
            // transformation. In both paths the error and placeholder ids go straight to Glide,
            // including the 0 that showAndLoadImage passes.
            if (multiTransformation == null) {
                // With a known size, Glide decodes to the laid-out view size. The RESOURCE disk
                // cache keys the stored result by that size, so a view of another size decodes
                // again from the source.
                if (width > 0 && height > 0) {
                    RequestOptions options = new RequestOptions()
                            .error(error)
                            .placeholder(placehorder).override(width, height)
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    Glide.with(context)
                            .load(url)
                            .apply(options)
                            .into(img);
                } else {
                    RequestOptions options = new RequestOptions()
                            .error(error)
                            .placeholder(placehorder)
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    Glide.with(context)
                            .load(url)
                            .apply(options)
                            .into(img);
                }
            } else {
                if (width > 0 && height > 0) {
                    BaseRequestOptions options = new RequestOptions()
                            .error(error)
                            .override(width, height)
                            .placeholder(placehorder)
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .centerCrop()
                            .dontAnimate()
                            .transform(multiTransformation);
                    DrawableTransitionOptions transition = new DrawableTransitionOptions();
                    DrawableCrossFadeFactory.Builder crossFadeBuilder = new DrawableCrossFadeFactory.Builder();
                    crossFadeBuilder.setCrossFadeEnabled(true);
                    transition.crossFade(crossFadeBuilder);
                    DrawableTransitionOptions.withCrossFade(500);
                    // The sized transformation branch hands no transition to the request. Only the
                    // unsized branch below fades the image in.
                    Glide.with(context)
                            .load(url)
                            .apply(options)
                            .into(img);
                } else {
                    BaseRequestOptions options = new RequestOptions()
                            .error(error)
                            .placeholder(placehorder)
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .centerCrop()
                            .dontAnimate()
                            .transform(multiTransformation);
                    DrawableTransitionOptions transition = new DrawableTransitionOptions();
                    DrawableCrossFadeFactory.Builder crossFadeBuilder = new DrawableCrossFadeFactory.Builder();
                    crossFadeBuilder.setCrossFadeEnabled(true);
                    transition.crossFade(crossFadeBuilder);
                    DrawableTransitionOptions.withCrossFade(500);
                    // setCrossFadeEnabled(true) makes the placeholder fade out while the image
                    // fades in, instead of the image only being drawn over it.
                    Glide.with(context)
                            .load(url)
                            .apply(options)
                            .transition(transition)
                            .into(img);
                }
            }
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    public static void loadImageByLong(String url, ImageView img, long position) {
        // An empty url loads df_album from resources, with no rounding and no url request.
        // Otherwise df_image is the error drawable and df_album the placeholder, through
        // loadImageCore's plain branch.
        if (TextUtils.isEmpty(url)) {
            loadResourceImage(img, albumPlaceholder(position));
        } else {
            loadImageCore(img, url, R.drawable.df_image, albumPlaceholder(position), null);
        }
    }

    public static void loadVideoByLong(String url, ImageView img, long position) {
        if (TextUtils.isEmpty(url)) {
            // An empty url shows the rounded df_video_r from resources. Otherwise
            // loadUrlWithPlaceholders adds the app-wide rounded corners, with df_video on error
            // and df_video_r while loading.
            loadDrawableResource(img, videoRoundPlaceholder(position));
        } else {
            loadUrlWithPlaceholders(img, url, R.drawable.df_video, videoRoundPlaceholder(position));
        }
    }

    /**
     * Identical to the overload above, with the url and view arguments swapped.
     */
    public static void loadVideoByLong(ImageView img, String url, long position) {
        if (TextUtils.isEmpty(url)) {
            loadDrawableResource(img, videoRoundPlaceholder(position));
        } else {
            loadUrlWithPlaceholders(img, url, R.drawable.df_video, videoRoundPlaceholder(position));
        }
    }

    /**
     * radius is the first argument of RoundedCornersTransformation, with 0 as the second. An empty url shows
     * df_album_r.
     */
    public static void loadSongRounded(String url, ImageView bgImage, int rPlaceHolder, int radius) {
        if (TextUtils.isEmpty(url)) {
            loadDrawableResource(bgImage, albumRoundPlaceholder(rPlaceHolder));
        } else {
            // The error drawable is df_song and the placeholder is df_album_r. The non-null
            // transformation sends loadImageCore down its centerCrop-and-transform branch.
            loadUrlWithTransform(bgImage, url, R.drawable.df_song, albumRoundPlaceholder(rPlaceHolder), new RoundedCornersTransformation(radius, 0));
        }
    }

    public static void loadBottomRightCornerImage(ImageView view, String imageUrl) {
        if (view == null) return;
        // The transformation is built before the url check because both branches use it. Only the
        // bottom-right corner is rounded, with the app's default margin as the radius, so four
        // such views tile into one card with rounded outer corners, as loadPlaylistGrid arranges.
        // The empty case loads the bundled drawable with the same rounding.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(ApplicationController.getInstance().getDefaultMargin(), 0, RoundedCornersTransformation.CornerType.BOTTOM_RIGHT);
        if (TextUtils.isEmpty(imageUrl)) {
            loadResourceImage(view, R.drawable.df_playlist_bottom_right, transformation);
        } else {
            loadImageCore(view, imageUrl, R.drawable.df_playlist_bottom_right, R.drawable.df_playlist_bottom_right, transformation);
        }
    }

    public static void loadTopLeftCornerImage(ImageView view, String imageUrl) {
        if (view == null) return;
        // Same pattern, rounding only the top-left corner. loadPlaylistGrid puts the first url
        // here.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(ApplicationController.getInstance().getDefaultMargin(), 0, RoundedCornersTransformation.CornerType.TOP_LEFT);
        if (TextUtils.isEmpty(imageUrl)) {
            loadResourceImage(view, R.drawable.df_playlist_top_left, transformation);
        } else {
            loadImageCore(view, imageUrl, R.drawable.df_playlist_top_left, R.drawable.df_playlist_top_left, transformation);
        }
    }

    public static void loadTopRightCornerImage(ImageView view, String imageUrl) {
        if (view == null) return;
        // Same pattern, rounding only the top-right corner. loadPlaylistGrid puts the second url
        // here.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(ApplicationController.getInstance().getDefaultMargin(), 0, RoundedCornersTransformation.CornerType.TOP_RIGHT);
        if (TextUtils.isEmpty(imageUrl)) {
            loadResourceImage(view, R.drawable.df_playlist_top_right, transformation);
        } else {
            loadImageCore(view, imageUrl, R.drawable.df_playlist_top_right, R.drawable.df_playlist_top_right, transformation);
        }
    }

    public static void loadBottomLeftCornerImage(ImageView view, String imageUrl) {
        if (view == null) return;
        // Same pattern, rounding only the bottom-left corner. loadPlaylistGrid puts the fourth url
        // here.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(ApplicationController.getInstance().getDefaultMargin(), 0, RoundedCornersTransformation.CornerType.BOTTOM_LEFT);
        if (TextUtils.isEmpty(imageUrl)) {
            loadResourceImage(view, R.drawable.df_playlist_bottom_left, transformation);
        } else {
            loadImageCore(view, imageUrl, R.drawable.df_playlist_bottom_left, R.drawable.df_playlist_bottom_left, transformation);
        }
    }

    public static void loadTopProfileImage(ImageView view, String imageUrl) {
        if (view == null) return;
        try {
            // A null url becomes an empty string before it reaches Glide. Only a placeholder is
            // set, with no error drawable.
            if(imageUrl == null){
                imageUrl = "";
            }
            // asBitmap makes the request produce a Bitmap, so the transition must be
            // BitmapTransitionOptions. The single RoundedCornersTransformation rounds both top
            // corners, with the default margin as the radius. The view's context ties the request
            // to that screen's lifecycle.
            Glide.with(view.getContext())
                    .asBitmap()
                    .load(imageUrl)
                    .transition(BitmapTransitionOptions.withCrossFade(500))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .transform(new Transformation[]{new RoundedCornersTransformation(ApplicationController.getInstance().getDefaultMargin(), 0, RoundedCornersTransformation.CornerType.TOP)})
                            .placeholder(R.drawable.df_profile))
                    .into(view);
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    public static void loadAlbumWithIndex(ImageView bgImage, String url, long rPlaceHolder, int radius) {
        // The empty case uses the rPlaceHolder-based placeholder and the url case the random one.
        // Both helpers resolve to df_album_r.
        if (TextUtils.isEmpty(url)) {
            loadDrawableResource(bgImage, albumRoundPlaceholder(rPlaceHolder));
        } else {
            loadUrlWithTransform(bgImage, url, R.drawable.df_song, randomAlbumPlaceholder(), new RoundedCornersTransformation(radius, 0));
        }
    }

    public static void loadAvatarProfile(ImageView view, String url) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // An empty url loads df_avatar_profile from resources, without rounding and without
            // any url request.
            loadResourceImage(view, R.drawable.df_avatar_profile);
            return;
        }
        try {
            Context context = view.getContext();
            int mSizeWidth = view.getWidth();
            int mSizeHeight = view.getHeight();
            // A laid-out view decodes at its own size. Before layout, the square from
            // KeengUtilities.dpToPx(context, 72) is used instead. Both branches set an override,
            // so the avatar is not decoded at the source's full size.
            if (mSizeWidth > 0 && mSizeHeight > 0) {
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.df_avatar_profile)
                        .placeholder(R.drawable.df_avatar_profile)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(mSizeWidth, mSizeHeight)
                        .dontAnimate().dontAnimate().centerCrop().clone();
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(view);
            } else {
                int defaultSize = KeengUtilities.dpToPx(context, 72.0F);
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.df_avatar_profile)
                        .placeholder(R.drawable.df_avatar_profile)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(defaultSize, defaultSize)
                        .dontAnimate().dontAnimate().centerCrop().clone();
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(view);
            }
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    public static void loadChannelAvatarCircle(String url, ImageView img) {
        if (img == null) {
            return;
        }
        // Unlike loadChannelAvatar, an empty or null url is still sent to Glide, as an empty
        // string, and handled with the df_channel_avatar placeholder and error drawables. No
        // diskCacheStrategy is set, so Glide's default strategy applies.
        if(url == null){
            url = "";
        }
        try {
            Context context = img.getContext();
            int mSizeWidth = img.getWidth();
            int mSizeHeight = img.getHeight();
            if (mSizeWidth > 0 && mSizeHeight > 0) {
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.df_channel_avatar)
                        .placeholder(R.drawable.df_channel_avatar)
                        .priority(Priority.HIGH)
                        .override(mSizeWidth, mSizeHeight)
                        .dontAnimate().dontAnimate().centerCrop().clone();
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(img);
            } else {
                // Before layout, the fallback square is dpToPx(context, 120), the same as in
                // loadChannelAvatar below.
                int defaultSize = KeengUtilities.dpToPx(context, 120.0F);
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.df_channel_avatar)
                        .placeholder(R.drawable.df_channel_avatar)
                        .priority(Priority.HIGH)
                        .override(defaultSize, defaultSize)
                        .dontAnimate().dontAnimate().centerCrop().clone();
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(img);
            }
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    public static void loadChannelAvatar(ImageView img, String url) {
        if (img == null) {
            return;
        }
        // An empty url shows the bundled channel avatar without rounding and makes no url request.
        if (TextUtils.isEmpty(url)) {
            loadResourceImage(img, R.drawable.df_channel_avatar);
            return;
        }
        try {
            Context context = img.getContext();
            int mSizeWidth = img.getWidth();
            int mSizeHeight = img.getHeight();
            if (mSizeWidth > 0 && mSizeHeight > 0) {
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.df_channel_avatar)
                        .placeholder(R.drawable.df_channel_avatar)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(mSizeWidth, mSizeHeight)
                        .dontAnimate().dontAnimate().centerCrop().clone();
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(img);
            } else {
                int defaultSize = KeengUtilities.dpToPx(context, 120.0F);
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.df_channel_avatar)
                        .placeholder(R.drawable.df_channel_avatar)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(defaultSize, defaultSize)
                        .dontAnimate().dontAnimate().centerCrop().clone();
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(img);
            }
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    public static void loadAvatarProfileDefault(String url, ImageView view) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            loadResourceImage(view, R.drawable.df_avatar_profile);
            return;
        }
        // This variant has no try/catch, so an exception from Glide.with, such as one for a
        // destroyed activity, reaches the caller. The pre-layout fallback square comes from
        // dpToPx(context, 48), smaller than the 72 used by loadAvatarProfile.
        Context context = view.getContext();
        int mSizeWidth = view.getWidth();
        int mSizeHeight = view.getHeight();
        if (mSizeWidth > 0 && mSizeHeight > 0) {
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.df_avatar_profile)
                    .placeholder(R.drawable.df_avatar_profile)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(mSizeWidth, mSizeHeight)
                    .dontAnimate().dontAnimate().centerCrop().clone();
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(view);
        } else {
            int defaultSize = KeengUtilities.dpToPx(context, 48.0F);

            RequestOptions options = new RequestOptions()
                    .error(R.drawable.df_avatar_profile)
                    .placeholder(R.drawable.df_avatar_profile)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(defaultSize, defaultSize)
                    .dontAnimate().dontAnimate().centerCrop().clone();
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(view);
        }
    }

    public static void loadHomeImageWithTransform(ImageView view, String url) {
        // An empty url returns at once and leaves the view's current image in place. The 0x0 size
        // tells loadImageWithSizeAndTransform to use the view's measured size, and the url is
        // opened there as a local file path.
        if (TextUtils.isEmpty(url)) return;
        ImageBusiness.loadImageWithSizeAndTransform(view, url, R.drawable.df_image_home, R.drawable.df_image_home, 0, 0, null);
    }

    public static void loadAlbumImage(ImageView bgImage, String url) {
        if (TextUtils.isEmpty(url)) {
            // The error drawable is df_album. The loading placeholder comes from
            // randomAlbumPlaceholder, which gives df_album_r, and loadUrlWithPlaceholders adds the
            // app-wide rounded corners.
            loadDrawableResource(bgImage, randomAlbumPlaceholder());
        } else {
            loadUrlWithPlaceholders(bgImage, url, R.drawable.df_album, randomAlbumPlaceholder());
        }
    }

    public static void loadAlbumByIndex(String url, ImageView bgImage, int rPlaceHolder) {
        if (TextUtils.isEmpty(url)) {
            // Same as loadAlbumImage, except that the placeholder comes from
            // albumRoundPlaceholder(rPlaceHolder) in both branches.
            loadDrawableResource(bgImage, albumRoundPlaceholder(rPlaceHolder));
        } else {
            loadUrlWithPlaceholders(bgImage, url, R.drawable.df_album, albumRoundPlaceholder(rPlaceHolder));
        }
    }

    public static void loadAlbumByPosition(String url, ImageView bgImage, int rPlaceHolder) {
        if (TextUtils.isEmpty(url)) {
            // Same body as loadAlbumByIndex.
            loadDrawableResource(bgImage, albumRoundPlaceholder(rPlaceHolder));
        } else {
            loadUrlWithPlaceholders(bgImage, url, R.drawable.df_album, albumRoundPlaceholder(rPlaceHolder));
        }
    }

    public static void loadChannelAvatar(CircleImageView bgImage, TextView tvAvatar, String url, String name, int position) {
        try {
            boolean empty = TextUtils.isEmpty(url);
            String text = "";
            if (empty) {
                if (name != null) {
                    text = name.trim();
                }
                // At most the first five characters of the trimmed name are shown. For example, "
                // Jazz Collection " trims to "Jazz Collection" and is cut to "Jazz ". A null name
                // leaves the text empty.
                if (text.length() > 5) {
                    text = text.substring(0, 5);
                }
                // tvAvatar may be null, but bgImage is not checked. A null bgImage fails in
                // setImageBitmap or getContext, and the error is only logged.
                if (tvAvatar != null) {
                    tvAvatar.setText(text);
                    tvAvatar.setVisibility(View.VISIBLE);
                }
                // Math.abs after % keeps the index in 0..9 for negative positions too: -23 % 10 is
                // -3, giving 3. getPlaceholderBitmaps() needs at least ten entries, since a shorter
                // array throws and the avatar is only logged as an error.
                int index = Math.abs(position % 10);
                bgImage.setImageBitmap(ApplicationController.getInstance().getAvatarLoader().getPlaceholderBitmaps()[index]);
            } else {
                // With a url, the text overlay is cleared and hidden so that it does not cover the
                // image.
                if (tvAvatar != null) {
                    tvAvatar.setText("");
                    tvAvatar.setVisibility(View.GONE);
                }
                loadImageCore(bgImage, url, R.drawable.df_image_home, R.drawable.df_image_home, null);

                // loadImageCore has just started a request into bgImage. The second into() on the
                // same view below makes Glide clear that request, so the circle drawables and the
                // fixed dpToPx(context, 120) square are what finally apply, whatever the view's
                // laid-out size.
                Context context = bgImage.getContext();
                int defaultSize = KeengUtilities.dpToPx(context, 120.0F);
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.df_image_home_circle)
                        .placeholder(R.drawable.df_image_home_circle)
                        .priority(Priority.HIGH)
                        .override(defaultSize, defaultSize)
                        .dontAnimate().dontAnimate().centerCrop().clone();
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(bgImage);
            }
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    public static void loadSongImage(ImageView bgImage, String url) {
        if (TextUtils.isEmpty(url)) {
            loadDrawableResource(bgImage, randomAlbumPlaceholder());
        } else {
            // The error drawable is df_song and the placeholder is df_album_r from
            // randomAlbumPlaceholder, with app-wide rounding.
            loadUrlWithPlaceholders(bgImage, url, R.drawable.df_song, randomAlbumPlaceholder());
        }
    }

    public static void loadImageWithIndex(String url, ImageView img, int position) {
        if (img == null) return;
        if (TextUtils.isEmpty(url)) {
            // The empty case uses loadResourceImage, so, unlike the album loaders above, the
            // placeholder is not rounded.
            loadResourceImage(img, albumRoundPlaceholder(position));
        } else {
            try {
                Context context = img.getContext();
                int width = img.getWidth();
                int height = img.getHeight();
                if (width > 0 && height > 0) {
                    RequestOptions options = new RequestOptions()
                            .error(R.drawable.df_image)
                            .placeholder(albumRoundPlaceholder(position))
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .override(width, height)
                            .dontAnimate().dontAnimate().centerCrop().clone();
                    Glide.with(context)
                            .load(url)
                            .apply(options)
                            .into(img);
                } else {
                    // Before layout, the square size is R.dimen.width_singer_home read through
                    // getDimension and passed to KeengUtilities.dpToPx.
                    int defaultSize = KeengUtilities.dpToPx(context, context.getResources().getDimension(R.dimen.width_singer_home));
                    RequestOptions options = new RequestOptions()
                            .override(defaultSize, defaultSize)
                            .error(R.drawable.df_image)
                            .placeholder(albumRoundPlaceholder(position))
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .dontAnimate().dontAnimate().centerCrop().clone();
                    Glide.with(context)
                            .load(url)
                            .apply(options)
                            .into(img);
                }
            } catch (OutOfMemoryError e) {
                Logger.error("ImageBusiness", e);
            } catch (IllegalArgumentException ex) {
                Logger.error("ImageBusiness", ex);
            } catch (Exception ex) {
                Logger.error("ImageBusiness", ex);
            }
        }
    }

    /**
     * Always loads the bundled df_cover_media, with no url involved. blur is passed to
     * BlurTransformation.
     */
    public static void loadCoverMedia(ImageView img, int blur) {
        if (img == null) {
            return;
        }
        try {
            Context context = img.getContext();
            int mSizeWidth = img.getWidth();
            int mSizeHeight = img.getHeight();
            // The source drawable is fixed, but the blur value is part of the transformation and
            // so of the resource-cache key. Each distinct blur level is therefore blurred and
            // cached separately.
            if (mSizeWidth > 0 && mSizeHeight > 0) {
                RequestOptions options = new RequestOptions()
                        .override(mSizeWidth, mSizeHeight)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .transform(new BlurTransformation(blur));
                RequestBuilder<Drawable> request = Glide.with(context)
                        .load(Integer.valueOf(R.drawable.df_cover_media))
                        .apply(options);
                DrawableTransitionOptions transition = new DrawableTransitionOptions();
                DrawableCrossFadeFactory.Builder crossFadeBuilder = new DrawableCrossFadeFactory.Builder();
                crossFadeBuilder.setCrossFadeEnabled(true);
                // setCrossFadeEnabled(true) fades the previous drawable out while the blurred
                // cover fades in.
                request.transition(transition.crossFade(crossFadeBuilder)).into(img);
            } else {
                RequestOptions options = new RequestOptions()
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .transform(new BlurTransformation(blur));
                RequestBuilder<Drawable> request = Glide.with(context)
                        .load(Integer.valueOf(R.drawable.df_cover_media))
                        .apply(options);
                DrawableTransitionOptions transition = new DrawableTransitionOptions();
                DrawableCrossFadeFactory.Builder crossFadeBuilder = new DrawableCrossFadeFactory.Builder();
                crossFadeBuilder.setCrossFadeEnabled(true);
                request.transition(transition.crossFade(crossFadeBuilder)).into(img);
            }
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    public static void loadImageIntoViewWithRes(String url, int res, ImageView imgView) {
        try {
            Context context = imgView.getContext();
            // imgView is not null-checked; a null view throws inside the try, and the error is
            // only logged. res serves only as the error drawable, with no placeholder. IMMEDIATE
            // priority puts this request ahead of the HIGH ones queued by the other loaders.
            RequestOptions options = new RequestOptions()
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(res).centerCrop().clone().dontAnimate().dontAnimate();
            Glide.with(context).asBitmap().load(url).apply(options).into(imgView);
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    public static void loadImageIntoTarget(Context context, String url, int res, Target target) {
        // A null context or target does nothing. Because of asBitmap, the target receives a
        // Bitmap; the raw Target type lets any target compile, so the caller must pass one that
        // accepts a Bitmap.
        if (context != null && target != null) {
            try {
                if (TextUtils.isEmpty(url)) {
                    RequestOptions options = new RequestOptions()
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    // An empty url loads res itself as the bitmap, so the target still receives an
                    // image rather than a failure.
                    Glide.with(context).asBitmap().load(Integer.valueOf(res)).apply(options).into(target);
                } else {
                    RequestOptions options = new RequestOptions()
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .error(res).centerCrop().clone().dontAnimate().dontAnimate();
                    Glide.with(context).asBitmap().load(url).apply(options).into(target);
                }
            } catch (OutOfMemoryError e) {
                Logger.error("ImageBusiness", e);
            } catch (IllegalArgumentException ex) {
                Logger.error("ImageBusiness", ex);
            } catch (Exception ex) {
                Logger.error("ImageBusiness", ex);
            }
        }
    }

    public static Bitmap downloadBitmap(String urlImage) {
        Logger.log("ImageBusiness", "downloadImageBitmap: " + urlImage);
        Bitmap bitmap = null;
        try {
            // This runs on the calling thread and blocks until the whole image is read, so it must
            // not be called on the Android main thread. FirebasePerfUrlConnection.openStream opens
            // the URL like URL.openStream while recording the request for Firebase Performance
            // Monitoring.
            InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlImage));
            // decodeStream returns null when the bytes are not a decodable image. A null result
            // can therefore mean either a failed connection or undecodable data.
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IllegalArgumentException e) {
            Logger.error("ImageBusiness", e);
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
        // Every failure path leaves bitmap null. A malformed or null urlImage throws
        // MalformedURLException from new URL, which the generic handler logs.
        return bitmap;
    }

    public static Bitmap loadBitmapFromFile(String file) {
        Logger.log("ImageBusiness", "getImageBitmapFromFile: " + file);
        Bitmap bitmap = null;
        try {
            File imgFile = new File(file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Default Options decode the file at full resolution with no sampling, so a large
            // photo can raise OutOfMemoryError, which is caught and yields null. decodeFile also
            // returns null for a missing or undecodable file, and a null path fails in new File
            // and is logged.
            bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
        } catch (IllegalArgumentException e) {
            Logger.error("ImageBusiness", e);
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
        return bitmap;
    }


    public static void loadMediaAvatar(ImageView bgImage) {
        // Shows the fixed media avatar, rounded like other loadDrawableResource calls.
        loadDrawableResource(bgImage, R.drawable.df_avatar_media);
    }

    public static void loadImageWithDefault(String url, ImageView img) {
        if (TextUtils.isEmpty(url)) {
            // For an empty url, randomPlaceholder gives df_video, shown rounded through
            // loadDrawableResource.
            loadDrawableResource(img, randomPlaceholder());
        } else {
            BaseRequestOptions options = new RequestOptions()
                    .error(R.drawable.df_image_home_21_9)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate().dontAnimate().centerCrop();
            try {
                int width = img.getWidth();
                int height = img.getHeight();
                if (width > 0 && height > 0) {
                    // RequestOptions created with new are mutable, so override changes options in
                    // place and the ignored return value loses nothing.
                    options.override(width, height);
                }
                // img is not null-checked on this branch. A null view fails at getWidth inside the
                // try, and the error is only logged.
                Glide.with(img.getContext())
                        .load(url)
                        .apply(options)
                        .into(img);
            } catch (OutOfMemoryError e) {
                Logger.error("ImageBusiness", e);
            } catch (IllegalArgumentException ex) {
                Logger.error("ImageBusiness", ex);
            } catch (Exception ex) {
                Logger.error("ImageBusiness", ex);
            }
        }
    }

    /**
     * An empty url shows df_album_r. radius goes to RoundedCornersTransformation with 0 as the second argument.
     */
    public static void loadAlbumRounded(ImageView bgImage, String url, long rPlaceHolder, int radius) {
        if (TextUtils.isEmpty(url)) {
            loadDrawableResource(bgImage, albumRoundPlaceholder(rPlaceHolder));
        } else {
            // The error drawable is df_album and the placeholder is df_album_r, on loadImageCore's
            // transformation branch.
            loadUrlWithTransform(bgImage, url, R.drawable.df_album, albumRoundPlaceholder(rPlaceHolder), new RoundedCornersTransformation(radius, 0));
        }
    }

    public static void loadPlaylistGrid(List<String> imageUrls, ImageView img_art_work_of_queue, ImageView img_art_work_of_queue_1, ImageView img_art_work_of_queue_2, ImageView img_art_work_of_queue_3, View rl_album_playlist_empty) {
        // All five views must be non-null. If any is missing, nothing changes, not even
        // visibility.
        if (img_art_work_of_queue == null || img_art_work_of_queue_1 == null || img_art_work_of_queue_2 == null || img_art_work_of_queue_3 == null || rl_album_playlist_empty == null)
            return;
        // A null or empty list shows one view with the rounded album placeholder, through
        // loadAlbumImage with an empty url. The other three views and rl_album_playlist_empty are
        // hidden.
        if (ListUtils.isEmpty(imageUrls)) {
            rl_album_playlist_empty.setVisibility(View.GONE);
            img_art_work_of_queue.setVisibility(View.VISIBLE);
            img_art_work_of_queue_1.setVisibility(View.GONE);
            img_art_work_of_queue_3.setVisibility(View.GONE);
            img_art_work_of_queue_2.setVisibility(View.GONE);
            loadAlbumImage(img_art_work_of_queue, "");
            return;
        }
        // Four or more urls fill a 2x2 grid from the first four entries: the first view gets
        // top-left, _1 top-right, _2 bottom-right and _3 bottom-left. Extra urls are ignored, so a
        // list of 7 still shows entries 0 to 3. rl_album_playlist_empty is visible only in this
        // case.
        if (imageUrls.size() >= 4) {
            rl_album_playlist_empty.setVisibility(View.VISIBLE);
            img_art_work_of_queue.setVisibility(View.VISIBLE);
            img_art_work_of_queue_1.setVisibility(View.VISIBLE);
            img_art_work_of_queue_3.setVisibility(View.VISIBLE);
            img_art_work_of_queue_2.setVisibility(View.VISIBLE);
            loadTopLeftCornerImage(img_art_work_of_queue, imageUrls.get(0));
            loadTopRightCornerImage(img_art_work_of_queue_1, imageUrls.get(1));
            loadBottomRightCornerImage(img_art_work_of_queue_2, imageUrls.get(2));
            loadBottomLeftCornerImage(img_art_work_of_queue_3, imageUrls.get(3));
        } else {
            // One to three urls show only the first url, as a single album image. For example, a
            // list of 3 shows imageUrls.get(0) and hides the other three views.
            rl_album_playlist_empty.setVisibility(View.GONE);
            img_art_work_of_queue.setVisibility(View.VISIBLE);
            img_art_work_of_queue_1.setVisibility(View.GONE);
            img_art_work_of_queue_3.setVisibility(View.GONE);
            img_art_work_of_queue_2.setVisibility(View.GONE);
            loadAlbumImage(img_art_work_of_queue, imageUrls.get(0));
        }
    }

    public static void loadSongImageRounded(ImageView bgImage, String url, int radius) {
        if (TextUtils.isEmpty(url)) {
            loadDrawableResource(bgImage, randomAlbumPlaceholder());
        } else {
            // The error drawable is df_song_two_player and the placeholder is df_album_r. The
            // corners are rounded with the given radius and no margin.
            loadUrlWithTransform(bgImage, url, R.drawable.df_song_two_player, randomAlbumPlaceholder(), new RoundedCornersTransformation(radius, 0));
        }

    }

    /**
     * No try/catch here, so exceptions from building the request reach the caller. The request is
     * built from ApplicationController.getInstance() rather than the view's context.
     */
    public static void loadCenteredImage(String url, ImageView bgImage) {
        RequestOptions options = new RequestOptions()
                .error(R.drawable.df_image_home_16_9)
                .placeholder(R.drawable.df_image_home_16_9)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // The application context is not tied to an activity lifecycle. The request is therefore
        // not paused or cleared when a screen stops; it runs until it finishes or the view gets a
        // new request.
        Glide.with(ApplicationController.getInstance())
                .load(url)
                .apply(options)
                .centerCrop()
                .transform(ApplicationController.getInstance().getRoundedCorners())
                .into(bgImage);
    }

    public static void loadImage21x9WithUserAgent(String url, ImageView img) {
        if (img == null) {
            return;
        }
        try {
            // A null url becomes an empty string, which GlideUrl rejects with
            // IllegalArgumentException. That exception is caught and logged, so nothing loads and
            // the view keeps its previous content.
            String imageUrl = url == null ? "" : url;
            LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder();
            // Every request here carries the same fixed User-Agent header. GlideUrl's cache key is
            // the url string alone, so the header does not separate cache entries from loads of
            // the same url made without it.
            headersBuilder.addHeader("User-Agent", "your-user-agent");
            LazyHeaders headers = headersBuilder.build();
            GlideUrl glideUrl = new GlideUrl(imageUrl, headers);
            BaseRequestOptions options = new RequestOptions()
                    .error(R.drawable.df_image_home_21_9)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate().dontAnimate().centerCrop();
            int width = img.getWidth();
            int height = img.getHeight();
            if (width > 0 && height > 0) {
                // override changes the unlocked options in place, as in loadImageWithDefault.
                options.override(width, height);
            }
            Glide.with(img.getContext())
                    .load(glideUrl)
                    .apply(options)
                    .into(img);
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    public static void showAndLoadImage(ImageView img, String url) {
        if (img == null) return;
        if (TextUtils.isEmpty(url)) {
            // An empty url hides the view instead of showing a placeholder. A url makes the view
            // visible and loads with 0 for both the error and placeholder ids, through
            // loadImageCore's plain branch.
            img.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);
            ImageBusiness.loadImageCore(img, url, 0, 0, null);
        }
    }

    /**
     * A null view or path does nothing. The request is built from ApplicationController.getInstance(),
     * and the path is given as a string.
     */
    public static void loadRoundedImage(ImageView imgView, String filePath) {
        if (imgView == null || filePath == null) return;
        try {
            // CenterCrop runs before the rounded corners, so the corners are cut on the cropped
            // image that fits the view rather than on the full source. Like loadCenteredImage, the
            // request is not bound to a screen's lifecycle.
            Glide.with(ApplicationController.getInstance())
                    .asBitmap()
                    .load(filePath)
                    .transition(BitmapTransitionOptions.withCrossFade(500))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .transform(new Transformation[]{new CenterCrop(),
                                    ApplicationController.getInstance().getRoundedCorners()})
                            .placeholder(R.drawable.df_image_home_16_9))
                    .into(imgView);
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    /**
     * Resources loaded here always get getRoundedCorners() applied.
     */
    public static void loadDrawableResource(ImageView img, int drawableId) {
        if (img == null) return;
        loadResourceImage(img, drawableId, ApplicationController.getInstance().getRoundedCorners());
    }

    public static void loadUrlWithPlaceholders(ImageView img, String url, int errorPlaceholder, int fallbackPlaceholder) {
        if (img == null) return;
        // The rounded-corner transformation sends loadImageCore down its centerCrop-and-transform
        // branch. errorPlaceholder becomes Glide's error drawable and fallbackPlaceholder its
        // loading placeholder.
        loadImageCore(img, url, errorPlaceholder, fallbackPlaceholder, ApplicationController.getInstance().getRoundedCorners());
    }

    protected static void loadUrlWithTransform(ImageView img, String url, int errorPlaceholder, int fallbackPlaceholder, Transformation transformation) {
        if (img == null) return;
        // Same as above, but with the caller's transformation; a null one selects loadImageCore's
        // plain branch.
        loadImageCore(img, url, errorPlaceholder, fallbackPlaceholder, transformation);
    }

    private static int randomPlaceholder() {
        // A new Random is created on each call. nextInt(10) gives 0 to 9, which videoPlaceholder
        // resolves to df_video.
        return videoPlaceholder(new Random().nextInt(10));
    }

    private static int randomAlbumPlaceholder() {
        // Resolves through albumRoundPlaceholder to df_album_r.
        return albumRoundPlaceholder(new Random().nextInt(10));
    }

    private static int random16x9Placeholder() {
        // Resolves through image16x9Placeholder to df_image_home_16_9.
        return image16x9Placeholder(new Random().nextInt(10));
    }

    /**
     * The CheckResult suppression covers builder calls whose return value is ignored. The options
     * are new and mutable, so each of those calls still changes them in place.
     */
    @SuppressLint("CheckResult")
    private static void loadImageWithPlaceholders(ImageView img, String url, int error, int placeholder) {
        if (img == null) return;
        if (TextUtils.isEmpty(url)) {
            if (error > 0) { //neu co res error uu tien load res error
                loadResourceImage(img, error);
            } else if (placeholder > 0) { //neu khong co res error thi rotation bang res placeholder
                loadResourceImage(img, placeholder);
            }
            // When both ids are 0 or less, the method returns without touching the view.
            return;
        }
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        if (error > 0) {
            options.error(error);
        }

        if (placeholder > 0) {
            options.placeholder(placeholder);
        }
        try {
            // The fixed sizes are chosen by comparing the error id. The branch therefore depends
            // on which drawable the caller passes: the poster drawable from loadPosterImageByUrl,
            // for example, falls through to the view size, or to no override before layout.
            int width = img.getWidth();
            int height = img.getHeight();
            // the home image defaults get fixed sizes, the rest the view size
            if (error == R.drawable.df_image_home_21_9)
                options.override(640, 274);
            else if (error == R.drawable.df_image_home_16_9)
                options.override(640, 360);
            else if (error == R.drawable.df_image_home)
                options.override(300, 300);
            else if (width > 0 && height > 0) {
                options.override(width, height);
            }
            options.priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate().dontAnimate().centerCrop().clone();
            // asBitmap decodes the url to a Bitmap, and into(img) sets it as the view's image.
            Glide.with(img.getContext())
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .into(img);
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    @SuppressLint("CheckResult")
    public static void loadImageWithSizeAndTransform(ImageView img, String url, int error, int placeholder, int mSizeWidth, int mSizeHeight, Transformation multiTransformation) {
        if (img == null) return;
        try {
            Context context = img.getContext();
            // url is treated as a local file path and turned into a file Uri. A null url throws
            // from new File, and the error is only logged.
            Uri uri = Uri.fromFile(new File(url));
            // Only a 0x0 request falls back to the measured size. With one side 0, as in 0x200,
            // neither the measured values nor an override apply, because the check below needs
            // both sides positive.
            if ((mSizeWidth == 0) && (mSizeHeight == 0)) {
                mSizeWidth = img.getMeasuredWidth();
                mSizeHeight = img.getMeasuredHeight();
            }
            BaseRequestOptions options = new RequestOptions()
                    .error(error)
                    .placeholder(placeholder)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            if (mSizeWidth > 0 && mSizeHeight > 0) {
                options.override(mSizeWidth, mSizeHeight);
            }
            if (multiTransformation == null) {
                // Without a transformation, the image cross-fades in over 500 ms, and Glide falls
                // back to the view's scaleType.
                Glide.with(context)
                        .load(uri)
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .into(img);
            } else {
                // With a transformation, centerCrop, dontAnimate and the transformation are set on
                // options in place before options is applied.
                options.centerCrop().dontAnimate()
                        .transform(multiTransformation);
                DrawableTransitionOptions transition = new DrawableTransitionOptions();
                DrawableCrossFadeFactory.Builder crossFadeBuilder = new DrawableCrossFadeFactory.Builder();
                crossFadeBuilder.setCrossFadeEnabled(true);
                transition.crossFade(crossFadeBuilder);
                DrawableTransitionOptions.withCrossFade(500);
                Glide.with(context)
                        .load(uri)
                        .apply(options)
                        .transition(transition)
                        .into(img);
            }
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    @SuppressLint("CheckResult")
    public static void loadResourceImage(ImageView img, int resId) {
        if (img == null) return;
        try {
            int width = img.getWidth();
            int height = img.getHeight();
            Context context = img.getContext();
            BaseRequestOptions options = new RequestOptions()
                    .priority(Priority.HIGH)
                    .dontAnimate().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // The override keeps a large drawable from being decoded beyond the laid-out view
            // size.
            if (width > 0 && height > 0) {
                options.override(width, height);
            }
            Glide.with(context)
                    .load(Integer.valueOf(resId))
                    .apply(options.clone())
                    .into(img);
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    /**
     * 150 is passed to BlurTransformation in both branches, and ic_call_blur goes to both c and a. Only
     * the size differs between the branches.
     */
    public static void loadBlurredImage(ImageView img, String url) {
        if (img == null) {
            return;
        }
        try {
            Context context = img.getContext();
            int imgWidth = img.getWidth();
            int imgHeight = img.getHeight();
            RequestOptions options;
            if (imgWidth > 0 && imgHeight > 0) {
                options = new RequestOptions()
                        .override(imgWidth, imgHeight)
                        .error(R.drawable.ic_call_blur)
                        .placeholder(R.drawable.ic_call_blur)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .transform(new BlurTransformation(150));
            } else {
                options = new RequestOptions()
                        .priority(Priority.HIGH)
                        .error(R.drawable.ic_call_blur)
                        .placeholder(R.drawable.ic_call_blur)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .transform(new BlurTransformation(150));
            }
            // asBitmap with BitmapTransitionOptions.withCrossFade() fades the blurred bitmap in
            // over Glide's default duration. The blur transformation is part of the cache key, so
            // this result is stored apart from unblurred loads of the same url.
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .into(img);
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    protected static void loadResourceImage(ImageView img, int resId, Transformation multiTransformation) {
        if (img == null) return;
        try {
            int width = img.getWidth();
            int height = img.getHeight();
            Context context = img.getContext();
            if (width > 0 && height > 0) {
                // bitmapTransform makes the given transformation the only one, so, unlike
                // loadImageCore, no centerCrop runs before it. The corner loaders use this path
                // for their empty-url drawables.
                RequestOptions options = RequestOptions.bitmapTransform(multiTransformation)
                        .override(width, height)
                        .priority(Priority.HIGH)
                        .dontAnimate().dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .clone();
                Glide.with(context)
                        .load(Integer.valueOf(resId))
                        .apply(options)
                        .into(img);
            } else {
                RequestOptions options = RequestOptions.bitmapTransform(multiTransformation)
                        .priority(Priority.HIGH)
                        .dontAnimate().dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .clone();
                Glide.with(context)
                        .load(Integer.valueOf(resId))
                        .apply(options)
                        .into(img);
            }
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    /**
     * No null check: a null img throws inside the try and is only logged. Unlike
     * loadResourceImage, this has no a(DiskCacheStrategy.RESOURCE) call.
     */
    public static void loadResourceNoSize(ImageView img, int resId) {
        try {
            Context context = img.getContext();
            int width = img.getWidth();
            int height = img.getHeight();
            // centerCrop is set here for resources, whereas loadResourceImage leaves scaling to
            // the view's scaleType.
            BaseRequestOptions options = new RequestOptions()
                    .priority(Priority.HIGH)
                    .dontAnimate().dontAnimate().centerCrop().clone();
            BaseRequestOptions sizedOptions = width > 0 && height > 0 ? options.override(width, height) : options;

            Glide.with(context)
                    .load(Integer.valueOf(resId))
                    .apply(sizedOptions)
                    .into(img);
        } catch (OutOfMemoryError e) {
            Logger.error("ImageBusiness", e);
        } catch (IllegalArgumentException ex) {
            Logger.error("ImageBusiness", ex);
        } catch (Exception ex) {
            Logger.error("ImageBusiness", ex);
        }
    }

    private static int profilePlaceholder(int position) {
        return R.drawable.df_profile;
    }

    private static int albumRoundPlaceholder(long position) {
        return R.drawable.df_album_r;
    }

    private static int videoRoundPlaceholder(long position) {
        return R.drawable.df_video_r;
    }

    private static int albumPlaceholder(long position) {
        return R.drawable.df_album;
    }

    private static int videoPlaceholder(long position) {
        return R.drawable.df_video;
    }

    private static int image16x9Placeholder(long position) {
        return R.drawable.df_image_home_16_9;
    }

    public static void loadSlideByIndex(String url, ImageView img, int position) {
        if (TextUtils.isEmpty(url)) {
            // An empty url shows df_profile without rounding. Otherwise df_slide is the error
            // drawable and df_profile the placeholder, on loadImageCore's plain branch.
            loadResourceImage(img, profilePlaceholder(position));
        } else {
            loadImageCore(img, url, R.drawable.df_slide, profilePlaceholder(position), null);
        }
    }

    public static void loadSlideWithBitmapIndex(ImageView img, String url, int position) {
        if (TextUtils.isEmpty(url)) {
            // Identical to loadSlideByIndex, with the url and view arguments swapped.
            loadResourceImage(img, profilePlaceholder(position));
        } else {
            loadImageCore(img, url, R.drawable.df_slide, profilePlaceholder(position), null);
        }
    }

    public static void loadSlideWithPosition(String url, ImageView img, int position) {
        if (TextUtils.isEmpty(url)) {
            // Like loadSlideByIndex, but df_video is both the empty-url drawable and the loading
            // placeholder.
            loadResourceImage(img, videoPlaceholder(position));
        } else {
            loadImageCore(img, url, R.drawable.df_slide, videoPlaceholder(position), null);
        }
    }

    public static void loadImageWithShadowPlaceholder(String url, ImageView img, int position) {
        if (TextUtils.isEmpty(url)) {
            // Like loadSlideByIndex, but tab_shadow is the error drawable.
            loadResourceImage(img, profilePlaceholder(position));
        } else {
            loadImageCore(img, url, R.drawable.tab_shadow, profilePlaceholder(position), null);
        }
    }

    public static void loadVideoThumbnail(String url, ImageView bgImage) {
        if (TextUtils.isEmpty(url)) {
            // An empty url shows df_video, rounded. Otherwise df_video is both the error drawable
            // and, through randomPlaceholder, the loading placeholder.
            loadDrawableResource(bgImage, randomPlaceholder());
        } else {
            loadUrlWithPlaceholders(bgImage, url, R.drawable.df_video, randomPlaceholder());
        }
    }

    public static void loadPosterImage(String url, ImageView img) {
        if (TextUtils.isEmpty(url)) {
            // An empty url shows df_video, not the poster drawable. Otherwise the poster drawable
            // is the error drawable and df_image_home_16_9 the placeholder, with app-wide
            // rounding.
            loadDrawableResource(img, randomPlaceholder());
        } else {
            loadUrlWithPlaceholders(img, url, R.drawable.df_image_home_poster, random16x9Placeholder());
        }
    }

    public static void loadImageRandomPlaceholder16x9(String url, ImageView img) {
        if (TextUtils.isEmpty(url)) {
            // Same as loadPosterImage, except that df_image_home_16_9 is the error drawable.
            loadDrawableResource(img, randomPlaceholder());
        } else {
            loadUrlWithPlaceholders(img, url, R.drawable.df_image_home_16_9, random16x9Placeholder());
        }
    }

    public static void loadImage16x9Plain(ImageView img, String url) {
        // Same call as both loadImage16x9 overloads, so the fixed 640x360 decode size applies.
        loadImageWithPlaceholders(img, url,
                R.drawable.df_image_home_16_9, R.drawable.df_image_home_16_9);
    }

    public static void loadHomeImageIfNotEmpty(ImageView img, String url) {
        // Unlike loadHomeImage, an empty url leaves the view untouched. A url goes through
        // loadImageCore, so the size follows the view rather than the fixed 300x300.
        if (TextUtils.isEmpty(url)) return;
        loadImageCore(img, url, R.drawable.df_image_home, R.drawable.df_image_home, null);
    }

}
