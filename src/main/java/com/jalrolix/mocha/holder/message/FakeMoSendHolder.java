/*
 * Draws the user's own fake-MO text bubble. inflateView caches the emoticon text view. bind sets
 * the text size and content, sends taps on links or numbers to the text listener, and sends long
 * presses to the feed listener.
 */
package com.jalrolix.mocha.holder.message;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.listener.FeedItemListener;
import app.listener.SmartTextClickListener;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.ui.EmoTextViewListChat;
import com.natcom.superapp.R;

/**
 * The user's own "follow room" or fake-MO message, shown as a sent text bubble.
 */
public class FakeMoSendHolder extends MessageHolder {
    private EmoTextViewListChat contentView;
    private SmartTextClickListener textListener;
    private ChatMessage message;

    public FakeMoSendHolder(ApplicationController app, FeedItemListener listener, SmartTextClickListener textListener) {
        setContext(app);
        setListener(listener);
        this.textListener = textListener;
    }

    @Override
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_fake_mo_send, parent, false);
        initBaseView(view);
        contentView = (EmoTextViewListChat) view.findViewById(R.id.message_text_content);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        // Reapplied on every bind. The value from DimensionUtils is taken as pixels, so it is not
        // scaled again by density.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        // The text, message id, text listener, long-press listener and the message itself are all
        // handed to the view, which renders the emoticons and tappable parts.
        contentView.setEmoticon(message.getContent(), message.getId(), textListener, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getListener() != null) {
                    getListener().onMessageLongClick(message);
                }
                // Returning true consumes the long press even when no listener is set, so it does
                // not go on to fire a click.
                return true;
            }
        }, message);
    }
}
