/*
 * Runs shared music sessions with a chat partner, a group room or a stranger, and the boards where
 * strangers post songs or confide texts. The session lives in a set of fields (posterNumber,
 * roomId, musicPartner, confidePartner, sessionIdCache, expireTime, sessionActive). The start,
 * accept, finish and reset methods set and clear these fields together, and isMusicSessionActive
 * and checkBeforeSendMusic read them to decide whether an old session must end first. During a
 * one-to-one session, ping and pong timers fire every 30 s and end it through
 * onUnavailableMusicRoom after repeated misses. A song change request waits in pendingRequests
 * until the partner answers or a 30 s timer fires, whichever comes first. Stranger list, post,
 * accept and cancel calls go out through Volley with signed parameters, decrypt the reply with the
 * user's security key, update in-memory lists and report to static listener lists.
 */
package app.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.model.message.MessageConstants;
import app.database.dao.MediaDao;
import app.database.dao.MediaStore2;
import app.listener.OnViewObjectListener;
import app.core.base.listener.XmppConnectionListener;
import app.platform.core.call.SchedulerHelper;
import api.request.BaseApi;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;
import c.g.b.menu.Logger;
import app.network.xmpp.XmppManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.RoomInfo;
import com.jalrolix.mocha.database.model.StickyBanner;
import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.message.SimpleMessage;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.DeviceHelper;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.LogUploader;
import com.jalrolix.mocha.helper.LuckyWheelManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.ReportStatus;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.helper.messaging.MessageActionType;
import com.jalrolix.mocha.helper.messaging.CountDownManager;
import com.jalrolix.mocha.helper.messaging.PacketIdGenerator;
import com.jalrolix.mocha.module.keeng.widget.floatingView.MusicFloatingView;
import com.jalrolix.mocha.restful.StringRequest;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;

import org.jivesoftware.smack.x.a0;
import org.jivesoftware.smack.x.v;
import org.jivesoftware.smack.x.z;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseApi for get(), getAccountManager() and the domain helpers that searchVideo uses. It
 * is registered as a connection listener by initMusicData, not by the constructor, so
 * initMusicData must run before the media store, the DAO or the pending-request map are used.
 */
public class StrangerMusicManager extends BaseApi implements XmppConnectionListener {
    private static final String TAG = "StrangerMusicManager";
    /**
     * Static, so every instance reports to the same listeners. The add methods skip duplicates.
     * The notify methods walk these lists in place, so a listener must not add or remove itself
     * from inside a callback, or the iteration throws ConcurrentModificationException.
     */
    private static ArrayList<SessionListener> sessionListeners = new ArrayList<>();
    private static ArrayList<StrangerListener> strangerListeners = new ArrayList<>();
    private ApplicationController app;
    /**
     * Holds a session id, not a phone number, in the invite and stranger flows:
     * startWaitingSession, applyStrangerRoom and startMusicSession (via
     * processAcceptedStrangerMusic) all store a session id here. A non-empty value together with
     * roomId makes isSoloRoomMusic true.
     */
    private String posterNumber;
    /**
     * The other side's number in a one-to-one session. Ping, change requests and the leave packet
     * are addressed to it, and handleMusicActionResponse accepts answers only from it.
     */
    private String roomId;
    /**
     * Taken from post responses and used only by cancelStranger for its signature and params. It
     * is separate from groupFilter, which the list, post and accept calls send.
     */
    private int groupId = -1;
    /**
     * Set by startNewSession to the owner number of the room or group whose music plays.
     * isGroupSession looks this value up as a group thread.
     */
    private String musicPartner;
    /**
     * Session id of the room song now playing. confirmRoomMusic ignores messages that carry this
     * same id, so a repeated message does not restart playback or ask again.
     */
    private String sessionIdCache;
    /**
     * mediaList and roomName are filled by updateRoomPlaylist. markRoomMusicRead later passes
     * mediaList to confirmRoomPlaylist, so it is the last playlist seen, or null if none has been
     * seen.
     */
    private ArrayList<MediaModel> mediaList;
    private String roomName;
    private String roomCode;
    private MediaStore2 mediaStore;
    private MediaDao mediaDao;
    /**
     * Set when a confide stranger accepts (onStrangerSessionAccepted). While it is non-empty,
     * isMusicSessionActive reports a session.
     */
    private String confidePartner;
    private MediaModel currentMedia;
    /**
     * False while an invite or stranger post waits for an answer, true once music is playing for
     * both sides. finishRoomMusicSession uses false to decide that the last invite should be
     * marked cancelled.
     */
    private boolean sessionActive = false;
    /**
     * -1 means no waiting stranger post. applyStrangerRoom stores the current time here, and any
     * positive value makes hasStrangerTimeout true. isMusicSessionActive clears it, and
     * posterNumber, once TimeHelper.isExpired reports it has passed.
     */
    private long expireTime = -1;
    /**
     * Counts pings sent since the last reset; resetPingCount sets it back to 0. When
     * onReceivePingAlarm finds it above 4, the room is treated as gone.
     */
    private int pingFailCount;

    /**
     * Counts pong-timer ticks since the last "available" pong reply (replyMusicPong resets it). A
     * count above 4 ends the room.
     */
    private int pongFailCount;
    /**
     * A java.util.Timer cannot schedule again once cancelled, so each start method builds a new
     * Timer instead of reusing the old one.
     */
    private Timer pingTimer;
    private TimerTask pingTask;
    private Timer pongTimer;
    private TimerTask pongTask;
    private UserInfo2 userProfile;

    /**
     * strangerMusicList and strangerConfideList are the boards on screen. musicInviteList and
     * confideInviteList only receive a check-news result, so the shown lists do not change under
     * the user.
     */
    private ArrayList<StrangerInfo> strangerMusicList = new ArrayList<>();
    private ArrayList<StrangerInfo> musicInviteList = new ArrayList<>();
    private ArrayList<StickyBanner> stickyBannerList = new ArrayList<>();
    private ArrayList<StickyBanner> bannerList = new ArrayList<>();
    private SchedulerHelper schedulerHelper;
    private String strangerMusicBannerUrl;
    /**
     * Group id the server returns with list responses. It is sent in the list URL and signed into
     * the post, accept and history-delete calls; it stays -1 until a response carries "groupId".
     */
    private int groupFilter = -1;

    /**
     * Opened in the constructor. The prefs helpers reopen it if they find it null.
     */
    private SharedPreferences prefs;
    private ArrayList<StrangerInfo> strangerConfideList = new ArrayList<>();
    private ArrayList<StrangerInfo> confideInviteList = new ArrayList<>();
    private boolean isConfideMode = false;
    /**
     * Session id of this user's own confide post, stored by postStrangerConfide.
     * handleStrangerSessionEnd compares incoming ends against it.
     */
    private String strangerSessionId = null;

    /**
     * True while a room playlist plays through confirmPlaylistPlay, false for single room songs.
     * confirmRoomPlaylist uses it to avoid restarting a playlist already playing for the same
     * owner.
     */
    private boolean isRoomMode = false;
    private ArrayList<MediaModel> topVideoList = new ArrayList<>();
    /**
     * Created lazily by initMediaCache. It holds only songs found in the DAO, never the
     * placeholder models getMediaById returns for unknown ids.
     */
    private ConcurrentHashMap<String, MediaModel> mediaByIdCache;

    /**
     * While true, isMusicSessionActive reports a session even if every other field is empty.
     */
    private boolean isStrangerPending = false;
    /**
     * Outstanding change requests keyed by their e() value, the same key the response timer and
     * handleMusicActionResponse look up.
     */
    private ConcurrentHashMap<String, a0> pendingRequests;

    private boolean isSessionPaused = false;
    /**
     * Only one response timer exists at a time, because startTimerReceiveResponse cancels the
     * previous one. Only the most recent request therefore gets a timeout.
     */
    private CountDownTimer responseTimer;
    /**
     * True while the Keeng player plays a list of its own (set by setPlayingMusic), with no chat
     * session behind it.
     */
    private boolean keengPlayerMode = false;

    /**
     * Used by the dialog and toast builders (checkBeforeSendMusic, showConfirmDialog,
     * confirmLeaveMusic). Other methods call app.getResources() each time.
     */
    Resources resources;
    /**
     * Opens the preferences file and starts with no stranger session. stopPingPong is a no-op here
     * because no timer exists yet. The log line reports how many milliseconds opening the
     * preferences took.
     */
    public StrangerMusicManager(ApplicationController application) {
        super(application);
        this.app = application;
        this.resources = app.getResources();
        long start = System.currentTimeMillis();
        prefs = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        strangerSessionId = null;
        stopPingPong();
        Logger.info(TAG, "[] pref take: " + (System.currentTimeMillis() - start));
    }

    private int getGroupFilter() {
        return groupFilter;
    }

    /**
     * Ends whatever session blocks a new one. A waiting one-to-one invite or solo session is
     * finished with a leave message. A waiting stranger post is cancelled on the server, with
     * posterNumber as the session id, and both callbacks ignore the result. It must run while
     * those fields are still set, which is why startNewSession calls it first.
     */
    private void retryPendingSession() {
        if (isSoloRoomMusic()) {
            finishRoomMusicSession(true);
        } else if (hasStrangerTimeout()) {
            cancelStranger(getPosterNumber(), new StrangerCancelCallback() {
                @Override
                public void onCancelFailed(int code) {
                }

                @Override
                public void onResponse() {
                }
            }, false);
        }
    }

    /**
     * Fired by handleRoomInfoUpdate after a shown board entry takes new acceptor data, so screens
     * redraw the item.
     */
    private static void notifyListenersRefreshed() {
        if (strangerListeners != null && !strangerListeners.isEmpty()) {
            for (StrangerListener listener : strangerListeners) {
                listener.onSessionReset();
            }
        }
    }

    /**
     * Public and static so callers outside the class can signal that playback stopped. Inside the
     * class it is used by handleStrangerSessionEnd, onPlaybackFinished, onMusicClosed and
     * onMusicLoadFailed.
     */
    public static void notifyListenersPlayed() {
        if (strangerListeners != null && !strangerListeners.isEmpty()) {
            for (StrangerListener listener : strangerListeners) {
                listener.onPlaybackStopped();
            }
        }
    }

    /**
     * Sent just before a full list request (not a check-news request) is queued, so screens can
     * show loading.
     */
    private static void notifyListenersLoaded() {
        if (strangerListeners != null && !strangerListeners.isEmpty()) {
            for (StrangerListener listener : strangerListeners) {
                listener.onStrangerReady();
            }
        }
    }

    /**
     * Runs on the Timer's own background thread. Trace: ticks at 0, 30, 60, 90 and 120 s send
     * pings and raise the count to 5. Unless resetPingCount ran in between, the tick at 150 s
     * finds 5 > 4 and gives up on the room.
     */
    private void onReceivePingAlarm() {
        Logger.info(TAG, "onReceivePingAlarm: count fail: > " + pingFailCount);
        if (pingFailCount > 4) {
            onUnavailableMusicRoom();
        } else {
            app.getXmppManager().sendMusicStatus(roomId, posterNumber, null, z.b_2.music_ping);
            pingFailCount++;
        }
    }

    /**
     * The count goes up before the test. With no "available" pong reply, the fifth tick (about 120
     * s after the start, since the first tick is immediate) reaches 5 and ends the room.
     */
    private void onReceivePongAlarm() {
        pongFailCount++;
        Logger.info(TAG, "onReceivePongAlarm: count fail: > " + pongFailCount);
        if (pongFailCount > 4) {
            onUnavailableMusicRoom();
        }
    }

    /**
     * Any running ping timer is stopped first, so two timers never ping at once. The counter
     * starts from zero for the new session.
     */
    private void startTimerPingMusic() {
        Logger.info(TAG, "startTimerPingMusic");
        stopTimerPingMusic();
        pingFailCount = 0;
        pingTimer = new Timer();
        pingTask = new TimerTask() {
            @Override
            public void run() {
                Logger.info(TAG, "TimerTaskPingMusic: ");
                onReceivePingAlarm();
            }
        };
        // A delay of 0 sends the first ping at once; after that it repeats every 30 000 ms.
        pingTimer.schedule(pingTask, 0, 30000);
    }

    /**
     * Only cancels the timer. The field keeps the dead Timer until the next start replaces it.
     */
    private void stopTimerPingMusic() {
        if (pingTimer != null)
            pingTimer.cancel();
    }

    private void stopTimerPongMusic() {
        if (pongTimer != null)
            pongTimer.cancel();
    }

    /**
     * Runs when a response timer for an invite expires. The chat message with that packet id is
     * turned into a "not sent" notice, and its countdown stops. If the message cannot be found,
     * nothing happens.
     */
    private void cancelShareMusicInvite(String packetId) {
        ChatMessage message = null;
        MessageBusiness msgBusiness = app.getMessageBusiness();
        message = msgBusiness.findMessageByPacketId(packetId);
        if (message == null)
            return;
        // Either the invite type or status 7 qualifies the message; any other message is left as
        // it is.
        if (message.getType() == MessageConstants.MessageType.inviteShareMusic
                || message.getStatus() == 7) {
            CountDownManager.getInstance(app).stopCountDown(message);
            message.setState(3);
            message.setBody(app.getResources().getString(com.natcom.superapp.R.string.invite_share_music_not_send));
            message.setMessageContent(app.getResources().getString(com.natcom.superapp.R.string.invite_share_music_not_send));
            // State 3 with the "not sent" text, switched to content type 2, is stored and redrawn.
            // notifyMessageChanged runs before saveMessage, so the screen updates even before the
            // write.
            message.setContentType(2);
            msgBusiness.notifyMessageChanged(message);
            msgBusiness.saveMessage(message);
        }
    }

    /**
     * True once initMediaCache (directly or through getMediaById) has created the cache.
     */
    public boolean hasMediaCache() {
        return mediaByIdCache != null;
    }

    /**
     * Checks in order: a playing or paused player, a pending stranger request, a room partner, a
     * confide partner, and finally a waiting invite in posterNumber. Only the last check can
     * change state.
     */
    public boolean isMusicSessionActive() {
        if (app.getMusicPlayer().isPlaying() || app.getMusicPlayer().isPaused())
            return true;
        if (isStrangerPending())
            return true;
        if (hasMusicPartner())
            return true;
        if (hasConfidePartner())
            return true;
        if (TextUtils.isEmpty(posterNumber))
            return false;
        // A waiting posterNumber whose expireTime TimeHelper reports as passed is dropped here.
        // The session then counts as over, and later calls see posterNumber as null.
        if (TimeHelper.isExpired(expireTime)) {
            expireTime = -1L;
            posterNumber = null;
            return false;
        }
        return true;
    }

    public boolean hasConfidePartner() {
        return !TextUtils.isEmpty(confidePartner);
    }

    public boolean hasMusicPartner() {
        return !TextUtils.isEmpty(musicPartner);
    }

    /**
     * Both fields are set only by the one-to-one and invite flows, so this tells those sessions
     * apart from room, group and confide sessions.
     */
    public boolean isSoloRoomMusic() {
        if (!TextUtils.isEmpty(posterNumber)) {
            return !TextUtils.isEmpty(roomId);
        }
        return false;
    }

    public boolean hasStrangerSessionId() {
        return !TextUtils.isEmpty(strangerSessionId);
    }

    public boolean isSessionPaused() {
        return isSessionPaused;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public boolean isStrangerPending() {
        return isStrangerPending;
    }

    public boolean isRoomMode() {
        return isRoomMode;
    }

    /**
     * Positive only after applyStrangerRoom, that is while this user's stranger post waits. Every
     * reset path puts it back to -1.
     */
    public boolean hasStrangerTimeout() {
        return expireTime > 0;
    }

    /**
     * When no room or confide partner exists, a waiting one-to-one session first leaves a timeout
     * notice in the partner's thread, then stops the timers. Both branches then clear the session
     * and close the player.
     */
    public void onPlayMusicTimeout() {
        if (!hasConfidePartner() && !hasMusicPartner()) {
            if (!TextUtils.isEmpty(posterNumber) && !TextUtils.isEmpty(roomId)) {
                MessageBusiness msgBusiness = app.getMessageBusiness();
                String msgBody = app.getResources().getString(com.natcom.superapp.R.string.play_music_time_out);
                insertMusicNotifyMessage(msgBusiness, msgBusiness.findRoomThread(roomId), msgBody);
            }
            stopPingPong();
            resetSessionMusic();
            app.getMusicPlayer().closeMusic();
        } else {
            resetSessionMusic();
            app.getMusicPlayer().closeMusic();
        }
    }

    /**
     * Acts only for a one-to-one session, and expects the room's thread to exist. Stranger threads
     * get no notice. clearPendingMusic drops posterNumber but keeps roomId, so isSoloRoomMusic
     * turns false.
     */
    public void onUnavailableMusicRoom() {
        if (!TextUtils.isEmpty(posterNumber) && !TextUtils.isEmpty(roomId)) {
            MessageBusiness msgBusiness = app.getMessageBusiness();
            ThreadModel thread = msgBusiness.findRoomThread(roomId);
            if (!thread.isStranger()) {
                String msgBody = String.format(app.getResources().getString(com.natcom.superapp.R.string.unavaiable_music_room)
                        , msgBusiness.resolveThreadName(thread));
                insertMusicNotifyMessage(msgBusiness, thread, msgBody);
            }
            stopPingPong();
            clearPendingMusic();
        }
    }

    public void clearStrangerSessionId() {
        strangerSessionId = null;
    }

    /**
     * The broadest of the three clear methods: every session id, partner and media goes, and
     * sessionActive turns false. clearPendingMusic and clearSessionTimer clear smaller parts of
     * the same state.
     */
    public void resetSessionMusic() {
        Logger.info(TAG, "resetSessionMusic");
        setPosterNumber(null);
        setRoomId(null);
        setConfidePartner(null);
        setMusicPartner(null);
        setSessionIdCache(null);
        this.expireTime = -1L;
        this.currentMedia = null;
        this.sessionActive = false;
    }

    /**
     * Drops the waiting invite and its song but keeps roomId and the partner fields.
     */
    public void clearPendingMusic() {
        setPosterNumber(null);
        this.expireTime = -1L;
        this.currentMedia = null;
    }

    /**
     * Drops only the waiting session id and the timeout, leaving currentMedia in place.
     * cancelStranger uses it after the server has removed the post.
     */
    public void clearSessionTimer() {
        setPosterNumber(null);
        this.expireTime = -1L;
    }

    /**
     * New lists replace the old ones, so lists a listener received earlier keep their old
     * contents.
     */
    public void clearStrangerLists() {
        strangerConfideList = new ArrayList<>();
        strangerMusicList = new ArrayList<>();
    }

    /**
     * Plays currentMedia and logs a listen-together event for it. With no current song it does
     * nothing, so callers set the media first.
     */
    public void notifyMusicChanged() {
        if (currentMedia != null && app.getMusicPlayer() != null) {
            app.getMusicPlayer().loadAndPlay(currentMedia);
            app.getKeengUserBusiness().logListenTogether(currentMedia);
        }
    }

    /**
     * Same pattern as the ping timer: any running timer is stopped, the counter restarts at zero,
     * the first tick is immediate and then it repeats every 30 s.
     */
    public void startTimerPongMusic() {
        Logger.info(TAG, "startTimerPongMusic");
        stopTimerPongMusic();
        pongFailCount = 0;
        pongTimer = new Timer();
        pongTask = new TimerTask() {
            @Override
            public void run() {
                Logger.info(TAG, "TimerTaskPongMusic: ");
                onReceivePongAlarm();
            }
        };
        pongTimer.schedule(pongTask, 0, 30000);
    }

    public void stopPingPong() {
        Logger.debug(TAG, "stopPingPong");
        stopTimerPingMusic();
        stopTimerPongMusic();
    }

    /**
     * Cancelling also nulls the field, so a second call is harmless.
     */
    public void cancelResponseTimer() {
        if (responseTimer != null) {
            responseTimer.cancel();
            responseTimer = null;
        }
    }

    /**
     * Rebuilds a waiting invite after a restart from the thread id that saveLastThreadId stored.
     * Only the thread's latest message counts, and only if it is still an invite.
     */
    public void restoreLastSentMusic() {
        if (prefs == null) {
            prefs = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        }
        int lastThreadId = prefs.getInt("pref_send_music_last_thread_id", -1);
        if (lastThreadId != -1) {
            MessageBusiness msgBusiness = app.getMessageBusiness();
            ThreadModel threadModel = msgBusiness.getThreadById(lastThreadId);
            if (threadModel != null) {
                ChatMessage lastMessage = msgBusiness.getLatestMessage(threadModel);
                // The invite type (inviteShareMusic) is the one that finishRoomMusicSession and
                // cancelMusicInvite also look for.
                if (lastMessage != null && lastMessage.getMessageType() == MessageConstants.MessageType.inviteShareMusic) {
                    MediaModel media = lastMessage.getMediaModel(this);
                    // Invites live for 119 000 ms. Trace: an invite sent 30 000 ms ago gets
                    // duration 119 000 − 30 000 = 89 000 ms, and its countdown restarts with that
                    // much left.
                    long duration = TimeHelper.getCurrentTime() - lastMessage.getTime();
                    if (media != null && duration <= 119000) {
                        lastMessage.setDuration(119000 - (int) duration);
                        CountDownManager.getInstance(app).startCountDown(lastMessage);
                        // The invite's ids and song are adopted only when no other session holds
                        // the state. Otherwise the countdown still runs, but the fields are left
                        // alone.
                        if (!isMusicSessionActive()) {
                            posterNumber = lastMessage.getSessionId();
                            roomId = lastMessage.getRoomId();
                            currentMedia = media;
                            sessionActive = false;
                            isSessionPaused = false;
                        }
                    } else {
                        // An invite that is too old, or whose song cannot be read, is marked as
                        // plain sent with no countdown. Any waiting session is cleared with it.
                        msgBusiness.onMessageSent(threadModel, lastMessage);
                        CountDownManager.getInstance(app).stopCountDown(lastMessage);
                        if (!TextUtils.isEmpty(posterNumber)) {
                            resetSessionMusic();
                        }
                    }
                    // The message is saved in both branches, so the new duration or sent state
                    // survives the next restart.
                    msgBusiness.saveMessage(lastMessage);
                }
            }
        }
    }

    /**
     * Adds the stored offset to the local clock. Before saveReceiveTimeDifference has run, the
     * offset is 1 ms. Trace: a stored offset of 2 000 gives now + 2 000.
     */
    public long getReceiveTimeDifference() {
        if (prefs == null) {
            prefs = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        }
        long diff = prefs.getLong("pref_receive_music_difference_time", 1L);
        return TimeHelper.getCurrentTime() + diff;
    }

    /**
     * A music invite has gone out (the server acked it): the session waits for the answer, as
     * restoreLastSentMusic sets it up again after a restart. posterNumber holds the session id and
     * roomId the inviter; sessionActive stays false until the invite is accepted.
     */
    public void startWaitingSession(MediaModel song, String inviterNumber, String sessionId) {
        posterNumber = sessionId;
        roomId = inviterNumber;
        currentMedia = song;
        sessionActive = false;
        isSessionPaused = false;
    }

    public void setSessionIdCache(String sessionIdCache) {
        this.sessionIdCache = sessionIdCache;
    }

    /**
     * Returns a fresh empty list before initMusicData has created the media store.
     */
    public ArrayList<MediaModel> getMediaList() {
        return mediaStore == null ? new ArrayList<>() : mediaStore.getAllMedia();
    }

    public ArrayList<StickyBanner> getBannerList() {
        return bannerList;
    }

    public ArrayList<StrangerInfo> getConfideInviteList() {
        return confideInviteList;
    }

    public ArrayList<StickyBanner> getStickyBannerList() {
        return stickyBannerList;
    }

    public ArrayList<StrangerInfo> getStrangerConfideList() {
        return strangerConfideList;
    }

    public String getStrangerBannerUrl() {
        return strangerMusicBannerUrl;
    }

    public ArrayList<StrangerInfo> getStrangerMusicList() {
        return strangerMusicList;
    }

    /**
     * Must run before getMediaById, saveMediaList or clearMediaList, which use the store and the
     * DAO without a null check. It also registers the manager for connection events.
     */
    public void initMusicData() {
        mediaStore = MediaStore2.getInstance(app);
        mediaDao = MediaDao.getInstance(app);
        XmppManager.addListener(this);
        pendingRequests = new ConcurrentHashMap<>();
    }

    /**
     * A disconnect only logs; the session fields and timers keep running.
     */
    @Override
    public void onXmppDisconnected() {
        Logger.info(TAG, "onXMPPDisconnected reset room");
    }

    /**
     * Synchronized, so two threads reaching it together still create just one map.
     */
    public synchronized void initMediaCache() {
        if (mediaByIdCache == null) {
            mediaByIdCache = new ConcurrentHashMap<>();
        }
    }

    /**
     * Parses the "lstVideo" array into video-type media with id, name, link and image. A missing
     * array gives an empty list; any parse failure gives null, which getVideoList checks for.
     */
    private ArrayList<MediaModel> parseVideoList(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray videoArray = root.optJSONArray("lstVideo");
            ArrayList<MediaModel> result = new ArrayList<>();
            if (videoArray != null && videoArray.length() > 0) {
                int len = videoArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject item = videoArray.getJSONObject(i);
                    MediaModel media = new MediaModel();
                    media.setType(3);
                    media.setId(item.optString("id"));
                    media.setName(item.optString("name"));
                    media.setUrl(item.optString("link"));
                    media.setImage(item.optString("image"));
                    result.add(media);
                }
            }
            return result;
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return null;
    }

    /**
     * Like parseVideoList but reads "result" and also fills the media url from "original_path". A
     * missing array and a parse failure both give an empty list, never null.
     */
    private ArrayList<MediaModel> parseSearchResult(String json) {
        try {
            ArrayList<MediaModel> results = new ArrayList<>();
            JSONObject root = new JSONObject(json);
            JSONArray resultArray = root.optJSONArray("result");
            if (resultArray != null && resultArray.length() > 0) {
                int count = resultArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = resultArray.getJSONObject(i);
                    MediaModel media = new MediaModel();
                    media.setType(3);
                    media.setId(item.optString("id"));
                    media.setName(item.optString("name"));
                    media.setUrl(item.optString("link"));
                    media.setMedia_url(item.optString("original_path"));
                    media.setImage(item.optString("image_path"));
                    results.add(media);
                }
                return results;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return new ArrayList<>();
    }

    public String getPosterNumber() {
        return posterNumber;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setPosterNumber(String posterNumber) {
        this.posterNumber = posterNumber;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    /**
     * true tells screens that a check-news request found newer posts and stored them in the invite
     * lists; false means there is nothing new or the check failed.
     */
    private static void notifyListenersStrangerMode(boolean hasNews) {
        if (strangerListeners != null && !strangerListeners.isEmpty()) {
            for (StrangerListener listener : strangerListeners) {
                listener.onStrangerModeChanged(hasNews);
            }
        }
    }

    public String getConfidePartner() {
        return confidePartner;
    }

    /**
     * The invitee accepted: the sender matches the waiting session id in posterNumber. The session
     * turns active and the song starts. A second accept for the same session is ignored, because
     * sessionActive is already true.
     */
    public void finishStrangerSession(String from) {
        if (from != null && from.equals(posterNumber) && !sessionActive) {
            sessionActive = true;
            expireTime = -1;
            confidePartner = null;
            notifyMusicChanged();
            app.getMusicPlayer().setShowing(false);
        }
    }

    public void setConfidePartner(String confidePartner) {
        this.confidePartner = confidePartner;
    }

    public String getMusicPartnerId() {
        return musicPartner;
    }

    public MediaModel getCurrentMedia() {
        return currentMedia;
    }

    public void setConfideMode(boolean confideMode) {
        isConfideMode = confideMode;
    }

    /**
     * True only while a session is active and the sender is the room partner.
     */
    public boolean isMusicPartner(String from) {
        return musicPartner != null && musicPartner.equals(from) && sessionActive;
    }

    /**
     * Clears the room's unread count. If this room is the current presence room and no playlist is
     * running, the last known playlist is offered. If the room is the current music partner
     * instead, the session ends and the player is cleared.
     */
    public void markRoomMusicRead(String roomId) {
        if (!TextUtils.isEmpty(roomId)) {
            ThreadModel thread = app.getMessageBusiness().findRoomThread(roomId);
            if (thread == null)
                return;
            thread.setUnreadMessages(0);
            app.getMessageBusiness().refreshAllThreads();
            if (PresenceSubscriptionManager.getInstance(app).isCurrentRoom(roomId) && !isRoomMode) {
                confirmRoomPlaylist(thread, mediaList);
            } else if (roomId.equals(musicPartner) && !isRoomMode) {
                resetSessionMusic();
                app.getMusicPlayer().closeAndClear();
            }
        }
    }

    /**
     * Removal on read means each request is handed out at most once. The partner's answer and the
     * timeout race for it, and whichever comes second finds null.
     */
    public a0 getPendingRequest(String id) {
        if (pendingRequests == null || pendingRequests.isEmpty())
            return null;
        a0 pending = pendingRequests.get(id);
        if (pending != null) {
            //trong mang xoa ngay sau khi lay duoc
            pendingRequests.remove(id);
        }
        return pending;
    }

    public String getStrangerSessionId() {
        return strangerSessionId;
    }

    public void setMusicPartner(String musicPartner) {
        this.musicPartner = musicPartner;
    }

    /**
     * Called only from the response timer's onFinish, when no answer came within the timeout. The
     * request goes to every SessionListener.onSessionAccepted.
     */
    private static void notifyListenersResponse(a0 message) {
        if (sessionListeners != null && !sessionListeners.isEmpty()) {
            for (SessionListener listener : sessionListeners) {
                listener.onSessionAccepted(message);
            }
        }
    }

    /**
     * Same rule as isMusicPartner, for the confide partner.
     */
    public boolean isConfidePartnerPlaying(String from) {
        return confidePartner != null && confidePartner.equals(from) && sessionActive;
    }

    /**
     * Only an end for this user's own confide session clears strangerSessionId and tells the
     * listeners that playback stopped.
     */
    public void handleStrangerSessionEnd(String to) {
        if (strangerSessionId != null && strangerSessionId.equals(to)) {
            clearStrangerSessionId();
            notifyListenersPlayed();
        }
    }

    /**
     * Called from handleMusicActionResponse when the partner answered a stored request. The
     * request goes to every SessionListener.onSessionDeclined.
     */
    private static void notifyListenersAnswer(a0 message) {
        if (sessionListeners != null && !sessionListeners.isEmpty()) {
            for (SessionListener listener : sessionListeners) {
                listener.onSessionDeclined(message);
            }
        }
    }

    private void updateGroupFilter(int newFilterId) {
        Logger.info(TAG, "updateGroupFilter: " + newFilterId);
        groupFilter = newFilterId;
    }

    public void setCurrentMedia(MediaModel currentMedia) {
        this.currentMedia = currentMedia;
    }

    /**
     * Delivers a full confide list; notifyListenersStrangerList does the same for the music board.
     */
    private static void notifyListenersStrangerUpdate(ArrayList<StrangerInfo> strangerList, ArrayList<StickyBanner> bannerList) {
        if (strangerListeners != null && !strangerListeners.isEmpty()) {
            for (StrangerListener listener : strangerListeners) {
                listener.onStrangerListChanged(strangerList, bannerList);
            }
        }
    }

    /**
     * Codes are -2 (offline, invalid profile, blocked rooms or no next page), -1 (network error or
     * unreadable reply) or the server's own code.
     */
    private static void notifyListenersError(int errorCode) {
        if (strangerListeners != null && !strangerListeners.isEmpty()) {
            for (StrangerListener listener : strangerListeners) {
                listener.onStrangerError(errorCode);
            }
        }
    }

    public static void removeSessionListener(SessionListener listener) {
        if (sessionListeners.contains(listener)) {
            sessionListeners.remove(listener);
        }
    }

    public String getRoomCode() {
        return roomCode;
    }

    private static void notifyListenersStrangerList(ArrayList<StrangerInfo> strangerList, ArrayList<StickyBanner> bannerList) {
        if (strangerListeners != null && !strangerListeners.isEmpty()) {
            for (StrangerListener listener : strangerListeners) {
                listener.onStrangerListLoaded(strangerList, bannerList);
            }
        }
    }

    public static void removeStrangerListener(StrangerListener listener) {
        if (strangerListeners.contains(listener)) {
            strangerListeners.remove(listener);
        }
    }

    /**
     * Order matters. finishRoomMusicSession needs the session fields to send the leave packet and
     * mark a waiting invite cancelled, so it runs before the final reset.
     */
    public void closeMusicFromNotification() {
        Logger.debug(TAG, "onCloseMusic click quit in notify");
        isSessionPaused = false;
        finishRoomMusicSession(true);
        app.getMusicPlayer().setShowing(false);
        resetSessionMusic();
        setStrangerPending(false);
        MusicFloatingView.dismiss(app);
    }

    /**
     * True while a session is active and the sender is roomId.
     */
    public boolean isRoomSessionPlaying(String from) {
        return roomId != null && roomId.equals(from) && sessionActive;
    }

    /**
     * The list filled by a music check-news request, not the board on screen.
     */
    public ArrayList<StrangerInfo> getAcceptedMusicList() {
        return musicInviteList;
    }

    /**
     * The first argument is the whole grown list and the second only the page just added. Confide
     * uses onStrangerLoaded, music uses onStrangerListRefreshed.
     */
    private static void notifyListenersLoadMore(ArrayList<StrangerInfo> fullList, ArrayList<StrangerInfo> newItems, boolean isConfide) {
        if (strangerListeners != null && !strangerListeners.isEmpty()) {
            if (isConfide) {
                for (StrangerListener listener : strangerListeners) {
                    listener.onStrangerLoaded(fullList, newItems);
                    Logger.info(TAG, "notify display load More: " + TimeHelper.getCurrentTime());
                }
            } else {
                for (StrangerListener listener : strangerListeners) {
                    listener.onStrangerListRefreshed(fullList, newItems);
                    Logger.info(TAG, "notify display load More: " + TimeHelper.getCurrentTime());
                }
            }
        }
    }

    /**
     * Only the music board and the sticky banners are emptied, even on a confide reload. The code
     * is passed on so screens can show why.
     */
    private void resetStrangerLists(int errorCode) {
        strangerMusicList = new ArrayList<>();
        stickyBannerList = new ArrayList<>();
        if (strangerListeners != null && !strangerListeners.isEmpty()) {
            for (StrangerListener listener : strangerListeners) {
                listener.onGroupFilterChanged(errorCode);
            }
        }
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Creates the map if initMusicData has not run, so a request is never lost.
     */
    public void addPendingRequest(a0 message) {
        if (pendingRequests == null)
            pendingRequests = new ConcurrentHashMap<>();
        pendingRequests.put(message.e(), message);
    }

    /**
     * Looks in the memory cache, then in the DAO, and caches a DAO hit. An unknown id gives a new
     * model holding only that id, which is not cached, so a later call checks the DAO again.
     */
    public MediaModel getMediaById(String reservedMusicId) {
        initMediaCache();
        MediaModel fromCache = mediaByIdCache.get(reservedMusicId);
        if (fromCache != null) {
            return fromCache;
        }
        MediaModel fromDb = mediaDao.getMediaBySongId(reservedMusicId);
        if (fromDb != null) {
            mediaByIdCache.put(reservedMusicId, fromDb);
            return fromDb;
        }
        return new MediaModel(reservedMusicId);
    }

    /**
     * Needs initMusicData first; clearData checks for the store before calling it.
     */
    public void clearMediaList() {
        mediaStore.deleteAllMedia();
    }

    public static void addSessionListener(SessionListener listener) {
        if (!sessionListeners.contains(listener))
            sessionListeners.add(listener);
    }

    /**
     * Needs userProfile to be set by the caller. anchorId "-1" asks for the first page; a room id
     * asks for the page after it.
     */
    private String buildGetStrangerListUrl(String anchorId, boolean isConfideMode) {
        DeviceHelper helper = DeviceHelper.getInstance(app);
        long now = TimeHelper.getCurrentTime();
        String encMsisdn = SecurityHelper.encode(userProfile.getMsisdn());
        String countryCode = userProfile.getCountryCode();
        String secKey = userProfile.getSecurityKey();
        String groupIdStr = String.valueOf(getGroupFilter());
        String version = String.valueOf(helper.getAppVersion());
        String deviceId = helper.getDeviceId();
        String networkType = String.valueOf(helper.getNetworkType());
        String platform = String.valueOf(helper.getPlatform());
        int isVip = app.getAccountManager().isVip() ? 1 : 0;
        String msisdnRaw = userProfile.getMsisdn();
        String operator = app.getAccountManager().getOperator();
        // Build encrypted security string
        String sdkRaw = msisdnRaw + countryCode + groupIdStr + version
                + "-1" + anchorId + deviceId + networkType + platform
                + isVip + operator + secKey + now;
        String security = SecurityHelper.encode(SecurityHelper.sign(app, sdkRaw, secKey));
        // Choose API endpoint based on mode
        String baseUrl;
        if (isConfideMode) {
            baseUrl = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.GET_STRANGER_CONFIDE);
        } else {
            baseUrl = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.GET_STRANGER_MUSIC);
        }
        // Build full URL with query params
        String fullUrl = String.format(baseUrl, encMsisdn,
                countryCode,
                groupIdStr,
                version,
                "-1",
                anchorId,
                SecurityHelper.encode(deviceId),
                networkType,
                platform,
                String.valueOf(isVip),
                String.valueOf(now),
                security,
                app.getAccountManager().getOperator());

        Logger.info(TAG, "getUrlGetListStrangerMusic: " + fullUrl);
        return fullUrl;
    }

    public void setSessionPaused(boolean isSessionPaused) {
        this.isSessionPaused = isSessionPaused;
    }

    public static void addStrangerListener(StrangerListener listener) {
        if (!strangerListeners.contains(listener))
            strangerListeners.add(listener);
    }

    /**
     * Starts a waiting one-to-one session and wipes every other partner, id and timeout, so only
     * this session's fields remain.
     */
    public void setSessionInfo(String posterId, String roomIdParam, MediaModel initialMedia) {
        this.posterNumber = posterId;
        this.roomId = roomIdParam;
        this.currentMedia = initialMedia;
        this.expireTime = -1L;
        this.confidePartner = null;
        this.musicPartner = null;
        this.sessionIdCache = null;
        this.sessionActive = false;
        this.isSessionPaused = false;
    }

    /**
     * Switches to a confide session with the partner who accepted. The song is taken from the
     * accept message, playback starts, and every one-to-one and room field is cleared.
     */
    public void onStrangerSessionAccepted(String partner, ChatMessage message) {
        isSessionPaused = false;
        setConfidePartner(partner);
        setCurrentMedia(message.getMediaModel(this));
        sessionActive = true;
        notifyMusicChanged();
        expireTime = -1;
        posterNumber = null;
        roomId = null;
        musicPartner = null;
        sessionIdCache = null;
        app.getMusicPlayer().setShowing(false);
    }

    /**
     * Replaces the board of the mode set by setConfideMode.
     */
    public void updateStrangerList(ArrayList<StrangerInfo> strangerList) {
        if (isConfideMode) {
            this.strangerConfideList = strangerList;
        } else {
            this.strangerMusicList = strangerList;
        }
    }

    /**
     * Creates the thread and sends the accept message, then starts a music session with ping. The
     * poster number is used as the room id.
     */
    private ThreadModel processAcceptedStrangerMusic(StrangerInfo strangerInfo) {
        Logger.info(TAG, "processAcceptedStrangerMusic: " + strangerInfo.toString());
        schedulerHelper = app.getSchedulerHelper();
        ThreadModel thread = schedulerHelper.createThreadFromStranger(strangerInfo);
        sendStrangerAccepted(app.getMessageBusiness(), thread, strangerInfo);
        expireTime = -1L;
        String posterNumberVal = strangerInfo.getPosterNumber();
        startMusicSession(strangerInfo.getSessionId(), posterNumberVal, strangerInfo.getMedia());
        return thread;
    }

    /**
     * Sends a song change to the room partner. The request carries posterNumber as its session
     * value, plus the song fields when media is non-null.
     */
    public void sendMusicChangeRequest(MediaModel media) {
        a0 request = new a0();
        request.b(true);
        request.a(z.c_2.chat);
        request.a(z.b_2.music_action);
        request.c(PacketIdGenerator.getInstance().generatePacketId(request.d1().toString(),
                request.Q0().toString()));
        // The partner's number with a fixed suffix forms the destination address.
        request.d(roomId + "@reeng/reeng");
        request.a1(posterNumber);
        request.a(a0.a_2.change);
        if (media != null) {
            request.c1(media.getId());
            request.d1(media.getName());
            request.b1(media.getSinger());
            request.f1(media.getUrl());
            request.V0(media.getMedia_url());
            request.e1(media.getImage());
            request.T0(media.getCrbtCode());
            request.U0(media.getCrbtPrice());
        }
        // The request is stored and timed before it is sent, so a fast answer already finds the
        // entry in pendingRequests.
        addPendingRequest(request);
        startTimerReceiveResponse(a0.a_2.change, request.e(), 30000);
        app.getXmppManager().sendMessage(request);
    }

    /**
     * setSessionInfo clears the old state first. The session then turns active at once, the song
     * plays, and pinging starts.
     */
    public void startMusicSession(String posterId, String roomIdParam, MediaModel initialMedia) {
        setSessionInfo(posterId, roomIdParam, initialMedia);
        sessionActive = true;
        notifyMusicChanged();
        expireTime = -1;
        app.getMusicPlayer().setShowing(false);
        startTimerPingMusic();
    }

    /**
     * Removes the first entry posted by this number from the chosen board. Accepted entries
     * (status 10) are skipped and stay.
     */
    public void removeStrangerItem(String posterMsisdn, boolean isConfide) {
        ArrayList<StrangerInfo> targetList;
        if (isConfide) {
            targetList = strangerConfideList;
        } else {
            targetList = strangerMusicList;
        }
        if (targetList != null && !targetList.isEmpty()) {
            for (StrangerInfo item : targetList) {
                if (item.getStatus() != 10 && item.getPosterNumber() != null
                        && item.getPosterNumber().equals(posterMsisdn)) {
                    // Returning right after remove keeps the for-each loop from advancing over the
                    // changed list, which would throw ConcurrentModificationException.
                    targetList.remove(item);
                    return;
                }
            }
        }
    }

    /**
     * Without a partner room, or without both network and chat connection, the user gets a toast
     * and false. Otherwise the request goes out and true is returned.
     */
    public boolean requestChangeSong(BaseSlidingFragmentActivity activity, MediaModel media, ChatMessage message) {
        XmppManager xmppManager = app.getXmppManager();
        if (TextUtils.isEmpty(getRoomId())) {
            activity.showToastRes(com.natcom.superapp.R.string.music_room_no_longer_exist);
            return false;
        }
        if (NetworkUtils.isConnected(activity) && xmppManager.isConnected()) {
            sendMusicChangeRequest(media);
            return true;
        }
        activity.showToastRes(com.natcom.superapp.R.string.no_connectivity_not_feature);
        return false;
    }

    public void setStrangerPending(boolean isStrangerPending) {
        this.isStrangerPending = isStrangerPending;
    }

    /**
     * Stops the timers and drops the waiting invite and song, keeping roomId.
     */
    public void onShareMusicTimeout(ChatMessage message) {
        stopPingPong();
        clearPendingMusic();
    }

    /**
     * The received receipt goes back only when d1() equals z.c_2.chat. The player's showing flag
     * is set to the value it already has. The new song then plays.
     */
    public void onReceiveMusicChange(a0 message, String from, MediaModel media) {
        if (message.d1() == z.c_2.chat) {
            app.getXmppManager().sendMusicReceived(from, message.o1(), message.e(), posterNumber);
        }
        if (app.getMusicPlayer().isShowing()) {
            app.getMusicPlayer().setShowing(true);
        } else {
            app.getMusicPlayer().setShowing(false);
        }
        setCurrentMediaAndNotify(media);
    }

    /**
     * Keys must match what the stranger post endpoint reads. A JSON failure gives null, which then
     * becomes part of the post's params and signature.
     */
    private String buildSongInfoJson(MediaModel media) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", media.getId());
            json.put("name", media.getName());
            json.put("singer", media.getSinger());
            json.put("image", media.getImage());
            json.put("url", media.getUrl());
            json.put("mediaurl", media.getMedia_url());
            json.put("crbt_code", media.getCrbtCode());
            json.put("crbt_price", media.getCrbtPrice());
            return json.toString();
        } catch (Exception ex) {
            Logger.error(TAG, ex);
            return null;
        }
    }

    /**
     * Clears every session field and closes the player, but sends nothing to a partner;
     * finishRoomMusicSession is the path that sends a leave.
     */
    public void resetSession() {
        Logger.info(TAG, "reset session");
        resetSessionMusic();
        app.getMusicPlayer().closeMusic();
    }

    /**
     * Any answer to a ping restarts the miss count; the from and to values are not checked.
     */
    public void resetPingCount(String from, String to) {
        pingFailCount = 0;
    }

    /**
     * Answers count only when they come from roomId. The stored request is found by q1() and
     * removed, and the response timer stops so it cannot also fire for that request.
     */
    public void handleMusicActionResponse(a0 message, String from, ThreadModel thread) {
        if (from != null && from.equals(roomId)) {
            a0 request = getPendingRequest(message.q1());
            if (request != null) {
                notifyListenersAnswer(request);
                cancelResponseTimer();
                Logger.debug(TAG, "message action response " + request.toString());
            }
        }
    }

    /**
     * Stores X0() minus the local clock. getReceiveTimeDifference adds this offset back to the
     * local time.
     */
    public void saveReceiveTimeDifference(a0 message) {
        if (prefs == null) {
            prefs = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        }
        long diff = message.X0() - TimeHelper.getCurrentTime();
        prefs.edit().putLong("pref_receive_music_difference_time", diff).apply();
    }

    /**
     * -1 marks that no invite should be restored after a restart; the finish, cancel, close and
     * clear paths write it.
     */
    public void saveLastThreadId(int threadId) {
        if (prefs == null) {
            prefs = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        }
        prefs.edit().putInt("pref_send_music_last_thread_id", threadId).apply();
    }

    /**
     * Returns without a dialog when the session has already ended. Retry sends the same request
     * object again under its old key.
     */
    public void showTimeoutChangeSongDialog(final a0 originalRequest,
                                            BaseSlidingFragmentActivity activity,
                                            FragmentManager fragmentManager) {
        if (!isMusicSessionActive() || !isSessionActive()) {
            return;
        }
        Resources res = activity.getResources();
        String negativeText = res.getString(com.natcom.superapp.R.string.close);
        String positiveText = res.getString(com.natcom.superapp.R.string.retry);
        String title = res.getString(com.natcom.superapp.R.string.note_title);
        String songName = originalRequest.x1();
        if (songName == null) {
            songName = "";
        }
        String content = String.format(res.getString(com.natcom.superapp.R.string.timeout_change_song), songName);
        OnViewObjectListener clickListener = new OnViewObjectListener() {
            @Override
            public void onViewItemAction(View view, Object payload, int actionType) {
                Logger.info(TAG, "showDialogTimeoutChangeSong click: " + actionType);
                // State is checked again at click time, because the session may have ended while
                // the dialog was open. 183 is the action number passed to showConfirmDialog below,
                // so only that action resends.
                if (isMusicSessionActive() && isSessionActive()) {
                    a0 requestMsg = (a0) payload;
                    if (requestMsg != null && actionType == 183) {
                        addPendingRequest(requestMsg);
                        startTimerReceiveResponse(a0.a_2.change, requestMsg.e(), 30000);
                        app.getXmppManager().sendMessage(requestMsg);
                    }
                }
            }
        };
        DialogHelper.getInstance().showConfirmDialog(activity, title, content, positiveText, negativeText, clickListener, originalRequest, 183);
    }

    public void setStickyBannerList(ArrayList<StickyBanner> stickyBannerList) {
        this.stickyBannerList = stickyBannerList;
    }

    /**
     * Only creates the chat thread; unlike the music accept, no message is sent and no session
     * starts.
     */
    private ThreadModel processAcceptStrangerConfide(StrangerInfo room) {
        Logger.info(TAG, "processAcceptStrangerConfide: " + room.toString());
        return app.getSchedulerHelper().createThreadFromStranger(room, "talk_stranger");
    }

    /**
     * Builds an invite message for the stranger's post and keeps the post's session id as its room
     * code.
     */
    public void sendStrangerReinvite(MessageBusiness msgBusiness, ThreadModel thread, StrangerInfo room) {
        Resources res = app.getResources();
        String myNumber = app.getAccountManager().getMsisdn();
        ChatMessage message = new SimpleMessage(thread, myNumber, room.getPosterNumber());
        message.setPacketId(PacketIdGenerator.getInstance().generatePacketId(thread.getThreadType(),
                z.b_2.music_stranger_reinvite.toString()));
        message.setType(MessageConstants.MessageType.inviteShareMusic);
        message.setDirection(MessageConstants.MessageDirection.send);
        message.setContentType(7);
        message.setOrder(-2L);
        message.setMedia(room.getMedia());
        message.setRoomCode(room.getSessionId());
        String body = String.format(res.getString(com.natcom.superapp.R.string.invite_share_music_send), room.getPosterName());
        String content = String.format(res.getString(com.natcom.superapp.R.string.invite_share_music_send), TextHelper.formatName(room.getPosterName()));
        message.setBody(body);
        message.setMessageContent(content);
        // The message goes out over the chat connection only when prepareSendMessage reports it as
        // stored.
        boolean inserted = msgBusiness.prepareSendMessage(thread, 0, message);
        if (inserted) {
            msgBusiness.notifyMessageChanged(message);
            app.getXmppManager().sendStrangerMessage(message, room, thread, z.b_2.music_stranger_reinvite);
        }
    }

    /**
     * The saved invite thread is cleared first, so a restart cannot revive it. With a one-to-one
     * session, the leave packet is sent and the player closed. Otherwise only local state is
     * cleared and the player is closed and cleared.
     */
    public void finishRoomMusicSession(boolean sendLeaveMessage) {
        saveLastThreadId(-1);
        if (!TextUtils.isEmpty(posterNumber) && !TextUtils.isEmpty(roomId)) {
            MessageBusiness msgBusiness = app.getMessageBusiness();
            ThreadModel thread = msgBusiness.findThreadByNumber(roomId);
            boolean inviteCanceled = false;
            // While the invite still waits, the latest invite message is turned into "cancelled by
            // you", and no separate leave notice is added.
            if (!sessionActive && !TextUtils.isEmpty(roomId)) {
                Resources res = app.getResources();
                if (thread != null) {
                    ChatMessage lastMessage = msgBusiness.getLatestMessage(thread);
                    if (lastMessage != null && lastMessage.getMessageType() == MessageConstants.MessageType.inviteShareMusic) {
                        lastMessage.setDuration(0);
                        CountDownManager.getInstance(app).stopCountDown(lastMessage);
                        lastMessage.setState(2);
                        lastMessage.setBody(String.format(res.getString(com.natcom.superapp.R.string.invite_share_music_canceled),
                                res.getString(com.natcom.superapp.R.string.you)));
                        lastMessage.setMessageContent(String.format(res.getString(com.natcom.superapp.R.string.invite_share_music_canceled),
                                TextHelper.formatName(res.getString(com.natcom.superapp.R.string.you))));
                        msgBusiness.notifyMessageChanged(lastMessage);
                        msgBusiness.saveMessage(lastMessage);
                        inviteCanceled = true;
                    }
                }
            }
            String myNumber = app.getAccountManager().getMsisdn();
            if (!inviteCanceled && sendLeaveMessage) {
                createLeaveMessage(msgBusiness, myNumber);
            }
            stopPingPong();
            // Sent before resetSessionMusic, which clears the roomId and posterNumber that the
            // packet needs.
            app.getXmppManager().sendLeaveMusic(roomId, posterNumber, thread);
            resetSessionMusic();
            app.getMusicPlayer().closeMusic();
        } else {
            stopPingPong();
            resetSessionMusic();
            app.getMusicPlayer().closeAndClear();
        }
    }

    /**
     * Marks the room's thread (when it is loaded) as changed, or not, and tells the thread lists.
     */
    private void setRoomThreadDirty(String roomNumber, boolean dirty) {
        MessageBusiness msgBusiness = app.getMessageBusiness();
        ThreadModel thread = msgBusiness.findRoomThread(roomNumber);
        if (thread != null) {
            thread.setDirty(dirty);
            msgBusiness.notifyThreadUpdated(thread);
        }
    }

    /**
     * Marks the room inactive (state 0), stops its presence subscription and, if asked, flags its
     * thread as changed. If the room was the current music partner, the session ends and the
     * player closes.
     */
    public void removeRoomFromSession(String roomIdToRemove, boolean markDirty) {
        RoomInfo found = app.getRoomManager().getRoomInfo(roomIdToRemove);
        if (found != null) {
            found.setState(0);
            app.getRoomManager().updateRoomInfo(found);
        }
        PresenceSubscriptionManager.getInstance(app).unsubscribeRoom(roomIdToRemove);
        if (markDirty) {
            setRoomThreadDirty(roomIdToRemove, true);
        }
        if (hasMusicPartner() && musicPartner.equals(roomIdToRemove)) {
            musicPartner = null;
            resetSession();
        }
    }

    /**
     * Adds a "you left" notice to the room's thread with the current song attached; the thread
     * must exist. The content type is set twice, and the later value 4 is the one kept.
     */
    private ChatMessage createLeaveMessage(MessageBusiness msgBusiness, String userMsisdn) {
        Resources res = app.getResources();
        ThreadModel thread = msgBusiness.findRoomThread(roomId);
        ChatMessage leaveMsg = new ChatMessage();
        leaveMsg.setPacketId(PacketIdGenerator.getInstance().generatePacketId());
        leaveMsg.setSender(userMsisdn);
        leaveMsg.setReceiver(roomId);
        leaveMsg.setThreadId(thread.getId());
        leaveMsg.setDirectionCode(1);
        leaveMsg.setChatMode(1);
        leaveMsg.setContentType(7);
        leaveMsg.setDirection(MessageConstants.MessageDirection.send);
        leaveMsg.setStatus(1);
        leaveMsg.setTime(new Date().getTime());
        leaveMsg.setContentType(4);
        leaveMsg.setType(MessageConstants.MessageType.notification);
        leaveMsg.setMessageContent(MessageActionType.leaveMusic.name());
        leaveMsg.setOrder(-2L);
        leaveMsg.setMedia(currentMedia);
        leaveMsg.setBody(res.getString(com.natcom.superapp.R.string.left_music_room_you));
        msgBusiness.prepareSendMessage(thread, 0, leaveMsg);
        return leaveMsg;
    }

    /**
     * Mode 0 offers the room's playlist. Any other mode ends a running room-playlist session and
     * leaves room mode.
     */
    public void updateRoomPlaylist(ThreadModel thread) {
        mediaList = thread.getMedias();
        roomName = thread.getMediaUrl();
        if (thread.getThreadMode() == 0) {
            confirmRoomPlaylist(thread, mediaList);
        } else {
            if (isRoomMode() && sessionActive) {
                resetSession();
            }
            isRoomMode = false;
        }
    }

    /**
     * The room number is the part of d() before "@", trimmed; for example "room1@server" gives
     * "room1". Unknown rooms are skipped.
     */
    public void updateRoomMemberCount(v presence) {
        String roomNumber = presence.d().split("@")[0].trim();
        int memberCount = presence.L();
        ThreadModel thread = app.getMessageBusiness().findRoomThread(roomNumber);
        if (thread != null) {
            thread.setMemberCount(memberCount);
            setRoomThreadDirty(roomNumber, false);
        }
    }

    /**
     * Starts a single room song: the room owner becomes musicPartner, the message's session id
     * goes to sessionIdCache, and the song plays. The message is then handed on for display. A
     * message with no readable song changes nothing.
     */
    private void playRoomMusic(ThreadModel thread, ChatMessage message) {
        MediaModel media = message.getMediaModel(this);
        if (media == null) {
            return;
        }
        String musicSessionId = message.getMusicSessionId();
        startNewSession(thread.getOwnerNumber(), musicSessionId);
        sessionActive = true;
        isRoomMode = false;
        roomCode = message.getRoomCode();
        setCurrentMedia(media);
        if (app.getMusicPlayer() != null) {
            app.getMusicPlayer().loadAndPlay(media);
        }
        app.getMessageBusiness().handleNewMessage(app, thread, message, 3);
    }

    /**
     * The notice is built with roomId as sender and this user as receiver, and it goes through the
     * incoming-message path, so it appears in the thread like a message from the partner.
     */
    private void insertMusicNotifyMessage(MessageBusiness msgBusiness, ThreadModel thread, String msgBody) {
        String myNumber = app.getAccountManager().getMsisdn();
        ChatMessage message = new SimpleMessage(thread, roomId, myNumber);
        message.setPacketId(PacketIdGenerator.getInstance().generatePacketId(thread.getThreadType(), null));
        message.setContentType(4);
        message.setType(MessageConstants.MessageType.notification);
        message.setOrder(-2L);
        message.setMedia(currentMedia);
        message.setBody(msgBody);
        msgBusiness.handleNewMessage(app, thread, message, thread.getThreadType());
    }

    /**
     * Plays the list from index 0 with repeat mode 0 under room mode. sessionIdCache stays null,
     * because a playlist has no session id.
     */
    private void confirmPlaylistPlay(String ownerNumber, ArrayList<MediaModel> playlist) {
        startNewSession(ownerNumber, null);
        sessionActive = true;
        isRoomMode = true;
        sessionIdCache = null;
        if (app.getMusicPlayer() != null) {
            app.getMusicPlayer().setPlaylist(playlist, 0);
            app.getMusicPlayer().setRepeatMode(0);
            app.getMusicPlayer().playSong(false, 0);
        }
    }

    public void setCurrentMediaAndNotify(MediaModel media) {
        currentMedia = media;
        notifyMusicChanged();
    }

    public void saveMediaList(ArrayList<MediaModel> list) {
        mediaStore.insertListMedia(list);
    }

    /**
     * Ends the waiting part of a one-to-one session only when the leave names the current session
     * id. roomId stays set.
     */
    public void onMusicRoomLeft(String sessionId, ThreadModel thread) {
        if (!TextUtils.isEmpty(posterNumber) && !TextUtils.isEmpty(roomId) && posterNumber.equals(sessionId)) {
            stopPingPong();
            clearPendingMusic();
        }
    }

    /**
     * Every ping gets a pong with the given status; only an "available" status restarts the pong
     * miss count.
     */
    public void replyMusicPong(String from, String to, a0.b_2 status) {
        app.getXmppManager().sendMusicStatus(from, to, status, z.b_2.music_pong);
        if (status == a0.b_2.available) {
            pongFailCount = 0;
        }
    }

    /**
     * Only one timer runs: a new call cancels the old one. Because the interval equals the
     * timeout, onTick does no useful work and onFinish fires once after the timeout.
     */
    public void startTimerReceiveResponse(final a0.a_2 action, final String packetId, int timeout) {
        cancelResponseTimer();
        Logger.debug(TAG, "startTimerReceiveResponse");
        long millis = timeout;
        responseTimer = new CountDownTimer(millis, millis) {
            @Override
            public void onFinish() {
                Logger.debug(TAG, "End timer ============================> " + packetId);
                // A timed-out change request is taken out and reported through onSessionAccepted,
                // unless an answer already took it. A timed-out invite turns its message into "not
                // sent".
                if (action == a0.a_2.change) {
                    a0 request = getPendingRequest(packetId);
                    if (request != null) {
                        notifyListenersResponse(request);
                    }
                } else if (action == a0.a_2.invite) {
                    cancelShareMusicInvite(packetId);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * Handles only thread type 0, and only when the last message is a pending invite (inviteShareMusic). The
     * saved thread id is cleared so restoreLastSentMusic will not revive it.
     */
    public void cancelMusicInvite(ThreadModel thread) {
        if (thread.getThreadType() != 0) {
            return;
        }
        MessageBusiness msgBusiness = app.getMessageBusiness();
        Resources res = app.getResources();
        ChatMessage lastMessage = app.getMessageBusiness().getLatestMessage(thread);
        if (lastMessage != null && lastMessage.getMessageType() == MessageConstants.MessageType.inviteShareMusic) {
            saveLastThreadId(-1);
            lastMessage.setDuration(0);
            CountDownManager.getInstance(app).stopCountDown(lastMessage);
            lastMessage.setState(2);
            lastMessage.setBody(String.format(res.getString(com.natcom.superapp.R.string.invite_share_music_canceled),
                    res.getString(com.natcom.superapp.R.string.you)));
            lastMessage.setMessageContent(String.format(res.getString(com.natcom.superapp.R.string.invite_share_music_canceled),
                    TextHelper.formatName(res.getString(com.natcom.superapp.R.string.you))));
            msgBusiness.notifyMessageChanged(lastMessage);
            msgBusiness.saveMessage(lastMessage);
            // The leave uses the session fields, so it must precede resetSessionMusic.
            app.getXmppManager().sendLeaveMusic(roomId, posterNumber, thread);
            resetSessionMusic();
        }
    }

    /**
     * isCheckNews decides where the result goes (invite lists or the board), isReload decides how
     * a failure is reported, and isConfide picks the board and endpoint. isFirstLoad is not read.
     */
    public void requestStrangerMusicList(final boolean isCheckNews, boolean isFirstLoad, final boolean isReload, final boolean isConfide) {
        String requestTag;
        if (isCheckNews) {
            requestTag = isConfide ? "TAG_CONFIDE_STRANGER_CHECK_NEWS" : "TAG_MUSIC_STRANGER_CHECK_NEWS";
        } else {
            requestTag = isConfide ? "TAG_CONFIDE_STRANGER_LIST" : "TAG_MUSIC_STRANGER_LIST";
        }
        // Each mode and purpose has its own tag. Cancelling the old request under that tag leaves
        // only the newest request to answer.
        VolleyRequestManager.getInstance(app).cancelPendingRequests(requestTag);
        userProfile = app.getAccountManager().getUserInfo();
        if (NetworkUtils.isConnected(app)) {
            // Without network, without a valid profile, or with rooms blocked, the request is not
            // sent and the code falls through to the -2 report at the end.
            if (userProfile != null && userProfile.isValid() && !app.getAccountManager().isRoomBlocked()) {
                if (!isCheckNews)
                    notifyListenersLoaded();
                final long requestStartTime = System.currentTimeMillis();
                String url = buildGetStrangerListUrl("-1", isConfide);
                StringRequest request = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String rawResponse) {
                                long elapsed = System.currentTimeMillis() - requestStartTime;
                                String decrypted = SecurityHelper.decrypt(rawResponse, userProfile.getSecurityKey());
                                Logger.info(TAG, "decryptResponse: " + decrypted);
                                int responseCode = -1;
                                try {
                                    JSONObject json = new JSONObject(decrypted);
                                    responseCode = json.optInt("code", -1);
                                    final String logTag = isConfide ? "STRANGER_GET_LIST_STRAGER_TALK" : "STRANGER_GET_LIST_STRAGER_MUSIC";
                                    LogUploader.getInstance(app).insertLog(logTag, String.valueOf(elapsed), String.valueOf(requestStartTime), String.valueOf(responseCode));
                                    // Only code 200 updates the group filter and banner url. A
                                    // missing "banner" key sets the url to an empty string rather
                                    // than keeping the old value.
                                    if (responseCode == 200) {
                                        if (json.has("groupId")) {
                                            int newGroupId = json.getInt("groupId");
                                            Logger.info(TAG, "filterGroupId: " + newGroupId);
                                            updateGroupFilter(newGroupId);
                                        }
                                        if (json.has("banner")) {
                                            strangerMusicBannerUrl = json.getString("banner");
                                        } else {
                                            strangerMusicBannerUrl = "";
                                        }
                                        Logger.info(TAG, "strangerMusicBannerUrl: " + strangerMusicBannerUrl);
                                        ArrayList<StrangerInfo> strangerList = parseStrangerList(json, isConfide);
                                        ArrayList<StickyBanner> bannerList = parseStickyBannerList(json);
                                        // A check-news result replaces the invite lists only when
                                        // isStrangerListNewer agrees. The board on screen is left
                                        // untouched either way.
                                        if (isCheckNews) {
                                            if (isStrangerListNewer(strangerList, isConfide)) {
                                                if (isConfide)
                                                    confideInviteList = strangerList;
                                                else
                                                    musicInviteList = strangerList;
                                                StrangerMusicManager.this.bannerList = bannerList;
                                                notifyListenersStrangerMode(true);
                                            } else {
                                                notifyListenersStrangerMode(false);
                                            }
                                        } else {
                                            if (isConfide)
                                                strangerConfideList = strangerList;
                                            else
                                                strangerMusicList = strangerList;
                                            stickyBannerList = bannerList;
                                            if (isConfide) {
                                                notifyListenersStrangerUpdate(strangerList, bannerList);
                                            } else {
                                                notifyListenersStrangerList(strangerList, bannerList);
                                            }
                                        }
                                    } else if (isCheckNews) {
                                        notifyListenersStrangerMode(false);
                                    } else if (isReload) {
                                        resetStrangerLists(responseCode);
                                    } else {
                                        notifyListenersError(responseCode);
                                    }
                                } catch (Exception e) {
                                    Logger.error(TAG, "Exception", e);
                                    if (isCheckNews) {
                                        notifyListenersStrangerMode(false);
                                    } else if (isReload) {
                                        resetStrangerLists(responseCode);
                                    } else {
                                        notifyListenersError(responseCode);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.error(TAG, "VolleyError", error);
                                long elapsed = System.currentTimeMillis() - requestStartTime;
                                final String logTag = isConfide ? "STRANGER_GET_LIST_STRAGER_TALK" : "STRANGER_GET_LIST_STRAGER_MUSIC";
                                LogUploader.getInstance(app).insertLog(
                                        logTag,
                                        String.valueOf(elapsed),
                                        String.valueOf(requestStartTime),
                                        ReportStatus.ERROR_TIMEOUT.getValue()
                                );
                                if (isCheckNews) {
                                    notifyListenersStrangerMode(false);
                                } else if (isReload) {
                                    resetStrangerLists(-1);
                                } else {
                                    notifyListenersError(-1);
                                }
                            }
                        });
                VolleyRequestManager.getInstance(app).addToRequestQueue(request, requestTag, false);
                return;
            }
        }
        // The -2 report for the offline or invalid-profile case.
        if (isReload) {
            resetStrangerLists(-2);
        } else {
            notifyListenersError(-2);
        }
    }

    /**
     * Asks for the page after lastStrangerId and appends it to the board. -1 means there is no
     * next page and is reported as -2, like being offline.
     */
    public void requestStrangerListMore(long lastStrangerId, final boolean isConfideMode) {
        String requestTag;
        if (isConfideMode) {
            requestTag = "TAG_CONFIDE_STRANGER_LIST";
        } else {
            requestTag = "TAG_MUSIC_STRANGER_LIST";
        }
        VolleyRequestManager.getInstance(app).cancelPendingRequests(requestTag);
        userProfile = app.getAccountManager().getUserInfo();
        if (lastStrangerId == -1L || !NetworkUtils.isConnected(app)) {
            notifyListenersError(-2);
            return;
        }
        if (userProfile == null || !userProfile.isValid()) {
            notifyListenersError(-2);
            return;
        }
        String url = buildGetStrangerListUrl(String.valueOf(lastStrangerId), isConfideMode);
        final long startTime = System.currentTimeMillis();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String rawResponse) {
                        long elapsed = System.currentTimeMillis() - startTime;
                        String decrypted = SecurityHelper.decrypt(rawResponse, userProfile.getSecurityKey());
                        Logger.info(TAG, "decryptResponse: " + decrypted);
                        int code = -1;
                        try {
                            JSONObject json = new JSONObject(decrypted);
                            code = json.optInt("code", -1);
                            final String logTag = isConfideMode ? "STRANGER_GET_LIST_STRAGER_TALK" : "STRANGER_GET_LIST_STRAGER_MUSIC";
                            LogUploader.getInstance(app).insertLog(
                                    logTag,
                                    String.valueOf(elapsed),
                                    String.valueOf(startTime),
                                    String.valueOf(code)
                            );
                            if (code == 200) {
                                if (json.has("groupId")) {
                                    int newGroupId = json.getInt("groupId");
                                    updateGroupFilter(newGroupId);
                                }
                                if (json.has("banner")) {
                                    strangerMusicBannerUrl = json.getString("banner");
                                } else {
                                    strangerMusicBannerUrl = "";
                                }
                                ArrayList<StrangerInfo> strangerList = parseStrangerList(json, isConfideMode);
                                // An empty page leaves the list as it is, but listeners are still
                                // told, so screens can stop loading.
                                if (!strangerList.isEmpty()) {
                                    if (isConfideMode) {
                                        strangerConfideList.addAll(strangerList);
                                    } else {
                                        strangerMusicList.addAll(strangerList);
                                    }
                                }
                                notifyListenersLoadMore(isConfideMode ? strangerConfideList : strangerMusicList, strangerList, isConfideMode);
                            } else {
                                notifyListenersError(code);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "Exception", e);
                            notifyListenersError(code);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "VolleyError", error);
                long elapsed = System.currentTimeMillis() - startTime;
                final String logTag = isConfideMode ? "STRANGER_GET_LIST_STRAGER_TALK" : "STRANGER_GET_LIST_STRAGER_MUSIC";
                LogUploader.getInstance(app).insertLog(
                        logTag,
                        String.valueOf(elapsed),
                        String.valueOf(startTime),
                        ReportStatus.ERROR_TIMEOUT.getValue()
                );
                notifyListenersError(-1);
            }
        });
        VolleyRequestManager.getInstance(app).addToRequestQueue(stringRequest, requestTag, false);
    }

    /**
     * Posts the chosen song to the music board. On 200, the user's own entry is put at the top of
     * the board and a waiting session starts from it. The callback always receives the music
     * board.
     */
    public void postStrangerMusic(final MediaModel selectedMusic, final StrangerPostCallback listener) {
        userProfile = app.getAccountManager().getUserInfo();
        if (!NetworkUtils.isConnected(app) || userProfile == null || !userProfile.isValid()) {
            listener.onPostFailed(-2);
            return;
        }
        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.POST_STRANGER_MUSIC);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String rawResponse) {
                        Logger.debug(TAG, "response: " + rawResponse);
                        String decrypted = SecurityHelper.decrypt(rawResponse, userProfile.getSecurityKey());
                        Logger.info(TAG, "decryptResponse: " + decrypted);
                        int code = -1;
                        try {
                            JSONObject json = new JSONObject(decrypted);
                            code = json.optInt("code", -1);
                            if (code == 200) {
                                StrangerInfo newStranger = new StrangerInfo();
                                newStranger.setType(1);
                                newStranger.setPosterNumber(userProfile.getMsisdn());
                                newStranger.setName(userProfile.getName());
                                newStranger.setAvatar(userProfile.getAvatarChangeTime());
                                newStranger.setRoomType(0);
                                newStranger.setStatus(5);
                                if (json.has("sessionId"))
                                    newStranger.setSessionId(json.getString("sessionId"));
                                if (json.has("groupId"))
                                    groupId = json.getInt("groupId");
                                if (json.has("roomId"))
                                    newStranger.setRoomId(json.getLong("roomId"));
                                newStranger.setMedia(selectedMusic);
                                // addStrangerToTop runs before applyStrangerRoom, so the board
                                // already shows the post when the session timeout starts.
                                addStrangerToTop(newStranger, false);
                                applyStrangerRoom(newStranger);
                                listener.onPostSucceeded(strangerMusicList, false);
                                LuckyWheelManager.getInstance(app).doMission(0);
                            } else {
                                listener.onPostFailed(code);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "JSONException:", e);
                            listener.onPostFailed(code);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "VolleyError", error);
                listener.onPostFailed(-1);
            }
        }) {
            // Volley calls this when it builds the body, so the timestamp is the send time. The
            // signed string joins the number, user JSON, song JSON, country, group filter, key and
            // time in this order, and the server must join them the same way.
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long now = TimeHelper.getCurrentTime();
                String posterInfoJson = buildUserInfoJson(userProfile);
                String songInfoJson = buildSongInfoJson(selectedMusic);
                int groupIdParam = getGroupFilter();
                String rawSec = userProfile.getMsisdn() + posterInfoJson + songInfoJson + userProfile.getCountryCode() + groupIdParam + userProfile.getSecurityKey() + now;
                String security = SecurityHelper.sign(app, rawSec, userProfile.getSecurityKey());
                HashMap<String, String> params = new HashMap<>();
                params.put("posterInfo", posterInfoJson);
                params.put("songInfo", songInfoJson);
                params.put("countryCode", userProfile.getCountryCode());
                params.put("groupId", String.valueOf(groupIdParam));
                params.put("timestamp", String.valueOf(now));
                params.put("security", security);
                Logger.debug(TAG, "param: " + params.toString());
                return params;
            }
        };
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, false);
    }

    /**
     * Same flow as postStrangerMusic for a text post. The entry type is 3 and the returned session
     * id is kept in strangerSessionId, but no music session starts.
     */
    public void postStrangerConfide(final String confideText, final StrangerPostCallback listener) {
        // Fetch user profile
        userProfile = app.getAccountManager().getUserInfo();
        if (!NetworkUtils.isConnected(app) || userProfile == null || !userProfile.isValid()) {
            listener.onPostFailed(-2);
            return;
        }
        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.POST_STRANGER_CONFIDE);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String rawResponse) {
                        Logger.debug(TAG, "response: " + rawResponse);
                        String decrypted = SecurityHelper.decrypt(rawResponse, userProfile.getSecurityKey());
                        Logger.info(TAG, "decryptResponse: " + decrypted);
                        int code = -1;
                        try {
                            JSONObject json = new JSONObject(decrypted);
                            code = json.optInt("code", -1);
                            if (code == 200) {
                                StrangerInfo newStranger = new StrangerInfo();
                                newStranger.setType(3);
                                newStranger.setPosterNumber(userProfile.getMsisdn());
                                newStranger.setName(userProfile.getName());
                                newStranger.setAvatar(userProfile.getAvatarChangeTime());
                                newStranger.setRoomType(0);
                                newStranger.setStatus(5);
                                if (json.has("sessionId")) {
                                    String sesId = json.getString("sessionId");
                                    newStranger.setSessionId(sesId);
                                    strangerSessionId = sesId;
                                }
                                if (json.has("groupId"))
                                    groupId = json.getInt("groupId");
                                if (json.has("roomId"))
                                    newStranger.setRoomId(json.getLong("roomId"));
                                newStranger.setContent(confideText);
                                addStrangerToTop(newStranger, true);
                                listener.onPostSucceeded(strangerConfideList, true);
                            } else {
                                listener.onPostFailed(code);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "JSONException:", e);
                            listener.onPostFailed(code);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "VolleyError", error);
                listener.onPostFailed(-1);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long now = TimeHelper.getCurrentTime();
                String posterInfo = buildUserInfoJson(userProfile);
                int groupIdParam = getGroupFilter();
                String rawSecurity = userProfile.getMsisdn() + posterInfo + confideText
                                + userProfile.getCountryCode() + groupIdParam + userProfile.getSecurityKey() + now;
                String security = SecurityHelper.sign(app, rawSecurity, userProfile.getSecurityKey());
                HashMap<String, String> params = new HashMap<>();
                params.put("posterInfo", posterInfo);
                params.put("status", confideText);
                params.put("countryCode", userProfile.getCountryCode());
                params.put("groupId", String.valueOf(groupIdParam));
                params.put("timestamp", String.valueOf(now));
                params.put("security", security);
                Logger.debug(TAG, "param: " + params.toString());
                return params;
            }
        };
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, false);
    }

    /**
     * On 200 the entry is marked accepted (status 10) with this user as acceptor, and a thread is
     * created. The music path also sends the accept message and starts the session with ping.
     */
    public void acceptStranger(final StrangerInfo entry, final StrangerAcceptCallback listener, final boolean isConfide) {
        userProfile = app.getAccountManager().getUserInfo();
        if (!NetworkUtils.isConnected(app) || userProfile == null || !userProfile.isValid()) {
            listener.onAcceptFailed(-2, entry.getPosterName(), isConfide);
            return;
        }
        String url;
        if (isConfide) {
            url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.ACCEPT_STRANGER_CONFIDE);
        } else {
            url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.ACCEPT_STRANGER_MUSIC);
        }
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String rawResponse) {
                        Logger.debug(TAG, "response: " + rawResponse);
                        String decrypted = SecurityHelper.decrypt(rawResponse, userProfile.getSecurityKey());
                        Logger.info(TAG, "acceptRoomStranger decryptResponse: " + decrypted);
                        int code = -1;
                        try {
                            JSONObject json = new JSONObject(decrypted);
                            code = json.optInt("code", -1);
                            if (code == 200) {
                                String responseSessionId = json.optString("sessionId");
                                entry.setSessionId(responseSessionId);
                                entry.setStatus(10);
                                entry.setAcceptorNumber(userProfile.getMsisdn());
                                entry.setAcceptorName(userProfile.getName());
                                entry.setAcceptorAvatar(userProfile.getAvatarChangeTime());
                                ThreadModel threadModel = isConfide
                                        ? processAcceptStrangerConfide(entry)
                                        : processAcceptedStrangerMusic(entry);
                                listener.onAcceptSucceeded(threadModel, entry, isConfide);
                                if (!isConfide) {
                                    LuckyWheelManager.getInstance(app).doMission(0);
                                } else {
                                    LuckyWheelManager.getInstance(app).doMission(28);
                                }
                            } else if (code == 100 || code == 0) {
                                strangerMusicList.remove(entry);
                                listener.onAcceptFailed(code, entry.getPosterName(), isConfide);
                            } else if (code == 205) {
                                JSONObject roomJson = json.optJSONObject("roomInfo");
                                if (roomJson != null) {
                                    StrangerInfo updated = new StrangerInfo();
                                    updated.parseFromJson(roomJson, isConfide);
                                    String newSessionId = json.optString("sessionId");
                                    entry.setSessionId(newSessionId);
                                    entry.setStatus(10);
                                    entry.setAcceptorNumber(updated.getAcceptorNumber());
                                    entry.setAcceptorName(updated.getAcceptorName());
                                    entry.setAcceptorAvatar(updated.getAcceptorAvatar());
                                    entry.setRoomName(updated.getRoomName());
                                    entry.setAcceptorBirthday(updated.getAcceptorBirthday());
                                }
                                listener.onAcceptFailed(code, entry.getPosterName(), isConfide);
                            } else {
                                listener.onAcceptFailed(code, entry.getPosterName(), isConfide);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "JSONException:", e);
                            listener.onAcceptFailed(code, entry.getPosterName(), isConfide);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "VolleyError", error);
                listener.onAcceptFailed(-1, entry.getPosterName(), isConfide);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long now = TimeHelper.getCurrentTime();
                String acceptorInfo = buildUserInfoJson(userProfile);
                int groupIdParam = getGroupFilter();
                String rawSec = userProfile.getMsisdn()
                        + acceptorInfo
                        + entry.getSessionId()
                        + userProfile.getCountryCode()
                        + groupIdParam
                        + userProfile.getSecurityKey()
                        + now;
                String security = SecurityHelper.sign(app, rawSec, userProfile.getSecurityKey());
                HashMap<String, String> params = new HashMap<>();
                params.put("acceptorInfo", acceptorInfo);
                params.put("sessionId", entry.getSessionId());
                params.put("countryCode", userProfile.getCountryCode());
                params.put("groupId", String.valueOf(groupIdParam));
                params.put("timestamp", String.valueOf(now));
                params.put("security", security);
                Logger.debug(TAG, "params: " + params.toString());
                return params;
            }
        };
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, false);
    }

    /**
     * Offline or with an invalid profile, it fails with -1 at once, unlike the -2 the post and
     * accept calls use. The listener may be null in the callbacks but not in that first check.
     */
    public void cancelStranger(final String sessionIdToCancel, final StrangerCancelCallback listener, final boolean isConfide) {
        userProfile = app.getAccountManager().getUserInfo();
        if (!NetworkUtils.isConnected(app) || userProfile == null || !userProfile.isValid()) {
            listener.onCancelFailed(-1);
            return;
        }
        String url;
        if (isConfide) {
            url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.CANCEL_STRANGER_CONFIDE);
        } else {
            url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.CANCEL_STRANGER_MUSIC);
        }
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String rawResponse) {
                        Logger.debug(TAG, "response: " + rawResponse);
                        String decrypted = SecurityHelper.decrypt(rawResponse, userProfile.getSecurityKey());
                        Logger.info(TAG, "decryptResponse: " + decrypted);
                        int code = -1;
                        try {
                            code = new JSONObject(decrypted).optInt("code", -1);
                            // 100 means the post no longer exists, so it is treated like a
                            // successful cancel. The waiting state and this user's unaccepted
                            // entry are cleared.
                            if (code == 200 || code == 100) {
                                clearStrangerSessionId();
                                clearSessionTimer();
                                removeStrangerItem(userProfile.getMsisdn(), isConfide);
                                if (listener != null)
                                    listener.onResponse();
                            } else {
                                if (listener != null)
                                    listener.onCancelFailed(code);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "Exception", e);
                            if (listener != null)
                                listener.onCancelFailed(code);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "VolleyError", error);
                if (listener != null)
                    listener.onCancelFailed(-1);
            }
        }) {
            // Signs with the groupId field kept from the last post, not with groupFilter.
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long now = TimeHelper.getCurrentTime();
                String rawSec = userProfile.getMsisdn() + sessionIdToCancel + userProfile.getCountryCode()
                        + groupId + userProfile.getSecurityKey() + now;
                String security = SecurityHelper.sign(app, rawSec, userProfile.getSecurityKey());
                HashMap<String, String> params = new HashMap<>();
                params.put("poster", userProfile.getMsisdn());
                params.put("sessionId", sessionIdToCancel);
                params.put("countryCode", userProfile.getCountryCode());
                params.put("groupId", String.valueOf(groupId));
                params.put("timestamp", String.valueOf(now));
                params.put("security", security);
                Logger.debug(TAG, "param: " + params.toString());
                return params;
            }
        };
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, false);
    }

    /**
     * Uses userProfile as the last HTTP call left it, so one of the request methods must have run
     * first. Status 15 marks the joined room, and a reinvite message is sent in the new thread.
     */
    public void joinStrangerRoom(StrangerInfo room, RoomJoinCallback listener) {
        room.setStatus(15);
        room.setAcceptorNumber(userProfile.getMsisdn());
        room.setAcceptorName(userProfile.getName());
        room.setAcceptorAvatar(userProfile.getAvatarChangeTime());
        room.setAcceptorBirthday(userProfile.getBirthday());
        room.setAcceptorGender(userProfile.getGender());
        schedulerHelper = app.getSchedulerHelper();
        ThreadModel threadModel = schedulerHelper.createThreadFromStranger(room);
        MessageBusiness msgBiz = app.getMessageBusiness();
        sendStrangerReinvite(msgBiz, threadModel, room);
        expireTime = -1L;
        listener.onRoomJoined(threadModel);
    }


    /**
     * Returns null for a missing or invalid user or a missing key. An empty name falls back to the
     * number, optional fields are added only when non-empty, hideStrangleHistory is always 0 and a
     * null operator becomes an empty string.
     */
    public String buildUserInfoJson(UserInfo2 user) {
        if (user == null || !user.isValid())
            return null;
        String securityKey = user.getSecurityKey();
        if (TextUtils.isEmpty(securityKey))
            return null;
        try {
            JSONObject json = new JSONObject();
            json.put("msisdn", user.getMsisdn());
            String displayName = user.getName();
            if (TextUtils.isEmpty(displayName))
                displayName = user.getMsisdn();
            json.put("name", displayName);
            if (!TextUtils.isEmpty(user.getAvatarChangeTime())) {
                json.put("lastChangeAvatar", user.getAvatarChangeTime());
            }
            if (!TextUtils.isEmpty(user.getBirthday())) {
                json.put("birthdayStr", user.getBirthday());
            }
            if (!TextUtils.isEmpty(user.getStatusText())) {
                json.put("status", user.getStatusText());
            }
            json.put("gender", user.getGender());
            int hideHistory = 0;
            json.put("hideStrangleHistory", hideHistory);
            json.put("locationId", app.getAccountManager().getLocationId());
            String operator = app.getAccountManager().getOperator();
            if (operator == null) {
                operator = "";
            }
            json.put("currOperator", operator);
            return json.toString();
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return null;
    }

    /**
     * A missing "listRoom" key gives an empty list. Each item is read by StrangerInfo for the
     * given mode.
     */
    private ArrayList<StrangerInfo> parseStrangerList(JSONObject json, boolean isConfide) throws JSONException {
        ArrayList<StrangerInfo> strangerList = new ArrayList<>();
        if (json.has("listRoom")) {
            JSONArray listArray = json.getJSONArray("listRoom");
            int count = listArray.length();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    JSONObject itemJson = listArray.getJSONObject(i);
                    StrangerInfo info = new StrangerInfo();
                    info.parseFromJson(itemJson, isConfide);
                    strangerList.add(info);
                }
            }
        }
        return strangerList;
    }

    /**
     * Like parseStrangerList, for "listStickyBanner".
     */
    private ArrayList<StickyBanner> parseStickyBannerList(JSONObject json) throws JSONException {
        ArrayList<StickyBanner> bannerList = new ArrayList<>();
        if (json.has("listStickyBanner")) {
            JSONArray bannerArray = json.getJSONArray("listStickyBanner");
            Logger.info(TAG, "listStickyBanner" + bannerArray.toString());
            int count = bannerArray.length();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    JSONObject item = bannerArray.getJSONObject(i);
                    StickyBanner banner = new StickyBanner();
                    banner.fromJson(item);
                    bannerList.add(banner);
                }
            }
        }
        return bannerList;
    }

    /**
     * Makes this user's new post the waiting session: posterNumber holds its session id, and
     * expireTime is set to now, which makes hasStrangerTimeout true.
     */
    private void applyStrangerRoom(StrangerInfo room) {
        this.posterNumber = room.getSessionId();
        this.currentMedia = room.getMedia();
        this.expireTime = TimeHelper.getCurrentTime();
        this.sessionActive = false;
        this.isSessionPaused = false;
    }

    /**
     * This user's older entry on the board is dropped, so each poster appears once. The new one
     * goes first. Trace: [A, B(me), C] becomes [me', A, C].
     */
    private void addStrangerToTop(StrangerInfo room, boolean isConfide) {
        ArrayList<StrangerInfo> targetList;
        if (isConfide) {
            targetList = strangerConfideList;
        } else {
            targetList = strangerMusicList;
        }
        if (!targetList.isEmpty()) {
            int size = targetList.size();
            for (int i = 0; i < size; i++) {
                StrangerInfo existing = targetList.get(i);
                if (existing.getPosterNumber() != null && existing.getPosterNumber().equals(room.getPosterNumber())) {
                    // break follows remove at once, so the loop never reads an index the removal
                    // shifted.
                    targetList.remove(i);
                    break;
                }
            }
            targetList.add(0, room);
        } else {
            targetList.add(room);
        }
    }

    /**
     * Builds the accepted notice as an invite-type message in state 1, with no countdown running
     * for it. It is sent over the chat connection only when it was stored.
     */
    public void sendStrangerAccepted(MessageBusiness msgBusiness, ThreadModel thread, StrangerInfo room) {
        Resources res = app.getResources();
        String myNumber = app.getAccountManager().getMsisdn();
        ChatMessage message = new SimpleMessage(thread, myNumber, room.getPosterNumber());
        message.setPacketId(PacketIdGenerator.getInstance().generatePacketId(thread.getThreadType(),
                z.b_2.music_stranger_accept.toString()));
        message.setType(MessageConstants.MessageType.inviteShareMusic);
        message.setDirection(MessageConstants.MessageDirection.send);
        message.setContentType(7);
        message.setOrder(-2L);
        message.setMedia(room.getMedia());
        message.setRoomCode(room.getSessionId());
        message.setDuration(0);
        CountDownManager.getInstance(app).stopCountDown(message);
        message.setState(1);
        String body = String.format(res.getString(com.natcom.superapp.R.string.stranger_music_acceptor_accepted), room.getPosterName());
        String contentText = String.format(res.getString(com.natcom.superapp.R.string.stranger_music_acceptor_accepted), TextHelper.formatName(room.getPosterName()));
        message.setBody(body);
        message.setMessageContent(contentText);
        message.setDuration(1);
        boolean inserted = msgBusiness.prepareSendMessage(thread, 0, message);
        if (inserted) {
            msgBusiness.notifyMessageChanged(message);
            app.getXmppManager().sendStrangerMessage(message, room, thread, z.b_2.music_stranger_accept);
        }
    }

    /**
     * Turns a failure code into text. For 205 the poster's name is used, but a null name falls
     * back to the generic text, as do unknown codes.
     */
    public String getStrangerErrorMessage(int errorCode, String posterName, boolean isConfide) {
        Resources res = app.getResources();
        switch (errorCode) {
            case -2:
                return res.getString(com.natcom.superapp.R.string.error_internet_disconnect);
            case 0:
                return res.getString(com.natcom.superapp.R.string.e0_error_stranger_music_cancel);
            case 401:
                return res.getString(com.natcom.superapp.R.string.e401_unauthorized);
            case 100:
                return res.getString(com.natcom.superapp.R.string.e100_error_stranger_music_not_found);
            case 101:
                return res.getString(com.natcom.superapp.R.string.e101_error_stranger_music_no_permission);
            case 205:
                if (posterName == null) {
                    return res.getString(com.natcom.superapp.R.string.e601_error_but_undefined);
                }
                if (isConfide) {
                    return String.format(res.getString(com.natcom.superapp.R.string.e205_error_stranger_confider_accepted), posterName);
                }
                return String.format(res.getString(com.natcom.superapp.R.string.e205_error_stranger_music_accepted), posterName);
            case 206:
                return res.getString(com.natcom.superapp.R.string.e206_error_stranger_music_time_out);
            default:
                return res.getString(com.natcom.superapp.R.string.e601_error_but_undefined);
        }
    }

    // Newer when at least 3 received rooms have a larger id than the first one shown
    private boolean isStrangerListNewer(ArrayList<StrangerInfo> newList, boolean isConfide) {
        ArrayList<StrangerInfo> currentList;
        if (isConfide) {
            currentList = strangerConfideList;
        } else {
            currentList = strangerMusicList;
        }
        if (newList != null && !newList.isEmpty()) {
            if (currentList != null && !currentList.isEmpty()) {
                long firstId = currentList.get(0).getRoomId();
                Iterator<StrangerInfo> iterator = newList.iterator();
                int newerCount = 0;
                // The loop stops at the first entry that is not newer. Trace with 50 as the first
                // shown id: [60, 55, 52, 40] counts 3 and returns true, while [60, 45, 70] stops
                // at 45 with a count of 1 and returns false.
                while (iterator.hasNext() && iterator.next().getRoomId() > firstId) {
                    newerCount++;
                }
                return newerCount >= 3L;
            }
            return true;
        }
        return false;
    }

    /**
     * Only the music info and confide accepted types are read, from JSON under "info". The
     * matching room (same roomId) takes the new acceptor data in the invite list first, then on
     * the board. Screens are told only when the board had the room.
     */
    public void handleRoomInfoUpdate(v presence, v.b_2 type) {
        String content = presence.Q();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (type == v.b_2.music_info || type == v.b_2.confide_accepted) {
            boolean isConfide = type == v.b_2.confide_accepted;
            try {
                StrangerInfo info = new StrangerInfo();
                JSONObject json = new JSONObject(content);
                if (json.has("info")) {
                    ArrayList<StrangerInfo> inviteList = isConfide ? confideInviteList : musicInviteList;
                    ArrayList<StrangerInfo> targetList = isConfide ? strangerConfideList : strangerMusicList;
                    info.parseFromJson(json.getJSONObject("info"), isConfide);
                    if (inviteList != null) {
                        for (StrangerInfo item : inviteList) {
                            if (item.getRoomId() == info.getRoomId()) {
                                copyRoomFields(item, info);
                                break;
                            }
                        }
                    }
                    if (targetList != null) {
                        for (StrangerInfo item : targetList) {
                            if (item.getRoomId() == info.getRoomId()) {
                                copyRoomFields(item, info);
                                notifyListenersRefreshed();
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.warn(TAG, "Exception", e);
            }
        }
    }

    /**
     * Copies just the acceptor fields and status; the post itself, song and session id stay as
     * they were.
     */
    private void copyRoomFields(StrangerInfo target, StrangerInfo source) {
        target.setAcceptorName(source.getAcceptorName());
        target.setAcceptorNumber(source.getAcceptorNumber());
        target.setAcceptorAvatar(source.getAcceptorAvatar());
        target.setAcceptorGender(source.getAcceptorGender());
        target.setAcceptorBirthday(source.getAcceptorBirthday());
        target.setStatus(source.getStatus());
    }

    /**
     * retryPendingSession must come first, while the old fields still describe the session it has
     * to end. Only then are the fields cleared and the room ids stored.
     */
    public void startNewSession(String roomIdParam, String sessionIdParam) {
        retryPendingSession();
        this.expireTime = -1L;
        this.posterNumber = null;
        this.roomId = null;
        this.confidePartner = null;
        app.getMusicPlayer().setShowing(false);
        this.isSessionPaused = false;
        setMusicPartner(roomIdParam);
        setSessionIdCache(sessionIdParam);
    }

    /**
     * The room number is the part of d() before "@". Its thread takes the new info text from m()
     * and is marked unchanged.
     */
    public void updateRoomThreadInfo(v presence) {
        String roomNumber = presence.d().split("@")[0].trim();
        String info = presence.m();
        ThreadModel thread = app.getMessageBusiness().findRoomThread(roomNumber);
        if (thread != null) {
            app.getMessageBusiness().updateThreadInfo(thread, info);
            setRoomThreadDirty(roomNumber, false);
        }
    }

    /**
     * An empty or null playlist ends any running room session. A non-empty one is skipped when
     * playback is turned off or the same owner's playlist is already playing. A waiting solo or
     * stranger session makes the user confirm first; otherwise it plays at once.
     */
    private void confirmRoomPlaylist(ThreadModel thread, ArrayList<MediaModel> playlist) {
        if (playlist != null && !playlist.isEmpty()) {
            if (AppSettings.getInstance(app).isPlaybackDisabled()) {
                return;
            }
            if (musicPartner != null && musicPartner.equals(thread.getOwnerNumber()) && isRoomMode) {
                return;
            }
            Resources res = app.getResources();
            if (isSoloRoomMusic()) {
                String soloUserName = app.getMessageBusiness().getDisplayName(roomId);
                showPlaylistDialog(thread, playlist,
                        String.format(res.getString(com.natcom.superapp.R.string.confirm_music_solo_in_room_playlist),
                                soloUserName, thread.getName()));
            } else if (hasStrangerTimeout()) {
                showPlaylistDialog(thread, playlist,
                        String.format(res.getString(com.natcom.superapp.R.string.confirm_music_stranger_in_room_playlist),
                                thread.getName()));
            } else {
                confirmPlaylistPlay(thread.getOwnerNumber(), playlist);
            }
            return;
        }
        if (musicPartner != null && sessionActive) {
            resetSession();
        }
    }

    /**
     * Needs a song and a session id in the message. A repeat of the playing session is ignored,
     * and a waiting solo or stranger session makes the user confirm first.
     */
    public void confirmRoomMusic(final ThreadModel thread, ChatMessage message) {
        MediaModel media = message.getMediaModel(this);
        String msgSessionId = message.getMusicSessionId();
        if (media == null || TextUtils.isEmpty(msgSessionId))
            return;
        // Check playback setting
        AppSettings settings = AppSettings.getInstance(app);
        if (settings.isPlaybackDisabled()) {
            return;
        }
        // Same session is already playing, no need to show dialog
        if (sessionIdCache != null && sessionIdCache.equals(msgSessionId)) {
            Logger.info(TAG, "playRoomMusic: cung sessionId");
            return;
        }
        Resources res = app.getResources();
        if (isSoloRoomMusic()) {
            MessageBusiness msgBiz = app.getMessageBusiness();
            String soloUserName = msgBiz.getDisplayName(roomId);
            String roomName = thread.getMediaUrl();
            String dialogMsg = String.format(res.getString(com.natcom.superapp.R.string.confirm_music_solo_in_room), soloUserName, roomName);
            showPlayRoomDialog(thread, message, dialogMsg);
        } else {
            if (hasStrangerTimeout()) {
                String roomName = thread.getMediaUrl();
                String dialogMsg = String.format(res.getString(com.natcom.superapp.R.string.confirm_music_stranger_in_room), roomName);
                showPlayRoomDialog(thread, message, dialogMsg);
            } else {
                playRoomMusic(thread, message);
            }
        }
    }

    /**
     * With no screen able to show a dialog, the song plays without asking.
     */
    private void showPlayRoomDialog(final ThreadModel thread, ChatMessage message, String dialogMsg) {
        final ResultCallback2<Object> callback = new ResultCallback2<Object>() {
            @Override
            public void onResult(Object payload) {
                try {
                    playRoomMusic(thread, (ChatMessage) payload);
                } catch (Exception ex) {
                    Logger.error(TAG, "Exception", ex);
                }
            }
        };
        boolean shown = showConfirm(dialogMsg, message, callback);
        if (!shown)
            playRoomMusic(thread, message);
    }

    /**
     * Asks the user on the screen in front to confirm; OK hands the payload to the callback.
     * Returns false when no screen can show the dialog.
     */
    private boolean showConfirm(String dialogMsg, Object payload, final ResultCallback2<Object> callback) {
        BaseSlidingFragmentActivity activity = app.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        Resources res = app.getResources();
        DialogHelper.getInstance().showConfirmDialog(activity, "", dialogMsg,
                res.getString(com.natcom.superapp.R.string.ok), res.getString(com.natcom.superapp.R.string.cancel),
                new OnViewObjectListener() {
                    @Override
                    public void onViewItemAction(View v, Object item, int position) {
                        // Whatever int the dialog passes, the payload goes to the callback.
                        callback.onResult(item);
                    }
                }, payload, 0);
        return true;
    }

    /**
     * The playlist itself is the dialog payload, so the callback casts it back to the list type.
     * With no screen, it plays without asking.
     */
    private void showPlaylistDialog(final ThreadModel thread, final ArrayList<MediaModel> playlist, String dialogMsg) {
        final String owner = thread.getOwnerNumber();
        final ResultCallback2<Object> callback = new ResultCallback2<Object>() {
            @Override
            public void onResult(Object result) {
                try {
                    confirmPlaylistPlay(owner, (ArrayList<MediaModel>) result);
                } catch (Exception ex) {
                    Logger.error(TAG, "Exception", ex);
                }
            }
        };
        boolean shown = showConfirm(dialogMsg, playlist, callback);
        if (!shown)
            confirmPlaylistPlay(owner, playlist);
    }

    /**
     * Decides whether a new share may start. Nothing running, or a room session, means go ahead
     * (after a reset). Sharing again with the current confide partner or active one-to-one partner
     * is cancelled. A still-waiting invite to the same partner gets a toast. Other conflicts ask
     * the user.
     */
    public void checkBeforeSendMusic(final BaseSlidingFragmentActivity activity, int shareType,
                                     final String targetId, String targetName, final DialogCallback listener) {
        String myNumber = app.getAccountManager().getMsisdn();
        if (myNumber.equals(targetId)) {
            activity.showToastRes(com.natcom.superapp.R.string.invite_not_send_me);
            return;
        }
        if (!isMusicSessionActive()) {
            listener.onConfirmed();
            return;
        }
        if (hasMusicPartner()) {
            resetSession();
            listener.onConfirmed();
            return;
        }
        if (hasConfidePartner()) {
            if (shareType == 1 && confidePartner.equals(targetId)) {
                listener.onCancelled();
            } else {
                resetSession();
                listener.onConfirmed();
            }
            return;
        }
        String existingPartner = getRoomId();
        // The same partner as the current one-to-one session: an active session cancels the new
        // share, while a waiting invite only shows a toast.
        if (!TextUtils.isEmpty(existingPartner) && existingPartner.equals(targetId)) {
            if (isSessionActive()) {
                listener.onCancelled();
            } else {
                String partnerName = app.getMessageBusiness().getDisplayName(existingPartner);
                String alreadyMsg = String.format(resources.getString(com.natcom.superapp.R.string.already_waiting_accept_music),
                        partnerName);
                activity.showToastWithDuration(alreadyMsg, Toast.LENGTH_LONG);
            }
            return;
        }
        else if (TextUtils.isEmpty(existingPartner) && !hasStrangerTimeout()) {
            resetSession();
            listener.onConfirmed();
            return;
        }
        // Fall back: show confirmation dialog about overwriting existing session
        String dialogMsg;
        if (!TextUtils.isEmpty(existingPartner)) {
            String existingPartnerName = app.getMessageBusiness().getDisplayName(existingPartner);
            if (shareType == 3) {
                dialogMsg = String.format(resources.getString(com.natcom.superapp.R.string.confirm_music_solo_in_room_playlist),
                        existingPartnerName, targetName);
            }
            else if (shareType == 5) {
                dialogMsg = String.format(resources.getString(com.natcom.superapp.R.string.stranger_music_warning_create_when_already_join),
                        existingPartnerName);
            }
            else {
                dialogMsg = String.format(resources
                                .getString(com.natcom.superapp.R.string.warning_accept_when_already_join),
                        existingPartnerName, targetName);
            }
        } else {
            if (shareType == 3) {
                dialogMsg = String.format(resources.getString(com.natcom.superapp.R.string.confirm_music_stranger_in_room_playlist), targetName);
            } else {
                dialogMsg = String.format(resources.getString(com.natcom.superapp.R.string.confirm_music_stranger_in_room), targetName);
            }
        }
        DialogHelper.getInstance().showConfirmDialog(activity, "", dialogMsg, resources.getString(com.natcom.superapp.R.string.ok),
                resources.getString(com.natcom.superapp.R.string.cancel), new OnViewObjectListener() {
            @Override
            public void onViewItemAction(View view, Object extra, int actionType) {
                // Only action 1 confirms, which matches the number passed as the dialog's last
                // argument.
                if (actionType == 1) {
                    resetSession();
                    listener.onConfirmed();
                }
            }
        }, Integer.valueOf(-1), 1);
    }

    /**
     * OK resets the current session and then calls back. The target number and stranger flag are
     * not used.
     */
    public void showConfirmDialog(BaseSlidingFragmentActivity activity, String targetNumber, String confirmMessage,
                                  boolean isStrangerMode, final SimpleCallback successListener) {
        final ConfirmDialog dialog = new ConfirmDialog(activity, true);
        dialog.setTitle(null);
        dialog.setMessage(confirmMessage);
        dialog.setNegativeText(resources.getString(com.natcom.superapp.R.string.cancel));
        dialog.setPositiveText(resources.getString(com.natcom.superapp.R.string.ok));
        dialog.setPositiveListener(new ResultCallback2<Object>() {
            @Override
            public void onResult(Object result) {
                resetSession();
                successListener.onResponse();
            }
        });
        dialog.show();
    }

    /**
     * Unlike the other stranger calls, the reply is read as plain JSON, not decrypted. Confide
     * history is signed with group -1, music history with the current group filter.
     */
    public void deleteStrangerHistory(final StrangerCancelCallback listener, final boolean confide) {
        if (!NetworkUtils.isConnected(app) || !app.getAccountManager().isFeatureEnabled()) {
            listener.onCancelFailed(-1);
            return;
        }
        userProfile = app.getAccountManager().getUserInfo();
        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.DELETE_STRANGER_HISTORY);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String rawResponse) {
                        Logger.info(TAG, "response: " + rawResponse);
                        int code = -1;
                        try {
                            JSONObject json = new JSONObject(rawResponse);
                            if (json.has("code")) {
                                code = json.getInt("code");
                            }
                            if (code == 200) {
                                if (listener != null)
                                    listener.onResponse();
                            } else {
                                if (listener != null)
                                    listener.onCancelFailed(code);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "Exception", e);
                            if (listener != null)
                                listener.onCancelFailed(code);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "VolleyError", error);
                if (listener != null)
                    listener.onCancelFailed(-1);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long now = TimeHelper.getCurrentTime();
                int groupIdParam;
                if (confide)
                    groupIdParam = -1;
                else
                    groupIdParam = getGroupFilter();
                String rawSec = userProfile.getMsisdn() + userProfile.getCountryCode()
                        + groupIdParam + userProfile.getSecurityKey() + now;
                String security = SecurityHelper.sign(app, rawSec, userProfile.getSecurityKey());
                HashMap<String, String> params = new HashMap<>();
                params.put("posterMsisdn", userProfile.getMsisdn());
                params.put("countryCode", userProfile.getCountryCode());
                params.put("groupId", String.valueOf(groupIdParam));
                params.put("timestamp", String.valueOf(now));
                params.put("security", security);
                Logger.info(TAG, "params: " + params.toString());
                return params;
            }
        };
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, false);
    }

    /**
     * The cached raw reply from preferences fills topVideoList when memory is empty. Offline or
     * with the feature off, it reports -1. A good reply replaces both the cache and the memory
     * list.
     */
    public void getVideoList(final VideoListCallback listener, int forceRefresh) {
        if (topVideoList == null || topVideoList.isEmpty()) {
            String cached = prefs.getString("PREF_LIST_TOP_VIDEO", "");
            if (!TextUtils.isEmpty(cached)) {
                topVideoList = parseVideoList(cached);
            }
        }
        if (!NetworkUtils.isConnected(app) || !app.getAccountManager().isFeatureEnabled()) {
            listener.onListError(-1, "");
            return;
        }
        VolleyRequestManager.getInstance(app).cancelPendingRequests("TAG_GET_LIST_WATCH_VIDEO");
        userProfile = app.getAccountManager().getUserInfo();
        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.GET_LIST_VIDEO_HOT);
        Logger.debug(TAG, "url getListWatchVideo: " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String rawResponse) {
                        Logger.info(TAG, "response: " + rawResponse);
                        try {
                            JSONObject json = new JSONObject(rawResponse);
                            int code = -1;
                            if (json.has("code")) {
                                code = json.getInt("code");
                            }
                            if (code == 200) {
                                if (listener != null) {
                                    ArrayList<MediaModel> videoList = parseVideoList(rawResponse);
                                    // A null from parseVideoList (unreadable list) reports 0
                                    // instead of storing the reply.
                                    if (!isNullObject(videoList)) {
                                        prefs.edit().putString("PREF_LIST_TOP_VIDEO", rawResponse).apply();
                                        topVideoList = videoList;
                                        listener.onListLoaded(videoList);
                                    } else if (!isNullObject(listener)) {
                                        listener.onListError(0, "");
                                    }
                                }
                            } else {
                                if (listener != null)
                                    listener.onListError(code, "");
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "Exception", e);
                            if (listener != null)
                                listener.onListError(0, "");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "VolleyError", error);
                if (listener != null)
                    listener.onListError(0, "");
            }
        });
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, "TAG_GET_LIST_WATCH_VIDEO", false);
    }

    /**
     * On success the link from "result" is written into the given media object, and that same
     * object is returned. An empty link counts as failure 0.
     */
    public void getVideoDetail(final VideoDetailCallback listener, final MediaModel media) {
        if (!NetworkUtils.isConnected(app) || !app.getAccountManager().isFeatureEnabled()) {
            listener.onDetailError(-1, "");
            return;
        }
        VolleyRequestManager.getInstance(app).cancelPendingRequests("TAG_GET_DETAIL_WATCH_VIDEO");
        String encodedMsisdn = SecurityHelper.encode(app.getAccountManager().getMsisdn());
        String urlTemplate = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.GET_DETAIL_VIDEO);
        String url = String.format(urlTemplate, media.getId(), encodedMsisdn);
        Logger.debug(TAG, "url getDetailWatchVideo: " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String rawResponse) {
                        Logger.info(TAG, "response: " + rawResponse);
                        try {
                            JSONObject json = new JSONObject(rawResponse);
                            int code = -1;
                            if (json.has("code")) {
                                code = json.getInt("code");
                            }
                            if (code == 200) {
                                if (listener != null && media != null) {
                                    media.setMedia_url(json.optString("result"));
                                    if (!TextUtils.isEmpty(media.getMedia_url())) {
                                        listener.onDetailLoaded(media);
                                    } else {
                                        listener.onDetailError(0, "");
                                    }
                                }
                            } else {
                                if (listener != null)
                                    listener.onDetailError(code, "");
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "Exception", e);
                            if (listener != null)
                                listener.onDetailError(0, "");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "VolleyError", error);
                if (listener != null)
                    listener.onDetailError(0, "");
            }
        });
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, "TAG_GET_DETAIL_WATCH_VIDEO", false);
    }

    /**
     * Searches videos through the BaseApi builder, not through Volley. Offline or with the feature
     * off, it reports -1.
     */
    public void searchVideo(final VideoListCallback listener, String keyword) {
        if (!NetworkUtils.isConnected(app) || !app.getAccountManager().isFeatureEnabled()) {
            if (listener != null) {
                listener.onListError(-1, "");
            }
            return;
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        String domainUrl = getDomainMochaVideo();
        String operation = "/onMediaBackendBiz/onmedia/video/search/v1";
        get(domainUrl, operation);
        String domainParam = BaseApi.convertDomainToDomainParam(domainUrl);
        // The signature joins number, domain param, keyword, "200", key and timestamp in this
        // order; the server must build the same string.
        String securityInput = getAccountManager().getMsisdn() + domainParam + keyword
                + "200" + getAccountManager().getSecurityKey() + timestamp;
        String encryptedSecurity = SecurityHelper.sign(application, securityInput,
                getAccountManager().getSecurityKey());
        HttpRequest.RequestBuilder builder = get(domainUrl, operation);
        builder.addParam("msisdn", getAccountManager().getMsisdn());
        builder.addParam("domain", domainParam);
        builder.addParam("limit", "20");
        builder.addParam("q", keyword);
        builder.addParam("video_type", "");
        builder.addParam("cateId", "");
        builder.addParam("url", "");
        builder.addParam("lastIdStr", "");
        builder.addParam("source", "SEARCH");
        builder.addParam("offset", "0");
        builder.addParam("timestamp", timestamp);
        builder.addParam("languageCode", getAccountManager().getLanguageCode());
        builder.addParam("countryCode", getAccountManager().getCountryCode());
        builder.addParam("security", encryptedSecurity);
        builder.addParam("clientType", "Android");
        builder.addParam("revision", AppConstants.REVISION);
        builder.addParam("networkType", NetworkUtils.getNetworkType(application));
        builder.addParam("vip", getAccountManager().isVip() ? "VIP" : "NOVIP");
        builder.setCallback(new HttpCallback() {
            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                if (listener != null)
                    listener.onListError(0, "");
            }

            @Override
            public void onSuccess(String rawResponse) throws Exception {
                Logger.info(TAG, "response: " + rawResponse);
                if (listener != null) {
                    try {
                        ArrayList<MediaModel> mediaList = parseSearchResult(rawResponse);
                        listener.onListLoaded(mediaList);
                    } catch (Exception ex) {
                        Logger.error(TAG, "Exception", ex);
                        listener.onListError(0, "");
                    }
                }
            }
        });
        builder.build();
    }

    /**
     * With a waiting stranger post or a one-to-one partner, the user must confirm before the
     * callback runs; otherwise the callback runs at once with the payload.
     */
    public void confirmLeaveMusic(BaseSlidingFragmentActivity activity, ResultCallback2<Object> callback, Object payload) {
        String confirmMessage = null;
        if (isMusicSessionActive()) {
            String partnerId = getRoomId();
            MessageBusiness msgBusiness = app.getMessageBusiness();
            if (hasStrangerTimeout()) {
                confirmMessage = String.format(resources.getString(com.natcom.superapp.R.string.warning_quit_music_and_play_onmedia),
                        resources.getString(com.natcom.superapp.R.string.stranger));
            } else if (!TextUtils.isEmpty(partnerId)) {
                confirmMessage = String.format(resources.getString(com.natcom.superapp.R.string.warning_quit_music_and_play_onmedia),
                        msgBusiness.getDisplayName(partnerId));
            }
        }
        if (TextUtils.isEmpty(confirmMessage)) {
            callback.onResult(payload);
        } else {
            ConfirmDialog dialog = new ConfirmDialog(activity, true);
            dialog.setTitle(null);
            dialog.setMessage(confirmMessage);
            dialog.setPayload(payload);
            dialog.setNegativeText(resources.getString(com.natcom.superapp.R.string.cancel));
            dialog.setPositiveText(resources.getString(com.natcom.superapp.R.string.ok));
            dialog.setPositiveListener(callback);
            dialog.show();
        }
    }

    private boolean isNullObject(Object object) {
        return object == null;
    }

    /**
     * Connecting and connected events change nothing; only disconnects are logged.
     */
    @Override
    public void onXmppConnected() {
    }

    @Override
    public void onXmppConnecting() {
    }

    /**
     * The music player plays a list of its own (the Keeng player), or not.
     */
    public void setPlayingMusic(boolean playing) {
        keengPlayerMode = playing;
    }

    public boolean isKeengPlayerMode() {
        return keengPlayerMode;
    }

    /**
     * Only the Keeng player's own list may move on by itself; in a chat session a new song goes
     * through a change request.
     */
    public boolean isNextEnabled() {
        return keengPlayerMode;
    }

    /**
     * A group session is one whose partner is the server id of a group thread.
     */
    public boolean isGroupSession() {
        // Looks up the group thread on each call, so the answer follows the thread list.
        return sessionActive && !TextUtils.isEmpty(musicPartner)
                && app.getMessageBusiness().findGroupThread(musicPartner) != null;
    }

    public String getGroupId() {
        return isGroupSession() ? musicPartner : null;
    }

    /**
     * In a group session only the member who started it may skip to the next song.
     */
    public boolean isGroupNextEnabled() {
        // The group's next button works only for the member whose jid number equals posterNumber,
        // the value set when the session started.
        return isGroupSession() && posterNumber != null
                && posterNumber.equals(app.getAccountManager().getJidNumber());
    }

    /**
     * The number of the one-to-one partner of the session, so a tap on the player notification
     * can open that chat; null in a group session or with no partner.
     */
    public String getNewUserNumber() {
        if (isGroupSession()) {
            return null;
        }
        return musicPartner;
    }

    /**
     * A Keeng list is about to play: a chat session still running is left first.
     */
    public void stopPlaying() {
        // Player mode is dropped first. A running chat session then ends with a leave message, so
        // the partner is told before the other list plays.
        keengPlayerMode = false;
        if (isMusicSessionActive()) {
            finishRoomMusicSession(true);
        }
    }

    /**
     * A song ended with the player closed, or a single song ended outside a session.
     */
    public void onPlaybackFinished() {
        keengPlayerMode = false;
        notifyListenersPlayed();
    }

    /**
     * The player was closed, so the session ends here. The room's partner is told with the leave
     * packet; the player itself is not touched again (it is the one that called).
     */
    public void onMusicClosed() {
        keengPlayerMode = false;
        isSessionPaused = false;
        stopPingPong();
        // The leave packet goes out before resetSessionMusic clears the roomId and posterNumber it
        // needs. The saved invite thread is cleared, so a restart does not revive it.
        if (!TextUtils.isEmpty(posterNumber) && !TextUtils.isEmpty(roomId)) {
            ThreadModel thread = app.getMessageBusiness().findThreadByNumber(roomId);
            app.getXmppManager().sendLeaveMusic(roomId, posterNumber, thread);
        }
        saveLastThreadId(-1);
        resetSessionMusic();
        notifyListenersPlayed();
    }

    /**
     * The current song could not be loaded: the listeners show that nothing plays.
     */
    public void onMusicLoadFailed() {
        Logger.info(TAG, "onMusicLoadFailed");
        notifyListenersPlayed();
    }

    /**
     * Remote switch: a song chosen to play is first offered for posting to the feed. Off unless
     * the server turns it on.
     */
    public boolean isFeedShareEnabled() {
        // Only the exact string "1" turns it on: "true", "0" or a missing key all give false.
        return "1".equals(app.getServerConfig().getConfig("feature.music_feed"));
    }

    /**
     * Forgets the session, the stranger lists and the stored songs (the account is gone).
     */
    public void clearData() {
        // Timers are stopped before the session is cleared, so no tick runs against the emptied
        // state. The stored songs are deleted only when initMusicData has created the store.
        keengPlayerMode = false;
        stopPingPong();
        cancelResponseTimer();
        resetSessionMusic();
        clearStrangerSessionId();
        setStrangerPending(false);
        clearStrangerLists();
        musicInviteList = new ArrayList<>();
        confideInviteList = new ArrayList<>();
        stickyBannerList = new ArrayList<>();
        bannerList = new ArrayList<>();
        saveLastThreadId(-1);
        if (mediaStore != null) {
            clearMediaList();
        }
        if (mediaByIdCache != null) {
            mediaByIdCache.clear();
        }
    }

    /**
     * Loads the stranger list of the given kind again from its first page.
     */
    public void reloadData(boolean isConfide) {
        // A full reload: failures empty the board instead of only reporting an error.
        requestStrangerMusicList(false, true, true, isConfide);
    }

    /**
     * Drops the lists of the old account and loads them again in the current mode.
     */
    public void reloadData() {
        // The mode is the one last set by setConfideMode.
        clearStrangerLists();
        reloadData(isConfideMode);
    }

    public interface SimpleCallback {
        void onResponse();
    }

    public interface VideoDetailCallback {
        void onDetailError(int errorCode, String message);

        void onDetailLoaded(MediaModel detailMedia);
    }

    public interface VideoListCallback {
        void onListError(int errorCode, String message);

        void onListLoaded(ArrayList<MediaModel> videoList);
    }

    public interface RoomJoinCallback {
        void onRoomJoined(ThreadModel thread);
    }

    public interface StrangerAcceptCallback {
        void onAcceptFailed(int code, String posterName, boolean isConfide);

        void onAcceptSucceeded(ThreadModel thread, StrangerInfo room, boolean isConfide);
    }

    public interface StrangerPostCallback {
        void onPostFailed(int code);

        void onPostSucceeded(ArrayList<StrangerInfo> strangerList, boolean isConfide);
    }

    public interface StrangerCancelCallback {
        void onCancelFailed(int code);

        void onResponse();
    }

    /**
     * Every callback comes from the static notify methods above, on whatever thread the triggering
     * request or call used.
     */
    public interface StrangerListener {
        void onSessionReset();

        void onStrangerReady();

        void onStrangerError(int errorCode);

        void onStrangerListRefreshed(ArrayList<StrangerInfo> fullList, ArrayList<StrangerInfo> newItems);

        void onStrangerLoaded(ArrayList<StrangerInfo> fullList, ArrayList<StrangerInfo> newItems);

        void onStrangerListLoaded(ArrayList<StrangerInfo> strangerList, ArrayList<StickyBanner> banners);

        void onStrangerModeChanged(boolean hasNews);

        void onStrangerListChanged(ArrayList<StrangerInfo> strangerList, ArrayList<StickyBanner> banners);

        void onPlaybackStopped();

        void onGroupFilterChanged(int errorCode);
    }

    /**
     * onSessionAccepted receives a change request that timed out without an answer;
     * onSessionDeclined receives one the partner answered.
     */
    public interface SessionListener {
        void onSessionAccepted(a0 message);

        void onSessionDeclined(a0 message);
    }

    /**
     * Used by checkBeforeSendMusic: onConfirmed means the old session was reset and sending may go
     * on, and onCancelled means the share is dropped.
     */
    public interface DialogCallback {
        void onConfirmed();

        void onCancelled();
    }
}
