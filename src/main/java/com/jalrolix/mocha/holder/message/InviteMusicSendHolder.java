/*
 * Draws a sent music invite. inflateView caches the title, song, singer, avatar, countdown and
 * cancel views. bind fills them from the message and from the song resolved by the stranger music
 * manager. While the invite is pending (music status 4), the holder registers itself with
 * CountDownManager under the message id and shows the time left and the cancel button. Any other
 * status hides both. Cancel taps go to the feed listener given at construction.
 */
package com.jalrolix.mocha.holder.message;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.FeedItemListener;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.helper.StopWatch;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.messaging.CountDownManager;
import com.natcom.superapp.R;

/**
 * A music invite this user sent: the song, and while the friend has not answered (status 4) the
 * time left and a cancel button.
 */
public class InviteMusicSendHolder extends MessageHolder {
    private TextView titleView, songNameView, singerView, countDownView;
    private ImageView avatarView;
    private Button cancelButton;
    private ChatMessage message;
    private ApplicationController app;

    public InviteMusicSendHolder(ApplicationController app, FeedItemListener listener) {
        setContext(app);
        this.app = app;
        setListener(listener);
    }

    @Override
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_invite_music_send, parent, false);
        initBaseView(view);
        titleView = (TextView) view.findViewById(R.id.message_share_share_music_send_title);
        songNameView = (TextView) view.findViewById(R.id.message_share_music_send_song_name);
        singerView = (TextView) view.findViewById(R.id.message_share_music_send_song_singer);
        avatarView = (ImageView) view.findViewById(R.id.message_share_music_send_avatar);
        countDownView = (TextView) view.findViewById(R.id.count_down_time);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel_music);
        view.setTag(this);
        setConvertView(view);
    }

    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        // The title comes from the extra content, not from the main content used by the other
        // music rows.
        titleView.setText(TextHelper.formatText(message.getExtraContent()));
        MediaModel media = message.getMediaModel(app.getStrangerMusicManager());
        songNameView.setText(media == null || TextUtils.isEmpty(media.getName()) ? "" : media.getName());
        singerView.setText(media == null || TextUtils.isEmpty(media.getSinger()) ? "" : media.getSinger());
        app.getAvatarLoader().setKeengAvatar(avatarView, media == null ? "" : media.getImage());
        if (message.getMusicStatus() == 4) {
            // Only a message with a positive id is registered with the countdown manager. With an
            // id of 0 or less, the stored duration is still shown but no countdown tracks it.
            if (message.getId() > 0) {
                CountDownManager.getInstance(app).addHolder(this, message.getId());
            }
            countDownView.setVisibility(View.VISIBLE);
            // The duration is held in milliseconds. Integer division by 1000 truncates to whole
            // seconds, so 59999 ms shows as 59 s.
            countDownView.setText(StopWatch.formatDuration(true, message.getDuration() / 1000));
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            countDownView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
        // Wired even when the button is hidden. A GONE button gets no taps, so only a pending
        // invite can be cancelled.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onCancelInviteMusicClick(message);
                }
            }
        });
    }
}
