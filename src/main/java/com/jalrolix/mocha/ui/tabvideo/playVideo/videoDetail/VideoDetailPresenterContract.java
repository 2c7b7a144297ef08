/*
 * Lists the calls a video detail screen makes on its presenter: filling the list directly or by
 * playing a video, paging related results, liking, refreshing, the video menu, following and
 * marking videos seen. Any implementation also has the VideoListener callbacks.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail;

import app.tabvideo.di.VideoListener;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;

import java.util.ArrayList;

public interface VideoDetailPresenterContract extends VideoListener {

    void setVideos(ArrayList<Video> initVideos);

    void playVideo(Video video);

    void unlikeVideo(Video video);

    void likeVideo(Video video);

    void refreshVideo(Video video);

    void loadPage(int offset);

    void loadNextPage(int offset);

    void showVideoMenu(BaseSlidingFragmentActivity activity, Video video);

    void toggleFollow(Channel channel);

    void addSeenId(String videoId);
}
