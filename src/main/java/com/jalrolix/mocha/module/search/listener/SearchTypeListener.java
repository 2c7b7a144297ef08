package com.jalrolix.mocha.module.search.listener;

import com.jalrolix.mocha.module.music.song.model.SongItem;

/**
 * Callbacks for choosing a SongItem type or clearing the chosen one.
 */
public interface SearchTypeListener extends SearchListener {
    void onTypeSelected(SongItem item);

    void onTypeCleared();
}
