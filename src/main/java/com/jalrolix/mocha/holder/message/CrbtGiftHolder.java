/*
 * Draws a ring-back tone gift row. inflateView caches the title, song, singer, avatar and gift
 * button. bind fills them from the message and from the song model the stranger music manager
 * resolves for it. Gift taps go to the listener passed at construction, along with both the
 * message and that song. The gift button is hidden when isSent is set or when no song resolves.
 */
package com.jalrolix.mocha.holder.message;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.FeedItemListener;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.helper.TextHelper;
import com.natcom.superapp.R;

/**
 * A ring-back tone (CRBT) gift: its text and the song. The gift button sends the same song as a
 * gift back.
 */
public class CrbtGiftHolder extends MessageHolder {
    private TextView titleView, songNameView, singerView;
    private ImageView avatarView;
    private ImageButton giftButton;
    private ChatMessage message;
    private ApplicationController app;

    public CrbtGiftHolder(ApplicationController app, FeedItemListener listener) {
        setContext(app);
        // Kept because bind needs both its stranger music manager and its avatar loader.
        this.app = app;
        setListener(listener);
    }

    /** The form used outside the thread: see MessageHolder.isSent. */
    public CrbtGiftHolder(ApplicationController app, FeedItemListener listener, boolean isSent) {
        this(app, listener);
        // Assigned after the delegating constructor has set the context and listener.
        this.isSent = isSent;
    }

    @Override
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_crbt_gift, parent, false);
        initBaseView(view);
        titleView = (TextView) view.findViewById(R.id.message_share_share_music_send_title);
        songNameView = (TextView) view.findViewById(R.id.message_share_music_send_song_name);
        singerView = (TextView) view.findViewById(R.id.message_share_music_send_song_singer);
        avatarView = (ImageView) view.findViewById(R.id.message_share_music_send_avatar);
        giftButton = (ImageButton) view.findViewById(R.id.message_gift_crbt);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        titleView.setText(TextHelper.formatText(message.getContent()));
        // The song model may be null, and each following line falls back to an empty value rather
        // than dereferencing it. It is final so the click listener below can capture the song
        // resolved in this bind.
        final MediaModel media = message.getMediaModel(app.getStrangerMusicManager());
        songNameView.setText(media == null || TextUtils.isEmpty(media.getName()) ? "" : media.getName());
        singerView.setText(media == null || TextUtils.isEmpty(media.getSinger()) ? "" : media.getSinger());
        app.getAvatarLoader().setKeengAvatar(avatarView, media == null ? "" : media.getImage());
        // With no song there is nothing to gift back, so the button is hidden. It is also hidden
        // in the outside-thread form.
        giftButton.setVisibility(media == null || isSent ? View.GONE : View.VISIBLE);
        // Replaced on each bind so the tap carries this bind's message and song. A button set to
        // GONE receives no taps, so the handler only sees rows where the button is shown.
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onCrbtGiftClick(message, media);
                }
            }
        });
    }
}
