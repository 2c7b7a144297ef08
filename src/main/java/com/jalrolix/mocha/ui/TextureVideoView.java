/*
 * Plays a video through a MediaPlayer drawn onto this view's surface. Loading needs both a data
 * source and the surface, so prepare() is called from setDataSource and from
 * onSurfaceTextureAvailable and only the later of the two does the work. The prepared flag holds
 * back player calls until the asynchronous prepare finishes; a start asked for earlier is
 * remembered and run in the prepared callback, while pause and stop drop it. scaleVideo sets the
 * view's transform whenever the video size, the view size or the scale type changes.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import c.g.b.menu.Logger;

/**
 * Plays a video from a link on a TextureView (so it can sit under other views and be moved), scaled
 * to fill the view (cropped) or to fit it. The listener hears when it is ready, starts, pauses,
 * ends or fails.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = TextureVideoView.class.getSimpleName();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String dataSource;
    private boolean prepared;
    private boolean startWhenPrepared;
    private boolean looping;
    private VideoScaleType scaleType = VideoScaleType.CENTER_CROP;
    private VideoListener listener;

    public enum VideoScaleType {
        CENTER_CROP, FIT_CENTER
    }

    public interface VideoListener {
        void onVideoPrepared();

        void onVideoStarted();

        void onVideoPaused();

        void onVideoEnd();

        void onError();
    }

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    public void setScaleType(VideoScaleType scaleType) {
        this.scaleType = scaleType;
        // Before the video is prepared the type is only stored; the prepared callback applies it.
        if (mediaPlayer != null && prepared) scaleVideo(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
    }

    public void setLooping(boolean looping) {
        // Stored because prepare() resets a reused player, which clears looping, and then sets it
        // again from this field.
        this.looping = looping;
        if (mediaPlayer != null) mediaPlayer.setLooping(looping);
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** Takes another player (null after the screen released this one). */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // With null, the next prepare() creates a player of its own.
        if (mediaPlayer == null) prepared = false;
    }

    /** The link or file to play; it is loaded when the view's surface is there. */
    public void setDataSource(String url) {
        dataSource = url;
        prepare();
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            if (listener != null) listener.onVideoStarted();
        } else {
            // No prepared player yet: the prepared callback calls start() again.
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        // onVideoPaused is only reported when something was actually playing.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (listener != null) listener.onVideoPaused();
        }
    }

    /** Stops and lets go of the video; a new data source starts over. */
    public void stop() {
        startWhenPrepared = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (IllegalStateException e) {
                Logger.error(TAG, "stop", e);
            }
        }
        // Cleared even when reset() failed, so later calls wait for a new prepare.
        prepared = false;
    }

    public void seekTo(int position) {
        if (mediaPlayer != null && prepared) mediaPlayer.seekTo(position);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    private void prepare() {
        // Either piece may still be missing; the other entry point calls again once it arrives.
        if (dataSource == null || surface == null) return;
        try {
            if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
            else mediaPlayer.reset();
            prepared = false;
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setDataSource(dataSource);
            // Listeners are set before prepareAsync so no callback is missed; the prepared
            // callback reports onVideoPrepared and then, if a start was asked for, onVideoStarted.
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                scaleVideo(mp.getVideoWidth(), mp.getVideoHeight());
                if (listener != null) listener.onVideoPrepared();
                if (startWhenPrepared) start();
            });
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> scaleVideo(width, height));
            mediaPlayer.setOnCompletionListener(mp -> {
                if (listener != null) listener.onVideoEnd();
            });
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and onVideoEnd is not reported.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                prepared = false;
                if (listener != null) listener.onError();
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error(TAG, "prepare", e);
            if (listener != null) listener.onError();
        }
    }

    /** Fits the video into the view: cropped to fill it, or whole inside it. */
    private void scaleVideo(int videoWidth, int videoHeight) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) return;
        // The frame is first stretched to the view's size; these ratios undo that. E.g. a
        // 1920x1080 video in a 1080x1080 view gives 1.78 and 1.0: CENTER_CROP divides by the
        // smaller, giving 1.78 by 1.0 so the sides overflow and are cut, FIT_CENTER by the larger,
        // giving 1.0 by 0.56 with bands above and below.
        float scaleX = videoWidth / viewWidth;
        float scaleY = videoHeight / viewHeight;
        float scale = scaleType == VideoScaleType.CENTER_CROP ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        Matrix matrix = new Matrix();
        // Scaling about the view's center keeps the video centered, so cropping cuts both sides
        // equally.
        matrix.setScale(scaleX / scale, scaleY / scale, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        prepare();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (mediaPlayer != null && prepared) scaleVideo(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself; with surface
        // null, prepare() waits for the next onSurfaceTextureAvailable.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
