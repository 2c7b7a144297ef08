/*
 * Shows a greeting message with exactly two stickers. Each sticker is looked up in the local
 * sticker store, a download is started when it is missing, and it is drawn from the downloaded
 * copy or otherwise from its URL as a GIF. The sticker list is parsed from the message's file path
 * once and cached on the message. Tapping a sticker or its preview label forwards a sticker to the
 * FeedItemListener. These click handlers read the holder's sticker fields when they fire, so they
 * always act on the most recent bind.
 */
package com.jalrolix.mocha.holder.message;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.call.StickerManager;
import app.listener.FeedItemListener;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StickerGreetingHolder extends MessageHolder {
    private static final String TAG = StickerGreetingHolder.class.getSimpleName();
    private TextView greetingText;
    private ImageView sticker1View, sticker2View;
    private TextView preview1Text, preview2Text;
    private LinearLayout stickerLayout;

    /**
     * These values -1 and 0 stand whenever the latest bind did not find exactly two stickers.
     */
    private int collectionId1 = -1;
    private int itemId1 = 0;
    /**
     * sticker1 is the item parsed from the message. localSticker1 is the sticker manager's copy
     * and is null when the manager has none.
     */
    private StickerItem sticker1;
    private StickerItem localSticker1;

    private int collectionId2 = -1;
    private int itemId2 = 0;
    private StickerItem sticker2;
    private StickerItem localSticker2;

    /**
     * Starts empty and is replaced by loadStickers on every bind; it may become null if the
     * message's cached list or the parse result is null.
     */
    private List<StickerItem> stickers;
    private ChatMessage message;
    private StickerManager dataManager;

    /**
     * Sets isSent from the caller. The other constructor leaves isSent as it is.
     */
    public StickerGreetingHolder(ApplicationController app, FeedItemListener listener, boolean isSentHolder) {
        isSent = isSentHolder;
        setContext(app);
        setListener(listener);
        dataManager = app.getStickerManager();
        stickers = new ArrayList<>();
    }

    /**
     * Instantiates a new greeting sticker holder.
     *
     * @param app the app
     * @param listener the listener
     */
    public StickerGreetingHolder(ApplicationController app, FeedItemListener listener) {
        setContext(app);
        setListener(listener);
        dataManager = app.getStickerManager();
        stickers = new ArrayList<>();
    }

    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        // The same received-style layout is inflated whatever isSent holds.
        View view = inflater.inflate(R.layout.holder_greeting_sticker_received, parent, false);
        initBaseView(view);
        greetingText = (TextView) view.findViewById(R.id.message_text_content);
        sticker1View = (ImageView) view.findViewById(R.id.img_sticker_item_1);
        sticker2View = (ImageView) view.findViewById(R.id.img_sticker_item_2);
        preview1Text = (TextView) view.findViewById(R.id.txt_touch_to_preview_1);
        preview2Text = (TextView) view.findViewById(R.id.txt_touch_to_preview_2);
        stickerLayout = (LinearLayout) view.findViewById(R.id.layout_send_sticker);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        // Must run before the size check below, because it refreshes the stickers field for this
        // message.
        loadStickers();
        greetingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        preview1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        preview2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        // With any count other than two, the sticker layout is hidden, the sticker fields are
        // cleared, and only the greeting text and click handlers are set.
        if (stickers != null && stickers.size() == 2) {
            sticker1 = stickers.get(0);
            collectionId1 = sticker1.getCollectionId();
            itemId1 = sticker1.getItemId();
            Logger.debug(TAG, "collectionId1: " + collectionId1 + " itemId1: " + itemId1);
            // The lookup uses the collection and item ids. On a miss, a download of the parsed
            // item is started, but this bind still shows the remote GIF.
            localSticker1 = dataManager.findSticker(collectionId1, itemId1);
            if (localSticker1 == null) {
                dataManager.startDownload(sticker1);
            }

            sticker2 = stickers.get(1);
            collectionId2 = sticker2.getCollectionId();
            itemId2 = sticker2.getItemId();
            Logger.debug(TAG, "collectionId2: " + collectionId2 + " itemId2: " + itemId2);
            localSticker2 = dataManager.findSticker(collectionId2, itemId2);
            if (localSticker2 == null) {
                dataManager.startDownload(sticker2);
            }
            stickerLayout.setVisibility(View.VISIBLE);
            // Storage is used only when a local copy exists and reports downloaded. A local copy
            // that is not downloaded still falls back to the parsed item's URL.
            if (localSticker1 != null && localSticker1.isDownloaded()) {
                ImageLoader.getInstance(mContext).displayStickerItem(sticker1View, localSticker1);
            } else {
                ImageLoader.getInstance(mContext).displayGifSticker(sticker1View, sticker1.getUrl());
            }
            if (localSticker2 != null && localSticker2.isDownloaded()) {
                ImageLoader.getInstance(mContext).displayStickerItem(sticker2View, localSticker2);
            } else {
                ImageLoader.getInstance(mContext).displayGifSticker(sticker2View, sticker2.getUrl());
            }
        } else {
            stickerLayout.setVisibility(View.GONE);
            collectionId1 = -1;
            itemId1 = 0;
            sticker1 = null;
            localSticker1 = null;
            collectionId2 = -1;
            itemId2 = 0;
            sticker2 = null;
            localSticker2 = null;
        }
        // The greeting text and both click handlers are set in both branches, so they are rebound
        // even when the stickers are hidden.
        greetingText.setText(message.getContent());
        bindSendClicks();
        bindPreviewClicks();
    }

    /**
     * A tap sends only when both the local and parsed items exist, so a sticker missing from the
     * local store does nothing. An empty URL or local path on the local item is filled from the
     * parsed item before it is passed on.
     */
    private void bindSendClicks() {
        sticker1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (localSticker1 != null && sticker1 != null) {
                    if (TextUtils.isEmpty(localSticker1.getUrl())) {
                        localSticker1.setUrl(sticker1.getUrl());
                    }
                    if (TextUtils.isEmpty(localSticker1.getLocalPath())) {
                        localSticker1.setLocalPath(sticker1.getLocalPath());
                    }
                    getListener().onGreetingStickerClick(localSticker1);
                }
            }
        });
        sticker2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (localSticker2 != null && sticker2 != null) {
                    if (TextUtils.isEmpty(localSticker2.getUrl())) {
                        localSticker2.setUrl(sticker2.getUrl());
                    }
                    if (TextUtils.isEmpty(localSticker2.getLocalPath())) {
                        localSticker2.setLocalPath(sticker2.getLocalPath());
                    }
                    getListener().onGreetingStickerClick(localSticker2);
                }
            }
        });
    }

    /**
     * A preview tap prefers a downloaded local copy and otherwise uses the parsed item, so a
     * preview works without a local copy. When no sticker is bound, the tap does nothing.
     */
    private void bindPreviewClicks() {
        preview1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (localSticker1 != null && localSticker1.isDownloaded()) {
                    getListener().onGreetingStickerClick(localSticker1);
                } else if (sticker1 != null) {
                    getListener().onGreetingStickerClick(sticker1);
                }
            }
        });
        preview2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (localSticker2 != null && localSticker2.isDownloaded()) {
                    getListener().onGreetingStickerClick(localSticker2);
                } else if (sticker2 != null) {
                    getListener().onGreetingStickerClick(sticker2);
                }
            }
        });
    }

    /**
     * Parses the stickers only when the message has no list yet, and stores the result on the
     * message so later binds of the same message skip parsing. On an exception the error is logged
     * and nothing is cached, so the next bind parses again.
     */
    private void loadStickers() {
        if (message.getStickers() == null) {
            Logger.debug(TAG, "parce list");
            try {
                stickers = dataManager.parseStickers(message.getFilePath());
                message.setStickers(stickers);
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        } else {
            Logger.debug(TAG, "da co trong memory");
            stickers = message.getStickers();
        }
    }
}
