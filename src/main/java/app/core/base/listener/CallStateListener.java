package app.core.base.listener;

import com.milatro.MilatroStream;

/**
 * The call screen's view of the current call: its streams, its state and media changes, the
 * ringing, the network quality, the duration and how it ended.
 */
public interface CallStateListener {
    void onLocalStreamCreated(MilatroStream stream);

    void onAddStream(MilatroStream stream);

    void onCallFailed(String message, boolean showMessage);

    void onSpeakerChanged(boolean isSpeakerOn);

    void onRinging();

    /** The received bitrate (bps) of the last report; 0 means nothing arrives. */
    void onQualityReported(long networkQuality);

    void onCallStateChanged();

    void onCallMediaChanged();

    void onDurationUpdated(int durationSeconds);

    void onCallBusy();

    void onCallEnded();
}
