package app.call;

import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.model.message.MessageConstants;
import app.database.dao.EventMessageDao;
import app.database.dao.MessageDao;
import app.listener.ChatItemListener;
import app.listener.FeedItemListener;
import app.listener.MessageEventListener;
import app.listener.MessageSendListener;
import app.listener.ProgressListener;
import app.listener.TextActionListener;
import app.notification.NotificationHelper;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.ForwardMessage;
import com.jalrolix.mocha.database.model.message.ImageMessage;
import com.jalrolix.mocha.database.model.message.MessageImage;
import com.jalrolix.mocha.database.model.message.NotificationData;
import com.jalrolix.mocha.database.model.message.ShareContactMessage;
import com.jalrolix.mocha.fragment.message.event.E2eStatusEvent;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.messaging.MessageIdHelper;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessageBusiness implements TextActionListener {
    private static final String TAG;

    private ConfigStore contactManager;
    private MessageDao messageStore;
    private CopyOnWriteArrayList<ThreadModel> threads;
    private ReceiverList blockChecker;
    private AppSettings bannerStore;
    private Resources resources;
    private ContactCache contactCache;
    private ProgressListener callback;
    private String myNumber;
    private CopyOnWriteArrayList<MessageEventListener> listeners = new CopyOnWriteArrayList<>();
    private EventMessageDao attachmentStore;
    private MessageEventListener listener;
    private MessageManager callbackHandler;
    private ApplicationController app;
    private ContactManager contactManager2;

    public class ThreadUpdateTask extends AsyncTask<ThreadModel, Void, Void> {
        @Override
        public Void doInBackground(ThreadModel... params) {
            // Only the first thread passed in is used.
            MessageBusiness.this.sendConfigRequest(params[0]);

            return null;
        }
    }

    private class SaveThreadsTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ThreadModel> threads;

        public SaveThreadsTask(ArrayList<ThreadModel> threads) {
            this.threads = threads;
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // A null list is skipped and nothing is saved.
            if (threads != null) {
                MessageBusiness.this.threadStore.saveThreads(threads);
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
        protected Void doInBackground(Void... unused) {
            for (ThreadModel thread : threads) {
                updateThread(thread);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The callback always gets true once every thread has gone through updateThread; this
            // task has no path that reports false.
            if (callback != null) callback.onResult(true);
        }
    }

    // Re-parses the raw packet of every stored message and saves the rebuilt message
    public void migrateMessages(final FeedItemListener.SelectionCallback callback) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ArrayList<ChatMessage> msgList = MessageBusiness.this.messageStore.getAllMessages();
                // An empty or null list returns before either callback method runs, so the caller
                // gets neither onDeselectAll nor finishReparse.
                if (msgList == null || msgList.isEmpty()) return null;
                if (callback != null) callback.onDeselectAll();

                for (int i = 0; i < msgList.size(); i++) {
                    ChatMessage oldMsg = msgList.get(i);
                    // Each message is parsed on its own; a bad raw packet is logged and the loop
                    // moves on to the next message.
                    try {
                        XmlPullParserFactory tmpFact = XmlPullParserFactory.newInstance();
                        tmpFact.setNamespaceAware(true);
                        XmlPullParser parser = tmpFact.newPullParser();
                        parser.setInput(new StringReader(oldMsg.getRawPacket()));

                        org.jivesoftware.smack.x.z packet = org.jivesoftware.smack.z.d_2.q(parser);
                        org.jivesoftware.smack.x.z.b_2 msgExt = packet.Q0();

                        ChatMessage msg = getStatusHelper().createMessageFromPacket(
                                packet,
                                oldMsg.getThreadId(),
                                oldMsg.getThreadType(),
                                myNumber,
                                msgExt);

                        // The rebuilt message keeps the stored id, so it stays tied to the same
                        // record as the message it was parsed from.
                        msg.setId(oldMsg.getId());
                        saveMessage(msg);
                    } catch (Exception e) {
                        Logger.error(TAG, "Exception", e);
                    }
                }
                finishReparse(callback);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public int queryMessageCount(long threadId, String number, String packetId) {
        return attachmentStore.getReactionByNumber(threadId, number, packetId);
    }

    public void sendE2eStatusMessage(int e2eStatus, ThreadModel thread) {
        // The thread flag is set before the message is built and sent, so the saved thread already
        // holds the new status.
        thread.setSourceFlag(e2eStatus);
        ChatMessage msg = new ChatMessage(thread.getThreadType(), MessageConstants.MessageType.enable_e2e);
        msg.setE2eStatus(e2eStatus);
        msg.setMessageType(MessageConstants.MessageType.enable_e2e);
        msg.setDirection(MessageConstants.MessageDirection.send);
        msg.setSender(app.getAccountManager().getJidNumber());
        msg.setReceiver(thread.getDisplayName());
        msg.setThreadId(thread.getId());
        msg.setReadState(1);
        msg.setStatus(6);
        msg.setTime(new Date().getTime());
        // A status of 1 picks the enable text; any other value picks the disable text.
        String e2eContent = String.format(resources.getString(e2eStatus == 1 ? R.string.e2e_enable_send : R.string.e2e_disable_send), thread.getName());
        msg.setContent(e2eContent);
        prepareSendMessage(thread, thread.getThreadType(), msg);
        sendXmppMessage(msg, thread);
        saveThreadAsync(thread);
        notifyUnreadChanged(thread.getId());
    }

    /**
     * Returns the first invite in memory with a matching room id, or null when the thread, its
     * messages or a match are missing.
     */
    public ChatMessage findInviteShareMusic(String roomId, ThreadModel thread) {
        if (thread != null && thread.getMessages() != null) {
            CopyOnWriteArrayList<ChatMessage> messages = thread.getMessages();
            if (messages != null) {
                for (int i = 0; i < messages.size(); i++) {
                    ChatMessage message = messages.get(i);
                    if (message.getMessageType() == MessageConstants.MessageType.inviteShareMusic && message.getRoomId() != null &&
                            message.getRoomId().equals(roomId)) {
                        return message;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Name order: the phone book contact name, then name, then add, and last the formatted number.
     * This call also replaces the contactManager field with the app phone book.
     */
    public String getDisplayName(String number, String name, String add) {
        contactManager = app.getPhoneBook();
        Contact contact = contactManager.getContactByNumber(number);
        if (contact != null) {
            return contact.getName();
        }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (!TextUtils.isEmpty(add)) {
            return add;
        }
        return ListUtils.getStringOrDefault(PhoneNumberHelper.getInstance().formatPhoneNumber(app, number));
    }

    public void handleNewMessage(ApplicationController controller, ThreadModel thread, ChatMessage message, int messageType) {
        handleNewMessage(controller, thread, message, messageType, false);
    }

    public void handleNewMessage(ApplicationController controller, ThreadModel thread, ChatMessage message, int messageType, boolean isForwardMessage) {
        NotificationHelper notificationHelper = NotificationHelper.getInstance(controller);
        // Restore first looks in memory, then in the database. If neither has the packet id,
        // nothing is saved and no unread change is reported.
        if (message.getMessageType() == MessageConstants.MessageType.restore) {
            ChatMessage chatMessage = findMessageInMemory(message.getPacketId());
            Logger.debug(TAG, "In Memory " + message);
            if (chatMessage == null) {
                chatMessage = messageStore.getMessageByPacketId(message.getPacketId());
                Logger.debug(TAG, "In DB " + chatMessage);
            }
            if (chatMessage != null) {
                chatMessage.setMessageType(MessageConstants.MessageType.restore);
                chatMessage.setReadState(1);
                chatMessage.setStatus(8);
                saveMessage(chatMessage);
                notifyUnreadChanged(chatMessage.getThreadId());
            }
        } else if (message.getMessageType() == MessageConstants.MessageType.pin_message) {
            Logger.info(TAG, "message pin");
            // Any action other than ACTION_PIN clears the pinned content.
            if (message.getPinAction() == NotificationData.PinAction.ACTION_PIN.VALUE) {
                NotificationData notificationData = new NotificationData(message.getSize(), message.getContent(), message.getPacketId(), message.getRoomId(), message.getRawPacket());
                thread.setPinMessage(notificationData);

            } else {
                thread.setPinContent("");
            }
            // Only TYPE_MESSAGE pins go into the thread and raise the unread count. TYPE_DEEPLINK
            // pins only update the displayed message.
            if (message.getSize() == NotificationData.NotificationKind.TYPE_MESSAGE.VALUE) {
                insertMessage(thread, message);
                if (message.getDirection() != MessageConstants.MessageDirection.send)
                    thread.setUnreadCount(thread.getUnreadCount() + 1);
                insertNewMessageToMemory(message, thread);
            } else if (message.getSize() == NotificationData.NotificationKind.TYPE_DEEPLINK.VALUE) {
                notifyMessageUpdated(message, thread);
            }

            saveThreadAsync(thread);
        } else {
            // Type 3 messages are stored only when persistent. They also never draw a notification
            // or touch the notification icon below.
            if (messageType == 3) {
                if (message.isPersistent()) {
                    insertMessage(thread, message);
                }
            } else {
                long id = insertMessage(thread, message);
                app.writeLog("insertNewMessageToDB id: " + id);

            }
            if (messageType == 0) {

                if (message.getMessageType() == MessageConstants.MessageType.enable_e2e) {
                    thread.setSourceFlag(message.getE2eState());
                    EventBus.getDefault().post(new E2eStatusEvent(thread.getId(), message));
                } else if (message.getMessageType() == MessageConstants.MessageType.text && !TextUtils.isEmpty(message.getE2eData()) && !thread.isE2eEnabled()) {
                    thread.setSourceFlag(1);
                    EventBus.getDefault().post(new E2eStatusEvent(thread.getId(), message));
                }
            }

            // Messages this account sent are never counted as unread.
            if (message.getDirection() != MessageConstants.MessageDirection.send)
                thread.setUnreadCount(thread.getUnreadCount() + 1);

            insertNewMessageToMemory(message, thread);
            MessageConstants.MessageType messageType1 = message.getMessageType();
            if (messageType1 == MessageConstants.MessageType.voicemail || messageType1 == MessageConstants.MessageType.image) {
                app.getCallManager().startDownload(message);
            } else if (messageType1 == MessageConstants.MessageType.gift) {
                app.getSessionManager().handleGiftMessage(message);
            }
            if (messageType != 3) {
                // Forwarded messages and messages this account sent add to the thread but draw no
                // notification.
                if (!isForwardMessage && message.getDirection() != MessageConstants.MessageDirection.send) {
                    notificationHelper.drawMessageNotification(controller, thread, messageType, message);
                }
                app.updateNotificationIcon();
            }
            // The thread is saved before the busy check, so it is stored even when the quick reply
            // banner is skipped.
            saveThreadAsync(thread);
            if (app.getConnectionHelper().isBusy()) {
                return;
            }
            //show reply banner
            if (messageType == 0 && bannerStore.isQuickReplyEnabled()
                    && bannerStore.isQuickReplyPopupEnabled() && !bannerStore.isThreadMuted(thread.getId())) {
                Logger.debug(TAG, "type====" + message.getMessageType().toString());
                if (messageType1 == MessageConstants.MessageType.text
                        || messageType1 == MessageConstants.MessageType.voicemail
                        || messageType1 == MessageConstants.MessageType.file
                        || messageType1 == MessageConstants.MessageType.image
                        || messageType1 == MessageConstants.MessageType.shareVideo
                        || messageType1 == MessageConstants.MessageType.shareContact
                        || messageType1 == MessageConstants.MessageType.inviteShareMusic
                        || messageType1 == MessageConstants.MessageType.voiceSticker
                        || messageType1 == MessageConstants.MessageType.greeting_voicesticker
                        || messageType1 == MessageConstants.MessageType.transfer_umoney
                        || messageType1 == MessageConstants.MessageType.gift
                        || messageType1 == MessageConstants.MessageType.watch_video) {
                    if (message.getDirection() != MessageConstants.MessageDirection.send) {
                        showQuickReply(controller.getApplicationContext(), message, thread);
                    }
                }
            }
        }

    }

    public void copyFileForSend(ChatMessage message) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            int count;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            try {
                // The copy is named after the packet id, so sending the same message twice writes
                // to the same cache file.
                String destPath = AppConstants.StoragePaths.rootDir + "/.Cache/copy_" + message.getPacketId();
                Uri uri = Uri.parse(message.getContent());
                InputStream inputStream = app.getContentResolver().openInputStream(uri);
                bis = new BufferedInputStream(inputStream);
                fos = new FileOutputStream(destPath);
                byte[] data = new byte[1024];

                long total = 0;

                while ((count = bis.read(data)) != -1) {
                    total += count;
                    // A size of -1 skips the progress log; the bytes are still copied. For
                    // example, 512 bytes read of a 2048-byte file logs 25.
                    if (message.getSize() != -1) {
                        try {
                            // A size of 0 makes this division throw; the exception is only logged
                            // and the copy goes on, so the progress value never leaves this block.
                            int progress = (int) ((total * 100) / message.getSize());
                            Logger.debug(TAG, "progress copy file to send message: " + progress);
                        } catch (Exception e) {
                            Logger.error(TAG, "File size is less than 1");
                        }
                    }
                    fos.write(data, 0, count);
                }

                // The file path is set, and the upload started, only after the whole stream is
                // copied; a failed open or read leaves the message without a path and never starts
                // the upload.
                message.setFilePath(destPath);
                app.getCallManager().startUpload(message);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private boolean sendMessageByType(final BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message, final ChatItemListener callback) {
        String softThreadId = getSenderName(thread, activity);
        if (TextUtils.isEmpty(softThreadId))
            return false;

        int threadType = thread.getThreadType();
        if (threadType == 3)
            return false;

        String senderId = app.getAccountManager().getJidNumber();
        // The caller's message is replaced by a new ForwardMessage built from its content and
        // packet id, so the object passed to callback is not the one the caller passed in.
        message = new ForwardMessage(thread, senderId, softThreadId, message.getContent(), message.getPacketId());
        if (prepareSendMessage(thread, threadType, message)) {
            if (threadType == 0) {
                // A badge of -1 means no badge, and the message keeps its default value.
                int badge = getContactInfo(softThreadId).getBadge();
                if(badge != -1)
                    message.setBadge(badge);
            }
            sendXmppMessage(message, thread);
            if (callback != null)
                callback.onMessageSent(message);
            return true;
        }
        return false;
    }

    private boolean sendMessageByTypeWithListener(final BaseSlidingFragmentActivity activity, ThreadModel thread, ChatMessage message, final MessageSendListener callback) {
        // Unlike sendMessageByType, this fills in the caller's own message object, so the caller
        // sees the new status, time and direction after the call.
        if (activity == null || thread == null || message == null) return false;
        if (isSendBlocked(activity, thread)) return false;

        String softThreadId = getSenderName(thread, activity);
        if (TextUtils.isEmpty(softThreadId))
            return false;

        int threadType = thread.getThreadType();
        // Type 3 threads are never sent to from here.
        if (threadType == 3)
            return false;

        String senderId = app.getAccountManager().getJidNumber();
        message.setSender(senderId);
        message.setReceiver(softThreadId);
        message.setThreadId(thread.getId());
        message.updateMessageType(thread.getThreadType(), message.getMessageType());
        message.setTime(new Date().getTime());
        message.setStatus(7);
        message.setReadState(1);
        message.setDirection(MessageConstants.MessageDirection.send);
        if (prepareSendMessage(thread, threadType, message)) {

            if (thread.getThreadType() == 0) {
                int badge = getContactInfo(softThreadId).getBadge();
                if(badge != -1)
                    message.setBadge(badge);
            }
            sendXmppMessage(message, thread);
            if (callback != null)
                callback.onMessageSent(message);
            return true;
        }
        return false;
    }

    public void onMessageReceived(ApplicationController controller, org.jivesoftware.smack.x.z packet) {
        String packetId = packet.d();
        // The number is the part of the packet id before the first "@"; an id without "@" is used
        // whole.
        String number = packetId.split("@")[0];
        String body = packet.e();
        String name = packet.r0();
        String add = packet.n();

        ThreadModel thread = controller.getMessageManager().findOrCreateThread(number, name, add, 0);

        // The delivery report goes out before the duplicate check, so a repeated packet is still
        // acknowledged even though it is not processed again.
        if (!packet.j1()) {
            // isEnable is true only when this thread is the one currently open.
            boolean isEnable = thread.getId() == NotificationHelper.getCurrentThreadId();
            boolean show = AppSettings.getInstance(app).isSendSeenEnabled();
            app.getAuthManager().sendDeliveryReport(packet, 2, isEnable, show, packet.Q(), packet.o0());
        }

        if (isDuplicatePacket(body))
            return;

        contactManager2.processIncomingMessage(controller, packet, number, thread);

    }

    public ChatMessage createReceivedMessage(int threadId, String senderId, String receiverId, String content) {
        ChatMessage chatMessage = new ChatMessage();
        // Every call makes a new packet id, and the message starts unread with status 4.
        chatMessage.setPacketId(MessageIdHelper.getInstance().generatePacketId());
        chatMessage.setReceiver(receiverId);
        chatMessage.setReadState(0);
        chatMessage.setThreadId(threadId);
        chatMessage.setDirection(MessageConstants.MessageDirection.received);
        chatMessage.setTime(new Date().getTime());
        chatMessage.setSender(senderId);
        chatMessage.setMessageType(MessageConstants.MessageType.text);
        chatMessage.setStatus(4);
        chatMessage.setContent(content);
        return chatMessage;
    }

    public ChatMessage createDeepLinkMessage(int threadId, String senderId, String receiverId, String content, String contentData, String desc, String iconUrl, String msgLang) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setPacketId(MessageIdHelper.getInstance().generatePacketId());
        chatMessage.setReceiver(receiverId);
        chatMessage.setReadState(0);
        chatMessage.setThreadId(threadId);
        chatMessage.setDirection(MessageConstants.MessageDirection.received);
        chatMessage.setTime(new Date().getTime());
        chatMessage.setSender(senderId);
        chatMessage.setMessageType(MessageConstants.MessageType.deep_link);
        chatMessage.setContent(content);
        chatMessage.setDeepLinkData(contentData);
        chatMessage.setDescription(desc);
        chatMessage.setImageUrl(iconUrl);
        chatMessage.setLanguage(msgLang);
        chatMessage.setFilePath(null);
        chatMessage.setChecked(false);
        chatMessage.setStatus(4);
        return chatMessage;
    }

    public boolean sendImages(BaseSlidingFragmentActivity activity, ThreadModel thread, ArrayList<String> listFile, boolean isPrivate) {
        if (activity == null || thread == null || ListUtils.isEmpty(listFile)) return false;
        int threadType = thread.getThreadType();
        if (threadType == 3) {
            return false;
        }

        // The myNumber field is refreshed on every send, so other methods that read it, such as
        // migrateMessages, use whatever the last send stored.
        myNumber = app.getAccountManager().getJidNumber();
        String softThreadId = getSenderName(thread, activity);
        if (TextUtils.isEmpty(softThreadId))
            return false;

        ArrayList<ChatMessage> listMsg = new ArrayList<>();
        for (String path : listFile) {
            ChatMessage message = new ImageMessage(thread, myNumber, softThreadId, path);

            MessageImage msgImage = getCachedFile(path);
            if (msgImage != null) {
                Logger.info(TAG, "msgImage: " + msgImage.toString());
                message.setFileId(msgImage.getFileId());
                try {
                    // A cached image whose data does not parse as JSON is left out of listMsg, so
                    // it is neither sent nor uploaded. Missing keys give null fields instead.
                    JSONObject jsonData = new JSONObject(msgImage.getData());
                    String caption = jsonData.optString("desc", null);
                    String thumbnail = jsonData.optString("thumb", null);
                    String mainContent = jsonData.optString("link", null);
                    message.setThumbnail(thumbnail);
                    message.setCaption(caption);
                    message.setDirectLink(mainContent);
                    listMsg.add(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DimensionUtils.fillMessageDimensions(message, path);
                listMsg.add(message);
            }
        }
        // All messages are handed to sendMessageList first. After that, messages that already have
        // an uploaded URL go straight to XMPP and the rest start an upload.
        sendMessageList(thread, listMsg);
        //upload
        for (ChatMessage msg : listMsg) {
            if (!TextUtils.isEmpty(msg.getUploadedUrl())) {
                //was uploaded
                sendXmppMessage(msg, thread);
            } else {
                app.getCallManager().startUpload(msg);
            }
        }

        return true;
    }

    public void sendShareMessage(BaseSlidingFragmentActivity activity, ThreadModel thread, String name, String phone, String avatarPath) {
        int threadType = thread.getThreadType();
        if (threadType == 3) {
            return;
        }
        myNumber = app.getAccountManager().getJidNumber();
        String softThreadId = getSenderName(thread, activity);
        if (TextUtils.isEmpty(softThreadId))
            return;
        ArrayList<ChatMessage> listMsg = new ArrayList<>();
        ChatMessage msg = new ShareContactMessage(thread, myNumber, softThreadId, name, phone, avatarPath);
        listMsg.add(msg);
        // Here the upload starts before sendMessageList sees the message, which is the reverse of
        // the order used in sendImages.
        app.getCallManager().startUpload(msg);
        sendMessageList(thread, listMsg);
    }

}
