package app.call;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import app.database.dao.EventMessageDao;
import app.database.dao.MessageDao;
import app.database.dao.MessageImageDao;
import app.database.dao.ThreadStore;
import app.listener.CallbackListener;
import app.listener.DialogListener;
import app.listener.MessageEventListener;
import app.listener.StringBoolListener;
import app.listener.TextActionListener;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import app.model.message.MessageConstants;
import app.network.model.ApiResponse;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.SmsReceiver;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.message.MessageImage;
import com.jalrolix.mocha.database.model.message.MessagePage;
import com.jalrolix.mocha.helper.MessageHelper;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.ThreadRefreshHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.request.AccountRequestHelper;
import com.jalrolix.mocha.helper.LogUploader;
import com.jalrolix.mocha.util.contactintergation.ContactAccountManager;
import org.jivesoftware.smack.x.g_2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.whispersystems.libsignal.state.PreKeyBundle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBusiness implements TextActionListener {
    private static final String TAG = "y";
    /*thread id -> timestamp*/
    private HashMap<Integer, Long> bannerTimes = new HashMap<>();

    private long bannerInterval = 1728000L;

    private SharedPreferences preferences;
    private ArrayList<String> strangerAlerts;
    private Handler handler;
    private MessageEventListener listener;
    private DialogListener pendingCallback;
    private CallbackListener callback;
    private CopyOnWriteArrayList<ThreadModel> threads;
    private MessageDao messageStore;
    private ThreadStore threadStore;
    private EventMessageDao attachmentStore;
    private MessageImageDao fileStore;
    private ApplicationBusiness appBusiness;
    private ReengAccountBusiness accountBusiness;
    private Resources resources;
    private int currentThreadId;
    private String myNumber;
    private ContactBusiness contactManager;
    private PacketManager packetManager;
    private ChatConfigBusiness chatConfig;
    private LinkedList<String> recentPacketIds;
    private AvatarBusiness avatarBusiness;
    private MessageHandler messageHandler;
    private MessageProcessor messageProcessor;
    private CopyOnWriteArrayList<ChatMessage> selectedMessages;
    private CopyOnWriteArrayList<MessageEventListener> listeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<StringBoolListener> chatListeners = new CopyOnWriteArrayList<>();
    private boolean threadsLoaded = false;
    private HashMap<String, PreKeyBundle> preKeyBundles = new HashMap<>();
    private boolean messagesLoaded = false;
    private boolean refreshPending = false;
    private HashMap<String, MessageImage> fileCache = new HashMap<>();
    private ApplicationController app;

    /**
     * lay cac tin sd thread
     */
    public static class LoadMessagesTask extends AsyncTask<Void, Void, MessagePage> {

        private String threadKey;
        private int limit;
        private int messageType;

        public LoadMessagesTask(int messageType, int limit, String threadKey) {
            this.limit = limit;
            this.messageType = messageType;
            this.threadKey = threadKey;
        }

        @Override
        protected MessagePage doInBackground(Void... params) {
            // The key is resolved through getMessageIdByPacket and narrowed to int. A result of -1
            // makes the task return null, so whoever reads the result must handle a null page.
            int threadId = (int) ApplicationController.getInstance().getMessageManager().getMessageIdByPacket(threadKey);
            if (threadId == -1) return null;
            CopyOnWriteArrayList<ChatMessage> messages = new CopyOnWriteArrayList<>();
            messages.addAll(ApplicationController.getInstance().getMessageManager()
                    .getMessagesByRange(messageType, threadId, limit));
            // The page count is the number of messages actually loaded, which can be less than
            // limit.
            MessagePage page = new MessagePage(messages.size(), messages);
            return page;
        }
    }

    private ArrayList<Integer> createDefaultCounts() {
        ArrayList<Integer> counts = new ArrayList<>();
        // Adds one zero for each reaction type declared before DEFAULT, so the size equals
        // DEFAULT's ordinal. If DEFAULT is declared first, the list is empty.
        for (int i = 0; i < MessageConstants.ReactionType.DEFAULT.ordinal(); i++) {
            counts.add(0);
        }
        return counts;
    }

    public class ThreadUpdateTask extends AsyncTask<ThreadModel, Void, Void> {
        @Override
        public Void doInBackground(ThreadModel... threads) {
            sendConfigRequest(threads[0]);
            return null;
        }
    }

    public MessageBusiness(ApplicationController application) {
        app = application;
    }

    /**
     * lay packet id tu dang xml
     */
    private String parsePacketId(org.jivesoftware.smack.x.s message) {
        // Takes the text between the first "<id>" and the next "</id>" and trims it. For example
        // "<m><id> ab1 </id></m>" gives "ab1". If the packet text has no "<id>", index 1 does not
        // exist and an ArrayIndexOutOfBoundsException is thrown.
        String validate = message.i().split("<id>")[1];
        String packetId = validate.split("</id>")[0].trim();
        Logger.debug(TAG, "packet Id = " + packetId);
        return packetId;
    }

    private class UpdateUnreadTask extends AsyncTask<Void, Void, Void> {
        int threadId;
        ThreadModel thread;

        public UpdateUnreadTask(int id, ThreadModel t) {
            threadId = id;
            thread = t;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.debug(TAG, "UpdateUnreadMessageTask doInBackground");
            // Clears the favorite flag and the unread flag of received messages on this background
            // thread. The listener notification follows in onPostExecute, on the main thread.
            thread.setFavorite(false);
            for (ChatMessage message : thread.getMessages()) {
                if (message.getDirection().equals(MessageConstants.MessageDirection.received)) {
                    if (message.isUnread()) {
                        message.setUnread(false);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            notifyUnreadChanged(threadId);
        }
    }

    /**
     * reset trang thai chuyen
     */
    private void resetTransferState(ThreadModel thread) {
        // Only modes 1 and 3 change, to 0 and 2. Any other mode returns before the store write, so
        // unchanged threads are never rewritten.
        if (thread.getThreadMode() == 1)
            thread.setThreadMode(0);
        else if (thread.getThreadMode() == 3){
            thread.setThreadMode(2);
        } else return;
        threadStore.updateThread(thread);
    }

    private boolean isBannerSnoozed(ThreadModel thread) {
        // A thread with no recorded time is never snoozed. The empty check only skips the lookup.
        if (bannerTimes.isEmpty())
            return false;
        if (bannerTimes.containsKey(thread.getId())) {
            return TimeHelper.isWithinInterval(bannerTimes.get(thread.getId()));
        }
        return false;
    }

    /**
     * ghi nho khoang trong banner
     */
    private void saveBannerTime(ThreadModel thread) throws JSONException {
        // The current time is stored before the map is serialized, so the new entry is part of the
        // saved JSON. The whole map is rewritten each time as an array of {"id", "time"} objects.
        bannerTimes.put(thread.getId(), System.currentTimeMillis());
        JSONArray result = new JSONArray();
        for (HashMap.Entry<Integer, Long> entry : bannerTimes.entrySet()) {
            int key = entry.getKey();
            long value = entry.getValue();
            JSONObject object = new JSONObject();
            object.put("id", key);
            object.put("time", value);
            result.put(object);
        }
        // apply() writes the preference asynchronously, and a write failure is not reported here.
        app.getPreferences().edit().putString("PREF_TIME_SHOW_BANNER_LIXI", result.toString()).apply();
    }

    private class SaveThreadsTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<ThreadModel> threads;

        public SaveThreadsTask(ArrayList<ThreadModel> threads) {
            this.threads = threads;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null list is skipped without touching the store.
            if (threads != null)
                threadStore.updateListBackground(threads);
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
        protected Void doInBackground(Void... params) {
            // Every thread is saved before the callback runs. The callback always receives true,
            // whatever the store did.
            for (ThreadModel thread : threads) {
                saveThread2(thread);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (callback != null)
                callback.onResult(true);
        }
    }

    private class DeleteMessageTask extends AsyncTask<Void, Void, Void> {

        private ThreadModel thread;

        public DeleteMessageTask(ThreadModel thread) {
            this.thread = thread;
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveThread2(thread);
            return null;
        }
    }

    /*save data in background*/
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void saveThreadAsync(ThreadModel thread) {
        // THREAD_POOL_EXECUTOR lets saves run in parallel rather than one after another, so two
        // saves of the same thread may finish in either order. executeOnExecutor needs API 11,
        // hence the TargetApi annotation.
        new DeleteMessageTask(thread).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void saveThread2(ThreadModel thread) {
        // A null thread is ignored.
        if (thread != null)
            threadStore.updateThread(thread);
    }

    /**
     * bao cho cac listener noi dung dang go
     */
    private void notifyTextChanged(String textTyping) {
        if (listeners != null && !listeners.isEmpty()) {
            for (MessageEventListener listener : listeners)
                listener.onTyping(textTyping);
        }
    }

    private void unfollowStarRoom(ThreadModel thread) {
        // Only threads of type 3 are handled. Invites are cleared and the room is updated before
        // the packet is sent, so both stay in effect even if sending throws. Send errors are
        // logged, not rethrown.
        if (thread.getThreadType() == 3) {
            clearPendingInvites(thread);
            app.getChatDataManager().updateRoom(thread.getOwnerNumber(), false);
            try {
                org.jivesoftware.smack.x.l query = new org.jivesoftware.smack.x.l("star_unfollow");
                query.a(g_2.a_2.c);
                query.d(thread.getOwnerNumber() + "@room.chat.example/app");
                app.getAuthManager().sendPacket(query);
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
    }

    public ApiResponse leaveRoom(ThreadModel thread) {
        org.jivesoftware.smack.x.k query = new org.jivesoftware.smack.x.k(
                org.jivesoftware.smack.x.k.a_2.leave, g_2.a_2.c, thread.getOwnerNumber());
        ApiResponse response = sendGroupRequest(query, thread);
        // Local messages of the thread are deleted only for these four response codes. Any other
        // code leaves the thread intact. The response is returned in every case.
        switch (response.getCode()) {
            case 200:
            case 404:
            case 415:
            case 416:
                deleteThreadMessage(thread);
                break;
            default:
                break;
        }
        return response;
    }

    public String getDisplayName(String number) {
        // Lookup order: phone book contact, then scheduler contact info, then media of type 4,
        // then a formatted number. An empty or null number gives "".
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        contactManager = app.getPhoneBook();
        Contact contact = contactManager.getContactByNumber(number);
        if (contact != null) {
            return contact.getName();
        }
        ContactInfo2 contactInfo = (app).getSchedulerHelper().getContactInfo(number);
        if (contactInfo != null) {
            // A blank contact-info name falls back to ListUtils.formatNumber, not the
            // PhoneNumberHelper format used below.
            if (TextUtils.isEmpty(contactInfo.getName())) {
                return ListUtils.formatNumber(number);
            } else {
                return contactInfo.getName();
            }
        } else {
            ExpirableMedia core = contactManager.getMediaByKey(number);
            if (core != null) {
                if (core.getMediaType() == 4) {
                    return core.getSubtitle();
                }
            }
            return PhoneNumberHelper.getInstance().formatPhoneNumber(app, number);
        }
    }

    public void notifyThreadRemoved(ThreadModel thread) {
        if (chatListeners != null && !chatListeners.isEmpty()) {
            for (StringBoolListener l : chatListeners)
                l.onModelAction(thread, 203);
        }
    }

    public void notifyThreadAdded(ThreadModel thread) {
        if (chatListeners != null && !chatListeners.isEmpty()) {
            for (StringBoolListener l : chatListeners)
                l.onModelAction(thread, 201);
        }
    }

    public void notifyThreadUpdated(ThreadModel thread) {
        if (chatListeners != null && !chatListeners.isEmpty()) {
            for (StringBoolListener l : chatListeners)
                l.onModelAction(thread, 200);
        }
    }

    public void notifyResumed() {
        if (listeners != null && !listeners.isEmpty()) {
            for (MessageEventListener l : listeners)
                l.onSyncComplete();
        }
    }

    public synchronized void clearPendingCallback() {
        callback = null;
    }

    public void stopSync() {
        // All contact accounts are deleted before any pending dialog is cancelled.
        ContactAccountManager.getInstance(app).deleteAllAccounts();

        if (pendingCallback != null) {
            pendingCallback.onCancelled();
        }
    }

    public void notifyThreadMuted(ThreadModel thread) {
        if (chatListeners != null && !chatListeners.isEmpty()) {
            for (StringBoolListener l : chatListeners)
                l.onModelAction(thread, 202);
        }
    }

    private void loadSettings() {
        fileCache = fileStore.getAllMessageImages();
    }

    public CopyOnWriteArrayList<ChatMessage> loadMessages(int threadId, int threshold, int limit) {
        return messageStore.getMessagesBeforeId(threadId, threshold, this, limit);
    }

    private void uploadLogs() {
        LogUploader.getInstance(app).upload();
    }

    /**
     * Clears the stored avatar version and flags group threads when the server reports a different one.
     */
    private void refreshProfile() {
        // The version is read before the request so the comparison is against the value held when
        // the request was made. If no version was stored, nothing changes. Errors are ignored.
        final String avatarVersion = app.getReengAccountBusiness().getAvatarVersion();
        AccountRequestHelper.getInstance(app).getUserInfo(app.getReengAccountBusiness().getCurrentAccount(),
                new AccountRequestHelper.UserInfoListener() {
                    @Override
                    public void onResponse(UserInfo2 userInfo) {
                        if (!TextUtils.isEmpty(avatarVersion) && !avatarVersion.equals(userInfo.getAvatarVersion())) {
                            app.getReengAccountBusiness().getCurrentAccount().setAvatarVersion("");
                            ThreadRefreshHelper.getInstance(app).refreshAll();
                            // Only threads of type 1 are flagged for an avatar update.
                            for (ThreadModel thread : app.getMessageManager().getThreads()) {
                                if (thread.getThreadType() == 1) {
                                    thread.setNeedUpdateAvatar(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int code) {}
                });
    }

    private void saveStrangerAlerts() {
        ArrayList<String> alerts = strangerAlerts;
        String value;
        // Joins the numbers with commas and removes the trailing one, so ["a", "b"] is stored as
        // "a,b". A null or empty list stores "". loadStrangerAlerts reverses this and skips empty
        // pieces.
        if (alerts != null && alerts.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String number : strangerAlerts) {
                builder.append(number);
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            value = builder.toString();
        } else {
            value = "";
        }
        preferences.edit().putString("pref_stranger_show_alerts", value).apply();
    }

    public void init() {
        // Both listener lists are replaced, so listeners registered before init are dropped.
        listeners = new CopyOnWriteArrayList<>();
        chatListeners = new CopyOnWriteArrayList<>();
        messageStore = MessageDao.getInstance(app);
        threadStore = ThreadStore.getInstance(app);
        attachmentStore = EventMessageDao.getInstance(app);
        fileStore = MessageImageDao.getInstance(app);
        threads = new CopyOnWriteArrayList<>();
        preferences = app.getSharedPreferences("com.jalrolix.reeng.app", 0);
        appBusiness = app.getApplicationBusiness();
        contactManager = app.getPhoneBook();
        accountBusiness = app.getReengAccountBusiness();
        threadsLoaded = false;
        chatConfig = ChatConfigBusiness.getInstance(app);
        resources = app.getResources();
        packetManager = app.getAuthManager().getPacketManager();
        recentPacketIds = new LinkedList<>();
        avatarBusiness = app.getAvatarBusiness();
        messageHandler = new MessageHandler(this, app);
        messageProcessor = new MessageProcessor(this, app);
        new MessageHelper(app);
        // Must stay after fileStore is assigned, because loadSettings reads from it.
        loadSettings();
        try {
            // Removing before adding keeps a single registration when init runs more than once. A
            // failure here or in loadBannerTimes is logged and does not stop init.
            SmsReceiver.removeListener(this);
            SmsReceiver.addListener(this);
            loadBannerTimes();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public void refreshContactThreads() {
        CopyOnWriteArrayList<ThreadModel> list = threads;
        if (list != null && !list.isEmpty()) {
            for (ThreadModel thread : threads) {
                if (thread.getThreadType() == 0) {
                    ArrayList<String> numbers = thread.getPhoneNumbers();
                    // Threads of type 0 are refreshed from their first phone number. A thread with
                    // no numbers is only logged and skipped.
                    if (!numbers.isEmpty()) {
                        app.getSchedulerHelper().updateThreadContact(thread, numbers.get(0));
                        continue;
                    }
                    Logger.debug(TAG, "why?");
                }
            }
        }
    }

    public void refreshAllThreads() {
        refreshContactThreads();
        notifyUnreadChanged(-1);
    }

    private void notifyMessageSent(int threadId) {
        CopyOnWriteArrayList<MessageEventListener> list = listeners;
        if (list != null && !list.isEmpty()) {
            // Both the listener list and the single listener are notified. A listener set both
            // ways is called twice.
            Logger.debug(TAG, "notifyMessageSentSuccessfully in thread " + threadId + " " + listeners.size() + " listeners");
            for (MessageEventListener l : listeners) {
                l.onMessageSent(threadId);
            }
        } else {
            Logger.info(TAG, "notifyMessageSentSuccessfully but no listener to process");
        }
        MessageEventListener mainListener = listener;
        if (mainListener != null) {
            mainListener.onMessageSent(threadId);
        }
    }

    private void loadStrangerAlerts() {
        String value = preferences.getString("pref_stranger_show_alerts", "");
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            for (String number : value.split(",")) {
                if (number.length() > 0) {
                    list.add(number);
                }
            }
        }
        strangerAlerts = list;
    }

    public synchronized void removeListener(MessageEventListener l) {
        listeners.remove(l);
    }

    public void setListener(MessageEventListener l) {
        listener = l;
    }

    public synchronized void addListener(MessageEventListener l) {
        // The check and the add are made together under the lock, so a listener is never added
        // twice through this method.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void notifyStateChanged(String number, boolean state) {
        CopyOnWriteArrayList<StringBoolListener> list = chatListeners;
        if (list != null && !list.isEmpty()) {
            for (StringBoolListener l : chatListeners) {
                l.onStateChanged(number, state);
            }
        }
    }

    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void notifyUnreadChangedAndRefresh(int threadId) {
        CopyOnWriteArrayList<MessageEventListener> list = listeners;
        if (list != null && !list.isEmpty()) {
            for (MessageEventListener l : listeners) {
                l.onThreadChanged(threadId);
            }
        }
        MessageEventListener mainListener = listener;
        if (mainListener != null) {
            mainListener.onThreadChanged(threadId);
        }
        // Same notifications as notifyUnreadChanged, followed by a refresh of the thread through
        // ThreadRefreshHelper.
        ThreadRefreshHelper.getInstance(app).refresh(threadId);
    }

    public void notifyUnreadChanged(int threadId) {
        CopyOnWriteArrayList<MessageEventListener> list = listeners;
        if (list != null && !list.isEmpty()) {
            for (MessageEventListener l : listeners) {
                l.onThreadChanged(threadId);
            }
        }
        MessageEventListener mainListener = listener;
        if (mainListener != null) {
            mainListener.onThreadChanged(threadId);
        }
    }

    public ThreadModel findGroupThread(String groupId) {
        // An empty or null id returns null without scanning.
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        for (ThreadModel thread : threads) {
            if (thread.getThreadType() == 1 && groupId.equals(thread.getOwnerNumber())) {
                return thread;
            }
        }
        return null;
    }

    public MessageProcessor getMessageProcessor() {
        return messageProcessor;
    }

    public CopyOnWriteArrayList<ThreadModel> getThreads() {
        return threads;
    }

    public void markAndSaveThread(ThreadModel thread) {
        thread.setMarked(true);
        threadStore.updateThread(thread);
    }

    /**
     * Remembers a packet id, keeping at most about 2000 of the latest ones.
     */
    private void addRecentPacketId(String packetId) {
        // Drops the oldest id only when the size is already above 2000, so the list settles at
        // 2001 entries. At 2000 entries the add makes 2001; the next call polls down to 2000, then
        // adds back to 2001.
        if (recentPacketIds.size() > 2000) {
            recentPacketIds.pollFirst();
        }
        recentPacketIds.addLast(packetId);
    }

    public CopyOnWriteArrayList<ChatMessage> getMessagesOfThread(int threadId) {
        ThreadModel thread = findThreadById(threadId);
        if (thread == null) {
            return null;
        }
        return thread.getMessages();
    }

    public ArrayList<Integer> getMessageIdsOfThread(int threadId) {
        return messageStore.getMessageIds(threadId);
    }

    public ChatMessage findMessageByPacketId(String packetId) {
        // Ids are compared case-insensitively. Messages without a packet id are skipped. A null
        // argument throws here, and the first match in thread order wins.
        String lowerId = packetId.toLowerCase();
        Iterator<ThreadModel> iterator = threads.iterator();
        while (iterator.hasNext()) {
            for (ChatMessage message : iterator.next().getMessages()) {
                if (message.getPacketId() != null && lowerId.equals(message.getPacketId().toLowerCase())) {
                    return message;
                }
            }
        }
        return null;
    }

    public ThreadModel findRoomThread(String roomId) {
        Iterator<ThreadModel> iterator = threads.iterator();
        while (iterator.hasNext()) {
            ThreadModel thread = iterator.next();
            // Only threads of type 2 match, compared by owner number. The first match is returned.
            if (thread.getThreadType() == 2 && thread.getOwnerNumber().equals(roomId)) {
                return thread;
            }
        }
        return null;
    }

    public void updateThreadAndNotify(final ThreadModel thread) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 10 is Process.THREAD_PRIORITY_BACKGROUND. Because the notification below runs on
                // this worker thread, listeners are called off the main thread.
                android.os.Process.setThreadPriority(10);
                threadStore.updateThread(thread);
                notifyUnreadChanged(thread.getId());
            }
        }).start();
    }

    public void removeChatListener(StringBoolListener l) {
        chatListeners.remove(l);
    }

    public ThreadModel getOrCreateGroupThread(String groupId) {
        ThreadModel thread = findGroupThread(groupId);
        if (thread != null) {
            // An existing thread is reused, but its transfer mode is reset first.
            resetTransferState(thread);
            return thread;
        }
        // The new thread gets the default group name and no members. Its config request runs in
        // the background, so the thread is returned before the request completes.
        ThreadModel newThread = createGroupThread(groupId, resources.getString(R.string.group_name_default),
                new ArrayList<org.jivesoftware.smack.x.p>(), -1, 0);
        new ThreadUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ThreadModel[]{newThread});
        return newThread;
    }

    public boolean isThreadsLoaded() {
        return threadsLoaded;
    }

    public boolean isMessagesLoaded() {
        return messagesLoaded;
    }

    public void notifyMediaDetailUpdated(ThreadModel thread) {
        CopyOnWriteArrayList<MessageEventListener> list = listeners;
        if (list != null && !list.isEmpty()) {
            for (MessageEventListener l : listeners) {
                l.onMediaDetailUpdated(null, thread);
            }
        } else {
            Logger.info(TAG, "notifyUpdateMediaDetail Successfully but no listener to process");
        }
    }

    public ThreadModel findThreadById(int threadId) {
        CopyOnWriteArrayList<ThreadModel> list = threads;
        // threads is null until init runs, so lookups return null instead of throwing.
        if (list == null) {
            return null;
        }
        for (ThreadModel thread : list) {
            if (thread.getId() == threadId) {
                return thread;
            }
        }
        return null;
    }

    public void clearSelectedMessages() {
        // Every previously selected message is unselected before the list is replaced with an
        // empty one.
        CopyOnWriteArrayList<ChatMessage> list = this.selectedMessages;
        if (list != null) {
            for (ChatMessage message : list) {
                message.setSelected(false);
            }
        }
        this.selectedMessages = new CopyOnWriteArrayList<>();
    }

    public String getSenderName(String number) {
        // The user's own number maps to the "you" string. Otherwise the order is phone book, then
        // media subtitle, then a formatted number. A null number throws here.
        if (number.equals(app.getReengAccountBusiness().getJidNumber())) {
            return resources.getString(R.string.you);
        }
        contactManager = app.getPhoneBook();
        Contact contact = contactManager.getContactByNumber(number);
        if (contact != null) {
            return contact.getName();
        }
        ExpirableMedia media = app.getPhoneBook().getMediaByKey(number);
        if (media != null && !TextUtils.isEmpty(media.getSubtitle())) {
            return media.getSubtitle();
        }
        return PhoneNumberHelper.getInstance().formatPhoneNumber(app, number);
    }
}
