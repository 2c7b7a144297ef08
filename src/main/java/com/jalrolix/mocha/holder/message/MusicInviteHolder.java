package com.jalrolix.mocha.holder.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.listener.SmartTextClickListener;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.ui.EmoTextViewListChat;
import com.natcom.superapp.R;

/**
 * The generic centred notice row: notifications, a finished music invite, a sent lixi, a pin and
 * every type without a row of its own. It shows the message text; links and numbers in it are
 * tappable.
 */
public class MusicInviteHolder extends MessageHolder {
    private EmoTextViewListChat noticeText;
    private SmartTextClickListener listener;
    private ChatMessage message;

    public MusicInviteHolder(Context context, SmartTextClickListener listener) {
        setContext(context);
        this.listener = listener;
    }

    @Override
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_notification, parent, false);
        initBaseView(view);
        noticeText = (EmoTextViewListChat) view.findViewById(R.id.message_text_content);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        noticeText.setEmoticon(message.getContent(), message.getId(), listener, null, message);
    }
}
