package com.milatro;

import org.webrtc.IceCandidate;

/**
 * Events of a MilatroCall. They arrive on WebRTC's own threads, not on the main thread.
 */
public interface MilatroCallListener {

    /**
     * The ICE states of the peer connection, plus the app's own restart and removal events.
     */
    enum MilatroConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED,
        RESTARTICE_ONFAIL, RESTARTICE_CONNECTED, ICE_REMOVE
    }

    void onChangeConnectionState(MilatroConnectionState state);

    void onCreateIceCandidate(MilatroIceCandidate candidate);

    void onIceCandidatesRemoved(IceCandidate[] candidates);

    void onLocalStreamCreated(MilatroStream stream);

    void onAddStream(MilatroStream stream);

    /**
     * A local (isRemote false) or remote description has been applied to the connection.
     */
    void onSetSdpSuccess(boolean isRemote, MilatroSessionDescription description);
}
