/*
 * Shows a sticker message. bind parses a sticker id from the extra content and a media type from
 * the item id, then picks how to draw it: an ImageLoader still image; an ImageLoader sticker
 * lookup when the sticker manager does not know the sticker; or an animated GIF from a local file
 * when the sticker is a gif in a downloaded collection. playGif shows the still image at once and
 * swaps in the GIF 200 ms later, on the thread that called bind, unless the holder has been
 * rebound in the meantime.
 */
package com.jalrolix.mocha.holder.message;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.helper.image.ImageLoader;
import c.g.b.menu.Logger;
import app.call.StickerManager;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

public class VoiceStickerHolder extends MessageHolder {

    private static final String TAG = VoiceStickerHolder.class.getSimpleName();
    private ApplicationController app;
    private ChatMessage message;
    private ImageView imageView;
    private GifDrawable gifDrawable;
    private StickerManager stickerManager;

    /**
     * -1 marks a sticker id that could not be parsed.
     */
    private int stickerId = -1;
    private int mediaType = 0;


    public VoiceStickerHolder(ApplicationController app) {
        setContext(app);
        this.app = app;
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        // Reset on every bind, so a failed parse does not reuse the previous message's values.
        stickerId = -1;
        mediaType = 0;
        try {
            // A null or non-numeric extra content throws NumberFormatException. stickerId and
            // mediaType then stay at -1 and 0. mediaType (the item id, also a number) is only
            // read once stickerId has parsed.
            stickerId = Integer.valueOf(message.getExtraContent());
            mediaType = Integer.valueOf(message.getItemId());
        } catch (NumberFormatException e) {
            Logger.error(TAG, "Exception", e);
        }
        // An unparsed id still goes to displayStickerImage. For example, extra content "abc" gives
        // stickerId -1 and mediaType 0. Extra content of exactly "-1" takes this path too.
        if (stickerId == -1) {
            ImageLoader.getInstance(mContext).displayStickerImage(imageView, stickerId, mediaType);
        } else {
            stickerManager = app.getStickerManager();
            //find sticker
            final StickerItem sticker = stickerManager.findSticker(stickerId, mediaType);
            // The collection is looked up with the same stickerId, used as a server id.
            final StickerCollection collection = stickerManager.findCollectionByServerId(stickerId);
            // A sticker that is found but whose collection is missing or not downloaded falls to
            // the final branch and is drawn as a still image.
            if (sticker == null) {//khong tim thay sticker
                ImageLoader.getInstance(mContext).displaySticker(imageView, stickerId, mediaType);
            } else if (collection != null && collection.isDownloaded()) {// tìm thấy sticker trong pack đã tải về
                // The type must equal "gif" exactly; the comparison is case-sensitive.
                if (!TextUtils.isEmpty(sticker.getType()) && sticker.getType().equals("gif")) {
                    playGif(sticker);
                } else {
                    ImageLoader.getInstance(mContext).displayStickerImage(this.imageView, stickerId, mediaType);
                }
            } else {
                ImageLoader.getInstance(mContext).displayStickerImage(this.imageView, stickerId, mediaType);
            }
        }
    }

    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater layoutInflater) {
        View rootView = layoutInflater.inflate(R.layout.holder_voice_sticker_send, parent, false);
        initBaseView(rootView);
        imageView = (ImageView) rootView.findViewById(R.id.message_detail_file_item_content);
        rootView.setTag(this);
        setConvertView(rootView);
    }

    /**
     * The still image is shown first, so something is visible during the delay and also when the
     * sticker has no image path.
     */
    private void playGif(final StickerItem sticker) {
        ImageLoader.getInstance(mContext).displayStickerImage(this.imageView, stickerId, mediaType);
        if (TextUtils.isEmpty(sticker.getImagePath())) {
            return;
        }
        android.os.Handler handler = new android.os.Handler();
        // Captures the message bound now. If the holder is rebound within the 200 ms delay, the
        // runnable returns without touching the reused view.
        final ChatMessage boundMessage = message;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (boundMessage != message) {
                    return;
                }
                try {
                    Logger.debug(TAG, "Play gif");
                    gifDrawable = new GifDrawableBuilder().from(sticker.getImagePath()).build();
                    imageView.setImageDrawable(gifDrawable);
                    // In android-gif-drawable, a loop count of 0 means the animation repeats
                    // without end.
                    gifDrawable.setLoopCount(0);
                } catch (IOException e) {
                    Logger.error(TAG, "Exception", e);
                }
            }
        }, 200);
    }
}
