/*
 * Draws a sent listen-together song change. inflateView caches the title, song, singer and avatar
 * views. bind fills them from the message and from the song resolved by the stranger music
 * manager. Only the avatar is tappable. A tap passes the message and that song to the listener's
 * CRBT gift handler, the same handler CrbtGiftHolder's gift button calls.
 */
package com.jalrolix.mocha.holder.message;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.FeedItemListener;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.helper.TextHelper;
import com.natcom.superapp.R;

/**
 * A song change this user made in a listen-together session. A tap on the song acts on it as on
 * the received side.
 */
public class ShareMusicSendHolder extends MessageHolder {
    private TextView titleView, songNameView, singerView;
    private ImageView avatarView;
    private ChatMessage message;
    private ApplicationController app;

    public ShareMusicSendHolder(ApplicationController app, FeedItemListener listener) {
        setContext(app);
        this.app = app;
        setListener(listener);
    }

    @Override
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_action_music_send, parent, false);
        initBaseView(view);
        titleView = (TextView) view.findViewById(R.id.message_share_share_music_send_title);
        songNameView = (TextView) view.findViewById(R.id.message_share_music_send_song_name);
        singerView = (TextView) view.findViewById(R.id.message_share_music_send_song_singer);
        avatarView = (ImageView) view.findViewById(R.id.message_share_music_send_avatar);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        titleView.setText(TextHelper.formatText(message.getContent()));
        // The song may be null; the lines below fall back to empty values. It is final so the
        // avatar's click listener can capture the song resolved in this bind.
        final MediaModel media = message.getMediaModel(app.getStrangerMusicManager());
        songNameView.setText(media == null || TextUtils.isEmpty(media.getName()) ? "" : media.getName());
        singerView.setText(media == null || TextUtils.isEmpty(media.getSinger()) ? "" : media.getSinger());
        // When no song resolves, the avatar loader gets an empty image string.
        app.getAvatarLoader().setKeengAvatar(avatarView, media == null ? "" : media.getImage());
        // Unlike the gift row, this tap is wired even when no song resolved, so the handler can
        // receive null media.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    // Both the message and the song captured in this bind reach the handler.
                    // Nothing happens when the listener is unset.
                    getListener().onCrbtGiftClick(message, media);
                }
            }
        });
    }
}
