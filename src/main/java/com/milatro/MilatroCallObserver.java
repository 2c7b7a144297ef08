/*
 * Bridges WebRTC peer-connection callbacks to a MilatroCall. ICE connection changes are mapped
 * onto the listener's own state enum, new local candidates and added streams are wrapped and
 * forwarded, and selected events are recorded on the call as SignalingStatistic entries. The
 * observer reads and writes the call's listener, iceConnected flag and queueIceCandidate list
 * directly. When ICE reaches CONNECTED, it drains the candidates the call queued earlier before
 * the listener hears the new state. The signaling, receiving, removed-stream, data-channel, track
 * and renegotiation callbacks do nothing.
 */
package com.milatro;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

public class MilatroCallObserver implements PeerConnection.Observer {

    /**
     * Shared with the call: every callback reads its listener, and the ICE handler also updates
     * its flag and queue.
     */
    private MilatroCall call;

    public MilatroCallObserver(MilatroCall call) {
        this.call = call;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState new_state) {
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState new_state) {
        String s = "+++++++++++++++++++++++ onIceConnectionChange " + new_state.toString();
        // Without a listener the whole event is dropped: no state is mapped, queued candidates are
        // not flushed and no statistic is recorded.
        if (call.listener != null) {
            // Defaults to NEW, so any ICE state not matched below is reported as NEW.
            MilatroCallListener.MilatroConnectionState state = MilatroCallListener.MilatroConnectionState.NEW;
            if (new_state == PeerConnection.IceConnectionState.NEW) {
                state = MilatroCallListener.MilatroConnectionState.NEW;
            } else if (new_state == PeerConnection.IceConnectionState.CHECKING) {
                state = MilatroCallListener.MilatroConnectionState.CHECKING;
            } else if (new_state == PeerConnection.IceConnectionState.CONNECTED) {
                state = MilatroCallListener.MilatroConnectionState.CONNECTED;
            } else if (new_state == PeerConnection.IceConnectionState.COMPLETED) {
                state = MilatroCallListener.MilatroConnectionState.COMPLETED;
            } else if (new_state == PeerConnection.IceConnectionState.FAILED) {
                state = MilatroCallListener.MilatroConnectionState.FAILED;
            } else if (new_state == PeerConnection.IceConnectionState.DISCONNECTED) {
                state = MilatroCallListener.MilatroConnectionState.DISCONNECTED;
            } else if (new_state == PeerConnection.IceConnectionState.CLOSED) {
                state = MilatroCallListener.MilatroConnectionState.CLOSED;
            }

            // Only CONNECTED triggers the flush; COMPLETED and later states do not.
            if (new_state == PeerConnection.IceConnectionState.CONNECTED) {
                call.iceConnected = true;
                // Flush candidates queued before ICE connected
                while (!call.queueIceCandidate.isEmpty()) {
                    // Taking and removing index 0 each round replays the candidates in the order
                    // they were queued.
                    MilatroIceCandidate candidate = call.queueIceCandidate.get(0);
                    call.queueIceCandidate.remove(0);
                    call.addIceCandidate(candidate, false);
                }
            }
            // The listener is told only after the flush, so when it sees CONNECTED the queue has
            // already been emptied.
            call.listener.onChangeConnectionState(state);
            // Records the mapped state name, such as CONNECTED, rather than the raw WebRTC value.
            call.addSignalingStatistics(new SignalingStatistic("onIceConnectionChange", state.name()));
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {

    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState new_state) {
        String s = "+++++++++++++++++++++++ onIceGatheringChange " + new_state.toString();
        // Recorded even when no listener is set, unlike the connection, candidate and stream
        // events.
        call.addSignalingStatistics(new SignalingStatistic("onIceGatheringChange", new_state.toString()));
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        if (call.listener != null) {
            // Copies mid, line index and SDP into the library's own candidate type before handing
            // it to the listener.
            MilatroIceCandidate iceCandidate = new MilatroIceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp);
            call.listener.onCreateIceCandidate(iceCandidate);
            call.addSignalingStatistics(new SignalingStatistic("onIceCandidate", candidate.toString()));
        }
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        // Forwards the raw WebRTC candidates without wrapping them and without recording a
        // statistic.
        if (call.listener != null) call.listener.onIceCandidatesRemoved(candidates);
    }

    @Override
    public void onAddStream(final MediaStream stream) {
        if (call.listener != null) {
            // Each added stream gets a new wrapper built with the call's EGL base context.
            MilatroStream mediaStream = new MilatroStream(call.getEglBaseContext());
            mediaStream.setMediaStream(stream);
            call.listener.onAddStream(mediaStream);
        }
    }

    @Override
    public void onRemoveStream(final MediaStream stream) {
    }

    @Override
    public void onDataChannel(final DataChannel dc) {
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }
}
