/*
 * Draws a pairing card: the poster on one side, and on the other either the accepted partner or a
 * placeholder icon, with a song or confide line between them. The constructor caches the views,
 * sets the avatar container to the caller's width and attaches click listeners once. bind only
 * stores the StrangerInfo and redraws through drawDetail, which uses drawMusicTitle and
 * setGenderImage. The listeners read the stranger field when clicked, so they act on whichever
 * item was bound last. The status and type codes decide both what is drawn and which callback a
 * tap on the second avatar fires.
 */
package com.jalrolix.mocha.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.call.AvatarLoader;
import app.listener.MediaActionListener;
import c.g.b.menu.Logger;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.helper.image.ImageHelper;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;

public class StrangerMusicViewHolder extends BaseHolder {
    private static final String TAG = "StrangerMusicViewHolder";
    private RoundedImageView avatarOne;
    private RoundedImageView avatarTwo;
    private AppCompatTextView nameOne;
    private AppCompatTextView nameTwo;
    private AppCompatImageView genderOne;
    private AppCompatImageView genderTwo;
    private AppCompatImageView musicIcon;
    private AppCompatTextView musicTitle;
    private ApplicationController appController;
    private Resources resources;
    /**
     * pendingTypeface styles the placeholder text in the second name slot, and regularTypeface
     * styles a real acceptor name.
     */
    private Typeface pendingTypeface, regularTypeface;
    private StrangerInfo stranger;
    private MediaActionListener listener;

    /**
     * widthItem is written into the avatar container's layout params, so every card built with the
     * same value gets the same width.
     */
    public StrangerMusicViewHolder(View itemView, Context ctx,
                                   MediaActionListener listener, Typeface pendingTypeface, Typeface regularTypeface, int widthItem) {
        super(itemView);
        this.resources = ctx.getResources();
        this.appController = (ApplicationController) ctx.getApplicationContext();
        this.listener = listener;
        this.pendingTypeface = pendingTypeface;
        this.regularTypeface = regularTypeface;
        nameOne = itemView.findViewById(R.id.tvNameOne);
        avatarOne = itemView.findViewById(R.id.ivAvatarOne);
        nameTwo = itemView.findViewById(R.id.tvNameTwo);
        genderOne = itemView.findViewById(R.id.ivGenOne);
        genderTwo = itemView.findViewById(R.id.ivGenTwo);
        musicIcon = itemView.findViewById(R.id.icMusic);
        avatarTwo = itemView.findViewById(R.id.ivAvatarTwo);
        musicTitle = itemView.findViewById(R.id.tvMusicTitle);

        ConstraintLayout llChat = itemView.findViewById(R.id.constraintLayoutAvatar);
        // This cast needs the container's parent to be a ConstraintLayout, because the type of
        // LayoutParams comes from the parent.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) llChat.getLayoutParams();
        params.width = widthItem;

        // Attaching the listeners once here is enough, because they read stranger at click time
        // and not when they are created.
        setClickListeners();
        Logger.log("debug","create View Holder");
    }

    private void drawDetail() {
        AvatarLoader avatarLoader = appController.getAvatarLoader();
        nameOne.setVisibility(View.VISIBLE);
        nameOne.setText(stranger.getPosterName());
        setGenderImage(genderOne, stranger.getPosterGender());
        // startTime is the base for both debug timings: the poster avatar step, and the whole
        // method.
        long startTime = System.currentTimeMillis();

        // The placeholder for the second avatar is the cancel icon when the poster jid equals the
        // signed-in account's jid number. Otherwise it is a wait icon, and type 3 selects the
        // confide version.
        int iconPendingId;
        if (appController.getAccountManager().getJidNumber().equals(stranger.getPosterJid())) {
            iconPendingId = R.drawable.ic_stranger_music_cancel;
        } else {
            if (stranger.getType() == 3) {
                iconPendingId = R.drawable.ic_stranger_confide_wait_v2;
            } else {
                iconPendingId = R.drawable.ic_stranger_music_wait_v2;
            }
        }

        // Star rooms show the star icon and load the poster avatar through setOnMediaAvatar. Other
        // items use the contact avatar loader at avatarOne's current width, which is 0 if the view
        // has not been measured yet.
        if (stranger.isStarRoom()) {
            musicIcon.setVisibility(View.VISIBLE);
            musicIcon.setImageResource(R.drawable.ic_room_star);
            avatarLoader.setOnMediaAvatar(avatarOne, stranger.getPosterAvatar());
        } else {
            musicIcon.setImageResource(R.drawable.ic_music_item_stranger);
            avatarLoader.setAvatarForContactInfo(avatarOne, null, null, stranger.getPosterJid(), stranger.getPosterName(), stranger.getPosterAvatar(), avatarOne.getWidth());
        }

        long endTime = System.currentTimeMillis();
        Logger.d(TAG, "drawHolderDetail poster avatar take: " + (endTime - startTime));

        // Status 5 shows the awaiting-pairing text in the pending typeface and the secondary
        // colour, hides the second gender icon, and puts the placeholder chosen above into
        // avatarTwo.
        if (stranger.getStatus() == 5) {
            nameTwo.setText(resources.getString(R.string.awaiting_pairing));
            nameTwo.setVisibility(View.VISIBLE);
            nameTwo.setTypeface(pendingTypeface);
            nameTwo.setTextColor(ContextCompat.getColor(appController, R.color.v5_text_2));
            genderTwo.setVisibility(View.GONE);
            drawMusicTitle();
            avatarLoader.setMusicAvatar(avatarTwo, iconPendingId);
        } else if (stranger.getStatus() == 10) {
            nameTwo.setText(stranger.getAcceptorName());
            nameTwo.setTypeface(regularTypeface);
            nameTwo.setTextColor(ContextCompat.getColor(appController, R.color.v5_text));
            genderTwo.setVisibility(View.VISIBLE);
            setGenderImage(genderTwo, stranger.getAcceptorGender());
            drawMusicTitle();
            avatarLoader.setAvatarForContactInfo(avatarTwo, null, null, stranger.getAcceptorJid(), stranger.getAcceptorName(), stranger.getAcceptorAvatar(), avatarTwo.getWidth());
            nameTwo.setVisibility(View.VISIBLE);
        } else if (stranger.getStatus() == 15) {
            nameTwo.setText(resources.getString(R.string.awaiting_pairing));
            nameTwo.setVisibility(View.VISIBLE);
            nameTwo.setTypeface(pendingTypeface);
            nameTwo.setTextColor(ContextCompat.getColor(appController, R.color.v5_text_2));
            genderTwo.setVisibility(View.GONE);
            drawMusicTitle();
            ImageHelper.setViewAlpha(avatarOne, 1.0f);
            ImageHelper.setViewAlpha(avatarTwo, 1.0f);
            avatarLoader.setMusicAvatar(avatarTwo, iconPendingId);
        } else {
            nameTwo.setVisibility(View.GONE);
            Glide.with(appController).clear(avatarTwo);
            avatarLoader.setMusicAvatar(avatarTwo, R.drawable.ic_stranger_music_star_wait);
            String title = stranger.getMusicTitle(appController.getAccountManager().getUserName());
            musicTitle.setText(title);
        }
        long totalTime = System.currentTimeMillis();
        Logger.d(TAG, "drawHolderDetail total take: " + (totalTime - startTime));
    }

    /**
     * Makes the title visible and fills it. Type 3 shows the confide text with the music icon
     * hidden. Other types show the song and singer with the icon when a media model exists, and
     * otherwise an empty title with no icon.
     */
    private void drawMusicTitle() {
        musicTitle.setVisibility(View.VISIBLE);
        if (stranger.getType() == 3) {
            musicIcon.setVisibility(View.GONE);
            musicTitle.setText(stranger.getConfideText());
        } else {
            if (stranger.getMediaModel() != null) {
                musicIcon.setVisibility(View.VISIBLE);
                musicTitle.setText(stranger.getMediaModel().getSongAndSinger());
            } else {
                musicIcon.setVisibility(View.GONE);
                musicTitle.setText("");
            }
        }
    }

    private void setClickListeners() {
        // A tap on the poster avatar always opens the bound item, whatever its status.
        avatarOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMediaOpen(stranger);
            }
        });
        // The status at click time picks the callback: 10 or 20 reports, 5 deletes, and every
        // other status, including 15, saves.
        avatarTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stranger.getStatus() == 10 || stranger.getStatus() == 20) {
                    listener.onMediaReport(stranger);
                } else if (stranger.getStatus() == 5) {
                    listener.onMediaDelete(stranger);
                } else {
                    listener.onMediaSave(stranger);
                }
            }
        });
    }

    /**
     * The item must be a StrangerInfo; the listeners attached in the constructor reach it through
     * this field.
     */
    @Override
    public void bind(Object object) {
        stranger = (StrangerInfo) object;
        drawDetail();

    }

    /**
     * Gender 1 maps to the boy icon and every other value to the girl icon, the same rule
     * StrangerInfoViewHolder uses.
     */
    private void setGenderImage(AppCompatImageView imageView, int genderType) {
        if (genderType == 1)
            imageView.setImageResource(R.drawable.ic_boy_v5);
        else
            imageView.setImageResource(R.drawable.ic_girl_v5);
    }
}
