/*
 * Renders a received shared-song bubble. The title comes from the message's file name. The song
 * name, singer and cover come from a MediaModel that the message resolves through the app's music
 * manager. There is also an optional gift button. bind stores the message, lets MessageHolder fill
 * the shared elements, fills the song views and then wires the button. The button's click sends
 * whichever mediaModel the latest bindSong stored.
 */
package com.jalrolix.mocha.holder.message;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.FeedItemListener;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.TextHelper;
import c.g.b.menu.Logger;

public class MusicShareReceivedHolder extends MessageHolder {
    private static final String TAG = MusicShareReceivedHolder.class.getSimpleName();

    private TextView titleView;
    private TextView songNameView;
    private TextView singerView;
    private ImageView avatarView;
    private ChatMessage message;
    private ApplicationController controller;

    private MediaModel mediaModel;
    private ImageButton crbtButton;

    /**
     * Leaves isSent at whatever MessageHolder sets it to. Use the other constructor to choose
     * it.
     */
    public MusicShareReceivedHolder(ApplicationController context, FeedItemListener listener) {
        setContext(context);
        this.controller = context;
        setListener(listener);
    }

    /**
     * Sets the inherited isSent flag from isLoadMedia before registering the listener.
     */
    public MusicShareReceivedHolder(ApplicationController context, FeedItemListener listener, boolean isLoadMedia) {
        setContext(context);
        this.controller = context;
        isSent = isLoadMedia;
        setListener(listener);
    }

    /**
     * Every field is written on each call, blank or not, so a recycled view never keeps the
     * previous song's text, cover or button state.
     */
    private void bindSong(ChatMessage message) {
        String title = message.getFileName();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        singerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        titleView.setText(TextHelper.formatText(title));
        mediaModel = message.getMediaModel(controller.getStrangerMusicManager());
        if (mediaModel != null) {
            String songName = mediaModel.getName();
            String singer = mediaModel.getSinger();
            String songImage = mediaModel.getImage();
            Logger.debug(TAG, "mediaModel: " + mediaModel);
            // A null or empty name is shown as "" rather than skipped, which clears any text left
            // from an earlier bind.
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
            controller.getAvatarLoader().setKeengAvatar(avatarView, songImage);

            // A code of "0" always hides the button. Otherwise it shows only when the server
            // config enables it, the thread type is 0 and the code is non-empty.
            if ("0".equals(mediaModel.getCrbtCode())) {
                crbtButton.setVisibility(View.GONE);
            } else {
                if (controller.getServerConfig().isCrbtEnabled() && getThreadType() == 0 &&
                        !TextUtils.isEmpty(mediaModel.getCrbtCode())) {
                    crbtButton.setVisibility(View.VISIBLE);
                } else {
                    crbtButton.setVisibility(View.GONE);
                }
            }
        } else {
            // With no media model, the text is cleared, the cover loader gets an empty image
            // string and the button is hidden.
            songNameView.setText("");
            singerView.setText("");
            controller.getAvatarLoader().setKeengAvatar(avatarView, "");
            crbtButton.setVisibility(View.GONE);
        }
    }

    /**
     * message and mediaModel are read when the click happens, so the click reflects the most
     * recent bind.
     */
    private void setupCrbtClick() {
        crbtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onCrbtGiftClick(message, mediaModel);
            }
        });
    }

    public void inflateView(ViewGroup parent, final View convertView, int position, LayoutInflater inflater) {
        // The view is inflated with attachToRoot false so the adapter attaches it; the tag lets a
        // recycled row return this holder.
        View mConvertView = inflater.inflate(R.layout.holder_action_music_received, parent, false);
        initBaseView(mConvertView);
        titleView = mConvertView.findViewById(R.id.message_share_share_music_send_title);
        songNameView = mConvertView.findViewById(R.id.message_share_music_send_song_name);
        singerView = mConvertView.findViewById(R.id.message_share_music_send_song_singer);
        avatarView = mConvertView.findViewById(R.id.message_share_music_send_avatar);
        crbtButton = mConvertView.findViewById(R.id.message_gift_crbt);

        mConvertView.setTag(this);
        setConvertView(mConvertView);
    }

    @Override
    public void bind(Object obj) {
        // The message is stored before the click listener is set, because the listener's click
        // handler reads this field.
        message = (ChatMessage) obj;
        setBaseElements(obj);
        bindSong(message);
        setupCrbtClick();
    }
}
