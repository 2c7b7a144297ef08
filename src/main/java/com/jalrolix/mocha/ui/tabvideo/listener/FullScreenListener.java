package com.jalrolix.mocha.ui.tabvideo.listener;

import com.jalrolix.mocha.model.tab_video.Video;

/**
 * What the full-screen player asks of the screen it was opened from: the video playing and the
 * next one, and the actions on them.
 */
public interface FullScreenListener {

    Video getCurrentVideo();

    void setCurrentVideo(Video video);

    Video getNextVideo();

    void pausePlayback();

    void onVideoLiked(Video video);

    void shareVideo(Video video);
}
