/*
 * Renders a received music-invitation chat message. inflateView builds the row and caches its
 * child views, and it must run before bind, because every bind step reads those cached views. bind
 * casts the item to ChatMessage, picks the action area from the message's music status, fills in
 * the song details and attaches click handlers that pass the message to the FeedItemListener. The
 * message and media fields hold the last bound item, and the handlers read those fields when
 * clicked, so a reused row reports its current message. updateStatus also registers the holder
 * with CountDownManager and may save the message or start or stop its countdown.
 */
package com.jalrolix.mocha.holder.message;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.StopWatch;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.messaging.CountDownManager;
import app.listener.FeedItemListener;
import c.g.b.menu.Logger;

public class InviteMusicHolder extends MessageHolder {
    private static final String TAG = InviteMusicHolder.class.getSimpleName();
    private ChatMessage message;
    private MediaModel media;
    private TextView titleView;
    private TextView songNameView;
    private TextView singerView;
    private TextView countDownView;
    private Button acceptButton;
    private Button acceptGroupButton;
    private Button reinviteButton;
    private Button tryPlayButton;
    private Button reinviteFbButton;
    private ImageButton crbtButton;
    private ImageView avatarView;
    private RelativeLayout reinviteLayout;
    private RelativeLayout userActionLayout;
    private RelativeLayout groupActionLayout;
    private ApplicationController app;

    public InviteMusicHolder(ApplicationController app, FeedItemListener feedContent) {
        setContext(app);
        this.app = app;
        setListener(feedContent);
    }

    /**
     * Stores isGroup in the inherited isSent field, which the other constructor does not set.
     */
    public InviteMusicHolder(ApplicationController app, FeedItemListener listener, boolean isGroup) {
        setContext(app);
        this.app = app;
        this.isSent = isGroup;
        setListener(listener);
    }

    /**
     * Sets text sizes from DimensionUtils levels (5 for title and song name, 4 for the rest), then
     * fills song name, singer and art from the message's MediaModel. Every branch writes every
     * text view, with "" for a missing value, so a reused row does not keep the previous song's
     * text.
     */
    private void bindMedia(ChatMessage chatMessage) {
        countDownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 5));
        singerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        reinviteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        tryPlayButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        reinviteFbButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));
        acceptGroupButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.getTextSize(mContext, 4));

        String content = chatMessage.getExtraContent();
        titleView.setText(TextHelper.formatText(content));
        // thông tin bài hát
        media = chatMessage.getMediaModel(app.getStrangerMusicManager());
        if (media != null) {
            String songName = media.getName();
            String singer = media.getSinger();
            String artUrl = media.getImage();
            Logger.debug(TAG, "mediaModel: " + media);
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

            // A CRBT code of "0" hides the gift button. Otherwise the button shows only when the
            // server config enables CRBT, getPosition() returns 0 and the code is non-empty. For
            // example, code "12" at position 3 stays hidden.
            if ("0".equals(media.getCrbtCode())) {
                crbtButton.setVisibility(View.GONE);
            } else {
                if (app.getServerConfig().isCrbtEnabled()&& getPosition() == 0 && !TextUtils.isEmpty(media.getCrbtCode()))
                    crbtButton.setVisibility(View.VISIBLE);
                else
                    crbtButton.setVisibility(View.GONE);
            }
        } else {
            songNameView.setText("");
            singerView.setText("");
            app.getAvatarLoader().setKeengAvatar(avatarView, "");
            crbtButton.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the action layout from getMusicStatus: 1 hides all three; 2 or 3 show the reinvite
     * layout without the try-play button; 4 shows the accept layout with the countdown; 5 or 7
     * show the group layout; any other value hides all three. Each branch sets all three layouts,
     * so a visibility left by an earlier binding cannot carry over.
     */
    private void updateStatus() {
        // cập nhật thời gian hết hạn
        Logger.info("------------", "checkAndUpdateStatus: " + message.getStatus() + " *** " + message.isCountingDown());
        // Messages with an id of 0 or below are not registered with CountDownManager, so this
        // holder gets no countdown updates for them.
        if (message.getId() > 0) {
            CountDownManager.getInstance(app).addHolder(this, message.getId());
        }

        if (message.getMusicStatus() == 1) {
            reinviteLayout.setVisibility(View.GONE);
            userActionLayout.setVisibility(View.GONE);
            groupActionLayout.setVisibility(View.GONE);
        } else if (message.getMusicStatus() == 2 || message.getMusicStatus() == 3) {
            reinviteLayout.setVisibility(View.VISIBLE);
            userActionLayout.setVisibility(View.GONE);
            groupActionLayout.setVisibility(View.GONE);
            tryPlayButton.setVisibility(View.GONE);
        } else if (message.getMusicStatus() == 4) {
            reinviteLayout.setVisibility(View.GONE);
            groupActionLayout.setVisibility(View.GONE);
            userActionLayout.setVisibility(View.VISIBLE);
            countDownView.setVisibility(View.VISIBLE);
            // When no countdown is running, the remaining time is recomputed from the message
            // timestamp. Sent 30,000 ms ago gives a duration of 119000 − 30000 = 89000 ms and a
            // started countdown. Past 119,000 ms, the message becomes status 3 (drawn as reinvite
            // on the next bind), its duration is zeroed, it is saved and its countdown is stopped.
            if (!message.isCountingDown()) {
                long now = TimeHelper.getCurrentTime();
                long passTimes = now - message.getTime();
                // the invitation waits at most 119 seconds
                if (passTimes > 119000L) { // timeout
                    message.setMusicStatus(3);
                    message.setDuration(0);
                    app.getMessageBusiness().saveMessage(message);
                    CountDownManager.getInstance(app).stopCountDown(message);
                } else { // còn timeout
                    // passTimes is at most 119000 here, so the int cast keeps its value. A message
                    // time later than now gives a negative passTimes and a duration above 119000.
                    int duration = 119000 - (int) passTimes;
                    message.setDuration(duration);
                    CountDownManager.getInstance(app).startCountDown(message);
                }
                ((ApplicationController) getContext().getApplicationContext()).getMessageBusiness().notifyUnreadChanged(message.getThreadId());
            }
            // Duration is held in milliseconds and formatted in seconds: 89000 becomes 89. In the
            // timeout case this bind still shows the status-4 layout with a zero duration, because
            // the layouts were chosen before the status changed.
            String timeForCountDown = StopWatch.formatDuration(true, message.getDuration() / 1000);
            countDownView.setText(timeForCountDown);
        } else if (message.getMusicStatus() == 5 ||
                message.getMusicStatus() == 7) {
            reinviteLayout.setVisibility(View.GONE);
            userActionLayout.setVisibility(View.GONE);
            groupActionLayout.setVisibility(View.VISIBLE);
        } else {
            reinviteLayout.setVisibility(View.GONE);
            userActionLayout.setVisibility(View.GONE);
            groupActionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each bind attaches new listener objects, replacing those of the previous bind. Each button
     * goes to its own listener callback, and the CRBT button also passes the media found by the
     * last bindMedia.
     */
    private void setListeners() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onAcceptInviteMusicClick(message);
            }
        });
        reinviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onReinviteMusicClick(message);
            }
        });
        tryPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onItemUnfollow(message);
            }
        });
        reinviteFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onShareFacebookClick(message);
            }
        });
        acceptGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onAcceptMusicGroupClick(message);
            }
        });
        crbtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onCrbtGiftClick(message,media);
            }
        });
    }

    /**
     * The cast throws ClassCastException for any item that is not a ChatMessage. updateStatus runs
     * before bindMedia, so a timed-out invitation is saved with status 3 before the song details
     * are drawn.
     */
    @Override
    public void bind(Object object) {
        message = (ChatMessage) object;
        setBaseElements(object);
        // cập nhật trạng thái
        updateStatus();
        // thông tin bài hát
        bindMedia(message);
        // gán sự kiện
        setListeners();
    }

    /**
     * convertView and position are ignored, and a fresh layout is inflated on each call. The root
     * view is tagged with this holder and then handed to setConvertView.
     */
    public void inflateView(ViewGroup parent, View convertView, int position, LayoutInflater layoutInflater) {
        View rootView = layoutInflater.inflate(R.layout.holder_invite_music_received, parent, false);
        initBaseView(rootView);

        acceptButton = (Button) rootView.findViewById(R.id.btn_accept_music);
        reinviteButton = (Button) rootView.findViewById(R.id.btn_reinvite_music);
        tryPlayButton = (Button) rootView.findViewById(R.id.btn_try_play_music);
        reinviteFbButton = (Button) rootView.findViewById(R.id.btn_reinvite_via_fb);
        countDownView = (TextView) rootView.findViewById(R.id.count_down_time);

        titleView = (TextView) rootView.findViewById(R.id.message_share_share_music_send_title);
        songNameView = (TextView) rootView.findViewById(R.id.message_share_music_send_song_name);
        singerView = (TextView) rootView.findViewById(R.id.message_share_music_send_song_singer);
        avatarView = (ImageView) rootView.findViewById(R.id.message_share_music_send_avatar);
        reinviteLayout = (RelativeLayout) rootView.findViewById(R.id.layout_reinvite_music);
        userActionLayout = (RelativeLayout) rootView.findViewById(R.id.layout_user_action_music);
        groupActionLayout = (RelativeLayout) rootView.findViewById(R.id.layout_user_action_group_music);
        acceptGroupButton = (Button) rootView.findViewById(R.id.btn_accept_group_music);
        crbtButton = (ImageButton) rootView.findViewById(R.id.message_gift_crbt);
        rootView.setTag(this);
        setConvertView(rootView);
    }
}
