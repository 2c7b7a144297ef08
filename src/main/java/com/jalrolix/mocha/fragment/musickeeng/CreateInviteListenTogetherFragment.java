package com.jalrolix.mocha.fragment.musickeeng;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrolix.mocha.activity.SearchSongActivity;
import com.natcom.superapp.R;

/**
 * Creating a listen-together invite: a Keeng song is picked as in the song search, or, through the
 * "songs on your phone" button, one of the device's songs or an uploaded one.
 */
public class CreateInviteListenTogetherFragment extends InviteSongFragment {

    public static CreateInviteListenTogetherFragment newInstance() {
        return new CreateInviteListenTogetherFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View deviceSongs = view.findViewById(R.id.btn_device_songs);
        deviceSongs.setVisibility(View.VISIBLE);
        deviceSongs.setOnClickListener(v -> {
            if (getActivity() instanceof SearchSongActivity) {
                ((SearchSongActivity) getActivity()).showListenTogetherFragment(true);
            }
        });
    }
}
