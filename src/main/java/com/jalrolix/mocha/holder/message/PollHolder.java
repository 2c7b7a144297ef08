/*
 * Draws a poll notice. inflateView caches the text view and the detail button. bind shows the
 * message text with tappable links and numbers, and makes the button call the feed listener's
 * poll-detail handler. The constructor sets only the text listener, so the feed listener must come
 * from setListener, or button taps do nothing.
 */
package com.jalrolix.mocha.holder.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.listener.SmartTextClickListener;

import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.ui.EmoTextViewListChat;
import com.natcom.superapp.R;

/**
 * A poll notice (created, voted, closed): its text and a button that opens the poll.
 */
public class PollHolder extends MessageHolder {
    private EmoTextViewListChat contentView;
    private Button detailButton;
    private SmartTextClickListener textListener;
    private ChatMessage message;

    public PollHolder(Context context, SmartTextClickListener textListener) {
        setContext(context);
        this.textListener = textListener;
    }

    @Override
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_poll, parent, false);
        initBaseView(view);
        contentView = (EmoTextViewListChat) view.findViewById(R.id.message_text_content);
        detailButton = (Button) view.findViewById(R.id.btn_poll_detail);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        contentView.setEmoticon(message.getContent(), message.getId(), textListener, null, message);
        // The button label is set from a string resource on every bind, overriding any text the
        // layout declares.
        detailButton.setText(mContext.getString(R.string.poll_show_vote_detail));
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    // This row always passes false as the second argument.
                    getListener().onPollDetailClick(message, false);
                }
            }
        });
    }
}
