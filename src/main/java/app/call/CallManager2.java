/*
 * Runs one call session at a time over a MilatroCall and registers itself as that call's listener,
 * its stats receiver and a network toggle listener. Incoming signaling goes through addCallData,
 * which applies SDP or candidates to the live call or queues them in pendingCallData until
 * startCall has built a call and flushPendingCallData replays them. Local SDP and candidates from
 * the call's callbacks go back out through the application CallManager: raw strings for outgoing
 * calls, JSON CallData for incoming ones. Connection-state callbacks, network toggles and Timer
 * threads share the restart fields, and stopCall must run between calls to cancel timers and zero
 * that state.
 */
package app.call;

import android.content.Context;
import android.text.TextUtils;

import com.milatro.AudioStatsListener;
import com.milatro.CallConnectionCheckListener;
import com.milatro.MilatroCall;
import com.milatro.MilatroCallListener;
import com.milatro.MilatroIceCandidate;
import com.milatro.MilatroIceServer;
import com.milatro.MilatroSessionDescription;
import com.milatro.MilatroStream;
import com.milatro.SignalingStatistic;
import com.jalrolix.mocha.activity.MochaCallActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.webrtc.SdpMunger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import app.listener.OnToggleListener;
import c.g.b.menu.Logger;
import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.model.CallData;
import org.jivesoftware.smack.model.a_2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.SurfaceViewRenderer;

/**
 * Single instance that owns the current MilatroCall. It relays signaling through the cloud
 * manager, tracks connection state to drive ICE restarts, and turns cumulative byte counters into
 * bitrates.
 */
public class CallManager2
        implements MilatroCallListener, AudioStatsListener, CallConnectionCheckListener, OnToggleListener {
    private static final String TAG = "CallManager2";
    private static CallManager2 instance;
    /**
     * Holds signaling that arrived before a call existed, in arrival order; addCallData appends,
     * flushPendingCallData drains from the head, removeQueuedIceCandidates deletes matches and
     * stopCall clears it.
     */
    private final LinkedList<CallData> pendingCallData = new LinkedList<>();
    private ApplicationController applicationController;
    private boolean isCallOut = false;
    private MilatroCall call;
    private SurfaceViewRenderer localRenderer;
    private SurfaceViewRenderer remoteRenderer;
    /**
     * Becomes true on the first CONNECTED state and is reset only by stopCall, so a FAILED state
     * can tell a call that never connected from one that dropped.
     */
    private boolean callConnected;
    /**
     * Latest state from onChangeConnectionState; restartIceOnFail reads it when a timer fires, so
     * a restart only happens while the state is still FAILED.
     */
    private MilatroConnectionState connectionState;
    /**
     * Set when a restart path is chosen and cleared by stopCall; while it is non-null, a CONNECTED
     * state is reported upward as RESTARTICE_CONNECTED.
     */
    private org.jivesoftware.smack.x.x.b_2 iceRestartReason;
    private Timer restartTimer;
    /**
     * Guards scheduleIceRestart so that a second FAILED state does not start a second periodic
     * restart timer while one is running.
     */
    private boolean restartScheduled;
    private String audioCodec;
    private String videoCodec;
    /**
     * Zero means no baseline sample yet, and onAudioStats then only records the counters; stopCall
     * sets it back to zero so a new call starts fresh.
     */
    private double lastStatsTime = 0;
    private long lastAudioBytesReceived = 0;
    private long lastVideoBytesReceived = 0;
    private long audioRecvBitrate = 0;
    private long videoRecvBitrate = 0;
    private long lastAudioBytesSent = 0;
    private long lastVideoBytesSent = 0;
    private long audioSendBitrate = 0;
    private long videoSendBitrate = 0;
    /**
     * Wall-clock millis of the last network toggle, or zero before any; with zero, the time since
     * the change is huge, so the FAILED threshold check passes.
     */
    private long lastNetworkChangeTime = 0;
    /**
     * Counts periodic restart attempts; the timer stops itself when the count equals the
     * configured loop, and CONNECTED or stopCall reset it to zero.
     */
    private int restartIceCount = 0;

    private CallManager2(ApplicationController applicationController) {
        this.applicationController = applicationController;
    }

    /**
     * Starts a fixed-rate timer that retries ICE restart a configured number of times. It does
     * nothing if a timer is already scheduled or this device does not own the call, and it
     * schedules only when a call exists, the callee state is 1 and the restart is marked valid.
     * Example: delay 2000 ms, period 3000 ms, loop 3 gives attempts at 2 s, 5 s and 8 s, and then
     * the timer cancels itself.
     */
    private void scheduleIceRestart() {
        if (restartScheduled) return;

        final CallManager callManager = applicationController.getCallManager();
        if (!callManager.isCallOwnedByMe()) return;

        call.addSignalingStatistics(new SignalingStatistic("restartICETimerOnFail",
                "-------setting:------ isEnableRestartICE: "
                        + callManager.isIceRestartEnabled()
                        + " iceTimeout: "
                        + callManager.getIceTimeout()
                        + " restartICEDelay: "
                        + callManager.getRestartICEDelay()
                        + " restartICEPeriod: "
                        + callManager.getIceRestartPeriod()
                        + " restartICELoop: "
                        + callManager.getIceRestartLoop()
                        + " zeroBwEndCall: "
                        + callManager.getZeroBwEndCall()
                        + " network2failedTime: "
                        + callManager.getNetwork2FailedTime()
                        + " isValidRestartICE: "
                        + callManager.isIceRestartValid()));

        if (call != null
                && applicationController.getCallManager().getCalleeState() == 1
                && callManager.isIceRestartValid()) {
            // Runs on the Timer's own background thread, not on the caller's thread, so it shares
            // restartIceCount and restartScheduled with the listener callbacks.
            TimerTask timerTask =
                    new TimerTask() {
                        @Override
                        public void run() {
                            restartIceOnFail();
                            restartIceCount++;
                            // The loop ends on an exact match, so the count must climb from zero;
                            // CONNECTED and stopCall reset it before the next schedule.
                            if (restartIceCount == callManager.getIceRestartLoop()) {
                                restartScheduled = false;
                                if (restartTimer != null) restartTimer.cancel();
                                cancel();
                            }
                        }
                    };
            // A java.util.Timer that has been cancelled throws if asked to schedule again, so a
            // fresh one is always built before scheduling.
            if (restartTimer == null) {
                Logger.debug(TAG, "timer = null");
                restartTimer = new Timer();
            } else {
                Logger.debug(TAG, "timer cancel");
                restartTimer.cancel();
                // a cancelled timer cannot schedule new tasks
                restartTimer = new Timer();
            }
            restartScheduled = true;
            long startDelay = callManager.getRestartICEDelay();
            long restartICEPeriod = callManager.getIceRestartPeriod();
            restartTimer.scheduleAtFixedRate(timerTask, startDelay, restartICEPeriod);
        }
    }

    public SurfaceViewRenderer getRemoteRenderer() {
        return remoteRenderer;
    }

    /**
     * Asks the call for stats with this object as the AudioStatsListener, so the results arrive in
     * onAudioStats.
     */
    public void requestStats() {
        Logger.debug(TAG, "getReportQuality");
        if (call != null) {
            call.getStats(this);
        }
    }

    public org.jivesoftware.smack.x.x.b_2 getIceRestartReason() {
        return iceRestartReason;
    }

    public void resumeCall() {
        if (call != null) {
            call.onActivityResume();
        }
    }

    /**
     * Drains the queue head first while a call exists and uses the stored call direction. Each
     * entry is removed before it is applied, so an entry that throws is not retried; with a live
     * call, addCallData does not queue it again.
     */
    public void flushPendingCallData() {
        while (!pendingCallData.isEmpty() && call != null) {
            CallData callData = pendingCallData.get(0);
            pendingCallData.remove(0);
            addCallData(callData, isCallOut);
        }
    }

    /**
     * Called by both restart timers. It logs the network and state, then forces a restart only
     * while the device is online and the last reported state is still FAILED; in any other state,
     * a tick does nothing.
     */
    public void restartIceOnFail() {
        if (call != null) {
            call.addSignalingStatistics(new SignalingStatistic("restartICEOnFail",
                    "restartICEOnFail: "
                            + NetworkUtils.isConnected(
                            applicationController)
                            + " "
                            + call
                            + " "
                            + connectionState.name()));
        }
        if (!NetworkUtils.isConnected(applicationController)) return;
        if (call != null && connectionState == MilatroConnectionState.FAILED) {
            forceRestartIce();
        }
    }

    public void applyMicrophoneMute() {
        if (call != null) {
            call.setMicrophoneMute(applicationController.getCallManager().isMicMuted());
        }
    }

    /**
     * Resets the restart state before the null check, so pending timers are cancelled even when no
     * call exists. The listener is detached before the call is stopped, so no late callback can
     * alter the fields being reset. Renderers are released but their references are kept for
     * setLocalRenderer and setRemoteRenderer to replace.
     */
    public void stopCall() {
        Logger.debug(TAG, "stop call");
        // reset
        callConnected = false;
        restartIceCount = 0;
        restartScheduled = false;
        if (restartTimer != null) {
            restartTimer.cancel();
            restartTimer = null;
        }

        if (call == null) {
            Logger.error(TAG, "Could not found any call");
            return;
        }

        call.setListener(null);
        call.stopCall();

        if (localRenderer != null) {
            localRenderer.release();
        }
        if (remoteRenderer != null) {
            remoteRenderer.release();
        }
        // stats
        lastStatsTime = 0;
        lastAudioBytesReceived = 0;
        lastVideoBytesReceived = 0;
        audioRecvBitrate = 0;
        videoRecvBitrate = 0;
        lastAudioBytesSent = 0;
        lastVideoBytesSent = 0;
        audioSendBitrate = 0;
        videoSendBitrate = 0;
        // reference
        call = null;
        isCallOut = false;
        pendingCallData.clear();
        lastNetworkChangeTime = 0;
        iceRestartReason = null;
    }

    /**
     * Switches the capture camera and then mirrors the local preview only when the WebRTC switch
     * callback reports that the front camera is active; errors are ignored.
     */
    public void switchCamera() {
        if (call != null) {
            call.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean b) {
                    if (getLocalRenderer() != null) {
                        if (!b) {
                            getLocalRenderer().setMirror(false);
                        } else {
                            getLocalRenderer().setMirror(true);
                        }
                    }
                }

                @Override
                public void onCameraSwitchError(String s) {
                }
            });
        }
    }

    /**
     * Returns the call's internal dump as text, or null when there is no call, no dump, the text
     * is empty, or any of these calls throws.
     */
    public String getWebrtcInternalDump() {
        try {
            if (call == null
                    || call.getWebrtcInternalDumpObj() == null
                    || TextUtils.isEmpty(call.getWebrtcInternalDumpObj().toString())) {
                return null;
            }
            return call.getWebrtcInternalDumpObj().toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Passes the remote stream on to CallManager first and then records a signaling statistic if a
     * call is still set.
     */
    @Override
    public void onAddStream(MilatroStream milatroStream) {
        CallManager.notifyRemoteStreamAdded(milatroStream);
        if (call != null) {
            call.addSignalingStatistics(new SignalingStatistic("onAddStream", ""));
        }
    }

    /**
     * Turns cumulative byte counters into bits per second from the change since the last sample: 8
     * times the byte delta over the seconds elapsed. The timestamp is divided by 1000, so the
     * delta is in seconds when it is given in milliseconds. Example: previous time 10.0 s, now
     * 12.0 s, audio bytes received up by 5000 gives 8*5000/2 = 20000 bps.
     */
    @Override
    public void onAudioStats(final MilatroStream.MilatroAudioStats audioStats) {
        double statsTime = audioStats.timeStamp / 1000.0;
        // Exact comparison with zero finds the first sample after construction or stopCall; that
        // sample only sets the baseline and reports nothing.
        if (Double.compare(lastStatsTime, 0.0) == 0) {
            lastStatsTime = statsTime;
            lastAudioBytesReceived = audioStats.audioBytesReceived;
            lastVideoBytesReceived = audioStats.videoBytesReceived;
            lastAudioBytesSent = audioStats.audioBytesSent;
            lastVideoBytesSent = audioStats.videoBytesSent;
        } else {
            double statsTimeDelta = statsTime - lastStatsTime;
            long audioBytesReceivedDelta = audioStats.audioBytesReceived - lastAudioBytesReceived;
            audioRecvBitrate = (long) ((1 * 8 * audioBytesReceivedDelta) / statsTimeDelta);
            long videoBytesReceivedDelta = audioStats.videoBytesReceived - lastVideoBytesReceived;
            videoRecvBitrate = (long) ((1 * 8 * videoBytesReceivedDelta) / statsTimeDelta);
            long audioBytesSendDelta = audioStats.audioBytesSent - lastAudioBytesSent;
            audioSendBitrate = (long) ((1 * 8 * audioBytesSendDelta) / statsTimeDelta);
            long videoBytesSendDelta = audioStats.videoBytesSent - lastVideoBytesSent;
            videoSendBitrate = (long) ((1 * 8 * videoBytesSendDelta) / statsTimeDelta);
            // The counters are stored as the new baseline only after all four deltas have been
            // computed from the old values.
            lastStatsTime = statsTime;
            lastAudioBytesReceived = audioStats.audioBytesReceived;
            lastVideoBytesReceived = audioStats.videoBytesReceived;
            lastAudioBytesSent = audioStats.audioBytesSent;
            lastVideoBytesSent = audioStats.videoBytesSent;
            Logger.log(TAG, "[check bandwidth]" + "\nAudioSent: " + audioSendBitrate + " (bps)"
                    + " VideoSent: " + videoSendBitrate + " (bps)"
                    + "\nAudioRev: " + audioRecvBitrate + " (bps)"
                    + " VideoRev: " + videoRecvBitrate + " (bps)");
            // Passes the two receive bitrates and the cumulative sent byte totals that were just
            // stored as the baseline.
            applicationController.getCallManager().addCallLog(audioRecvBitrate, videoRecvBitrate, lastAudioBytesSent, lastVideoBytesSent);
        }
    }


    /**
     * Stores the state first, so that timer ticks read the newest value, then reports it to
     * CallManager and runs restart logic on CONNECTED and FAILED. Any exception is logged and not
     * rethrown, so a fault here does not escape into the call's callback thread.
     */
    @Override
    public void onChangeConnectionState(MilatroConnectionState milatroConnectionState) {
        try {
            connectionState = milatroConnectionState;
            if (call != null) {
                call.addSignalingStatistics(new SignalingStatistic("onChangeConnectionState", milatroConnectionState.toString()));
            }
            final CallManager callManager = applicationController.getCallManager();
            if (iceRestartReason != null && milatroConnectionState == MilatroConnectionState.CONNECTED) {
                callManager.onConnectionStateChanged(MilatroConnectionState.RESTARTICE_CONNECTED);
            } else {
                callManager.onConnectionStateChanged(milatroConnectionState);
            }
            switch (milatroConnectionState) {
                case CHECKING:
                    break;
                // A successful connection ends every pending restart, and resetting the count lets
                // a later failure start a full new loop.
                case CONNECTED:
                    callConnected = true;
                    restartIceCount = 0;
                    restartScheduled = false;
                    if (restartTimer != null) {
                        restartTimer.cancel();
                        restartTimer = null;
                    }
                    // Reports 181 for an outgoing call whose callee state is 1, and 200 in every
                    // other case; these are the only two codes this callback sends.
                    if (isCallOut && callManager.getCalleeState() == 1) {
                        Logger.log(TAG, "----notifyOnConnectStateChange: "+milatroConnectionState);
                        callManager.onConnectStateChanged(181);
                    } else {
                        callManager.onConnectStateChanged(200);
                    }
                    break;
                // Does nothing unless restart is enabled. A call that never connected gets a
                // periodic restart at once. A call that was connected gets a periodic restart only
                // when the network has been stable longer than the configured threshold, and it
                // also gets a one-shot attempt after the configured delay.
                case FAILED:
                    if (callManager.isIceRestartEnabled()) {
                        Logger.debug(TAG, "callee state: " + applicationController.getCallManager().getCalleeState());
                        if (!callConnected) {
                            iceRestartReason = org.jivesoftware.smack.x.x.b_2.NOT_CONNECTED;
                            scheduleIceRestart();
                        } else {
                            long timeNetworkChanged = System.currentTimeMillis() - lastNetworkChangeTime;
                            // A threshold of zero or less turns this path off. Example: threshold
                            // 5000 ms and the last toggle 3000 ms ago gives no schedule; 8000 ms
                            // ago gives one.
                            if (callManager.getNetwork2FailedTime() > 0
                                    && timeNetworkChanged
                                    > callManager.getNetwork2FailedTime()) {
                                Logger.debug(TAG,
                                        "System.currentTimeMillis() - lastTimeNetworkChange > callBusiness.getNetwork2failedTime()");
                                iceRestartReason = org.jivesoftware.smack.x.x.b_2.BEFORE_FAILED_5s;
                                scheduleIceRestart();

                                // Treating now as a network change makes a second FAILED within
                                // the threshold skip this path while the timer runs.
                                lastNetworkChangeTime = System.currentTimeMillis();
                            }

                            Logger.debug(TAG,
                                    "callBusiness.getDelayRestartOnFailed():"
                                            + callManager.getDelayRestartOnFailed());
                            // Each FAILED state creates its own one-shot Timer, which cancels
                            // itself when it fires so that its thread ends; the restart runs only
                            // if the state is still FAILED and the device is online.
                            if (callManager.getDelayRestartOnFailed() >= 0) {
                                final Timer timer = new Timer();
                                timer.schedule(
                                        new TimerTask() {
                                            @Override
                                            public void run() {
                                                timer.cancel();
                                                iceRestartReason = org.jivesoftware.smack.x.x.b_2.AFTER_FAILED_5s;
                                                restartIceOnFail();
                                            }
                                        },
                                        callManager.getDelayRestartOnFailed());
                            }
                        }
                    }

                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(TAG, "onChangeConnectionState: ", e);
        }
    }

    /**
     * Counts every local candidate with incrementRetry, even if it is dropped. Outgoing calls send
     * the raw candidate line; incoming calls send only relay candidates, as JSON CallData.
     */
    @Override
    public void onCreateIceCandidate(MilatroIceCandidate milatroIceCandidate) {
        Logger.log(TAG, "didGenerateIceCandidate: " + milatroIceCandidate.sdp);
        Logger.log(TAG, "didGenerateIceCandidate sdpMid: " + milatroIceCandidate.sdpMid + " LineIndex: " + milatroIceCandidate.sdpMLineIndex);
        applicationController.getCallManager().incrementRetry();
        if (isCallOut) {
            applicationController.getCallManager().sendCandidate(milatroIceCandidate.sdp, false);
        } else {
            String[] split = milatroIceCandidate.sdp.split(" ");
            String type = split[2];
            String content = split[7];
            if (!type.equals("udp") || !content.equals("relay")) {
                Logger.log(TAG, "candidate != relay");
                return;
            }

            try {
                JSONObject jsonSChange = new JSONObject();
                jsonSChange.put("sdpMid", milatroIceCandidate.sdpMid);
                jsonSChange.put("sdpMLineIndex", milatroIceCandidate.sdpMLineIndex);
                jsonSChange.put("sdp", milatroIceCandidate.sdp);
                CallData callData = new CallData("candidate", jsonSChange.toString());
                Logger.log("CHECK_CALL_DATA: ", jsonSChange.toString());
                applicationController.getCallManager().sendCallData(callData, false);
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
    }

    /**
     * Removals are reported only for incoming calls: a ConnectionEvent is posted and the
     * candidates are sent as one "remove-candidate" JSON array. A candidate that fails to
     * serialize is skipped, and no message is sent when the array ends up empty.
     */
    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        Logger.debug(TAG, "onIceCandidatesRemoved");
        if (call != null) {
            call.addSignalingStatistics(new SignalingStatistic("onIceCandidatesRemoved", ""));
        }
        // remove candidate chi quan tam trong truong hop callin
        if (isCallOut) {
            Logger.info(TAG, "drop remove-candidate callout ");
            return;
        } else {
            EventBus.getDefault().post(new MochaCallActivity.ConnectionEvent(MilatroConnectionState.ICE_REMOVE));
        }

        JSONArray jsonArrayPeerCandidate = new JSONArray();
        for (IceCandidate removeCandidate : iceCandidates) {
            try {
                JSONObject jsonSChange = new JSONObject();
                jsonSChange.put("sdpMid", removeCandidate.sdpMid);
                jsonSChange.put("sdpMLineIndex", removeCandidate.sdpMLineIndex);
                jsonSChange.put("sdp", removeCandidate.sdp);
                jsonArrayPeerCandidate.put(jsonSChange);
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
        if (jsonArrayPeerCandidate.length() > 0) {
            CallData callData = new CallData("remove-candidate", jsonArrayPeerCandidate.toString());
            applicationController.getCallManager().sendCallData(callData, false);
        }
    }

    @Override
    public void onLocalStreamCreated(MilatroStream milatroStream) {
        CallManager.notifyLocalStreamCreated(milatroStream);
        if (call != null) {
            call.addSignalingStatistics(new SignalingStatistic("onLocalStreamCreated", ""));
        }
    }

    /**
     * Skips everything once the call has ended upstream. Otherwise it rewrites the description to
     * prefer the chosen audio codec and sends it out. Outgoing calls send only local descriptions
     * as a raw string. Incoming calls send both local and remote descriptions as JSON, named "sdp"
     * for local and "set-sdp" for remote.
     */
    @Override
    public void onSetSdpSuccess(boolean isRemote, MilatroSessionDescription sessionDescription) {
        if (call != null) {
            call.addSignalingStatistics(new SignalingStatistic("onSetSdpSuccess", sessionDescription.description));
        }
        if (!applicationController.getCallManager().hasActiveCall()) {
            Logger.debug(TAG, "!ExistCall -> (chờ result mà ng dùng end luôn thì ko xử lý nữa)");
            return;
        }
        String sdp = SdpMunger.preferCodec(sessionDescription.description, audioCodec, true);
        if (isCallOut) {
            if (!isRemote) {
                applicationController.getCallManager().sendCandidate(sdp, true);
            }
        } else {
            try {
                JSONObject jsonClient = new JSONObject();
                jsonClient.put("sdp", sdp);
                // Uses the same numbers that setRemoteSdp reads: 0 for offer and 2 for answer. Any
                // other type gets no "type" key, and the receiving side's getInt would then throw.
                if (sessionDescription.type == MilatroSessionDescription.Type.OFFER) {
                    jsonClient.put("type", 0);
                } else if (sessionDescription.type == MilatroSessionDescription.Type.ANSWER) {
                    jsonClient.put("type", 2);
                }
                CallData callData = new CallData(isRemote ? "set-sdp" : "sdp", jsonClient.toString());
                applicationController.getCallManager().sendCallData(callData, true);
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
    }

    @Override
    public void onSuccess(String s) {
        Logger.info(TAG, "check_call_connection result ---> " + s);
    }

    public SurfaceViewRenderer getLocalRenderer() {
        return localRenderer;
    }

    public void setRemoteRenderer(SurfaceViewRenderer remoteRenderer) {
        this.remoteRenderer = remoteRenderer;
    }

    /**
     * Lazy, synchronized singleton; the controller passed on the first call is kept, and every
     * later argument is ignored.
     */
    public static synchronized CallManager2 getInstance(
            ApplicationController applicationController) {
        if (instance == null) {
            instance = new CallManager2(applicationController);
        }
        return instance;
    }

    /**
     * Maps type 0 to offer, 1 to provisional answer and 2 to answer; any other number falls back
     * to offer. It needs a non-null call, which both callers make sure of. A missing "type" or
     * "sdp" key throws JSONException.
     */
    private void setRemoteSdp(JSONObject json, boolean isCallOut) throws JSONException {
        int type = json.getInt("type");
        String sdp = json.getString("sdp");
        MilatroSessionDescription.Type sdpType = MilatroSessionDescription.Type.OFFER;
        if (type == 0) {
            Logger.debug("Milatro", "+++++++++++++++++++++++ sdp OFFER received");
            sdpType = MilatroSessionDescription.Type.OFFER;
        } else if (type == 1) {
            sdpType = MilatroSessionDescription.Type.PRANSWER;
        } else if (type == 2) {
            Logger.debug(TAG, "+++++++++++++++++++++++ sdp ANSWER received");
            sdpType = MilatroSessionDescription.Type.ANSWER;
        }
        MilatroSessionDescription sessionDescription =
                new MilatroSessionDescription(sdpType, sdp);
        Logger.info(TAG, "check_call_connection add callData SDP");
        call.setRemoteDescription(sessionDescription);
    }

    /**
     * Call type 1 means peer-to-peer. Empty codecs default to PCMA for outgoing and opus for
     * incoming audio, and to VP8 for video. Codecs and ICE servers must be set before init and
     * startCall so that they are in place when the session starts. The mute state is applied only
     * after the call exists, and registering for network toggles feeds lastNetworkChangeTime.
     */
    public void startCall(int callType, LinkedList<MilatroIceServer> list, boolean isCallOut, boolean isModeVideoCall, String audioCodec, String videoCodec) {
        boolean isP2P = callType == 1;
        Logger.debug(TAG, "start call : " + isP2P + " isCallOut: " +isCallOut + " isModeVideoCall: " + isModeVideoCall);
        new LinkedList<MilatroIceServer>()
                .add(new MilatroIceServer("turn:203.0.113.10:3478?transport=udp", "0123456789", "TURN_PASSWORD_PLACEHOLDER"));
        this.isCallOut = isCallOut;
        this.audioCodec = TextUtils.isEmpty(audioCodec) ? (isCallOut ? "PCMA" : "opus") : audioCodec;
        this.videoCodec = TextUtils.isEmpty(videoCodec) ? "VP8" : videoCodec;
        call = new MilatroCall(CallManager2.this);
        call.setPreferedAudioCodec(this.audioCodec);
        call.setPreferedVideoCodec(this.videoCodec);
        call.setIceServers(list);
        call.init(applicationController);
        final CallManager callManager = applicationController.getCallManager();
        call.startCall(
                isP2P,
                isCallOut, // call out
                isModeVideoCall,
                1, // so luong participant
                null,
                callManager.getIceTimeout(),
                callManager.getBundlePolicy(),
                callManager.getRtcpMuxPolicy(),
                callManager.getIceTransportsType());

        applyMicrophoneMute();
        NetworkUtils.addOnToggleListener(CallManager2.this);
    }

    /**
     * Parses a JSON array of candidates and removes them from the live call; parse errors and a
     * missing call leave the call unchanged, and errors are only logged.
     */
    public void removeCallData(CallData callData, boolean isCallOut) {
        Logger.debug(TAG, "removeCallData: " + callData.a());
        try {
            JSONArray jsonArray = new JSONArray(callData.a());
            MilatroIceCandidate[] candidates = parseIceCandidates(jsonArray);
            if (call != null) {
                removeIceCandidates(candidates, isCallOut);
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Removes queued candidates that match the given array; it lets a removal that arrives before
     * the call exists cancel candidates that were never applied.
     */
    public void removeCallDataFromQueue(CallData callData) {
        Logger.debug(TAG, "removeCallDataToQueue: " + callData.a());
        try {
            JSONArray jsonArray = new JSONArray(callData.a());
            MilatroIceCandidate[] candidates = parseIceCandidates(jsonArray);
            if (!pendingCallData.isEmpty()) {
                removeQueuedIceCandidates(candidates);
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * Starts the call and then, if data was given, applies it at once as a remote description;
     * this relies on startCall having set the call field.
     */
    public void startCallWithData(
            int callType,
            LinkedList<MilatroIceServer> iceServers,
            boolean callOut,
            boolean videoCall,
            String audioCodec,
            String videoCodec,
            CallData callData) {
        startCall(callType, iceServers, callOut, videoCall, audioCodec, videoCodec);
        if (callData != null) {
            try {
                JSONObject callDataJson = new JSONObject(callData.a());
                setRemoteSdp(callDataJson, callOut);
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
    }

    public void startCallWithDefaults(
            int callType,
            LinkedList<MilatroIceServer> iceServers,
            boolean callOut,
            String audioCodec,
            String videoCodec) {
        startCall(callType, iceServers, callOut, false, audioCodec, videoCodec);
    }

    /**
     * Restarts ICE only when this device owns the call. The restart event and state are still
     * posted and reported when no call object exists.
     */
    public void forceRestartIce() {
        final CallManager callManager = applicationController.getCallManager();
        if (!callManager.isCallOwnedByMe()) return;
        Logger.debug(TAG, "forceRestartICE: ");
        if (call != null) {
            call.restartICE();
        }
        callManager.setRemoteVideo(true);
        EventBus.getDefault().post(new MochaCallActivity.ConnectionEvent(MilatroConnectionState.RESTARTICE_ONFAIL));
        callManager.onConnectionStateChanged(MilatroConnectionState.RESTARTICE_ONFAIL);
    }

    public void setLocalRenderer(SurfaceViewRenderer localRenderer) {
        this.localRenderer = localRenderer;
    }

    public void setVideoEnabled(boolean enable) {
        if (call != null) {
            call.enableVideo(enable);
        }
    }

    public void renderStream(Context context, final MilatroStream stream, boolean isLocal) {
        if (call != null) {
            call.renderStream(stream, isLocal);
        }

    }

    /**
     * Appends without parsing, unlike addCallData, so a malformed entry fails only when
     * flushPendingCallData later applies it.
     */
    public void addCallDataToQueue(final CallData callData) {
        pendingCallData.add(callData);
    }

    /**
     * Null input is ignored. The JSON is parsed before the call check, so malformed data is logged
     * and never queued. With a live call, q() is compared without regard to case: "sdp" and
     * "set-sdp" set the remote description, "candidate" adds a candidate, and any other value is
     * dropped. Without a call, the entry is queued.
     */
    public void addCallData(final CallData callData, boolean isCallout) {
        if (callData == null) {
            return;
        }
        Logger.debug(TAG, "addCallData: " + callData.a());
        try {
            JSONObject callDataJson = new JSONObject(callData.a());
            if (call != null) {
                if ("sdp".equalsIgnoreCase(callData.q())
                        || "set-sdp".equalsIgnoreCase(callData.q())) {
                    setRemoteSdp(callDataJson, isCallout);
                } else if ("candidate".equalsIgnoreCase(callData.q())) {
                    addIceCandidate(callDataJson, isCallout);
                }
            } else {
                Logger.debug(TAG, "===================== luu data vao queue");
                // neu 2 ben call thi luu, doi cho call khi cuoc goi dc accepted
                pendingCallData.add(callData);
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }
    /**
     * Requires the keys "sdp", "sdpMid" and "sdpMLineIndex"; a missing key throws JSONException,
     * which the caller catches and logs.
     */
    private void addIceCandidate(JSONObject callDataJson, boolean isCallout)
            throws JSONException {
        Logger.debug(TAG, "+++++ co goi tin signaling ... candidate");
        String sdp = callDataJson.getString("sdp");
        String sdpMid = callDataJson.getString("sdpMid");
        int sdpMLineIndex = callDataJson.getInt("sdpMLineIndex");
        MilatroIceCandidate iceCandidate = new MilatroIceCandidate(sdpMid, sdpMLineIndex, sdp);
        Logger.info(TAG, "check_call_connection add callData Candidate");
        call.addIceCandidate(iceCandidate, isCallout);
    }

    public void setIceRestartReason(org.jivesoftware.smack.x.x.b_2 value) {
        iceRestartReason = value;
    }

    /**
     * Returns an empty list for null input; each a_2 becomes a MilatroIceServer built from its
     * b(), c() and a() values, in that order, keeping the list order.
     */
    public static LinkedList<MilatroIceServer> toMilatroIceServers(
            ArrayList<a_2> iceServerDatas) {
        LinkedList<MilatroIceServer> iceServers = new LinkedList<>();
        if (iceServerDatas == null) {
            return iceServers;
        }
        for (a_2 iceServerData : iceServerDatas) {
            MilatroIceServer milatroIceServer =
                    new MilatroIceServer(
                            iceServerData.b(), iceServerData.c(), iceServerData.a());
            iceServers.add(milatroIceServer);
        }
        return iceServers;
    }

    /**
     * Inverse of toMilatroIceServers: builds each a_2 from username, password and uri, in that
     * order; null input gives an empty list.
     */
    public static ArrayList<a_2> toIceServerDataList(
            LinkedList<MilatroIceServer> milatroIceServers) {
        ArrayList<a_2> iceServerDatas = new ArrayList<>();
        if (milatroIceServers == null) return iceServerDatas;
        for (MilatroIceServer milatroIceServer : milatroIceServers) {
            a_2 iceServerData =
                    new a_2(
                            milatroIceServer.username,
                            milatroIceServer.password,
                            milatroIceServer.uri);
            iceServerDatas.add(iceServerData);
        }
        return iceServerDatas;
    }

    /**
     * The timestamp is recorded even without a call; the FAILED branch compares against it to
     * decide whether the network has been stable long enough.
     */
    @Override
    public void onToggle(boolean connected, int type) {
        if (call != null) {
            call.addSignalingStatistics(new SignalingStatistic("onConnectivityChanged",
                    String.format("connectedType: %s, isNetworkAvailable: %b", type, connected)));
        }
        lastNetworkChangeTime = System.currentTimeMillis();
    }

    /**
     * Builds an array of the same length; org.json's optJSONObject yields null for entries that
     * are not objects, and that null is passed to parseFromCallData as it is.
     */
    private MilatroIceCandidate[] parseIceCandidates(JSONArray jsonArray) {
        int length = jsonArray.length();
        MilatroIceCandidate[] candidates = new MilatroIceCandidate[length];
        for (int i = 0; i < length; i++) {
            candidates[i] = MilatroIceCandidate.parseFromCallData(jsonArray.optJSONObject(i));
        }
        return candidates;
    }
    private void removeIceCandidates(MilatroIceCandidate[] candidates, boolean isCallOut)
            throws JSONException {
        Logger.debug(TAG, "+++++ processRemoveCandidate");
        call.removeIceCandidate(candidates, isCallOut);
    }

    /**
     * Removing through the iterator avoids ConcurrentModificationException while the queue is
     * traversed. Only entries whose r() is true are parsed and compared. A parse failure skips
     * just that entry.
     */
    private void removeQueuedIceCandidates(MilatroIceCandidate[] candidates) {
        for (Iterator<CallData> iterator = pendingCallData.iterator(); iterator.hasNext(); ) {
            CallData callData = iterator.next();
            if (callData.r()) {
                try {
                    MilatroIceCandidate existCandidate =
                            MilatroIceCandidate.parseFromCallData(new JSONObject(callData.a()));
                    for (int i = 0; i < candidates.length; i++) {
                        if (MilatroIceCandidate.compare(existCandidate, candidates[i])) {
                            iterator.remove();
                            Logger.debug(TAG, "remove candidate");
                            // The entry has already been removed, and a second iterator.remove for
                            // the same entry would throw IllegalStateException.
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
