/*
 * Tracks outgoing chat messages and seen packets that still await confirmation, in waitingConfirm
 * keyed by packet id, and resends or fails them on a timer. addMessageWaiting and addSeenPacket
 * fill the map, and removeMessageWaiting drains it and cancels the timer once it is empty. A Timer
 * runs RetryTask every 30 s. Each run sorts entries into expired messages (older than 10 minutes),
 * messages due for retry (at least 2 s old, or any age right after reconnecting) and seen packets.
 * Expired messages are marked failed and notified once per thread, and the rest are resent only
 * while XMPP is connected. The single instance registers itself with XmppManager, so a reconnect
 * triggers an immediate run.
 */
package app.call;

import app.core.base.listener.XmppConnectionListener;
import app.model.message.MessageConstants.MessageType;
import app.network.xmpp.XmppManager;
import app.notification.NotificationHelper;
import c.g.b.menu.Logger;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.MessageImage;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.x.s;
import org.jivesoftware.smack.x.y;
import org.json.JSONObject;

public class RetryManager implements XmppConnectionListener {
    private static final String TAG = RetryManager.class.getSimpleName();
    private static RetryManager instance;
    private Timer timer;
    private RetryTask retryTask;
    private ApplicationController application;
    private NotificationHelper notificationHelper;
    /**
     * The three lists are scratch buffers. They are cleared at the start of each RetryTask run and
     * refilled from waitingConfirm.
     */
    private CopyOnWriteArrayList<ChatMessage> expiredMessages;
    private CopyOnWriteArrayList<ChatMessage> retryMessages;
    private CopyOnWriteArrayList<s> seenPackets;
    /**
     * Messages are keyed by packet id and seen packets by seen.e(), so a second entry with the
     * same key replaces the first.
     */
    private ConcurrentHashMap<String, Object> waitingConfirm = new ConcurrentHashMap<>();
    /**
     * Set by onXmppConnected before a run so that messages younger than 2 s are retried too. It is
     * reset at the end of every run.
     */
    private boolean notCheckMin = false;
    private XmppManager xmppManager;
    private MessageType currentMessageType;
    /**
     * Fetched again from the application before each use, because it can be null and then the
     * callers return early.
     */
    private MessageBusiness messageBusiness;

    private RetryManager(ApplicationController application, XmppManager xmppManager) {
        this.application = application;
        this.xmppManager = xmppManager;
        // Registration happens once, since only getInstance calls this constructor and it keeps
        // the single instance.
        XmppManager.addListener(this);
        expiredMessages = new CopyOnWriteArrayList<>();
        retryMessages = new CopyOnWriteArrayList<>();
        seenPackets = new CopyOnWriteArrayList<>();
        notificationHelper = NotificationHelper.getInstance(application);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance; arguments passed
     * after the first call are ignored.
     */
    public static synchronized RetryManager getInstance(ApplicationController application, XmppManager xmppManager) {
        if (instance == null)
            instance = new RetryManager(application, xmppManager);
        return instance;
    }

    @Override
    public void onXmppConnected() {
        if (!waitingConfirm.isEmpty()) {
            Logger.debug(TAG, "onXMPPConnected retry send message");
            // Reuses the scheduled task when one exists.
            RetryTask task = retryTask;
            if (task == null) {
                task = new RetryTask();
            }
            // Must be set before run() so that this run retries every non-expired message
            // regardless of age.
            notCheckMin = true;
            // Runs on the caller's thread right away. A task created here is not kept, so
            // startRetryTimer can still schedule its own.
            task.run();//run luon lap tuc, ko can delay
        } else {
            Logger.debug(TAG, "onXMPPConnected don't need to retry send message");
        }
    }

    @Override
    public void onXmppConnecting() {

    }

    @Override
    public void onXmppDisconnected() {

    }

    /**
     * Dispatches on runtime type; objects that are neither ChatMessage nor y are ignored. Only the
     * ChatMessage branch starts the timer, so seen packets added alone are retried only by an
     * already running timer or a reconnect.
     */
    public void addPendingItem(Object packetSeen) {
        if (packetSeen instanceof ChatMessage)
            addMessageWaiting((ChatMessage) packetSeen);
        else if (packetSeen instanceof y)
            addSeenPacket((s) packetSeen);
    }

    public void addSeenPacket(s seen) {
        Logger.debug(TAG, "addToSendingSeenMap " + seen.i());
        waitingConfirm.put(seen.e(), seen);
    }


    /**
     * Does nothing while a task exists, so only the first call's delay counts. From
     * addMessageWaiting the first run comes 60 s after the first tracked message, then at 90 s,
     * 120 s and so on.
     */
    public void startRetryTimer(int timeStart) {
        if (retryTask == null) {
            Logger.info(TAG, "start Timer & RetryTimerTask");
            retryTask = new RetryTask();
            timer = new Timer();
            timer.scheduleAtFixedRate(retryTask, timeStart, 30000);//30s
        }
    }

    public void addMessageWaiting(ChatMessage message) {
        currentMessageType = message.getMessageType();
        // Messages of these six types are never tracked or retried.
        if (currentMessageType == MessageType.notification
                || currentMessageType == MessageType.file
                || currentMessageType == MessageType.voicemail
                || currentMessageType == MessageType.inviteShareMusic
                || currentMessageType == MessageType.actionShareMusic
                || currentMessageType == MessageType.shareVideo) {
            return;
        }
        waitingConfirm.put(message.getPacketId(), message);
        Logger.info(TAG, "add mMessageWaitingConfirmMap: " + message.getPacketId());
        startRetryTimer(60 * 1000);
    }

    /**
     * Returns the removed value, or null when the map is empty or the id is absent. remove(id,
     * value) deletes only if the key still maps to the value just read. The timer check runs on
     * every call that finds a non-empty map.
     */
    public Object removeMessageWaiting(String id) {
        if (waitingConfirm != null && waitingConfirm.size() > 0) {
            Object value = waitingConfirm.get(id);
            boolean isRemoved = waitingConfirm.remove(id, value);
            if (isRemoved)
                Logger.info(TAG, "removed " + isRemoved + " - " + id + "size = " + waitingConfirm.size() + value);
            stopTimerIfEmpty();
            return value;
        } else {
            return null;
        }

    }

    /**
     * Both references are cleared because a cancelled Timer cannot schedule again. Clearing
     * retryTask lets startRetryTimer build a fresh Timer and task on the next tracked message.
     */
    private void stopTimerIfEmpty() {
        if (waitingConfirm.isEmpty()) {
            Logger.info(TAG, "destroy Timer & RetryTimerTask");
            if (retryTask != null) {
                retryTask.cancel();
                retryTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Each message is dropped from the waiting map, set to status 2, saved and has its thread's
     * unread state refreshed. If messageBusiness is null nothing changes, and the messages stay in
     * the map for the next run. Dropping the last entry cancels the timer, and the current run
     * still finishes.
     */
    private void removeListMessageAndMarkError(CopyOnWriteArrayList<ChatMessage> listMessages) {
        Logger.info(TAG, "removeListMessageAndMarkError " + listMessages.size() + " messages");
        messageBusiness = application.getMessageBusiness();
        if (messageBusiness == null) return;
        for (ChatMessage messageItem : listMessages) {
            removeMessageWaiting(messageItem.getPacketId());
            messageItem.setStatus(2);
            messageBusiness.saveMessage(messageItem);
            messageBusiness.notifyUnreadChanged(messageItem.getThreadId());
        }
        // Keyed by thread id so each thread gets one error notification. For example, three
        // expired messages in thread 7 and one in thread 9 produce two notifications.
        HashMap<Integer, ChatMessage> mapThreadError = new HashMap<>();
        for (ChatMessage message : listMessages)
            mapThreadError.put(message.getThreadId(), message);
        for (Map.Entry<Integer, ChatMessage> entry : mapThreadError.entrySet()) {
            ChatMessage mess = entry.getValue();
            ThreadModel thread = messageBusiness.getThreadById(mess.getThreadId());
            if (thread != null)
                notificationHelper.notifySendMessagesError(application, thread);
        }
    }

    /**
     * Runs on the Timer thread, or on the caller's thread when started from onXmppConnected. Its
     * three scratch lists are shared fields of the outer class.
     */
    private class RetryTask extends TimerTask {

        @Override
        public void run() {
            // One timestamp is taken per run, so all entries are aged against the same instant.
            long currentTime = System.currentTimeMillis();
            Logger.debug(TAG, "RetryTimerTask running");
            expiredMessages.clear();
            retryMessages.clear();
            seenPackets.clear();

            if (!waitingConfirm.isEmpty()) {
                Logger.debug(TAG, "mMessageWaitingConfirmMap not null" + " size: " + waitingConfirm.size());
                //loop check mess
                for (Map.Entry<String, Object> entry : waitingConfirm.entrySet()) {
                    Object item = entry.getValue();
                    if (item instanceof ChatMessage) {
                        ChatMessage value = (ChatMessage) item;
                        // Age is measured from the message's getTime(). For example, 700000 ms is
                        // expired, 1500 ms is retried only when notCheckMin is set, and 2000 ms is
                        // always retried.
                        long passedTime = currentTime - value.getTime();
                        Logger.debug(TAG, "passedTime " + passedTime);
                        if (passedTime > 600000)//10 phut
                            expiredMessages.add(value);
                        else {
                            Logger.debug(TAG, "isNotCheckMin " + notCheckMin);
                            if (notCheckMin)//khi bat on line thi send luon k can check time
                                retryMessages.add(value);
                            else if (passedTime >= 2000)//moi check time ts > 2s
                                retryMessages.add(value);
                        }
                    } else if (item instanceof y) {
                        y seen = (y) item;
                        seenPackets.add(seen);
                    }
                }
                // Expired messages are handled first, so they are already out of the map when
                // retries are sent.
                if (!expiredMessages.isEmpty())
                    removeListMessageAndMarkError(expiredMessages);
                if (!retryMessages.isEmpty()) {
                    // When disconnected, due messages stay in the map and are looked at again on
                    // the next run or on reconnect.
                    if (xmppManager.isConnected())
                        resendMessages(retryMessages);
                    else
                        Logger.debug(TAG, "have " + retryMessages.size() + " messages to retry but not connect to server");
                }
                if (!seenPackets.isEmpty()) {
                    if (xmppManager.isConnected())
                        resendSeenPackets(seenPackets);
                    else
                        Logger.debug(TAG, "have " + seenPackets.size() + " packet to retry but not connect to server");
                }
            }
            // Reset even when the map was empty, so the reconnect bypass lasts exactly one run.
            notCheckMin = false;//sau khi run lan dau thi k can check
        }
    }

    /**
     * Resent messages stay in waitingConfirm. They are sent again every run until
     * removeMessageWaiting drops them or they pass the 10-minute limit.
     */
    private void resendMessages(CopyOnWriteArrayList<ChatMessage> listMessages) {
        messageBusiness = application.getMessageBusiness();
        if (messageBusiness == null) return;
        for (ChatMessage messageItem : listMessages) {
            ThreadModel thread = messageBusiness.findThreadById(messageItem.getThreadId());
            // A message whose thread is gone is dropped from tracking without being marked as an
            // error.
            if (thread == null) {
                Logger.info(TAG, "thread of message not found --> not retry --> remove");
                removeMessageWaiting(messageItem.getPacketId());
                continue;
            }
            Logger.debug(TAG, "resend message  " + messageItem);
            if (messageItem.getMessageType() == MessageType.image) {
                Logger.debug(TAG, "retry message image");
                MessageImage imageInfo = messageBusiness.getCachedFile(messageItem.getFilePath());
                // With no cached image record the file is uploaded again through the file transfer
                // manager instead of being sent here.
                if (imageInfo == null) {
                    application.getFileTransferManager().uploadChatFile(messageItem);
                } else {
                    Logger.debug(TAG, "msgImage: " + imageInfo.toString());
                    messageItem.setImageType(imageInfo.getType());
                    // Missing desc, thumb or link keys leave those fields null. If the JSON fails
                    // to parse, the error is printed and the message is not sent in this run,
                    // though it stays tracked.
                    try {
                        JSONObject jsonMsg = new JSONObject(imageInfo.getContent());
                        String desc = jsonMsg.optString("desc", null);
                        String thumb = jsonMsg.optString("thumb", null);
                        String link = jsonMsg.optString("link", null);
                        messageItem.setThumb(thumb);
                        messageItem.setDescription(desc);
                        messageItem.setLink(link);
                        messageBusiness.sendXmppMessage(messageItem, thread);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            } else {
                Logger.debug(TAG, "retry message text");
                messageBusiness.sendXmppMessage(messageItem, thread);
            }
        }
    }

    /**
     * Returns early when messageBusiness is null or the connection dropped since the caller
     * checked. Packets stay in waitingConfirm after sending.
     */
    private void resendSeenPackets(CopyOnWriteArrayList<s> seenPackets) {
        Logger.debug(TAG, "resendListSeenMessage");
        messageBusiness = application.getMessageBusiness();
        if (messageBusiness == null) return;
        if (!xmppManager.isConnected()) return;
        for (s packet : seenPackets) {
            // Each send has its own try, so one failing packet does not stop the rest.
            try {
                xmppManager.sendPacket(packet);
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
    }
}
