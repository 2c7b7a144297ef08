package app.call;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import app.model.message.MessageConstants;
import app.database.dao.EventMessageDao;
import app.database.dao.MessageDao;
import app.database.dao.ThreadStore;
import app.listener.MessageEventListener;
import app.listener.TextActionListener;
import app.notification.MessageNotifier;
import app.notification.NotificationHelper;
import app.request.result.ApiResponse;
import c.g.b.menu.Logger;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.EventMessage;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.GroupAvatarGenerator;
import com.jalrolix.mocha.helper.LogUploader;
import com.jalrolix.mocha.helper.LuckyWheelManager;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.messaging.MessageContentHelper;
import com.jalrolix.mocha.helper.messaging.MessageDbHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.x.g_2;
import org.jivesoftware.smack.x.h0;
import org.jivesoftware.smack.x.k;
import org.jivesoftware.smack.x.s;
import org.jivesoftware.smack.x.y;
import org.jivesoftware.smack.x.z;

/**
 * Manage all message from UI to database
 */
public class MessageBusiness implements TextActionListener {
    private static final String TAG;
    private ApplicationController mApp;
    private CopyOnWriteArrayList<ThreadModel> threads;
    private CopyOnWriteArrayList<ChatMessage> deliveredMessages;
    private MessageEventListener listener;
    private CopyOnWriteArrayList<MessageEventListener> listeners = new CopyOnWriteArrayList<MessageEventListener>();
    private String myNumber;
    private AccountManager2 accountManager;
    private MessageDao messageStore;
    private EventMessageDao attachmentStore;
    private ThreadStore threadStore;
    private ContactStore contactManager;
    private Resources res;
    private RetryManager messageSender;
    private MessageManager callbackHandler;

    /**
     * Only the first thread passed to execute is used.
     */
    public class ThreadUpdateTask extends AsyncTask<ThreadModel, Void, Void> {
        @Override
        public Void doInBackground(ThreadModel... params) {
            ThreadModel thread = params[0];
            sendConfigRequest(thread);
            return null;
        }
    }

    /**
     * Saves the thread off the UI thread.
     */
    private class SaveThreadTask extends AsyncTask<Void, Void, Void> {
        private ThreadModel thread;

        public SaveThreadTask(ThreadModel thread) {
            this.thread = thread;
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveThread(thread);
            return null;
        }
    }

    /**
     * Returns false and saves nothing when content is empty or equal to the current background. A
     * null background always counts as changed.
     */
    public boolean updateContent(ThreadModel thread, String content) {
        String con = thread.getBackground();
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (con != null && con.equals(content)) {
            return false;
        } else {
            thread.setBackground(content);
            saveThreadAsync(thread);
            return true;
        }
    }

    /**
     * Returns the key a message of this thread is sent to, or null when it cannot be resolved.
     */
    public String getThreadKey(ThreadModel thread, Activity activity) {

        // Type 0 uses the display name, types 1 to 3 use the owner number, and type 4 builds
        // "broadcast" plus the id, for example "broadcast12". For types 1 to 3 an empty number
        // shows a toast but is still returned, so callers must check for emptiness.
        String key;
        if (thread == null) {
            Toast.makeText(ApplicationController.self(), res.getString(R.string.e601_error_but_undefined),
                    Toast.LENGTH_LONG).show();
            return null;
        }
        int type = thread.getThreadType();
        switch (type) {
            case 0:
                key = thread.getDisplayName();
                return key;
            case 1:
            case 2:
            case 3:
                key = thread.getOwnerNumber();
                if (TextUtils.isEmpty(key)) {
                    Toast.makeText(ApplicationController.self(), res.getString(R.string.e601_error_but_undefined),
                            Toast.LENGTH_LONG).show();
                }
                return key;
            case 4:
                String ownerNumber = "broadcast" + thread.getId();
                return ownerNumber;
            default:
                Toast.makeText(ApplicationController.self(), res.getString(R.string.e601_error_but_undefined),
                        Toast.LENGTH_LONG).show();

        }
        return null;
    }

    /**
     * Lookup order is the given message, then memory, then the database. A non-null message is
     * returned unchanged, and null means it was found nowhere.
     */
    public ChatMessage findMessage(String packetId, ChatMessage message) {
        ChatMessage returnMessage = message;
        if (returnMessage == null) {
            returnMessage = findMessageInMemory(packetId);
            Logger.d(TAG, "in memory: " + returnMessage);
        }

        if (returnMessage == null) {
            returnMessage = messageStore.getMessageByPacketId(packetId);
            Logger.i(TAG, "In DB " + returnMessage);
        }
        if (returnMessage == null)
            Logger.i(TAG, "can not find message with packetid = " + packetId);
        return returnMessage;
    }

    /**
     * The auth manager sees the packet before anything else. The first listed id is used as the
     * packet id, and its waiting entry is removed whatever its type. An entry that is not a
     * ChatMessage is dropped without any further handling.
     */
    public void processSmsAck(ApplicationController applicationController, y xmppResponse, int packetType) {
        applicationController.getAuthManager().handlePacket(xmppResponse, packetType, false, false);
        String packetId = (String) xmppResponse.o1().get(0);
        Object object = messageSender.removeMessageWaiting(packetId);
        ChatMessage message;
        if (object instanceof ChatMessage || object == null) {
            message = (ChatMessage) object;
            message = findMessage(packetId, message);
            if (message == null)
                return;
            String errorCode = xmppResponse.s1();
            // An unparseable or missing count becomes -1, which is handled the same as an explicit
            // -1.
            int remain = TextHelper.parseInt(xmppResponse.r1(), -1);
            int threadId = message.getThreadId();
            ThreadModel thread = getThreadById(threadId);
            String notification = null;
            // Chat mode is set to 2 whatever the error code. Code "0" gives status 3, and every
            // other code gives status 2.
            message.setChatMode(2);
            if ("0".equals(errorCode)) {
                String textContent;
                message.setStatus(3);
                // A remaining count of 0 also queues a notification message. A count of -2 leaves
                // the extra content empty.
                if (remain == 0) {
                    textContent = res.getString(R.string.msg_mocha_sms_remain);
                    notification = res.getString(R.string.msg_mocha_sms_rm_0);
                } else if (remain == -1) {
                    textContent = res.getString(R.string.msg_mocha_sms);
                } else if (remain == -2) {
                    textContent = "";
                } else {
                    textContent = res.getString(R.string.msg_mocha_sms_remain);
                }

                if (message.getMessageType() == MessageConstants.MessageType.inviteShareMusic) {
                    // An invite still in state 4 is returned to state 1, and its countdown and
                    // music session are stopped.
                    if (message.getMusicState() == 4) {
                        message.setMusicState(1);
                        message.setDuration(0);
                        MessageDbHelper.getInstance(mApp).stopCountDown(message);
                        mApp.getChatDataManager().resetMusicSession();
                    }
                } else if (message.getMessageType() == MessageConstants.MessageType.text) {
                    message.setExtraContent(textContent);
                }
                LuckyWheelManager.getInstance(ApplicationController.self()).doMission(12);
            } else if ("401".equals(errorCode)) {
                message.setStatus(2);
                notifyNonReengResponse(threadId, message, false, res.getString(R.string.msg_mocha_sms_err_401));
            } else if ("-1".equals(errorCode)) {
                message.setStatus(2);
                notifyNonReengResponse(threadId, message, true, res.getString(R.string.msg_mocha_sms_err__1));
            } else if ("-10".equals(errorCode)) {
                message.setStatus(2);
                notifyNonReengResponse(threadId, message, false, res.getString(R.string.msg_mocha_sms_err__10));
            } else if ("-11".equals(errorCode)) {
                message.setStatus(2);
                notifyNonReengResponse(threadId, message, false,
                        String.format(res.getString(R.string.msg_mocha_sms_err__11), remain));
            } else if ("-3".equals(errorCode)) {
                message.setStatus(2);
                notification = xmppResponse.t();
                Logger.i(TAG, "notifyContent: " + notification);
            } else if ("-4".equals(errorCode)) {
                message.setStatus(2);
                String text = xmppResponse.t();
                if (!TextUtils.isEmpty(text))
                    notifyNonReengResponse(threadId, message, false, text);
            } else if ("-5".equals(errorCode)) {
                message.setStatus(2);
            } else {
                message.setStatus(2);
                notifyNonReengResponse(threadId, message, false, res.getString(R.string.msg_mocha_sms_err_unknown));
            }

            // A notification message is inserted only when code "0" arrives with 0 remaining, or
            // when code "-3" arrives with non-empty text.
            if (!TextUtils.isEmpty(notification)) {
                ChatMessage notifyMessage = createNotification(notification, message.getSender(), message.getReceiver(), thread,
                        1, TimeHelper.currentTime());
                insertNewMessageToMemory(notifyMessage, thread);
            }

            notifyUnreadChanged(message.getThreadId());
            saveMessage(message);
        }
    }

    /**
     * Waiting entries that are a ChatMessage, or absent, are marked sent with status 1. A y entry
     * is a batch of seen acks. Any other type is removed from the waiting map and then ignored.
     */
    public void processSentAck(ApplicationController applicationController, s message) {
        long totalStart = System.currentTimeMillis();

        applicationController.getAuthManager().setLastPacketTime(System.currentTimeMillis());

        String packetId = parsePacketId(message);
        ChatMessage chatMessage;
        Object object = messageSender.removeMessageWaiting(packetId);
        Logger.i(TAG, "[perform] get packet from waiting map take: " + (System.currentTimeMillis() - totalStart));
        if (object instanceof ChatMessage || object == null) {
            chatMessage = (ChatMessage) object;
            if (object != null) {
                chatMessage = findMessage(packetId, chatMessage);
            } else {
                chatMessage = findMessage(packetId, null);
            }
            if (chatMessage == null) {
                mApp.logDebugContent("cant find msg with id: " + packetId);
                Logger.w(TAG, "cant find msg with id: " + packetId);
                return;
            }
            // Latency is only measured for messages still waiting. It runs from the time
            // storeMessage set, and only values under 10000 ms are uploaded, and only when
            // performance logging is enabled.
            if (object != null) {
                long sendTime = System.currentTimeMillis() - chatMessage.getTime();
                Logger.w(TAG, "[perform] sent message take : " + sendTime + " packetId: " + packetId);
                if (accountManager.isPerformanceLogEnabled() && sendTime < 10000) {
                    LogUploader.getInstance(applicationController).
                            insertLogWithExtra("MESSAGE_SEND_RECEIVE", sendTime + "",
                            totalStart + "", "200", chatMessage.getContent());
                }
            }
            if (chatMessage.getMessageType() == MessageConstants.MessageType.inviteShareMusic && chatMessage.getMessageFlag() == 7) {
                if (chatMessage.getMusicState() == 5 || chatMessage.getMusicState() == 6 || chatMessage.getMusicState() == 7) {
                    Logger.i(TAG, "cung nghe group");
                } else if (chatMessage.getMusicState() != 1) {
                    applicationController.getChatDataManager().stopCurrentSession();
                    chatMessage.setDuration(119000);
                    // update time delay
                    MessageDbHelper.getInstance(mApp).startCountDown(chatMessage);
                    chatMessage.setMusicState(4);
                    applicationController.getChatDataManager().startWaitingSession(chatMessage.getMediaModel(), chatMessage.getSender(), chatMessage.getSessionInfo(mApp.getChatDataManager()));
                    applicationController.getChatDataManager().setWaitingThreadId(chatMessage.getThreadId());
                }
            }
            // The status change, listener notification and save run after the music handling so
            // that the saved message includes the state changes above.
            chatMessage.setStatus(1);
            notifyMessageSent(chatMessage.getThreadId());
            saveMessage(chatMessage);

        } else if (object instanceof y) {
            y messageSeen = (y) object;
            ArrayList<ChatMessage> listMessage = new ArrayList<ChatMessage>();
            for (String id : messageSeen.o1()) {
                chatMessage = findMessage(id, null);
                if (chatMessage != null) {
                    Logger.d(TAG, "sent seen succeed for message " + chatMessage);
                    chatMessage.setReadState(2);
                    listMessage.add(chatMessage);
                } else {
                    Logger.w(TAG, "processReceived seen but no message have id " + id);
                    mApp.logDebugContent("processReceived seen but no message have id " + id);
                }
            }

            // The list is written only when at least one id was found.
            if (!listMessage.isEmpty()) {
                updateMessageList(listMessage);
            }
        }
    }

    /**
     * Only type 0 threads can be new, and only when their display name is missing from the phone
     * book. This also refreshes contactManager from the app.
     */
    public boolean isNewThread(ThreadModel threadMessage) {
        boolean isNewThread;
        int threadType = threadMessage.getThreadType();
        if (threadType == 0) {
            contactManager = mApp.getPhoneBook();
            if (contactManager.getContact(threadMessage.getDisplayName()) == null) {
                isNewThread = true;
            } else {
                isNewThread = false;
            }
        } else {
            isNewThread = false;
        }
        return isNewThread;
    }

    public ApiResponse inviteMembers(ArrayList<String> listNumber, ThreadModel threadMessage) {
        k groupRequest = new k(k.a_2.invite,
                g_2.a_2.c, threadMessage.getOwnerNumber());
        groupRequest.b(listNumber);
        return sendGroupRequest(groupRequest, threadMessage);
    }

    public ApiResponse renameThread(ThreadModel threadMessage, String newName) {
        k groupRequest = new k(k.a_2.rename,
                g_2.a_2.c, threadMessage.getOwnerNumber());
        groupRequest.k(newName);
        return sendGroupRequest(groupRequest, threadMessage);
    }

    /**
     * A single number is wrapped in a list so the invite and kick requests share one shape.
     */
    public ApiResponse kickMember(String number, ThreadModel threadMessage) {
        ArrayList<String> listKick = new ArrayList<String>();
        listKick.add(number);
        k groupRequest = new k(k.a_2.kick,
                g_2.a_2.c, threadMessage.getOwnerNumber());
        groupRequest.b(listKick);
        return sendGroupRequest(groupRequest, threadMessage);
    }

    /**
     * Error codes are resolved in this order: 603 for no response, the server's error code when
     * one is present, and 602 for an error without a code or an unexpected type. Thrown exceptions
     * give 490, 604, or 601 for anything else. When the response type is null, no error code is
     * set at all.
     */
    private ApiResponse sendGroupRequest(k groupRequest, ThreadModel thread) {
        ApiResponse packet = new ApiResponse();
        try {
            packet.setData(null);
            g_2 iQ = mApp.getAuthManager().sendIqPacket(groupRequest);

            if (iQ != null) {
                g_2.a_2 type = iQ.o();
                if (type != null) {
                    if (type == g_2.a_2.d) {
                        // A thread in mode -1 is switched to mode 0 once the request succeeds.
                        if (thread != null && thread.getThreadMode() == -1) {
                            thread.setThreadMode(0);
                        }
                        handleGroupAction(packet, (k) iQ, thread);
                    } else if (type == g_2.a_2.e) {
                        h0 error = iQ.a();
                        if (error != null) {
                            packet.setErrorCode(error.a());
                            if (error.a() == 405) {
                                processErrorAdminExist((k) iQ, thread);
                            } else if (error.a() == 416) {
                                // For error 416 the group is cleared locally: notifications are
                                // turned off, members and pending members are emptied, the record
                                // is saved, the avatar cache is dropped, and the thread is flagged
                                // dirty.
                                thread.setNotificationsEnabled(false);
                                thread.setPhoneNumbers(new ArrayList<String>());
                                thread.setPendingNumbers(new ArrayList<String>());
                                moveSelfToFront(thread);
                                threadStore.updateThread(thread);
                                thread.setDirty(true);
                                GroupAvatarGenerator.getInstance(mApp).removeCachedBitmap(thread.getId());
                            }
                        } else {
                            packet.setErrorCode(602);
                        }
                    } else {
                        packet.setErrorCode(602);
                    }
                }
            } else {
                packet.setErrorCode(603);
            }
        } catch (IllegalStateException e) {
            packet.setErrorCode(490);
            Logger.e(TAG, "IllegalStateException ", e);
        } catch (XMPPException e) {
            packet.setErrorCode(604);
            Logger.e(TAG, "XMPPException ", e);
        } catch (Exception e) {
            packet.setErrorCode(601);
            Logger.e(TAG, "Exception ", e);
        }
        return packet;
    }

    public void processDeliverPacket(ApplicationController applicationController, y xmppResponse) {
        String sender = xmppResponse.d();
        ChatMessage message = null;
        int threadId = -1;
        ArrayList<ChatMessage> listMessage = new ArrayList<ChatMessage>();
        ArrayList<EventMessage> listMessageEvent = new ArrayList<EventMessage>();
        EventMessage attachment;
        List<String> listIdReceiver = xmppResponse.o1();
        String packetId;
        for (String id : listIdReceiver) {
            packetId = id;
            Object object = messageSender.removeMessageWaiting(packetId);
            if (object != null && !(object instanceof ChatMessage)) {
                continue;
            }
            message = (ChatMessage) object;
            if (message == null)
                message = findMessage(packetId, message);
            if (message == null) {
                Logger.i(TAG, "processDeliverReengPacket can not find message with packetid = " + packetId);
                applicationController.logDebugContent("processDeliverReengPacket can not find message with packetid = " + packetId);
                continue;
            }
            // Acks for messages this device received are ignored. The exceptions are reactions,
            // packets carrying c1, and group packets sent by this account, which covers the same
            // user on another device.
            if (message.getDirection() == MessageConstants.MessageDirection.received && xmppResponse.n1() != y.a_2.react
                    && TextUtils.isEmpty(xmppResponse.c1())) {
                if (!(xmppResponse.d1() == z.c_2.groupchat && mApp.getAccountManager().getCurrentNumber().equals(xmppResponse.H0()))) {
                    continue;
                }
            }
            int reactId = xmppResponse.k1();
            int deleteReact = xmppResponse.p1();
            int status = xmppResponse.q1();
            attachment = new EventMessage();
            attachment.setMessageId((long) message.getId());
            if (xmppResponse.d1() == z.c_2.groupchat) {
                attachment.setSender(xmppResponse.H0());
            } else {
                // Only the part before '@' is kept, so "12345@host" becomes "12345".
                if (!TextUtils.isEmpty(xmppResponse.c1())) {
                    sender = xmppResponse.c1().split("@")[0].trim();
                } else
                    sender = sender.split("@")[0].trim();
                attachment.setSender(sender);
            }
            attachment.setTime(xmppResponse.X0());

            // Status 0 and 1 both map to 8 and -1 maps to 3. Any other value leaves the event
            // status unset.
            if (xmppResponse.n1() != y.a_2.react) {
                if (status == -1) {
                    attachment.setStatus(3);
                } else if (status == 0 || status == 1) {
                    attachment.setStatus(8);
                }
            }

            attachment.setContent(message.getContent());
            attachment.setThreadId(message.getThreadId());

            // A sender holds at most one reaction per message. Their earlier reaction is reverted
            // before the new one is counted, so switching from one reaction to another leaves each
            // count changed by one, not two.
            if (xmppResponse.n1() == y.a_2.react) {
                EventMessage oldAttachment = findEventMessage(message.getId(), packetId, attachment.getSender());
                if (reactId != -1) {
                    if (oldAttachment != null) {
                        revertReaction(message, oldAttachment, oldAttachment.getReaction());
                    }

                    attachment.setStatus(-1);
                    attachment.setReaction(reactId);
                    ArrayList<Integer> reacts = message.getReactions();
                    // The counts list must hold exactly one entry per reaction type ordered before
                    // DEFAULT. A missing or wrongly sized list is replaced with fresh default
                    // counts.
                    if (reacts == null || reacts.size() != MessageConstants.ReactionType.DEFAULT.ordinal()) {
                        reacts = createDefaultCounts();
                    }
                    int reactPosition = MessageConstants.ReactionType.fromId(reactId).ordinal();
                    // Reaction ids that map to DEFAULT or later still store the event, but no
                    // count is incremented.
                    if (reactPosition < MessageConstants.ReactionType.DEFAULT.ordinal()) {
                        reacts.set(reactPosition, reacts.get(reactPosition) + 1);
                    }
                    message.setReactions(reacts);
                    listMessageEvent.add(attachment);

                    // A reaction raises a notification only when it lands on a message this user
                    // sent.
                    if (message.getDirection() == MessageConstants.MessageDirection.send) {
                        ThreadModel threadMessage = getThread(message.getThreadId());
                        if (threadMessage != null) {
                            NotificationHelper.getInstance(applicationController)
                                    .drawMessageTextNotification(applicationController, threadMessage,
                                            attachment.getSender());
                        }
                        mApp.updateNotificationIcon();
                    }

                } else if (deleteReact != -1) {
                    if (oldAttachment != null) {
                        revertReaction(message, oldAttachment, deleteReact);
                    }
                }
            } else {
                listMessageEvent.add(attachment);
            }

            // Delivery status is applied to the message even for reaction packets. Status -1 marks
            // it failed unless the flag is 8 or 4. Status 0 sets the delivered time only once,
            // while status 1 refreshes it every time. Messages with flag 8 are never queued in
            // deliveredMessages, and a null deliveredMessages list skips queuing entirely.
            if (status == -1) {
                if (message.getMessageFlag() != 8 &&
                        message.getMessageFlag() != 4) {
                    message.setFailedTime(System.currentTimeMillis());
                    message.setStatus(3);
                }
            } else if (status == 0) {
                if (deliveredMessages != null &&
                        message.getDeliveredTime() == 0 && message.getMessageFlag() != 8) {
                    message.setDeliveredTime(System.currentTimeMillis());
                    message.setChanged(true);
                    deliveredMessages.add(message);
                }
                message.setStatus(8);
            } else if (status == 1) {
                if (deliveredMessages != null &&
                        message.getMessageFlag() != 8) {
                    message.setChanged(true);
                    deliveredMessages.add(message);
                }
                message.setDeliveredTime(System.currentTimeMillis());
                message.setStatus(8);
            } else {
                Logger.d(TAG, "need to process here");
            }
            listMessage.add(message);
            threadId = message.getThreadId();
        }

        // threadId holds the thread of the last message handled in the loop, so a packet covering
        // several threads only updates that one. It stays -1 when every id was skipped.
        if (threadId != -1) {
            notifyUnreadChanged(threadId);
            // Unread messages are cleared only for a non-negative status that came either with c1
            // set or from this account in a group chat.
            if (xmppResponse.q1() >= 0 && (!TextUtils.isEmpty(xmppResponse.c1()) || (xmppResponse.d1() == z.c_2.groupchat && mApp.getAccountManager().getCurrentNumber().equals(xmppResponse.H0())))) {
                ThreadModel thread = findThreadById(threadId);
                if (thread != null) {
                    thread.setUnreadMessages(0);
                    saveThreadAsync(thread);
                    MessageNotifier.getInstance(applicationController).removeNotification(thread);
                    mApp.updateNotificationIcon();
                }
            }
        }

        updateMessageList(listMessage);
        // Event records are stored only for one-to-one chats, or for group chats where the sender
        // is someone else.
        if (xmppResponse.d1() == z.c_2.chat ||
                (xmppResponse.d1() == z.c_2.groupchat &&
                        !mApp.getAccountManager().getCurrentNumber().equals(xmppResponse.H0()))) {
            storeItems(listMessageEvent);
        }
    }

    /**
     * The message joins the waiting map before it is timestamped. That timestamp is the start
     * point for the sent-ack latency measured in processSentAck.
     */
    public void storeMessage(ChatMessage message, ThreadModel thread) {
        messageSender.addMessageWaiting(message);
        message.setTime(System.currentTimeMillis());
        postMessageUpdate(message, thread);
    }

    public String getMessageContent(int threadId) {
        ChatMessage lastMessage = messageStore.getLastMessageByThreadId(threadId);
        if (lastMessage != null)
            return lastMessage.getContent();
        return null;
    }

    // Sends a copy of the stored message again with the packet id taken from the packet.
    private void resendMessage(z packet) {
        contactManager.updateContactState(packet.d(), packet.D0());
        String packetId = packet.S();
        ChatMessage message = findMessage(packetId, null);
        if (message != null) {
            try {
                ThreadModel thread = findThreadById(message.getThreadId());
                if (thread != null) {
                    ChatMessage copy = message.clone();
                    copy.setPacketId(packetId);
                    copy.setRawContent(MessageContentHelper.getInstance().getContentByType(thread.getThreadType(), copy.getMessageType().toString()));
                    copy.setRetryCount(0);
                    mApp.getAuthManager().sendMessage(copy, thread);
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendWatchVideo(ThreadModel thread, MediaModel mediaChoose, BaseSlidingFragmentActivity
            activity) {
        if (thread != null && mediaChoose != null) {
            int threadType = thread.getThreadType();
            // Types 2 and 4 return silently. A null thread or media shows an error through the
            // activity instead.
            if (threadType == 2 || threadType == 4) {
                // khong send duoc video cho thread nay
            } else {
                String receiverUrl = getThreadKey(thread, activity);
                // For types 1 to 3 getThreadKey has already shown a toast, so this returns
                // quietly.
                if (TextUtils.isEmpty(receiverUrl))
                    return;

                myNumber = mApp.getAccountManager().getCurrentNumber();
                ChatMessage mediaMessage = new ChatMessage(thread.getThreadType(), MessageConstants.MessageType.watch_video);
                mediaMessage.setSender(myNumber);
                mediaMessage.setMessageType(MessageConstants.MessageType.watch_video);
                mediaMessage.setReceiver(receiverUrl);
                mediaMessage.setThreadId(thread.getId());
                mediaMessage.setImageUrl(mediaChoose.getImage());
                mediaMessage.setWaitingTime(-2L);
                mediaMessage.setReadState(1);//unread
                mediaMessage.setStatus(6);

                mediaMessage.setMediaModel(mediaChoose);
                mediaMessage.setDirection(MessageConstants.MessageDirection.send);
                mediaMessage.setTime(new Date().getTime());
                // The visible content uses the thread name as it is, while the push text uses the
                // normalized name.
                String content = String.format(res.getString(R.string.invite_watch_video_send), thread.getName());
                String messagePush = String.format(res.getString(R.string.invite_watch_video_send), TextHelper.normalizeText(thread.getName()));
                mediaMessage.setContent(content);
                mediaMessage.setExtraContent(messagePush);
                // The title is "Song - Artist" when a singer is set, and just the name otherwise.
                mediaMessage.setMediaTitle(TextUtils.isEmpty(mediaChoose.getSinger()) ? mediaChoose.getName() :
                        mediaChoose.getName() + " - " + mediaChoose.getSinger());
                // The message is sent only when preparation succeeds.
                if (prepareSendMessage(thread, threadType, mediaMessage)) {
                    mApp.getAuthManager().sendMediaMessage(mediaMessage, mediaChoose, thread);
                }
            }

        } else {
            activity.s(R.string.e601_error_but_undefined);
        }
    }

    /**
     * Type 3 threads and threads with no unread messages are skipped.
     */
    public void markThreadsRead(CopyOnWriteArrayList<ThreadModel> threads) {
        long start = System.currentTimeMillis();
        for (ThreadModel thread : threads) {
            if (thread.getUnreadMessages() > 0 && thread.getThreadType() != 3) {
                Logger.i(TAG, "markReadMessage thread: " + thread.getName() + " - " + thread.getUnreadMessages());
                MessageNotifier.getInstance(mApp).removeNotification(thread);
                for (ChatMessage message : thread.getMessages()) {
                    if (message.getDirection() == MessageConstants.MessageDirection.received) {
                        message.setReadState(2);
                    }
                }
                // The stored unread count is passed here as the number of rows to mark, so the
                // count must not be reset until after this call.
                messageStore.markReadMessages(thread.getId(), 2, thread.getUnreadMessages());
                thread.setUnreadMessages(0);
                threadStore.updateThread(thread);
            }
        }
        Logger.i(TAG, "markReadMessage take: " + (System.currentTimeMillis() - start));
    }

    private void revertReaction(ChatMessage message, EventMessage attachment, int reactId) {
        ArrayList<Integer> reacts = message.getReactions();
        if (reacts == null || reacts.size() != MessageConstants.ReactionType.DEFAULT.ordinal()) {
            reacts = createDefaultCounts();
        }
        int reactPosition = MessageConstants.ReactionType.fromId(reactId).ordinal();
        if (reactPosition < MessageConstants.ReactionType.DEFAULT.ordinal()) {
            int oldValue = reacts.get(reactPosition) - 1;
            // The count never drops below 0, so reverting from 0 keeps 0. The event record is
            // deleted even when no count changed.
            oldValue = oldValue < 0 ? 0 : oldValue;
            reacts.set(reactPosition, oldValue);
        }
        message.setReactions(reacts);
        attachmentStore.deleteEventMessage(attachment);
    }

}
