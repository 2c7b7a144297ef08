package app.session;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.ViewParent;

import c.g.b.menu.Logger;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.Resolution;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.ui.view.tab_video.VideoPlaybackControlView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * One playback session of a video (one per name in SessionPool): an android MediaPlayer drawn into
 * a PlayerView that can be moved between screens (the detail screen, the full-screen dialog, the
 * floating window) while it plays on. States and listeners follow ExoPlayer's Player: IDLE,
 * BUFFERING, READY, ENDED and playWhenReady. A video with an ad tag (VAST) plays that ad before
 * (urlAds) or after (urlAdsEnd) itself; while an ad plays, isPlayingAd() is true and
 * getAdsManager() pauses and resumes it.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = "VideoPlayer";

    /**
     * Pauses and resumes the ad that is playing.
     */
    public interface AdsManager {
        void pause();

        void resume();
    }

    private final ApplicationController application;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerView playerView;
    private final ArrayList<Player.EventListener> playerListeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private Video video;
    private String source;
    private String contentSource;
    private int playbackState = Player.STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    private long pendingSeekMs = -1;
    private boolean mute;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f);
    private boolean active = true;
    private boolean inBackground;
    private boolean popOut;
    private boolean playingAd;
    private boolean contentEnded;
    private int adRequest;
    private final AdsManager adsManager = new AdsManager() {
        @Override
        public void pause() {
            if (playingAd && mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        @Override
        public void resume() {
            if (playingAd && mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    };

    public VideoPlayer(ApplicationController application) {
        this.application = application;
        this.playerView = new PlayerView(application);
        playerView.setPlayer(this);
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    /**
     * The control bar drawn over the video.
     */
    public VideoPlaybackControlView getControlView() {
        return playerView.getController();
    }

    /**
     * Moves the video into {@code container} (out of the screen that showed it before).
     */
    public void attachView(ViewGroup container) {
        if (container == null) return;
        ViewParent parent = playerView.getParent();
        if (parent == container) return;
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(playerView);
        }
        container.addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Brings the controls in line with the player's state (after it changed screen).
     */
    public void updatePlayerView() {
        playerView.getController().updateState();
    }

    public void addPlayerListener(Player.EventListener listener) {
        if (listener != null && !playerListeners.contains(listener)) playerListeners.add(listener);
    }

    public void removePlayerListener(Player.EventListener listener) {
        playerListeners.remove(listener);
    }

    public void addControlListener(VideoPlaybackControlView.ControlListener listener) {
        playerView.getController().addControlListener(listener);
    }

    public void removeControlListener(VideoPlaybackControlView.ControlListener listener) {
        playerView.getController().removeControlListener(listener);
    }

    public Video getVideo() {
        return video;
    }

    /**
     * Loads the video from the start in the quality it names (its chosen resolution, else its
     * original file); its pre-roll ad comes first. Playback begins once playWhenReady is set.
     */
    public void prepare(Video video) {
        this.video = video;
        contentEnded = false;
        String url = pickSource(video);
        if (video != null && !TextUtils.isEmpty(video.getUrlAds())) {
            playAdThen(video.getUrlAds(), url);
        } else {
            openSource(url, 0);
        }
    }

    /**
     * Switches to another file of the same video (another quality); seekTo puts the position back.
     * MediaPlayer reads subtitles only from local files, so a remote subtitle track is not shown.
     */
    public void changeSource(String url, String subtitleUrl) {
        openSource(url, 0);
    }

    /**
     * Plays the video again from its start.
     */
    public void replay(Video video) {
        if (video == null || video.equals(this.video) && !TextUtils.isEmpty(contentSource)) {
            contentEnded = false;
            openSource(contentSource, 0);
        } else {
            prepare(video);
        }
        setPlayWhenReady(true);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && prepared) {
            if (playWhenReady && active && playbackState == Player.STATE_ENDED && !playingAd
                    && !TextUtils.equals(source, contentSource)) {
                contentEnded = false;
                openSource(contentSource, 0);
            } else if (playWhenReady && active) {
                if (playbackState == Player.STATE_ENDED && !playingAd) {
                    mediaPlayer.seekTo(0);
                    setState(Player.STATE_READY);
                }
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        setKeepScreenOn(playWhenReady);
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * True while the video itself (not an ad) is playing.
     */
    public boolean isPlaying() {
        return !playingAd && mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * In milliseconds; -1 while the length is not known yet.
     */
    public long getDuration() {
        if (mediaPlayer == null || !prepared || playingAd) return -1L;
        int duration = mediaPlayer.getDuration();
        return duration <= 0 ? -1L : duration;
    }

    public long getCurrentPosition() {
        if (mediaPlayer == null || !prepared || playingAd) return pendingSeekMs > 0 ? pendingSeekMs : 0;
        return mediaPlayer.getCurrentPosition();
    }

    public void seekTo(long positionMs) {
        if (mediaPlayer != null && prepared && !playingAd) {
            mediaPlayer.seekTo((int) Math.max(0, positionMs));
        } else {
            pendingSeekMs = positionMs;
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        applyVolume();
    }

    public boolean isMute() {
        return mute;
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    /**
     * The playback speed (Android 6 and later).
     */
    public void setPlaybackParameters(PlaybackParameters parameters) {
        if (parameters == null) return;
        playbackParameters = parameters;
        applySpeed();
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        playerView.setKeepScreenOn(keepScreenOn);
    }

    /**
     * Shows the end of the video: its picture with the replay button.
     */
    public void showEndView() {
        playerView.showEndView();
    }

    public boolean isPlayingAd() {
        return playingAd;
    }

    /**
     * The running ad's controls, or null when no ad plays.
     */
    public AdsManager getAdsManager() {
        return playingAd ? adsManager : null;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    /**
     * Playing on in the floating window.
     */
    public void setPopOut(boolean popOut) {
        this.popOut = popOut;
    }

    public boolean isPopOut() {
        return popOut;
    }

    /**
     * An inactive session plays nothing (it is being closed).
     */
    public void setActive(boolean active) {
        this.active = active;
        if (!active && mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Frees the decoder and takes the view off the screen; the session cannot play afterwards
     * until prepared again.
     */
    public void release() {
        adRequest++;
        releaseMediaPlayer();
        playingAd = false;
        setState(Player.STATE_IDLE);
        setKeepScreenOn(false);
        ViewParent parent = playerView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(playerView);
        }
    }

    /**
     * The surface the PlayerView draws into appeared (or went away, when null).
     */
    void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(surface);
            } catch (IllegalStateException e) {
                Logger.error(TAG, "setSurface", e);
            }
        }
    }

    /**
     * A resolution's file, else the original path, else the link: a video that has only a link
     * plays as given (a film's link).
     */
    private String pickSource(Video video) {
        if (video == null) return null;
        ArrayList<Resolution> resolutions = video.getListResolution();
        int index = video.getIndexQuality();
        if (resolutions != null && index >= 0 && index < resolutions.size()
                && !TextUtils.isEmpty(resolutions.get(index).getVideoPath())) {
            return resolutions.get(index).getVideoPath();
        }
        return TextUtils.isEmpty(video.getOriginalPath()) ? video.getLink() : video.getOriginalPath();
    }

    private void openSource(String url, long startMs) {
        releaseMediaPlayer();
        source = url;
        if (!playingAd) contentSource = url;
        pendingSeekMs = startMs > 0 ? startMs : -1;
        if (TextUtils.isEmpty(url)) {
            setState(Player.STATE_IDLE);
            return;
        }
        playerView.getController().setAdMode(playingAd);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.setDataSource(url);
            if (surface != null) mediaPlayer.setSurface(surface);
            setState(Player.STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error(TAG, "openSource " + url, e);
            releaseMediaPlayer();
            onSourceFailed();
        }
    }

    private void releaseMediaPlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                Logger.error(TAG, "release", e);
            }
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) return;
        prepared = true;
        applyVolume();
        applySpeed();
        if (pendingSeekMs > 0) {
            mp.seekTo((int) pendingSeekMs);
        }
        pendingSeekMs = -1;
        setState(Player.STATE_READY);
        if (playWhenReady && active) {
            mp.start();
        }
        notifyState();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer) return;
        if (playingAd) {
            // The ad is over: the video follows a pre-roll, and the end follows a post-roll.
            playingAd = false;
            if (contentEnded) {
                setState(Player.STATE_ENDED);
            } else {
                openSource(pickSource(video), 0);
            }
            return;
        }
        if (video != null && !TextUtils.isEmpty(video.getUrlAdsEnd()) && !contentEnded) {
            contentEnded = true;
            playAdThen(video.getUrlAdsEnd(), null);
            return;
        }
        contentEnded = true;
        setState(Player.STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error(TAG, "onError what: " + what + ", extra: " + extra + ", source: " + source);
        if (mp != mediaPlayer) return true;
        releaseMediaPlayer();
        onSourceFailed();
        return true;
    }

    /**
     * A failed ad gives way to the video (or to the end); a failed video stops the session.
     */
    private void onSourceFailed() {
        if (playingAd) {
            playingAd = false;
            if (contentEnded) {
                setState(Player.STATE_ENDED);
            } else {
                openSource(pickSource(video), 0);
            }
        } else {
            setState(Player.STATE_IDLE);
            playerView.getController().showError();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(Player.STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(Player.STATE_READY);
        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            playerView.hideThumbnail();
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        playerView.setVideoSize(width, height);
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private void applySpeed() {
        if (mediaPlayer != null && prepared && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                boolean wasPlaying = mediaPlayer.isPlaying();
                PlaybackParams params = mediaPlayer.getPlaybackParams().setSpeed(playbackParameters.speed);
                mediaPlayer.setPlaybackParams(params);
                // setPlaybackParams starts a paused player; keep it paused.
                if (!wasPlaying) mediaPlayer.pause();
            } catch (Exception e) {
                Logger.error(TAG, "setPlaybackParams", e);
            }
        }
    }

    private void setState(int state) {
        if (playbackState == state) return;
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        for (Player.EventListener listener : new ArrayList<>(playerListeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        playerView.onPlayerStateChanged(playWhenReady, playbackState);
    }

    /**
     * Reads the ad tag (a VAST document) off the main thread, then plays its media file; without
     * one, {@code next} (the video, or nothing after a post-roll) goes on.
     */
    private void playAdThen(final String adTagUrl, final String next) {
        final int request = ++adRequest;
        releaseMediaPlayer();
        setState(Player.STATE_BUFFERING);
        new Thread(() -> {
            final String mediaUrl = readVastMediaFile(adTagUrl);
            handler.post(() -> {
                if (request != adRequest) return;
                if (!TextUtils.isEmpty(mediaUrl)) {
                    playingAd = true;
                    openSource(mediaUrl, 0);
                } else if (contentEnded) {
                    setState(Player.STATE_ENDED);
                } else {
                    openSource(next, 0);
                }
            });
        }, "VideoPlayerAd").start();
    }

    /**
     * The first MediaFile of a VAST ad document, or null.
     */
    static String readVastMediaFile(String adTagUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(adTagUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream()) {
                return parseVastMediaFile(in);
            }
        } catch (Exception e) {
            Logger.error(TAG, "ad " + adTagUrl, e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    static String parseVastMediaFile(InputStream in) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(in, null);
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && "MediaFile".equals(parser.getName())) {
                String url = parser.nextText();
                return url == null ? null : url.trim();
            }
            event = parser.next();
        }
        return null;
    }
}
