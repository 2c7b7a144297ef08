/*
 * Shows one GuestBookSong as a list row with its title and a thumbnail loaded by the app's avatar
 * loader. The singer text is cleared and the monopoly label hidden, so a recycled row never keeps
 * another song's values.
 */
package com.jalrolix.mocha.holder.guestbook;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.guestbook.GuestBookSong;
import com.jalrolix.mocha.holder.BaseHolder;

public class SongHolder extends BaseHolder {

    private ApplicationController app;
    private TextView titleText, singerText, monopolyText;
    private ImageView thumbnail;

    private GuestBookSong song;

    public SongHolder(View itemView, Context context) {
        super(itemView);
        app = (ApplicationController) context.getApplicationContext();

        titleText = (TextView) itemView.findViewById(R.id.title);
        singerText = (TextView) itemView.findViewById(com.natcom.superapp.R.id.singer);
        thumbnail = (ImageView) itemView.findViewById(com.natcom.superapp.R.id.image_thumnail);
        monopolyText = (TextView) itemView.findViewById(com.natcom.superapp.R.id.song_monopoly);
    }

    @Override
    public void bind(Object object) {
        song = (GuestBookSong) object;

        titleText.setText(song.getName());
        // The singer is set to an empty string rather than left alone, wiping text from an earlier
        // bind.
        singerText.setText("");
        app.getAvatarLoader().setKeengAvatar(thumbnail, song.getImageUrl());
        // The monopoly label is hidden on every bind.
        monopolyText.setVisibility(View.GONE);
    }
}
