package com.jalrolix.mocha.fragment.message;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.call.AccountBusiness;
import app.call.ActionHandler;
import app.call.ConfigListenerHost;
import app.call.ContactBusiness;
import app.call.MessageBusiness;
import app.call.StrangerMusicManager;
import app.call.ThreadInfoHelper;
import app.listener.ConversationListener;
import app.listener.FeedItemListener;
import app.listener.ForceRefreshListener;
import app.listener.IntChangeListener;
import app.listener.ListActionCallback;
import app.listener.MediaPickerListener;
import app.listener.MessageEventListener;
import app.listener.OnBackPressedListener;
import app.listener.OnRefreshListener;
import app.listener.OnRequestFailureListener;
import app.listener.OnViewObjectListener;
import app.listener.ScrollEdgeListener;
import app.listener.StringBoolListener;
import app.listener.TabListener;
import app.model.message.MessageConstants;
import app.notification.NotificationHelper;
import app.player.MusicPlayer;
import app.player.VoicePlayer;
import c.g.b.menu.Logger;
import app.util.SettingsHelper;
import app.util.UrlHelper;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.StickerActivity;
import com.jalrolix.mocha.adapter.GridAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MessageListWrapper;
import com.jalrolix.mocha.database.model.NonContact;
import com.jalrolix.mocha.database.model.PhoneNumber;
import com.jalrolix.mocha.database.model.RoomInfo;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.PinMessage;
import com.jalrolix.mocha.database.model.message.ShareContactMessage;
import com.jalrolix.mocha.database.model.message.ShareLocationMessage;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.MessageConfirmHelper;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.action.ActionHelper;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.helper.messaging.MessageIdGenerator;
import com.jalrolix.mocha.helper.messaging.TypingManager;
import com.jalrolix.mocha.helper.video.VideoUploadInfo;
import com.jalrolix.mocha.ui.ChatKeyboardController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.MessageActionDialog;
import com.jalrolix.mocha.ui.SlideHelper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat screen for one thread. It draws the action bar and pinned message, and reacts to presence,
 * connection, send and media events for that thread.
 */
public class ThreadDetailFragment extends Fragment implements GridAdapter.GridListener, MediaPickerListener,
        MessageEventListener, OnRequestFailureListener, OnViewObjectListener, FeedItemListener,
        ConversationListener, TabListener, StringBoolListener, OnRefreshListener, ListActionCallback,
        ScrollEdgeListener, ForceRefreshListener, IntChangeListener, MusicPlayer.PlayerListener, OnBackPressedListener,
        NetworkUtils.NetworkListener, StrangerMusicManager.SessionListener, SettingsHelper.Listener,
        ActionHandler.Callback, View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        TypingManager.TypingListener, MediaPlayer.OnErrorListener, TagMocha.OnClickTag,
        ConfigListenerHost.CallEventData, ContactNameResolver.NameListener, ContactNameResolver.ResolveCallback,
        SlideHelper.SlideListener {

    public static final String TAG = ThreadDetailFragment.class.getSimpleName();
    private String friendNumber;
    private View actionPanel;
    private ChatKeyboardController keyboardController;
    private String pendingText;
    private int threadId;
    private long lastSmartTextClickTime;
    private int threadType;
    private int gaCategoryId;
    private int savedPosition;
    private NotificationHelper notificationHelper;
    private ImageView backgroundImage;
    private View headerView;
    private View detailsView;
    private View actionsView;
    private StrangerMusicManager musicManager;
    private View emptyView;
    private SettingsHelper settingsHelper;
    private int keyboardHeight;
    private SharedPreferences preferences;
    private EventHandler eventHandler;
    private OnViewObjectListener viewObjectListener;
    private View pinMessageLayout;
    private OnRequestFailureListener chatListener;
    private int messageOffset;
    private TextView pinTitleText;
    private ThreadModel thread;
    private EllipsisTextView pinContentText;
    private ImageView pinImage;
    private ApplicationController application;
    private ImageView pinIcon;
    private MessageBusiness messageBusiness;
    private AccountBusiness accountBusiness;
    private ImageView threadTypeIcon;
    private ChatMessage currentMessage;
    private boolean pinVisible;
    private VoicePlayer voicePlayer;
    private boolean gsmMode;
    private ContactBusiness contactBusiness;
    private String operator;
    private int friendState;
    private ActionHandler actionHandler;
    private ChatActivity activity;
    private Resources resources;
    private LinearLayout alertStrangerBlockView;
    private CopyOnWriteArrayList<ChatMessage> messages;
    private TextView sendCountView;
    private ImageButton callButton;
    private int loadingState;
    private ImageButton videoCallButton;
    private RoomInfo roomInfo;
    private int findMessageState;
    private ImageButton addFriendButton;
    private Handler handler2;
    private TextView statusView;
    private String myNumber;
    private String abStatus;
    private EllipsisTextView actionBarTitleText;
    private boolean smsMode = false;
    private boolean reengUser = false;
    private boolean stateChanged = false;
    private boolean initialized = false;
    private ArrayList<StickerItem> pendingMessages = new ArrayList<>();
    boolean scrolledUp = false;
    private boolean loaded = false;
    private int scrollState = 0;
    /**
     * Starts at -1 until a presence update supplies the friend's chat mode. Every outgoing share
     * message is stamped with this value.
     */
    private int friendChatMode = -1;
    public boolean needRefresh = false;

    private void sendShareContactMessage(String contactName, String contactNumber) {
        // The thread is looked up lazily by id when it is not cached yet. Invalid threads and room
        // threads (type 3) send nothing.
        if (thread == null) {
            thread = messageBusiness.findThreadByThreadId(threadId);
        }
        if (messageBusiness.checkThreadInvalid(activity, thread)) {
            return;
        }
        threadType = thread.getThreadType();
        if (threadType == 3) {
            return;
        }
        String receiver = messageBusiness.getReceiverNumber(thread, activity);
        // Without a receiver number, no message is created or stored.
        if (TextUtils.isEmpty(receiver)) {
            return;
        }
        ChatMessage message = new ShareContactMessage(thread, myNumber, receiver, contactName, contactNumber);
        // Chat mode is stamped and the send started only when the insert succeeds.
        // prepareSendMessage runs before the send.
        if (messageBusiness.insertNewMessage(thread, threadType, message)) {
            message.setChatMode(friendChatMode);
            prepareSendMessage();
            messageBusiness.sendMessage(message, thread);
            activity.trackingEvent(gaCategoryId, com.natcom.superapp.R.string.ga_action_send_message,
                    com.natcom.superapp.R.string.send_share_contact);
        }
    }

    @Override
    public void onPresenceChange(ArrayList<PhoneNumber> phoneNumbers) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (PhoneNumber phoneNumber : phoneNumbers) {
                    // Only the friend of a one-to-one thread (type 0) updates operator, chat mode,
                    // state and the action bar. Other numbers are skipped.
                    if (threadType == 0 && friendNumber.equals(phoneNumber.getJidNumber())) {
                        if (!TextUtils.isEmpty(phoneNumber.getOperator())) {
                            Logger.info(TAG, "old operator: " + operator + " new operator: " + phoneNumber.getOperator());
                            operator = phoneNumber.getOperator();
                        }
                        // A value of -1 means the presence update carries no chat mode or state,
                        // so the last known value is kept.
                        if (phoneNumber.getChatMode() != -1) {
                            friendChatMode = phoneNumber.getChatMode();
                        }
                        if (phoneNumber.getState() != -1) {
                            friendState = phoneNumber.getState();
                        }
                        String lastSeen = contactBusiness.getLastSeenText(phoneNumber, activity);
                        // The shown status is replaced only when the new last-seen text is
                        // non-empty or nothing is shown yet. An empty last-seen text never wipes
                        // an existing status.
                        if (!TextUtils.isEmpty(lastSeen) || TextUtils.isEmpty(abStatus)) {
                            abStatus = lastSeen;
                        }
                        application.logDebugContent("onPresenceChange lastseen " + phoneNumber.getJidNumber() + ": " + abStatus);
                        Logger.debug(TAG, "----------PREFIX-------------onPresenceChange: " + phoneNumber.toString());
                        drawActionBar(abStatus);
                        // A Reeng user always forces SMS mode off before the typing view and chat
                        // mode are updated. A non-Reeng user keeps whatever SMS mode was already
                        // set.
                        if (phoneNumber.isReeng()) {
                            reengUser = true;
                            smsMode = false;
                            updateTypingView();
                            updateChatMode(smsMode, reengUser);
                        } else {
                            reengUser = false;
                        }
                        updateGsmMode();
                        keyboardController.setGsmMode(gsmMode);
                        refreshFooter();
                        continue;
                    }
                    if (threadType == 1) {
                        Logger.verbose(TAG, "ThreadDetailAdapter on presence change");
                    }
                }
                // Runs once after the loop, whether or not any number matched this thread.
                refreshMessageAdapter();
            }
        });
    }

    @Override
    public void onXmppConnected() {
        // The presence subscription is made before the thread or room info request. Room threads
        // (type 3) ask for room info, and all others ask for thread info.
        if (messageBusiness.needSubscribePresence(thread)) {
            contactBusiness.subscribePresence(friendNumber);
        }
        // Posted to the UI thread because it updates views from a connection callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateConnectionState();
            }
        });
        ThreadInfoHelper threadInfoHelper = ThreadInfoHelper.getInstance(application);
        if (threadType == 3) {
            threadInfoHelper.requestRoomInfo(thread, roomInfo, roomConfig);
        } else {
            threadInfoHelper.requestThreadInfo(thread);
        }
    }

    private void sendShareLocationMessage(String content, String latitude, String longitude) {
        if (thread == null) {
            thread = messageBusiness.findThreadByThreadId(threadId);
        }
        if (messageBusiness.checkThreadInvalid(activity, thread)) {
            return;
        }
        threadType = thread.getThreadType();
        if (threadType == 3) {
            return;
        }
        String receiver = messageBusiness.getReceiverNumber(thread, activity);
        if (TextUtils.isEmpty(receiver)) {
            return;
        }
        ChatMessage message = new ShareLocationMessage(thread, myNumber, receiver, content, latitude, longitude);
        // The location message is marked with send state 1 before it is stored, unlike the contact
        // share.
        message.setSendState(1);
        if (messageBusiness.insertNewMessage(thread, threadType, message)) {
            message.setChatMode(friendChatMode);
            prepareSendMessage();
            messageBusiness.sendMessage(message, thread);
            activity.trackingEvent(gaCategoryId, com.natcom.superapp.R.string.ga_action_send_message,
                    com.natcom.superapp.R.string.send_share_location);
        }
    }

    private void drawActionBar(String status) {
        Logger.debug(TAG, "----------PREFIX----------drawActionbar: " + status);
        if (thread == null) {
            thread = messageBusiness.findThreadByThreadId(threadId);
        }
        if (thread == null) {
            activity.showToast(com.natcom.superapp.R.string.e601_error_but_undefined);
            activity.finish();
        }
        // Thread types handled here are 0 for a single friend, 1 for a group, 3 for a room and 2
        // for an official thread. Any other value is drawn as a broadcast.
        int type = threadType;
        boolean reeng = true;
        if (type == 0) {
            addFriendButton.setVisibility(8);
            threadTypeIcon.setVisibility(8);
            activity.showActionBarMenu(true);
            String number = friendNumber;
            String friendName = getFriendName();
            if (friendName != null) {
                actionBarTitleText.setText(friendName);
            } else {
                actionBarTitleText.setText(number);
            }
            PhoneNumber phoneNumber = contactBusiness.getPhoneNumberFromNumber(number);
            if (phoneNumber != null) {
                if (!TextUtils.isEmpty(status)) {
                    abStatus = status;
                } else {
                    abStatus = contactBusiness.getLastSeenText(phoneNumber, activity);
                    Logger.debug(TAG, "----------PREFIX----------getLastSeenFromPhoneNumber: " + abStatus);
                }
                // A saved contact takes its Reeng flag from the phone number. An unsaved one
                // counts as Reeng only when a matching non-contact says so.
                reeng = phoneNumber.isReeng();
            } else {
                NonContact nonContact = contactBusiness.getNonContact(number);
                if (nonContact == null || !nonContact.isReeng()) {
                    reeng = false;
                }
                // For a number outside the contact list, a null status keeps the current one. An
                // empty string still overwrites it.
                if (status != null) {
                    abStatus = status;
                    Logger.debug(TAG, "----------PREFIX----------status so chua luu danh ba: " + abStatus);
                }
            }
            if (thread == null) {
                callButton.setVisibility(8);
                videoCallButton.setVisibility(8);
            } else if (thread.isStranger()) {
                callButton.setVisibility(8);
                videoCallButton.setVisibility(8);
            } else if (reeng && application.getAccountBusiness().isCallEnable() || application.getAccountBusiness().isCallOutEnable()) {
                callButton.setImageResource(com.natcom.superapp.R.drawable.ic_ab_call);
                callButton.setVisibility(0);
                if (!reeng) {
                    videoCallButton.setVisibility(8);
                } else {
                    videoCallButton.setVisibility(0);
                }
            } else {
                callButton.setVisibility(8);
                videoCallButton.setVisibility(8);
            }
        } else if (type == 1) {
            addFriendButton.setVisibility(0);
            threadTypeIcon.setVisibility(8);
            activity.showActionBarMenu(true);
            actionBarTitleText.setText(thread.getThreadName());
            callButton.setVisibility(8);
            videoCallButton.setVisibility(8);
        } else if (type == 3) {
            addFriendButton.setVisibility(8);
            activity.hideActionBarMenu();
            actionBarTitleText.setText(thread.getThreadName());
            threadTypeIcon.setVisibility(0);
            threadTypeIcon.setImageResource(com.natcom.superapp.R.drawable.ic_room_star);
            callButton.setVisibility(8);
            videoCallButton.setVisibility(8);
        } else if (type == 2) {
            activity.hideActionBarMenu();
            actionBarTitleText.setText(messageBusiness.getThreadDisplayName(thread));
            threadTypeIcon.setVisibility(0);
            threadTypeIcon.setImageResource(com.natcom.superapp.R.drawable.ic_ab_thread_official);
            callButton.setVisibility(8);
            videoCallButton.setVisibility(8);
        } else {
            addFriendButton.setVisibility(8);
            threadTypeIcon.setVisibility(8);
            activity.hideActionBarMenu();
            actionBarTitleText.setText(messageBusiness.getThreadDisplayName(thread));
            actionBarTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.natcom.superapp.R.drawable.ic_ab_broadcast, 0);
            callButton.setVisibility(8);
            videoCallButton.setVisibility(8);
        }
        updateActionBarButtons();
    }

    private void findAndScrollToMessage(String packetId) {
        if (TextUtils.isEmpty(packetId)) {
            return;
        }
        int state = loadingState;
        boolean found = false;
        // While loading state is 2, the request is only recorded as pending (state 1) and nothing
        // is searched. State 2 marks a search in progress, and 0 marks it done. When the message
        // is not found, the state stays 2 while the database search runs.
        if (state == 2) {
            findMessageState = 1;
            return;
        }
        findMessageState = 2;
        int index = messages.size() - 1;
        int offset = 0;
        for (; index >= 0; index--) {
            if (packetId.equals(messages.get(index).getPacketId())) {
                found = true;
                break;
            }
            offset++;
        }
        if (found) {
            // The match sits at index size - 1 - offset, so this scrolls one past it. With 10
            // messages and a match at index 7, offset is 2 and the position is 8.
            scrollToPosition(messages.size() - offset);
            findMessageState = 0;
        } else {
            // Not in the loaded messages, look it up in the database
            searchOnDb(packetId);
        }
    }

    @Override
    public void onRefreshMessage(int changedThreadId) {
        // Events for other threads are ignored. The refresh is posted through handler2, so it runs
        // after the current callback returns.
        if (threadId == changedThreadId) {
            handler2.post(new Runnable() {
                @Override
                public void run() {
                    Logger.verbose(TAG, "ThreadDetailAdapter on refresh message");
                    refreshMessageAdapter();
                }
            });
        }
    }

    /**
     * The thread type is stored under "THREAD_IS_GROUP" even though it holds the full type value.
     * This overload passes one message under "reeng_message".
     */
    public static ThreadDetailFragment newInstance(int threadId, int threadType, ChatMessage message, int srcScreenId) {
        ThreadDetailFragment fragment = new ThreadDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", threadId);
        bundle.putInt("THREAD_IS_GROUP", threadType);
        bundle.putSerializable("reeng_message", message);
        bundle.putInt("src_screen_id", srcScreenId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onLinkClick(ChatMessage message) {
        String link = message.getLink();
        // A message with no link does nothing. The title is passed on even when it is empty.
        if (!TextUtils.isEmpty(link)) {
            String title = message.getLinkTitle();
            ActionHelper.openLink(application, activity, title, link, "unknown");
        }
    }

    @Override
    public void onPlayMusicClick(ChatMessage message) {
        // The action panel is hidden first whenever it is not gone, so it does not stay over the
        // player.
        if (actionPanel.getVisibility() != 8) {
            hideActionPanel();
        }
        // With no music session, the song is sent again directly. An active session that is
        // neither pending nor closed asks for confirmation to change the song. A pending or closed
        // session is left before resending.
        if (!musicManager.hasMusicSession()) {
            resendMedia(message, message.getSongModel(application.getMusicBusiness()));
        } else if (!musicManager.isSessionPending() && !musicManager.isSessionClosed()) {
            confirmSongChange(musicManager.getSessionOwner(), message, false);
        } else {
            musicManager.leaveSession();
            resendMedia(message, message.getSongModel(application.getMusicBusiness()));
        }
    }

    /**
     * Only every other click is checked: the first stores the time, the next clears it and is
     * dropped if it came under 200 ms later. With clicks at 0, 150 and 250 ms, the first opens,
     * the second is dropped, and the third starts a fresh stamp and opens. A second click long
     * after the first clears the stamp and still runs.
     */
    @Override
    public void onSmartTextClick(String text, int type) {
        // Ignores a repeated click that comes within 200 ms
        if (lastSmartTextClickTime == 0L) {
            lastSmartTextClickTime = System.currentTimeMillis();
        } else {
            long elapsed = System.currentTimeMillis() - lastSmartTextClickTime;
            lastSmartTextClickTime = 0L;
            if (elapsed < 200L) {
                return;
            }
        }
        // Type 4 is treated as an in-app deep link and type 3 as a web URL. Every other type opens
        // the smart text dialog.
        if (type == 4) {
            Logger.verbose(TAG, "smarttext mocha: " + text);
            DeepLinkHandler.getInstance().handleDeepLink(activity, text);
        } else if (type == 3) {
            UrlHelper.openUrl(application, activity, text);
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            DialogHelper.getInstance().showSmartTextDialog(activity, fragmentManager, text, text, type, viewObjectListener);
        }
    }

    private void setPinMessageVisible(boolean visible) {
        // The flag changes at once, while the view change is posted to the UI thread. The flag can
        // therefore lead the layout briefly.
        pinVisible = visible;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    pinMessageLayout.setVisibility(0);
                } else {
                    pinMessageLayout.setVisibility(8);
                }
            }
        });
    }

    @Override
    public void onSendMessageSuccess(int changedThreadId) {
        // The thread's notification is cancelled only after a send in this thread succeeds.
        if (threadId == changedThreadId) {
            handler2.post(new Runnable() {
                @Override
                public void run() {
                    Logger.verbose(TAG, "ThreadDetailAdapter notify message sent successfully");
                    refreshMessageAdapter();
                    notificationHelper.cancelNotification(activity.getApplicationContext(), threadId);
                }
            });
        }
    }

    private void openStickerStore(int collectionId) {
        Intent intent = new Intent(activity, StickerActivity.class);
        intent.putExtra("sticker_collection_id", collectionId);
        intent.putExtra("update_sticker", true);
        intent.setFlags(268435456);
        activity.startActivityForResult(intent, 1011);
    }

    @Override
    public void onRetryMessage(ChatMessage message) {
        // Without a connection, nothing is retried and the message keeps its current state.
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToast(com.natcom.superapp.R.string.no_connectivity);
            return;
        }
        MessageConstants.MessageType messageType = message.getMessageType();
        MessageConstants.Direction direction = message.getDirection();
        if (MessageConstants.MessageType.isTextMessage(messageType)) {
            // Only a text message in send state 2 gets a freshly generated packet id. Any other
            // failed text message is resent under its existing id. Both are set back to state 1
            // before the resend.
            if (message.getSendState() == 2) {
                message.setPacketId(MessageIdGenerator.getInstance().generatePacketId(threadType, messageType.toString()));
            }
            message.setSendState(1);
            messageBusiness.resendMessage(message, thread);
        } else if (MessageConstants.MessageType.isFileMessage(messageType)) {
            // Received files restart the download with status 5. Sent files restart the upload
            // with status 7. A message with any other direction gets only the adapter refresh.
            if (direction == MessageConstants.Direction.received) {
                message.setStatus(5);
                application.getTransferFileBusiness().startDownload(message);
            } else if (direction == MessageConstants.Direction.send) {
                message.setStatus(7);
                if (messageType == MessageConstants.MessageType.shareVideo) {
                    VideoUploadInfo videoInfo = new VideoUploadInfo();
                    videoInfo.setThreadId(threadId);
                    videoInfo.setThreadType(threadType);
                    videoInfo.setFilePath(message.getFilePath());
                    videoInfo.setDuration(message.getDuration());
                    videoInfo.setFileId(message.getFileId());
                    videoInfo.setSize(message.getSize());
                    // If the video folder path cannot be resolved, the error is logged and the
                    // upload still starts without an output path.
                    try {
                        videoInfo.setOutputPath(FileUtils.getVideoFolder().getCanonicalPath());
                    } catch (IOException e) {
                        Logger.error(TAG, "Exception", e);
                    }
                    message.setVideoInfo(videoInfo);
                    application.getTransferFileBusiness().startUpload(message);
                    Logger.debug(TAG, "ResendVideo");
                } else {
                    application.getTransferFileBusiness().startUpload(message);
                }
            }
            refreshMessageAdapter();
        } else {
            activity.showToast(com.natcom.superapp.R.string.e601_error_but_undefined);
        }
    }

    @Override
    public void onConfirmActionClick(ChatMessage message) {
        MessageConfirmHelper.getInstance(application).requestConfirm(activity, message.getServerId(),
                new MessageConfirmHelper.OnConfirmListener() {
                    @Override
                    public void onSuccess() {
                        // Confirm state 1 is set and stored only on server success. A failure
                        // leaves the message untouched.
                        message.setConfirmState(1);
                        messageBusiness.updateMessage(message);
                        refreshMessageAdapter();
                    }
                });
    }

    /**
     * Same keys as the other factory, except that a message list goes under "array_message"
     * instead of a single message.
     */
    public static ThreadDetailFragment newInstance(int threadId, int threadType, MessageListWrapper messageList, int srcScreenId) {
        ThreadDetailFragment fragment = new ThreadDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", threadId);
        bundle.putInt("THREAD_IS_GROUP", threadType);
        bundle.putSerializable("array_message", messageList);
        bundle.putInt("src_screen_id", srcScreenId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onMusicInviteClick(ChatMessage message) {
        musicManager.checkAndInvite(activity, threadType, messageBusiness.getReceiverNumber(thread, activity), getFriendName(),
                new StrangerMusicManager.InviteCallback() {
                    @Override
                    public void onAccept() {
                        acceptMusicInvite(message);
                    }

                    @Override
                    public void onDecline() {
                        acceptMusicInvite(message);
                    }
                });
    }

    @Override
    public void onXmppConnecting() {
        Logger.debug(TAG, "onXmppConnecting");
    }

    private void drawPinMessage(ChatMessage message, boolean hide) {
        if (hide) {
            setPinMessageVisible(false);
        } else if (settingsHelper.getMode() != 0 && actionPanel.getVisibility() != 0) {
            // For a pin event, the message size field carries the pin action, so a value equal to
            // ACTION_UNPIN hides the bar.
            if (message != null && message.getSize() == PinMessage.ActionPin.ACTION_UNPIN.VALUE) {
                setPinMessageVisible(false);
            } else {
                long pinType;
                String content;
                String sender;
                String imageUrl;
                String target;
                if (message != null) {
                    pinType = message.getPinType();
                    content = message.getContent();
                    sender = message.getSender();
                    imageUrl = message.getImageUrl();
                    target = message.getFileId();
                } else {
                    if (thread == null) {
                        setPinMessageVisible(false);
                        return;
                    }
                    PinMessage pinMessage = thread.getPinMessage();
                    // No pin clears only the flag and leaves the layout's visibility as it is.
                    if (pinMessage == null) {
                        pinVisible = false;
                        return;
                    }
                    pinType = pinMessage.getType();
                    content = pinMessage.getContent();
                    sender = pinMessage.getSender();
                    imageUrl = pinMessage.getImage();
                    target = pinMessage.getTarget();
                }
                // Empty content hides the bar directly, without going through the UI-thread post.
                if (TextUtils.isEmpty(content)) {
                    pinMessageLayout.setVisibility(8);
                    pinVisible = false;
                    return;
                }
                pinVisible = true;
                setupPinMessageView();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pinMessageLayout.setVisibility(0);
                        pinContentText.setEmoticon(application, content, content.hashCode(), content);
                    }
                });
                pinContentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onMessageTypeClick(target, pinType);
                    }
                });
                pinMessageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onMessageTypeClick(target, pinType);
                    }
                });
                if (pinType == PinMessage.TypePin.TYPE_DEEPLINK.VALUE) {
                    pinTitleText.setText(sender);
                    pinImage.setVisibility(0);
                    pinIcon.setVisibility(8);
                    ImageLoader.getInstance(application).displayImage(pinImage, imageUrl);
                } else if (pinType == PinMessage.TypePin.TYPE_MESSAGE.VALUE) {
                    pinImage.setVisibility(8);
                    pinIcon.setVisibility(0);
                    pinIcon.setImageResource(com.natcom.superapp.R.drawable.ic_pin_message);
                    // The current account's own pin is titled with the "you" string instead of a
                    // name.
                    if (accountBusiness.getJidNumber().equals(sender)) {
                        pinTitleText.setText(resources.getString(com.natcom.superapp.R.string.you));
                    } else {
                        // Names resolve in this order: contact name, then a non-empty nickname of
                        // a non-contact, then the raw number.
                        PhoneNumber phoneNumber = application.getContactBusiness().getPhoneNumberFromNumber(sender);
                        if (phoneNumber != null) {
                            sender = phoneNumber.getName();
                        } else {
                            NonContact nonContact = application.getContactBusiness().getNonContact(sender);
                            if (nonContact != null && !TextUtils.isEmpty(nonContact.getNickName())) {
                                sender = nonContact.getNickName();
                            }
                        }
                        pinTitleText.setText(sender);
                    }
                } else if (pinType == PinMessage.TypePin.TYPE_VOTE.VALUE) {
                    pinImage.setVisibility(8);
                    pinIcon.setVisibility(0);
                    pinIcon.setImageResource(com.natcom.superapp.R.drawable.ic_notify_msg_vote);
                    if (sender.equals(application.getAccountBusiness().getJidNumber())) {
                        sender = resources.getString(com.natcom.superapp.R.string.you);
                    } else {
                        PhoneNumber phoneNumber = application.getContactBusiness().getPhoneNumberFromNumber(sender);
                        if (phoneNumber != null) {
                            sender = phoneNumber.getName();
                        } else {
                            NonContact nonContact = application.getContactBusiness().getNonContact(sender);
                            if (nonContact != null && !TextUtils.isEmpty(nonContact.getNickName())) {
                                sender = nonContact.getNickName();
                            }
                        }
                    }
                    pinTitleText.setText(sender);
                } else {
                    Logger.error(TAG, "wtf type pinMessage: " + pinType);
                }
            }
        } else {
            setPinMessageVisible(false);
        }
    }

    @Override
    public void onReactionClick(ChatMessage message, View view) {
        // The action dialog opens only for a message that has at least one reaction.
        if (message != null && message.getReactions() != null && !message.getReactions().isEmpty()) {
            MessageActionDialog dialog = MessageActionDialog.newInstance(message);
            dialog.setListener(this);
            dialog.show(getChildFragmentManager(), MessageActionDialog.TAG);
        }
    }
}
