package app.call;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import app.database.dao.EventMessageDao;
import app.database.dao.MessageDao;
import app.database.dao.MessageImageDao;
import app.database.dao.ThreadStore;
import app.listener.DialogListener;
import app.listener.ItemStateListener;
import app.listener.MessageEventListener;
import app.listener.ProgressListener;
import app.listener.StringBoolListener;
import app.listener.TextActionListener;
import c.g.b.menu.Logger;
import app.model.message.MessageConstants;
import app.network.response.ApiResponse;
import app.notification.MessageNotifier;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.item.ContactInfo;
import com.jalrolix.mocha.database.model.message.MessageImage;
import com.jalrolix.mocha.database.model.message.ReplyMessage;
import com.jalrolix.mocha.database.model.message.ShareVideoMessage;
import com.jalrolix.mocha.database.model.message.TextMessage;
import com.jalrolix.mocha.database.model.message.VoiceStickerMessage;
import com.jalrolix.mocha.helper.GroupAvatarGenerator;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.LuckyWheelManager;
import com.jalrolix.mocha.helper.MD5;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.contact.ContactManager;
import com.jalrolix.mocha.module.backup.restore.BackupManager;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.x.g_2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBusiness implements TextActionListener {
    private static final String TAG = MessageBusiness.class.getSimpleName();
    private ApplicationController app;
    private ConfigStore contactManager;
    private EventMessageDao attachmentStore;
    private ReceiverList blockChecker;
    private MessageImageDao fileStore;
    private ArrayList<String> cachedStrings;
    private AccountManager2 contactCache;
    private MessageDao messageStore;
    private MessageEventListener listener = null;
    private ThreadStore threadStore;
    private CopyOnWriteArrayList<MessageEventListener> listeners = new
            CopyOnWriteArrayList<MessageEventListener>();

    private CopyOnWriteArrayList<StringBoolListener> chatListeners = new
            CopyOnWriteArrayList<StringBoolListener>();
    private HashMap<Integer, Long> bannerTimes = new HashMap<>();
    private boolean hasUnread = false;
    private CopyOnWriteArrayList<ThreadModel> threads;
    private LinkedList<String> pendingInvites;
    private ProgressListener callback;
    private DialogListener pendingCallback;
    private SharedPreferences preferences;
    private CopyOnWriteArrayList<ChatMessage> musicShares;
    private RetryManager messageSender;
    // 20 days, in seconds
    private long bannerInterval = 1728000L;
    private HashMap<String, MessageImage> fileCache = new HashMap<>();
    private Resources resources;

    public class ThreadTaskThreadUpdateTask extends AsyncTask<ThreadModel, Void, Void> {
        @Override
        public Void doInBackground(ThreadModel... params) {
            sendConfigRequest(params[0]);
            return null;
        }
    }

    private class ThreadTaskUpdateUnreadTask extends AsyncTask<Void, Void, Void> {
        int threadId;
        ThreadModel thread;

        public ThreadTaskUpdateUnreadTask(int id, ThreadModel thread) {
            this.threadId = id;
            this.thread = thread;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.debug(TAG, "UpdateUnreadMessageTask doInBackground");
            thread.setFavorite(false);
            CopyOnWriteArrayList<ChatMessage> messages = thread.getMessages();
            for (ChatMessage msg : messages) {
                if (msg.getDirection().equals(MessageConstants.MessageDirection.received) && msg.isUnread()) {
                    msg.setUnread(false);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            notifyUnreadChanged(threadId);
        }
    }

    private class SaveThreadsTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ThreadModel> threadList;

        public SaveThreadsTask(ArrayList<ThreadModel> threads) {
            this.threadList = threads;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (threadList != null) {
                threadStore.updateListBackground(threadList);
            }
            return null;
        }
    }

    private class ChangeNumberTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ThreadModel> threadList;
        private ChangeNumberActivity.ResultCallback callback;

        public ChangeNumberTask(ArrayList<ThreadModel> threadList, ChangeNumberActivity.ResultCallback callback) {
            this.threadList = threadList;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (ThreadModel threadModel : threadList) {
                saveThread2(threadModel);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void hasNewChange) {
            super.onPostExecute(hasNewChange);
            if (callback != null) {
                callback.onResult(true);
            }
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

    public MessageImage getCachedFile(String filePath) {
        if (fileCache == null || fileCache.size() == 0)
            return null;
        if (TextUtils.isEmpty(filePath) || !fileCache.containsKey(filePath))
            return null;

        MessageImage source = fileCache.get(filePath);
        boolean isValid = MD5.checkMD5(source.getMd5(), new File(filePath));
        if (!isValid) {
            Logger.warning(TAG, "!MD5.checkMD5");
            fileStore.deleteMessageImage(source.getId());
            fileCache.remove(filePath);
            return null;
        }

        long diff = System.currentTimeMillis() - source.getCreateTime();
        if (diff < (bannerInterval) * 1000) {

        } else {
            fileStore.deleteMessageImage(source.getId());
            fileCache.remove(filePath);
            return null;
        }

        if (TextUtils.isEmpty(source.getFilePath())) {
            return null;
        } else {
            File file = new File(source.getFilePath());
            if (file.exists()) {

            } else {
                fileStore.deleteMessageImage(source.getId());
                fileCache.remove(filePath);
                return null;
            }
        }

        return fileCache.get(filePath);
    }

    private void notifyMessageListeners(final ChatMessage message, ApiResponse response) {
        if (listeners != null && !listeners.isEmpty()) {
            for (MessageEventListener listener1 : listeners) {
                listener1.onMessageStateChanged(message, response);
            }
        }
        if (listener != null) {
            listener.onMessageStateChanged(message, response);
        }
    }

    private ThreadModel findThreadById2(int threadId) {
        ThreadModel found = null;
        for (ThreadModel currentThread : threads) {
            if (currentThread.getThreadType() != 0) {
                continue;
            }
            if (currentThread.getId() == threadId) {
                found = currentThread;
                break;
            }
        }
        return found;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void saveThreads(ArrayList<ThreadModel> threads) {
        SaveThreadsTask saveThreadsTask = new SaveThreadsTask(threads);
        saveThreadsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void saveThread(ThreadModel thread) {
        threadStore.insertThread(thread);
    }

    public void clearPendingInvites(ThreadModel thread) {
        if (thread == null || thread.getMessages() == null)
            return;
        for (ChatMessage msg : thread.getMessages()) {
            if (!TextUtils.isEmpty(msg.getMediaUrl()))
                continue;
            if (pendingInvites != null) {
                pendingInvites.remove(msg.getPacketId());
            }
        }
    }

    private void clearMusicNotification() {
        BackupManager.resetBackup(null, 1);
    }

    private boolean isPendingNumber(String number) {
        return pendingInvites.contains(number);
    }

    public ChatMessage findOutgoingInvite(ThreadModel thread) {
        if (thread == null)
            return null;

        CopyOnWriteArrayList<ChatMessage> messages = thread.getMessages();
        if (messages != null) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                ChatMessage msg = messages.get(i);
                if (msg.getMessageType() == MessageConstants.MessageType.inviteShareMusic
                        && msg.getDirection() == MessageConstants.MessageDirection.send) {
                    return msg;
                }
            }
        }
        return null;
    }

    public String resolveThreadName(ThreadModel thread) {
        if (thread.getThreadType() == 0) {
            thread.setName(getDisplayName(thread.getDisplayName()));
        }
        return thread.getName();
    }

    public String getContactName(String number) {
        Contact contact = contactManager.getContact(number);
        ExpirableMedia media = contactManager.getMedia(number);
        if (contact != null) {
            return contact.getName();
        }
        if (media != null) {
            return media.getOwner();
        }
        return null;
    }

    public void handleMessageStatus(org.jivesoftware.smack.x.s message) {
        if (isDuplicatePacket(message.e()))
            return;
        ChatMessage packet = findMessageByContentId(message.e());
        if (packet == null) {
            packet = messageStore.getMessageByPacketId(message.e());
            Logger.debug(TAG, "In DB " + packet);
        }
        if (packet == null)
            return;

        int state = packet.getDeliveryState();

        if (state == 7 || state == 6) {
            packet.setDeliveryState(2);
            saveMessage(packet);
            notifyUnreadChanged(packet.getThreadId());
            notifyNonReengResponse(packet.getThreadId(), packet, false, null);
        }
    }

    public void insertNewMessageToMemory(ThreadModel thread, ChatMessage message) {
        message.setPending(false);
        if (thread != null) {
            thread.insertMessage(message);
        } else {
            String contentError = "insertNewMessageToMemory thread message null: " + message.getPacketId();
            app.clearNotificationByTag(contentError);
            Logger.warning(TAG, contentError);
        }
    }

    public ThreadModel createThread(String phone) {
        ThreadModel thread = createThread(phone, getDisplayName(phone));
        thread.setNotificationsEnabled(true);
        markThreadAsRead(thread);
        threads.add(thread);
        notifyUnreadChanged(thread.getId());
        contactManager = app.getPhoneBook();
        if (contactManager.getContact(phone) == null && contactManager.getMedia(phone) == null) {
            contactManager.addPhoneNumber(phone);
        }
        return thread;
    }

    public ChatMessage findMusicInvite(ThreadModel thread) {
        if (thread == null) {
            return null;
        }

        CopyOnWriteArrayList<ChatMessage> messages = thread.getMessages();
        if (messages != null) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                ChatMessage msg = messages.get(i);
                if (msg.getMessageType() == MessageConstants.MessageType.inviteShareMusic) {
                    return msg;
                }
            }
        }
        return null;
    }

    public synchronized void clearResponder() {
        pendingCallback = null;
    }


    private void waitForContactsThenLoad() {
        new Thread() {
            @Override
            public void run() {
                while (!contactManager.isReady()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Logger.error(TAG, "InterruptedException", e);
                    }
                }
                contactManager.loadFromDatabase();
                ContactManager.SetContactsCallback callback = new ContactManager.SetContactsCallback() {
                    @Override
                    public void onSuccess(ArrayList<Contact> listPhone) {
                        contactManager.setContacts(listPhone);
                        contactManager.finishLoad();
                    }

                    @Override
                    public void onError(int errorCode) {

                    }
                };
                ContactManager.getInstance(app).setAllPhoneNumbers(callback);
            }
        }.start();
    }

    public void deleteThreadMessage(ThreadModel thread) {
        Logger.info(TAG, "deleteThreadMessage");
        int id = thread.getId();
        updateUnreadState(app.getChatDataManager(), thread);
        messageStore.deleteMessagesOfThread(id);
        threadStore.deleteThread(id);
        thread.setMessages(null);
        if (thread.getThreadType() == 0 && thread.isStranger()) {
            app.getPhoneBook().removeContactNumber(thread.getDisplayName());
        }
        threads.remove(thread);
        notifyBadgeChanged(thread.getId());
        app.updateNotificationIcon();
        MessageNotifier.getInstance(app).removeNotification(thread);
        attachmentStore.deleteEventMessagesByThreadId(id);
        GroupAvatarGenerator.getInstance(app).deleteGroupAvatar(thread);
        ListenerManager.getInstance().notifyReady();
    }

    public ApiResponse sendConfigRequest(ThreadModel thread) {
        org.jivesoftware.smack.x.k request = new org.jivesoftware.smack.x.k(
                org.jivesoftware.smack.x.k.a_2.config, g_2.a_2.b, thread.getOwnerNumber());
        return sendGroupRequest(request, thread);
    }

    public ContactInfo getContactInfo(String msisdn) {
        ContactInfo item = new ContactInfo();
        Contact contact = contactManager.getContact(msisdn);
        ExpirableMedia media = contactManager.getMedia(msisdn);
        if (contact != null) {
            item.setPhoneNumber(contact.getPhoneNumber());
            item.setAvatarUrl(contact.getAvatarUrl());
            item.setDisplayName(contact.getDisplayName());
        } else if (media != null) {
            item.setPhoneNumber(media.getThumbUrl());
            item.setAvatarUrl(media.getQuality());
            item.setDisplayName(media.getSortOrder());
        }
        return item;
    }

    public void moveSelfToFront(ThreadModel thread) {
        if (thread == null) {
            return;
        }
        String mineNumber = app.getAccountManager().getMyNumber();
        ArrayList<String> pendingNumbers = thread.getPendingNumbers();
        if (pendingNumbers != null && !pendingNumbers.isEmpty()) {
            if (pendingNumbers.contains(mineNumber)) {
                pendingNumbers.remove(mineNumber);
                thread.setAdmin(true);
                pendingNumbers.add(0, mineNumber);
            } else {
                thread.setAdmin(false);
            }
        } else {
            thread.setAdmin(false);
        }
    }

    private void loadBannerTimes() throws JSONException {
        String jsonString = app.getPreferences().getString("PREF_TIME_SHOW_BANNER_LIXI", "");
        if (TextUtils.isEmpty(jsonString)) return;

        JSONArray jsonArray = new JSONArray(jsonString);
        JSONObject json;
        for (int i = 0; i < jsonArray.length(); i++) {
            json = jsonArray.getJSONObject(i);
            if (json != null) {
                int id = json.optInt("id", -1);
                long time = json.optLong("time", 0);
                if (id != -1) {
                    bannerTimes.put(id, time);
                }
            }
        }
    }

    public void notifyNonReengResponse(int threadId, ChatMessage message, boolean needResend, String msg) {
        if (listeners != null && !listeners.isEmpty()) {
            for (MessageEventListener listener : listeners) {
                Logger.debug(TAG, "onNonReengResponse 2");
                listener.onMessageAdded(threadId, message, needResend, msg);
            }
        }
    }

    public void handleInviteResponse(final ChatMessage message) {
        if (message.getState() == 2) {
            message.setState(1);
        } else {
            String body = "";
            String previewContent = "";
            if (message.getDirection() == MessageConstants.MessageDirection.received) {
                body = resources.getString(R.string.invite_share_music_time_out);
                previewContent = body;
            } else if (message.getDirection() == MessageConstants.MessageDirection.send) {
                String remoteNumber = message.getRemoteNumber();
                remoteNumber = getDisplayName(remoteNumber);
                body = String.format(resources.getString(R.string.invite_share_music_not_answer), remoteNumber);
                previewContent = String.format(resources.getString(R.string.invite_share_music_not_answer), TextHelper.formatNumber(remoteNumber));
                app.getChatDataManager().resetSessionMusic();
            }
            message.setBody(body);
            message.setPreview(previewContent);
            message.setState(3);
        }
        message.setStatus(0);

        saveMessage(message);

        app.getChatDataManager().saveLastSendThreadId(-1);
        notifyUnreadChanged(message.getThreadId());
    }

    public void sendThreadAsync(ThreadModel thread) {
        new ThreadTaskThreadUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ThreadModel[]{thread});
    }
    private void setMessages(final ThreadModel thread, final List<ChatMessage> messages) {
        thread.insertMessages(messages);
    }
    public ThreadModel getOrCreateThread2(String phoneNumber) {
        return getOrCreateThread(phoneNumber, true);
    }
    public ThreadModel findThreadByNumber(String phoneNumber) {
        ThreadModel found = null;
        for (ThreadModel currentThread : threads) {
            if (currentThread.getThreadType() != 0) {
                continue;
            }
            String otherPhoneNumber = currentThread.getDisplayName();
            if (otherPhoneNumber.equals(phoneNumber)) {
                found = currentThread;
                break;
            }
        }
        return found;
    }
    public int countUnreadMessages() {
        long start = System.currentTimeMillis();
        boolean unread = false;
        int count = 0;
        for (ThreadModel thread : threads) {
            if (thread.getThreadType() != 3
                    && thread.getSortIndex() != 1) {
                count += thread.getUnreadMessages();
            }
            if (thread.getSortIndex() == 1 && thread.getUnreadMessages() > 0) {
                unread = true;
            }

        }
        hasUnread = unread;
        Logger.info(TAG, "[perform] getNumberOfUnreadMessage take: " + (System.currentTimeMillis() - start));
        return count;

    }
    public void saveMediaForMessage(ChatMessage message, ThreadModel thread) {
        StrangerMusicManager strangerMusicData = app.getChatDataManager();
        MediaModel media = message.toMediaModel(strangerMusicData);
        if (media == null) {
            return;
        }
        if (thread.getThreadType() != 3) {
            strangerMusicData.setCurrentMedia(media);
        }

        app.getAuthManager().onMediaAttached(message, media, thread);
        if (thread.getThreadType() == 1) {
            strangerMusicData.onStrangerSessionAccepted(thread.getOwnerNumber(), message);
        }
        LuckyWheelManager.getInstance(app).doMission(0);
    }

    public CopyOnWriteArrayList<ChatMessage> getMusicShares() {
        return musicShares;
    }

    private boolean sendShareMusicMessage(BaseSlidingFragmentActivity activity, final ThreadModel thread, final ChatMessage message, ItemStateListener updateListener) {
        String to = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(to)) {
            return false;
        }
        int type = thread.getThreadType();
        String body = message.getContentKey();
        boolean isInteractive = ActionManager.getInstance(app).handleContentKey(thread, body);
        if (isInteractive) {
            return false;
        }
        final ChatMessage chatMessage = new TextMessage(thread, app.getAccountManager().getMyNumber(), to, body);
        chatMessage.setReplyMessage((ReplyMessage) null);
        chatMessage.setFlag(1);
        boolean ok = prepareSendMessage(thread, type, chatMessage);
        if (ok) {
            if (type == 0) {
                ContactInfo contact = getContactInfo(to);
                int contactId = contact.getContactId();
                if (contactId != -1) {
                    chatMessage.setContactId(contactId);
                }
            }

            sendXmppMessage(chatMessage, thread);

            if (updateListener != null) {
                updateListener.onItemRemoved(chatMessage);
            }
        }
        return ok;
    }

    private void updateThreadStatus(ThreadModel thread, int status, long duration) {
        if (callback != null) {
            callback.onProgressUpdate(thread.getId(), status, duration);
        }
    }

    public void saveMessage(ChatMessage message) {
        messageStore.updateMessage(message);
    }

    public boolean hasUnreadMessages() {
        return hasUnread;
    }
    public ArrayList<ThreadModel> getThreads() {
        return getGroupThreads(true);
    }
    public ApiResponse leaveThread(ThreadModel thread) {
        org.jivesoftware.smack.x.k request = new org.jivesoftware.smack.x.k(
                org.jivesoftware.smack.x.k.a_2.leave, g_2.a_2.c, thread.getOwnerNumber());
        ApiResponse response = sendGroupRequest(request, thread);
        int retCode = response.getStatusCode();
        if (retCode == 200 || retCode == 404
                || retCode == 415 || retCode == 416) {
            thread.setNotificationsEnabled(false);
            thread.setPhoneNumbers(new ArrayList<String>());
            thread.setPendingNumbers(new ArrayList<String>());
            moveSelfToFront(thread);
            threadStore.updateThread(thread);
            thread.setDirty(true);
            GroupAvatarGenerator.getInstance(app).removeCachedBitmap(thread.getId());
        }
        return response;
    }
    private boolean sendShareVideoMessage(BaseSlidingFragmentActivity activity, final ThreadModel thread, final ChatMessage message, ItemStateListener updateListener) {
        String to = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(to)) {
            return false;
        }
        int type = thread.getThreadType();
        String myNumber = app.getAccountManager().getMyNumber();
        final ChatMessage chatMessage = new ShareVideoMessage(thread, myNumber, to,
                message.getSongName(), message.getSongArtist(),
                message.getPayload(),
                message.getVideoDuration(), message.getVideoThumbUrl(),
                message.getVideoTitle());
        chatMessage.setFlag(1);
        if (TextUtils.isEmpty(message.getShareKey()) && message.getRefId() != -1) {
            chatMessage.setShareKey(String.valueOf(message.getRefId()));
        } else {
            chatMessage.setShareKey(message.getShareKey());
        }
        chatMessage.setShareMessage(message.getSharedContent());
        boolean ok = prepareSendMessage(thread, type, chatMessage);
        if (ok) {
            if (type == 0) {
                ContactInfo contact = getContactInfo(to);
                int contactId = contact.getContactId();
                if (contactId != -1) {
                    chatMessage.setContactId(contactId);
                }
            }

            sendXmppMessage(chatMessage, thread);

            if (updateListener != null) {
                updateListener.onItemLoaded(chatMessage);
            }
        }
        return ok;
    }
    public void addThreadListener(StringBoolListener listener) {
        if (!chatListeners.contains(listener)) {
            chatListeners.add(listener);
        }
    }
    public void onProfileUpdated(org.jivesoftware.smack.x.y pu) {
        final String newMsisdn = pu.t();
        final String myToken = pu.f0();
        final boolean override = pu.t1();
        AccountManager2 accountManager = app.getAccountManager();
        accountManager.setAvailable(!override);
        accountManager.setMyNumber(newMsisdn);
        accountManager.setToken(myToken);
        if (override && app.getAuthManager() != null) {
            app.getAuthManager().reload();
        }
        notifyCallback(newMsisdn, myToken, override);
    }
    public void removeThreadLocally(ThreadModel thread) {
        Logger.info(TAG, "deleteThreadMessage");
        int id = thread.getId();
        updateUnreadState(app.getChatDataManager(), thread);
        messageStore.deleteMessagesOfThread(id);
        thread.setMessages(null);
        app.updateNotificationIcon();
        MessageNotifier.getInstance(app).removeNotification(thread);
        attachmentStore.deleteEventMessagesByThreadId(id);
    }

    private boolean sendTemplateMessage(BaseSlidingFragmentActivity activity, final ThreadModel thread, final ChatMessage message, ItemStateListener updateListener) {
        int type = thread.getThreadType();
        String myNumber = app.getAccountManager().getMyNumber();
        String to = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(to)) {
            return false;
        }
        int stickerId = TextHelper.parseIntOrDefault(message.getPayload(), -1);
        int collectionId = (int) message.getRefId();
        final ChatMessage chatMessage = new VoiceStickerMessage(thread, myNumber, to, stickerId, collectionId);
        boolean ok = prepareSendMessage(thread, type, chatMessage);
        if (ok) {
            if (type == 0) {
                ContactInfo contact = getContactInfo(to);
                int contactId = contact.getContactId();
                if (contactId != -1) {
                    chatMessage.setContactId(contactId);
                }
            }
            sendXmppMessage(chatMessage, thread);
            if (updateListener != null) {
                updateListener.onItemUpdated(chatMessage);
            }
        }
        return ok;
    }

}
