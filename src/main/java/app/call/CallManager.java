/*
 * Keeps the state of at most one call at a time and moves it forward from two sides: UI actions
 * (start, accept, video changes, end) change the fields and send call messages through sendSignal,
 * while onCallPacket reads the other side's messages and changes the same fields. The media work
 * goes to the CallManager2 singleton, which this class tells to start, stop or switch video;
 * onConnectionStateChanged, onConnectStateChanged and sendCallData take in connection changes and
 * outgoing call data. statusCode is the gate: any value but STATUS_IDLE means a call is running,
 * and finishCall saves the call log before resetState puts every per-call field back to idle.
 * Listeners are static and shared, so most state changes end in a notify call that reaches each of
 * them.
 */
package app.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.text.TextUtils;

import com.milatro.MilatroCallListener;
import com.milatro.MilatroIceServer;
import com.milatro.MilatroStream;

import org.jivesoftware.smack.model.CallData;
import org.jivesoftware.smack.x.x;
import org.jivesoftware.smack.x.z;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.base.listener.CallStateListener;
import app.database.dao.CallHistoryDao;
import app.notification.NotificationHelper;
import c.g.b.menu.Logger;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.MochaCallActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.CallHistory;
import com.jalrolix.mocha.database.model.CallHistoryDetail;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.natcom.superapp.R;

/**
 * The current voice or video call between two users of the app: who calls whom, its progress
 * (status codes as in SIP: 100 trying, 180 ringing, 198 accepted, 199 reconnecting, 200 connected),
 * its video state, the speaker and microphone, and its duration. The media runs in CallManager2
 * (WebRTC); the signalling (offer, answer, candidates, ringing, accept, end, busy, video changes)
 * travels as call messages over the chat connection. ICE settings come from the server's config.
 */
public class CallManager {
    private static final String TAG = "CallManager";
    /**
     * The numeric order of these codes matters, because onCallPacket and onConnectionStateChanged
     * compare them with < and >=: ringing 180 is below accepted 198, which is below reconnecting
     * 199 and connected 200.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_TRYING = 100;
    public static final int STATUS_RINGING = 180;
    public static final int STATUS_ACCEPTED = 198;
    public static final int STATUS_RECONNECTING = 199;
    public static final int STATUS_CONNECTED = 200;
    /** Video states: none, asked by this side, asked by the other side, on. */
    public static final int VIDEO_NONE = 0;
    public static final int VIDEO_REQUESTED = 1;
    public static final int VIDEO_INCOMING_REQUEST = 2;
    public static final int VIDEO_ON = 3;
    /**
     * Field names of each call message; sendSignal writes them, and onCallPacket and
     * onIncomingCall read the same strings back.
     */
    static final String FIELD_TYPE = "calltype";
    static final String FIELD_DATA = "calldata";
    static final String FIELD_VIDEO = "video";
    static final String FIELD_SESSION = "session";
    /**
     * Equal to Integer.MAX_VALUE - 5, the same id that acceptCall and finishCall also cancel by
     * that expression.
     */
    private static final int NOTIFICATION_CALL = 2147483642;

    /**
     * Static, so every instance shares one set of listeners; a CopyOnWriteArrayList lets the timer
     * thread iterate it while other code adds or removes listeners.
     */
    private static final CopyOnWriteArrayList<CallStateListener> listeners = new CopyOnWriteArrayList<>();

    private final ApplicationController app;
    /**
     * The other side's number, compared with the part before '@' of incoming messages; null when
     * idle, and sendSignal, sendCallData and saveCallHistory all do nothing while it is empty.
     */
    private String friendJid;
    /**
     * A random UUID for calls this side places, copied from the offer message for incoming ones;
     * sent with every signal once set.
     */
    private String sessionId;
    /**
     * True when this side placed the call; it sets the direction in the call log and decides
     * whether sendCallData must hold data back.
     */
    private boolean owner;
    private boolean videoCall;
    /**
     * Carried from startCallTo to startCall(int, ...), since the call screen opens in between;
     * resetState does not clear it, and it is only read when a call starts from idle.
     */
    private boolean pendingVideo;
    /**
     * Set only by acceptCall; until then, on an incoming call, sendCallData keeps WebRTC's data in
     * queuedOutgoing.
     */
    private boolean accepted;
    /**
     * Makes startCall(int, ...) start the engine once per call, and chooses whether a removed
     * candidate goes to the engine or to its queue.
     */
    private boolean engineStarted;
    private boolean localVideoEnabled = true;
    private boolean remoteVideo;
    private boolean micMuted;
    private boolean speakerOn;
    private boolean showCallScreen;
    private int callMode = 0;
    private int callState = VIDEO_NONE;
    private int statusCode = STATUS_IDLE;
    private int calleeState = 0;
    private int candidateCount = 0;
    /**
     * Zero until the media reaches 200 or more; getDurationSeconds and saveCallHistory use zero to
     * mean the call never connected.
     */
    private long startTime = 0;
    /**
     * Every access synchronizes on the list itself, since acceptCall drains it while sendCallData
     * may add to it.
     */
    private final List<CallData> queuedOutgoing = new ArrayList<>();
    private Timer timer;
    private Ringtone ringtone;

    // ICE settings (server config)
    private int iceTimeout;
    private boolean iceRestartEnabled;
    private long restartIceDelay;
    private long iceRestartPeriod;
    private int iceRestartLoop;
    private long zeroBwEndCall;
    private long network2FailedTime;
    private long delayRestartOnFailed;
    private long timeRestartBw;
    private String bundlePolicy;
    private String rtcpMuxPolicy;
    private String iceTransportsType;

    /**
     * The settings are read at once, so the getters return the defaults even before the server
     * config exists (config returns null then).
     */
    public CallManager(ApplicationController app) {
        this.app = app;
        resetIceSettings();
    }

    // ---------------------------------------------------------------- listeners

    public static void addCallStateListener(CallStateListener listener) {
        // Null and already registered listeners are ignored, so a screen that registers twice is
        // notified once.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeCallStateListener(CallStateListener listener) {
        listeners.remove(listener);
    }

    public static void notifyRemoteStreamAdded(MilatroStream stream) {
        // Iteration runs over a snapshot of the list, so a listener may remove itself inside its
        // callback.
        for (CallStateListener l : listeners) l.onAddStream(stream);
    }

    public static void notifyLocalStreamCreated(MilatroStream stream) {
        for (CallStateListener l : listeners) l.onLocalStreamCreated(stream);
    }

    private static void notifyStateChanged() {
        for (CallStateListener l : listeners) l.onCallStateChanged();
    }

    private static void notifyMediaChanged() {
        for (CallStateListener l : listeners) l.onCallMediaChanged();
    }

    // ---------------------------------------------------------------- settings

    private String config(String key) {
        // Null when the app has no server config yet; configLong and configText then fall back to
        // their defaults.
        return app.getServerConfig() == null ? null : app.getServerConfig().getConfig(key);
    }

    /**
     * Missing, empty or non-numeric values give def; spaces are trimmed first, so " 5000 " gives
     * 5000 while "5s" gives def.
     */
    private long configLong(String key, long def) {
        String value = config(key);
        if (TextUtils.isEmpty(value)) return def;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Unlike configLong the text is not trimmed: any non-empty value is taken as it is.
     */
    private String configText(String key, String def) {
        String value = config(key);
        return TextUtils.isEmpty(value) ? def : value;
    }

    /** Reads the ICE settings of the server's config again (defaults where it has none). */
    public void resetIceSettings() {
        iceTimeout = (int) configLong("call.ice.timeout", 10000);
        // Only the value 1 turns restarts on: "0" or "2" turns them off, while a missing or
        // unparsable value falls back to 1 and turns them on.
        iceRestartEnabled = configLong("call.restart.ice.enable", 1) == 1;
        restartIceDelay = configLong("call.restart.ice.delay", 1000);
        iceRestartPeriod = configLong("call.restart.ice.period", 5000);
        iceRestartLoop = (int) configLong("call.restart.ice.loop", 3);
        zeroBwEndCall = configLong("call.zero.bw.end.call", 30000);
        network2FailedTime = configLong("call.network2failed.time", 5000);
        delayRestartOnFailed = configLong("call.restart.ice.failed.delay", 5000);
        timeRestartBw = configLong("call.time.restart.bw", 10000);
        bundlePolicy = configText("call.bundle.policy", "max-bundle");
        rtcpMuxPolicy = configText("call.rtcp.mux.policy", "require");
        iceTransportsType = configText("call.ice.transports", "all");
    }

    public int getIceTimeout() {
        return iceTimeout;
    }

    public boolean isIceRestartEnabled() {
        return iceRestartEnabled;
    }

    /** A restart can run: enabled, with a positive period and loop count. */
    public boolean isIceRestartValid() {
        return iceRestartEnabled && iceRestartPeriod > 0 && iceRestartLoop > 0;
    }

    public long getRestartICEDelay() {
        return restartIceDelay;
    }

    public long getIceRestartPeriod() {
        return iceRestartPeriod;
    }

    public int getIceRestartLoop() {
        return iceRestartLoop;
    }

    public long getZeroBwEndCall() {
        return zeroBwEndCall;
    }

    public long getNetwork2FailedTime() {
        return network2FailedTime;
    }

    public long getDelayRestartOnFailed() {
        return delayRestartOnFailed;
    }

    public long getTimeRestartBw() {
        return timeRestartBw;
    }

    public String getBundlePolicy() {
        return bundlePolicy;
    }

    public String getRtcpMuxPolicy() {
        return rtcpMuxPolicy;
    }

    public String getIceTransportsType() {
        return iceTransportsType;
    }

    /** The ICE servers of the config ("call.ice.servers": [{uri, username, password}]). */
    LinkedList<MilatroIceServer> getIceServers() {
        // An empty list, never null, comes back when the key is missing; if parsing fails partway,
        // the servers parsed before the bad entry are still returned.
        LinkedList<MilatroIceServer> servers = new LinkedList<>();
        String json = config("call.ice.servers");
        if (TextUtils.isEmpty(json)) return servers;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject server = array.getJSONObject(i);
                // optString gives an empty string for a missing uri, username or password, so such
                // an entry still becomes a server.
                servers.add(new MilatroIceServer(server.optString("uri"), server.optString("username"),
                        server.optString("password")));
            }
        } catch (Exception e) {
            Logger.error(TAG, "ice servers", e);
        }
        return servers;
    }

    // ---------------------------------------------------------------- state

    public boolean hasActiveCall() {
        // Any status other than idle counts, including trying and ringing before anyone has
        // answered.
        return statusCode != STATUS_IDLE;
    }

    public String getCurrentFriendJid() {
        return friendJid;
    }

    public boolean isCallOwnedByMe() {
        return owner;
    }

    /** 0 a call between app users, 1 a call out to a phone number, 2 a call in from one. */
    public int getCallMode() {
        return callMode;
    }

    /** A call over the phone network (out or in), not between app users. */
    public boolean isIncomingCall() {
        return callMode != 0;
    }

    public int getCallStatusCode() {
        return statusCode;
    }

    /** The video state: 0 none, 1 asked by this side, 2 asked by the other side, 3 on. */
    public int getCallState() {
        return callState;
    }

    /** Video is part of the call (asked or on). */
    public boolean isCallActive() {
        return callState != VIDEO_NONE;
    }

    /** The call was started as a video call. */
    public boolean isVideoCall() {
        return videoCall;
    }

    /** Video is on now. */
    public boolean isVideoCallMode() {
        return callState == VIDEO_ON;
    }

    /** This side's camera is sending. */
    public boolean isCallEstablished() {
        return localVideoEnabled;
    }

    /** 1 once the other side rings or answers. */
    public int getCalleeState() {
        return calleeState;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public boolean isConnectedToServer() {
        return app.getXmppManager() != null && app.getXmppManager().isAuthenticated();
    }

    /** The other side is blocked or not in the phone book. */
    public boolean isNotFriendOrBlocked() {
        if (TextUtils.isEmpty(friendJid)) return true;
        return app.getBlockedNumberList().contains(friendJid) || app.getPhoneBook().getContactByNumber(friendJid) == null;
    }

    /** Seconds since the call connected, or -1 before. */
    public int getDurationSeconds() {
        // Integer division drops the fraction: 2,999 ms after connecting gives 2.
        return startTime == 0 ? -1 : (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public void setShowCallScreen(boolean show) {
        showCallScreen = show;
    }

    public void setRemoteVideo(boolean remoteVideo) {
        this.remoteVideo = remoteVideo;
        // Only media listeners are told; the call status does not change.
        notifyMediaChanged();
    }

    /** One more local ICE candidate was made. */
    public void incrementRetry() {
        candidateCount++;
    }

    /** The bitrates of the last stats report: the received ones are the call's quality. */
    public void addCallLog(long audioReceived, long videoReceived, long audioSent, long videoSent) {
        // Only the received sum reaches listeners, while the sent figures are only logged: 32
        // audio plus 500 video received reports 532.
        long received = audioReceived + videoReceived;
        Logger.debug(TAG, "quality: recv " + received + " sent " + audioSent + "/" + videoSent);
        for (CallStateListener l : listeners) l.onQualityReported(received);
    }

    // ---------------------------------------------------------------- starting

    public void startCall(BaseSlidingFragmentActivity activity, ThreadModel thread, boolean confirm) {
        if (thread == null) return;
        // The thread's display name is the number passed on, and this path is always audio only.
        startCallTo(activity, thread.getDisplayName(), false);
    }

    public void startVideoCall(BaseSlidingFragmentActivity activity, ThreadModel thread, boolean confirm) {
        if (thread == null) return;
        startCallTo(activity, thread.getDisplayName(), true);
    }

    /** Calls a number (from the keypad or a link); video when asked. */
    public void startCallByNumber(BaseSlidingFragmentActivity activity, String number, boolean video, boolean appCall) {
        // Ends in the same startCallTo as the thread paths, so the same one-call check applies.
        startCallTo(activity, number, video);
    }

    private void startCallTo(Activity activity, String number, boolean video) {
        // Without a number or an activity to launch from, nothing happens.
        if (TextUtils.isEmpty(number) || activity == null) return;
        // Only one call at a time: a second start shows a toast when the activity can show one and
        // leaves the running call as it is.
        if (hasActiveCall()) {
            if (activity instanceof BaseSlidingFragmentActivity) {
                ((BaseSlidingFragmentActivity) activity).showToastRes(R.string.call_state_calling);
            }
            return;
        }
        // Kept for startCall(int, ...), because the call screen receives only the number.
        pendingVideo = video;
        Intent intent = new Intent(activity, MochaCallActivity.class);
        intent.putExtra("jidnumber", number);
        // Value 1 here, while onIncomingCall sends 2 together with the offer.
        intent.putExtra("type_fragment", 1);
        intent.putExtra("first_start_mocha_call_activity", true);
        intent.putExtra("is_accept_call", false);
        activity.startActivity(intent);
    }

    /**
     * Starts the call's media: type 1 calls the number (the offer goes out when WebRTC made it),
     * type 2 answers the call whose offer callData carries.
     */
    public synchronized void startCall(int fragmentType, String number, CallData callData) {
        // With the method synchronized, a second start for the same call does nothing until
        // resetState clears engineStarted.
        if (engineStarted) return;
        CallManager2 engine = CallManager2.getInstance(app);
        if (fragmentType == 1) {
            // Only an idle manager sets up a new call; otherwise the engine starts with the fields
            // as they already are.
            if (statusCode == STATUS_IDLE) {
                // Clears what is left of the previous call before this one is filled in.
                resetState();
                friendJid = number;
                owner = true;
                videoCall = pendingVideo;
                // A video call begins with video on, so no request and accept round is needed.
                callState = videoCall ? VIDEO_ON : VIDEO_NONE;
                sessionId = UUID.randomUUID().toString();
                statusCode = STATUS_TRYING;
            }
            engineStarted = true;
            // The codecs are null when the config has none.
            engine.startCall(1, getIceServers(), false, videoCall, configText("call.audio.codec", null),
                    configText("call.video.codec", null));
        } else {
            engineStarted = true;
            // The answering side starts from the offer in callData, with videoCall as
            // onIncomingCall or the last call left it.
            engine.startCallWithData(1, getIceServers(), false, videoCall, configText("call.audio.codec", null),
                    configText("call.video.codec", null), callData);
            engine.flushPendingCallData();
        }
        notifyStateChanged();
    }

    /** The incoming call rings. */
    public void prepareCall() {
        try {
            // The ringtone is made once and reused; calling again while it plays does not restart
            // it.
            if (ringtone == null) {
                ringtone = RingtoneManager.getRingtone(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            }
            if (ringtone != null && !ringtone.isPlaying()) ringtone.play();
        } catch (Exception e) {
            Logger.error(TAG, "prepareCall", e);
        }
    }

    private void stopRinging() {
        if (ringtone != null && ringtone.isPlaying()) ringtone.stop();
    }

    /** A volume key silences the ringing: true when it did. */
    public boolean adjustVolume() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
            return true;
        }
        return false;
    }

    /** Answers the incoming call (audio only: without this side's video). */
    public void acceptCall(Activity activity, boolean audioOnly) {
        // Only the called side of a running call can accept; the caller or an idle manager returns
        // at once.
        if (owner || statusCode == STATUS_IDLE) return;
        stopRinging();
        accepted = true;
        statusCode = STATUS_ACCEPTED;
        // Answering without video matters only for a call that came in with video: the camera is
        // turned off before accept is sent.
        if (audioOnly && callState != VIDEO_NONE) {
            callState = VIDEO_NONE;
            localVideoEnabled = false;
            CallManager2.getInstance(app).setVideoEnabled(false);
        }
        // accept goes out before the queued data, and accepted is already true, so the data sent
        // below passes sendCallData's check instead of being queued again.
        sendSignal("accept", null);
        List<CallData> queued;
        // The queue is copied and cleared under its lock and then sent outside it, so sending does
        // not hold the lock.
        synchronized (queuedOutgoing) {
            queued = new ArrayList<>(queuedOutgoing);
            queuedOutgoing.clear();
        }
        for (CallData data : queued) sendCallData(data, "sdp".equals(data.q()));
        // The same two notification ids that finishCall also cancels.
        app.cancelNotification(Integer.MAX_VALUE - 5);
        app.cancelNotification(Integer.MAX_VALUE - 13);
        notifyStateChanged();
    }

    /** Audio comes back to the call screen: its routing is set again. */
    public void onAudioResumed() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Only during a call is the mode set to communication and the speaker restored from
        // speakerOn; the engine resumes either way.
        if (audio != null && hasActiveCall()) {
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audio.setSpeakerphoneOn(speakerOn);
        }
        CallManager2.getInstance(app).resumeCall();
    }

    /** The microphone or camera was refused: the call cannot go on. */
    public void handleDeclinePermission() {
        // endCall(false) sends end to the other side before the call is torn down.
        endCall(false);
    }

    public void toggleSpeaker() {
        speakerOn = !speakerOn;
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) audio.setSpeakerphoneOn(speakerOn);
        // Listeners get the new value directly rather than through notifyMediaChanged.
        for (CallStateListener l : listeners) l.onSpeakerChanged(speakerOn);
    }

    public void toggleMicMute() {
        micMuted = !micMuted;
        // No listener is told about the mute change here.
        CallManager2.getInstance(app).applyMicrophoneMute();
    }

    /**
     * Video on (true) or off (false): answers the other side's request, asks for video, or turns
     * this side's camera on or off while video is on.
     */
    public void changeVideoState(boolean enable) {
        // Ignored without a running call.
        if (!hasActiveCall()) return;
        CallManager2 engine = CallManager2.getInstance(app);
        if (enable) {
            // Example: the other side sent video-request, so callState is 2; enabling makes it 3,
            // starts the camera and sends video-accept.
            if (callState == VIDEO_INCOMING_REQUEST) {
                callState = VIDEO_ON;
                localVideoEnabled = true;
                engine.setVideoEnabled(true);
                sendSignal("video-accept", null);
            } else if (callState == VIDEO_NONE) {
                callState = VIDEO_REQUESTED;
                sendSignal("video-request", null);
            } else if (callState == VIDEO_ON) {
                localVideoEnabled = true;
                engine.setVideoEnabled(true);
                sendSignal("video-on", null);
            }
        } else {
            // Refusing the other side's request and withdrawing this side's own request both end
            // in VIDEO_NONE and send video-reject.
            if (callState == VIDEO_INCOMING_REQUEST || callState == VIDEO_REQUESTED) {
                callState = VIDEO_NONE;
                sendSignal("video-reject", null);
            } else if (callState == VIDEO_ON) {
                localVideoEnabled = false;
                engine.setVideoEnabled(false);
                sendSignal("video-off", null);
            }
        }
        // Listeners are told even when no branch matched, for example enabling while this side's
        // own request is still pending.
        notifyMediaChanged();
    }

    // ---------------------------------------------------------------- ending

    /** Ends the call: the other side is told unless it ended it (byRemote). */
    public void endCall(boolean byRemote) {
        // A second end, such as the other side's end arriving after a local one, finds idle and
        // returns, so end is sent and the log written once.
        if (statusCode == STATUS_IDLE) return;
        // Must come before finishCall, which clears friendJid and sessionId that sendSignal needs.
        if (!byRemote) sendSignal("end", null);
        finishCall();
        // Listeners hear onCallEnded after the reset, so they already see an idle manager.
        for (CallStateListener l : listeners) l.onCallEnded();
    }

    /** The ringing incoming call is declined from its notification. */
    public void declineCall(boolean byRemote) {
        // The flag makes onCallPacket drop later messages from this caller until onIncomingCall
        // clears it for the next call.
        if (app.getXmppManager() != null) app.getXmppManager().setCallDeclined(true);
        endCall(byRemote);
    }

    private void finishCall() {
        stopRinging();
        stopTimer();
        CallManager2.getInstance(app).stopCall();
        // Logged before resetState, which clears startTime and friendJid.
        Logger.info(TAG, "call with " + friendJid + " ended after " + getDurationSeconds() + " s, candidates: " + candidateCount);
        // Must come before resetState, since it reads owner, accepted, startTime, videoCall and
        // friendJid.
        saveCallHistory();
        resetState();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.setSpeakerphoneOn(false);
            audio.setMode(AudioManager.MODE_NORMAL);
        }
        app.cancelNotification(NOTIFICATION_CALL);
        app.cancelNotification(Integer.MAX_VALUE - 5);
        app.cancelNotification(Integer.MAX_VALUE - 13);
    }

    /**
     * Writes the ended call to the call log: a history row and its detail row. Direction 1 out,
     * 2 in, 3 missed; state 1 when it connected; type 1 video, 2 call out, 0 a call in the app.
     */
    private void saveCallHistory() {
        if (TextUtils.isEmpty(friendJid)) return;
        // The -1 of a call that never connected becomes 0 seconds.
        int duration = Math.max(getDurationSeconds(), 0);
        CallHistoryDetail call = new CallHistoryDetail();
        call.setPhoneNumber(friendJid);
        call.setOwnerNumber(app.getAccountManager().getJidNumber());
        // An incoming call never answered has owner and accepted false, so 3 (missed); answered it
        // is 2, and any call this side placed is 1.
        call.setCallDirection(owner ? 1 : accepted ? 2 : 3);
        call.setCallState(startTime != 0 ? 1 : 0);
        call.setCallType(callMode != 0 ? 2 : videoCall ? 1 : 0);
        // The logged time is the start: a 90-second call that ended at T is stored as T - 90,000
        // ms.
        call.setCallTime(System.currentTimeMillis() - duration * 1000L);
        call.setDuration(duration);
        CallHistoryDao dao = CallHistoryDao.getInstance(app);
        CallHistory history = new CallHistory();
        // CallHistoryDetail is passed as a CallHistory, so the history row takes the same fields,
        // with a count of 1.
        copyCall(call, history);
        history.setCount(1);
        dao.insertCallHistory(history);
        // The detail row is linked by the id read from history after its insert.
        call.setHistoryId(history.getId());
        dao.insertCallHistoryDetail(call);
    }

    private static void copyCall(CallHistory from, CallHistory to) {
        to.setPhoneNumber(from.getPhoneNumber());
        to.setOwnerNumber(from.getOwnerNumber());
        to.setCallDirection(from.getCallDirection());
        to.setCallState(from.getCallState());
        to.setCallType(from.getCallType());
        to.setCallTime(from.getCallTime());
        to.setDuration(from.getDuration());
    }

    /**
     * Every per-call field goes back to its idle value; pendingVideo, showCallScreen and the ICE
     * settings are kept.
     */
    private void resetState() {
        friendJid = null;
        sessionId = null;
        owner = false;
        videoCall = false;
        accepted = false;
        engineStarted = false;
        localVideoEnabled = true;
        remoteVideo = false;
        micMuted = false;
        speakerOn = false;
        callMode = 0;
        callState = VIDEO_NONE;
        statusCode = STATUS_IDLE;
        calleeState = 0;
        candidateCount = 0;
        startTime = 0;
        synchronized (queuedOutgoing) {
            queuedOutgoing.clear();
        }
    }

    // ---------------------------------------------------------------- media connection

    /** WebRTC's connection state: a loss shows as reconnecting, a restart that worked as connected again. */
    public void onConnectionStateChanged(MilatroCallListener.MilatroConnectionState state) {
        switch (state) {
            case FAILED:
            case DISCONNECTED:
            case RESTARTICE_ONFAIL:
                // A loss moves only an accepted or connected call (198 and up) to reconnecting; a
                // ringing or trying call keeps its status.
                if (statusCode >= STATUS_ACCEPTED) statusCode = STATUS_RECONNECTING;
                break;
            case RESTARTICE_CONNECTED:
                // A restart that worked restores connected only from reconnecting, so it cannot
                // move a ringing call ahead.
                if (statusCode == STATUS_RECONNECTING) statusCode = STATUS_CONNECTED;
                break;
            default:
                // Other states change nothing and notify no one.
                return;
        }
        notifyStateChanged();
    }

    /** The media is up: 200 connected (the duration starts), 181 early media of a call out. */
    public void onConnectStateChanged(int code) {
        // Ignored once the call is idle, so a late event cannot bring an ended call back.
        if (statusCode == STATUS_IDLE) return;
        statusCode = code;
        // The start is set only by the first code of 200 or more, so reconnects keep the duration,
        // and 181 starts no timer.
        if (code >= STATUS_CONNECTED && startTime == 0) {
            startTime = System.currentTimeMillis();
            startTimer();
        }
        notifyStateChanged();
    }

    private synchronized void startTimer() {
        // Any earlier timer is cancelled first; with both methods synchronized, at most one timer
        // runs.
        stopTimer();
        // A daemon timer does not keep the process alive.
        timer = new Timer("call-timer", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            private int ticks = 0;

            @Override
            public void run() {
                // Listeners get the duration every second, and stats are requested on every second
                // tick, once each 2 seconds.
                ticks++;
                int seconds = getDurationSeconds();
                for (CallStateListener l : listeners) l.onDurationUpdated(seconds);
                if (ticks % 2 == 0) CallManager2.getInstance(app).requestStats();
            }
        }, 1000, 1000);
    }

    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // ---------------------------------------------------------------- signalling

    /** Sends WebRTC's call data to the other side; the answer waits until the call is accepted. */
    public void sendCallData(CallData data, boolean isSdp) {
        // Without a call partner the data is dropped.
        if (data == null || TextUtils.isEmpty(friendJid)) return;
        if ("set-sdp".equals(data.q())) {
            // the remote description was applied here: nothing for the other side
            Logger.debug(TAG, "remote sdp applied");
            return;
        }
        // On an incoming call not yet accepted, nothing reaches the caller; acceptCall sends the
        // held data after accept.
        if (!owner && !accepted) {
            synchronized (queuedOutgoing) {
                queuedOutgoing.add(data);
            }
            return;
        }
        sendSignal(data.q(), data.a());
    }

    /** A call out's raw description or candidate line. */
    public void sendCandidate(String value, boolean isSdp) {
        // Goes straight out, without sendCallData's acceptance check.
        sendSignal(isSdp ? "callout-sdp" : "callout-candidate", value);
    }

    private void sendSignal(String type, String data) {
        // The message is dropped without a partner or a chat connection.
        if (TextUtils.isEmpty(friendJid) || app.getXmppManager() == null) return;
        x packet = new x();
        packet.a(z.c_2.chat);
        packet.attribute("subtype", "call");
        packet.d(app.getXmppManager().jid(friendJid));
        packet.field(FIELD_TYPE, type);
        if (data != null) packet.field(FIELD_DATA, data);
        // Every message carries the call's video flag; onIncomingCall reads it from the offer to
        // decide whether the call is video.
        packet.field(FIELD_VIDEO, videoCall ? "1" : "0");
        if (sessionId != null) packet.field(FIELD_SESSION, sessionId);
        app.getXmppManager().sendMessage(packet);
    }

    /** A call message from the other side. */
    public void onCallPacket(x packet) {
        // Only the part before '@' of packet.d() is compared with friendJid; a null or empty value
        // drops the message.
        String from = packet.d() == null ? null : packet.d().split("@")[0];
        String type = packet.field(FIELD_TYPE);
        String data = packet.field(FIELD_DATA);
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(type)) return;
        // Only an sdp whose JSON has type 0 counts as a new offer; other sdp messages go to the
        // engine.
        boolean offer = "sdp".equals(type) && isOffer(data);
        // An offer starts an incoming call when idle, or when it comes from someone other than the
        // partner, which onIncomingCall answers with busy; the partner's own offer goes to the
        // engine.
        if (offer && (statusCode == STATUS_IDLE || !from.equals(friendJid))) {
            onIncomingCall(from, packet, new CallData(type, data));
            return;
        }
        // Other messages from anyone but the current partner are dropped.
        if (!from.equals(friendJid)) return;
        // After a decline, the caller's remaining messages are ignored.
        if (app.getXmppManager() != null && app.getXmppManager().isCallDeclined()) return;
        CallManager2 engine = CallManager2.getInstance(app);
        switch (type) {
            case "sdp":
            case "candidate":
                engine.addCallData(new CallData(type, data), false);
                break;
            case "remove-candidate":
                // Before the engine starts, the candidate is taken out of the engine's queue
                // instead.
                if (engineStarted) engine.removeCallData(new CallData(type, data), false);
                else engine.removeCallDataFromQueue(new CallData(type, data));
                break;
            case "ringing":
                calleeState = 1;
                // Status only moves forward: a late ringing after accept leaves 198.
                if (statusCode < STATUS_RINGING) statusCode = STATUS_RINGING;
                for (CallStateListener l : listeners) l.onRinging();
                notifyStateChanged();
                break;
            case "accept":
                calleeState = 1;
                if (statusCode < STATUS_ACCEPTED) statusCode = STATUS_ACCEPTED;
                notifyStateChanged();
                break;
            case "busy":
                // finishCall sends no end message, and listeners get onCallBusy instead of
                // onCallEnded.
                finishCall();
                for (CallStateListener l : listeners) l.onCallBusy();
                break;
            case "end":
                // byRemote true, so no end is echoed back.
                endCall(true);
                break;
            case "video-request":
                callState = VIDEO_INCOMING_REQUEST;
                notifyMediaChanged();
                break;
            case "video-accept":
                // The other side agreed to this side's request: video turns on and the camera
                // starts.
                callState = VIDEO_ON;
                engine.setVideoEnabled(true);
                notifyMediaChanged();
                break;
            case "video-reject":
                // A reject that arrives after video is on is ignored.
                if (callState != VIDEO_ON) callState = VIDEO_NONE;
                notifyMediaChanged();
                break;
            case "video-on":
            case "video-off":
                setRemoteVideo("video-on".equals(type));
                break;
            default:
                Logger.debug(TAG, "call message not handled: " + type);
        }
    }

    private static boolean isOffer(String data) {
        try {
            // Missing type gives -1, and bad JSON throws, so both count as no offer; {"type":0} is
            // an offer.
            return new JSONObject(data).optInt("type", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private void onIncomingCall(String from, x packet, CallData offer) {
        // The busy reply is built here because sendSignal addresses only friendJid, the current
        // partner; it echoes the caller's session.
        if (hasActiveCall()) {
            // already in a call: the caller hears busy
            x busy = new x();
            busy.a(z.c_2.chat);
            busy.attribute("subtype", "call");
            busy.d(app.getXmppManager().jid(from));
            busy.field(FIELD_TYPE, "busy");
            busy.field(FIELD_SESSION, packet.field(FIELD_SESSION));
            app.getXmppManager().sendMessage(busy);
            return;
        }
        // Clears a decline from an earlier call so this call's messages pass onCallPacket.
        if (app.getXmppManager() != null) app.getXmppManager().setCallDeclined(false);
        resetState();
        friendJid = from;
        owner = false;
        videoCall = "1".equals(packet.field(FIELD_VIDEO));
        callState = videoCall ? VIDEO_ON : VIDEO_NONE;
        sessionId = packet.field(FIELD_SESSION);
        // Incoming calls start at ringing, and ringing is sent back to the caller.
        statusCode = STATUS_RINGING;
        sendSignal("ringing", null);
        // The notification is given the offer as well as the caller and the video flag.
        NotificationHelper.getInstance(app).drawCallNotification(app, from, 2, false, offer, videoCall);
        // The call screen opens by itself only while the app is visible and no call screen shows;
        // otherwise only the notification remains.
        if (app.isVisible() && !showCallScreen) {
            Intent intent = new Intent(app, MochaCallActivity.class);
            // Starting an activity from the application context, not an activity, requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("jidnumber", from);
            intent.putExtra("type_fragment", 2);
            intent.putExtra("sdp_call_data", offer);
            intent.putExtra("first_start_mocha_call_activity", true);
            intent.putExtra("is_accept_call", false);
            app.startActivity(intent);
        }
        notifyStateChanged();
    }
}
