package app.call;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.api.response.ApiResponse;
import app.database.dao.EventMessageDao;
import app.database.dao.MessageDao;
import app.database.dao.ThreadStore;
import app.model.message.MessageConstants;
import app.listener.MessageEventListener;
import app.listener.TextActionListener;
import c.g.b.menu.Logger;
import app.notification.MessageNotifier;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.SimpleMessage;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.GroupAvatarGenerator;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.PollHelper;
import com.jalrolix.mocha.helper.emoticon.EmoticonRepository;
import com.jalrolix.mocha.helper.messaging.ExpiredMessageHelper;
import com.jalrolix.mocha.helper.messaging.MessageIconHelper;
import com.jalrolix.mocha.helper.messaging.SpamRoomLock;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.x.g_2;

/**
 * Holds the in-memory thread list and creates, stores and sends chat messages and threads. The
 * list is copy-on-write, so every loop over it here works on a snapshot and is not disturbed by
 * threads added or removed at the same time.
 */
public class MessageBusiness implements TextActionListener {
    private static final String TAG = MessageBusiness.class.getSimpleName();
    private Resources res;
    private CopyOnWriteArrayList<ThreadModel> threads;
    private MessageEventListener listener;
    // copy-on-write, so listeners can be added and removed while the list is being iterated
    private CopyOnWriteArrayList<MessageEventListener> listeners = new CopyOnWriteArrayList<MessageEventListener>();
    private ApplicationController mApplication;
    private ReceiverList blockDao;
    private ThreadStore threadDAO;
    private MessageDao messageDAO;
    private ConfigStore contactBusiness;
    private String myNumber;
    private RetryManager messagesBusiness;
    private EventMessageDao mediaMessageDAO;
    private int gsmMessageErrorCode;

    /**
     * Posts a music invite into a thread. A null thread or null media shows an error. Types 2 and
     * 4, the types getOrCreateSmsThread and createBroadcastThread create, are ignored without an
     * error, and so is an empty thread key.
     */
    public void sendWatchVideo(ThreadModel threadMessage, MediaModel media, BaseSlidingFragmentActivity activity) {
        if (threadMessage == null || media == null) {
            activity.showError(R.string.e601_error_but_undefined);
        } else {
            int threadType = threadMessage.getThreadType();
            if (threadType != 2 && threadType != 4) {

                String threadKey = getThreadKey(threadMessage, activity);
                if (TextUtils.isEmpty(threadKey)) {
                    return;
                }
                StrangerMusicManager chatDataManager = mApplication.getChatDataManager();

                myNumber = mApplication.getAccountManager().getMyNumber();
                // start send sharemusic
                ChatMessage message = new SimpleMessage(threadMessage, myNumber, threadKey);
                message.setIcon(MessageIconHelper.getInstance().getIcon(threadType,
                        org.jivesoftware.smack.x.z.b_2.music_invite));
                message.setPacketId(message.getPacketId());
                message.setTime(-2);
                message.setMedia(media);
                message.setType(MessageConstants.MessageType.inviteShareMusic);
                String threadName = resolveThreadName(threadMessage);
                String tmp = "";
                String tmpFormat;
                // Content gets the plain thread name. Formatted content gets the same text with
                // the name passed through formatForDisplay. Types other than 0, 1 and 3 get empty
                // content.
                if (threadType == 0) {
                    tmp = String.format(res.getString(R.string.invite_share_music_send),
                            threadName);
                    tmpFormat = String.format(res.getString(R.string.invite_share_music_send),
                            TextHelper.formatForDisplay(threadName));
                } else if (threadType == 1) {
                    tmp = String.format(res.getString(R.string.invite_share_group_music),
                            res.getString(R.string.you), threadName);
                    tmpFormat = String.format(res.getString(R.string.invite_share_group_music),
                            res.getString(R.string.you), TextHelper.formatForDisplay(threadName));
                    message.setSubType(1);
                } else if (threadType == 3) {
                    tmp = String.format(res.getString(R.string.invite_share_room_music),
                            threadName);
                    tmpFormat = String.format(res.getString(R.string.invite_share_room_music),
                            TextHelper.formatForDisplay(threadName));
                    message.setSubType(6);
                } else {
                    tmpFormat = "";
                }
                message.setContent(tmp);
                message.setFormattedContent(tmpFormat);
                // The timer and the media save happen only after prepareSendMessage accepts the
                // message. For a type 3 thread, the spam lock can refuse it.
                if (prepareSendMessage(threadMessage, threadType, message)) {
                    if (threadType == 0) {
                        if (mApplication.getAlarmReceiver() != null) {
                            mApplication.getAlarmReceiver().cancelAlarm();
                        }
                        // For type 0, any pending alarm is cancelled and a 20000 ms (20 s)
                        // response timer is started, keyed by the packet id.
                        chatDataManager.startTimerReceiveResponse(org.jivesoftware.smack.x.a0.a_2.invite,
                                message.getPacketId(), 20000);
                    }
                    saveMediaForMessage(message, threadMessage);
                }
            }
        }
    }

    /**
     * Unlike sendWatchVideo, threadMessage is not null-checked here. isRequest makes a difference
     * only in type 1 threads.
     */
    public void changeSharedMusic(ThreadModel threadMessage, MediaModel media, BaseSlidingFragmentActivity activity, boolean isRequest) {
        if (media == null) {
            activity.showError(R.string.e601_error_but_undefined);
        } else {
            int threadType = threadMessage.getThreadType();
            if (threadType == 2 || threadType == 4) {
                return;
            }
            String threadKey = getThreadKey(threadMessage, activity);
            if (TextUtils.isEmpty(threadKey)) {
                return;
            }
            myNumber = mApplication.getAccountManager().getMyNumber();
            ChatMessage message = new SimpleMessage(threadMessage, myNumber, threadKey);
            if (isRequest && threadType == 1) {// group: send a request to change the song
                message.setType(MessageConstants.MessageType.inviteShareMusic);
                message.setIcon(MessageIconHelper.getInstance().getIcon(threadMessage.getThreadType(),
                        org.jivesoftware.smack.x.z.b_2.music_request_change));
                message.setSubType(7);
                String tmp = String.format(res.getString(R.string.friend_request_change_song),
                        res.getString(R.string.you));
                String tmpFormat = String.format(res.getString(R.string.friend_request_change_song),
                        TextHelper.formatForDisplay(res.getString(R.string.you)));
                // The quoted song name is appended to the plain content only, for example a suffix
                // of "Song". The formatted content does not include it.
                tmp = tmp + " " + "\"" + media.getName() + "\"";
                message.setContent(tmp);
                message.setFormattedContent(tmpFormat);
            } else {// change the shared song
                message.setType(MessageConstants.MessageType.actionShareMusic);
                message.setIcon(MessageIconHelper.getInstance().getIcon(threadMessage.getThreadType(),
                        org.jivesoftware.smack.x.z.b_2.music_action));
                String tmp = String.format(res.getString(R.string.friend_change_song_v2),
                        res.getString(R.string.you));
                tmp = tmp + " " + "\"" + media.getName() + "\"";
                String tmpFormat = String.format(res.getString(R.string.friend_change_song_v2),
                        TextHelper.formatForDisplay(res.getString(R.string.you)));
                message.setContent(tmp);
                message.setFormattedContent(tmpFormat);
            }
            message.setDirection(MessageConstants.MessageDirection.send);
            message.setState(-1);
            message.setTime(-2l);
            message.setMedia(media);
            message.setFlags(1);
            // For type 0, the message is stored only if sendStrangerMusic succeeds. Other types
            // store the message before sending it.
            if (threadType == 0) {
                if (mApplication.getChatDataManager().sendStrangerMusic(activity, media, null)) {
                    insertMessage(threadMessage, message);
                    insertNewMessageToMemory(message, threadMessage);
                    mApplication.getChatDataManager().setCurrentMediaAndNotify(media);
                } else {
                    activity.showError(R.string.e601_error_but_undefined);
                }
            } else {
                insertMessage(threadMessage, message);
                mApplication.getAuthManager().sendMusicMessage(message, media, threadMessage);
                insertNewMessageToMemory(message, threadMessage);
                // Only a direct change in a type 1 thread updates the current media. A change
                // request leaves it as it is.
                if (!isRequest && threadType == 1) {
                    mApplication.getChatDataManager().setCurrentMediaAndNotify(media);
                }
            }

            // This runs on every path past the media check, including the type 0 path where
            // sending failed.
            mApplication.showMessage(R.string.ga_category_invite_music, R.string.ga_action_change_song, R.string.ga_action_change_song);
        }
    }

    /**
     * The thread key is the display name for type 0, "broadcast" plus the id for type 4 (id 12
     * gives "broadcast12"), and the owner number otherwise. poll is dereferenced unconditionally.
     * The message is written to the database but not added to memory.
     */
    public ChatMessage createPollMessage(ThreadModel threadMessage, Poll poll, boolean isCreatePoll, boolean isNotify) {
        String mSender = mApplication.getAccountManager().getMyNumber();
        PollHelper pollHelper = PollHelper.getInstance(mApplication);

        String threadKey = threadMessage.getThreadType() == 0 ? threadMessage.getDisplayName() :
                (threadMessage.getThreadType() == 4 ? "broadcast" + threadMessage.getId() : threadMessage.getOwnerNumber());
        ChatMessage message = new ChatMessage();
        message.setIcon(MessageIconHelper.getInstance().getIcon());
        message.setThreadKey(threadKey);
        message.setThreadType(2);
        message.setThreadId(threadMessage.getId());
        message.setDirection(MessageConstants.MessageDirection.send);
        message.setTimestamp(new Date().getTime());
        message.setSender(mSender);
        message.setState(-1);

        // create message
        String content = "";
        if (isCreatePoll) {
            content = String.format(mApplication.getResources().getString(R.string.poll_detail_creator),
                    mApplication.getResources().getString(R.string.you));
            message.setType(MessageConstants.MessageType.poll_create);
            message.setContent(content);
        } else {
            message.setType(MessageConstants.MessageType.poll_action);
            message.setContent(pollHelper.getPollMessage(poll, mSender, true, isNotify));
        }
        message.setExtraValue(poll.getPollId());
        insertMessage(threadMessage, message);
        return message;
    }

    /**
     * Lookup order: normalized number, then the number as given, then the previous number (only
     * for 10-character input), then creation. A null or empty phone returns null. This also resets
     * contactBusiness to the current phone book.
     */
    public ThreadModel getOrCreateThread(String phone, boolean notify) {
        if (TextUtils.isEmpty(phone))
            return null;
        contactBusiness = mApplication.getPhoneBook();
        //check normalNumber
        String newNumber = ContactNameResolver.getInstance(mApplication).getNormalizedNumber(phone);
        if (newNumber != null) {
            ThreadModel messageTm = findThreadByNumber(newNumber);
            if (messageTm != null) {
                return messageTm;
            }
        }
        ThreadModel messageTm = findThreadByNumber(phone);

        if (messageTm != null) {
            Logger.debug(TAG, "Da co threadchat: " + phone);
            return messageTm;
        } else {
            // no thread for this number: use the thread of the previous number, if there is one
            String numberReplace;
            // The previous number is consulted only when the input is exactly 10 characters long.
            if ((numberReplace = ContactNameResolver.getInstance(mApplication).getPreviousNumber(phone)) != null
                    && phone.length() == 10) {
                messageTm = findThreadByNumber(numberReplace);
                if (messageTm != null) {
                    Logger.debug(TAG, "da ton tai thread chat voi so cu: " + numberReplace);
                    return messageTm;
                }
            }
        }
        // not in the phone book
        if (contactBusiness.getContactByNumber(phone) == null) {
            ContactDataManager contactDataManager = mApplication.getSchedulerHelper();
            ContactInfo2 contactInfo2 = contactDataManager.getContactInfo(phone);
            if (contactInfo2 != null) { // known stranger contact
                ContactInfo2 contact = contactInfo2;
                if (contact.getStrangerType() == ContactInfo2.ContactType.other_app_stranger) {
                    return createThreadForNumber(phone, contact, notify);
                } else {
                    return createThreadFromContact(phone, contact, notify);
                }
            } else {
                return createThread(phone);
            }
        } else {
            return createThread(phone);
        }
    }

    /**
     * Marks the thread as a stranger thread, stores the contact as extra info and adds the thread
     * to the in-memory list.
     */
    public ThreadModel createThreadFromContact(String phoneNumber, ContactInfo2 contact, boolean notifyNewMessage) {
        ThreadModel messageTm = createThread(phoneNumber, contact.getName());
        messageTm.setNotificationsEnabled(notifyNewMessage);
        messageTm.setStranger(true);
        messageTm.setExtraInfo(contact);
        markThreadAsRead(messageTm);
        threads.add(messageTm);
        notifyUnreadChanged(messageTm.getId());
        return messageTm;
    }

    /**
     * A negative source is clamped to 0. The thread is recorded with the group manager on every
     * call, even when it already exists. source reaches only that record, and a new thread gets
     * mode 0.
     */
    public ThreadModel getOrCreateSmsThread(String serverId, String name, String imumType, int source) {
        if (source < 0) {
            source = 0;
        }
        mApplication.getGroupManager().addThreadRecord(serverId, name, imumType, 0, source);
        ThreadModel messageTm = findGroupThread(serverId);
        if (messageTm != null) {
            String serverThreadName = resolveThreadName(messageTm);
            // An existing thread is renamed and saved only when the given name is non-empty and
            // differs from the resolved name.
            if (!TextUtils.isEmpty(name) && !name.equals(serverThreadName)) {
                messageTm.setName(name);
                threadDAO.updateThread(messageTm);
            }
            return messageTm;
        } else {
            messageTm = newThread(2, serverId, name, 0);
            markThreadAsRead(messageTm);
            threads.add(messageTm);
            notifyUnreadChanged(messageTm.getId());
            return messageTm;
        }
    }

    /**
     * Found by findThreadByName(serverId). A new thread is type 3 with source as its mode.
     */
    public ThreadModel getOrCreateOaThread(String serverId, String name, String iumType, int messageSate, int source) {
        mApplication.getGroupManager().addThreadRecord(serverId, name, iumType, 1, messageSate);
        ThreadModel messageTm = findThreadByName(serverId);
        if (messageTm != null) {
            String serverThreadName = resolveThreadName(messageTm);
            if (!TextUtils.isEmpty(name) && !name.equals(serverThreadName)) {
                messageTm.setName(name);
                threadDAO.updateThread(messageTm);
            }
            return messageTm;
        } else {// create thread cho OA
            messageTm = newThread(3, serverId, name, source);
            markThreadAsRead(messageTm);
            threads.add(messageTm);
            notifyUnreadChanged(messageTm.getId());
            return messageTm;
        }
    }

    /**
     * Builds a thread without adding it to the list or the database. Callers add it to threads
     * themselves.
     */
    private ThreadModel newThread(int threadMessageType, String serverId, String name, int source) {
        ThreadModel messageTm = new ThreadModel();
        messageTm.setThreadType(threadMessageType);
        messageTm.setName(name);
        messageTm.setOwnerNumber(serverId);
        messageTm.setTimeOfLast(TimeHelper.now());
        messageTm.setThreadMode(source);
        messageTm.setPosition(-1);
        return messageTm;
    }

    /**
     * Database rows (messages, event messages, threads) are removed first, then each thread's
     * memory state is cleaned up. An empty list skips all of this, but notifyReady still runs.
     */
    public void deleteThreads(ArrayList<ThreadModel> listMessages) {
        final StrangerMusicManager chatDataManager = mApplication.getChatDataManager();
        if (!listMessages.isEmpty()) {
            messageDAO.deleteMessagesOfThreads(listMessages);
            mediaMessageDAO.deleteListEventMessagesByThread(listMessages);
            threadDAO.deleteThreadList(listMessages);
            for (final ThreadModel thread : listMessages) {
                stopThreadMusic(chatDataManager, thread);
                unfollowStarRoom(thread);
                thread.setMessages(null);
                GroupAvatarGenerator.getInstance(mApplication).deleteGroupAvatar(thread);
                // Type 0 stranger threads are also removed from the phone book's strangers, keyed
                // by display name.
                if (thread.getThreadType() == 0 && thread.isStranger()) {
                    mApplication.getPhoneBook().removeStranger(thread.getDisplayName());
                }
                threads.remove(thread);
            }
            notifyBadgeChanged(-1);
            mApplication.updateNotificationIcon();
            MessageNotifier.getInstance(mApplication).removeNotifications(listMessages);
        }
        ListenerManager.getInstance().notifyReady();
    }

    // stops the music session that belongs to a thread that is being deleted
    private void stopThreadMusic(StrangerMusicManager chatDataManager, ThreadModel thread) {
        if (thread.getThreadType() == 0) {
            ChatMessage message = findMusicInvite(thread);
            // An invite with status 4 is taken out of expired-message tracking.
            if (message != null && message.getStatus() == 4) {
                ExpiredMessageHelper.getInstance(mApplication).removeExpiredMessage(message);
            }
            // A type 0 session is matched by display name, and a type 1 session by owner number.
            if (chatDataManager.isRoomSessionPlaying(thread.getDisplayName())) {
                chatDataManager.stopMusicSession(false);
            }
        } else if (thread.getThreadType() == 1
                && chatDataManager.isConfidePartnerPlaying(thread.getOwnerNumber())) {
            chatDataManager.stopMusicSession(false);
        }
    }

    /**
     * Linear scan over the snapshot. Returns the first match, or null when no thread has that id.
     */
    public ThreadModel getThreadById(int threadId) {
        ThreadModel messageTm = null;
        for (ThreadModel threadModel : threads) {
            if (threadModel.getId() == threadId) {
                messageTm = threadModel;
                break;
            }
        }
        return messageTm;
    }

    /**
     * The messageType parameter is compared with thread type values, and callers pass the thread
     * type. Only type 3 can return false: either the spam lock still has time left, or checkSpam
     * reports spam. In both cases the thread status is updated with the remaining time or the new
     * lock duration. Every other path returns true.
     */
    public boolean prepareSendMessage(ThreadModel threadMessage, int messageType, ChatMessage message) {
        if (messageType == 3) {
            SpamRoomLock spam = SpamRoomLock.getInstance(mApplication);
            long timeRemain = spam.getRemainingLockTime();
            if (timeRemain > 0) { //van con thoi gian khoa tin nhan
                updateThreadStatus(threadMessage, 1, timeRemain);
                Logger.info(TAG, "lock room");
                return false; // van bi khoa tin nhan => khong dc gui tin
            } else { // check spam
                int counSpam = spam.checkSpam(threadMessage, message);
                if (counSpam != -1) { // xay ra spam => update lock time
                    updateThreadStatus(threadMessage, counSpam, spam.getLockDuration(counSpam));
                    Logger.info(TAG, "start lock room");
                    return false;
                } // khong xay ra spam
            }
        }
        // The message is queued before the direction check, so received messages are queued as
        // well.
        messagesBusiness.addMessageWaiting(message);
        if (message.getDirection() == MessageConstants.MessageDirection.send) {
            // A text message with empty content gets its text with emoticons replaced. extraValue
            // is set to "1" only when that replacement gives a non-empty string.
            if (message.getType() == MessageConstants.MessageType.text
                    && TextUtils.isEmpty(message.getContent())) {
                String newText = EmoticonRepository.replaceEmoticon(message.getText());
                if (!TextUtils.isEmpty(newText)) { // co icon
                    message.setContent(newText);
                    message.setExtraValue("1");
                }
            }
            insertNewMessageToMemory(threadMessage, message);
            // Type 3 messages stay in memory only and are not written to the database here.
            if (messageType != 3) {
                insertMessage(threadMessage, message);
            }
            // The first send to an other-app stranger whose status is not_accept changes the
            // status to accepted, saves it and notifies listeners by phone number.
            if (messageType == 0 && threadMessage.isStranger()) {
                // cap nhat strangerStatus
                ContactInfo2 contactInfo = threadMessage.getExtraInfo();
                if (contactInfo != null && contactInfo.getStrangerType() == ContactInfo2.ContactType.other_app_stranger
                        && contactInfo.getStrangerStatus() == ContactInfo2.AcceptState.not_accept) {
                    ContactDataManager contactDataManager = mApplication.getSchedulerHelper();
                    contactInfo.setStrangerStatus(ContactInfo2.AcceptState.accepted.toString());
                    contactDataManager.updateContactInfo(contactInfo);
                    notifyTextChanged(contactInfo.getPhoneNumber());
                }
            }
            // An image with no local file but with a remote URL is handed to processImageMessage.
            if (message.getType() == MessageConstants.MessageType.image && TextUtils.isEmpty(message.getFilePath())) {
                if (!TextUtils.isEmpty(message.getRemoteUrl())) {
                    mApplication.getCallManager().processImageMessage(message);
                }
            }
        }
        return true;
    }

    /**
     * Every message is queued before the group's last message and the thread's message list are
     * updated.
     */
    private void sendMessageList(ThreadModel threadInfo, List<ChatMessage> listMsg) {
        int size = listMsg.size();
        ChatMessage msg;
        for (int i = 0; i < size; i++) {
            msg = listMsg.get(i);
            messagesBusiness.addMessageWaiting(msg);
        }
        updateGroupLastMessage(threadInfo, listMsg);
        setMessages(threadInfo, listMsg);

    }

    public void updateMessageList(List<ChatMessage> listMsg) {
        messageDAO.updateMessages(listMsg);
    }

    /**
     * executeOnExecutor needs API 11. The thread pool lets this task run alongside others instead
     * of on the default serial executor.
     */
    @TargetApi(11)
    public void sendMessagesAsync(ThreadModel threadInfo, CopyOnWriteArrayList<ChatMessage> msgs) {
        UpdateUnreadAndSeenTask task = new UpdateUnreadAndSeenTask(threadInfo, msgs);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Marks the sent message of an error packet as failed and reports the error code.
     *
     * @param pk
     */
    public void onMessageError(org.jivesoftware.smack.x.s pk) {
        // A packet id that was already handled is ignored, so repeated error packets are processed
        // only once.
        if (isDuplicatePacket(pk.e())) return;
        Logger.debug(TAG, pk.i() + "");
        String idMess = pk.e();

        int errorCode = 0;
        // Only f_2 and g0 packets carry a code. Any other packet keeps 0 and returns without
        // changing the message.
        if (pk instanceof org.jivesoftware.smack.x.f_2) {
            errorCode = ((org.jivesoftware.smack.x.f_2) pk).k();
        } else if (pk instanceof org.jivesoftware.smack.x.g0) {
            errorCode = ((org.jivesoftware.smack.x.g0) pk).k();
        }
        Logger.debug(TAG, "errorCode = " + errorCode);

        if (errorCode == 0) {
            Logger.debug(TAG, "no error");
            return;
        } else {
            // The message is looked up in memory first, then in the database by packet id. An id
            // found in neither place is dropped silently.
            ChatMessage message = findMessageByContentId(idMess);
            Logger.info(TAG, "In Memory " + message);
            if (message == null) {
                message = messageDAO.getMessageByPacketId(idMess);
                Logger.info(TAG, "In DB " + message);
            }
            if (message == null) {
                return;
            } else {
                // The message is marked failed (state 2, not pending) and saved for any nonzero
                // code. Listeners are notified only when the code is positive.
                message.setDeliveryPending(false);
                message.setState(2);
                ApiResponse errReponse = new ApiResponse();
                // The field keeps only the most recent code and is overwritten on each error.
                this.gsmMessageErrorCode = errorCode;
                Logger.debug(TAG, "gsmMessageErrorCode = " + gsmMessageErrorCode);
                // Codes are mapped as 2 to 560, 1 to 561 and 404 to 666. Any other positive code
                // is passed through with its own string from ErrorMessages.
                if (gsmMessageErrorCode > 0) {
                    if (gsmMessageErrorCode == 2) {
                        errReponse.setErrorCode(560);
                        errReponse.setErrorMessage(mApplication.getString(R.string.e560_error_over_total_message));
                    } else if (gsmMessageErrorCode == 1) {
                        errReponse.setErrorCode(561);
                        errReponse.setErrorMessage(mApplication.getString(R.string.e561_error_over_24h_messages));
                    } else if (gsmMessageErrorCode == 404) {
                        errReponse.setErrorCode(666);
                        errReponse.setErrorMessage(mApplication.getString(R.string.e666_not_support_function));
                    } else {
                        errReponse.setErrorCode(errorCode);
                        errReponse.setErrorMessage(mApplication.getString(ErrorMessages.getErrorStringRes(errorCode)));
                    }
                    notifyUnreadChanged(message.getThreadId());
                    notifyMessageListeners(message, errReponse);
                }
                saveMessage(message);
            }
        }
    }

    /**
     * Deletes the media and the message row by id, then refreshes the thread's last message from
     * the rows that remain. For received image, voicemail and shareVideo messages, the local file
     * is deleted too.
     */
    public void onMessageSent(ThreadModel threadInfo, ChatMessage message) {
        deleteMediaById(message.getId());
        messageDAO.deleteMessage(message.getId());
        threadDAO.refreshLastMessage(threadInfo);
        if (message.getDirection() == MessageConstants.MessageDirection.received &&
                (message.getType() == MessageConstants.MessageType.image
                        || message.getType() == MessageConstants.MessageType.voicemail || message.getType() == MessageConstants.MessageType.shareVideo)) {
            FileUtils.deleteFile(mApplication, message.getFilePath());
        }
    }

    private ThreadModel createGroupThread(String serverId, String name, ArrayList<org.jivesoftware.smack.x.p> member,
                                          int deleteState, int source) {
        return createGroupThreadInternal(serverId, name, member, deleteState, source, 0);
    }

    /**
     * Members with a null number are skipped, and a normalized number replaces the given one. The
     * own number is left out of the member list but can still be added to the pending list.
     */
    private ThreadModel createGroupThreadInternal(String serverId, String name, ArrayList<org.jivesoftware.smack.x.p> member,
                                                  int deleteState, int source, int disableChatState) {
        String selfNumber = mApplication.getAccountManager().getMyNumber();
        ArrayList<String> listMember = new ArrayList<>();
        ArrayList<String> pendingList = new ArrayList<>();
        String temp;
        for (org.jivesoftware.smack.x.p tempGroupMember : member) {
            if (tempGroupMember.b() != null) {
                temp = tempGroupMember.b();
                // kiem tra xem co so cu ko
                String normalNumber = ContactNameResolver.getInstance(mApplication).getNormalizedNumber(tempGroupMember.b());
                if (normalNumber != null) { // co so cu
                    temp = normalNumber;
                }
                if (!temp.equals(selfNumber)) {
                    listMember.add(temp);
                }

                if (tempGroupMember.e()) {
                    pendingList.add(temp);
                }
            }
        }
        ThreadModel messageTm = new ThreadModel();
        messageTm.setThreadType(1);
        messageTm.setPhoneNumbers(listMember);
        messageTm.setPendingNumbers(pendingList);
        messageTm.setName(name);
        messageTm.setOwnerNumber(serverId);
        messageTm.setTimeOfLast(TimeHelper.now());
        messageTm.setThreadMode(0);
        messageTm.setPosition(-1);
        messageTm.setSource(source);
        messageTm.toggleThreadMode(disableChatState);
        messageTm.setThreadMode(deleteState);
        markThreadAsRead(messageTm);
        moveSelfToFront(messageTm);
        threads.add(messageTm);
        notifyUnreadChanged(messageTm.getId());
        return messageTm;
    }

    public ThreadModel createBroadcastThread(String serverId, String name, ArrayList<String> member,
                                             int deleteState, boolean needRemoveDraftMessage) {
        ThreadModel broadCastThread = new ThreadModel();
        broadCastThread.setThreadType(4);
        broadCastThread.setPhoneNumbers(member);
        broadCastThread.setName(name);
        broadCastThread.setOwnerNumber(serverId);
        broadCastThread.setTimeOfLast(TimeHelper.now());
        broadCastThread.setThreadMode(deleteState);
        broadCastThread.setPosition(-1);
        markThreadAsRead(broadCastThread);
        threads.add(broadCastThread);
        notifyUnreadChanged(broadCastThread.getId());
        return broadCastThread;
    }

    /**
     * Only numbers not already in the thread are added. The thread is saved even when none are
     * added. The notification message is created only when something is added, while
     * notifyThreadAdded always runs.
     */
    public void addBroadcastMembers(ArrayList<String> listMember, ThreadModel threadInfo) {
        contactBusiness = mApplication.getPhoneBook();
        myNumber = mApplication.getAccountManager().getMyNumber();
        ArrayList<String> addList = new ArrayList<>();
        for (String phone : listMember) {
            if (!threadInfo.getPhoneNumbers().contains(phone)) {
                threadInfo.addNumber(phone);
                addList.add(phone);
            }
        }
        threadDAO.updateThread(threadInfo);
        if (addList.size() > 0) {
            ChatMessage chatMessage = createNotification(contactBusiness.getDisplayNames(addList)
                            + " " + mApplication.getString(R.string.have_added_broadcast),
                    myNumber, threadInfo.getOwnerNumber(), threadInfo,
                    1, TimeHelper.now());
            insertNewMessageToMemory(chatMessage, threadInfo);
        }
        notifyThreadAdded(threadInfo);
    }

    /**
     * The create request is sent with no thread, since the group does not exist yet.
     */
    public ApiResponse createGroup(String groupName, ArrayList<String> listMembers) {
        // Send IQ to server to create a new group
        org.jivesoftware.smack.x.k request = new org.jivesoftware.smack.x.k(
                org.jivesoftware.smack.x.k.a_2.create, g_2.a_2.c, "create");
        request.k(groupName);
        request.b(listMembers);
        return sendGroupRequest(request, null);
    }


    /**
     * isOwner chooses the owner role instead of the member role for the single item sent.
     */
    public ApiResponse addAdmin(String casId, ThreadModel mMessage, boolean isOwner) {
        ArrayList<org.jivesoftware.smack.x.p> listItems = new ArrayList<>();
        org.jivesoftware.smack.x.p item = new org.jivesoftware.smack.x.p();
        item.b(casId);
        if (isOwner) {
            item.a(org.jivesoftware.smack.x.p.a_2.owner);
        } else {
            item.a(org.jivesoftware.smack.x.p.a_2.member);
        }
        listItems.add(item);
        org.jivesoftware.smack.x.k request = new org.jivesoftware.smack.x.k(
                org.jivesoftware.smack.x.k.a_2.makeAdmin, g_2.a_2.c, mMessage.getOwnerNumber());
        request.a(listItems);
        return sendGroupRequest(request, mMessage);
    }

    public ApiResponse setGroupPrivate(ThreadModel mMessage, boolean isPrivate) {
        org.jivesoftware.smack.x.k request = new org.jivesoftware.smack.x.k(
                org.jivesoftware.smack.x.k.a_2.groupPrivate, g_2.a_2.c, mMessage.getOwnerNumber());
        // The flag is sent as 1 for private and 0 otherwise.
        request.c(isPrivate ? 1 : 0);
        return sendGroupRequest(request, mMessage);
    }

    /**
     * Only the first argument is used. Further threads passed to execute are ignored.
     */
    public class ThreadUpdateTask extends AsyncTask<ThreadModel, Void, Void> {

        @Override
        public Void doInBackground(ThreadModel... messageTm) {
            sendConfigRequest(messageTm[0]);
            return null;
        }
    }

    /**
     * Saves the changed threads off the main thread. A null list does nothing.
     */
    private class SaveThreadsTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<ThreadModel> listThreadChange;

        public SaveThreadsTask(ArrayList<ThreadModel> listChange) {
            this.listThreadChange = listChange;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (listThreadChange != null) {
                threadDAO.updateListBackground(listThreadChange);
            }
            return null;
        }
    }

    /**
     * Runs deleteThreadMessages for one thread off the main thread.
     */
    private class DeleteMessageTask extends AsyncTask<Void, Void, Void> {
        private ThreadModel threadMessage;

        public DeleteMessageTask(ThreadModel threadMessage) {
            this.threadMessage = threadMessage;
        }

        @Override
        protected Void doInBackground(Void... params) {
            deleteThreadMessages(threadMessage);
            return null;
        }
    }
}
