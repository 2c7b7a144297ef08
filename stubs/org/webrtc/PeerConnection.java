// Stand-in for WebRTC (org.webrtc, not served): a peer connection that negotiates for real through
// the app's signalling (offer/answer SDP, ICE candidates both ways) and then reports itself
// connected, hands on the peer's stream and answers statistics. No media flows.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;

/**
 * Unlike WebRTC's, it moves no media and runs no real ICE: SDP is a minimal text built here,
 * gathering yields one loopback host candidate, and CONNECTED follows once both descriptions are
 * set and a remote candidate has come.
 */
public class PeerConnection {
    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum BundlePolicy {
        BALANCED, MAXBUNDLE, MAXCOMPAT
    }

    public enum RtcpMuxPolicy {
        NEGOTIATE, REQUIRE
    }

    public enum IceTransportsType {
        NONE, RELAY, NOHOST, ALL
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        private IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public int iceConnectionReceivingTimeout = -1;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private final Observer observer;
    private final ExecutorService signalingThread;
    private final List<MediaStream> localStreams = new ArrayList<>();
    /**
     * A port from 40000 to 59999, since nextInt(20000) gives 0 to 19999; it is used in both
     * m-lines and the lone candidate.
     */
    private final int port = 40000 + new Random().nextInt(20000);
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private int remoteCandidates;
    private boolean connected;
    private boolean closed;

    /**
     * The configuration, its ICE servers and policies included, is ignored here.
     */
    PeerConnection(RTCConfiguration configuration, Observer observer, ExecutorService signalingThread) {
        this.observer = observer;
        this.signalingThread = signalingThread;
    }

    /**
     * Once disposed, tasks are dropped, so observers passed to later calls never hear back.
     */
    private void post(Runnable task) {
        if (!closed) {
            signalingThread.execute(task);
        }
    }

    public boolean addStream(MediaStream stream) {
        localStreams.add(stream);
        return true;
    }

    /**
     * Audio (opus, PCMA) is always offered; a VP8 video section is added only if a local stream
     * has a video track and OfferToReceiveVideo is not false.
     */
    private String sdp(MediaConstraints constraints) {
        boolean video = false;
        for (MediaStream stream : localStreams) {
            video |= !stream.videoTracks.isEmpty();
        }
        if (constraints != null && !constraints.wants("OfferToReceiveVideo")) {
            video = false;
        }
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(System.nanoTime()).append(" 2 IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\nt=0 0\r\n");
        sdp.append("m=audio ").append(port).append(" UDP/TLS/RTP/SAVPF 111 8\r\n");
        sdp.append("c=IN IP4 127.0.0.1\r\n");
        sdp.append("a=mid:audio\r\na=sendrecv\r\n");
        sdp.append("a=rtpmap:111 opus/48000/2\r\na=rtpmap:8 PCMA/8000\r\n");
        if (video) {
            sdp.append("m=video ").append(port).append(" UDP/TLS/RTP/SAVPF 96\r\n");
            sdp.append("c=IN IP4 127.0.0.1\r\n");
            sdp.append("a=mid:video\r\na=sendrecv\r\n");
            sdp.append("a=rtpmap:96 VP8/90000\r\n");
        }
        return sdp.toString();
    }

    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(constraints)));
            }
        });
    }

    public void createAnswer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                    sdpObserver.onCreateFailure("CreateAnswer called without a remote offer");
                    return;
                }
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(constraints)));
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription description) {
        post(new Runnable() {
            @Override
            public void run() {
                localDescription = description;
                sdpObserver.onSetSuccess();
                observer.onSignalingChange(description.type == SessionDescription.Type.OFFER
                        ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
                // Gathering finishes within this task, and no server candidates are ever produced.
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                observer.onIceCandidate(new IceCandidate("audio", 0,
                        "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0"));
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
                checkConnected();
            }
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription description) {
        post(new Runnable() {
            @Override
            public void run() {
                if (description == null || description.description == null || !description.description.startsWith("v=0")) {
                    sdpObserver.onSetFailure("SessionDescription is NULL or not SDP");
                    return;
                }
                remoteDescription = description;
                sdpObserver.onSetSuccess();
                observer.onSignalingChange(description.type == SessionDescription.Type.OFFER
                        ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
                // The peer's stream is inferred from the SDP text, with video only on an m=video
                // line; onAddTrack is never called.
                MediaStream remote = new MediaStream("remote");
                remote.addTrack(new AudioTrack("remote-audio"));
                if (description.description.contains("m=video")) {
                    remote.addTrack(new VideoTrack("remote-video"));
                }
                observer.onAddStream(remote);
                checkConnected();
            }
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (candidate == null || candidate.sdp == null) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                remoteCandidates++;
                checkConnected();
            }
        });
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        post(new Runnable() {
            @Override
            public void run() {
                remoteCandidates = Math.max(0, remoteCandidates - candidates.length);
            }
        });
        return true;
    }

    /** Connected once both descriptions are set and the peer has sent a candidate. */
    private void checkConnected() {
        if (connected || localDescription == null || remoteDescription == null || remoteCandidates == 0) {
            return;
        }
        connected = true;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onIceConnectionReceivingChange(true);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    }

    public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        post(new Runnable() {
            @Override
            public void run() {
                // Fixed zeros in one audio report, whatever track is asked for.
                StatsReport.Value[] values = {
                        new StatsReport.Value("bytesSent", "0"),
                        new StatsReport.Value("bytesReceived", "0"),
                        new StatsReport.Value("googRtt", "0"),
                        new StatsReport.Value("packetsLost", "0")};
                statsObserver.onComplete(new StatsReport[]{
                        new StatsReport("ssrc_audio", "ssrc", System.currentTimeMillis(), values)});
            }
        });
        return true;
    }

    public void dispose() {
        // Reports nothing to the observer.
        closed = true;
        connected = false;
    }
}
