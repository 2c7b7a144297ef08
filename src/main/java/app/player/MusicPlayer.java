/*
 * Plays a playlist of MediaModel items through one Android MediaPlayer and mirrors its state into
 * listeners, a notification and a MediaSession. Songs enter through loadAndPlay or setPlaylist,
 * which fill the playlist and call playSong. playSong prepares the URL asynchronously, and the
 * player callbacks onPrepared, onCompletion and onError then start, advance, retry or fail the
 * track. These paths share the integer playState, the playlist and currentIndex, and most listener
 * events pass through updateState, which maps a numeric code to a callback on the static listener
 * list. A one-second Handler loop publishes progress while playing, and closeMusic or
 * closeAndClear stop that loop and release the player, which playSong recreates on demand.
 */
package app.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;
import androidx.palette.graphics.Palette;

import c.g.b.menu.AppEventHelper;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.transition.Transition;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.app.IMService;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.LogUploader;
import com.jalrolix.mocha.helper.LuckyWheelManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.ReportStatus;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.action.ActionHelper;
import com.jalrolix.mocha.helper.action.MediaDetailHelper;
import com.jalrolix.mocha.module.keeng.KeengPlayerActivity;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.newdetails.utils.DetailsUtils;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.easyvideoplayer.PlayerUtils;
import com.jalrolix.mocha.ui.tabvideo.service.VideoService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Implements the MediaPlayer and audio focus listener interfaces itself, so initMediaPlayer
 * registers this object as the player's buffering, prepared, error, completion and info listener,
 * and startMusic passes it to requestAudioFocus.
 */
public class MusicPlayer
        implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = MusicPlayer.class.getSimpleName();
    private ApplicationController app;
    /**
     * Playback position in milliseconds as last read by the progress loop; it is reset to 0 when
     * listeners receive onClosed.
     */
    private int currentPosition;
    /**
     * Whole-track progress from TimeHelper.getPercent, refreshed once a second and only while
     * playState is 5.
     */
    private int progressPercent = 0;
    /**
     * Latest percent from onBufferingUpdate. playSong zeroes it for each new track, and
     * onCompletion reads it to tell a fully buffered repeat from a partial one.
     */
    private int bufferPercent = 0;
    // 0 none, 3 preparing, 4 prepared, 5 playing, 6 paused, 7 closed
    private int playState = 0;
    /**
     * 1 means repeat the current song in onCompletion; any other value advances through the list.
     */
    private int repeatMode = 0;
    /**
     * 1 picks a random different index on completion and on next or previous; any other value
     * walks the list in order.
     */
    private int shuffleMode = 0;
    /**
     * When set, onPrepared leaves the freshly prepared track paused and clears the flag;
     * updateState(55) also clears it.
     */
    private boolean pauseOnChange = false;
    /**
     * Set by onPrepared when pausedByUser held a track paused; resumeMusicIfNeeded consumes it to
     * start that track once.
     */
    private boolean resumeAfterPause = false;
    /**
     * Holds a newly prepared track paused until resumeMusicIfNeeded clears it.
     */
    private boolean pausedByUser = false;
    /**
     * Read by buildNotification to choose where a tap on the notification leads; stopMusic resets
     * it.
     */
    private boolean showing = false;
    private int currentIndex = 0;
    /**
     * Skip credit: each next or previous press adds 2, onPrepared resets it to 0, and each non-IO
     * error takes 1 away. While it is positive, an error advances to another track instead of
     * retrying the same one.
     */
    private int nextClickCount = 0;
    /**
     * Counts delayed retries of the same track; at 5, onError gives up, reports the failure and
     * lets completion move on.
     */
    private int errorCount = 0;
    /**
     * Counts exceptions thrown while setting up a track in playSong; at 5, playSong reports a load
     * failure and stops skipping forward.
     */
    private int exceptionCount = 0;
    /**
     * True only when a transient focus loss paused active playback, so that focus gain resumes it.
     * A permanent loss leaves it false, and the music stays paused.
     */
    private boolean pausedByFocus = false;
    /**
     * Set by onError so that the onCompletion which follows replays the current index after a
     * delay instead of advancing.
     */
    private boolean retryOnError = false;
    /**
     * Counts URL refetches for IO errors; the IO error that finds it at 5 resets it to 0 and
     * reports a failure instead of refetching.
     */
    private int mediaErrorCount = 0;
    /**
     * True from onPrepared until the next playSong or stopMusic.
     */
    private boolean prepared = false;
    /**
     * Reset to true by playSong and stopMusic and cleared by the buffering-end info event; isReady
     * returns it.
     */
    private boolean bufferingDone = true;
    /**
     * Wall-clock start of the current load, set in playSong and read by trackBufferTime when
     * onPrepared fires.
     */
    private long loadStartTime = 0;
    /**
     * Set when a track plays to its end, so logSongEnd reports a 100 percent completion rate;
     * playSong clears it.
     */
    private boolean completed = false;
    /**
     * The MediaModel whose URL forceRefreshSong is refetching; the success callback writes the new
     * URL into this same object.
     */
    private MediaModel pendingSong;
    /**
     * Device identity placed first in each pipe-separated error report sent through
     * ActionHelper.reportError.
     */
    String deviceInfo = Build.MANUFACTURER + '-' + Build.BRAND + '-' + Build.MODEL;
    /**
     * Text handed to onLoadFailed; loadAndPlay and forceRefreshSong set it to a generic error
     * string before raising state 54.
     */
    private String errorMessage = "";
    /**
     * Optional title; getTitle falls back to a string resource when it is null or empty.
     */
    private String customTitle;
    /**
     * Created with the no-argument Handler constructor, so the progress loop and delayed retries
     * run on the looper of the constructing thread; later code recreates it if it is null.
     */
    private Handler handler;
    /**
     * True while no progress tick is scheduled; it keeps startProgressUpdates from posting a
     * second loop.
     */
    private boolean progressStopped = true;
    /**
     * Null before initMediaPlayer and after releaseMusic; playSong and focus gain create it again.
     */
    private MediaPlayer mMediaPlayer;
    private MediaSessionCompat mediaSession;
    private MediaModel currentSong;
    private AudioManager audioManager;
    private ArrayList<MediaModel> playlist = new ArrayList<>();
    /**
     * Static, so listeners registered through addListener are shared by every MusicPlayer
     * instance; addListener skips duplicates.
     */
    private static ArrayList<PlayerListener> listeners = new ArrayList<>();
    /**
     * Timestamp of the media-style notification, fixed at its first build so refreshes keep one
     * time, and reset to 0 by clearMusicNotification.
     */
    private long notificationWhen = 0;

    /**
     * Keeps the application as the context for system services, notifications and requests; the
     * AudioManager is fetched once for focus requests.
     */
    public MusicPlayer(ApplicationController application) {
        this.app = application;
        this.handler = new Handler();
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Play/pause switch used by notification action 2 and by resumeMusicIfNeeded. It first makes
     * sure the progress loop runs, then pauses when playState is 5 and otherwise calls startMusic,
     * which itself refuses while a track is preparing.
     */
    public void toggleMusic() {
        Logger.info(TAG, "toggleMusic() ");
        if (playlist.size() == 0) return;
        startProgressUpdates();
        if (isPlaying()) {
            pauseAutoMusic();
        } else {
            startMusic();
        }
    }

    /**
     * Pause used for focus loss and toggling. Unlike pauseMusic it keeps the notification and
     * rebuilds it, so the play/pause icon reflects the paused state.
     */
    private void pauseAutoMusic() {
        Logger.info(TAG, "pauseAutoMusic: " + playlist.size());
        if (playlist.size() == 0) return;
        if (isPlaying()) {
            mMediaPlayer.pause();
            playState = 6;
            updateState(5);
        }
        updateNotification();
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect playback.
     */
    public ArrayList<MediaModel> getPlaylist() {
        return playlist;
    }

    public String getDurationText() {
        if (mMediaPlayer == null)
            return "--:--";
        return PlayerUtils.formatTime(mMediaPlayer.getDuration(), false);
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public int getPlayState() {
        return playState;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Only full gain, permanent loss and transient loss are handled; other focus codes, such as
     * the ducking variant, match no case and have no effect.
     */
    @Override
    public void onAudioFocusChange(int focus) {
        Logger.info(TAG, "onAudioFocusChange: " + focus);
        switch (focus) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mMediaPlayer == null) {
                    // A released player is recreated here with its listeners and a new session,
                    // but no track is loaded or started.
                    initMediaPlayer();
                } else if (mMediaPlayer != null && pausedByFocus) {
                    try {
                        // The flag is cleared first, so a repeated gain does not restart playback;
                        // the volume is then set back to full.
                        pausedByFocus = false;
                        startMusic();
                        mMediaPlayer.setVolume(1.0f, 1.0f);
                    } catch (Exception e) {
                        Logger.error(TAG, "Exception", e);
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mMediaPlayer != null) {
                    if (isPlaying()) {
                        pauseAutoMusic();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (mMediaPlayer != null) {
                    if (isPlaying()) {
                        // Must run before pauseAutoMusic: rememberPlayingForFocus only records the
                        // pause while playState is still 5, and the pause changes it to 6.
                        rememberPlayingForFocus();
                        pauseAutoMusic();
                    }
                }
                break;
        }
    }

    /**
     * Stores the percent and forwards it to listeners through updateState(41), which calls
     * onBufferProgress.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        Logger.info(TAG, "onBufferingUpdate percent: " + percent);
        this.bufferPercent = percent;
        updateState(41);
    }

    /**
     * Also reached after onError returns false, which is how error retries arrive here. The checks
     * run in order: a closed player only logs the end; no active session with next disabled closes
     * everything; an empty list or a paused state stops; a pending retry replays the same index;
     * then repeat, shuffle or the next index decides the following track.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.info(TAG, "onCompletion mStatePlaying: " + playState);
        if (playState == 7) {
            app.getStrangerMusicManager().onPlaybackFinished();
            logSongEnd(currentSong);
            return;
        }

        // Without an active session and with next disabled, the end of one track ends playback and
        // clears the list.
        if (!app.getStrangerMusicManager().isSessionActive()
                && !app.getStrangerMusicManager().isNextEnabled()) {
            app.getStrangerMusicManager().onPlaybackFinished();
            closeAndClear();
            logSongEnd(currentSong);
            return;
        }

        if (playlist.size() == 0 || isPaused()) {
            Logger.debug(TAG, "dataSong empty || isPaused");
            return;
        }
        // Retry path: after 2000 ms the same index is loaded again as an error retry, so playSong
        // skips the end log, and errorCount grows toward the limit of 5 checked in onError.
        if (retryOnError) {
            retryOnError = false;
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playSong(true, currentIndex);
                    errorCount++;
                }
            }, 2000);
            return;
        }
        completed = true;
        Logger.info(TAG, "onCompletion : mStateRepeat :> " + repeatMode);
        // Repeat-one: a track that finished with its buffer between 1 and 98 percent is stopped
        // and reset rather than replayed; otherwise startMusic restarts the completed player,
        // which MediaPlayer plays from the beginning.
        if (repeatMode == 1) {
            if (bufferPercent > 0 && bufferPercent < 99) {
                stopAutoMusic();
                bufferPercent = 0;
            } else
                startMusic();
            logSongEnd(currentSong);
            return;
        }
        // Shuffle picks a different random index. In order mode, playSong wraps currentIndex + 1
        // past the end to 0, so the list loops. For example, with 3 songs, index 2 is followed by
        // index 0.
        if (shuffleMode == 1) {
            currentIndex = getRandomIndex(currentIndex);
            playSong(false, currentIndex);
        } else
            playSong(false, currentIndex + 1);
    }

    /**
     * Returns true only when an IO error triggers a URL refetch, which keeps MediaPlayer from
     * calling onCompletion. Every other path returns false, so MediaPlayer then calls
     * onCompletion, which acts on retryOnError.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error(TAG, "onError MediaPlayer what: " + what + ", extra: " + extra);
        MediaModel modelError = getCurrentSong();
        // IO errors on a known song refetch its URL through forceRefreshSong up to 5 times. The
        // next IO error resets the counter, sends listeners onLoadFailed through state 54 and
        // files a pipe-separated report.
        if (modelError != null && extra == MediaPlayer.MEDIA_ERROR_IO) {
            Logger.debug(TAG, "getPlayingListDetail go go go!!!!! mMediaErrorCount: " + errorCount);
            if (mediaErrorCount < 5) {
                forceRefreshSong(modelError);
                mediaErrorCount++;
                return true;
            } else {
                mediaErrorCount = 0;
            }
            reportError(" extra-> " + extra);
            updateState(54);
            String toast = deviceInfo + "|" + NetworkUtils.getNetworkType(app) + "|" +
                    modelError.getMedia_url() + "|" + extra;
            ActionHelper.reportError(app, "TOGHETHER_MUSIC", toast);
        } else {
            // Non-IO errors retry the same track only when no skip credit is left. For example,
            // after one next press nextClickCount is 2, and with no track prepared in between, the
            // first error sets no retry and leaves 1, the second leaves 0, and the third finds 0,
            // sets a retry and leaves -1.
            Logger.info(TAG, " onError mErrorCount: " + errorCount + " clickNext: " + nextClickCount);
            this.retryOnError = nextClickCount <= 0;
            nextClickCount--;
            // After 5 delayed retries the retry is dropped and the failure reported, so the
            // following onCompletion advances to the next track.
            if (errorCount >= 5) {
                this.retryOnError = false;
                errorCount = 0;
                reportError(" extra-> " + extra);
                updateState(54);
                String toast = deviceInfo + "|" + NetworkUtils.getNetworkType(app) + "|" +
                        modelError.getMedia_url() + "|" + extra;
                ActionHelper.reportError(app, "TOGHETHER_MUSIC", toast);
            }
        }
        return false;
    }

    private void reportError(String notifyMessage) {
    }

    /**
     * Only buffering start and end reach listeners, as onBufferingChanged(8) and
     * onBufferingChanged(9), and the end also clears bufferingDone; every other info code is only
     * logged. Returning true marks each info event as handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                Logger.debug(TAG, "MEDIA_INFO_BAD_INTERLEAVING extra: " + extra);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Logger.debug(TAG, "state: MEDIA_INFO_BUFFERING_START extra: " + extra);
                for (PlayerListener listener : listeners) {
                    listener.onBufferingChanged(8);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                bufferingDone = false;
                Logger.debug(TAG, "state: MEDIA_INFO_BUFFERING_END extra: " + extra);
                for (PlayerListener listener : listeners) {
                    listener.onBufferingChanged(9);
                }
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                Logger.debug(TAG, "MEDIA_INFO_METADATA_UPDATE extra: " + extra);
                break;
            case MediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                Logger.debug(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH extra: " + extra);
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                Logger.debug(TAG, "MEDIA_INFO_NOT_SEEKABLE extra: " + extra);
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                Logger.debug(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT extra: " + extra);
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                Logger.debug(TAG, "MEDIA_INFO_UNKNOWN extra: " + extra);
                break;
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                Logger.debug(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE extra: " + extra);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                Logger.debug(TAG, "MEDIA_INFO_VIDEO_RENDERING_START extra: " + extra);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                Logger.debug(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING extra: " + extra);
                break;
        }
        return true;
    }

    /**
     * Decides what a prepared track does: it stays paused for pauseOnChange, clearing that flag;
     * it stays paused for pausedByUser with resumeAfterPause armed; or it starts. A player closed
     * while preparing is stopped instead. The skip credit is cleared because a track loaded, and
     * the load time is logged in every case.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.info(TAG, "onPrepared mStatePlaying: " + playState + ", statePauseChangeSong: " + pauseOnChange);
        LuckyWheelManager.getInstance(ApplicationController.getInstance()).doMission(30);
        prepared = true;
        nextClickCount = 0;
        // playState is set to 4 before startMusic because startMusic does not start while the
        // state is 3, which playSong set before prepareAsync.
        if (playState != 7) {
            if (pauseOnChange) {
                playState = 6;
                Logger.info(TAG, "state: PLAYING_PAUSED");
                pauseOnChange = false;
                // pauseMusic finds playState already at 6, so it skips MediaPlayer.pause on the
                // never-started player but still notifies listeners and removes the notification.
                pauseMusic();
            } else if (pausedByUser) {
                playState = 6;
                Logger.info(TAG, "state: PLAYING_PAUSED");
                resumeAfterPause = true;
                pauseMusic();
            } else {
                playState = 4;
                Logger.info(TAG, "state: PLAYING_PREPARED");
                startMusic();
            }
        } else {
            mMediaPlayer.stop();
        }
        trackBufferTime();
    }

    /**
     * The player is created only when none exists, while the other listeners are reattached and a
     * new MediaSession is built on every call.
     */
    public void initMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnBufferingUpdateListener(this);
        }
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnInfoListener(this);
        // Create a new MediaSession
        initMediaSession();

    }

    /**
     * Mirrors bufferingDone: it turns false once a buffering stall has ended and true again on the
     * next load or stop.
     */
    public boolean isReady() {
        return bufferingDone ;
    }

    public boolean isPaused() {
        return playState == 6;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Playing means playState 5, not MediaPlayer.isPlaying, so it follows this class's own state
     * codes.
     */
    public boolean isPlaying() {
        return playState == 5;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Pause that also removes the notification when notifications are enabled, and that notifies
     * listeners even when nothing was playing.
     */
    public void pauseMusic() {
        Logger.info(TAG, "pauseMusic");
        if (playlist.size() == 0) return;
        if (isPlaying()) {
            mMediaPlayer.pause();
            playState = 6;
        }
        updateState(5);
        if (app.isEnabledByDefault())
            app.cancelNotification(2147483646);
    }

    /**
     * Adds 2 to the skip credit and clears the retry count before moving. Shuffle picks a random
     * other index, index 0 wraps to the last song, and any other index plays index - 1; repeat-one
     * gives the same target as plain order.
     */
    public void playPreviousMusic() {
        if (playlist.size() == 0) return;
        nextClickCount += 2;
        errorCount = 0;
        if (shuffleMode == 1) {
            Logger.info(TAG, "playNextMusic-> Random ");
            currentIndex = getRandomIndex(currentIndex);
            playSong(false, currentIndex);
        } else if (currentIndex == 0) {
            currentIndex = playlist.size() - 1;
            Logger.info(TAG, " playForwardMusic-> firstIndex");
            playSong(false, currentIndex);
        } else if (repeatMode == 1) {
            Logger.info(TAG, "playNextMusic-> lap lai 1 bai hat ");
            playSong(false, currentIndex - 1);
        } else {
            Logger.info(TAG, " playForwardMusic-> index-1");
            playSong(false, currentIndex - 1);
        }
    }

    /**
     * Adds 2 to the skip credit through two increments and clears the retry count. Shuffle picks a
     * random other index, the last index wraps to 0, and otherwise index + 1 plays; repeat-one
     * gives the same target as plain order.
     */
    public void playNextMusic() {
        if (playlist.size() == 0) return;
        ++nextClickCount;
        nextClickCount++;
        Logger.info(TAG, "playNextMusic  clickNext-> " + nextClickCount);
        errorCount = 0;
        if (shuffleMode == 1) {
            Logger.info(TAG, "playNextMusic-> Random ");
            currentIndex = getRandomIndex(currentIndex);
            playSong(false, currentIndex);
        } else if (currentIndex == playlist.size() - 1) {
            Logger.info(TAG, "playNextMusic-> lastIndex");
            currentIndex = 0;
            playSong(false, currentIndex);
        } else if (repeatMode == 1) {
            Logger.info(TAG, "playNextMusic-> lap lai 1 bai hat ");
            playSong(false, currentIndex + 1);
        } else {
            Logger.info(TAG, "playNextMusic-> index+1)");
            playSong(false, currentIndex + 1);
        }
    }

    /**
     * Requests music-stream focus on every call, then starts the player, sets state 5 and tells
     * listeners, unless playState is 2 or 3. The notification is refreshed either way. Any
     * exception becomes a load failure for listeners plus an error report.
     */
    public void startMusic() {
        Logger.info(TAG, "startMusic() ");
        if (playlist.size() == 0) return;
        try {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            // the player cannot start while it is still preparing
            if (playState != 3 && playState != 2) {
                mMediaPlayer.start();
                playState = 5;

                updateState(5);
            }
            updateNotification();
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
            reportError(e.getMessage());
            updateState(54);
            String toast = deviceInfo + "|" + NetworkUtils.getNetworkType(app) + "|" +
                    null + "|" + "startMusic exeption: " + e.getMessage();
            ActionHelper.reportError(app, "TOGHETHER_MUSIC", toast);
        }
    }

    /**
     * Stops the progress loop first, even for an empty list. A playing track is stopped and reset,
     * so it must be loaded again through playSong before it can start; listeners then get
     * onPlaying through state 0.
     */
    public void stopAutoMusic() {
        stopProgressUpdates();
        Logger.debug(TAG, "stopAutoMusic ");
        if (playlist.size() == 0) return;
        if (isPlaying()) {
            stopMusic();
            mMediaPlayer.reset();
            playState = 6;
        }
        updateState(0);
    }

    /**
     * Returns 0 for lists of 0 or 1 songs; otherwise it draws uniformly and draws again until the
     * index differs from songIndex. For example, with 3 songs and songIndex 1, a draw of 1 is
     * discarded, while 0 or 2 is returned.
     */
    private int getRandomIndex(int songIndex) {
        if (playlist.size() == 0 || playlist.size() == 1)
            return 0;
        int index = new Random().nextInt(playlist.size());
        if (index != songIndex)
            return index;
        else
            return getRandomIndex(songIndex);
    }

    public void setPauseOnChange(boolean pauseOnChange) {
        this.pauseOnChange = pauseOnChange;
    }

    public void setResumeAfterPause(boolean resumeAfterPause) {
        this.resumeAfterPause = resumeAfterPause;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    /**
     * Returns null when currentIndex is past the end, for example after the playlist has been
     * cleared.
     */
    public MediaModel getCurrentSong() {
        if (playlist != null && currentIndex < playlist.size())
            return this.playlist.get(this.currentIndex);
        return null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Central dispatch for state codes. It logs known codes and runs side effects for 52 (manager
     * told music closed), 54 (manager told load failed) and 55 (pauseOnChange cleared), then calls
     * the matching callback on every listener. Codes 0, 1 and 3 also overwrite playState, but only
     * when at least one listener is registered. If the listener list changes during the loop, the
     * loop ends early without an error.
     */
    private void updateState(int state) {
        switch (state) {
            case 0:
                Logger.info(TAG, "state: UPDATE_STATE_NONE");
                break;
            case 52:
                Logger.info(TAG, "state: UPDATE_CLOSE_MUSIC");
                break;
            case 51:
                Logger.info(TAG, "state: UPDATE_STATE_REPEAT");
                break;
            case 1:
                Logger.info(TAG, "state: UPDATE_STATE_GET_DATA");
                break;
            case 3:
                Logger.info(TAG, "state: UPDATE_STATE_PREPARING");
                break;
            case 5:
                Logger.info(TAG, "state: UPDATE_STATE_PLAYING");
                break;
            case 56:
                Logger.info(TAG, "state: UPDATE_SONG_DATA");
                break;
            case 54:
                Logger.info(TAG, "state: UPDATE_LOAD_FAIL");
                break;
        }
        if (state == 52) {
            app.getStrangerMusicManager().onMusicClosed();
        } else if (state == 54) {
            app.getStrangerMusicManager().onMusicLoadFailed();
        } else if (state == 55) {
            setPauseOnChange(false);
        }
        if (listeners != null && !listeners.isEmpty()) {
            try {
                for (PlayerListener listener : listeners) {
                    switch (state) {
                        case 0:
                            playState = state;
                            listener.onPlaying();
                            break;
                        case 1:
                            playState = state;
                            listener.onDataLoading();
                            break;
                        case 3:
                            playState = state;
                            listener.onPreparing(getCurrentSong());
                            break;
                        // The broadcast asking the video service to pause sits inside the loop, so
                        // it is sent once per registered listener.
                        case 5:
                            if (app != null)
                                app.sendBroadcast(new Intent("com.jalrolix.mocha.ui.tabvideo.service.PAUSE_VIDEO_SERVICE"));
                            listener.onSongPlaying(getCurrentSong());
                            break;
                        case 56:
                            listener.onSongLoaded(getCurrentSong());
                            break;
                        case 54:
                            Logger.info(TAG, "onCallLoadDataFail playmusicService");
                            listener.onLoadFailed(errorMessage);
                            break;
                        case 51:
                            listener.onRepeatChanged(repeatMode);
                            break;
                        case 40:
                            listener.onProgress(progressPercent, currentPosition);
                            break;
                        case 41:
                            listener.onBufferProgress(bufferPercent);
                            break;
                        // Closing also zeroes the progress fields, so later reads of getPosition
                        // or getProgressPercent return 0.
                        case 52:
                            listener.onClosed();
                            progressPercent = 0;
                            currentPosition = 0;
                            break;
                        case 53:
                            listener.onSongChanged(getCurrentSong());
                            break;
                    }
                }
            } catch (ConcurrentModificationException ec) {
                // listener list changed while notifying
            }
            return;
        }
        Logger.info(TAG, "updateStatePlayMusic no listener mStatePlaying: " + playState);
    }

    public void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    public int getPosition() {
        return currentPosition;
    }

    public static void removeListener(PlayerListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Builds the explicit service intent that handleNotificationAction decodes: the shared action
     * string plus an int code (1 next, 2 play/pause, 3 previous, 4 and 5 close).
     */
    private Intent createActionIntent(int action) {
        ComponentName componentToService = new ComponentName(app, IMService.class);
        Intent intent = new Intent(app, IMService.class);
        intent.setAction("com.jalrolix.mocha.keeng");
        intent.putExtra("com.jalrolix.mocha.action", action);
        intent.setComponent(componentToService);
        return intent;
    }

    public void setPausedByUser(boolean pausedByUser) {
        this.pausedByUser = pausedByUser;
    }

    /**
     * Clears a non-empty playlist and sets state 0, or sets state 7 when the list was already
     * empty. It then stops progress and playback, releases the player and session, and removes the
     * notification. updateState(0) calls onPlaying on listeners and, when any listener is
     * registered, leaves playState at 0 in both cases.
     */
    public void closeAndClear() {
        Logger.info(TAG, "closeNotifyMusicAndClearDataSong");
        if (playlist != null && !playlist.isEmpty()) {
            playlist.clear();
            playState = 0;
        } else
            playState = 7;
        stopProgressUpdates();
        stopMusic();
        releaseMusic();
        if (app.isEnabledByDefault())
            app.cancelNotification(2147483646);
        updateState(0);
        clearMusicNotification();
    }

    public static void addListener(PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setRepeatMode(int mRepeatMode) {
        this.repeatMode = mRepeatMode;
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * Logs a song end once per start, because the callLogEnd flag set here is cleared only by
     * logSongStart. Analytics are sent only for fromSource 1, with a completion rate of 100 after
     * a natural end and position over duration otherwise. For example, 45000 ms into a 180000 ms
     * track gives 25.0. A zero duration makes the double division yield NaN or infinity rather
     * than throw.
     */
    public void logSongEnd(MediaModel model) {
        if (app == null || model == null)
            return;
        if (model.isCallLogEnd())
            return;
        model.setStateLog("END");
        model.setCallLogEnd(true);
        if (model.getFromSource() == 1) {
            Map<String, Object> params = new HashMap<>();
            params.put("song_title", model.getName());
            params.put("song_artist", model.getSinger());
            if (completed)
                params.put("play_completion_rate", 100d);
            else if (mMediaPlayer != null)
                params.put("play_completion_rate", 100d * mMediaPlayer.getCurrentPosition() / mMediaPlayer.getDuration());
            AppEventHelper.logEvent(app, "song_play_end", params);
        }
    }

    /**
     * Adds the account's msisdn, URI-encoded, as a query parameter, using ? when the URL has no
     * query and & when it has one. For example, a URL ending in song.mp3 gets ?msisdn=..., and one
     * ending in song.mp3?q=1 gets &msisdn=.... A URL that fails to parse is treated as having no
     * query.
     */
    private String appendMsisdn(String urlData) {
        StringBuilder newUrl = new StringBuilder();
        String query = null;
        try {
            URL url = new URL(urlData);
            query = url.getQuery();
        } catch (MalformedURLException e) {
            Logger.error(TAG, "MalformedURLException", e);
        }
        if (TextUtils.isEmpty(query)) {
            newUrl.append(urlData).append("?msisdn=").append(Uri.encode(app.getAccountManager().getMsisdn()));
        } else {
            newUrl.append(urlData).append("&msisdn=").append(Uri.encode(app.getAccountManager().getMsisdn()));
        }
        return newUrl.toString();
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setPausedByFocus(boolean pausedByFocus) {
        this.pausedByFocus = pausedByFocus;
    }

    private void rememberPlayingForFocus() {
        // Remember to resume playback when audio focus comes back.
        if (isPlaying()) {
            this.pausedByFocus = true;
        }
    }

    /**
     * Re-arms logSongEnd by clearing callLogEnd. For fromSource 1 it also sends a click-link
     * request, whose response is only logged, and a song-start analytics event.
     */
    public void logSongStart(MediaModel model) {
        if (app == null || model == null)
            return;
        model.setStateLog("START");
        model.setCallLogEnd(false);
        if (model.getFromSource() == 1) {
            new WSOnMedia(app).logClickLink(model.getUrl(), "MC_MUSIC", DetailsUtils.getInstance().getSourceName(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Logger.debug(TAG, "logClickLink " + s);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Logger.error(TAG, "logClickLink" , volleyError);
                        }
                    });
            Map<String, Object> params = new HashMap<>();
            params.put("song_title", model.getName());
            params.put("song_artist", model.getSinger());
            AppEventHelper.logEvent(app, "song_play_start", params);
        }
    }

    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Clears pausedByUser so later loads start normally, and if onPrepared held a track paused for
     * the user, toggles that track into playback once.
     */
    public void resumeMusicIfNeeded() {
        pausedByUser = false;
        if (resumeAfterPause) {
            resumeAfterPause = false;
            if (isPaused()) {
                Logger.info(TAG, "resume music");
                toggleMusic();
            }
        }
    }

    /**
     * Loads songIndex and prepares it asynchronously; onPrepared continues from there. isPlayError
     * marks a retry of the same song, which skips the end log. It stops video, cancels pending
     * song and album detail requests, and returns without loading when the player is closed (state
     * 7) or the list is empty.
     */
    public void playSong(boolean isPlayError, int songIndex) {
        Logger.debug(TAG, "playSong retryError: " + isPlayError + ", songIndex: " + songIndex);
        if (!isPlayError)
            logSongEnd(currentSong);
        completed = false;
        VideoService.stopVideo(app);
        VolleyRequestManager.getInstance(app).cancelPendingRequests("GET_ALBUM");
        VolleyRequestManager.getInstance(app).cancelPendingRequests("GET_SONG");
        try {
            if (playState == 7) {
                Logger.debug(TAG, "mStatePlaying CLOSED");
                return;
            }

            if (playlist == null || playlist.size() == 0) {
                return;
            }
            if (mMediaPlayer == null) {
                initMediaPlayer();
            }
            // After 5 setup exceptions, the skip-forward chain below ends here with a load failure
            // and a report; the counter is reset so that a later call may try again.
            if (exceptionCount >= 5) {
                Logger.debug(TAG, "playSong  error > mExceptionCount: " + exceptionCount);
                exceptionCount = 0;
                updateState(54);
                MediaModel mediaModel = playlist.get(currentIndex);
                if (mediaModel != null) {
                    String toast = deviceInfo + "|" + NetworkUtils.getNetworkType(app) + "|" +
                            mediaModel.getMedia_url() + "|MUSIC_RETRY_MAX_COUNT";
                    ActionHelper.reportError(app, "TOGHETHER_MUSIC", toast);
                }
                return;
            }

            startProgressUpdates();
            Logger.debug(TAG, "playSong : startCountdownUpdate");
            // An index past the end wraps to 0, which is how next-after-last and the exception
            // chain loop around.
            if (songIndex >= playlist.size())
                songIndex = 0;
            prepared = false;
            bufferingDone = true;
            loadStartTime = System.currentTimeMillis();
            // Stop and reset return the player to the idle state that setDataSource requires, even
            // if the previous track was still playing or preparing.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            currentIndex = songIndex;
            currentSong = playlist.get(currentIndex);
            String urlSource = currentSong.getMedia_url();

            // An empty URL ends the load without notice: the player stays reset and playState
            // keeps its previous value.
            if (TextUtils.isEmpty(urlSource)) {
                return;
            }
            Logger.debug(TAG, "media_url: " + urlSource);
            urlSource = appendMsisdn(urlSource);
            Logger.debug(TAG, "media_url after add param msisdn: " + urlSource);
            bufferPercent = 0;
            mMediaPlayer.setDataSource(urlSource);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Marked as preparing before prepareAsync, so a startMusic call arriving in between
            // does not call start on an unprepared player.
            playState = 3;
            // Listeners first get the repeat mode, then onPreparing with the new song, and after
            // prepareAsync the loaded song through state 56.
            updateState(51);
            updateState(3);
            mMediaPlayer.prepareAsync();
            Logger.info(TAG, "mMediaPlayer.prepareAsync(): " + urlSource);
            //log playMusic
            logSongStart(currentSong);
            updateState(56);
            updateNotification();
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
            exceptionCount++;
            Logger.info(TAG, " playNextWhenError mExceptionCount: " + exceptionCount);
            if (!isPaused())
                playSong(false, songIndex + 1);
        }
    }


    /**
     * Entry point for a single MediaModel. It resets the error counters and playState, which lifts
     * a closed state, and tells listeners data is loading. With a URL, the model becomes a
     * one-song list. An uploaded song (songType 1) without a URL fails at once. Otherwise its
     * detail is fetched under a GET_SONG or GET_ALBUM tag, so later loads can cancel the request.
     */
    public void loadAndPlay(final MediaModel mediaModel) {
        errorCount = 0;
        exceptionCount = 0;
        playState = 0;
        VolleyRequestManager.getInstance(app).cancelPendingRequests("GET_ALBUM");
        VolleyRequestManager.getInstance(app).cancelPendingRequests("GET_SONG");
        updateState(1);
        if (!TextUtils.isEmpty(mediaModel.getMedia_url())) {
            Logger.debug(TAG, "link found");
            playlist.clear();
            playlist.add(mediaModel);
            playSong(false, 0);
        } else if (mediaModel.getSongType() == 1) {
            Logger.debug(TAG, "song upload -> link not found");
            errorMessage = app.getString(R.string.e601_error_but_undefined);
            updateState(54);
            String toast = deviceInfo + "|" + NetworkUtils.getNetworkType(app) + "|" +
                    mediaModel.getMedia_url() + "|MediaModel.SONG_TYPE_UPLOAD";
            ActionHelper.reportError(app, "TOGHETHER_MUSIC", toast);
        } else {
            Logger.debug(TAG, "link not found");
            String typeRequester = "GET_SONG";
            if (mediaModel.getType() != 1) {
                typeRequester = "GET_ALBUM";
            }
            MediaDetailHelper.getInstance(app).getMediaDetail(mediaModel.getIdInt(), mediaModel.getIdentify(),
                    new MediaDetailHelper.MediaDetailCallback() {
                        @Override
                        public void onSuccess(final MediaModel model) {
                            // On success, a type 1 model plays the fetched song alone and any
                            // other type plays the fetched song list, in both cases from index 0.
                            playlist.clear();
                            if (mediaModel.getType() == 1)
                                playlist.add(model);
                            else
                                playlist.addAll(model.getSong_list());
                            playSong(false, 0);
                        }

                        @Override
                        public void onError(String message) {
                            errorMessage = app.getString(R.string.e601_error_but_undefined);
                            updateState(54);
                            String toast = deviceInfo + "|" + NetworkUtils.getNetworkType(app) + "|" +
                                    mediaModel.getMedia_url() + "|Get detail fail MediaModel.SONG_TYPE_UPLOAD";
                            ActionHelper.reportError(app, "TOGHETHER_MUSIC", toast);
                        }
                    }, typeRequester);
        }
    }

    /**
     * Sets state 7, which makes playSong and onCompletion refuse to continue until loadAndPlay or
     * setPlaylist resets playState. The player and session are released, and state 52 tells the
     * manager and listeners that the music closed.
     */
    public void closeMusic() {
        Logger.debug(TAG, "closeMusic ");
        VolleyRequestManager.getInstance(app).cancelPendingRequests("GET_ALBUM");
        VolleyRequestManager.getInstance(app).cancelPendingRequests("GET_SONG");
        stopProgressUpdates();
        stopMusic();
        releaseMusic();
        playState = 7;

        if (app.isEnabledByDefault())
            app.cancelNotification(2147483646);
        updateState(52);
        clearMusicNotification();
    }

    /**
     * Album entries (type 2) and uploaded songs (songType 1) cannot be refetched and fail at once.
     * Otherwise the fetched URL is written into pendingSong in place, and playback restarts from
     * the current index of the playlist.
     */
    public void forceRefreshSong(final MediaModel mediaModel) {
        if (mediaModel.getType() == 2) {
            errorMessage = app.getString(R.string.e601_error_but_undefined);
            updateState(54);
            String toast = deviceInfo + "|" + NetworkUtils.getNetworkType(app) + "|" +
                    mediaModel.getMedia_url() + "|MediaModel.TYPE_ALBUM";
            ActionHelper.reportError(app, "TOGHETHER_MUSIC", toast);
        } else if (mediaModel.getSongType() == 1) {
            Logger.debug(TAG, "song upload -> link not found");
            errorMessage = app.getString(R.string.e601_error_but_undefined);
            updateState(54);
            String toast = deviceInfo + "|" + NetworkUtils.getNetworkType(app) + "|" +
                    mediaModel.getMedia_url() + "|MediaModel.SONG_TYPE_UPLOAD";
            ActionHelper.reportError(app, "TOGHETHER_MUSIC", toast);
        } else {
            // When called from onError, this is the playlist's own current entry, so the URL
            // written on success changes that entry, and the replay of currentIndex uses the new
            // URL.
            pendingSong = mediaModel;
            VolleyRequestManager.getInstance(app).cancelPendingRequests("GET_ALBUM");
            VolleyRequestManager.getInstance(app).cancelPendingRequests("GET_SONG");
            // Listeners see onDataLoading while the refetch runs.
            updateState(1);
            MediaDetailHelper.getInstance(app).getMediaDetail(mediaModel.getIdInt(), mediaModel.getIdentify(),
                    new MediaDetailHelper.MediaDetailCallback() {
                        @Override
                        public void onSuccess(MediaModel model) {
                            if (!model.isValid()) {
                                errorMessage = app.getString(R.string.e601_error_but_undefined);
                                updateState(54);
                                String toast = deviceInfo + "|" + NetworkUtils.getNetworkType(app) + "|" +
                                        mediaModel.getMedia_url() + "|" + "!object.isValid";
                                ActionHelper.reportError(app, "TOGHETHER_MUSIC", toast);
                            } else {
                                pendingSong.setMedia_url(model.getMedia_url());
                                Logger.info(TAG, " forceGetPlayingListDetail() ");
                                playSong(false, currentIndex);
                            }
                        }

                        @Override
                        public void onError(String s) {
                            errorMessage = app.getString(R.string.e601_error_but_undefined);
                            reportError(s);
                            updateState(54);
                            String toast = deviceInfo + "|" + NetworkUtils.getNetworkType(app) + "|" +
                                    mediaModel.getMedia_url() + "|forceGetSongDetail fail MediaModel.SONG_TYPE_UPLOAD";
                            ActionHelper.reportError(app, "TOGHETHER_MUSIC", toast);
                        }
                    }, "GET_SONG");
        }
    }

    /**
     * Callbacks fired by updateState: 52 onClosed, 1 onDataLoading, 0 onPlaying, 40 onProgress, 53
     * onSongChanged, 3 onPreparing, 5 onSongPlaying, 56 onSongLoaded, 54 onLoadFailed, 51
     * onRepeatChanged and 41 onBufferProgress. onBufferingChanged comes straight from onInfo with
     * 8 or 9.
     */
    public static interface PlayerListener {

        void onClosed();

        void onDataLoading();

        void onPlaying();

        void onProgress(int progressPercent, int currentPosition);

        void onSongChanged(MediaModel mMediaModel);

        void onPreparing(MediaModel mMediaModel);

        void onSongPlaying(MediaModel mMediaModel);

        void onSongLoaded(MediaModel mMediaModel);

        void onLoadFailed(String errorMessage);

        void onRepeatChanged(int mStateRepeat);

        void onBufferingChanged(int state);

        void onBufferProgress(int bufferPercent);
    }

    /**
     * Post event looper de update thoi gian chay
     */

    private void startProgressUpdates() {
        // A second call while the loop runs returns early, so only one chain of one-second ticks
        // exists; the first tick comes 1000 ms after this call.
        if (handler == null) {
            handler = new Handler();
        }
        if (!progressStopped) {
            return;
        }
        progressStopped = false;
        handler.postDelayed(progressRunnable, 1000);
    }

    /**
     * Removes any pending tick and sets the flag the runnable checks, so a tick already executing
     * does not schedule another.
     */
    private void stopProgressUpdates() {
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
        progressStopped = true;
    }

    /**
     * Stops the player only when it is actually playing, and resets the showing, prepared and
     * buffering flags in every case; it neither resets nor releases the player.
     */
    private void stopMusic() {
        Logger.debug(TAG, "stopMusic ");
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        this.showing = false;
        this.prepared = false;
        this.bufferingDone = true;
    }

    /**
     * Releases the player and nulls the field, so the next playSong or focus gain builds a fresh
     * one. It then deactivates and releases the session and abandons audio focus.
     */
    private void releaseMusic() {
        Logger.debug(TAG, "releaseMusic ");
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mediaSession != null)
            mediaSession.setActive(false);
        if (mediaSession != null)
            mediaSession.release();
        audioManager.abandonAudioFocus(this);

    }

    /**
     * Creates an active session tied to the media button receiver that handles buttons and
     * transport controls; its callbacks only log. Failures are logged and swallowed, so player
     * setup goes on without a session.
     */
    private void initMediaSession() {
        try {
            ComponentName mediaButtonReceiver =
                    new ComponentName(app, MediaButtonReceiver.class);
            mediaSession = new MediaSessionCompat(app, "Mocha", mediaButtonReceiver, null);
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onSeekTo(long pos) {
                    Logger.debug(TAG, "MediaSessionCompat Callback onSeekTo: " + pos);
                }

                @Override
                public void onPause() {
                    Logger.debug(TAG, "MediaSessionCompat Callback onPause");
                }

                @Override
                public void onPlay() {
                    Logger.debug(TAG, "MediaSessionCompat Callback onPlay");
                }

                @Override
                public void onSkipToNext() {
                    Logger.debug(TAG, "MediaSessionCompat Callback onSkipToNext");
                }

                @Override
                public void onSkipToPrevious() {
                    Logger.debug(TAG, "MediaSessionCompat Callback onSkipToPrevious");
                }

                @Override
                public void onStop() {
                    Logger.debug(TAG, "MediaSessionCompat Callback onStop");
                }
            });
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setActive(true);
        } catch (IllegalStateException e) {
            Logger.error(TAG, "MediaSessionCompat IllegalStateException", e);
        } catch (RuntimeException e) {
            Logger.error(TAG, "MediaSessionCompat RuntimeException", e);
        } catch (Exception e) {
            Logger.error(TAG, "MediaSessionCompat Exception", e);
        }
    }

    /**
     * Reschedules itself first while the loop is active. Then, only while playState is 5, it reads
     * position and duration and publishes onProgress through state 40.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!progressStopped) {
                if (handler == null)
                    handler = new Handler();
                handler.postDelayed(this, 1000);
            }
            if (mMediaPlayer != null && isPlaying()) {
                currentPosition = mMediaPlayer.getCurrentPosition();
                progressPercent = TimeHelper.getPercent(currentPosition, mMediaPlayer.getDuration());
                updateState(40);
            }
        }
    };

    /**
     * Cancels the notification id, resets the timestamp so the next media-style notification gets
     * a fresh time, and tells the service the music notification is gone.
     */
    private void clearMusicNotification() {
        Logger.debug(TAG, "clearMusicNotification");
        if (app.isEnabledByDefault()) {
            app.cancelNotification(2147483646);
        }
        notificationWhen = 0;
        IMService.onMusicNotificationCleared(app);
    }

    /**
     * In player mode, the notification is posted only after the cover image loads; otherwise a
     * custom-layout notification is built and posted at once when notifications are enabled.
     * IMService is started when it is not running.
     */
    private void updateNotification() {
        if (playlist.size() == 0) return;
        if (app.getStrangerMusicManager().isKeengPlayerMode()) {
            updateNotificationCover();
        } else {
            Notification notification = buildNotification(getCurrentSong());
            if (app.isEnabledByDefault()) {
                app.notifyChannel(2147483646, notification, 2147483646);
            }
        }
        if (!IMService.isRunning()) {
            if (app != null)
                app.startImService();
        }
    }

    /**
     * Builds small and large custom views that share the same next, play/pause and close service
     * intents, with codes 1, 2 and 4 used as request codes, so each PendingIntent stays distinct.
     * Cover art starts as a default drawable and is replaced asynchronously through Glide
     * notification targets that repost under the id 2147483646.
     */
    private Notification buildNotification(MediaModel songItem) {
        String channelId = ListUtils.getChannelId(app);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(app, channelId);
        final RemoteViews viewSmall = new RemoteViews(app.getPackageName(), R.layout.notification_keeng_normal);
        final RemoteViews viewLarge = new RemoteViews(app.getPackageName(), R.layout.notification_keeng);
        String songName = songItem.getName();
        ComponentName componentToService = new ComponentName(app, IMService.class);
        //clear
        Intent iClose = new Intent(app, IMService.class);
        iClose.setAction("com.jalrolix.mocha.keeng");
        iClose.putExtra("com.jalrolix.mocha.action", 4);
        iClose.setComponent(componentToService);
        //next
        Intent iNext = new Intent(app, IMService.class);
        iNext.setAction("com.jalrolix.mocha.keeng");
        iNext.putExtra("com.jalrolix.mocha.action", 1);
        iNext.setComponent(componentToService);
        //pause
        Intent iPause = new Intent(app, IMService.class);
        iPause.setAction("com.jalrolix.mocha.keeng");
        iPause.putExtra("com.jalrolix.mocha.action", 2);
        iPause.setComponent(componentToService);
        //next click
        viewLarge.setOnClickPendingIntent(R.id.play_next, PendingIntent.getService(app, 1, iNext, 0));
        viewLarge.setOnClickPendingIntent(R.id.play_pause, PendingIntent.getService(app, 2, iPause, 0));
        viewLarge.setOnClickPendingIntent(R.id.play_close, PendingIntent.getService(app, 4, iClose, 0));

        viewSmall.setOnClickPendingIntent(R.id.play_next, PendingIntent.getService(app, 1, iNext, 0));
        viewSmall.setOnClickPendingIntent(R.id.play_pause, PendingIntent.getService(app, 2, iPause, 0));
        viewSmall.setOnClickPendingIntent(R.id.play_close, PendingIntent.getService(app, 4, iClose, 0));

        viewLarge.setImageViewResource(R.id.cover, R.drawable.ic_keeng);
        viewSmall.setImageViewResource(R.id.cover, R.drawable.ic_keeng);
        //change icon khi play pause
        int playpause = isPlaying() ? R.drawable.ic_player_notify_pause : R.drawable.ic_player_notify_play;
        viewLarge.setImageViewResource(R.id.play_pause, playpause);
        viewSmall.setImageViewResource(R.id.play_pause, playpause);
        // show the next button only where next is allowed
        if (app.getStrangerMusicManager().isGroupSession()){
            if (app.getStrangerMusicManager().isGroupNextEnabled()) {
                viewLarge.setViewVisibility(R.id.play_next, View.VISIBLE);
                viewSmall.setViewVisibility(R.id.play_next, View.VISIBLE);
            }else {
                viewLarge.setViewVisibility(R.id.play_next, View.INVISIBLE);
                viewSmall.setViewVisibility(R.id.play_next, View.GONE);
            }
        } else if (app.getStrangerMusicManager().isNextEnabled()) {
            viewLarge.setViewVisibility(R.id.play_next, View.VISIBLE);
            viewSmall.setViewVisibility(R.id.play_next, View.VISIBLE);
        } else {
            viewLarge.setViewVisibility(R.id.play_next, View.INVISIBLE);
            viewSmall.setViewVisibility(R.id.play_next, View.GONE);
        }
        //set text
        viewLarge.setTextViewText(R.id.title, songName);
        viewLarge.setTextViewText(R.id.artist, songItem.getSinger());
        viewSmall.setTextViewText(R.id.title, songName);
        viewSmall.setTextViewText(R.id.artist, songItem.getSinger());
        //build notify
        Notification notification = notiBuilder
                .setContentTitle(songName)
                .setSmallIcon(R.drawable.ic_stat_notify_listen)
                .setCustomContentView(viewSmall)
                .setCustomBigContentView(viewLarge)
                .build();

        NotificationTarget largeCoverTarget = new NotificationTarget(app, R.id.cover, viewLarge, notification, 2147483646);
        ImageBusiness.loadImageIntoTarget(app, songItem.getImage(), R.drawable.ic_keeng, largeCoverTarget);
        NotificationTarget smallCoverTarget = new NotificationTarget(app, R.id.cover, viewSmall, notification, 2147483646);
        ImageBusiness.loadImageIntoTarget(app, songItem.getImage(), R.drawable.ic_keeng, smallCoverTarget);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.tickerText = songName;
        //intent
        Bundle extras = null;
        // Tap routing checks a room thread, a group thread, a new-user number and then a visible
        // player, in that order; the first matching branch fills the extras, and a thread that is
        // not found leaves them null. With extras, the tap opens OnMediaActivityNew when isShowing
        // is true and ChatActivity otherwise. Without extras it opens the player activity in
        // player mode and the home activity otherwise.
        if (app.getStrangerMusicManager().isRoomMode()) {
            ThreadModel threadMessage = app.getMessageBusiness().findRoomThread(app.getStrangerMusicManager().getRoomId());
            if (threadMessage != null) {
                extras = new Bundle();
                extras.putInt("id", threadMessage.getId());
                extras.putInt("THREAD_IS_GROUP", 1);
            }
        } else if (app.getStrangerMusicManager().isGroupSession()) {
            ThreadModel threadMessage = app.getMessageBusiness().findGroupThread(app.getStrangerMusicManager().getGroupId());
            if (threadMessage != null) {
                extras = new Bundle();
                extras.putInt("id", threadMessage.getId());
                extras.putInt("THREAD_IS_GROUP", 3);
            }
        } else if (!TextUtils.isEmpty(app.getStrangerMusicManager().getNewUserNumber())) {
            String numberNewUser = app.getStrangerMusicManager().getNewUserNumber();
            extras = new Bundle();
            extras.putInt("id", -1);
            extras.putString("number_new_user", numberNewUser);
            extras.putInt("THREAD_IS_GROUP", 0);
        } else if (isShowing()) {
            extras = new Bundle();
            extras.putInt("type_fragment", 8);
        }
        Intent notificationIntent;
        if (extras != null) {
            if (isShowing()) {
                notificationIntent = new Intent(app, OnMediaActivityNew.class);
                notificationIntent.putExtras(extras);
            } else {
                notificationIntent = new Intent(app, ChatActivity.class);
                notificationIntent.putExtras(extras);
            }
        } else if (app.getStrangerMusicManager().isKeengPlayerMode()) {
            notificationIntent = new Intent(app, KeengPlayerActivity.class);
        } else {
            notificationIntent = new Intent(app, HomeActivity.class);
        }
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(app,
                2147483646, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        return notification;
    }

    /**
     * Copies the given songs into the player's own list, resets the retry count and playState,
     * which lifts a closed state, and plays from index; an index past the end plays index 0.
     */
    public void setPlaylist(ArrayList<MediaModel> playlist, int index) {
        this.playlist.clear();
        this.playlist.addAll(playlist);
        errorCount = 0;
        playState = 0;
        playSong(false, index);
    }

    /**
     * Handles intents delivered to the service: code 1 next, 3 previous, 2 toggle (followed by
     * state 55, which clears pauseOnChange), 4 and 5 close. A missing code reads as -10 and
     * matches no case. Any other intent restarts the progress loop and closes everything when the
     * playlist is empty.
     */
    public void handleNotificationAction(Intent action) {
        if (action != null && "com.jalrolix.mocha.keeng".equals(action.getAction())) {
            Logger.info(TAG, "actionNotification ");
            int typeAction = action.getIntExtra("com.jalrolix.mocha.action", -10);
            switch (typeAction) {
                case 1:
                    playNextMusic();
                    break;
                case 3:
                    playPreviousMusic();
                    break;
                case 2:
                    toggleMusic();
                    updateState(55);
                    break;
                case 4:
                case 5:
                    // Listeners get onClosed here and again from closeMusic, which raises state 52
                    // itself.
                    updateState(52);
                    closeMusic();
                    break;
            }
        } else {
            startProgressUpdates();
            if (playlist == null || playlist.isEmpty()) {
                closeAndClear();
            }
        }
    }

    /**
     * Linear scan comparing ids with equals, so two entries with equal ids count as the same song.
     */
    public boolean containsSong(MediaModel song) {
        for (MediaModel p : playlist) {
            if (p.getId().equals(song.getId())) return true;
        }
        return false;
    }

    public void setCustomTitle(String title) {
        this.customTitle = title;
    }

    /**
     * Media-style notification used in player mode; it returns null when there is no current song.
     * Its four actions (previous, play/pause, next, close) are indexes 0 to 3 for the compact
     * view, and swiping it away sends close code 5. It is ongoing only while playing, so a paused
     * notification can be dismissed.
     */
    @SuppressLint("WrongConstant")
    private Notification buildMusicNotification(Bitmap bitmap) {
        MediaModel songItem = getCurrentSong();
        if (songItem == null)
            return null;
        boolean isPlaying = isPlaying();
        Bitmap largeIcon = bitmap;
        int playPauseDrawable = isPlaying ? R.drawable.exo_controls_pause : R.drawable.exo_controls_play;
        if (notificationWhen == 0)
            notificationWhen = System.currentTimeMillis();
        Intent activityIntent = new Intent(app, KeengPlayerActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingActivityIntent = PendingIntent.getActivity(app, 2147483646, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = ListUtils.getChannelId(app);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(app, channelId)
                .setSmallIcon(R.drawable.ic_stat_notify_listen)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingActivityIntent)
                .setContentTitle(songItem.getName())
                .setContentText(songItem.getSinger())
                .setWhen(notificationWhen)
                .addAction(R.drawable.exo_icon_previous, "", PendingIntent.getService(app, 3, createActionIntent(3), 0))
                .addAction(playPauseDrawable, "", PendingIntent.getService(app, 2, createActionIntent(2), 0))
                .addAction(R.drawable.exo_icon_next, "", PendingIntent.getService(app, 1, createActionIntent(1), 0))
                .addAction(R.drawable.ic_close_black_24dp, "", PendingIntent.getService(app, 4, createActionIntent(4), 0))
                .setDeleteIntent(PendingIntent.getService(app, 4, createActionIntent(5), 0))
                .setOngoing(isPlaying);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            notiBuilder.setShowWhen(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notiBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
            // The session token is attached only below Android Q.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && mediaSession != null) {
                style.setMediaSession(mediaSession.getSessionToken());
            }
            style.setShowActionsInCompactView(0, 1, 2, 3);
            notiBuilder.setStyle(style);
        }

        // Tints the notification with the cover's vibrant color, falling back to a fixed dark
        // color when the palette finds none.
        if (null != largeIcon && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notiBuilder.setColor(Palette.from(largeIcon).generate().getVibrantColor(Color.parseColor("#403f4d")));
        }
        Notification notification = notiBuilder.build();
        notification.tickerText = songItem.getName();
        return notification;
    }

    public String getTitle() {
        return TextUtils.isEmpty(customTitle) ? app.getString(R.string.now_playing) : customTitle;
    }

    /**
     * Loads the current cover, or a default player image, through Glide and posts the media-style
     * notification from the load callback; a null notification is not posted.
     */
    private void updateNotificationCover() {
        MediaModel songItem = getCurrentSong();
        ImageBusiness.loadImageIntoTarget(app, songItem.getImage(), R.drawable.default_player, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Notification notification = buildMusicNotification(resource);
                if (app.isEnabledByDefault()) {
                    if (notification != null)
                        app.notifyChannel(2147483646, notification, 2147483646);
                }
            }
        });
    }

    /**
     * Logs the time in milliseconds from loadStartTime to onPrepared, together with the current
     * time, under one of two keys chosen by the song's fromSource. For example, a load started at
     * 10000 and prepared at 11250 logs 1250. Any failure, such as an index past the end of the
     * list, is ignored.
     */
    private void trackBufferTime() {
        // track buffer time
        try {
            if (playlist.get(currentIndex).getFromSource() == 1) {
                LogUploader.getInstance(app).insertLog("MUSIC_GET_SONG_BUFFER",
                        "" + (System.currentTimeMillis() - loadStartTime),
                        "" + System.currentTimeMillis(), ReportStatus.SUCCESS.getValue());
            } else {
                LogUploader.getInstance(app).insertLog("MOCHA_SONG_BUFFER",
                        "" + (System.currentTimeMillis() - loadStartTime),
                        "" + System.currentTimeMillis(), ReportStatus.SUCCESS.getValue());
            }
        } catch (Exception ignored) {
        }
    }


}
