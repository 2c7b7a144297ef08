package com.jalrolix.mocha.helper.image;

import app.call.AppSettings;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import c.g.b.menu.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.emoticon.EmoticonRepository;
import com.jalrolix.mocha.helper.sticker.StickerFiles;
import com.jalrolix.mocha.helper.AppConstants.StoragePaths;
import com.jalrolix.mocha.ui.image.ImageLoadTask;
import com.jalrolix.mocha.ui.image.ImageLoadTask.BitmapCallback;
import com.jalrolix.mocha.ui.image.ImageLoadTask.LoadListener;
import com.jalrolix.mocha.ui.imageview.AspectImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

/**
 * Keeps the application context, so the singleton never holds an Activity; all sizes are in pixels
 * and are fixed at construction, apart from the status-bar-dependent ones.
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();
    /**
     * Created lazily by getInstance; the Context passed on the first call decides the application,
     * and later Context arguments are ignored.
     */
    private static ImageLoader instance;

    private ApplicationController application;

    private Resources resources;
    /**
     * Built once in initOptions and shared by every call; every preset turns off hardware bitmaps
     * and uses the default decode format, and they differ in placeholder and fallback, crop mode
     * and disk cache strategy.
     */
    private RequestOptions defaultImageOptions, plainOptions, portraitDefaultOptions, gifOptions,
            videoOptions, stickerOptions, thumbnailMapOptions, videoThumbnailOptions, guestBookOptions,
            voiceStickerOptions, liveWallOptions, mediaContentOptions, discOptions, contentOptions, noCropOptions;
    /**
     * Filled by loadDisplayMetrics from the display and dimension resources, then capped, so none
     * of these overrides can exceed 1080 by 1920 pixels.
     */
    private int photoWidth, gridThumbnailSize, holderThumbnailHeight, emoticonSize, stickerSize, bigImageSize,
            bigImageHeight, screenWidth, screenHeight, thumbnailSize, usableHeight, scaledScreenWidth;

    /**
     * Zero also means the height is not known yet, which is why updateStatusBarHeight looks it up
     * only while the value is still zero.
     */
    private int statusBarHeight = 0;

    private ImageLoader(Context context) {
        new HashMap<>();
        // The cast fails with ClassCastException unless the application object is an
        // ApplicationController.
        application = (ApplicationController) context.getApplicationContext();
        // resources must be set before loadDisplayMetrics, because that method reads every
        // dimension through it.
        resources = application.getResources();
        loadDisplayMetrics();
        // initOptions comes last but does not depend on the sizes; the overrides are added per
        // call.
        initOptions();
    }

    private void computeScreenSize() {
        // Multiplying by 1.0 leaves the value unchanged, so usableHeight is screenHeight minus
        // statusBarHeight; for example, 1920 - 0 = 1920 before the status bar is known and 1920 -
        // 63 = 1857 after.
        usableHeight = (int) (1.0 * (screenHeight - statusBarHeight));
        scaledScreenWidth = (int) (1.0 * screenWidth);
    }

    private void computeImageSizes() {
        // 3/5 of the width in pixels, multiplied before dividing to keep integer precision. For
        // example, 1080 * 3 / 5 = 648. This reads application.getScreenShortSide(), not the capped
        // screenWidth, so only the 700 limit below bounds it.
        bigImageSize = application.getScreenShortSide() * 3 / 5;
        // K cần request nét hon max size hieenr thij nen cho load size nho lai
        bigImageSize = Math.min(bigImageSize, 700);
        // The height is the width times a fixed ratio, truncated; 648 * 1.6802 = 1088.77 gives
        // 1088, and the 700 cap gives 1176.
        bigImageHeight = (int) (bigImageSize * 1.6802f);
    }

    private void loadDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        // If the WindowManager is missing, dm keeps its zero fields, so screenWidth, screenHeight
        // and the sizes derived from them stay 0.
        if (wm != null)
            wm.getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // getDimension returns a float in pixels for the current density; the cast truncates it.
        stickerSize = (int) resources.getDimension(R.dimen.voice_sticker_size);
        emoticonSize = (int) resources.getDimension(R.dimen.emoticon_large_size);
        thumbnailSize = (int) resources.getDimension(R.dimen.image_thumbnail_size);
        photoWidth = (int) resources.getDimension(R.dimen.photo_width);
        gridThumbnailSize = (int) resources.getDimension(R.dimen.image_thumbnail_size);
        holderThumbnailHeight = (int) resources.getDimension(R.dimen.holder_thumbnail_location_height);

        // Caps keep decode sizes bounded on dense screens; for example, a 1440 x 2960 display
        // gives screenWidth 1080 and screenHeight 1920.
        stickerSize = Math.min(stickerSize, 700);
        emoticonSize = Math.min(emoticonSize, 700);
        thumbnailSize = Math.min(thumbnailSize, 700);
        photoWidth = Math.min(photoWidth, 700);
        screenWidth = Math.min(screenWidth, 1080);
        screenHeight = Math.min(screenHeight, 1920);
        gridThumbnailSize = Math.min(gridThumbnailSize, 640);
        holderThumbnailHeight = Math.min(holderThumbnailHeight, 370);

        // The derived sizes must be computed after the caps, so that usableHeight and
        // scaledScreenWidth use the capped width and height.
        computeScreenSize();
        computeImageSizes();
    }

    private void initOptions() {
        // Fallback is what Glide shows when the model is null, such as the null that resolveUrl
        // returns for an empty path. This preset skips the disk cache entirely, while the others
        // use RESOURCE.
        defaultImageOptions = new RequestOptions().placeholder(R.drawable.ic_images_default).fallback(R.drawable.ic_images_default).dontTransform().disallowHardwareConfig().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        // Differs from defaultImageOptions only by caching decoded resources on disk; it still
        // center-crops.
        noCropOptions = new RequestOptions().placeholder(R.drawable.ic_images_default).fallback(R.drawable.ic_images_default).dontTransform().disallowHardwareConfig().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        portraitDefaultOptions = new RequestOptions().placeholder(R.drawable.ic_images_defaul_portrait).fallback(R.drawable.ic_images_defaul_portrait).dontTransform().disallowHardwareConfig().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        guestBookOptions = new RequestOptions().placeholder(R.color.bg_guest_book_item).fallback(R.color.bg_guest_book_item).dontTransform().disallowHardwareConfig().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        thumbnailMapOptions = new RequestOptions().placeholder(R.drawable.ic_thumbnail_maps_default).fallback(R.drawable.ic_thumbnail_maps_default).dontTransform().disallowHardwareConfig().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        // Has no placeholder or fallback, so the view's existing content or a load listener
        // decides what shows while loading or on failure.
        plainOptions = new RequestOptions().dontTransform().disallowHardwareConfig().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        // fitCenter keeps the whole sticker visible instead of cropping it; with no disk caching,
        // each load decodes again from the source.
        stickerOptions = new RequestOptions().placeholder(R.drawable.ic_sticker_default).fallback(R.drawable.ic_sticker_default).dontTransform().disallowHardwareConfig().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        // Has no transformation at all, so the image is neither cropped nor fitted by Glide, and
        // there is no placeholder.
        gifOptions = new RequestOptions().dontTransform().disallowHardwareConfig().diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);// khong spesize;
        videoOptions = new RequestOptions().placeholder(R.drawable.ic_videos_default).fallback(R.drawable.ic_videos_default).dontTransform().disallowHardwareConfig().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        videoThumbnailOptions = new RequestOptions().placeholder(R.drawable.ic_videos_default).fallback(R.drawable.ic_videos_default).dontTransform().disallowHardwareConfig().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        voiceStickerOptions = new RequestOptions().placeholder(R.drawable.ic_voice_sticker).fallback(R.drawable.ic_voice_sticker).dontTransform().disallowHardwareConfig().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        liveWallOptions = new RequestOptions().placeholder(R.drawable.ic_lw_default).fallback(R.drawable.ic_lw_default).dontTransform().disallowHardwareConfig().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        contentOptions = new RequestOptions().placeholder(R.color.bg_onmedia_content_item).fallback(R.color.bg_onmedia_content_item).dontTransform().disallowHardwareConfig().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        discOptions = new RequestOptions().placeholder(R.drawable.bg_song_disc).fallback(R.drawable.bg_song_disc).dontTransform().disallowHardwareConfig().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
        mediaContentOptions = new RequestOptions().placeholder(R.color.bg_onmedia_content_item).fallback(R.color.bg_onmedia_content_item).dontTransform().disallowHardwareConfig().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.DEFAULT).skipMemoryCache(false);
    }

    public void displayThumbnail(ImageView imageView, String path) {
        // The thumbnail uses the sticker preset, so it is fitted rather than cropped into a
        // thumbnailSize square.
        RequestOptions options = stickerOptions.override(thumbnailSize, thumbnailSize);
        Glide.with(ApplicationController.getInstance()).load(path).apply(options).into(imageView);
    }

    public void displayMediaContent(ImageView imageView, String path) {
        // No override here, so Glide sizes the request from the target view.
        Glide.with(ApplicationController.getInstance()).load(path).apply(mediaContentOptions).into(imageView);
    }

    public void displayVoiceSticker(ImageView imageView, String stickerUrl) {
        Glide.with(ApplicationController.getInstance()).load(stickerUrl).apply(voiceStickerOptions).into(imageView);
    }

    public void displayMapThumbnail(ImageView imageView) {
        // Loads a bundled drawable, so only the map preset's center crop and placeholder apply.
        Glide.with(ApplicationController.getInstance()).load(R.drawable.ic_thumb_map).apply(thumbnailMapOptions).into(imageView);
    }

    public void displayPhoto(String filePath, ImageView photoImageView) {
        // An empty path resolves to null, which makes Glide show the ic_images_default fallback.
        String url = resolveUrl(filePath);
        // Uses a photoWidth square, capped at 700 pixels.
        RequestOptions options = defaultImageOptions.override(photoWidth, photoWidth);
        Glide.with(ApplicationController.getInstance()).load(url).apply(options).into(photoImageView);
    }

    public void displayVideo(String url, ImageView videoImageView) {
        RequestOptions options = videoOptions.override(photoWidth, photoWidth);
        Glide.with(ApplicationController.getInstance()).load(url).apply(options).into(videoImageView);
    }

    public static synchronized ImageLoader getInstance(Context context) {
        // The method is synchronized, so concurrent first calls cannot build two instances.
        if (instance == null)
            instance = new ImageLoader(context);
        return instance;
    }

    public void displayDefaultThumbnail(String fileName, ImageView sView) {
        // Unlike displayThumbnail, this center-crops and caches the decoded result on disk.
        RequestOptions options = noCropOptions.override(thumbnailSize, thumbnailSize);
        Glide.with(ApplicationController.getInstance()).load(fileName).apply(options).into(sView);
    }

    public void displayImage(ImageView v, String url) {
        // A null listener means no callbacks; the size and preset are those of
        // displayWithListener.
        displayWithListener(v, url, null);
    }

    private void downloadStickerAndDisplay(final ImageView view, final int collectionId, final int stickerId) {
        // This is the remote image location for the sticker; when it is empty, nothing is
        // downloaded and the view is left unchanged.
        String stickerItemUrl = StickerFiles.getStickerImagePath(application, collectionId, stickerId);
        Logger.log(TAG, "stickerItemUrl: " + stickerItemUrl);
        if (TextUtils.isEmpty(stickerItemUrl)) {
            return;
        }
        // download the sticker, save it as png and show the saved file
        new ImageLoadTask(new BitmapCallback() {
            // Runs only once the network fetch has produced a bitmap. A null bitmap, a failure or
            // a write error leaves the view without a sticker, because both failure callbacks are
            // empty.
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    FileOutputStream fOutputStream = null;
                    try {
                        File dir = StickerFiles.getStickerDir(collectionId);
                        // The file is named after the sticker id inside its collection directory;
                        // for example, sticker 12 becomes 12.png.
                        File file = new File(dir + "/" + stickerId + ".png");
                        fOutputStream = new FileOutputStream(file);
                        // PNG is lossless, so Android ignores the quality value of 80.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 80, fOutputStream);
                        if (view != null) {
                            RequestOptions options = stickerOptions.override(stickerSize, stickerSize);
                            // Reloads by way of getStickerPath instead of using the bitmap in
                            // memory. For a sticker that is not marked downloaded, that path is
                            // the .Sticker/<collection>/<id>.png location.
                            Glide.with(ApplicationController.getInstance()).load(getStickerPath(collectionId, stickerId)).apply(options).into(view);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "Exception", e);
                    } finally {
                        // The finally block closes the stream on both the success and the
                        // exception paths; a close error is only logged.
                        if (fOutputStream != null) {
                            try {
                                fOutputStream.close();
                            } catch (IOException e) {
                                Logger.error(TAG, "Exception", e);
                            }
                        }
                    }
                }
            }

            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoadFailed(String url, GlideException e) {
            }
        }).fetchBitmap(stickerItemUrl, stickerOptions);
    }

    public void displaySticker(ImageView imageView, final int collectionId, final int stickerId) {
        // Unlike getStickerPath, this always asks StickerFiles for the path and never checks
        // whether a local copy exists.
        String stickerImagePath = StickerFiles.getStickerImagePath(application, collectionId, stickerId);
        Logger.d(TAG, "displayStickerOnNetwork " + "collectionId " + collectionId + " itemId " + stickerId + " stickerPath " + stickerImagePath);
        RequestOptions options = stickerOptions.override(stickerSize, stickerSize);
        Glide.with(ApplicationController.getInstance()).load(stickerImagePath).apply(options).into(imageView);
    }

    public void displayWithSize(ImageView v, String url, int width, int height) {
        RequestOptions options = discOptions.override(width, height);
        Glide.with(ApplicationController.getInstance()).load(url).apply(options).into(v);
    }

    public void updateStatusBarHeight(Resources res) {
        // The lookup happens only once; after a non-zero height is found, later calls return at
        // once.
        if (statusBarHeight == 0) {
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the system dimen does not exist, and the height then
            // stays 0.
            if (resourceId > 0) {
                statusBarHeight = res.getDimensionPixelSize(resourceId);
                // Recomputes usableHeight with the new status bar height; bigImageSize and the
                // capped sizes do not change.
                computeScreenSize();
            }
        }
    }

    public void displayGifSticker(ImageView imageView, String url) {
        // The url must be a path relative to the file domain, because it is appended directly; an
        // absolute URL would give a wrong address.
        String urlGifSticker = DomainConfig.getInstance(application).getFileV1Domain() + url;
        Logger.d(TAG, "URL GIF sticker: " + urlGifSticker);
        RequestOptions options = stickerOptions.override(stickerSize, stickerSize);
        Glide.with(ApplicationController.getInstance()).load(urlGifSticker).apply(options).into(imageView);
    }

    private String getStickerPath(int collectionId, int stickerId) {
        String stickerPath;
        // A collection id of -1 marks emoticon stickers bundled in the app assets and looked up by
        // sticker id alone.
        if (collectionId == -1) {
            StickerItem selectedEmoStickerColection = EmoticonRepository.getStickerItem(stickerId);
            if (selectedEmoStickerColection != null) {
                stickerPath = "file:///android_asset/" + selectedEmoStickerColection.getImagePath();
            } else {
                // The empty string is the "not found" signal that displayStickerImage uses to
                // switch to loading from the network.
                stickerPath = "";
            }
        } else {
            StickerItem stickerItem = application.getStickerManager().findSticker(collectionId, stickerId);
            // The stored image path is used only when the sticker is marked downloaded and has a
            // non-empty path.
            if (stickerItem != null && stickerItem.isDownloaded() && !TextUtils.isEmpty(stickerItem.getImagePath())) {
                stickerPath = "file://" + stickerItem.getImagePath();
            } else {
                stickerPath = "file://" + StoragePaths.ROOT_PATH + "/.Sticker/" + collectionId + "/" + stickerId + ".png";
            }
        }
        return stickerPath;
    }

    public void displayLocalSticker(ImageView imgSticker, String localUrl) {
        if (!TextUtils.isEmpty(localUrl) && new File("file://" + localUrl).exists()) {
            localUrl = "file://" + localUrl;
        }
        RequestOptions options = stickerOptions.override(stickerSize, stickerSize);
        Glide.with(ApplicationController.getInstance()).load(localUrl).apply(options).into(imgSticker);
    }

    public void loadImage(String url, int width, int height, BitmapCallback callback) {
        // guestBookOptions brings its colour placeholder, although the result goes to the callback
        // instead of a view.
        RequestOptions options = guestBookOptions.override(width, height);
        String urlImage = url;
        String urlFile = "file://" + url;
        File file = new File(urlFile);
        // Prefers a local copy when one exists and otherwise treats url as remote;
        // loadImageWithCallback makes no such check.
        if (file.exists()) {
            urlImage = urlFile;
        }
        new ImageLoadTask(callback).fetchBitmap(urlImage, options);
    }

    public void displaySizedImage(ImageView imageView, String url, int width, int height) {
        // contentOptions and mediaContentOptions share the same placeholder and settings, so this
        // matches displayMediaSized.
        RequestOptions options = contentOptions.override(width, height);
        Glide.with(ApplicationController.getInstance()).load(url).apply(options).into(imageView);
    }

    private String resolveUrl(String filePath) {
        // A null result makes Glide show the preset's fallback drawable.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String path;
        if (filePath.startsWith("assets:")) {
            path = filePath.replaceAll("assets:", "");
            return "file:///android_asset/" + path;
        }

        String urlFile = "file://" + filePath;
        File file = new File(urlFile);
        if (file.exists()) {
            return urlFile;
        }
        // Anything that is neither an asset nor an existing local file, such as an http URL, is
        // returned as it is.
        return filePath;
    }

    public void displayUriImage(ImageView imageView, String path) {
        String uri = EmoticonRepository.getEmoticonUri(path);

        RequestOptions options = stickerOptions.override(emoticonSize, emoticonSize);
        // The emoticon is fitted into an emoticonSize square using the sticker preset.
        Glide.with(ApplicationController.getInstance()).load(Uri.parse(uri)).apply(options).into(imageView);
    }

    public void displayImageMaybeLocal(String localUrl, ImageView v, boolean isVideo) {
        // Passing memoryOnly as false always gives a thumbnailSize load.
        displayImageOptions(localUrl, v, isVideo, false);
    }

    /**
     * @param isVideo    loads with the video placeholder at thumbnail size
     * @param memoryOnly loads at screen size instead of thumbnail size
     */
    public void displayImageOptions(String localUrl, ImageView v, boolean isVideo, boolean memoryOnly) {
        String url = localUrl;
        if (!TextUtils.isEmpty(url) && new File("file://" + url).exists()) {
            String urlFile = "file://" + url;
            url = urlFile;
        }
        // isVideo is checked first, so a call with both flags true still loads a video thumbnail
        // and ignores memoryOnly.
        if (isVideo) {
            RequestOptions options = videoThumbnailOptions.override(thumbnailSize, thumbnailSize);
            Glide.with(ApplicationController.getInstance()).load(url).apply(options).into(v);
        } else if (memoryOnly) {
            // The override is the capped screen size, at most 1080 by 1920, instead of a square.
            RequestOptions options = noCropOptions.override(screenWidth, screenHeight);
            Glide.with(ApplicationController.getInstance()).load(url).apply(options).into(v);
        } else {
            RequestOptions options = noCropOptions.override(thumbnailSize, thumbnailSize);
            Glide.with(ApplicationController.getInstance()).load(url).apply(options).into(v);
        }
    }

    public void displayMediaSized(ImageView imageView, String url, int width, int height) {
        RequestOptions options = mediaContentOptions.override(width, height);
        Glide.with(ApplicationController.getInstance()).load(url).apply(options).into(imageView);
    }

    public void displayScreenWidth(ImageView v, String url) {
        // Square at screen width; for example, 1080 by 1080 on a 1080-wide display.
        RequestOptions options = noCropOptions.override(screenWidth, screenWidth);
        Glide.with(ApplicationController.getInstance()).load(url).apply(options).into(v);
    }

    public void displayStickerImage(ImageView imgSticker, final int collectionId, final int itemId) {
        String stickerPath = getStickerPath(collectionId, itemId);
        Logger.d(TAG, "displayStickerImage " + "collectionId " + collectionId + " itemId " + itemId + " stickerPath " + stickerPath);
        // Only the -1 emoticon collection with an unknown sticker reaches this branch, because
        // getStickerPath never returns empty for other collections.
        if (TextUtils.isEmpty(stickerPath)) {
            // no local path, load from network
            displaySticker(imgSticker, collectionId, itemId);
        } else {
            // centerInside only scales down, so the sticker fits within the stickerSize square
            // without being enlarged.
            RequestOptions options = stickerOptions.override(stickerSize, stickerSize).centerInside();
            new ImageLoadTask(imgSticker, new LoadListener() {

                @Override
                public void onResourceReady() {
                }

                @Override
                public void onLoadCleared() {
                }

                @Override
                public void onLoadFailed(GlideException exception) {
                    // A failed local load starts the network download, which saves the PNG and
                    // then displays it.
                    downloadStickerAndDisplay(imgSticker, collectionId, itemId);
                }
            }).display(stickerPath, options);
        }
    }

    public void displayStickerItem(ImageView v, StickerItem stickerItem) {
        String path = stickerItem.getImagePath();
        // An item whose file is not found keeps its raw image path as the Glide model.
        if (!TextUtils.isEmpty(path) && new File("file://" + path).exists()) {
            path = "file://" + path;
        }
        RequestOptions options = stickerOptions.override(stickerSize, stickerSize);
        Glide.with(ApplicationController.getInstance()).load(path).apply(options).into(v);
    }

    public void displayWithListener(ImageView v, String url, LoadListener listener) {
        // For example, a 1080-wide short side gives 648 by 1088 under the portrait placeholder.
        RequestOptions options = portraitDefaultOptions.override(bigImageSize, bigImageHeight);
        new ImageLoadTask(v, listener).display(url, options);
    }

    public Bitmap loadBitmap(String path) {
        try {
            // get() blocks the caller until decoding finishes, and Glide rejects this call on the
            // main thread. The bitmap is at most bigImageSize pixels on each side.
            return Glide.with(application).asBitmap().load(path).submit(bigImageSize, bigImageSize).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        // Returns null after a failed or interrupted load, so callers must handle a missing
        // bitmap.
        return null;
    }

    public void displayGuestBookEmoticon(final ImageView imgEmoticon, String idResource, int width, int height) {
        Logger.d(TAG, "displayGuestBookEmo url: " + idResource);
        // idResource is passed to Glide as a string model, fitted into the given width and height.
        RequestOptions options = stickerOptions.override(width, height);
        Glide.with(ApplicationController.getInstance()).load(idResource).apply(options).into(imgEmoticon);
    }

    public void loadImageWithCallback(String url, int width, int height, BitmapCallback callback) {
        RequestOptions options = guestBookOptions.override(width, height);
        new ImageLoadTask(callback).fetchBitmap(url, options);
    }

    public void clearDiskCacheAsync(int size) {
        // Glide's disk cache clear must run off the main thread, so each call starts its own
        // thread.
        new Thread(() -> Glide.get(ApplicationController.getInstance()).clearDiskCache()).start();
    }

    public void clearDiskCache() {
        // Same work as clearDiskCacheAsync: a new thread per call, with no completion callback.
        new Thread(() -> Glide.get(ApplicationController.getInstance()).clearDiskCache()).start();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void displayThreadBackground(String url, final ImageView view) {
        if (TextUtils.isEmpty(url)) {
            url = AppSettings.getInstance(application).getDefaultBackgroundPath();
            // Keeps the stored default unless it is null or "-", and in both of those cases uses
            // the bundled white background.
            if (!(url != null & !"-".equals(url))) {
                url = "assets:bgfull/bg_default_white.jpg";
            }
        }

        Logger.log(TAG, "displayBackgroundOfThreadDetail: " + url);

        // Remote http and https URLs skip resolveUrl; every other value goes through the asset and
        // local-file mapping.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            url = resolveUrl(url);
        }
        int actionBarHeight = resources.getDimensionPixelSize(R.dimen.action_bar_height);
        // Fills the screen below the bars; for example, a long side of 2340 minus a status bar of
        // 80 minus an action bar of 144 gives a height of 2116.
        int height = application.getScreenLongSide() - application.getStatusBarHeight() - actionBarHeight;
        Logger.log(TAG, "displayBackgroundOfThreadDetail - height: " + height);
        RequestOptions options = plainOptions.override(application.getScreenShortSide(), height);
        new ImageLoadTask(view, new LoadListener() {
            @Override
            public void onResourceReady() {
            }

            @Override
            public void onLoadCleared() {

            }

            @Override
            public void onLoadFailed(GlideException error) {
                // The Handler is bound to the looper of the thread that runs the failure callback,
                // and it reloads the bundled default with the same size override.
                Handler handler = new Handler();
                handler.post(() -> Glide.with(ApplicationController.getInstance())
                        .load(resolveUrl("assets:bgfull/bg_default_white.jpg")).apply(options).into(view));
            }
        }).display(url, options);
    }

    public void clearImage(ImageView imgPreview) {
        Glide.with(application).clear(imgPreview);
    }

    public void displayBackgroundUrl(String url, BitmapCallback callback) {
        Logger.log(TAG, "displayBackgroundOfThreadDetail: " + url);
        // An empty url resolves to null, and plainOptions has no fallback, so the callback decides
        // what happens.
        url = resolveUrl(url);

        // Uses usableHeight, which still includes the status bar unless updateStatusBarHeight has
        // found its height.
        RequestOptions options = plainOptions.override(scaledScreenWidth, usableHeight);
        new ImageLoadTask(callback).fetchBitmap(url, options);
    }

    public void displayDrawableFallback(String url, final ImageView imageView, @DrawableRes int drawableResFall) {
        if (TextUtils.isEmpty(url)) {
            // An empty url shows the fallback drawable straight away, without starting any Glide
            // request.
            imageView.setImageResource(drawableResFall);
            Glide.with(application).clear(imageView);
        } else {
            new ImageLoadTask(imageView, new LoadListener() {
                @Override
                public void onResourceReady() {
                }

                @Override
                public void onLoadCleared() {
                    // The fallback drawable is shown again whenever the load is cleared or fails,
                    // because gifOptions has no placeholder or fallback of its own.
                    imageView.setImageResource(drawableResFall);
                }

                @Override
                public void onLoadFailed(GlideException e) {
                    imageView.setImageResource(drawableResFall);
                }
            }).display(url, gifOptions);
        }
    }

    public void displayWebViewImage(final View webViewLayout, final ImageView imageView, final WebView webView, String filter, final String url) {
        // The bitmap is fetched from filter, while url is only the page that the WebView opens
        // when the image is tapped.
        new ImageLoadTask(new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                // A tap loads the page and hides webViewLayout; until then the image and the
                // layout are both visible.
                imageView.setOnClickListener(view -> {
                    Logger.d(TAG, "WebView.loadUrl: " + url);
                    webView.loadUrl(url);
                    webViewLayout.setVisibility(View.GONE);
                });
                webViewLayout.setVisibility(View.VISIBLE);
            }

            // On failure the image and layout keep their current visibility.
            @Override
            public void onLoadFailed(String url, GlideException e) {

            }

            @Override
            public void onLoadStarted() {

            }
        }).fetchBitmap(filter, gifOptions);
    }

    public void displayAspectImage(AspectImageView ivCover, String previewImageUrl, int width, int height) {
        // Uses bare options with only a size override: no placeholder and no disk-cache choice, so
        // Glide's defaults apply.
        Glide.with(ApplicationController.getInstance())
                .load(previewImageUrl)
                .apply(new RequestOptions().override(width, height))
                .into(ivCover);
    }

    public void displaySquareImage(final ImageView imageView, String url, int size) {
        // Square version of displaySizedImage using the same content preset.
        RequestOptions options = contentOptions.override(size, size);
        Glide.with(ApplicationController.getInstance()).load(url).apply(options).into(imageView);
    }

    public void displayLiveWall(ImageView imageView, String url) {
        // No override, so Glide sizes the request from the view, with the live wall placeholder.
        Glide.with(ApplicationController.getInstance()).load(url).apply(liveWallOptions).into(imageView);
    }
}
