package com.jalrolix.mocha.module.tiin.base;

import com.jalrolix.mocha.model.tab_video.Video;

/**
 * The Tiin detail screen as the host of an article's video.
 */
public interface TiinVideoHost {
    Video getVideo();

    Video getNextVideo();

    void onVideoItemClick(Video video, int position);

    void onVideoUpdated(Video video);

    void onVideoLiked(Video video);

    void onVideoDownloaded(Video video);
}
