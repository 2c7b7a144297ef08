/*
 * Renders one StrangerInfo entry as a list row: poster name, age, distance, gender icon, avatar,
 * and either the shared song or the poster's status text. The constructor caches the resources,
 * the ApplicationController taken from the application context, and every child view. bind stores
 * the item in a field, redraws all views through renderContent, then installs a row click
 * listener. The listener reads that field when the row is clicked, so a click reports the item
 * bound most recently.
 */
package com.jalrolix.mocha.holder;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.call.AvatarLoader;
import app.listener.MediaActionListener;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;

public class StrangerInfoViewHolder extends BaseHolder {
    private RoundedImageView avatar;
    private AppCompatTextView nameText;
    private AppCompatTextView statusText;
    private AppCompatTextView ageText;
    private AppCompatTextView distanceText;
    private AppCompatImageView genderIcon;
    private AppCompatImageView musicIcon;
    private View rootView;

    private ApplicationController appController;
    private Context context;
    private Resources resources;
    private StrangerInfo stranger;

    private MediaActionListener listener;

    /**
     * The application context of ctx must be an ApplicationController, or the cast below throws
     * ClassCastException.
     */
    public StrangerInfoViewHolder(View itemView, Context ctx, MediaActionListener listener) {
        super(itemView);
        this.context = ctx;
        this.resources = context.getResources();
        this.appController = (ApplicationController) context.getApplicationContext();
        this.listener = listener;
        rootView = itemView.findViewById(R.id.rootView);
        avatar = itemView.findViewById(R.id.ivAvatar);
        nameText = itemView.findViewById(R.id.tvName);
        statusText = itemView.findViewById(R.id.tvStatus);
        ageText = itemView.findViewById(R.id.tvAge);
        distanceText = itemView.findViewById(R.id.tvDistance);
        genderIcon = itemView.findViewById(R.id.ivGender);
        musicIcon = itemView.findViewById(R.id.icMusic);
    }

    /**
     * Each view is written on every path, so a recycled row keeps nothing from its previous item.
     */
    private void renderContent() {
        AvatarLoader avatarLoader = appController.getAvatarLoader();
        MediaModel mediaModel = stranger.getMediaModel();
        // With a media model, the status line shows the song and singer beside the music icon, and
        // passing 0 for every side removes the quote drawables. Without one, the music icon is
        // gone and the poster status sits between the left and right quote drawables.
        if (mediaModel != null) {
            musicIcon.setVisibility(View.VISIBLE);
            statusText.setText(mediaModel.getSongAndSinger());
            statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            musicIcon.setVisibility(View.GONE);
            statusText.setText(stranger.getPosterStatus());
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_quote_left, 0, R.drawable.ic_quote_right, 0);
        }

        nameText.setText(stranger.getPosterName());
        // TextUtils.isEmpty covers both null and "", so either case writes an empty string.
        if (TextUtils.isEmpty(stranger.getAge())) {
            ageText.setText("");
        } else {
            ageText.setText(stranger.getAge());
        }
        distanceText.setText(stranger.getDistance());
        // Only gender 1 gets the boy icon; every other value, including 0, falls through to the
        // girl icon.
        if (stranger.getPosterGender() == 1) {
            genderIcon.setImageResource(R.drawable.ic_boy_v5);
        } else {
            genderIcon.setImageResource(R.drawable.ic_girl_v5);
        }
        // The dimension is read as float pixels and truncated to int by the cast; the two null
        // arguments go to the loader unchanged.
        int sizeAvatar = (int) resources.getDimension(R.dimen.avatar_small_size);
        avatarLoader.setAvatarForContactInfo(avatar, null, null, stranger.getPosterJid(), stranger.getPosterName(), stranger.getPosterAvatar(), sizeAvatar);
    }

    /**
     * Each bind creates a new listener that replaces the one already on rootView.
     */
    private void bindClickListener() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMediaOpen(stranger);
            }
        });
    }

    /**
     * The item must be a StrangerInfo; the content is drawn before the click listener is attached.
     */
    @Override
    public void bind(Object object) {
        stranger = (StrangerInfo) object;
        renderContent();
        bindClickListener();
    }
}
