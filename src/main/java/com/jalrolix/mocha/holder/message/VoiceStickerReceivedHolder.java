/*
 * Shows a received sticker or gift message as an image, with an optional note asking the user to
 * download or update the sticker set. bind splits by message type. Gifts show a local file and
 * start a download through StickerManager; stickers are looked up by collection id and item id and
 * drawn through ImageLoader. For a gif sticker in a default or downloaded collection, an animated
 * drawable replaces the still image after a short delay.
 */
package com.jalrolix.mocha.holder.message;

import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.image.ImageLoader;

import app.call.StickerManager;
import c.g.b.menu.Logger;
import app.model.message.MessageConstants;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

public class VoiceStickerReceivedHolder extends MessageHolder {
    private static final String TAG = VoiceStickerReceivedHolder.class.getSimpleName();
    private StickerManager stickerManager;
    private ImageView stickerImage;
    private ChatMessage message;
    private TextView downloadNoteText;
    private GifDrawable gifDrawable;

    /**
     * Collection id and item id of the sticker bound now; -1 marks a collection id that could not
     * be read.
     */
    private int collectionId = -1;
    private int itemId = 0;

    public VoiceStickerReceivedHolder(ApplicationController mContext, boolean isSender) {
        this.isSent = isSender;
        setContext(mContext);
        stickerManager = mContext.getStickerManager();
    }

    /**
     * Leaves isSent at its default value.
     */
    public VoiceStickerReceivedHolder(ApplicationController mContext) {
        setContext(mContext);
        stickerManager = mContext.getStickerManager();
    }

    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater layoutInflater) {
        View itemView = layoutInflater.inflate(R.layout.holder_voice_sticker_received, parent, false);
        initBaseView(itemView);
        stickerImage = (ImageView) itemView.findViewById(R.id.message_detail_file_item_content);
        downloadNoteText = (TextView) itemView.findViewById(R.id.note_download);
        itemView.setTag(this);
        setConvertView(itemView);
    }

    @Override
    public void bind(Object item) {
        message = (ChatMessage) item;
        setBaseElements(item);
        downloadNoteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        if (message.getMessageType() == MessageConstants.MessageType.gift) {
            bindGift(message);
        } else {
            bindSticker(message);
        }
    }

    private void bindGift(ChatMessage message) {
        // Gifts never show the note. The image comes from the message's file path, and
        // startDownload is called on every bind of a gift.
        downloadNoteText.setVisibility(View.GONE);
        ImageLoader.getInstance(mContext).displayLocalSticker(stickerImage, message.getFilePath());
        stickerManager.startDownload(message);
    }

    private void bindSticker(ChatMessage message) {
        // get collectionid, itemid
        collectionId = -1;
        itemId = 0;
        try {
            // A null or non-numeric collection id throws NumberFormatException, which is caught.
            // The fields then stay at -1 and 0.
            collectionId = Integer.valueOf(message.getStickerCollectionId());
            itemId = message.getStickerItemId();
            Logger.d(TAG, "collectionid: " + collectionId + " itemid: " + itemId);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "Exception", e);
        }

        // check item sticker voice
        if (collectionId == -1) {
            // An unreadable collection id shows the image for collection -1 with the item id,
            // hides the note and skips both StickerManager lookups.
            ImageLoader.getInstance(mContext).displayStickerImage(stickerImage, collectionId, itemId);
            downloadNoteText.setVisibility(View.GONE);
            return;
        }
        StickerItem stickerItem = stickerManager.findSticker(collectionId, itemId);
        StickerCollection collection = stickerManager.findCollectionByServerId(collectionId);

        // When the collection is unknown or its state is anything other than 0, no note is shown.
        // A sticker not found locally goes through displaySticker; a known one goes through
        // displayStickerImage.
        if (collection == null || collection.getCollectionState() != 0) {
            downloadNoteText.setVisibility(View.GONE);

            if (stickerItem == null) {
                ImageLoader.getInstance(mContext).displaySticker(stickerImage, collectionId, itemId);
            } else {
                ImageLoader.getInstance(mContext).displayStickerImage(stickerImage, collectionId, itemId);
            }

        } else {
            // State-0 collection without this item: displaySticker is used. There is no note if
            // the collection is default, or if it is downloaded and not flagged for update. A
            // downloaded collection flagged for update shows touch_to_update, and a collection
            // that is not downloaded shows download_sticker.
            if (stickerItem == null) {
                ImageLoader.getInstance(mContext).displaySticker(stickerImage, collectionId, itemId);

                if (collection.isDefault() == 1) {
                    downloadNoteText.setVisibility(View.GONE);
                } else {
                    if (collection.isDownloaded()) {
                        if (collection.isUpdateCollection()) {
                            downloadNoteText.setVisibility(View.VISIBLE);
                            downloadNoteText.setText(mContext.getResources().getString(R.string.touch_to_update));
                        } else {
                            downloadNoteText.setVisibility(View.GONE);
                        }
                    } else {
                        downloadNoteText.setVisibility(View.VISIBLE);
                        downloadNoteText.setText(mContext.getResources().getString(R.string.download_sticker));
                    }
                }

            } else {

                // Item known: a default or downloaded collection shows the sticker directly and
                // animates it when its type is exactly "gif". Otherwise the still image is shown
                // with the download note.
                if (collection.isDefault() == 1 || collection.isDownloaded()) {
                    downloadNoteText.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(stickerItem.getType())
                            && stickerItem.getType().equals("gif")) {
                        showGifSticker(stickerItem);
                    } else {
                        ImageLoader.getInstance(mContext).displayStickerImage(stickerImage, collectionId, itemId);
                    }
                } else {
                    ImageLoader.getInstance(mContext).displayStickerImage(stickerImage, collectionId, itemId);
                    downloadNoteText.setVisibility(View.VISIBLE);
                    downloadNoteText.setText(mContext.getResources().getString(R.string.download_sticker));
                }
            }
        }
    }

    private void showGifSticker(final StickerItem stickerItem) {
        // The still image is drawn first so the row has a picture while the gif is pending. With
        // no image path, the still image is all that is shown.
        ImageLoader.getInstance(mContext).displayStickerImage(stickerImage, collectionId, itemId);
        if (TextUtils.isEmpty(stickerItem.getImagePath())) {
            return;
        }
        // The message bound now is captured so the delayed task can tell whether the row was
        // rebound in the meantime. If it was, the task returns and leaves the newer content alone.
        final ChatMessage boundMessage = message;
        // new Handler() posts to the calling thread's Looper, and the task runs 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (boundMessage != message) {
                    return;
                }
                try {
                    gifDrawable = new GifDrawableBuilder().from(stickerItem.getImagePath()).build();
                    stickerImage.setImageDrawable(gifDrawable);
                    // A loop count of 0 makes the GifDrawable repeat without end. If building the
                    // drawable fails, the error is logged and the still image stays.
                    gifDrawable.setLoopCount(0);
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                }
            }
        }, 200);
    }
}
