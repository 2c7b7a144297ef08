/*
 * Plays one video at a time: setSource builds a fresh MediaPlayer and prepares it asynchronously,
 * and onPrepared marks it ready and starts it when autoPlay is set. The prepared flag gates start,
 * pause and stop. Stop, release and errors clear it, so after any of these only setSource or retry
 * can play again. The Surface from the TextureView is attached once both it and a player exist,
 * whichever appears first.
 */
package com.jalrolix.mocha.ui.easyvideoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * A simple video view: a MediaPlayer drawn into a TextureView, reporting its states to a
 * VideoPlayerCallback (preparing, prepared, started, paused, resumed, stopped, buffering,
 * completed, errors). A tap shows or hides the controls, reported as a visibility change.
 */
public class EasyVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {
    private final TextureView textureView;
    private MediaPlayer player;
    private Surface surface;
    private Uri source;
    private VideoPlayerCallback callback;
    private boolean prepared;
    private boolean autoPlay;
    /**
     * Starts true, so the first tap reports the controls as hidden.
     */
    private boolean controlsShown = true;

    public EasyVideoPlayer(Context context) {
        this(context, null);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            controlsShown = !controlsShown;
            if (callback != null) callback.onControlsVisibilityChanged(controlsShown);
        });
    }

    public void setCallback(VideoPlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts playing as soon as the video is prepared.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Loads the video at {@code source}; playback starts once prepared (autoPlay) or on start().
     */
    public void setSource(Uri source) {
        this.source = source;
        // The old player is released first, so switching sources never leaves two players holding
        // resources.
        release();
        prepared = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnInfoListener(this);
        try {
            player.setDataSource(getContext(), source);
            // If the texture is not yet available, onSurfaceTextureAvailable attaches the surface
            // later.
            if (surface != null) player.setSurface(surface);
            if (callback != null) callback.onPlayerPreparing(this);
            player.prepareAsync();
        } catch (Exception e) {
            // A bad source or a setup failure reaches the callback as onPlayerError; the player
            // stays unprepared, so retry is the way back.
            if (callback != null) callback.onPlayerError(this, e);
        }
    }

    /**
     * Loads the video again after an error.
     */
    public void retry() {
        if (source == null) return;
        if (callback != null) callback.onPlayerRetry(this);
        // Reuses the same Uri, so the whole setup in setSource runs again, including the preparing
        // callback.
        setSource(source);
    }

    public boolean isPlaying() {
        // The prepared check keeps isPlaying from querying a player that is still preparing or has
        // been stopped.
        return player != null && prepared && player.isPlaying();
    }

    public void start() {
        if (player == null || !prepared) return;
        // Read before start: a fresh video at 0 ms reports onPlaybackStarted, while one paused at
        // 12000 ms reports onPlayerResumed.
        boolean resumed = player.getCurrentPosition() > 0;
        player.start();
        if (callback != null) {
            if (resumed) callback.onPlayerResumed(this);
            else callback.onPlaybackStarted();
        }
    }

    public void pause() {
        if (!isPlaying()) return;
        player.pause();
        if (callback != null) callback.onPlayerPaused(this);
    }

    public void stop() {
        if (player == null || !prepared) return;
        player.stop();
        // A stopped MediaPlayer must be prepared again before it can play, so clearing the flag
        // turns start into a no-op until setSource or retry.
        prepared = false;
        if (callback != null) callback.onPlayerStopped(this);
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (callback != null) callback.onPlayerPrepared(this);
        if (autoPlay) start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callback != null) callback.onPlaybackCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        if (callback != null) {
            callback.onPlayerError(this, new Exception("MediaPlayer error " + what + "/" + extra));
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callback != null) callback.onBufferProgress(percent);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && callback != null) {
            callback.onPlayerBuffering(this);
        }
        // Returning false leaves the info unhandled; only the start of buffering is reported.
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surface = null;
        if (player != null) player.setSurface(null);
        // Returning true lets the TextureView release the texture itself; the player was detached
        // from the surface just before.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
