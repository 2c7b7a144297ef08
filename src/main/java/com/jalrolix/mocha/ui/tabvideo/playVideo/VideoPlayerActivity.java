/*
 * Opens the player screen and lets the presenter decide which Video to show: onCreate asks it to
 * open the Intent's video, the presenter calls showVideo back, and showVideo puts a film screen or
 * a video detail screen into frame_content. onDestroy disposes the presenter.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.movie.model.Movie;

import com.natcom.superapp.R;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.ui.tabvideo.BaseActivity;
import com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail.MovieDetailFragment;
import com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail.VideoDetailFragment;

import javax.inject.Inject;

/**
 * The video player screen: a film (or a film episode) plays in its film screen, any other video in
 * the video detail screen. "FROM" says where it was opened from.
 */
public class VideoPlayerActivity extends BaseActivity implements VideoPlayerView {
    private static final String PLAYER_TAG = "VideoPlayerActivity";

    @Inject
    VideoPlayerPresenter presenter;

    /**
     * Returns without a context or video. A context that is not an Activity gets the new-task
     * flag, since starting an activity from it needs one.
     */
    public static void start(Context context, Video video, String from, boolean newTask) {
        if (context == null || video == null) return;
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("VIDEO", video);
        intent.putExtra("FROM", from);
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startMovie(Context context, Movie movie, String from, boolean newTask) {
        if (movie == null) return;
        start(context, Movie.getVideo(movie), from, newTask);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injector.inject(this);
        setContentView(R.layout.activity_video_player);
        // After recreation the restored fragment is already shown, so opening again would count a
        // second view.
        if (savedInstanceState == null) {
            presenter.openVideo((Video) getIntent().getSerializableExtra("VIDEO"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.dispose();
    }

    @Override
    public void showVideo(Video video) {
        if (isFinishing() || video == null) return;
        // For example, a video with isMovie false but film group id 12 is an episode and still
        // gets the film screen.
        boolean film = video.isMovie() || video.getFilmGroupIdInt() > 0;
        Fragment fragment = film ? MovieDetailFragment.newInstance(video, PLAYER_TAG, true)
                : VideoDetailFragment.newInstance(video);
        // Allowing state loss lets a late callback from the presenter's load swap screens after
        // the state was saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, fragment)
                .commitAllowingStateLoss();
    }
}
