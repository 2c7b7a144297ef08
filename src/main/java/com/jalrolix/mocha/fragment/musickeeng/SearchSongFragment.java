package com.jalrolix.mocha.fragment.musickeeng;

/**
 * The song search of a chat: the song picked is sent into the thread or played together there.
 */
public class SearchSongFragment extends InviteSongFragment {

    public static SearchSongFragment newInstance() {
        return new SearchSongFragment();
    }
}
