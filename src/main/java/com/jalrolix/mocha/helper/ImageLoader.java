/*
 * Shows chat media thumbnails and Keeng images in ImageViews through Glide. displayMessageMedia
 * picks its source by checking, in order: the requested size, the message's local file, then its
 * media url combined with the image domain. It falls back to image or video placeholder drawables
 * when none of these apply.
 */
package com.jalrolix.mocha.helper;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;

import app.model.message.MessageConstants;
import c.g.b.menu.Logger;

import java.io.File;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();
    /**
     * Public and static, so it can be read or replaced from outside getInstance.
     */
    public static ImageLoader instance;
    private ApplicationController app;

    public ImageLoader(ApplicationController application) {
        this.app = application;
    }

    /**
     * Lazily creates the shared instance; later calls ignore their argument.
     */
    public static synchronized ImageLoader getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new ImageLoader(application);
        }
        return instance;
    }

    public void displayMessageMedia(final ImageView imageView,
                                    ChatMessage message, int width, int height) {
        if (imageView == null || message == null) {
            return;
        }
        Logger.d(TAG, "width: " + width + " height: " + height);
        boolean isVideo = message.getMessageType() == MessageConstants.MessageType.shareVideo;
        int defaultResId = R.drawable.ic_images_default;
        if (isVideo) {
            defaultResId = R.drawable.ic_videos_default;
        }
        // A zero width or height gives no size to scale to, so only the default drawable for the
        // media type is loaded.
        if (width == 0 || height == 0) {
            Glide.
                    with(app).
                    load(defaultResId).
                    into(imageView);
        } else {
            // The local path is tried when the message has a file path and has status 4 or 8, or
            // was sent.
            if (!TextUtils.isEmpty(message.getFilePath()) &&
                    (message.getStatus() == 4
                            || message.getStatus() == 8
                            || message.getDirection() == MessageConstants.MessageDirection.send)) {
                String filePath = "";
                if (!TextUtils.isEmpty(message.getFilePath())) {
                    if (new File(message.getFilePath()).exists()) {
                        filePath = message.getFilePath();
                    } else if (new File("file://" + message.getFilePath()).exists()) {
                        filePath = "file://" + message.getFilePath();
                    } else {
                        if (!TextUtils.isEmpty(message.getMediaUrl())) {
                            String url = DomainConfig.getInstance(app).getImageV1Domain() + message.getMediaUrl();
                            Glide.
                                    with(app)
                                    .load(url)
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.ic_images_default)
                                            .fallback(R.drawable.ic_images_default)
                                            .override(width, height)
                                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                                            .fitCenter())
                                    .into(imageView);
                            return;
                        }
                    }
                }
                // Decodes the chosen file as a bitmap scaled to fit within width by height, with a
                // placeholder matching the media type.
                Glide.
                        with(app)
                        .asBitmap()
                        .load(Uri.fromFile(new File(filePath)))
                        .apply(new RequestOptions()
                                .placeholder(isVideo ? R.drawable.ic_videos_default : R.drawable.ic_images_default)
                                .fallback(isVideo ? R.drawable.ic_videos_default : R.drawable.ic_images_default)
                                .override(width, height)
                                .fitCenter())
                        .into(imageView);
            } else {
                // A sent image with no local path but a media url is loaded from the image domain.
                if (message.getMessageType() == MessageConstants.MessageType.image
                        && message.getDirection() == MessageConstants.MessageDirection.send
                        && TextUtils.isEmpty(message.getFilePath())
                        && !TextUtils.isEmpty(message.getMediaUrl())) {
                    String url = DomainConfig.getInstance(app).getImageV1Domain() + message.getMediaUrl();
                    Glide.
                            with(app).
                            load(url).
                            apply(new RequestOptions()
                                    .placeholder(R.drawable.ic_images_default)
                                    .fallback(R.drawable.ic_images_default)
                                    .override(width, height)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                                    .fitCenter())
                            .into(imageView);
                } else {
                    // Every other case sets a static placeholder directly, without Glide.
                    if (isVideo) {
                        imageView.setImageResource(R.drawable.ic_videos_default);
                    } else {
                        imageView.setImageResource(R.drawable.ic_images_default);
                    }
                }
            }
        }
    }

    /**
     * A null url shows the ic_keeng fallback, because Glide applies fallback to null models.
     */
    public void displayKeengImage(final ImageView imageView, String url) {
        Glide.
                with(app).
                load(url).
                apply(new RequestOptions()
                        .placeholder(R.drawable.ic_keeng)
                        .fallback(R.drawable.ic_keeng))
                .into(imageView);
    }
}
