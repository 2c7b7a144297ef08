/*
 * Declares what the film detail screen asks of its presenter: reloading, playing and liking or
 * unliking a video, loading its chapters, saving, following a channel, and opening the video and
 * channel menus. It also takes on everything VideoListener declares.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail;

import app.tabvideo.di.VideoListener;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;

/**
 * What the film detail screen asks of its presenter.
 */
public interface MovieDetailPresenterContract extends VideoListener {

    void refreshVideo(Video video);

    void loadChapterVideos();

    void showVideoMenu(BaseSlidingFragmentActivity activity, Video video);

    void playVideo(Video video);

    void toggleFollow(Channel channel);

    void likeVideo(Video video);

    void saveVideo(Video video);

    void showChannelMenu(BaseSlidingFragmentActivity activity, Channel channel);

    void unlikeVideo(BaseSlidingFragmentActivity activity, Video video);
}
