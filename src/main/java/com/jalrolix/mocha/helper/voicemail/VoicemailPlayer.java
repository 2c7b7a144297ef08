/*
 * Plays one voicemail ChatMessage at a time through a single MediaPlayer and shows its progress in
 * the matching chat row. playVoicemail stops any current playback, reads the speaker preference,
 * records the message and prepares its file. Playback starts in onPrepared, which pauses the app
 * music player, applies the audio route and starts a 200 ms progress loop on the Handler.
 * onCompletion ends the loop, stops playback, resumes music and resets the row state. The
 * voicemail, its saved duration, the adapter and the Activity are shared fields that these steps
 * read and replace.
 */
package com.jalrolix.mocha.helper.voicemail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.helper.messaging.ViewIdRegistry;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.MessageListAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.StopWatch;
import com.jalrolix.mocha.ui.imageview.RevealView;

import java.io.IOException;

public class VoicemailPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private ApplicationController application;
    private MediaPlayer mediaPlayer = null;
    private SharedPreferences preferences;
    private ChatMessage voicemail;
    /**
     * Holds the message's duration as it was before playback; stop and reset write it back,
     * undoing the value the progress loop stores.
     */
    private int lastPosition;
    private StopWatch detailLoader;
    private Handler handler;
    private MessageListAdapter chatAdapter;
    private Activity activity;
    private String logTag = "AudioVoicemailPlayerImpl2";
    /**
     * Reschedules itself only while the player is playing, so the loop ends on its own once
     * playback stops.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                long totalDuration = mediaPlayer.getDuration();
                final long currentDuration = mediaPlayer.getCurrentPosition();
                View view = ViewIdRegistry.getViewById(voicemail.getId());
                // The second check skips a view that the registry has since tied to another
                // message id, so a recycled row is not drawn with this progress.
                if (view != null && ViewIdRegistry.getIdByView(view) == voicemail.getId()) {

                    final TextView textView = (TextView) view.findViewById(
                            R.id.voicemail_detail_length);
                    ImageView playButton = (ImageView) view.findViewById(R.id.voicemail_detail_button_play);
                    playButton.setImageResource(R.drawable.ic_voicemail_pause);
                    // Percent of the track played: for example, 15000 ms of 60000 ms gives 25.
                    int progress = (int) ((double) currentDuration * 100 / (double) totalDuration);
                    RevealView playProgress = (RevealView) view.findViewById(R.id.image_progress);
                    playProgress.setPercentage(progress);
                    Logger.d(logTag, "progress: " + progress);
                    voicemail.setProgress(progress);
                    // Duration and the label are in whole seconds, so 15300 ms shows as 15
                    // seconds.
                    voicemail.setDuration(mediaPlayer.getDuration() / 1000);
                    CharSequence time = StopWatch.formatDuration(
                            false, (int) currentDuration / 1000);
                    textView.setText(time);
                }

                // Runs again every 200 milliseconds while playing
                handler.postDelayed(this, 200);
            }
        }
    };
    private AudioManager audioManager;

    public VoicemailPlayer(ApplicationController application) {
        // The Handler binds to the looper of the constructing thread, which must have one; all
        // progress and refresh runnables run there.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setVolume(1.0f, 1.0f);

        handler = new Handler();
        this.application = application;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The loop is removed before stopping, so no tick runs against the stopped player.
        handler.removeCallbacks(progressUpdater);
        stopPlayback(true);
        try {
            resetUI();
        } catch (Exception ex) {
            Logger.e(logTag, "Exception", ex);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer play) {
        Logger.d(logTag, "onPrepared(MediaPlayer play)");
        // App music that was playing is paused and flagged to resume, which stopPlayback(true)
        // later does.
        if (application.getMusicPlayer() != null) {
            if (application.getMusicPlayer().isPlaying()) {
                application.getMusicPlayer().setResumeAfterPause(true);
                application.getMusicPlayer().pauseMusic();
            }
        }
        // Applies the route chosen in playVoicemail now that audioManager exists, before any audio
        // starts.
        setSpeakerphone(speakerEnabled);
        play.start();
        voicemail.setPlaying(true);
        startProgressUpdates();
    }

    private void releaseTimer() {
        if (detailLoader != null) {
            detailLoader.stop();
        }
    }

    public void playVoicemail(ChatMessage voicemail, MessageListAdapter chatAdapter, Activity activity) {
        this.chatAdapter = chatAdapter;
        // A second tap on the playing message stops it and returns, acting as a toggle; a tap on
        // another message stops the old one and goes on to play the new one.
        if (mediaPlayer.isPlaying()) {
            resetUI();
            stopPlayback(true);
            if (voicemail != null && voicemail.getId() == this.voicemail.getId()) {
                // voicemail clicked is the one currently playing, return
                return;
            }
        }
        this.activity = activity;
        // audioManager and preferences come from the first Activity passed in and are kept for
        // later calls.
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if (preferences == null) {
            preferences = activity.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        }
        // Logs the value left from the last call, since the preference is read on the next line.
        Logger.i(logTag, " playVoicemail externalSpeakerEnabled " + speakerEnabled);

        speakerEnabled = preferences.getBoolean("pref_speaker", true);

        // setVoicemail must run first, because preparePlayback reads the file path from the stored
        // message.
        setVoicemail(voicemail);
        preparePlayback();
    }

    public void setSpeakerphone(boolean speakerphone) {
        // The choice is stored even without an audioManager, so onPrepared can apply it later.
        speakerEnabled = speakerphone;
        if (audioManager == null) {
            return;
        }
        // The speaker path uses MODE_NORMAL, while MODE_IN_CALL with the speaker off sends audio
        // to the earpiece.
        if (speakerphone == true) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(false);
        }
    }

    public void stopPlayback(boolean uiStop) {
        // Playing state and duration change only if audio was actually playing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            voicemail.setPlaying(false);
            voicemail.setDuration(lastPosition);
        }
        // Only the earpiece routing set by setSpeakerphone is undone; a call's own mode stays.
        if (audioManager != null && !speakerEnabled && audioManager.getMode() == AudioManager.MODE_IN_CALL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        // Music resumes only when uiStop is true.
        if (application.getMusicPlayer() != null) {
            if (uiStop) application.getMusicPlayer().resumeMusicIfNeeded();
        }
    }

    /**
     * Defaults to the speaker; playVoicemail overwrites it from pref_speaker, whose default is
     * also true.
     */
    private boolean speakerEnabled = true;

    private void resetUI() {
        Logger.i(logTag, "resetUI()");
        releaseTimer();
        if (voicemail != null) {
            voicemail.setPlaying(false);
            voicemail.setDuration(lastPosition);
        }
        if (this.activity != null) {
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The adapter refresh is posted to the Handler, so it runs after the current work on that
        // thread and reads the updated playing state.
        handler.post(new Runnable() {
            public void run() {
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                    Logger.i(logTag, "chatAdapter.notifyDataSetChanged()");

                }
            }
        });
    }

    public void startProgressUpdates() {
        // The first tick comes 200 ms after start, and each tick posts the next.
        handler.postDelayed(progressUpdater, 200);
    }

    /**
     * Does the same reset as resetUI but first rebinds the adapter and activity. It does not stop
     * the player.
     */
    public void resetAndAttach(MessageListAdapter adapter, Activity activity) {
        Logger.i(logTag, "resetUI()");
        // The new adapter and Activity are set first, so the flag clearing and the posted refresh
        // act on them.
        this.chatAdapter = adapter;
        this.activity = activity;
        releaseTimer();
        if (voicemail != null) {
            voicemail.setPlaying(false);
            voicemail.setDuration(lastPosition);
        }
        if (this.activity != null) {
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        handler.post(new Runnable() {
            public void run() {
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                    Logger.i(logTag, "chatAdapter.notifyDataSetChanged()");
                }
            }
        });
    }

    public void preparePlayback() {
        try {
            // reset returns the player to idle so a new data source can be set after an earlier
            // playback.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(voicemail.getFilePath());
            // prepare is synchronous; any caught failure is only logged, onPrepared never runs and
            // nothing plays.
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            Logger.e(logTag, "IllegalArgumentException", e);
        } catch (IllegalStateException e) {
            Logger.e(logTag, "IllegalStateException", e);
        } catch (IOException e) {
            Logger.e(logTag, "IOException", e);
        }
    }

    private void setVoicemail(ChatMessage voicemail) {
        this.voicemail = voicemail;
        // Snapshots the duration before the progress loop changes it.
        lastPosition = voicemail.getDuration();
    }

    /**
     * Only sets whether the music player resumes after this voicemail (false when the user
     * toggles music himself). speakerEnabled and audio routing are left unchanged.
     */
    public void setSpeakerEnabled(boolean speakerEnabled) {
        if (application.getMusicPlayer() != null)
            application.getMusicPlayer().setResumeAfterPause(speakerEnabled);
    }

}
