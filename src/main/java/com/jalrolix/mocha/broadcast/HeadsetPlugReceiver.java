/*
 * Turns the two audio-route broadcasts into one "unplugged" test, and pauses the app's music
 * player only when it is playing.
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.jalrolix.mocha.app.ApplicationController;

import app.player.MusicPlayer;

/**
 * Pauses the music when the headset is unplugged (or the audio is about to come out of the
 * speaker).
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    /**
     * The actions this receiver handles, for whoever registers it; a new array is built on each
     * call.
     */
    public static String[] getActions() {
        return new String[]{Intent.ACTION_HEADSET_PLUG, AudioManager.ACTION_AUDIO_BECOMING_NOISY};
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        // The headset broadcast carries state 0 when unplugged and 1 when plugged; a missing extra
        // reads as -1, so only an explicit 0 counts, while becoming-noisy counts with no extra at
        // all.
        boolean unplugged = AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
                || (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.getIntExtra("state", -1) == 0);
        if (unplugged) {
            MusicPlayer player = ApplicationController.getInstance().getMusicPlayer();
            if (player != null && player.isPlaying()) {
                player.pauseMusic();
            }
        }
    }
}
