/*
 * Runs one WebRTC peer connection. init loads the library and builds the factory and the shared
 * EGL context. startCall creates the connection, the local audio stream (plus camera video on
 * video calls) and, depending on the role, the first offer. stopCall disposes all of it. Local
 * offers and answers pass through LocalSdpObserver, which reorders codecs, sets the description
 * and hands it to the listener for signaling. Peer candidates wait in two queues, one until ICE
 * connects and one until a remote description is set, and each signaling step and stats sample is
 * kept for getWebrtcInternalDumpObj.
 */
package com.milatro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrolix.mocha.helper.webrtc.SdpMunger;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * One WebRTC call: the peer connection, the local microphone (and camera for video calls), the
 * offer/answer exchange and the ICE candidates. Events go to the listener; every step is also kept
 * as a SignalingStatistic for the call's statistics dump.
 * <p>
 * Roles: a call out (to a phone number) always sends the offer. Otherwise the call answers a
 * remote offer given right after startCall (on the same main-loop turn), and sends its own offer
 * when none came.
 */
public class MilatroCall {
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;
    private static final int VIDEO_FPS = 30;

    MilatroCallListener listener;
    /**
     * Only ever set to false in this class, in restartICE and stopCall. It has to become true from
     * elsewhere in the package before candidates in queueIceCandidate can leave that queue.
     */
    boolean iceConnected;
    /**
     * Candidates held until ICE connects. Unlike waitingForRemote, no lock guards this list.
     */
    final List<MilatroIceCandidate> queueIceCandidate = new ArrayList<>();
    /**
     * Candidates held until a remote description is set. This list's lock also guards
     * remoteDescriptionSet, because the SDP callback that sets the flag runs on WebRTC's thread,
     * not necessarily the caller's.
     */
    private final List<MilatroIceCandidate> waitingForRemote = new ArrayList<>();

    /**
     * Used only to put off the callee's own offer by one main-loop turn in startCall.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<SignalingStatistic> signalingStatistics = new ArrayList<>();
    private final List<MediaStatistics> mediaStatistics = new ArrayList<>();
    private LinkedList<MilatroIceServer> iceServers = new LinkedList<>();
    private String preferedAudioCodec;
    private String preferedVideoCodec;

    private Context context;
    private EglBase eglBase;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private CameraVideoCapturer videoCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;

    private boolean isCallOut;
    private boolean isVideoCall;
    private boolean isP2P;
    private int participants;
    private String sessionId;
    private boolean remoteDescriptionSet;
    /**
     * Set by setRemoteDescription for any offer, even before a connection exists, so the offer
     * deferred in startCall is skipped.
     */
    private boolean remoteOfferGiven;
    private boolean videoEnabled;
    private boolean capturing;
    private boolean microphoneMute;
    private String startTime;

    public MilatroCall(MilatroCallListener listener) {
        this.listener = listener;
    }

    public void setListener(MilatroCallListener listener) {
        this.listener = listener;
    }

    public void setPreferedAudioCodec(String codec) {
        this.preferedAudioCodec = codec;
    }

    public void setPreferedVideoCodec(String codec) {
        this.preferedVideoCodec = codec;
    }

    public void setIceServers(LinkedList<MilatroIceServer> iceServers) {
        this.iceServers = iceServers != null ? iceServers : new LinkedList<>();
    }

    /**
     * Loads WebRTC and makes the factory and the EGL context that renderers share.
     */
    public void init(Context context) {
        // The application context outlives any activity passed in, and it is the context the
        // camera capturer is given later.
        this.context = context.getApplicationContext();
        // initialize has to run before the factory builder. init as a whole must run before
        // startCall, which uses factory and eglBase without null checks.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this.context)
                .createInitializationOptions());
        eglBase = EglBase.create();
        // The encoders and decoders share the EGL context with capture and rendering.
        factory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true))
                .setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()))
                .createPeerConnectionFactory();
    }

    public EglBase.Context getEglBaseContext() {
        // Null before init and after stopCall.
        return eglBase != null ? eglBase.getEglBaseContext() : null;
    }

    /**
     * Creates the peer connection with the given ICE settings (bundle policy "balanced",
     * "max-bundle" or "max-compat"; RTCP mux "negotiate" or "require"; ICE transports "all",
     * "relay", "nohost" or "none"; anything else keeps WebRTC's default) and the local stream,
     * then starts the offer when this side offers (see the class comment).
     */
    public void startCall(boolean isP2P, boolean isCallOut, boolean isVideoCall, int participants, String sessionId,
                          int iceTimeout, String bundlePolicy, String rtcpMuxPolicy, String iceTransportsType) {
        this.isP2P = isP2P;
        this.isCallOut = isCallOut;
        this.isVideoCall = isVideoCall;
        this.participants = participants;
        this.sessionId = sessionId;
        this.startTime = now();

        // A missing username or password becomes an empty string, so servers without credentials
        // still build.
        List<PeerConnection.IceServer> servers = new ArrayList<>();
        for (MilatroIceServer server : iceServers) {
            servers.add(PeerConnection.IceServer.builder(server.uri)
                    .setUsername(server.username != null ? server.username : "")
                    .setPassword(server.password != null ? server.password : "")
                    .createIceServer());
        }
        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(servers);
        // A timeout of 0 or less keeps WebRTC's default receiving timeout.
        if (iceTimeout > 0) config.iceConnectionReceivingTimeout = iceTimeout;
        if ("balanced".equals(bundlePolicy)) config.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
        else if ("max-bundle".equals(bundlePolicy)) config.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        else if ("max-compat".equals(bundlePolicy)) config.bundlePolicy = PeerConnection.BundlePolicy.MAXCOMPAT;
        if ("negotiate".equals(rtcpMuxPolicy)) config.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
        else if ("require".equals(rtcpMuxPolicy)) config.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        if ("all".equals(iceTransportsType)) config.iceTransportsType = PeerConnection.IceTransportsType.ALL;
        else if ("relay".equals(iceTransportsType)) config.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
        else if ("nohost".equals(iceTransportsType)) config.iceTransportsType = PeerConnection.IceTransportsType.NOHOST;
        else if ("none".equals(iceTransportsType)) config.iceTransportsType = PeerConnection.IceTransportsType.NONE;

        peerConnection = factory.createPeerConnection(config, new MilatroCallObserver(this));
        addSignalingStatistics(new SignalingStatistic("startCall", "p2p: " + isP2P + " callOut: " + isCallOut
                + " video: " + isVideoCall + " participants: " + participants));

        MediaStream stream = factory.createLocalMediaStream("ARDAMS");
        audioSource = factory.createAudioSource(new MediaConstraints());
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        // Applies a mute set before the call started, since setMicrophoneMute only stores the flag
        // while there is no track.
        localAudioTrack.setEnabled(!microphoneMute);
        stream.addTrack(localAudioTrack);
        if (isVideoCall) {
            // Without a camera the call goes on with audio only. sdpConstraints still asks to
            // receive video, so remote video can arrive.
            videoCapturer = createCameraCapturer();
            if (videoCapturer != null) {
                surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
                // false: the source is a camera, not a screencast.
                videoSource = factory.createVideoSource(false);
                videoCapturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
                localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
                stream.addTrack(localVideoTrack);
                videoEnabled = true;
                startCapture();
            }
        }
        // The stream is attached before any offer is created, so the offer describes its tracks.
        peerConnection.addStream(stream);
        MilatroStream localStream = new MilatroStream(eglBase.getEglBaseContext());
        localStream.setMediaStream(stream);
        // The listener gets the local stream before any offer is reported.
        if (listener != null) listener.onLocalStreamCreated(localStream);

        if (isCallOut) {
            createOffer(false);
        } else {
            // A remote offer given in the same main-loop turn (a call being answered) wins.
            mainHandler.post(() -> {
                // peerConnection is checked again because stopCall may have run before this posted
                // task.
                if (peerConnection != null && !remoteOfferGiven) createOffer(false);
            });
        }
    }

    /**
     * Returns the first front-facing camera, otherwise the first device, or null when the device
     * list is empty. Camera1Enumerator(false) captures to byte buffers rather than textures.
     */
    private CameraVideoCapturer createCameraCapturer() {
        CameraEnumerator enumerator = new Camera1Enumerator(false);
        String[] names = enumerator.getDeviceNames();
        for (String name : names) {
            if (enumerator.isFrontFacing(name)) return enumerator.createCapturer(name, null);
        }
        return names.length > 0 ? enumerator.createCapturer(names[0], null) : null;
    }

    private void startCapture() {
        // The capturing flag keeps the camera from being started twice, for example by
        // enableVideo(true) during capture.
        if (videoCapturer != null && !capturing) {
            videoCapturer.startCapture(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS);
            capturing = true;
        }
    }

    private void stopCapture() {
        if (videoCapturer != null && capturing) {
            // stopCapture blocks until the camera stops. An interrupt is flagged on the thread
            // again, and capturing is cleared either way.
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            capturing = false;
        }
    }

    /**
     * Audio is always asked for, video only on video calls. IceRestart makes the offer carry new
     * ICE credentials.
     */
    private MediaConstraints sdpConstraints(boolean iceRestart) {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(isVideoCall)));
        if (iceRestart) constraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
        return constraints;
    }

    private void createOffer(boolean iceRestart) {
        // The step is recorded before the asynchronous create, so a dump shows it even if creation
        // fails.
        addSignalingStatistics(new SignalingStatistic(iceRestart ? "restartICE" : "createOffer", ""));
        peerConnection.createOffer(new LocalSdpObserver(), sdpConstraints(iceRestart));
    }

    /**
     * The local description, with the preferred codecs first, is applied and then reported.
     */
    private class LocalSdpObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            String description = sdp.description;
            // The munged text, not WebRTC's original, is both set locally and sent through the
            // listener, so both ends see the same codec order.
            if (preferedAudioCodec != null) description = SdpMunger.preferCodec(description, preferedAudioCodec, true);
            if (preferedVideoCodec != null && isVideoCall) description = SdpMunger.preferCodec(description, preferedVideoCodec, false);
            final SessionDescription local = new SessionDescription(sdp.type, description);
            // A local copy, because stopCall can null the field while creation is in flight; a
            // result that arrives with no connection is dropped.
            PeerConnection connection = peerConnection;
            if (connection == null) return;
            connection.setLocalDescription(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription s) {
                }

                @Override
                public void onSetSuccess() {
                    // false marks a local description; setRemoteDescription reports remote ones
                    // with true.
                    if (listener != null) listener.onSetSdpSuccess(false, MilatroSessionDescription.fromWebrtc(local));
                }

                @Override
                public void onCreateFailure(String error) {
                }

                @Override
                public void onSetFailure(String error) {
                    addSignalingStatistics(new SignalingStatistic("setLocalDescriptionFailure", error));
                }
            }, local);
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            addSignalingStatistics(new SignalingStatistic("createSdpFailure", error));
        }

        @Override
        public void onSetFailure(String error) {
        }
    }

    /**
     * Applies the peer's description. An offer is answered; queued candidates that only waited for
     * a remote description are then added.
     */
    public void setRemoteDescription(final MilatroSessionDescription description) {
        // Marked before the null check, so an offer that arrives while there is no connection
        // still cancels the deferred own offer.
        if (description.type == MilatroSessionDescription.Type.OFFER) remoteOfferGiven = true;
        if (peerConnection == null) return;
        addSignalingStatistics(new SignalingStatistic("setRemoteDescription", description.type.name()));
        peerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription s) {
            }

            @Override
            public void onSetSuccess() {
                // The flag is written under the lock addIceCandidate reads it under. A candidate
                // therefore either sees the flag or sits in the list that the flush below drains.
                synchronized (waitingForRemote) {
                    remoteDescriptionSet = true;
                }
                if (listener != null) listener.onSetSdpSuccess(true, description);
                if (description.type == MilatroSessionDescription.Type.OFFER && peerConnection != null) {
                    // The answer comes back through LocalSdpObserver, which sets it locally and
                    // reports it like an offer.
                    peerConnection.createAnswer(new LocalSdpObserver(), sdpConstraints(false));
                }
                // Waiting candidates are added only after the remote description is in place.
                flushWaitingForRemote();
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onSetFailure(String error) {
                addSignalingStatistics(new SignalingStatistic("setRemoteDescriptionFailure", error));
            }
        }, description.toWebrtc());
    }

    private void flushWaitingForRemote() {
        List<MilatroIceCandidate> waiting;
        synchronized (waitingForRemote) {
            // Copying and clearing first lets addIceCandidate append to the list again, when the
            // connection has gone, without breaking this loop.
            waiting = new ArrayList<>(waitingForRemote);
            waitingForRemote.clear();
        }
        // false: these candidates have already passed the connected-ICE queue or never used it.
        for (MilatroIceCandidate candidate : waiting) addIceCandidate(candidate, false);
    }

    /**
     * Adds a peer candidate. When queueUntilConnected, it waits until ICE has connected (the
     * observer then adds that queue); any candidate also waits until a remote description is set.
     */
    public void addIceCandidate(MilatroIceCandidate candidate, boolean queueUntilConnected) {
        if (candidate == null) return;
        // Example: a candidate with queueUntilConnected true before ICE connects goes into
        // queueIceCandidate and is not looked at again here.
        if (queueUntilConnected && !iceConnected) {
            queueIceCandidate.add(candidate);
            return;
        }
        synchronized (waitingForRemote) {
            // Waits while there is no connection or no remote description. The flush after a
            // successful setRemoteDescription adds it then.
            if (peerConnection == null || !remoteDescriptionSet) {
                waitingForRemote.add(candidate);
                return;
            }
        }
        // Added outside the lock, since the connection call needs no list state.
        peerConnection.addIceCandidate(candidate.toWebrtc());
    }

    /**
     * Withdraws candidates the peer no longer offers, from the queue and from the connection.
     */
    public void removeIceCandidate(MilatroIceCandidate[] candidates, boolean isCallOut) {
        // Each non-null candidate is removed from both queues when MilatroIceCandidate.compare
        // matches, and is also sent to the connection. The isCallOut argument only goes into the
        // statistic.
        List<IceCandidate> removed = new ArrayList<>();
        for (MilatroIceCandidate candidate : candidates) {
            if (candidate == null) continue;
            for (Iterator<MilatroIceCandidate> it = queueIceCandidate.iterator(); it.hasNext(); ) {
                if (MilatroIceCandidate.compare(it.next(), candidate)) it.remove();
            }
            synchronized (waitingForRemote) {
                for (Iterator<MilatroIceCandidate> it = waitingForRemote.iterator(); it.hasNext(); ) {
                    if (MilatroIceCandidate.compare(it.next(), candidate)) it.remove();
                }
            }
            removed.add(candidate.toWebrtc());
        }
        addSignalingStatistics(new SignalingStatistic("removeIceCandidate", "count: " + removed.size() + " callOut: " + isCallOut));
        // Skipped when the array was empty or held only nulls.
        if (peerConnection != null && !removed.isEmpty()) {
            peerConnection.removeIceCandidates(removed.toArray(new IceCandidate[0]));
        }
    }

    /**
     * Starts a new offer with fresh ICE credentials.
     */
    public void restartICE() {
        if (peerConnection == null) return;
        // Cleared so candidates that ask to wait for a connection queue again until the new ICE
        // session connects.
        iceConnected = false;
        createOffer(true);
    }

    public void setMicrophoneMute(boolean mute) {
        // Stored so that startCall applies it to a track made later.
        microphoneMute = mute;
        if (localAudioTrack != null) localAudioTrack.setEnabled(!mute);
    }

    public void enableVideo(boolean enable) {
        // A disabled track sends no frames, and stopping capture also frees the camera. Turning
        // video on starts capture only when a capturer exists.
        videoEnabled = enable;
        if (localVideoTrack != null) localVideoTrack.setEnabled(enable);
        if (enable) startCapture();
        else stopCapture();
    }

    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        if (videoCapturer != null) videoCapturer.switchCamera(handler);
    }

    /**
     * The camera may have been taken while the app was in the background; capture starts again
     * when video is on.
     */
    public void onActivityResume() {
        // Stop, then start, because the capturing flag alone would keep startCapture from
        // restarting a camera that stopped in the background.
        if (videoEnabled) {
            stopCapture();
            startCapture();
        }
    }

    /**
     * Shows the stream's video in its renderer; the local one is mirrored.
     */
    public void renderStream(MilatroStream stream, boolean isLocal) {
        if (stream != null) stream.render(isLocal);
    }

    public void addSignalingStatistics(SignalingStatistic statistic) {
        synchronized (signalingStatistics) {
            signalingStatistics.add(statistic);
        }
    }

    /**
     * Reads the byte counters of the audio and video streams, gives them to the listener and keeps
     * the sample for the statistics dump.
     */
    public void getStats(final AudioStatsListener statsListener) {
        if (peerConnection == null) return;
        // The null track asks the legacy stats API for reports on every track.
        peerConnection.getStats(reports -> {
            MilatroStream.MilatroAudioStats stats = new MilatroStream.MilatroAudioStats();
            MediaStatistics sample = new MediaStatistics();
            sample.setMediaType(isVideoCall ? "video" : "audio");
            sample.setStartTime(now());
            for (StatsReport report : reports) {
                // In the legacy stats, per-stream byte counters come in "ssrc" reports.
                if (!"ssrc".equals(report.type)) continue;
                // Ends up holding the last ssrc report's timestamp.
                stats.timeStamp = report.timestamp;
                String mediaType = null;
                long received = 0, sent = 0;
                JsonObject values = new JsonObject();
                for (StatsReport.Value value : report.values) {
                    values.addProperty(value.name, value.value);
                    if ("mediaType".equals(value.name)) mediaType = value.value;
                    else if ("bytesReceived".equals(value.name)) received = parseLong(value.value);
                    else if ("bytesSent".equals(value.name)) sent = parseLong(value.value);
                }
                // Any report not marked video, including one with no mediaType, counts as audio.
                // Example: an audio report with bytesSent 1200 and a video one with 50000 give
                // audioBytesSent 1200 and videoBytesSent 50000, and two audio reports add up.
                if ("video".equals(mediaType)) {
                    stats.videoBytesReceived += received;
                    stats.videoBytesSent += sent;
                } else {
                    stats.audioBytesReceived += received;
                    stats.audioBytesSent += sent;
                }
                // Every name/value pair of the report is kept raw in the sample, not just the
                // counters.
                sample.addValue(values);
            }
            sample.setEndTime(now());
            synchronized (mediaStatistics) {
                mediaStatistics.add(sample);
            }
            if (statsListener != null) statsListener.onAudioStats(stats);
        }, null);
    }

    private static long parseLong(String value) {
        // Long.parseLong throws NumberFormatException for null as well as for text that is not a
        // number, so such a counter counts as 0.
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe and the stats
        // callback runs on WebRTC's thread.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
    }

    /**
     * The call's record: its settings, every signaling step and the media samples taken.
     */
    public JsonObject getWebrtcInternalDumpObj() {
        JsonObject dump = new JsonObject();
        dump.addProperty("sessionId", sessionId);
        dump.addProperty("startTime", startTime);
        dump.addProperty("p2p", isP2P);
        dump.addProperty("callOut", isCallOut);
        dump.addProperty("video", isVideoCall);
        dump.addProperty("participants", participants);
        JsonArray signaling = new JsonArray();
        // Both lists are read under the locks their writers take, because samples are added from
        // WebRTC's thread.
        synchronized (signalingStatistics) {
            for (SignalingStatistic statistic : signalingStatistics) signaling.add(statistic.toJsonObject());
        }
        dump.add("signaling", signaling);
        JsonArray media = new JsonArray();
        synchronized (mediaStatistics) {
            for (MediaStatistics statistic : mediaStatistics) media.add(statistic.toJsonObject());
        }
        dump.add("media", media);
        return dump;
    }

    /**
     * Closes the connection and frees the camera, the tracks and WebRTC's resources.
     */
    public void stopCall() {
        // Recorded first. The statistic lists are not cleared here, so a dump taken after the stop
        // still shows the whole call.
        addSignalingStatistics(new SignalingStatistic("stopCall", ""));
        // Capture stops before the capturer and its texture helper are disposed below.
        stopCapture();
        if (peerConnection != null) {
            // The connection goes first, then the capturer and sources, and last the factory and
            // EGL context that created them.
            peerConnection.dispose();
            peerConnection = null;
        }
        if (videoCapturer != null) {
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        if (factory != null) {
            // With factory and eglBase null, another call needs init again before startCall.
            factory.dispose();
            factory = null;
        }
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
        localAudioTrack = null;
        localVideoTrack = null;
        // Queues and flags are reset so that a later call starts with no leftover candidates and
        // must again wait for a remote description.
        queueIceCandidate.clear();
        synchronized (waitingForRemote) {
            waitingForRemote.clear();
        }
        iceConnected = false;
        remoteDescriptionSet = false;
    }
}
