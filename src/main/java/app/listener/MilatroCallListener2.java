package app.listener;

import com.milatro.MilatroStream;

public interface MilatroCallListener2 {

    /**
     * Eleven call events; implementers must provide all of them, as there is no adapter.
     */
    void onCallStarted();

    void onCallEnded();

    void onCallDuration(long duration);

    void onCallStateChanged(String state, boolean connected);

    void onMuteChanged(boolean muted);

    void onCallError(int code);

    /**
     * Both stream callbacks deliver a MilatroStream; the callback that fired tells them apart.
     */
    void onAddStream(MilatroStream stream);

    void onLocalStreamCreated(MilatroStream stream);

    void onCallRinging();

    void onCallConnected();

    void onCallHangup();
}
