/*
 * Renders a received text message with an emoticon-aware body and one action button whose label
 * and click target depend on the message type. event_follow_room gives a join button that calls
 * onFollowRoomClick. fake_mo gives the message label, or an accept text when the label is empty,
 * and calls onFakeMoClick. Any other type shows a vote-detail label and calls onPollDetailClick.
 * bind creates the long-click listener before updateButton hands it to setEmoticon, so that order
 * must be kept.
 */
package com.jalrolix.mocha.holder.message;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.model.message.MessageConstants;
import app.listener.FeedItemListener;
import app.listener.SmartTextClickListener;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.ui.EmoTextViewListChat;
import c.g.b.menu.Logger;

public class SearchRankHolder extends MessageHolder {
    private static final String TAG = SearchRankHolder.class.getSimpleName();
    private ChatMessage message;
    private EmoTextViewListChat contentView;
    private Button inviteButton;
    private SmartTextClickListener emoticonListener;
    private View.OnLongClickListener longClickListener;

    private ApplicationController app;

    private Resources mRes;

    public SearchRankHolder(ApplicationController app, FeedItemListener feedContent, SmartTextClickListener emoticonListener) {
        setContext(app);
        this.app = app;
        // Only this constructor sets emoticonListener. updateButton reads mRes except for
        // a labelled fake_mo message.
        mRes = app.getCurrentActivity().getResources();
        setListener(feedContent);
        this.emoticonListener = emoticonListener;
    }

    /**
     * Stores isGroup in the inherited isSent field; the other constructor does not set it.
     */
    public SearchRankHolder(ApplicationController app, FeedItemListener listener, boolean isGroup) {
        setContext(app);
        this.app = app;
        this.isSent = isGroup;
        mRes = app.getCurrentActivity().getResources();
        setListener(listener);
    }

    /**
     * The button is made visible in every branch. The type tests match those in the click handler,
     * so the label always agrees with the action.
     */
    private void updateButton() {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        contentView.setEmoticon(message.getContent(), message.getId(), emoticonListener, longClickListener, message);
        if (message.getMessageType() == MessageConstants.MessageType.event_follow_room) {
            inviteButton.setText(mRes.getString(R.string.join));
            inviteButton.setVisibility(View.VISIBLE);
        } else {
            if (message.getMessageType() == MessageConstants.MessageType.fake_mo) {
                if (TextUtils.isEmpty(message.getLabel())) {
                    inviteButton.setText(mRes.getString(R.string.accept));
                } else {
                    inviteButton.setText(message.getLabel());
                }
                inviteButton.setVisibility(View.VISIBLE);
            } else {
                inviteButton.setText(mRes.getString(R.string.poll_show_vote_detail));
                inviteButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * The message type is read when the button is clicked, from the message field as it stands at
     * that moment.
     */
    private void setListeners() {
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (message.getMessageType() == MessageConstants.MessageType.event_follow_room) {
                    getListener().onFollowRoomClick(message);
                } else {
                    if (message.getMessageType() == MessageConstants.MessageType.fake_mo) {
                        getListener().onFakeMoClick(message);
                    } else {
                        getListener().onPollDetailClick(message, false);
                    }
                }
            }
        });
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        // Forwards the long press only when a listener is set. Returning false reports the event
        // as not consumed.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getListener() != null) {
                    getListener().onMessageLongClick(message);
                }
                return false;
            }
        };
        Logger.debug(TAG, "message: " + message.toString());
        setBaseElements(object);
        updateButton();
        setListeners();
    }

    /**
     * Inflates a new layout on each call, ignoring convertView and position, and tags the root
     * view with this holder.
     */
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater layoutInflater) {
        View rootView = layoutInflater.inflate(R.layout.holder_search_rank_received, parent, false);
        initBaseView(rootView);
        contentView = (EmoTextViewListChat) rootView.findViewById(R.id.message_text_content);
        inviteButton = (Button) rootView.findViewById(R.id.btn_invite_friend);
        rootView.setTag(this);
        setConvertView(rootView);
    }
}
