/*
 * Keeps one process-wide coordinator for the autoplay video that is currently attached, as a
 * holder and model pair set by attachVideo. Control calls act on the holder's MediaPlayer and do
 * nothing until a video is attached: toggle, seek and the one-second progress tick. The tick runs
 * on the main looper. It refreshes holder progress, sends onControlsVisibility(false) to the
 * listener, checks the 5 s and 30 s view milestones and reposts itself until stopProgress removes
 * it. The class also has stateless helpers for drawing time and seek bar, fitting video into a
 * TextureView, fetching a video URL and logging the first play of a model.
 */
package com.jalrolix.mocha.ui.autoplay;

import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.AutoPlayVideoModel;
import com.jalrolix.mocha.database.model.onmedia.SieuHaiModel;
import com.jalrolix.mocha.helper.SieuHaiLogType;
import com.jalrolix.mocha.helper.action.SieuHaiVideoHelper;
import com.jalrolix.mocha.holder.onmedia.AutoPlayVideoHolder;
import com.jalrolix.mocha.restful.WSOnMedia;

public class AutoPlayManager {

    private static final String TAG = "AutoPlayManager";
    private static AutoPlayManager instance;
    private ApplicationController app;
    private boolean started = false;
    private PlaybackListener listener;
    private Handler handler;
    /**
     * Self-rescheduling tick. Each run posts itself again 1000 ms later, so it keeps running until
     * stopProgress or startProgress removes it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoHolder != null)
                videoHolder.updateProgress();
            if (listener != null) {
                listener.onControlsVisibility(false);
            }
            logWatchMilestones();
            if (handler != null) {
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * One-shot callback that showControls posts 3000 ms after the controls appear. It refreshes
     * the holder's controls and reports true to the listener.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoHolder != null)
                videoHolder.refreshControls();
            if (listener != null) {
                listener.onControlsVisibility(true);
            }
        }
    };
    private AutoPlayVideoHolder videoHolder;
    private AutoPlayVideoModel videoModel;
    private WSOnMedia onMediaApi;

    private AutoPlayManager(ApplicationController app) {
        // Bound to the main looper, so both runnables run on the UI thread and may touch views.
        this.handler = new Handler(Looper.getMainLooper());
        this.app = app;
        onMediaApi = new WSOnMedia(app);
    }

    public void startProgress() {
        // Pending ticks are removed first, so repeated calls never stack several loops. A new tick
        // is scheduled only while a holder is attached.
        handler.removeCallbacks(progressRunnable);
        if (videoHolder != null) {
            handler.postDelayed(progressRunnable, 1000);
        }
    }

    public void stopProgress() {
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Pausing sets the user-pause flag that seekToProgress honours. Resuming seeks to a saved
     * position above 0 and then resets it to -1, which makes drawTimeAndProgress read the live
     * player position again. Without a player, the holder is asked to start playback instead.
     */
    public void toggleVideo() {
        if (videoModel != null && videoHolder != null && videoHolder.getMediaPlayer() != null) {
            if (videoHolder.getMediaPlayer().isPlaying()) {
                videoHolder.getMediaPlayer().pause();
                videoModel.setUserPause(true);
            } else {
                videoHolder.getMediaPlayer().start();
                if (videoModel.getCurrentDuration() > 0) {
                    videoHolder.getMediaPlayer().seekTo(videoModel.getCurrentDuration());
                    videoModel.setCurrentDuration(-1);
                }
                videoModel.setUserPause(false);
            }
        } else if (videoHolder != null) {
            videoHolder.startPlayback();
        } else {
            Logger.log(TAG, "toggleVideo error");
        }

    }


    /**
     * Synchronized lazy creation. The app argument matters only on the first call, and later calls
     * return the existing instance.
     */
    public static synchronized AutoPlayManager getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new AutoPlayManager(app);
        }
        return instance;
    }

    public void notifyError() {
        if (listener != null) {
            listener.onError();
        }
    }

    // Logs the 5 second and 30 second view milestones once per video
    public void logWatchMilestones() {
        if (videoModel != null && videoHolder != null && videoHolder.getMediaPlayer() != null) {
            long currentTime = videoHolder.getMediaPlayer().getCurrentPosition();
            // The 30 s check sits inside the 5 s branch. The model's flags make each log fire once
            // per model. At a first reading of 31000 ms, both logs are sent in the same call.
            if (currentTime >= 5000L) {
                if (!videoModel.isLog5s()) {
                    videoModel.setLog5s(true);
                    onMediaApi.logViewSieuHai(videoModel.getOnMediaModel().getFeedContent().getItemId(),
                            videoModel.getOnMediaModel().getFeedContent().getMediaUrl(), SieuHaiLogType.log5s);
                }
                if (currentTime >= 30000L) {
                    if (!videoModel.isLog30s()) {
                        videoModel.setLog30s(true);
                        onMediaApi.logViewSieuHai(videoModel.getOnMediaModel().getFeedContent().getItemId(),
                                videoModel.getOnMediaModel().getFeedContent().getMediaUrl(), SieuHaiLogType.log30s);
                    }
                }
            }
        }

    }

    public void seekToProgress(int position) {
        if (videoModel != null && videoHolder != null && videoHolder.getMediaPlayer() != null) {
            // The incoming seek bar value is replaced by ListUtils.progressToPosition of that
            // value and the player's duration before seeking.
            position = ListUtils.progressToPosition(position, videoHolder.getMediaPlayer().getDuration());
            videoHolder.getMediaPlayer().seekTo(position);
            // After seeking, the pause is applied again if the user had paused, so seeking keeps a
            // paused video paused.
            if (videoModel.isUserPause()) {
                videoHolder.getMediaPlayer().pause();
            }
        }
        // Runs even when no video is attached, but startProgress schedules nothing without a
        // holder.
        startProgress();
    }

    public boolean isStarted() {
        return started;
    }

    public void attachVideo(AutoPlayVideoHolder videoHolder, AutoPlayVideoModel videoModel) {
        // Only a previous holder that still reports active is set inactive before the new pair
        // replaces it.
        if (this.videoHolder != null && this.videoHolder.isActive()) {
            Logger.log(TAG, "***************");
            this.videoHolder.setInactive();
        }
        this.videoHolder = videoHolder;
        this.videoModel = videoModel;
    }

    public void onPrepared(MediaPlayer mp) {
        // The tick starts before the listener hears about preparation.
        startProgress();
        if (listener != null) {
            listener.onPrepared(mp);
        }
    }

    public void onSizeChanged(int width, int height) {
        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
    }

    /**
     * With isAutoHide true, the play button and bottom bar are shown and the 3 s callback is
     * restarted, so each call extends the delay. With false, both are hidden at once and any
     * pending callback is cancelled.
     */
    public void showControls(ImageView btnPlay, View layoutBottom, boolean isAutoHide) {
        if (isAutoHide) {
            btnPlay.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, 3000);
        } else {
            btnPlay.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
            handler.removeCallbacks(hideControlsRunnable);
        }
    }

    /**
     * Uses the arguments, not the attached pair. The total is cached on the model once the player
     * is prepared. A current duration of 0 or more overrides the player position. When the total
     * is 0 or less, the view shows "--:--" and progress 0.
     */
    public void drawTimeAndProgress(AutoPlayVideoModel videoModel, AutoPlayVideoHolder videoHolder, SeekBar seekBar, TextView txtCurrentTime, TextView txtTotalTime) {
        if (videoModel == null || videoHolder == null)
            return;

        String strTotal = "--:--";

        int total = -1, percent = 0, currentTime = 0;

        MediaPlayer mp = videoHolder.getMediaPlayer();

        if (videoModel.getTotalDuration() <= 0) {
            if (mp != null && videoHolder.isPrepared()) {
                total = mp.getDuration();
                videoModel.setTotalDuration(total);
            }
        } else {
            total = videoModel.getTotalDuration();
        }

        if (videoModel.getCurrentDuration() >= 0) {
            currentTime = videoModel.getCurrentDuration();
        } else {
            currentTime = (mp != null) ? mp.getCurrentPosition() : 0;
        }

        if (total <= 0) {
            strTotal = "--:--";
            percent = 0;
        } else {
            strTotal = ListUtils.formatTime(total);
            percent = ListUtils.positionToPercent(currentTime, total);

        }

        Logger.log(TAG, "drawTimeAndProgress: " + currentTime);
        txtCurrentTime.setText(ListUtils.formatTime(currentTime));
        txtTotalTime.setText(strTotal);
        seekBar.setProgress(percent);
    }

    /**
     * Fits the video inside the view while keeping its ratio, centred with equal margins. For a
     * 1080x1920 view and 1920x1080 video, the ratio is 0.5625 and fullWidthHeight is 607, which is
     * less than 1920. That gives 1080x607, a y offset of (1920 - 607) / 2 = 656, x scale 1 and y
     * scale 607/1920.
     */
    public void adjustVideoTransform(final TextureView textureView, final int viewWidth, final int viewHeight,
                                     final int videoWidth, final int videoHeight) {
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;

        int fullWidthHeight = (int) (viewWidth * aspectRatio);
        if (viewHeight > fullWidthHeight) {
            newWidth = viewWidth;
            newHeight = fullWidthHeight;
        } else {
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        }

        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;
        Matrix txform = new Matrix();
        textureView.getTransform(txform);
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);
        textureView.setTransform(txform);

    }

    /**
     * Asynchronous. On success the model's media URL is replaced. The error callback does nothing,
     * so the model keeps its previous URL.
     */
    public void loadVideoUrl(final ApplicationController application, final AutoPlayVideoModel model) {
        String itemId = model.getOnMediaModel().getFeedContent().getItemId();
        SieuHaiVideoHelper.getInstance(application).getDetailVideo(String.valueOf(itemId), new SieuHaiVideoHelper.DetailVideoCallback() {
            @Override
            public void onSuccess(SieuHaiModel response) {
                model.updateMediaUrl(response.getVideoUrl());
            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }


    /**
     * Logs streaming once per model through its logPlay flag, with the given path rather than the
     * model's URL. Later calls only write a local log line.
     */
    public void logPlay(AutoPlayVideoModel model, String videoPath) {

        if (model.isLogPlay()) {
            Logger.log(TAG, "ready log play this video: " + model.getOnMediaModel().getFeedContent().getItemName());
        } else {
            model.setLogPlay(true);
            onMediaApi.logViewSieuHai(model.getOnMediaModel().getFeedContent().getItemId(),
                    videoPath, SieuHaiLogType.LogStreaming);
        }
    }

    public interface PlaybackListener {

        void onError();

        void onPrepared(MediaPlayer mediaPlayer);

        void onSizeChanged(int width, int height);

        /**
         * The progress tick passes false and the delayed controls callback passes true.
         */
        void onControlsVisibility(boolean isAutoHide);

    }
}
