/*
 * Renders a suggestion to share a song: a fixed prompt title above the song name, singer and cover
 * art taken from the message's MediaModel. bind stores the message before bindMusic reads it, and
 * this holder attaches no click handlers of its own.
 */
package com.jalrolix.mocha.holder.message;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.helper.DimensionUtils;
import app.listener.FeedItemListener;

public class SuggestShareMusicHolder extends MessageHolder {

    private ChatMessage message;
    private MediaModel media;
    private TextView titleView;
    private TextView songNameView;
    private TextView singerView;
    private ImageView avatarView;

    private ApplicationController app;

    public SuggestShareMusicHolder(ApplicationController app, FeedItemListener feedContent) {
        this.app = app;
        setContext(app);
        setListener(feedContent);
    }

    /**
     * The title always comes from the msg_suggest_share_music string, not from the message. A
     * missing name or singer is written as "", so a reused row shows no stale text.
     */
    private void bindMusic() {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        singerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));

        titleView.setText(mContext.getResources().getText(R.string.msg_suggest_share_music));
        // thông tin bài hát
        media = message.getMediaModel(app.getStrangerMusicManager());
        if (media != null) {
            String songName = media.getName();
            String singer = media.getSinger();
            String artUrl = media.getImage();
            if (!TextUtils.isEmpty(songName)) {
                songNameView.setText(songName);
            } else {
                songNameView.setText("");
            }
            if (!TextUtils.isEmpty(singer)) {
                singerView.setText(singer);
            } else {
                singerView.setText("");
            }
            app.getAvatarLoader().setKeengAvatar(avatarView, artUrl);
        } else {
            songNameView.setText("");
            singerView.setText("");
            app.getAvatarLoader().setKeengAvatar(avatarView, "");
        }
    }

    /**
     * Casting a non-ChatMessage item throws ClassCastException before any view is touched.
     */
    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        bindMusic();
    }

    /**
     * Inflates a new layout on each call and tags the root view with this holder.
     */
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater layoutInflater) {
        View rootView = layoutInflater.inflate(R.layout.holder_suggest_share_music, parent, false);
        initBaseView(rootView);

        titleView = (TextView) rootView.findViewById(R.id.message_suggest_share_music_title);
        songNameView = (TextView) rootView.findViewById(R.id.message_suggest_share_music_song_name);
        singerView = (TextView) rootView.findViewById(R.id.message_suggest_share_music_song_singer);
        avatarView = (ImageView) rootView.findViewById(R.id.message_suggest_share_music_avatar);
        rootView.setTag(this);
        setConvertView(rootView);
    }
}
