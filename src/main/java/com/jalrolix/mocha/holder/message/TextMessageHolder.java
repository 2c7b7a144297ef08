/*
 * Shows a chat message's text in an EmoTextViewListChat that renders emoticons and, when the
 * message has tags, tag spans. It uses two listeners: the SmartTextClickListener from the
 * constructor handles clicks inside the text, and the FeedItemListener from the base class gets
 * long presses and taps on the bubble. inflateView must run before bind so that the text view
 * exists.
 */
package com.jalrolix.mocha.holder.message;

import android.content.Context;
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
 * Holder for a received text bubble: the text with its emoticons, links and @tags. A long press
 * opens the message menu and a tap expands a long text.
 */
public class TextMessageHolder extends MessageHolder {
    private EmoTextViewListChat messageText;
    private ApplicationController app;
    private SmartTextClickListener listener;
    private ChatMessage message;

    public TextMessageHolder(Context context, SmartTextClickListener listener) {
        this.listener = listener;
        setContext(context);
        // The cast throws ClassCastException unless the context passed in is the
        // ApplicationController itself.
        app = (ApplicationController) context;
    }

    /** The form used outside the thread: see MessageHolder.isSent. */
    public TextMessageHolder(Context context, SmartTextClickListener listener, boolean isSent) {
        this(context, listener);
        this.isSent = isSent;
    }

    @Override
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_text_received, parent, false);
        initBaseView(view);
        messageText = (EmoTextViewListChat) view.findViewById(R.id.message_text_content);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        // The size is in raw pixels, taken from DimensionUtils level 5, and is applied again on
        // each bind.
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        // The listener is captured once per bind, so both handlers below use the listener that was
        // set when this bind ran.
        final FeedItemListener feedListener = getListener();
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (feedListener != null) {
                    feedListener.onMessageLongClick(message);
                }
                // Returns true even when there is no listener, so the long press is always
                // consumed.
                return true;
            }
        };
        // The tagged form is used only for a non-null, non-empty tag list, and it also passes the
        // inherited tagClickListener. Otherwise the plain emoticon form is used.
        if (message.getTags() != null && !message.getTags().isEmpty()) {
            messageText.setEmoticonWithTag(app, message.getContent(), message.getId(), message, message.getTags(),
                    tagClickListener, listener, longClickListener);
        } else {
            messageText.setEmoticon(message.getContent(), message.getId(), listener, longClickListener, message);
        }
        // Tapping the text, away from its links, asks the listener to expand the message.
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedListener != null) {
                    feedListener.onItemExpand(message);
                }
            }
        });
    }
}
