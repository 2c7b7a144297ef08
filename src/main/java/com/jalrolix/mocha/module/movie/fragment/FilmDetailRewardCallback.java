/*
 * Passes a rewarded ad's reward on to the movie detail screen. The callback is built with a
 * fragment and a video, and when the user earns the reward it gives that same video to the
 * fragment's onRewardEarned. Ad shown and ad closed events are ignored.
 */
package com.jalrolix.mocha.module.movie.fragment;

import androidx.annotation.NonNull;

import app.ads.RewardedAdManager;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail.MovieDetailFragment;

public class FilmDetailRewardCallback implements RewardedAdManager.RewardListener {
    final MovieDetailFragment fragment;
    final Video video;

    public FilmDetailRewardCallback(MovieDetailFragment fragment, Video video) {
        this.fragment = fragment;
        this.video = video;
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        fragment.onRewardEarned(video);
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClosed() {

    }
}
