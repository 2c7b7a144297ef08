package com.jalrolix.mocha.ui.tabvideo.playVideo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.session.SessionPool;
import app.session.VideoPlayer;

import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.ui.tabvideo.listener.DismissListener;
import com.jalrolix.mocha.ui.tabvideo.listener.FullScreenListener;
import com.jalrolix.mocha.ui.tabvideo.listener.PlayerStateListener;
import com.jalrolix.mocha.ui.view.tab_video.VideoPlaybackControlView;

import java.util.ArrayList;

/**
 * Shows a VideoPlayer session (the one named by the player tag) full screen, turned sideways for
 * a landscape video. The screen that opened it keeps its own control listener on the same
 * session; this dialog moves to the next or previous episode (else the screen's next video),
 * replays, and reports play/pause. Leaving full screen hands the player back through
 * DismissListener.onDismiss.
 */
public class VideoFullScreenPlayerDialog extends Dialog {
    private final Activity activity;
    private FrameLayout container;
    private VideoPlayer videoPlayer;
    private String playerTag;
    private Video video;
    private boolean movie;
    private boolean landscape;
    private boolean showMoreButton = true;
    private ArrayList<Video> episodes;
    private int currentIndex = -1;
    private int previousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private FullScreenListener fullScreenListener;
    private PlayerStateListener playerStateListener;
    private DismissListener dismissListener;

    private final VideoPlaybackControlView.ControlListener controlListener = new VideoPlaybackControlView.ControlListenerAdapter() {
        @Override
        public void onNext() {
            playVideo(pickNext(1));
        }

        @Override
        public void onPrevious() {
            playVideo(pickNext(-1));
        }

        @Override
        public void onReplay() {
            if (videoPlayer != null) videoPlayer.replay(video);
        }

        @Override
        public void onPlayPause(boolean isPlaying) {
            if (playerStateListener != null) playerStateListener.onPlayStateChanged(isPlaying);
        }
    };

    public VideoFullScreenPlayerDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
        setOnDismissListener(dialog -> onDialogDismissed());
    }

    public void setFullScreenListener(FullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    public void setPlayerStateListener(PlayerStateListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * The SessionPool name of the session to show.
     */
    public void setPlayerTag(String playerTag) {
        this.playerTag = playerTag;
    }

    /**
     * A film: next and previous go through its episodes.
     */
    public void setMovie(boolean movie) {
        this.movie = movie;
    }

    /**
     * A landscape video turns the screen sideways while full screen.
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * The episodes the film can move through; showPlaylist offers next/previous over them.
     */
    public void setEpisodes(ArrayList<Video> episodes, boolean showPlaylist) {
        this.episodes = showPlaylist && episodes != null ? new ArrayList<>(episodes) : null;
    }

    /**
     * The place of the playing video among the episodes.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setShowMoreButton(boolean showMoreButton) {
        this.showMoreButton = showMoreButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        container = new FrameLayout(getContext());
        container.setBackgroundColor(Color.BLACK);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (playerTag == null) return;
        videoPlayer = SessionPool.getInstance().getOrCreateSession(playerTag);
        if (videoPlayer == null) return;
        videoPlayer.attachView(container);
        VideoPlaybackControlView controller = videoPlayer.getControlView();
        controller.addControlListener(controlListener);
        controller.setFullScreenExit(this::dismiss);
        controller.getViewMore().setVisibility(showMoreButton ? android.view.View.VISIBLE : android.view.View.GONE);
        videoPlayer.getPlayerView().getController().updateState();
        if (landscape && activity != null) {
            previousOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private void onDialogDismissed() {
        if (videoPlayer != null) {
            VideoPlaybackControlView controller = videoPlayer.getControlView();
            controller.removeControlListener(controlListener);
            controller.setFullScreenExit(null);
            controller.getViewMore().setVisibility(android.view.View.VISIBLE);
        }
        if (landscape && activity != null) {
            activity.setRequestedOrientation(previousOrientation);
        }
        if (dismissListener != null) dismissListener.onDismiss();
    }

    /**
     * The episode {@code step} places away (a film), else the screen's next video (forward only).
     */
    Video pickNext(int step) {
        if (movie && episodes != null && !episodes.isEmpty()) {
            int index = currentIndex >= 0 ? currentIndex : episodes.indexOf(video);
            int next = index + step;
            if (index >= 0 && next >= 0 && next < episodes.size()) {
                currentIndex = next;
                return episodes.get(next);
            }
            return null;
        }
        if (step > 0 && fullScreenListener != null) {
            return fullScreenListener.getNextVideo();
        }
        return null;
    }

    /**
     * The screen behind loads the video into the session (setCurrentVideo); without one, the
     * dialog does.
     */
    private void playVideo(Video next) {
        if (next == null || videoPlayer == null) return;
        video = next;
        if (fullScreenListener != null) {
            fullScreenListener.setCurrentVideo(next);
        } else {
            videoPlayer.prepare(next);
            videoPlayer.setPlayWhenReady(true);
        }
    }
}
