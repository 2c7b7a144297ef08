package app.call;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.database.dao.EventMessageDao;
import app.database.dao.MessageDao;
import app.database.dao.MessageImageDao;
import app.database.dao.ThreadStore;
import app.model.message.MessageConstants;
import app.listener.ChatItemListener;
import app.listener.ItemStateListener;
import app.listener.MessageEventListener;
import core.chat.app.listener.ProgressListener;
import app.listener.StringBoolListener;
import app.listener.TextActionListener;
import c.g.b.menu.Logger;
import app.notification.MessageNotifier;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.EventMessage;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.MessageImage;
import com.jalrolix.mocha.database.model.message.MessageResult;
import com.jalrolix.mocha.database.model.message.ReplyMessage;
import com.jalrolix.mocha.database.model.message.TextMessage;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ChecksumHelper;
import com.jalrolix.mocha.helper.ComparatorHelper;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TagHelper;
import com.jalrolix.mocha.module.packet.PacketMessage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBusiness implements TextActionListener {
    private static final String TAG = MessageBusiness.class.getSimpleName();

    private MessageDao messageStore;
    private EventMessageDao attachmentStore;
    private MessageImageDao fileStore;

    private ThreadStore threadStore;

    private CopyOnWriteArrayList<MessageEventListener> listeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<StringBoolListener> chatListeners = new CopyOnWriteArrayList<>();

    private Resources resources;

    private ContactCache contactCache;
    private ReceiverList blockChecker;

    private RetryManager messageSender;
    private AppSettings bannerStore;

    private ApplicationController app;
    private MessageManager callbackHandler;
    private ProgressListener callback;
    private boolean hidden = false;
    private MessageEventListener listener;

    private long bannerInterval = 1728000L;

    private HashMap<String, MessageImage> fileCache = new HashMap<>();

    private CopyOnWriteArrayList<ThreadModel> threads;

    /**
     * canReply mode keeps only threads with content and builds no front group. When sorting,
     * threads with non-zero last activity skip canSendTo and are put, in their own order, ahead of
     * the rest. Without sorting, every thread is filtered by canSendTo.
     */
    public ArrayList<ThreadModel> getSortedThreads(boolean isSort, boolean canReply) {
        long s = System.currentTimeMillis();
        try {
            List<ThreadModel> filtered = new ArrayList<>();
            List<ThreadModel> pinThreads = new ArrayList<>();

            ArrayList<ThreadModel> myList = new ArrayList<>();
            if (getThreads2() != null && !getThreads2().isEmpty()) {
                for (ThreadModel t : getThreads2()) {
                    if (canReply) {
                        if (t.hasContent()) filtered.add(t);
                    } else if (isSort && t.getLastActivity() != 0)
                        pinThreads.add(t);
                    else if (t.canSendTo(this))
                        filtered.add(t);
                }

                if (!filtered.isEmpty() && isSort) {
                    Collections.sort(filtered, ComparatorHelper.getThreadComparator());
                }
                if (!pinThreads.isEmpty() && isSort) {
                    Collections.sort(pinThreads, ComparatorHelper.getPinnedThreadComparator());
                    filtered.addAll(0, pinThreads);
                }

                Logger.d(TAG, "[] getAndSortThreadMessages take "
                        + (System.currentTimeMillis() - s) + " ms");
                // A copy is returned. Null or empty thread lists and any exception all give an
                // empty list, never null.
                return new ArrayList<>(filtered);
            }
            return myList;
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
            return new ArrayList<>();
        }
    }

    /**
     * The checksum is read from the file off the main thread. The cache entry holds the id
     * returned by the insert, keyed by the local path.
     */
    public void cacheMessageFile(ChatMessage message, String
            localPath) {
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... objects) {
                ChatMessage row = (ChatMessage) objects[0];
                String local = (String) objects[1];
                String checksum = ChecksumHelper.getChecksum(new File(local));

                MessageImage image = new MessageImage(local, row.getFileName(), row.getThreadId(), System.currentTimeMillis(), row.getFileSize(), checksum);
                image.setId(fileStore.insert(image));
                fileCache.put(local, image);

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message, localPath);
    }

    /**
     * In-memory messages are rewritten first, then the store is updated per prefix pair, which
     * also covers rows not loaded into the thread. The listener parameter, not the field, is
     * called afterwards.
     */
    public void updateOldPrefixNumbers(final ThreadModel thread, HashMap<String, String> prefixes, ContactNameResolver.OnPrefixChangedListener listener) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                Logger.d(TAG, "-------PREFIX-----updateAllMessageOldPrefixNumber");

                try {
                    CopyOnWriteArrayList<ChatMessage> chatMessages = thread.getMessages();
                    CopyOnWriteArrayList<ChatMessage> mMessages = new CopyOnWriteArrayList<>();

                    final List<ChatMessage> updated = new ArrayList<>();
                    for (ChatMessage message : chatMessages) {
                        String prefix = message.getSenderNumber();
                        if (prefixes.containsKey(prefix)) {
                            String mew = prefixes.get(prefix);

                            message.setSenderNumber(mew);

                            updated.add(message);
                        }

                        // Every message is copied, changed or not, so the list set on the thread
                        // keeps the full thread.
                        mMessages.add(message);
                    }

                    if (!updated.isEmpty()) updateMessageList(updated);

                    for (Map.Entry<String, String> entry : prefixes.entrySet()) {
                        String old = entry.getKey();
                        String mew = entry.getValue();

                        int result = replacePrefix(thread, old, mew);
                        Logger.d(TAG, "-------PREFIX-----update: " + thread.getId() + " old: " + old + " new: " + mew + " result: " + result);
                    }

                    thread.setMessages(mMessages);
                } catch (Exception e) {
                    Logger.error(TAG, "-------PREFIX-----ex: " + e.toString());
                }

                // Always 1, even after an exception, so the listener is always called.
                return 1;
            }


            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                Logger.d(TAG, "-------PREFIX-----onPostExecute: " + integer);
                if (listener != null)
                    listener.onPrefixChanged(thread.getId());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public int replacePrefix(ThreadModel thread, String old, String mew) {
        return messageStore.replaceSenderNumber(thread.getId(), old, mew);
    }

    public void addThread(ThreadModel chatThread) {
        threads.add(chatThread);
    }

    /**
     * A contact wins over the media item; with both null the result is -1.
     */
    public int getCountOf(Contact contact, ExpirableMedia message) {
        return contact != null ? contact.getCount() : message != null ? message.getCount() : -1;
    }

    public static class LoadMessagesTask extends AsyncTask<Void, Void, MessageResult> {

        private int limit;
        private int messageType;
        private String threadKey;

        public LoadMessagesTask(int type, int limit, String key) {
            this.limit = limit;
            this.messageType = type;
            this.threadKey = key;
        }

        @Override
        protected MessageResult doInBackground(Void... voids) {
            // -1 from the lookup means the thread key is unknown; the task then yields null rather
            // than an empty result.
            int id = (int) ApplicationController.getInstance().getMessageLoader().findThreadId(threadKey);
            if (id == -1) return null;

            CopyOnWriteArrayList<ChatMessage> messages = new CopyOnWriteArrayList<>();
            messages.addAll(ApplicationController.getInstance().getMessageLoader().loadMessages(messageType, id, limit));
            // The result count always equals the number of loaded messages.
            return new MessageResult(messages.size(), messages);
        }
    }

    /**
     * markUnread stamps the current time as last activity; otherwise last activity is reset to 0
     * and the pin is cleared. getSortedThreads treats a non-zero last activity as belonging to the
     * front group when sorting, so this decides where each thread lands. Each thread is written
     * separately.
     */
    public void updateThreadsRead(ArrayList<ThreadModel> threads, boolean markUnread) {
        for (ThreadModel t : threads) {
            if (markUnread)
                t.setLastActivity(System.currentTimeMillis());
            else {
                t.setLastActivity(0L);
                t.setPinned(false);
            }
            threadStore.update(t);
        }
    }

    public CopyOnWriteArrayList<PacketMessage> getThreadMessagesPage(ThreadModel selectedThread, int startOffset, int pageSize) {
        return messageStore.getMessagesPage(selectedThread, startOffset, pageSize);
    }

    public void clearAll() {
        messageStore.deleteAll();
    }

    public long insertItems(List<PacketMessage> message, int d) {
        return messageStore.insertList(message, d);
    }

    private class UpdateUnreadAndSeenTask extends AsyncTask<Void, Void, Void> {
        private ThreadModel thread;
        private CopyOnWriteArrayList<ChatMessage> messages;

        public UpdateUnreadAndSeenTask(ThreadModel thread, CopyOnWriteArrayList<ChatMessage> messages) {
            this.thread = thread;
            this.messages = messages;
        }

        /**
         * Read states here: 0 = new, 1 = seen receipt pending or sent, 2 = read. Unread count and
         * notification are cleared for every thread type.
         */
        @Override
        protected Void doInBackground(Void... params) {
            Logger.d(TAG, "UpdateUnreadAndSendSeenMessageTask doInBackground");
            if (thread == null || messages == null)
                return null;
            boolean updatedUnread = false;
            if (thread.getUnreadMessages() > 0) {
                updatedUnread = true;
                thread.setUnreadMessages(0);
                threadStore.update(thread);
            }
            MessageNotifier.getInstance(app).removeNotification(thread);

            int type = thread.getThreadType();
            // Per-message states apply only to thread types 0, 1 and 2. Other types are set to 2
            // in bulk, and only when the thread had unread messages.
            if (type == 1 || type == 0 || type == 2) {
                List<ChatMessage> updated = new ArrayList<>();
                CopyOnWriteArrayList<ChatMessage> toSeen = new CopyOnWriteArrayList<>();

                // without seen receipts, received messages are only marked as seen locally
                boolean readMode = !bannerStore.isSendSeenEnabled();

                for (ChatMessage message : messages) {
                    if (message.getDirection().equals(MessageConstants.MessageDirection.received)) {
                        if (readMode) {
                            if (message.getReadState() != 2) {
                                message.setReadState(2);
                                updated.add(message);
                            }
                        } else {
                            // A received message still at 1 that needs a receipt is queued again,
                            // so a receipt can be resent without its row being rewritten.
                            if (message.getReadState() == 0) {
                                if (message.needSendSeen()) {
                                    message.setReadState(1);
                                    toSeen.add(message);
                                } else
                                    message.setReadState(2);
                                updated.add(message);
                            } else if (message.getReadState() == 1) {
                                if (message.needSendSeen()) {
                                    toSeen.add(message);
                                } else {
                                    message.setReadState(2);
                                    updated.add(message);
                                }
                            }
                        }
                    } else {
                        // Outgoing messages only move from 0 to 1; received-side rules do not
                        // apply to them.
                        if (message.getReadState() == 0) {
                            message.setReadState(1);
                            updated.add(message);
                        }
                    }
                }

                updateMessageList(updated);

                // Receipts go out in one batch for the thread; an empty batch sends nothing.
                if (!toSeen.isEmpty()) {
                    app.getXmppManager().sendSeen(toSeen, thread);
                    setSendingEnabled(false);
                }
            } else {
                if (updatedUnread) {
                    for (ChatMessage message : messages) {
                        message.setReadState(2);
                    }
                    messageStore.updateReadState(thread.getId(), 2);
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after the background work, so listeners and the badge see the
         * updated counts.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            notifyUnreadChanged(thread.getId());
            app.refreshUnreadBadge();
        }
    }

    private class UpdateUnreadTask extends AsyncTask<Void, Void, Void> {
        ThreadModel thread;
        int threadId;

        public UpdateUnreadTask(int id, ThreadModel definition) {
            threadId = id;
            thread = definition;
        }

        /**
         * Clears the favorite flag and the unread flag of received messages on the loaded list; no
         * store call is made here.
         */
        @Override
        protected Void doInBackground(Void... params) {
            Logger.d(TAG, "UpdateUnreadMessageTask doInBackground");
            thread.setFavorite(false);

            for (ChatMessage message : thread.getMessages()) {
                if (message.getDirection().equals(MessageConstants.MessageDirection.received) && message.isUnread())
                    message.setUnread(false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            notifyUnreadChanged(threadId);
        }
    }

    /**
     * Nothing is stored or changed when the network or the XMPP connection is down; both checks
     * return before any reaction state is touched.
     */
    public void sendReaction(BaseSlidingFragmentActivity context, final ChatMessage mMessage, final MessageConstants.ReactionType type, final ThreadModel thread) {
        if (!NetworkUtils.isNetworkAvailable(app)) {
            context.showToast(R.string.error_internet_disconnect);
            return;
        }

        if (!app.getXmppManager().isConnected()) {
            context.showToast(R.string.e604_error_connect_server);
            return;
        }

        EventMessage attachStatus = new EventMessage();
        attachStatus.setMessageId((long) mMessage.getId());
        attachStatus.setSender(app.getAccountBusiness().getJidNumber());
        attachStatus.setTime(System.currentTimeMillis());
        attachStatus.setReceiver(mMessage.getReceiver());
        attachStatus.setPacketId(mMessage.getPacketId());
        attachStatus.setReaction(type.VALUE);
        attachStatus.setState(-1);

        // an existing reaction is removed first; choosing the same reaction again only removes it
        EventMessage mCurrentStatus = findEventMessage(mMessage.getId(), mMessage.getReceiver(), app.getAccountBusiness().getJidNumber());
        MessageConstants.ReactionType addStatus = null, deleteStatus = null;
        ArrayList<Integer> listCount = mMessage.getReactionCounts();

        if (mCurrentStatus != null) {
            // A count list of the wrong length is replaced before indexing, so get/set below stay
            // inside DEFAULT.ordinal() slots.
            if (listCount == null || listCount.size() != MessageConstants.ReactionType.DEFAULT.ordinal())
                listCount = getCounts();
            int index = mCurrentStatus.getReaction();
            if (index < MessageConstants.ReactionType.DEFAULT.ordinal()) {
                int count = listCount.get(index);
                // The decrement is clamped, so a count never goes below 0.
                listCount.set(index, count - 1 < 0 ? 0 : --count);
            }
            attachmentStore.delete(mCurrentStatus);
            // A matching reaction means the event is only removed: deleteStatus is set, and the
            // add branch below is skipped.
            if (mCurrentStatus.getReaction() == type.VALUE) {
                deleteStatus = type;
            }
        }

        if (deleteStatus == null) {
            if (listCount == null || listCount.size() != MessageConstants.ReactionType.DEFAULT.ordinal())
                listCount = getCounts();
            int position = type.ordinal();
            // DEFAULT and anything after it have no count slot, so only the event is inserted for
            // them.
            if (position < MessageConstants.ReactionType.DEFAULT.ordinal()) {
                int count = listCount.get(position);
                listCount.set(position, count + 1);
            }
            attachmentStore.insert(attachStatus);
            addStatus = type;
        }
        mMessage.setReactionCounts(listCount);
        if (deleteStatus != null) {
            mMessage.setMyReaction(-1);
        }
        if (addStatus != null) {
            mMessage.setMyReaction(addStatus.VALUE);
        }
        // The message is saved and listeners are notified before the packet is sent, so the local
        // view updates even if sending fails later.
        saveMessage(mMessage);
        notifyUnreadChanged(thread.getId());

        app.getXmppManager().sendReaction(mMessage, attachStatus, thread, addStatus, deleteStatus);
    }

    public ArrayList<String> getMessageIds(long time, String msisdn, int type) {
        return attachmentStore.getMessageIds(time, msisdn, type);
    }

    /**
     * Threads with sort index 1 are deleted in the background while a loading dialog is shown. No
     * task starts and no dialog shows when none match.
     */
    public void uploadPendingThreads(BaseSlidingFragmentActivity activity) {

        ArrayList<ThreadModel> threads = new ArrayList<>();
        for (ThreadModel t : getThreads2()) {
            if (t.getSortIndex() == 1)
                threads.add(t);
        }
        if (!threads.isEmpty()) {
            new AsyncTask<ArrayList<ThreadModel>, Void, Void>() {
                @Override
                protected Void doInBackground(ArrayList<ThreadModel>... arrayLists) {
                    deleteThreads(arrayLists[0]);
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    activity.showLoadingDialog("", R.string.loading);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    activity.hideLoadingDialog();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, threads);
        }
    }

    @Override
    public void onTextSubmit(String text) {

    }

    @Override
    public void onTextCleared(String text) {

    }

    public class ThreadUpdateTask extends AsyncTask<ThreadModel, Void, Void> {
        @Override
        public Void doInBackground(ThreadModel... threads) {
            sendConfigRequest(threads[0]);
            return null;
        }
    }

    public void setSendingEnabled(boolean enabled) {

    }

    /**
     * Returns false without sending when the invite check succeeds, the thread has no key, or the
     * text is consumed as a content key, in that order.
     */
    public boolean sendText(Activity activity, ThreadModel thread, String mess, ReplyMessage reply, ArrayList<TagMocha> tags, boolean needs) {
        if (checkCanInvite(activity, thread))
            return false;

        String key = getThreadKey(thread, activity);
        if (TextUtils.isEmpty(key)) return false;

        if (ActionManager.getInstance(app).handleContentKey(thread, mess))
            return false;

        ChatMessage message = new TextMessage(thread, app.getAccountBusiness().getJidNumber(), key, mess);
        message.setReply(reply);

        if (tags != null && !tags.isEmpty()) {
            String textTag = TagHelper.getTextTag(tags);
            Logger.d(TAG, "textTag: " + textTag);
            message.setTextTag(textTag);
            message.setTagList(tags);
        }

        int threadType = thread.getThreadType();
        // Status 2 only for type 0 threads with needs set; every other case uses 1.
        if (threadType == 0 && needs)
            message.setStatus(2);
        else
            message.setStatus(1);

        if (prepareSendMessage(thread, threadType, message)) {
            if (threadType == 0) {
                // Contact state is copied only for type 0 threads and only when it is not -1.
                int state = getContactInfo(key).getState();
                if (state != -1) message.setContactState(state);
            }
            sendXmppMessage(message, thread);
            return true;
        } else return false;
    }

    private class SaveThreadsTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<ThreadModel> threads;

        public SaveThreadsTask(ArrayList<ThreadModel> threads) {
            this.threads = threads;
        }

        /**
         * A null list is skipped without error.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (threads != null) {
                threadStore.updateList(threads);
            }
            return null;
        }
    }

    private class ChangeNumberTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<ThreadModel> threads;
        private ChangeNumberActivity.ResultCallback callback;

        public ChangeNumberTask(ArrayList<ThreadModel> threads, ChangeNumberActivity.ResultCallback callback) {
            this.callback = callback;
            this.threads = threads;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (ThreadModel thread : threads) {
                saveThread2(thread);
            }
            return null;
        }

        /**
         * The callback always reports true once every thread has been saved, and runs on the UI
         * thread.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (callback != null)
                callback.onResult(true);
        }
    }

    private class SaveThreadTask extends AsyncTask<Void, Void, Void> {

        private ThreadModel thread;

        public SaveThreadTask(ThreadModel thread) {
            this.thread = thread;
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveThread2(thread);
            return null;
        }
    }

    /**
     * Null arguments and unlisted types return false. Each type goes to a different handler than
     * in sendMessageByTypeWithListener, so the two tables must be changed separately.
     */
    public boolean sendMessageByType(BaseSlidingFragmentActivity baseSlidingFragmentActivity, ThreadModel threadModel, ChatMessage message, ItemStateListener listener) {
        if (baseSlidingFragmentActivity == null || threadModel == null || message == null)
            return false;

        MessageConstants.MessageType type = message.getMessageType();
        if (type == MessageConstants.MessageType.text) {
            return sendTextMessage(baseSlidingFragmentActivity, threadModel, message, listener);
        } else if (type == MessageConstants.MessageType.image) {
            return forwardMediaMessage(baseSlidingFragmentActivity, threadModel, message, listener);
        } else if (type == MessageConstants.MessageType.voicemail) {
            return forwardMessage(baseSlidingFragmentActivity, threadModel, message, listener);
        } else if (type == MessageConstants.MessageType.file) {
            return sendSharedContent(baseSlidingFragmentActivity, threadModel, message, listener);
        } else if (type == MessageConstants.MessageType.shareContact) {
            return sendSpecialMessage(baseSlidingFragmentActivity, threadModel, message, listener);
        } else if (type == MessageConstants.MessageType.voiceSticker) {
            return sendTemplateMessage(baseSlidingFragmentActivity, threadModel, message, listener);
        } else if (type == MessageConstants.MessageType.shareVideo) {
            return forwardVideoMessage(baseSlidingFragmentActivity, threadModel, message, listener);
        } else if (type == MessageConstants.MessageType.shareLocation) {
            return forwardGroupMessage(baseSlidingFragmentActivity, threadModel, message, listener);
        }
        return false;
    }

    /**
     * Same guards as sendMessageByType, but this variant takes a ChatItemListener and maps each
     * type to its own handler.
     */
    public boolean sendMessageByTypeWithListener(BaseSlidingFragmentActivity baseSlidingFragmentActivity, ThreadModel threadModel, ChatMessage message, ChatItemListener itemInterFace) {
        if (baseSlidingFragmentActivity == null || threadModel == null || message == null)
            return false;

        MessageConstants.MessageType type = message.getMessageType();
        if (type == MessageConstants.MessageType.text) {
            return sendTextMessage(baseSlidingFragmentActivity, threadModel, message, itemInterFace);
        } else if (type == MessageConstants.MessageType.image) {
            return sendMessageWithLink(baseSlidingFragmentActivity, threadModel, message, itemInterFace);
        } else if (type == MessageConstants.MessageType.voicemail) {
            return resendMessage(baseSlidingFragmentActivity, threadModel, message, itemInterFace);
        } else if (type == MessageConstants.MessageType.file) {
            return sendGroupMessage(baseSlidingFragmentActivity, threadModel, message, itemInterFace);
        } else if (type == MessageConstants.MessageType.shareContact) {
            return sendSharedMessage(baseSlidingFragmentActivity, threadModel, message, itemInterFace);
        } else if (type == MessageConstants.MessageType.voiceSticker) {
            return sendMessage(baseSlidingFragmentActivity, threadModel, message, itemInterFace);
        } else if (type == MessageConstants.MessageType.shareVideo) {
            return sendChatMessage(baseSlidingFragmentActivity, threadModel, message, itemInterFace);
        } else if (type == MessageConstants.MessageType.shareLocation) {
            return resendGroupMessage(baseSlidingFragmentActivity, threadModel, message, itemInterFace);
        }
        return false;
    }
}
