package app.call;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.database.constant.ReengMessageConstant;
import app.database.dao.EventMessageDao;
import app.database.dao.ThreadStore;
import app.listener.MessageEventListener;
import app.listener.TextActionListener;
import app.network.model.ApiResponse;
import app.notification.NotificationHelper;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.jalrolix.mocha.activity.QuickMissCallActivity;
import com.jalrolix.mocha.activity.QuickReplyActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MediaItem;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.GroupAvatarGenerator;
import com.jalrolix.mocha.helper.TagTextHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.emoticon.EmoticonRepository;
import com.jalrolix.mocha.helper.messaging.GroupActionType;
import com.jalrolix.mocha.helper.messaging.PacketIdGenerator;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds and stores chat messages, applies group-management events to threads, and passes changes
 * on to registered listeners. It also decides when the quick-reply screen is shown and builds the
 * one-line preview text for a message.
 */
public class MessageBusiness implements TextActionListener {
    private static final String TAG;
    private ApplicationController app;
    /**
     * Iteration works on a snapshot, so a listener may unregister while a message is being
     * dispatched without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<MessageEventListener> listeners = new CopyOnWriteArrayList<>();
    private MessageEventListener listener;
    private ThreadStore threadStore;
    private EventMessageDao attachmentStore;
    private ConfigStore contactManager;
    private CopyOnWriteArrayList<ThreadModel> threads;
    private String myNumber;
    private AppSettings bannerStore;
    private ScreenStateManager appStateManager;
    private ContactManager contactManager2;
    private Resources resources;
    private MessageManager callbackHandler;

    /**
     * Persists only params[0] off the UI thread; any further arguments are ignored.
     */
    public class SaveThreadTask extends AsyncTask<ThreadModel, Void, Void> {
        @Override
        public Void doInBackground(ThreadModel... params) {
            saveThread(params[0]);
            return null;
        }
    }

    /**
     * Applies one group-management event to currentThread. A packet already seen returns at once,
     * so a redelivered event never adds members or notices twice. Status 200 is set before the
     * switch, so kick or makeAdmin with an empty member list still leaves 200 with no thread
     * change.
     */
    private void handleGroupAction(ApiResponse mReengMessage, org.jivesoftware.smack.x.k mGroupManagerMessage, ThreadModel currentThread) {
        String token = mGroupManagerMessage.e();
        if (isDuplicatePacket(token)) {
            return;
        }
        // Contact source and own number are refreshed for every event, because display names and
        // the self checks below depend on them.
        contactManager = app.getPhoneBook();
        myNumber = app.getAccountManager().getNumber();
        mReengMessage.setStatus(200);
        String groupName = mGroupManagerMessage.t();
        // A null or empty name falls back to the localized default. The create, rename and config
        // branches all use this value.
        if (TextUtils.isEmpty(groupName)) {
            groupName = resources.getString(R.string.group_name_default);
        }
        org.jivesoftware.smack.x.k.a_2 groupAction = mGroupManagerMessage.v();
        int source = mGroupManagerMessage.r();
        // Group contacts are loaded before the switch so that names of new members can be resolved
        // for the notices.
        app.getPhoneBook().loadGroupContacts(mGroupManagerMessage.x());
        switch (groupAction) {
            case invite:
                ArrayList<org.jivesoftware.smack.x.p> membersInfo = mGroupManagerMessage.w();
                ArrayList<String> memberJoins = new ArrayList<>();
                ArrayList<String> memberCantJoins = new ArrayList<>();
                ArrayList<String> currentMember = currentThread.getPhoneNumbers();

                // Per-member result code. 200 means joined now: the member is added, the thread is
                // marked dirty and its cached avatar is dropped so it is rebuilt with the new
                // member. 409 only makes sure the number is present and adds no notice. Any other
                // code is reported as "can not join", unless the number was already listed in the
                // thread.
                for (org.jivesoftware.smack.x.p member : membersInfo) {
                    String number = member.b();
                    int code = member.a();
                    if (code == 200) {
                        memberJoins.add(number);
                        currentThread.addNumber(number);
                        currentThread.setDirty(true);
                        // reset bitmap thread
                        GroupAvatarGenerator.getInstance(app).removeCachedBitmap(currentThread.getId());
                    } else if (code == 409) {// da join hoac trung so
                        // This check keeps a 409 answer from adding the same number twice.
                        if (!currentThread.getPhoneNumbers().contains(number)) {
                            currentThread.addNumber(number);
                        }
                    } else {
                        if (!currentMember.contains(number)) {
                            memberCantJoins.add(number);
                        }
                    }
                }
                // The thread is persisted once, after every member is handled and before the
                // notices are inserted.
                threadStore.updateThread(currentThread);
                String message1;
                ChatMessage mChatMessage;
                // If both lists are non-empty, the failure notice comes first. It is stored with
                // read state 0, while the join notice uses 1. Both carry the join type.
                if (memberCantJoins.size() > 0) {
                    String names = contactManager.getDisplayNames(memberCantJoins);
                    message1 = names + " " + app.getString(R.string.can_not_join_group);
                    mChatMessage = createNotificationWithType(message1, myNumber, currentThread.getOwnerNumber(),
                            currentThread, 0, TimeHelper.getCurrentTime(), GroupActionType.join.name());
                    insertNewMessageToMemory(mChatMessage, currentThread);
                }
                if (memberJoins.size() > 0) {
                    String names = contactManager.getDisplayNames(memberJoins);
                    message1 = names + " " + app.getString(R.string.have_joined_group);
                    mChatMessage = createNotificationWithType(message1, myNumber, currentThread.getOwnerNumber(), currentThread,
                            1, TimeHelper.getCurrentTime(), GroupActionType.join.name());
                    insertNewMessageToMemory(mChatMessage, currentThread);
                }
                mReengMessage.setThread(currentThread);
                break;
            case create:
                // Only the result object is set here; currentThread is not changed.
                mReengMessage.setMessage(getOrCreateOaThread(mGroupManagerMessage.s(), groupName, mGroupManagerMessage.x(),
                        0, source));
                break;
            case kick:
                membersInfo = mGroupManagerMessage.w();
                // Only the first member entry is used. A null or empty list leaves the thread
                // untouched.
                if (membersInfo == null || membersInfo.isEmpty()) {
                    return;
                }
                org.jivesoftware.smack.x.p member = membersInfo.get(0);
                String kickedMember = member.b();
                String kickedMemberName = app.getMessageManager().getDisplayName(kickedMember);
                String msg = String.format(resources.getString(R.string.msg_noti_kick_member), resources.getString(R.string.you), kickedMemberName);
                ChatMessage mChatMessageKick = createNotificationWithType(msg, myNumber, currentThread.getOwnerNumber(), currentThread,
                        1, TimeHelper.getCurrentTime(), GroupActionType.kick.name());
                // The notice is inserted before the number is removed. The number is removed from
                // both the phone list and the pending list.
                insertNewMessageToMemory(mChatMessageKick, currentThread);
                currentThread.removeNumber(kickedMember);
                currentThread.removePendingNumber(kickedMember);
                moveSelfToFront(currentThread);
                threadStore.updateThread(currentThread);
                // The dirty flag and the dropped avatar make the group picture rebuild without the
                // removed member.
                currentThread.setDirty(true);
                // reset bitmap thread
                GroupAvatarGenerator.getInstance(app).removeCachedBitmap(currentThread.getId());
                notifyThreadAdded(currentThread);
                break;
            case rename:
                // The new name is stored before the notice is created. Listeners get an update
                // rather than an add.
                currentThread.setName(groupName);
                threadStore.updateThread(currentThread);
                String content = String.format(resources.getString(R.string.msg_noti_rename_group_me),
                        groupName);
                ChatMessage mChatMessageRename = createNotificationWithType(content, myNumber, currentThread.getOwnerNumber(),
                        currentThread, 1, TimeHelper.getCurrentTime(), GroupActionType.rename.name());
                insertNewMessageToMemory(mChatMessageRename, currentThread);
                notifyThreadUpdated(currentThread);
                break;
            case groupPrivate:
                String action = groupAction.name();
                String msgNoti = "";
                currentThread.setGroupPrivate(mGroupManagerMessage.u());
                // The notice type and text follow isGroupMode(), read after the new private flag
                // has been applied.
                if (currentThread.isGroupMode()) {
                    action = GroupActionType.groupPrivate.name();
                    msgNoti = String.format(resources.getString(R.string.msg_noti_set_private), resources.getString(R.string.you));
                } else {
                    action = GroupActionType.groupPublic.name();
                    msgNoti = String.format(resources.getString(R.string.msg_noti_unset_private), resources.getString(R.string.you));
                }
                ChatMessage mChatMessagePrivate = createNotificationWithType(msgNoti, myNumber, currentThread.getOwnerNumber(), currentThread,
                        1, TimeHelper.getCurrentTime(), action);
                insertNewMessageToMemory(mChatMessagePrivate, currentThread);
                threadStore.updateThread(currentThread);
                notifyThreadMuted(currentThread);

                break;
            case config:
                currentThread.setDhVtt(mGroupManagerMessage.p());
                currentThread.setName(groupName);
                currentThread.setSource(source);
                // The phone and pending lists are replaced only when the packet carries a member
                // list; a null list keeps the current ones. Entries with a null number are
                // skipped. Own number is never put in the phone list, but it can enter the pending
                // list when e() is true.
                if (mGroupManagerMessage.w() != null) {
                    ArrayList<String> members = new ArrayList<>();
                    ArrayList<String> admins = new ArrayList<>();
                    for (org.jivesoftware.smack.x.p item : mGroupManagerMessage.w()) {
                        if (item.b() != null) {
                            if (!item.b().equals(myNumber)) {
                                members.add(item.b());
                            }
                            if (item.e()) {
                                admins.add(item.b());
                            }
                        }
                    }
                    currentThread.setPhoneNumbers(members);
                    currentThread.setPendingNumbers(admins);
                    currentThread.setDirty(true);
                }
                moveSelfToFront(currentThread);
                currentThread.setGroupPrivate(mGroupManagerMessage.u());
                currentThread.setAvatar(mGroupManagerMessage.q());
                threadStore.updateThread(currentThread);
                notifyThreadAdded(currentThread);
                GroupAvatarGenerator.getInstance(app).removeCachedBitmap(currentThread.getId());
                // Config can change what the thread shows, so the unread listeners are told as
                // well.
                notifyUnreadChanged(currentThread.getId());
                break;
            case makeAdmin:
                groupAction.name();
                membersInfo = mGroupManagerMessage.w();
                if (membersInfo == null || membersInfo.isEmpty()) {
                    return;
                }
                // Only the first entry counts, as in kick.
                member = membersInfo.get(0);
                String adminNumber = member.b();
                String adminName = app.getMessageManager().getDisplayName(adminNumber);
                // When myNumber is null the number is not added, and the "other member" wording is
                // always used.
                if (myNumber != null && !myNumber.equals(adminNumber)) {
                    currentThread.addNumber(adminNumber);
                }
                // The pending list follows the flag: added with a makeAdmin notice, removed with a
                // removeAdmin notice. The text differs when the target is the local user.
                if (member.e()) {// make admin
                    currentThread.addPendingNumber(adminNumber);
                    action = GroupActionType.makeAdmin.name();
                    if (myNumber != null && myNumber.equals(adminNumber)) {
                        msg = resources.getString(R.string.msg_noti_make_admin_me);
                    } else {
                        msg = String.format(resources.getString(R.string.msg_noti_make_admin), resources.getString(R.string.you), adminName);
                    }
                } else { // remove admin
                    currentThread.removePendingNumber(adminNumber);
                    action = GroupActionType.removeAdmin.name();
                    if (myNumber != null && myNumber.equals(adminNumber)) {
                        msg = resources.getString(R.string.msg_noti_make_member_me);
                    } else {
                        msg = String.format(resources.getString(R.string.msg_noti_make_member), resources.getString(R.string.you), adminName);
                    }
                }
                ChatMessage mChatMessage2 = createNotificationWithType(msg, myNumber, currentThread.getOwnerNumber(), currentThread,
                        1, TimeHelper.getCurrentTime(), action);
                insertNewMessageToMemory(mChatMessage2, currentThread);
                moveSelfToFront(currentThread);
                threadStore.updateThread(currentThread);
                notifyThreadAdded(currentThread);
                break;
            default:
                break;
        }
    }

    /**
     * Handles a makeAdmin error answer with the same duplicate guard as handleGroupAction. Unlike
     * handleGroupAction, it walks every member entry. Entries whose e() is false are ignored, and
     * any other action only logs.
     */
    private void processErrorAdminExist(org.jivesoftware.smack.x.k mGroupManagerMessage, ThreadModel currentThread) {
        String token = mGroupManagerMessage.e();
        if (isDuplicatePacket(token)) return;
        contactManager = app.getPhoneBook();
        myNumber = app.getAccountManager().getNumber();
        ArrayList<org.jivesoftware.smack.x.p> membersInfo = mGroupManagerMessage.w();
        if (membersInfo == null || membersInfo.isEmpty()) {
            return;
        }
        org.jivesoftware.smack.x.k.a_2 groupAction = mGroupManagerMessage.v();
        Logger.info(TAG, "processErrorAdminExistGroup groupType: " + groupAction);
        if (groupAction == org.jivesoftware.smack.x.k.a_2.makeAdmin) {
            for (org.jivesoftware.smack.x.p member : membersInfo) {
                Logger.info(TAG, "processErrorAdminExistGroup member: " + member.f());
                if (member.e()) {
                    if (myNumber != null && !myNumber.equals(member.b())) {
                        currentThread.addNumber(member.b());
                    }
                    currentThread.addPendingNumber(member.b());
                }
            }
            moveSelfToFront(currentThread);
            threadStore.updateThread(currentThread);
            notifyThreadAdded(currentThread);
        }
    }

    /**
     * Builds a local system notice (received, flags 4, new packet id) and stores it through
     * insertMessage. It does not put it in memory; callers follow with insertNewMessageToMemory.
     */
    public ChatMessage createNotification(String content, String myNumber, String numberReceiver,
                                          ThreadModel currentThread, int readState, long time) {
        EmoticonRepository.prepareEmoticons(app,content);
        String packetId = PacketIdGenerator.getInstance().generatePacketId();
        ChatMessage mChatMessage = new ChatMessage();
        mChatMessage.setPacketId(packetId);
        mChatMessage.setSender(myNumber);
        mChatMessage.setRecipient(numberReceiver);
        mChatMessage.setStatus(readState);
        mChatMessage.setThreadId(currentThread.getId());
        mChatMessage.setDirection(ReengMessageConstant.Direction.received);
        mChatMessage.setTime(time);
        mChatMessage.setFlags(4);
        mChatMessage.setType(ReengMessageConstant.MessageType.notification);
        mChatMessage.setContent(content);
        insertMessage(currentThread, mChatMessage);
        return mChatMessage;
    }

    /**
     * Same as createNotification, but it also records the notification type, which the group
     * handlers use to mark join, kick, rename, admin and privacy notices.
     */
    public ChatMessage createNotificationWithType(String content, String myNumber, String numberReceiver,
                                                  ThreadModel currentThread, int readState, long time, String type) {
        EmoticonRepository.prepareEmoticons(app,content);
        String packetId = PacketIdGenerator.getInstance().generatePacketId();
        ChatMessage mChatMessage = new ChatMessage();
        mChatMessage.setPacketId(packetId);
        mChatMessage.setSender(myNumber);
        mChatMessage.setRecipient(numberReceiver);
        mChatMessage.setStatus(readState);
        mChatMessage.setThreadId(currentThread.getId());
        mChatMessage.setDirection(ReengMessageConstant.Direction.received);
        mChatMessage.setTime(time);
        mChatMessage.setFlags(4);
        mChatMessage.setType(ReengMessageConstant.MessageType.notification);
        mChatMessage.setContent(content);
        mChatMessage.setNotificationType(type);
        insertMessage(currentThread, mChatMessage);
        return mChatMessage;
    }

    public ChatMessage createCallMessage(ThreadModel thread, String content, String myNumber, String numberReceiver,
                                         ReengMessageConstant.Direction direction,
                                         int callDuration, int callState, long time, int state, int callType, boolean isStranger) {

        ChatMessage mChatMessage = new ChatMessage();
        // The type must be set before the packet id is made, since the id is built from the thread
        // type and this message type.
        mChatMessage.setType(isStranger ? ReengMessageConstant.MessageType.talk_stranger : ReengMessageConstant.MessageType.call);
        String packetId = PacketIdGenerator.getInstance().generatePacketId(thread.getThreadType(), mChatMessage.getType().toString());
        mChatMessage.setPacketId(packetId);
        mChatMessage.setThreadId(thread.getId());
        mChatMessage.setSender(myNumber);
        mChatMessage.setRecipient(numberReceiver);
        mChatMessage.setStatus(state);
        mChatMessage.setFlags(-1);
        mChatMessage.setDirection(direction);
        mChatMessage.setTime(time);
        mChatMessage.setContent(content);
        // Adding 0L widens the int duration to long before it is stored.
        mChatMessage.setDuration(callDuration + 0L);
        mChatMessage.setCallState(callState);
        mChatMessage.setCallType(callType);

        insertMessage(thread, mChatMessage);
        return mChatMessage;
    }


    /**
     * Unlike the other builders, this one does not insert the message; the caller must store it.
     * The arguments map as image to extra data, content to media URL, action to action URL and
     * sticker to image name.
     */
    public ChatMessage createBankPlusMessage(String numberReceiver, String mySessionId,
                                             ThreadModel thread, String mContent, String action, String sticker, String image,
                                             long currentTime) {
        String packetId = PacketIdGenerator.getInstance().generatePacketId(thread.getThreadType(), "bank_plus");
        ChatMessage mChatMessage = new ChatMessage();
        mChatMessage.setPacketId(packetId);
        mChatMessage.setSender(mySessionId);
        mChatMessage.setRecipient(numberReceiver);
        mChatMessage.setStatus(1);
        mChatMessage.setThreadId(thread.getId());
        mChatMessage.setDirection(ReengMessageConstant.Direction.send);
        mChatMessage.setTime(currentTime);
        mChatMessage.setFlags(6);
        mChatMessage.setType(ReengMessageConstant.MessageType.bank_plus);
        mChatMessage.setExtraData(image);
        mChatMessage.setMediaUrl(mContent);
        mChatMessage.setActionUrl(action);
        mChatMessage.setImageName(sticker);
        return mChatMessage;
    }


    public void sendGroupNotification(ApplicationController app, ThreadModel thread, String packetId,
                                      String receiver, String sender,
                                      String notification, org.jivesoftware.smack.x.z.b_2 groupAction,
                                      long time, String imageUrl, String type) {
        // A null origin sender means the message is never treated as a self echo.
        sendGroupNotificationFrom(app, thread, packetId, receiver, sender, notification, groupAction, time, imageUrl, type, null);
    }

    /**
     * Stores and shows an incoming group notice. An empty text is dropped with no effect. The app
     * parameter shadows the field: emoticon preparation and the icon update use the field.
     */
    public void sendGroupNotificationFrom(ApplicationController app, ThreadModel thread, String packetId,
                                      String receiver, String sender,
                                      String notification, org.jivesoftware.smack.x.z.b_2 groupAction,
                                      long time, String imageUrl, String type, String originSender) {
        if (TextUtils.isEmpty(notification)) return;
        // A notice that came back from the local user is still stored and shown, but it does not
        // change the unread count, the system notification or the icon. This relies on the field
        // myNumber, which the group handlers refresh.
        boolean isSelfEcho = !TextUtils.isEmpty(originSender) && originSender.equals(this.myNumber);
        EmoticonRepository.prepareEmoticons(this.app, notification);
        NotificationHelper notifyHelper = NotificationHelper.getInstance(app);
        int unread = 0;
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setPacketId(packetId);
        chatMessage.setSender(sender);
        chatMessage.setRecipient(receiver);
        chatMessage.setStatus(0);
        chatMessage.setThreadId(thread.getId());
        chatMessage.setDirection(ReengMessageConstant.Direction.received);
        chatMessage.setTime(time);
        chatMessage.setFlags(4);
        chatMessage.setType(ReengMessageConstant.MessageType.notification);
        chatMessage.setContent(notification);
        chatMessage.setNotificationType(type);
        // Leave is stored as read and groupAvatar keeps its image; neither counts as unread. Every
        // other action adds one, so a rename by another member moves the count from 3 to 4 and
        // draws a notification.
        switch (groupAction) {
            case leave:
                chatMessage.setStatus(1);
                break;
            case groupAvatar:
                chatMessage.setMediaUrl(imageUrl);
                break;
            default:
                unread = 1;
                break;
        }
        insertMessage(thread, chatMessage);
        if (!isSelfEcho) thread.setUnreadMessages(thread.getUnreadMessages() + unread);
        insertNewMessageToMemory(chatMessage, thread);
        if (unread > 0 && !isSelfEcho) notifyHelper.drawMessageNotification(app, thread, 1, chatMessage);
        if (!isSelfEcho) this.app.updateNotificationIcon();
        // The thread is saved after the in-memory insert, so the saved unread count includes this
        // notice.
        saveThreadAsync(thread);
    }

    /**
     * Synchronized so that concurrent inserts do not interleave unread marking and dispatch. In
     * the thread that is open, the message is marked read. In other threads only received messages
     * become unread, and they flag the thread; sent ones are left as they are.
     */
    public synchronized void insertNewMessageToMemory(ChatMessage mReengMessage, ThreadModel mCurrentThread) {
        boolean isCurrentThread = mCurrentThread.getId() == NotificationHelper.getOpenThreadId();
        if (isCurrentThread) {
            mReengMessage.setUnread(false);
        } else {
            if (mReengMessage.getDirection() == ReengMessageConstant.Direction.received) {
                mReengMessage.setUnread(true);
                mCurrentThread.setFavorite(true);
            }
        }
        // With no listeners, the message goes straight into memory and the event is logged.
        // Otherwise the listeners receive it.
        if (listeners == null || listeners.isEmpty()) {
            addMessageToMemory(mCurrentThread, mReengMessage);
            app.logMessage("insertNewMessageToMemory mReengMessageListenerArrayList null empty: " + mReengMessage.getPacketId());
            Logger.warning(TAG, "insertNewMessageToMemory mReengMessageListenerArrayList null empty: " + mReengMessage.getPacketId());
        } else {
            postMessageUpdate(mCurrentThread, mReengMessage);
        }
    }


    public void showQuickReply(Context context, ChatMessage chatMessage, ThreadModel thread) {
        String topActivity = appStateManager.getTopActivityName();
        boolean isScreenOn = appStateManager.isScreenOn();
        boolean isAppWentToBg = appStateManager.isInBackground();
        // When quick reply is disabled, nothing is shown while the app is in the background.
        if (!bannerStore.isQuickReplyEnabled() && isAppWentToBg) {
            return;
        }
        Logger.debug(TAG, "Check:----mApplicationStateManager.isAppWentToBg()" +
                appStateManager.getBackgroundState());
        // Shown only with no call screen and no timeout screen, and then only if the keyguard is
        // off, the screen is off, or the app is in the background with neither quick-reply screen
        // already on top.
        if (!appStateManager.isCallScreenShown()
                && !appStateManager.isTimeoutShown()
                && (!appStateManager.isKeyguardLocked()
                || !isScreenOn
                || (isAppWentToBg
                && !topActivity.equals(QuickReplyActivity.class.getCanonicalName())
                && !topActivity.equals(QuickMissCallActivity.class.getCanonicalName())))) {
            Logger.debug(TAG, "Show QuickReplyActivity: " + chatMessage);
            // Unread messages not yet loaded are read from the database on the calling thread.
            // firstMessageId stays -1 when memory holds no messages.
            if (!thread.isMessagesLoaded() && thread.getUnreadMessages() > 0) {// chua load duoc
                long start = System.currentTimeMillis();
                int firstMessageId = -1;
                if (thread.getMessages() != null && !thread.getMessages().isEmpty()) {
                    firstMessageId = thread.getMessages().get(0).getMessageId();
                }
                CopyOnWriteArrayList<ChatMessage> list = loadMessages(
                        thread.getId(), thread.getUnreadMessages(), firstMessageId);
                thread.addMessages(list);
                long end = System.currentTimeMillis();
                Logger.debug(TAG, "Show QuickReplyActivity load from DB take: " + (end - start));
            }
            // This flag is set before the try, so it stays set even if starting the activity
            // fails.
            appStateManager.setQuickReplyShown(true);
            try {
                Intent intent = new Intent(context, QuickReplyActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_USER_ACTION
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_FROM_BACKGROUND);
                intent.putExtra("reengMessage", chatMessage);
                // The background is opaque when the app is in the background or the screen is off.
                // It is transparent only over the app in the foreground.
                if (isAppWentToBg || !isScreenOn) {
                    intent.putExtra("bgTranparent", false);
                } else {
                    intent.putExtra("bgTranparent", true);
                }
                if (!isScreenOn) {
                    intent.putExtra("screen_off", true);
                } else {
                    intent.putExtra("screen_off", false);
                }
                app.acquireWakeLock();
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
    }


    @Override
    public boolean onTextMatch(String normalizedContactName, String formattedFilter) {
        return contactManager2.matches(normalizedContactName, formattedFilter);
    }


    public void updateUnreadCount(String senderNumber, int unreadCount) {
        app.getAuthManager().updateUnreadCount(senderNumber, unreadCount);
    }


    /**
     * Saves a batch of threads in the background. A null list does nothing.
     */
    private class SaveThreadsTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ThreadModel> list;

        public SaveThreadsTask(ArrayList<ThreadModel> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (list != null) {
                threadStore.updateListBackground(list);
            }
            return null;
        }
    }

    /**
     * Clears the unread mark on received messages and the thread flag in the background. The
     * unread listeners are told in onPostExecute, which runs on the main thread.
     */
    private class UpdateUnreadTask extends AsyncTask<Void, Void, Void> {
        int threadId;
        ThreadModel thread;

        public UpdateUnreadTask(int tid, ThreadModel model) {
            threadId = tid;
            thread = model;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.debug(TAG, "UpdateUnreadMessageTask doInBackground");
            thread.setFavorite(false);
            for (ChatMessage item : thread.getMessages()) {
                if (item.getDirection().equals(ReengMessageConstant.Direction.received)
                        && item.isUnread()) {
                    item.setUnread(false);
                }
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
     * find cac tin unread lan luot
     */
    public ChatMessage findUnreadVoiceSticker(CopyOnWriteArrayList<ChatMessage> messageList) {
        int size = messageList.size();
        for (int i = size - 1; i >= 0; i--) {
            ChatMessage message = messageList.get(i);
            if (message.getType() == ReengMessageConstant.MessageType.voiceSticker) {
                if (message.getPlayStatus() == 0)
                    return message;
            }
        }
        return null;
    }

    /**
     * Rewrites each thread for the number change in the background. The callback, when given, is
     * always told true afterwards.
     */
    private class ChangeNumberTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ThreadModel> list;
        private ChangeNumberActivity.ResultCallback callback;

        public ChangeNumberTask(ArrayList<ThreadModel> list, ChangeNumberActivity.ResultCallback callback) {
            this.list = list;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (ThreadModel itemThread : list) {
                updateThreadForNumberChange(itemThread);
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


    /**
     * One-line preview for a message. Notices with null content give "". Plain text, bank_plus and
     * unknown types return the raw content, which may be null.
     */
    public String getMessagePreview(ChatMessage msg, Resources res, ApplicationController app) {
        ReengMessageConstant.MessageType type = msg.getType();
        if (type == ReengMessageConstant.MessageType.text) {
            // Encrypted text shows a fixed label instead of its content.
            if ("encrypt".equals(msg.getEncryptMode())) {
                return res.getString(R.string.encrypt_message);
            }
            ArrayList<TagMocha> tags = msg.getTags();
            return TagTextHelper.getTextWithTags(msg.getContent(), tags, app);
        } else if (type == ReengMessageConstant.MessageType.notification) {
            if (msg.getContent() == null) {
                return "";
            }
            String contentLastMessage = msg.getContent();
            return contentLastMessage;
        } else if (type == ReengMessageConstant.MessageType.file) {
            return res.getString(R.string.file_message);
        } else if (type == ReengMessageConstant.MessageType.image) {
            return res.getString(R.string.image_message);
        } else if (type == ReengMessageConstant.MessageType.voicemail) {
            return res.getString(R.string.voice_message);
        } else if (type == ReengMessageConstant.MessageType.shareContact) {
            return res.getString(R.string.person_chat_share_contact);
        } else if (type == ReengMessageConstant.MessageType.shareVideo) {
            return res.getString(R.string.person_chat_share_video);
        } else if (type == ReengMessageConstant.MessageType.voiceSticker) {
            return res.getString(R.string.voice_sticker_message);
        } else if (type == ReengMessageConstant.MessageType.suggestShareMusic) {
            return res.getString(R.string.msg_suggest_share_music);
        } else if (type == ReengMessageConstant.MessageType.inviteShareMusic) {
            int flags = msg.getFlags();
            // Only with flags 4 does the invite show the song name. It reads the field resources,
            // not res, and falls back to the content when there is no media model.
            if (flags == 4) {
                MediaModel model = msg.getMediaModel(this.app.getChatDataManager());
                if (model == null) {
                    return msg.getContent();
                }

                String songName = model.getName();
                return String.format(resources.getString(R.string.invite_share_music_last_content), songName);
            } else {
                return msg.getContent();
            }
        } else if (type == ReengMessageConstant.MessageType.shareLocation) {
            return res.getString(R.string.msg_share_location);
        } else if (type == ReengMessageConstant.MessageType.restore) {
            return res.getString(R.string.message_restored);
        } else if (type == ReengMessageConstant.MessageType.transfer_umoney) {
            return res.getString(R.string.msg_transfer_money);
        } else if (type == ReengMessageConstant.MessageType.image_link) {
            return res.getString(R.string.image_message);
        } else if (type == ReengMessageConstant.MessageType.bank_plus) {
            return msg.getContent();
        } else if (type == ReengMessageConstant.MessageType.lixi) {
            return res.getString(R.string.last_msg_lixi);
        } else if (type == ReengMessageConstant.MessageType.pin_message) {
            return res.getString(R.string.message_pin);
        } else if (type == ReengMessageConstant.MessageType.call) {
            // The long call duration is cast to int for formatting.
            return ListUtils.getCallMessage(res, msg.getDirection(), msg.getCallType(), (int) msg.getCallDuration());
        } else if (type == ReengMessageConstant.MessageType.update_app) {
            return res.getString(R.string.message_content_update_app);
        } else {
            return msg.getContent();
        }

    }

    public void deleteMediaById(long idMessage){
        attachmentStore.deleteEventMessagesByMessageId(idMessage);
    }

    public MediaItem findMediaByKey(long idMessage, String userId, String reaction) {
        return attachmentStore.getEventMessageReaction(idMessage,userId,reaction);
    }
}
