package app.call;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.database.dao.EventMessageDao;
import app.database.dao.MessageDao;
import app.database.dao.ThreadStore;
import app.model.message.MessageConstants;
import app.listener.ChatItemListener;
import app.listener.ItemStateListener;
import app.listener.MessageEventListener;
import app.listener.ProgressListener;
import app.listener.TextActionListener;
import c.g.b.menu.Logger;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.EventMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.FileMessage;
import com.jalrolix.mocha.database.model.message.MessageImage;
import com.jalrolix.mocha.database.model.message.MessagesResult;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.messaging.GroupAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

/**
 * Message-side logic for threads: sending text, link, file and group messages, applying group
 * notifications to the thread list, and fixing message status when messages are loaded.
 */
public class MessageBusiness implements TextActionListener {
    private static final String TAG = "MessageBusiness";

    private ConfigStore contactManager;
    private ApplicationController app;
    private CopyOnWriteArrayList<ThreadModel> threads;
    private MessageDao messageStore;
    private ThreadStore threadStore;
    private EventMessageDao attachmentStore;
    private CopyOnWriteArrayList<MessageEventListener> listeners = new CopyOnWriteArrayList<>();
    private MessageEventListener messageListener;
    private Handler handler;
    private ProgressListener callback;
    private Resources resources;
    private String myNumber;
    private AccountManager2 contactCache;
    private RetryManager messageSender;
    private SharedPreferences preferences;
    private ArrayList<String> cachedStrings;
    private CopyOnWriteArrayList<ChatMessage> musicShares;
    private long bannerInterval = 1728000L;

    /**
     * Loads up to limit messages of messageType for the thread resolved from threadKey, off the
     * main thread.
     */
    public static class LoadMessagesTask extends AsyncTask<Void, Void, MessagesResult> {

        private int limit;
        private int messageType;
        private String threadKey;

        public LoadMessagesTask(int messageType, int limit, String threadKey) {
            this.limit = limit;
            this.messageType = messageType;
            this.threadKey = threadKey;
        }

        @Override
        protected MessagesResult doInBackground(Void... params) {
            int threadId = (int) ApplicationController.getInstance().getMessageManager()
                    .getMessageIdByPacket(threadKey);
            // -1 means no thread was found for threadKey, so the task yields null rather than an
            // empty result. Callers must handle both null and a result holding zero messages.
            if (threadId == -1) {
                return null;
            }
            MessagesResult result = null;
            CopyOnWriteArrayList<ChatMessage> messages = new CopyOnWriteArrayList<>();
            messages.addAll(ApplicationController.getInstance()
                    .getMessageManager().getMessagesByRange(messageType, threadId, limit));
            // The count passed in always equals the list size, e.g. 20 loaded messages give a
            // count of 20.
            result = new MessagesResult(messages.size(), messages);
            return result;
        }
    }

    public class ThreadUpdateTask extends AsyncTask<ThreadModel, Void, Void> {

        @Override
        public Void doInBackground(ThreadModel... params) {
            ThreadModel ThreadModel = params[0];
            sendConfigRequest(ThreadModel);
            return null;
        }
    }

    /**
     * Clears the new-message flags of one thread in the background, then reports the unread change
     * on the main thread from onPostExecute.
     */
    private class UpdateUnreadMessageTask extends AsyncTask<Void, Void, Void> {
        int threadId;
        ThreadModel thread;

        public UpdateUnreadMessageTask(int threadId, ThreadModel thread) {
            this.threadId = threadId;
            this.thread = thread;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.debug(TAG, "UpdateUnreadMessageTask doInBackground");
            thread.setHasNewMessage(false);
            for (ChatMessage message : thread.getMessages()) {
                // Only received messages are cleared. Sent messages keep their flag as it is.
                if (message.getDirection().equals(MessageConstants.MessageDirection.received)
                        && message.isNewMessage()) {
                    message.setNewMessage(false);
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

    /**
     * Writes the given threads to the thread store in the background. A null list writes nothing.
     */
    private class UpdateThreadListTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ThreadModel> threadList;

        public UpdateThreadListTask(ArrayList<ThreadModel> threadList) {
            this.threadList = threadList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (threadList != null) {
                threadStore.updateThreads(threadList);
            }
            return null;
        }
    }

    /**
     * Syncs every thread one after another in the background. The listener is told true once all
     * of them are done. A null listener is allowed.
     */
    private class ChangeNumberTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ThreadModel> threadList;
        private ChangeNumberActivity.ChangeNumberListener listener;

        public ChangeNumberTask(ArrayList<ThreadModel> threadList, ChangeNumberActivity.ChangeNumberListener listener) {
            this.threadList = threadList;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (ThreadModel thread : threadList) {
                syncThread(thread);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onFinished(true);
            }
        }
    }

    private class SyncThreadTask extends AsyncTask<Void, Void, Void> {
        private ThreadModel thread;

        public SyncThreadTask(ThreadModel thread) {
            this.thread = thread;
        }

        @Override
        protected Void doInBackground(Void... params) {
            syncThread(thread);
            return null;
        }
    }

    /**
     * The id is checked before it is recorded, so the first delivery passes and any repeat of the
     * same id is rejected. A null id counts as a duplicate and is never recorded.
     */
    protected boolean isDuplicatePacket(String packetId) {
        if (packetId == null) {
            return true;
        }
        if (isPendingNumber(packetId)) {
            Logger.debug(TAG, "packetId " + packetId
                    + " already exist --> duplicate message  --> not process");
            return true;
        }
        addRecentId(packetId);
        return false;
    }

    private void storeItems(ArrayList<EventMessage> items) {
        attachmentStore.insertListEventMessage(items);
    }

    /**
     * Each guard returns false before the message is changed. The message is stamped and sent only
     * when prepareSendMessage accepts it.
     */
    private boolean sendTextMessage(BaseSlidingFragmentActivity context, ThreadModel thread, ChatMessage message, ChatItemListener listener) {
        if (context == null || thread == null || message == null) {
            return false;
        }
        if (checkCanInvite(context, thread)) {
            return false;
        }
        String packetId = getThreadKey(thread, context);
        if (TextUtils.isEmpty(packetId)) {
            return false;
        }
        if (ActionManager.getInstance(this.app).handleContentKey(thread, message.getContentKey())) {
            return false;
        }
        message.setSender(app.getAccountManager().getMsisdn());
        message.setPacketId(packetId);
        message.setThreadId(thread.getId());
        message.setThreadAndType(thread.getThreadType(), message.getMessageType());
        message.setTime(new Date().getTime());
        // 7 is one of the statuses 5, 6 and 7 that checkMessageWhenLoaded looks at again when the
        // message is read back.
        message.setStatus(7);
        message.setDeliveryFlag(1);
        message.setDirection(MessageConstants.MessageDirection.send);
        if (prepareSendMessage(thread, thread.getThreadType(), message)) {
            // The contact id is copied only for thread type 0, and only when the lookup does not
            // return -1.
            if (thread.getThreadType() == 0) {
                int tempId = getContactInfo(packetId).getContactId();
                if (tempId != -1) {
                    message.setContactId(tempId);
                }
            }
            sendXmppMessage(message, thread);
            if (listener != null) {
                listener.onMessageOpen(message);
            }
            return true;
        }
        return false;
    }

    /**
     * A null message gives null, not an empty list. The HashSet drops entries that are equal by
     * EventMessage.equals/hashCode, and the order of the store result is not kept.
     */
    public ArrayList<EventMessage> findItemsForMessage(ChatMessage message) {
        if (message == null) {
            return null;
        }
        HashSet<EventMessage> set = new HashSet();
        List<EventMessage> list = attachmentStore
                .getListEventMessageFromMessageId(message.getId(), message.getMessageKey());
        set.addAll(list);
        return new ArrayList<>(set);
    }

    /**
     * The insert runs for every call. The thread position moves only for a non-empty list and
     * takes the id of the last element, e.g. ids 10, 11, 12 give position 12.
     */
    private void updateGroupLastMessage(ThreadModel thread, List<ChatMessage> newMessages) {
        messageStore.insertMessages(newMessages);
        if (newMessages != null && !newMessages.isEmpty()) {
            thread.setPosition(newMessages.get(newMessages.size() - 1).getId());
            threadStore.updateLastMessageId(thread);
        }
    }

    private boolean sendMessageWithLink(BaseSlidingFragmentActivity context, ThreadModel thread, ChatMessage message, ChatItemListener listener) {
        if (context == null || thread == null || message == null) {
            return false;
        }
        if (checkCanInvite(context, thread)) {
            return false;
        }
        String packetId = getThreadKey(thread, context);
        if (TextUtils.isEmpty(packetId)) {
            return false;
        }
        // Type 3 threads are refused here after the invite and key checks.
        if (thread.getThreadType() == 3) {
            return false;
        }
        ArrayList<ChatMessage> packets = new ArrayList();
        message.setSender(this.app.getAccountManager().getMsisdn());
        message.setPacketId(packetId);
        message.setThreadId(thread.getId());
        message.setThreadAndType(thread.getThreadType(), message.getMessageType());
        message.setTime(new Date().getTime());
        message.setStatus(7);
        message.setDeliveryFlag(1);
        message.setDirection(MessageConstants.MessageDirection.send);
        // The file URL is replaced only when a file path is set. Without one, the fileUrl the
        // message already had decides the route below.
        if (!TextUtils.isEmpty(message.getFilePath())) {
            message.setFileUrl(DimensionUtils.getDimensionsOf(message.getMessageKey()));
            // A cached entry replaces the message type and fills thumbnail, description and link
            // from its JSON. A missing key gives null. A parse failure leaves the fields set
            // before it as they are.
            MessageImage image = getCachedFile(message.getFilePath());
            if (image != null) {
                message.setMessageType(image.getMessageType());
                try {
                    JSONObject jsObj = new JSONObject(image.getContent());
                    String description = jsObj.optString("desc", null);
                    String thumbnailLink = jsObj.optString("thumb", null);
                    String videoLink = jsObj.optString("link", null);
                    message.setThumbnail(thumbnailLink);
                    message.setDescription(description);
                    message.setLink(videoLink);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } else {
                DimensionUtils.applyDimensions(message, message.getFilePath());
            }
        }
        packets.add(message);
        sendMessageList(thread, packets);
        // Items that have a file URL go out over XMPP. The rest are handed to the call manager
        // queue.
        for (ChatMessage item : packets) {
            if (!TextUtils.isEmpty(item.getFileUrl())) {
                sendXmppMessage(item, thread);
            } else {
                this.app.getCallManager().queueMessage(item);
            }
        }
        if (listener != null) {
            listener.onMessageCopy(message);
        }
        return true;
    }

    /**
     * After this runs, musicShares is null rather than an empty list. An already null or empty
     * list is left as it is.
     */
    public void clearSelection() {
        if (this.musicShares != null && !this.musicShares.isEmpty()) {
            for (ChatMessage item : this.musicShares) {
                item.setSelected(false);
            }
            this.musicShares = null;
        }
    }

    /**
     * Applies one group notification to the local thread, then passes the resulting text and
     * action on through sendGroupNotificationFrom. Cases that return early pass nothing on.
     */
    public void handleGroupNotification(ApplicationController app, org.jivesoftware.smack.x.z notification) {
        String from = notification.H0();
        String group = notification.d().split("@")[0];
        String packetId = notification.e();
        // This runs before the duplicate check, so it also runs for repeated packets.
        app.getAuthManager().saveConnectionInfo(packetId, group, from, 1);
        if (isDuplicatePacket(packetId)) {
            return;
        }
        this.contactManager = this.app.getPhoneBook();
        // Starts as the default group name string and is replaced only when O() is non-null. It is
        // used as the group name in join, create and rename.
        String unknown = this.resources.getString(R.string.group_name_default);
        if (notification.O() != null) {
            unknown = notification.O();
        }
        String message = "";
        this.myNumber = app.getAccountManager().getMsisdn();
        org.jivesoftware.smack.x.z.b_2 notifyType = notification.Q0();
        String avatarUrl = notification.M();
        int from1 = notification.N();
        String name = this.getSenderName(from);
        ArrayList<org.jivesoftware.smack.x.p> members = notification.m0();
        this.app.getPhoneBook().updateMembers(members);
        String actionType = "";
        ThreadModel currentThread = null;

        // Any type not listed here skips the switch and still reaches the final call, with
        // currentThread null, actionType "" and message "".
        switch (notifyType) {
            case invite:
                // Like join, create, makeAdmin and kick, this case returns without passing
                // anything on when the member list is null or empty.
                if (members != null && !members.isEmpty()) {
                    ArrayList<String> newMembers = new ArrayList();
                    ThreadModel threadInfo = this.findSingleThread(group);
                    for (org.jivesoftware.smack.x.p member : members) {
                        if (member.b() != null) {
                            String address = member.b();
                            String contactName = ContactNameResolver.getInstance(this.app).resolveName(address);
                            // Each address is replaced by the resolved contact name when one
                            // exists. The comparison with myNumber below then uses that value.
                            if (contactName != null) {
                                address = contactName;
                            }
                            if (!address.equals(this.myNumber)) {
                                if (threadInfo != null) {
                                    threadInfo.addNumber(address);
                                }
                                newMembers.add(address);
                            }

                            // The pending mark is applied even to the own number, which is left
                            // out of the numbers and the invite text.
                            if (threadInfo != null && member.e()) {
                                threadInfo.addPendingNumber(address);
                            }
                        }
                    }
                    // Only an existing thread gets the new members and a store update. A newly
                    // created thread receives neither here.
                    if (threadInfo != null) {
                        this.moveSelfToFront(threadInfo);
                        this.threadStore.updateThread(threadInfo);
                    } else {
                        threadInfo = this.getOrCreateThread(group);
                    }
                    threadInfo.setVisible(false);
                    threadInfo.setDirty(true);
                    threadInfo.setAvatar(avatarUrl);
                    currentThread = threadInfo;
                    actionType = GroupAction.invite.name();
                    String invited = contactManager.joinNumbers(newMembers);
                    message = String.format(resources.getString(R.string.msg_noti_invite_old_member), name, invited);
                    this.notifyThreadAdded(currentThread);
                    break;
                }
                return;
            case join:
                if (members != null && !members.isEmpty()) {
                    ThreadModel thread = this.findSingleThread(group);
                    if (thread != null) {
                        thread.setNotificationsEnabled(true);
                        ArrayList<String> numbers = new ArrayList();
                        ArrayList<String> pendingNumbers = new ArrayList();
                        for (org.jivesoftware.smack.x.p member : members) {
                            if (member.b() != null) {
                                // Unlike invite, the raw address is compared and stored here
                                // without resolving a contact name.
                                if (!member.b().equals(this.myNumber)) {
                                    numbers.add(member.b());
                                }

                                if (member.e()) {
                                    pendingNumbers.add(member.b());
                                }
                            }
                        }
                        // The number lists are replaced, not merged, by the members in this
                        // notification.
                        thread.setPhoneNumbers(numbers);
                        thread.setPendingNumbers(pendingNumbers);
                        thread.setName(unknown);
                        thread.setSource(from1);
                        this.moveSelfToFront(thread);
                        thread.setAvatar(notification.P());
                        this.notifyThreadAdded(thread);
                        this.threadStore.updateThread(thread);
                    } else {
                        thread = this.createGroupThreadWithAvatar(group, unknown, members, 1, from1, notification.P());
                    }
                    thread.setVisible(false);
                    // This comes after the P() avatar set above, so avatarUrl replaces it in both
                    // branches.
                    thread.setAvatar(avatarUrl);
                    thread.setThreadMode(-1);
                    currentThread = thread;
                    actionType = GroupAction.join.name();
                    message = String.format(this.resources.getString(R.string.msg_noti_invite_new_member), name);
                    ThreadUpdateTask task = new ThreadUpdateTask();
                    // Runs sendConfigRequest on the thread pool executor, so it runs in parallel
                    // with other tasks rather than on the default serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ThreadModel[]{thread});
                    break;
                }
                return;
            case rename:
                actionType = GroupAction.rename.name();
                message = String.format(this.resources.getString(R.string.msg_noti_rename_group), name, unknown);
                currentThread = this.getOrCreateThread(group);
                if (currentThread == null) {
                    return;
                }
                currentThread.setName(unknown);
                this.threadStore.updateThread(currentThread);
                this.notifyThreadRenamed(currentThread);
                break;
            case leave:
                currentThread = this.getOrCreateThread(group);
                if (currentThread == null) {
                    return;
                }
                // When the leaving member is the own number, the members are cleared and
                // notifications are turned off. The text comes from t(), or from the timeout
                // string when t() is empty.
                if (from != null && from.equals(this.myNumber)) {
                    String temp = notification.t();
                    if (!TextUtils.isEmpty(temp)) {
                        temp = notification.t();
                    }
                    if (TextUtils.isEmpty(temp)) {
                        temp = this.resources.getString(R.string.msg_noti_leave_timeout);
                    }
                    message = temp;
                    currentThread.setNotificationsEnabled(false);
                    currentThread.setPhoneNumbers(new ArrayList());
                    currentThread.setPendingNumbers(new ArrayList());
                    this.moveSelfToFront(currentThread);
                    this.threadStore.updateThread(currentThread);
                } else {
                    // Another member leaving is removed from both the number list and the pending
                    // list.
                    currentThread.removeNumber(from);
                    currentThread.removePendingNumber(from);
                    this.threadStore.updateThread(currentThread);
                    this.moveSelfToFront(currentThread);
                    this.notifyThreadAdded(currentThread);
                    message = String.format(this.resources.getString(R.string.msg_noti_leave_member), name);
                }
                actionType = GroupAction.leave.name();
                break;
            case create:
                if (members != null && !members.isEmpty()) {
                    message = String.format(this.resources.getString(R.string.msg_noti_join_new_group), name);
                    actionType = GroupAction.create.name();
                    // An existing thread is reused as it is. Neither path stores the thread here.
                    currentThread = this.findSingleThread(group);
                    if (currentThread == null) {
                        currentThread = this.createGroupThreadWithAvatar(group, unknown, members, 1, from1, notification.P());
                    }
                    break;
                }
                return;
            case makeAdmin:
                if (members != null && !members.isEmpty()) {
                    currentThread = this.getOrCreateThread(group);
                    boolean selfIncluded = false;
                    boolean isAdmin = false;
                    for (org.jivesoftware.smack.x.p member : members) {
                        if (member.b() != null) {
                            String address = member.b();
                            String resolved = ContactNameResolver.getInstance(this.app).resolveName(address);
                            if (resolved == null) {
                                resolved = address;
                            }
                            if (!resolved.equals(this.myNumber)) {
                                currentThread.addNumber(resolved);
                            } else {
                                selfIncluded = true;
                            }
                            if (member.e()) {
                                currentThread.addPendingNumber(resolved);
                                // Set when any listed member has e() true, not only the own
                                // number. It picks the wording only when the own number is in the
                                // list.
                                isAdmin = true;
                            } else {
                                currentThread.removePendingNumber(resolved);
                            }
                        }
                    }
                    if (selfIncluded) {
                        if (isAdmin) {
                            actionType = GroupAction.makeAdmin.name();
                            message = String.format(this.resources.getString(R.string.msg_noti_make_admin), name, this.resources.getString(R.string.you).toLowerCase());
                        } else {
                            actionType = GroupAction.removeAdmin.name();
                            message = String.format(this.resources.getString(R.string.msg_noti_make_member), name, this.resources.getString(R.string.you).toLowerCase());
                        }
                    } else {
                        // A null message is still passed on to sendGroupNotificationFrom when the
                        // own number is not among the members.
                        message = null;
                    }
                    this.moveSelfToFront(currentThread);
                    currentThread.setAvatar(notification.P());
                    this.threadStore.updateThread(currentThread);
                    this.notifyThreadAdded(currentThread);
                    break;
                }
                return;
            case kick:
                if (members != null && !members.isEmpty()) {
                    currentThread = this.getOrCreateThread(group);
                    // Only the first member of the list is used.
                    String member = members.get(0).b();
                    String contactName = ContactNameResolver.getInstance(this.app).resolveName(member);
                    if (contactName != null) {
                        member = contactName;
                    }
                    String substitute = this.app.getMessageManager().getSenderName(member);
                    // When the own number is kicked, the thread loses all members and its
                    // notifications. Otherwise only that member is removed from both lists.
                    if (this.myNumber != null && this.myNumber.equals(member)) {
                        substitute = this.resources.getString(R.string.you);
                        message = String.format(this.resources.getString(R.string.msg_noti_kick_member), name, substitute.toLowerCase());
                        currentThread.setNotificationsEnabled(false);
                        currentThread.setPhoneNumbers(new ArrayList());
                        currentThread.setPendingNumbers(new ArrayList());
                    } else {
                        message = String.format(this.resources.getString(R.string.msg_noti_kick_member), name, substitute);
                        currentThread.removeNumber(member);
                        currentThread.removePendingNumber(member);
                    }
                    actionType = GroupAction.kick.name();
                    this.moveSelfToFront(currentThread);
                    this.threadStore.updateThread(currentThread);
                    this.notifyThreadAdded(currentThread);
                    break;
                }
                return;
            case groupPrivate:
                currentThread = this.getOrCreateThread(group);
                currentThread.setAvatar(notification.P());
                // The wording follows the mode the thread already has after getOrCreateThread.
                if (currentThread.isGroupMode()) {
                    actionType = GroupAction.groupPrivate.name();
                    message = String.format(this.resources.getString(R.string.msg_noti_set_private), name);
                } else {
                    actionType = GroupAction.groupPublic.name();
                    message = String.format(this.resources.getString(R.string.msg_noti_unset_private), name);
                }
                this.threadStore.updateThread(currentThread);
                this.notifyThreadMuted(currentThread);
                break;
            case groupAvatar:
                currentThread = this.getOrCreateThread(group);
                actionType = GroupAction.changeAvatar.name();
                message = String.format(this.resources.getString(R.string.msg_noti_change_avatar_group), name);
                currentThread.setAvatar(avatarUrl);
                this.threadStore.updateThread(currentThread);
                this.notifyThreadRemoved(currentThread);
                break;
        }

        this.sendGroupNotificationFrom(app, currentThread, packetId, group, this.myNumber, message, notifyType, notification.X0(), avatarUrl, actionType, from);
    }

    /**
     * Returns true only the first time for each display name of a stranger thread of type 0. The
     * name is then added to the stored list so that later calls return false.
     */
    public boolean markGroupPending(ThreadModel thread) {
        if (thread == null) {
            return false;
        }
        if (thread.getThreadType() != 0) {
            return false;
        }
        if (!thread.isStranger()) {
            return false;
        }
        String displayName = thread.getDisplayName();
        // The list is loaded from storage on first use and saved after every addition.
        if (this.cachedStrings == null) {
            this.loadStrangerAlerts();
        }
        if (this.cachedStrings.contains(displayName)) {
            return false;
        }
        this.cachedStrings.add(displayName);
        this.saveStrangerAlerts();
        return true;
    }

    private boolean sendSharedContent(BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message, ItemStateListener listener) {
        String packetId = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(packetId)) {
            return false;
        }
        if (thread.getThreadType() == 3) {
            return false;
        }
        String sender = this.app.getAccountManager().getMsisdn();
        String filePath = message.getFilePath();
        String fileName = message.getFileName();
        // The file type comes from the extension of the file path.
        MessageConstants.FileType fileType = MessageConstants.FileType.fromExtension(FileUtils.getExtension(message.getFilePath()));
        ArrayList<ChatMessage> packets = new ArrayList();
        FileMessage packet = new FileMessage(thread, sender, packetId, filePath, fileType.toString(), fileName);
        packets.add(packet);
        // The packet is queued before sendMessageList runs.
        this.app.getCallManager().queueMessage(packet);
        sendMessageList(thread, packets);
        if (listener != null) {
            listener.onItemInserted(packet);
        }
        return true;
    }

    /**
     * Same stamping and guards as sendTextMessage. Only the listener callback differs.
     */
    private boolean sendGroupMessage(BaseSlidingFragmentActivity context, ThreadModel thread, ChatMessage message, ChatItemListener listener) {
        if (context == null || thread == null || message == null) {
            return false;
        }
        if (checkCanInvite(context, thread)) {
            return false;
        }
        String packetId = getThreadKey(thread, context);
        if (TextUtils.isEmpty(packetId)) {
            return false;
        }
        int type = thread.getThreadType();
        message.setSender(app.getAccountManager().getMsisdn());
        message.setPacketId(packetId);
        message.setThreadId(thread.getId());
        message.setThreadAndType(thread.getThreadType(), message.getMessageType());
        message.setTime(new Date().getTime());
        message.setStatus(7);
        message.setDeliveryFlag(1);
        message.setDirection(MessageConstants.MessageDirection.send);
        if (prepareSendMessage(thread, type, message)) {
            if (thread.getThreadType() == 0) {
                int cid = getContactInfo(packetId).getContactId();
                if (cid != -1) {
                    message.setContactId(cid);
                }
            }
            sendXmppMessage(message, thread);
            if (listener != null) {
                listener.onMessageStar(message);
            }
            return true;
        }
        return false;
    }

    /**
     * Corrects messages read back from the database that still have status 5, 6 or 7. It also
     * clears the image cache entry of every text message.
     */
    public void checkMessageWhenLoaded(ChatMessage message) {
        MessageConstants.MessageDirection direction = message.getDirection();
        if (direction == MessageConstants.MessageDirection.send) {
            int status = message.getStatus();
            if (status == 6 || status == 7 || status == 5) {
                // 600000 ms is 10 minutes. Sent messages that match isWithin for that span are set
                // to 2 and saved. Any other sent message goes to the waiting list, and voicemail
                // is also queued again.
                if (TimeHelper.isWithin(message.getTime(), 600000L)) {
                    message.setStatus(2);
                    saveMessage(message);
                } else {
                    messageSender.addMessageWaiting(message);
                    if (message.getMessageType() == MessageConstants.MessageType.voicemail) {
                        app.getCallManager().queueMessage(message);
                    }
                }
            } else if (message.getMessageType() == MessageConstants.MessageType.image) {
                // A sent image outside those statuses is downloaded only when it has a URL but no
                // local file.
                if (TextUtils.isEmpty(message.getFilePath()) && !TextUtils.isEmpty(message.getFileUrl())) {
                    app.getCallManager().downloadMessage(message);
                }
            }
        } else if (direction == MessageConstants.MessageDirection.received) {
            int status = message.getStatus();
            Logger.info(TAG, "checkMessageWhenLoadFromDB: " + message.toString() + " status: " + status);
            if (status == 6 || status == 7 || status == 5) {
                if (TimeHelper.isWithin(message.getTime(), 600000L)) {
                    // A received file message becomes 5 and any other type becomes 2. Both are
                    // saved.
                    if (message.getMessageType() == MessageConstants.MessageType.file) {
                        message.setStatus(5);
                    } else {
                        message.setStatus(2);
                    }
                    saveMessage(message);
                } else {
                    // Older received file messages are left untouched. Other types go to the call
                    // manager for an update.
                    if (message.getMessageType() != MessageConstants.MessageType.file) {
                        app.getCallManager().updateMessage(message);
                    }
                }
            }
        }
        if (message.getMessageType() == MessageConstants.MessageType.text) {
            app.getImageCache().removeCache(message.getContentKey());
        }
    }

    public CopyOnWriteArrayList<ChatMessage> getMessagesByRange(int threadId, int messageId, int daysAgo) {
        return messageStore.getMessagesInIdRange(threadId, messageId, daysAgo);
    }

    public CopyOnWriteArrayList<ChatMessage> getMessagesByThread(int thread, String query) {
        return this.messageStore.searchTextMessages(thread, query);
    }

    /**
     * Linear scan that returns the first message with that id. It gives null for a null thread or
     * when nothing matches.
     */
    public ChatMessage findMessageById(int element, ThreadModel thread) {
        if (thread == null) {
            return null;
        }
        for (ChatMessage message : thread.getMessages()) {
            if (message.getId() == element) {
                return message;
            }
        }
        return null;
    }

}
