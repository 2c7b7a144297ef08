/*
 * Tracks which XMPP presence subscriptions the app holds: a most-recent-first list of up to ten
 * solo contacts, one subscribed room, and a feeds presence flag. Subscribe calls go through
 * XmppManager only when it is authenticated or the network is connected. Dropping a room or the
 * feeds can instead be put off with a 60-second CountDownTimer. A partial wake lock is held while
 * such a timer runs so the unsubscribe can still fire. Reselecting a tab empties the contact list
 * and forgets the room without sending any presence.
 */
package app.call;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.TextUtils;

import app.listener.TabListener;
import app.network.xmpp.XmppManager;
import c.g.b.menu.Logger;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.action.OfficialPageHelper;
import app.call.lookup.ThreadLookupCallback;

import java.util.HashSet;
import java.util.LinkedList;

public class PresenceSubscriptionManager implements TabListener {
    private final String tag = PresenceSubscriptionManager.class.getSimpleName();
    /**
     * Returned by isActive; nothing shown here changes it from false.
     */
    private boolean active = false;
    /**
     * True once a feeds-on presence has gone out; it keeps enablePresence from sending it twice
     * and tells unsubscribeConnectionFeeds whether a feeds-off is due.
     */
    private boolean presenceSent = false;
    /**
     * Set while the feed timer counts down, so a second startFeedUnsubTimer call does not restart
     * it.
     */
    private boolean feedTimerActive = false;
    private ApplicationController controller;
    private LinkedList<String> subscribeList;
    /**
     * releaseWakeLock checks all three fields for null, so each timer must be nulled when it
     * stops.
     */
    private CountDownTimer timeoutTimer, roomUnsubTimer, feedUnsubTimer;
    private XmppManager xmppManager;
    /**
     * Owner number of the single room whose presence is held, or null; it is set only after the
     * subscribe path has seen an authenticated connection.
     */
    private String subscribedRoomId;
    private PowerManager.WakeLock wakeLock;
    private static PresenceSubscriptionManager instance;

    public PresenceSubscriptionManager(ApplicationController application) {
        new HashSet<>();
        controller = application;
        xmppManager = controller.getXmppManager();
        subscribeList = new LinkedList<>();
        XmppManager.addListener(this);
        PowerManager powerManager = (PowerManager) controller.getSystemService(Context.POWER_SERVICE);
        // The lock is created here but held only while an unsubscribe timer is pending.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Countdown");
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance and its subscription state.
     */
    public static synchronized PresenceSubscriptionManager getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new PresenceSubscriptionManager(application);
        }
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public void clearSubscribedRoom() {
        subscribedRoomId = null;
    }

    public boolean isCurrentRoom(String roomId) {
        if (subscribedRoomId == null) {
            return false;
        } else {
            return subscribedRoomId.equals(roomId);
        }
    }

    @Override
    public void onTabReselected() {
        clearSubscribeList();
        clearSubscribedRoom();
    }

    @Override
    public void onTabSelected() {
    }

    @Override
    public void onTabUnselected() {
    }

    /**
     * Schedules the current room to be unsubscribed after 60 seconds; a new call cancels and
     * restarts any pending countdown, so the delay runs from the latest call.
     */
    public void startRoomUnsubTimer(final ThreadModel mThreadMessage) {
        if (mThreadMessage == null) return;
        // Only thread type 3 gets a delayed room unsubscribe; any other type returns before the
        // wake lock is taken.
        if (mThreadMessage.getThreadType() != 3) return;
        acquireWakeLock();
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        if (roomUnsubTimer != null) {
            roomUnsubTimer.cancel();
        }
        roomUnsubTimer = new CountDownTimer(60 * 1000, 60 * 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Logger.info(tag, "countDownUnSubRoom finish: ");
                // Sends the room's unsubscribe, then nulls the timer so releaseWakeLock can let
                // the lock go.
                unsubscribeCurrentRoom();
                cancelRoomUnsubTimer();
            }
        }.start();
    }

    /**
     * Unlike the room timer, a running feed countdown is left alone rather than restarted, so
     * repeated calls do not push back the unsubscribe.
     */
    public void startFeedUnsubTimer() {
        if (feedUnsubTimer != null && feedTimerActive) {
            return;
        }
        acquireWakeLock();
        feedUnsubTimer = new CountDownTimer(60 * 1000, 60 * 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                Logger.info(tag, "countDownUnSubConnectionFeeds finish: ");
                unsubscribeConnectionFeeds();
                cancelFeedUnsubTimer();
            }
        };
        feedTimerActive = true;
        feedUnsubTimer.start();
    }

    /**
     * Also called from the timer's own onFinish; it nulls the field before releasing the wake
     * lock, because the release only happens once every timer field is null.
     */
    public void cancelFeedUnsubTimer() {
        if (feedUnsubTimer != null) {
            feedUnsubTimer.cancel();
            feedUnsubTimer = null;
        }
        feedTimerActive = false;
        releaseWakeLock();
    }

    public void cancelRoomUnsubTimer() {
        if (roomUnsubTimer != null) {
            roomUnsubTimer.cancel();
            roomUnsubTimer = null;
        }
        releaseWakeLock();
    }

    private void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    // Released only once no countdown timer is running any more
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            if (roomUnsubTimer == null && timeoutTimer == null && feedUnsubTimer == null) {
                wakeLock.release();
            }
        }
    }

    /**
     * Cancelling the pending feed unsubscribe first means returning within 60 seconds keeps the
     * existing presence instead of dropping it.
     */
    public void enablePresence() {
        cancelFeedUnsubTimer();
        if (presenceSent) return;
        if (xmppManager != null && NetworkUtils.isConnected(controller)) {
            // The flag is set only when the presence is actually sent, so a call made while
            // offline can be retried later.
            presenceSent = true;
            xmppManager.sendFeedsPresence(true);
        }
    }

    /**
     * Whatever the branch, presenceSent ends false; a feeds-off presence is sent only if one was
     * on and the network is up, otherwise the flag is just cleared.
     */
    public void unsubscribeConnectionFeeds() {
        if (isPresenceSent()) {
            presenceSent = false;
            if (xmppManager != null && NetworkUtils.isConnected(controller)) {
                xmppManager.sendFeedsPresence(false);
            }
        } else {
            presenceSent = false;
        }
    }

    /**
     * The room id is cleared even when no unsubscribe could be sent because the connection was not
     * authenticated.
     */
    public void unsubscribeCurrentRoom() {
        if (subscribedRoomId != null) {
            if (xmppManager != null && xmppManager.isAuthenticated()) {
                xmppManager.sendRoomPresence(subscribedRoomId, -1, false, -1);
            }
            subscribedRoomId = null;
        }
    }

    public void unsubscribeRoom(String roomId) {
        if (roomId == null) return;
        if (xmppManager != null && xmppManager.isAuthenticated()) {
            xmppManager.sendRoomPresence(roomId, -1, false, -1);
        }
        // The stored room id is cleared only when this is the room being tracked, so unsubscribing
        // another room leaves it in place.
        if (roomId.equals(subscribedRoomId)) {
            subscribedRoomId = null;
        }
    }

    public void pushToSubscribeList(ThreadModel mThreadMessage) {
        Logger.info(tag, "begin pushToSubscribeList");
        if (mThreadMessage == null) {
            return;
        }

        // Only thread type 0 goes into the contact list; other types are ignored.
        if (mThreadMessage.getThreadType() == 0) {
            processSubscribe(mThreadMessage);
        }
    }

    private void processSubscribe(ThreadModel threadMessages) {
        Logger.info(tag, "processSubscribeSoloThread: " + threadMessages.getDisplayName());
        // The thread's display name is used as the contact id for the list and for the presence
        // calls.
        String     contactId = threadMessages.getDisplayName();
        if (TextUtils.isEmpty(contactId)) {
            return;
        }
        if (!xmppManager.isAuthenticated()) {
            Logger.info(tag, "!mXmppManager.isAuthenticated()");
            return;
        }

        // The list stays most-recent-first. For [A, B, C], pushing B gives [B, A, C], pushing B
        // again then does nothing, and pushing a new D gives [D, B, A, C].
        if (subscribeList.contains(contactId)) {
            // A listed contact whose last-online value is still -1 is subscribed again, since no
            // presence seems to have arrived for it.
            if (isPendingUnsubscribe(contactId)) {
                Logger.info(tag, "checkAndReSubscribe");
                xmppManager.subscribeContactPresence(contactId, true);
            }

            String first = subscribeList.getFirst();
            if (!first.equals(contactId)) {
                Logger.info(tag, "remove list sub");
                subscribeList.remove(contactId); //push len dau sau nay
            } else {
                return;
            }
        } else {
            // At most 10 contacts stay subscribed; the oldest one is unsubscribed
            if (subscribeList.size() >= 10) {
                // With ten entries, the last is removed and unsubscribed before the new id is
                // added at the front, so the size stays ten.
                String last = subscribeList.getLast();
                resetLastActive(last);
                subscribeList.pollLast();
                xmppManager.subscribeContactPresence(last, false);
            }
            Logger.info(tag, "send presence subcribe");
            // Setting last-online to -1 before subscribing lets isPendingUnsubscribe later tell
            // that no presence has come back yet.
            resetLastActive(contactId);
            xmppManager.subscribeContactPresence(contactId, true);
        }
        subscribeList.addFirst(contactId);
        Logger.info(tag, "pushToSubscribeList: " + subscribeList);
    }

    /**
     * Subscribes and puts the id at the front directly, without the move-to-front and eviction
     * steps processSubscribe does.
     */
    public void forceSubscribe(String contactId) {
        Logger.debug(tag, "forceSub:" + contactId);
        if (TextUtils.isEmpty(contactId)) {
            return;
        }
        if (!xmppManager.isAuthenticated()) {
            return;
        }
        xmppManager.subscribeContactPresence(contactId, true);
        subscribeList.addFirst(contactId);
    }

    /**
     * Looks in contacts first and only falls back to expirable media when no contact is found.
     */
    private void resetLastActive(String contactId) {
        PhoneBook phoneBook = controller.getPhoneBook();
        Contact contact = phoneBook.getContact(contactId);
        if (contact != null) {
            contact.setLastOnline(-1L);
        } else {
            ExpirableMedia expirableMedia = phoneBook.getExpirableMedia(contactId);
            if (expirableMedia != null) expirableMedia.setLastOnline(-1L);
        }
    }

    /**
     * True only while an active app user or active expirable media still has last-online -1; a
     * contact that is found decides the result, without looking at expirable media.
     */
    private boolean isPendingUnsubscribe(String contactId) {
        PhoneBook phoneBook = controller.getPhoneBook();
        Contact contact = phoneBook.getContact(contactId);
        if (contact != null) {
            if (contact.isAppUser() &&
                    (contact.getLastOnline() == -1)) {
                return true;
            } else {
                return false;
            }
        }

        ExpirableMedia expirableMedia = phoneBook.getExpirableMedia(contactId);
        if (expirableMedia != null
                && expirableMedia.isActiveState()
                && expirableMedia.getLastOnline() == -1) {
            return true;
        }

        return false;
    }

    /**
     * Threads with notifications enabled get room presence; otherwise the official account is
     * subscribed through OfficialPageHelper when a page is given, and the callback receives the
     * result.
     */
    public void subscribeByType(ThreadModel mThreadMessage, OfficialPage page, ThreadLookupCallback mOpListener) {
        if (mThreadMessage.isNotificationsEnabled()) {
            subscribeRoom(mThreadMessage);
        } else {
            if (page != null) {
                OfficialPageHelper pageHelper = OfficialPageHelper.getInstance(controller);
                pageHelper.subscribeOfficialAccount(mThreadMessage.getOwnerNumber(), page.getServerId(), page.getName(), page.getOfficialType(), mOpListener);
            }
        }
    }

    /**
     * Holds at most one room: any pending room unsubscribe is cancelled, and a different
     * previously held room is unsubscribed before the new one is subscribed.
     */
    public void subscribeRoom(ThreadModel threadMessage) {
        cancelRoomUnsubTimer();
        if (subscribedRoomId != null) {
            // Same room already held, so nothing is re-sent; the pending unsubscribe timer has
            // still been cancelled above.
            if (subscribedRoomId.equals(threadMessage.getOwnerNumber())) {
                return;
            }

            if (xmppManager != null && xmppManager.isAuthenticated()) {
                xmppManager.sendRoomPresence(subscribedRoomId, -1, false, -1);
            }
            subscribedRoomId = null;
        }
        OfficialPage xmppRoom = controller.getGroupManager().getOfficialPage(threadMessage.getOwnerNumber());
        if (xmppManager != null && xmppManager.isAuthenticated()) {
            if (xmppRoom != null) {
                xmppManager.sendRoomPresence(threadMessage.getOwnerNumber(), xmppRoom.getOfficialType(), true, threadMessage.getState());
            }
            // The room id is stored whenever the connection is authenticated, even when no
            // official page was found and no subscribe was sent.
            subscribedRoomId = threadMessage.getOwnerNumber();
        }

        // Follow state (the page state) 0 is raised to 1 and stored, whether or not the presence was sent.
        if (xmppRoom != null && xmppRoom.getState() == 0) {
            xmppRoom.setState(1);
            controller.getGroupManager().updateOfficialPage(xmppRoom);
        }
    }

    public boolean isPresenceSent() {
        return presenceSent;
    }

    /**
     * Sends a single presence for the given jid when connected, without touching the contact list
     * or the flags.
     */
    public void sendPresence(String jid, boolean subscribe) {
        if (xmppManager != null && NetworkUtils.isConnected(controller)) {
            xmppManager.sendPresence(jid, subscribe);
        }
    }

    /**
     * Recreates the list when it is null, so later list calls always have a list to work on.
     */
    public void clearSubscribeList() {
        if (subscribeList != null) {
            subscribeList.clear();
        } else {
            subscribeList = new LinkedList<>();
        }
    }

}
