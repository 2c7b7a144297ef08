/*
 * Shows a chat message that carries stickers as a title plus three sticker slots. inflateView must
 * run before bind, because bind fills the title and slot views that inflateView looks up. bind
 * gets the sticker list from the message, or parses it once from the message's file path with the
 * StickerManager and caches it back on the message. It then shows one slot for each sticker up to
 * three and hides the rest. A tap on a visible slot hands that sticker to the feed listener's
 * greeting-sticker callback.
 */
package com.jalrolix.mocha.holder.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.call.StickerManager;
import app.listener.FeedItemListener;
import c.g.b.menu.Logger;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.natcom.superapp.R;

import java.util.List;

/**
 * A suggestion of voice stickers to send: up to three of them, read from the message's file path
 * like the greeting stickers. A tap on one previews it.
 */
public class SuggestVoiceStickerHolder extends MessageHolder {
    private static final String TAG = SuggestVoiceStickerHolder.class.getSimpleName();
    private TextView titleView;
    /**
     * The slot count is fixed at three. bind loops over this array's length, so any stickers after
     * the third are never shown.
     */
    private final ImageView[] stickerViews = new ImageView[3];
    private ChatMessage message;
    private StickerManager stickerManager;

    public SuggestVoiceStickerHolder(ApplicationController app, FeedItemListener listener) {
        setContext(app);
        setListener(listener);
        // The sticker manager is fetched once here and reused for every bind of this holder.
        stickerManager = app.getStickerManager();
    }

    @Override
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_suggest_voice_sticker, parent, false);
        initBaseView(view);
        titleView = (TextView) view.findViewById(R.id.message_text_content);
        stickerViews[0] = (ImageView) view.findViewById(R.id.img_sticker_item_1);
        stickerViews[1] = (ImageView) view.findViewById(R.id.img_sticker_item_2);
        stickerViews[2] = (ImageView) view.findViewById(R.id.img_sticker_item_3);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        titleView.setText(message.getContent());
        // A list already stored on the message is used as is, so a message rebound after scrolling
        // is not parsed again.
        List<StickerItem> stickers = message.getStickers();
        if (stickers == null) {
            try {
                // If parsing throws, the error is only logged and stickers stays null. The loop
                // below then hides all three slots.
                stickers = stickerManager.parseStickers(message.getFilePath());
                message.setStickers(stickers);
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
        for (int i = 0; i < stickerViews.length; i++) {
            // For example, with two stickers slots 0 and 1 are shown and slot 2 is set to GONE;
            // with a null list every slot is GONE. A shown slot gets a new click listener on each
            // bind.
            if (stickers != null && i < stickers.size()) {
                // Final so that the click listener below keeps the sticker for this slot.
                final StickerItem sticker = stickers.get(i);
                stickerViews[i].setVisibility(View.VISIBLE);
                ImageLoader.getInstance(mContext).displayStickerImage(stickerViews[i], sticker.getCollectionId(), sticker.getItemId());
                stickerViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is looked up when the tap happens, not when bind runs.
                        if (getListener() != null) {
                            getListener().onGreetingStickerClick(sticker);
                        }
                    }
                });
            } else {
                stickerViews[i].setVisibility(View.GONE);
            }
        }
    }
}
