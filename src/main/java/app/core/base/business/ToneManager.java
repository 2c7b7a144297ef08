package app.core.base.business;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import c.g.b.menu.Logger;

/**
 * The tones of the call screen: the short beep that tells the call ended.
 */
public class ToneManager {
    private static final String TAG = "ToneManager";
    private static final int END_TONE_MS = 400;
    private static ToneManager instance;

    public static synchronized ToneManager getInstance() {
        if (instance == null) instance = new ToneManager();
        return instance;
    }

    /** Plays the call-ended beep on the voice call stream. */
    public void handleCallEnded() {
        try {
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP2, END_TONE_MS);
            new Handler(Looper.getMainLooper()).postDelayed(tone::release, END_TONE_MS + 100);
        } catch (RuntimeException e) {
            Logger.error(TAG, "end tone", e);
        }
    }
}
