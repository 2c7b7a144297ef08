package app.call;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import app.chat.core.api.response.ApiResponse;
import app.model.message.MessageConstants;
import app.database.dao.MessageDao;
import app.database.dao.ThreadStore;
import app.listener.ChatItemListener;
import app.listener.DialogListener;
import app.listener.FeedItemListener;
import app.listener.ItemStateListener;
import app.listener.MessageEventListener;
import app.chat.core.listener.ProgressListener;
import app.listener.TextActionListener;
import c.g.b.menu.Logger;
import com.google.gson.Gson;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.ImageMessage;
import com.jalrolix.mocha.database.model.message.MessageList;
import com.jalrolix.mocha.database.model.message.ShareLocationMessage;
import com.jalrolix.mocha.database.model.message.VoicemailMessage;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.TimeHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.whispersystems.libsignal.state.PreKeyBundle;

public class MessageBusiness implements TextActionListener {
    private static final String TAG;
    private CopyOnWriteArrayList<MessageEventListener> listeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ThreadModel> threads;
    private Handler handler;
    private AccountManager2 contactCache;
    private DialogListener pendingCallback;
    private ProgressListener callback;
    private ThreadStore threadStore;
    private ApplicationController app;
    private boolean loaded = false;
    private MessageEventListener listener;
    private HashMap<String, PreKeyBundle> preKeyBundles = new HashMap<>();
    private MessageManager callbackHandler;
    private MessageDao messageStore;
    private ConfigStore contactManager;
    private Resources resources;
    private ReceiverList blockChecker;
    private String myNumber;
    private boolean hidden = false;

    public static class LoadMessagesAroundTask extends AsyncTask<Void, Void, MessageList> {
        private int limit;
        private int threadId;
        private String packetId;

        public LoadMessagesAroundTask(int threadId, int limit, String packetId) {
            this.limit = limit;
            this.threadId = threadId;
            this.packetId = packetId;
        }

        @Override
        protected MessageList doInBackground(Void... voids) {
            // The stored id is a long narrowed to int. -1 means no message has this packet id, and
            // the task then yields null.
            int messageId = (int) ApplicationController.getInstance().getMessageBusiness().getMessageIdByPacketId(packetId);
            if (messageId == -1) {
                return null;
            }
            CopyOnWriteArrayList<ChatMessage> messages = new CopyOnWriteArrayList<>();
            messages.addAll(ApplicationController.getInstance().getMessageBusiness().getMessagesAround(threadId, messageId, limit));
            return new MessageList(messages.size(), messages);
        }
    }

    public class ThreadRequestTask extends AsyncTask<ThreadModel, Void, Void> {
        @Override
        public Void doInBackground(ThreadModel... threadModels) {
            // Only the first thread passed to execute is synced.
            syncThreadInfo(threadModels[0]);
            return null;
        }
    }

    private class SaveThreadsTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ThreadModel> threads;

        public SaveThreadsTask(ArrayList<ThreadModel> threads) {
            this.threads = threads;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A null list makes the task a no-op.
            if (threads != null) {
                threadStore.updateListBackground(threads);
            }
            return null;
        }
    }

    private class ChangeNumberTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ThreadModel> threads;
        private ChangeNumberActivity.ResultCallback callback;

        public ChangeNumberTask(ArrayList<ThreadModel> threads, ChangeNumberActivity.ResultCallback callback) {
            this.threads = threads;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Every thread is updated in the background before the callback fires on the main
            // thread. The callback always reports true.
            for (ThreadModel thread : threads) {
                updateThreadAfterNumberChange(thread);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    public ThreadModel findThreadByName(String threadName) {
        // Only type-3 threads whose owner number equals the name match. A null name never matches,
        // and no match returns null.
        for (ThreadModel thread : threads) {
            if (thread.getThreadType() == 3
                    && thread.getOwnerNumber() != null
                    && thread.getOwnerNumber().equals(threadName)) {
                return thread;
            }
        }
        return null;
    }

    public synchronized void setDialogListener(DialogListener pendingCallback) {
        this.pendingCallback = pendingCallback;
    }

    public synchronized void setMessageCallback(ProgressListener callback) {
        this.callback = callback;
    }

    public ArrayList<ChatMessage> searchMessages(String text, boolean exact) {
        return messageStore.findMessages(text, exact);
    }

    /**
     * The map itself is returned, so changes made by callers affect this instance.
     */
    public HashMap<String, PreKeyBundle> getPreKeyBundles() {
        return preKeyBundles;
    }

    public void onMessageReceived(org.jivesoftware.smack.x.y message) {
        // For one-to-one chat the id is the JID part before '@', trimmed, then replaced by the
        // resolver's result when that is not null. Blocked ids never reach listeners.
        if (message.d1() == org.jivesoftware.smack.x.z.c_2.chat) {
            String chatId = message.d().split("@")[0].trim();
            String resolvedId = ContactNameResolver.getInstance(app).resolve(chatId);
            if (resolvedId != null) {
                chatId = resolvedId;
            }
            if (!blockChecker.contains(chatId)) {
                //notify to listeners
                if (listeners != null && !listeners.isEmpty()) {
                    for (MessageEventListener listener : listeners) {
                        listener.onMessageIdSent(chatId, null);
                    }
                }
            }
        } else if (message.d1() == org.jivesoftware.smack.x.z.c_2.groupchat) {
            // For group chat the listeners get the packet id and the thread found or created from
            // the room part of the JID. They are skipped when no thread is returned.
            String msgId = message.H0();
            ThreadModel chatThread = getOrCreateThread(message.d().split("@")[0].trim());

            //notify to listeners
            if (chatThread != null && listeners != null && !listeners.isEmpty()) {
                for (MessageEventListener listener : listeners) {
                    listener.onMessageIdSent(msgId, chatThread);
                }
            }
        }
    }

    private synchronized void notifyMessageUpdated(final ChatMessage chatMessage, final ThreadModel chatThread) {
        if (listeners != null && !listeners.isEmpty()) {
            for (final MessageEventListener listener : listeners) {
                listener.onMessageFailed(chatMessage, chatThread);
            }
            // The single listener is called only when the list holds at least one listener.
            if (this.listener != null) {
                this.listener.onMessageFailed(chatMessage, chatThread);
            }
        }
    }

    public boolean sendXmppMessage(ChatMessage messageModel, ThreadModel threadModel) {
        boolean needResend = false;
        // Status 6 is set before the send. The message is saved only when that status actually
        // changed, so a message already at 6 is sent again without being rewritten.
        if (messageModel.getStatus() != 6) {
            Logger.debug(TAG, "sendXMPPMessage: " + messageModel.toString());
            messageModel.setStatus(6);
            needResend = true;
        }
        ApiResponse apiResponse = app.getAuthManager().sendMessage(messageModel, threadModel);
        notifyUnreadChanged(messageModel.getThreadId());
        if (needResend) {
            saveMessage(messageModel);
            Logger.debug(TAG, "sendXMPPMessage updateAllFieldsOfMessage: " + messageModel.toString());
        }
        if (threadModel.isFavorite()) {
            updateUnreadState(threadModel, threadModel.getId());
        }
        // Only HTTP-style code 200 counts as success. The status update and unread notifications
        // above happen whatever the result.
        if (apiResponse.getCode() != 200) {
            return false;
        }
        return true;
    }

    public void markThreadAsRead(ThreadModel chatThread) {
        // The hidden field is true only while insertThread runs. The insert happens before
        // setHidden(true) is applied to the model.
        hidden = true;
        threadStore.insertThread(chatThread);
        chatThread.setHidden(true);
        hidden = false;
        ListenerManager.getInstance().notifyReady();
    }

    public void loadAllThreads(final FeedItemListener.SelectionCallback callback) {
        long t = System.currentTimeMillis();
        threads = threadStore.getAllThreads();
        Logger.verbose(TAG, "[perform] load all thread message take " + (System.currentTimeMillis() - t) + " ms");

        t = System.currentTimeMillis();
        CopyOnWriteArrayList<ChatMessage> messages;
        ArrayList<ThreadModel> threadsChanged = new ArrayList<>();
        ArrayList<ChatMessage> changedMessages = new ArrayList<>();
        for (ThreadModel threadModel : threads) {
            // Position -2 asks for the newest messages to be loaded: at least 20, or the whole
            // unread count when that is larger (e.g. 35 unread loads 35). The position is then
            // replaced by the id of the last loaded message, or -1 when none came back, and the
            // thread is queued for a store update.
            if (threadModel.getPosition() == -2) {
                int noMessages = 20;
                if (threadModel.getUnreadMessages() > noMessages) {
                    noMessages = threadModel.getUnreadMessages();
                }
                messages = messageStore.getMessagesBeforeId(threadModel.getId(), noMessages, this, -1);
                threadModel.setSelected(true);
                int lastPosition = messages != null && !messages.isEmpty() ? messages.get(messages.size() - 1).getId() : -1;
                threadModel.setPosition(lastPosition);
                threadsChanged.add(threadModel);
            } else {
                // A position of 0 or more is the id of the thread's last message (see
                // insertMessage), so only that message is loaded here. Any other negative position
                // gives the thread an empty in-memory list.
                if (threadModel.getPosition() >= 0) {
                    messages = messageStore.getMessagesById(threadModel.getPosition(), this);
                    threadModel.setSelected(false);
                    if (!messages.isEmpty()) {
                        ChatMessage lastMessage = messages.get(messages.size() - 1);
                        // an unread last message whose expiry time has passed is marked read
                        if (lastMessage.getReadState() == 0
                                && lastMessage.getExpiredTime() != -1
                                && t > lastMessage.getExpiredTime()) {
                            lastMessage.setReadState(1);
                            threadModel.setUnreadMessages(threadModel.getUnreadMessages() - 1);
                            threadsChanged.add(threadModel);
                            changedMessages.add(lastMessage);
                        }
                    }
                } else {
                    messages = new CopyOnWriteArrayList<>();
                    threadModel.setSelected(true);
                }
            }
            if (threadModel.getUnreadMessages() > 0) {
                threadModel.setFavorite(true);
            }
            threadModel.setMessages(messages);
            if (threadModel.getThreadType() == 1) {
                moveSelfToFront(threadModel);
            }
        }
        // Changes are collected during the loop and written in one batch per store, and only when
        // something changed.
        if (!threadsChanged.isEmpty()) {
            threadStore.updateListLastMessage(threadsChanged);
        }
        if (!changedMessages.isEmpty()) {
            messageStore.updateMessages(changedMessages);
            app.updateNotificationIcon();
        }
        Logger.verbose(TAG, "[perform] load all message of list thread take " + (System.currentTimeMillis() - t) + " ms");
        t = System.currentTimeMillis();
        //add packetIds to recent packetIds
        ArrayList<String> packets = messageStore.getRecentPacketIds(500);
        if (packets != null && !packets.isEmpty()) {
            for (String packet : packets) {
                addRecentId(packet);
            }
        }
        Logger.verbose(TAG, "[perform] load all message check duplicate take " + (System.currentTimeMillis() - t) + " ms");
        // loaded is set before the callback runs, so the callback already sees the threads as
        // loaded.
        loaded = true;
        // call callback
        if (callback != null) {
            callback.onSelectAll();
        }
    }

    public void notifyCallback(String result, String url, boolean uploadInProgress) {
        if (pendingCallback != null) {
            pendingCallback.onDialogResult(result, url, uploadInProgress);
        }
    }

    //tao thread chat voi nguoi la luu dtb
    public ThreadModel createThreadForNumber(String stranger, ContactInfo2 contactInfo, boolean on) {
        // contactInfo must not be null, because its name is read right away. This also relies on
        // threads having been loaded by loadAllThreads. The thread is stored before it is added to
        // the in-memory list.
        ThreadModel thread = createThread(stranger, contactInfo.getName());
        thread.setNotificationsEnabled(on);
        thread.setStranger(true);
        thread.setExtraInfo(contactInfo);
        markThreadAsRead(thread);
        threads.add(thread);
        notifyUnreadChanged(thread.getId());
        return thread;
    }

    public ThreadModel getOfficialThread() {
        return getOrCreateSmsThread(resources.getString(R.string.officalId),
                resources.getString(R.string.officalName),
                resources.getString(R.string.officalAvatar),
                0);
    }

    public long getMessageIdByPacketId(String packetId) {
        // -1 is returned when no stored message has this packet id.
        ChatMessage message = messageStore.findMessageByPacketId(packetId);
        if (message != null) {
            return message.getId();
        }
        return -1L;
    }

    private boolean forwardMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message, ItemStateListener callback) {
        String friendJid = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(friendJid)) {
            return false;
        }
        int threadType = thread.getThreadType();
        String myNumber = app.getAccountManager().getJidNumber();
        ChatMessage item = new VoicemailMessage(thread, myNumber, friendJid, message.getContent(), message.getDuration(), message.getFileSize());
        item.setForwardState(1);
        // The string file id is kept when it is non-empty or when there is no numeric id (-1).
        // Otherwise the numeric id is used as text, e.g. an empty fileId with fileIdNumber 42
        // forwards "42".
        if (!TextUtils.isEmpty(message.getFileId()) || message.getFileIdNumber() == -1) {
            item.setFileId(message.getFileId());
        } else {
            item.setFileId(String.valueOf(message.getFileIdNumber()));
        }
        item.setExtraData(message.getExtraData());

        if (prepareSendMessage(thread, threadType, item)) {
            if (threadType == 0) {
                // Only type-0 threads carry a stranger state, and a state of -1 leaves the message
                // unchanged.
                int nofriend = getStrangerInfo(friendJid).getState();
                if (nofriend != -1) {
                    item.setStrangerState(nofriend);
                }
            }
            sendXmppMessage(item, thread);
            if (callback != null) {
                callback.onItemMoved(item);
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean forwardGroupMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message, ItemStateListener callback) {
        String friendJid = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(friendJid)) {
            return false;
        }
        int threadType = thread.getThreadType();
        // Type-3 threads cannot receive a forwarded location.
        if (threadType == 3) {
            return false;
        }
        String myNumber = app.getAccountManager().getJidNumber();
        ChatMessage newMessage = new ShareLocationMessage(thread, myNumber, friendJid, message.getLatitude(), message.getContent(), message.getLongitude());
        newMessage.setForwardState(1);
        if (prepareSendMessage(thread, threadType, newMessage)) {
            if (threadType == 0) {
                int nofriend = getStrangerInfo(friendJid).getState();
                if (nofriend != -1) {
                    newMessage.setStrangerState(nofriend);
                }
            }
            // Unlike forwardMessage, nothing is sent over XMPP here. The message is only added to
            // memory and announced on the main thread.
            postMessageUpdate(thread, newMessage);
            if (callback != null) {
                callback.onItemFailed(newMessage);
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean forwardMediaMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message, ItemStateListener callback) {
        String friendJid = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(friendJid)) {
            return false;
        }
        int threadType = thread.getThreadType();
        String myNumber = app.getAccountManager().getJidNumber();
        ChatMessage newMessage = new ImageMessage(thread, myNumber, friendJid, message.getContent());
        newMessage.setForwardState(1);
        // Same file id rule as in forwardMessage: a non-empty string id wins, otherwise a numeric
        // id other than -1 is turned into text.
        if (!TextUtils.isEmpty(message.getFileId()) || message.getFileIdNumber() == -1) {
            newMessage.setFileId(message.getFileId());
        } else {
            newMessage.setFileId(String.valueOf(message.getFileIdNumber()));
        }
        newMessage.setExtraData(message.getExtraData());
        newMessage.setImageRatio(message.getImageRatio());
        if (prepareSendMessage(thread, threadType, newMessage)) {
            if (threadType == 0) {
                int nofriend = getStrangerInfo(friendJid).getState();
                if (nofriend != -1) {
                    newMessage.setStrangerState(nofriend);
                }
            }
            postMessageUpdate(thread, newMessage);
            if (callback != null) {
                callback.onItemCleared(newMessage);
            }
            return true;
        } else {
            return false;
        }
    }

    private void postMessageUpdate(final ThreadModel thread, final ChatMessage message) {
        // The handler is created lazily on the main looper, so every posted update and listener
        // call runs on the UI thread.
        if (handler == null) {
            handler = new Handler(app.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                insertNewMessageToMemory(thread, message);
                // The list listeners and the single listener are both told, in that order, after
                // the message is in memory.
                for (MessageEventListener listener : listeners) {
                    listener.onMessageSent(message, thread);
                }
                if (listener != null) {
                    listener.onMessageSent(message, thread);
                }
            }
        });
    }

    public long insertMessage(ThreadModel threadModel, ChatMessage message) {
        long t = System.currentTimeMillis();
        long rowId = messageStore.insertMessage(message);
        // The row id is narrowed to int for the message id. The thread's position takes that id,
        // which loadAllThreads later uses to load the last message.
        int messageId = (int) rowId;
        message.setId(messageId);
        Logger.verbose(TAG, "[perform] insert message to db take: " + (System.currentTimeMillis() - t));
        t = System.currentTimeMillis();
        threadModel.setPosition(messageId);
        threadStore.updateLastMessage(threadModel);

        Logger.verbose(TAG, "[perform] update thread after insert message to db take: " + (System.currentTimeMillis() - t));
        return rowId;
    }

    private boolean sendMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message,
                                ChatItemListener callback) {
        if (activity == null || thread == null || message == null) {
            return false;
        }
        // A true result from checkCanInvite aborts the send before any field of the message is
        // changed.
        if (checkCanInvite(activity, thread)) {
            return false;
        }

        String friendJid = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(friendJid)) {
            return false;
        }

        int threadType = thread.getThreadType();
        message.setSender(app.getAccountManager().getJidNumber());
        message.setReceiver(friendJid);
        message.setThreadId(thread.getId());
        message.setThreadAndMessageType(thread.getThreadType(), message.getMessageType());
        long time = new Date().getTime();
        message.setTime(time);
        // New sends start at status 6 and are marked read, because they are outgoing.
        message.setStatus(6);
        message.setReadState(1);
        message.setDirection(MessageConstants.MessageDirection.send);

        if (prepareSendMessage(thread, threadType, message)) {
            if (thread.getThreadType() == 0) {
                int nofriend = getStrangerInfo(friendJid).getState();
                if (nofriend != -1) {
                    message.setStrangerState(nofriend);
                }
            }
            sendXmppMessage(message, thread);
            if (callback != null) {
                callback.onMessageCreated(message);
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean sendChatMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message,
                                    ChatItemListener callback) {
        if (activity == null || thread == null || message == null) {
            return false;
        }
        if (checkCanInvite(activity, thread)) {
            return false;
        }

        String friendJid = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(friendJid)) {
            return false;
        }

        int threadType = thread.getThreadType();
        // Types 3 and 2 are refused with a toast before the message is touched.
        if (threadType == 3 || threadType == 2) {
            activity.showToast(activity.getString(R.string.not_support), Toast.LENGTH_SHORT);
            return false;
        }
        message.setSender(app.getAccountManager().getJidNumber());
        message.setReceiver(friendJid);
        message.setThreadId(thread.getId());
        message.setThreadAndMessageType(thread.getThreadType(), message.getMessageType());
        long time = new Date().getTime();
        message.setTime(time);
        message.setStatus(6);
        message.setReadState(1);
        message.setDirection(MessageConstants.MessageDirection.send);
        message.setForwardState(1);

        if (prepareSendMessage(thread, threadType, message)) {
            // This path goes through the call manager instead of sendXmppMessage.
            app.getCallManager().sendMessage(message);
            if (callback != null) {
                callback.onMessageRecall(message);
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean resendGroupMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message,
                                       ChatItemListener callback) {
        if (activity == null || thread == null || message == null) {
            return false;
        }
        if (checkCanInvite(activity, thread)) {
            return false;
        }

        String friendJid = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(friendJid)) {
            return false;
        }

        int threadType = thread.getThreadType();
        if (threadType == 3) {
            return false;
        }
        message.setSender(app.getAccountManager().getJidNumber());
        message.setReceiver(friendJid);
        message.setThreadId(thread.getId());
        message.setThreadAndMessageType(thread.getThreadType(), message.getMessageType());
        long timeLong = new Date().getTime();
        message.setTime(timeLong);
        // Resends use status 7 instead of the 6 used by first sends. The time is reset to now.
        message.setStatus(7);
        message.setReadState(1);
        message.setDirection(MessageConstants.MessageDirection.send);
        message.setForwardState(1);

        if (prepareSendMessage(thread, threadType, message)) {
            if (thread.getThreadType() == 0) {
                int nofriend = getStrangerInfo(friendJid).getState();
                if (nofriend != -1) {
                    message.setStrangerState(nofriend);
                }
            }
            sendXmppMessage(message, thread);

            if (callback != null) {
                callback.onMessagePin(message);
            }

            return true;
        } else {
            return false;
        }
    }

    private boolean resendMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message,
                                  ChatItemListener callback) {
        if (activity == null || thread == null || message == null) {
            return false;
        }
        if (checkCanInvite(activity, thread)) {
            return false;
        }

        String friendJid = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(friendJid)) {
            return false;
        }

        int threadType = thread.getThreadType();
        // Type-3 threads cannot be resent to.
        if (threadType == 3) {
            return false;
        }
        message.setSender(app.getAccountManager().getJidNumber());
        message.setReceiver(friendJid);
        message.setThreadId(thread.getId());
        message.setThreadAndMessageType(thread.getThreadType(), message.getMessageType());
        long timeLong = new Date().getTime();
        message.setTime(timeLong);
        message.setStatus(7);
        message.setReadState(1);
        message.setDirection(MessageConstants.MessageDirection.send);
        message.setForwardState(1);

        if (prepareSendMessage(thread, threadType, message)) {
            app.getCallManager().sendMessage(message);

            if (callback != null) {
                callback.onMessageReport(message);
            }

            return true;
        } else {
            return false;
        }
    }

    public void renameThread(String newName, ThreadModel thread) {
        contactManager = app.getPhoneBook();
        myNumber = app.getAccountManager().getJidNumber();
        // An empty or null name falls back to the default group name, and that fallback is also
        // used in the notification text.
        if (TextUtils.isEmpty(newName)) {
            newName = resources.getString(R.string.group_name_default);
        }
        thread.setName(newName);
        threadStore.updateThread(thread);
        ChatMessage message = createNotification(String.format(resources.getString(R.string.msg_noti_rename_broadcast_me), newName),
                myNumber, thread.getOwnerNumber(), thread, 1, TimeHelper.currentTime());
        insertNotificationMessage(message, thread);
        notifyThreadUpdated(thread);
    }

    public void removeBroadcastMembers(ArrayList<String> members, ThreadModel thread) {
        contactManager = app.getPhoneBook();
        myNumber = app.getAccountManager().getJidNumber();
        Logger.info(TAG, "remove broadcast");
        ArrayList<String> removedMembers = new ArrayList<>();
        // Only numbers currently in the thread are removed and named. Unknown numbers are ignored.
        for (String member : members) {
            if (thread.getPhoneNumbers().contains(member)) {
                thread.removeNumber(member);
                removedMembers.add(member);
            }
        }
        // The thread is saved even when nothing was removed. The notification message is added
        // only when at least one member went.
        threadStore.updateThread(thread);

        //notification
        if (removedMembers.size() > 0) {
            String removedNames = contactManager.getNames(removedMembers);
            ChatMessage message = createNotification(removedNames + " " + app.getString(R.string.have_removed_broadcast),
                    myNumber, thread.getOwnerNumber(), thread, 1, TimeHelper.currentTime());
            insertNotificationMessage(message, thread);
        }
        notifyThreadAdded(thread);
    }

    public String getSenderName(String number, boolean isTurnNon) {
        // Empty or null numbers give an empty name. Our own number gives the localized "you",
        // lower-cased when isTurnNon is set.
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        if (number.equals(app.getAccountManager().getJidNumber())) {
            String you = resources.getString(R.string.non_you);
            if (isTurnNon) {
                you = you.toLowerCase();
            }
            return you;
        }
        return getContactName(number);
    }

    public boolean resetAutoplayVideo(ChatMessage message) {
        boolean doneUpdate = false;
        if (message.getMessageType() == MessageConstants.MessageType.watch_video) {
            Gson gson = new Gson();
            // A null or empty extraData parses to null, and the method then reports no change.
            MediaModel media = gson.fromJson(message.getExtraData(), MediaModel.class);
            if (media == null) {
                return false;
            }

            // Returns true only when the autoplay flag goes from 1 to 0. The change is set on the
            // message but not stored here.
            if (media.getAutoplayVideo() == 1) {
                media.setAutoplayVideo(0);
                message.setMediaModel(media);
                doneUpdate = true;
            }
        }
        return doneUpdate;
    }

    public long getMessageCount() {
        return messageStore.getMessageCount();
    }

    public boolean isLastMessage(ChatMessage message) {
        // Returns false when the message's thread is not among the loaded threads.
        ThreadModel thread = findThreadById(message.getThreadId());
        if (thread == null) {
            return false;
        }
        boolean isLast = false;
        CopyOnWriteArrayList<ChatMessage> messages = thread.getMessages();
        // Only the in-memory list is checked. A message without a packet id is never reported as
        // last.
        if (messages != null && !messages.isEmpty()) {
            ChatMessage lastMessage = messages.get(messages.size() - 1);
            isLast = message.getPacketId() != null && message.getPacketId().equals(lastMessage.getPacketId());
        }
        return isLast;
    }

    private ThreadModel createThread(String stranger, String personName) {
        ThreadModel model = new ThreadModel();
        model.setThreadType(0);
        model.addNumber(stranger);
        model.setName(personName);
        model.setTimeOfLast(TimeHelper.currentTime());
        model.setLastChangeTime(0L);
        model.setDhVtt(0);
        // Position -1 means no last message yet, so loadAllThreads gives this thread an empty
        // message list.
        model.setPosition(-1);
        return model;
    }
}
