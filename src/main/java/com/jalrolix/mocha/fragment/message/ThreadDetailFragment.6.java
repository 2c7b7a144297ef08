package com.jalrolix.mocha.fragment.message;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.core.base.business.ActionHandler;
import app.call.ActionManager;
import app.core.base.business.ChatEventBusiness;
import com.jalrolix.mocha.helper.action.ContactManager;
import app.call.MessageBusiness;
import app.call.PresenceSubscriptionManager;
import app.core.base.business.SettingBusiness;
import app.call.StickerManager;
import app.call.StrangerMusicManager;
import app.core.base.call.CallBusiness;
import app.core.base.call.CallManager;
import app.model.message.MessageConstants;
import app.core.base.listener.ApplicationNameListener;
import app.core.base.listener.ColorChangeListener;
import app.core.base.listener.ContactChangeListener;
import app.listener.ConversationListener;
import app.listener.FeedItemListener;
import app.listener.ForceRefreshListener;
import app.listener.IntChangeListener;
import app.listener.ListActionCallback;
import app.core.base.listener.MessageListener;
import app.listener.OnRefreshListener;
import app.listener.OnViewObjectListener;
import app.listener.StringBoolListener;
import app.listener.TabListener;
import app.core.base.listener.ThreadDetailListener;
import app.game.http.HttpCallback;
import app.notification.NotificationHelper;
import app.core.base.util.AudioPlayerView;
import c.g.b.menu.Logger;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.adapter.BaseMessageAdapter;
import com.jalrolix.mocha.adapter.MessageListAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ContactEntity;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.OfficerAccount;
import com.jalrolix.mocha.database.model.SharedMessageModel;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.extra.SearchResult;
import com.jalrolix.mocha.database.model.extra.ThreadExtra;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TitleHelper;
import com.jalrolix.mocha.helper.chat.InviteMessageHelper;
import com.jalrolix.mocha.helper.messaging.LixiSender;
import com.jalrolix.mocha.helper.messaging.TypingManager;
import com.jalrolix.mocha.helper.facebook.FacebookHelper;
import com.jalrolix.mocha.helper.fortune.FortuneHelper;
import com.jalrolix.mocha.module.newdetails.utils.ToastUtils;
import com.jalrolix.mocha.module.u_point.api.UpointApi;
import com.jalrolix.mocha.ui.ChatKeyboardController;
import com.jalrolix.mocha.ui.ConfirmDialog;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha.ui.imageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * fragment thread chat
 */
public class ThreadDetailFragment extends Fragment implements BaseMessageAdapter.MessageItemListener,
        ForceRefreshListener, MessageListener, ThreadDetailListener, ColorChangeListener, ConversationListener,
        ContactChangeListener, TabListener, StringBoolListener, FeedItemListener, OnViewObjectListener,
        ListActionCallback, ApplicationNameListener, IntChangeListener, CallManager.CallEventListener,
        OnRefreshListener, NetworkUtils.NetworkListener, StrangerMusicManager.SessionListener,
        AudioPlayerView.PlayerCallback, ChatEventBusiness.ChatEventListener,
        View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        TypingManager.TypingListener, MediaPlayer.OnErrorListener, TagMocha.OnClickTag,
        ActionHandler.ActionCallback, ContactNameResolver.NameListener, ContactNameResolver.NameCallback,
        ConfirmDialog.ConfirmListener {

    public static final String TAG = ThreadDetailFragment.class.getSimpleName();

    private String contactNumber;
    private FacebookHelper facebookHelper;
    private String friendName;
    private View bottomPanel;
    private String threadName;
    private ChatKeyboardController keyboardController;
    private int listHeight;
    private String draftText;
    private String searchText;
    private ImageView ivLinkPreview;
    private int threadId;
    private TypingManager contactHelper;
    private TextView durationView;
    private int threadType;
    private int threadMode;
    private ImageView ivStatus;
    private int unReadCount;
    private ProgressLoading loadingView2;
    private ThreadExtra threadExtra;
    private int headerHeight;
    private CircleImageView adminAvatar;
    private ImageView sendButton;
    private boolean enableScroll;
    private String lastQuery;
    private ListView listView;
    private View headerView;
    private View incomingMessageView;
    private StrangerMusicManager musicManager;
    private AudioPlayerView audioPlayerView;
    private int durationValue;
    private View emptyView2;
    private View footerView;
    private SharedPreferences preferences;
    private ChatActionListener listener;
    private ColorChangeListener callback;
    private ThreadDetailListener threadDetailListener;
    private int firstVisiblePosition;
    private ThreadModel thread;
    private GetMoreMessageTask loadTask;
    private MessageListAdapter threadAdapter;
    private ApplicationController application;
    private ImageView attachButton;
    private MessageBusiness messageManager;
    private StickerManager stickerCollectionManager;
    private SettingBusiness threadManager;
    private ChatMessage pendingMessage2;
    private boolean isLoadingSong;
    private CallBusiness callBusiness;
    private ContactManager contactManager;
    private String contactName2;
    private int scrollOffset;
    private ChatEventBusiness chatEventBusiness;
    private SharedMessageModel messageArray;
    private ChatActivity activity;
    private Resources resources;
    private LinearLayout emptyLayout;
    private CopyOnWriteArrayList<ChatMessage> messages;
    private MultiLineEdittextTag inputEditText;
    private LinearLayout replyLayout;
    private TextView typingView;
    private int draftLoadState;
    private OfficerAccount officerAccount;
    private int lastVisibleIndex;
    private String friendStatus;
    private Handler handler2;
    private TextView titleView;
    private ChatMessage selectedMessage;
    private EllipsisTextView statusView;
    private boolean isInitViewCalled = false;
    private boolean isInfoShown = false;
    private boolean isPaused = false;
    private ArrayList<StickerItem> pendingMessages = new ArrayList<>();
    private boolean isDetailShown = false;
    boolean autoScroll = false;
    private int currentVideoMode = -1;
    private int bottomPanelHeight = 0;
    public boolean isSelectMode = false;
    private Runnable delayedCheckRunnable = new Runnable() {
        @Override
        public void run() {
            runDelayedCheck();
        }
    };
    Runnable refreshSendButtonRunnable = new Runnable() {
        @Override
        public void run() {
            refreshSendButton();
        }
    };
    int mCheckPlay = 2;

    public interface ChatActionListener {
        void onItemAction(String url);

        void onChangeMode(int phoneNumberAction, int mode, String content);

        void onOpenEntity(ContactEntity entity, String xml, String source);

        void onThreadUpdated(ThreadModel threadMessage);

        void onMessageSend(ThreadModel mThreadMessage, ChatMessage message, String content, int messageType, boolean isSelectedContact);

        void onInviteFriends(ArrayList<String> inviteFriends, ThreadModel threadMessage);

        void onSearchText(String borderBackground);

        void onLinkAction(String link, String title);

        void onPhoneAction(String number);

        void onOpenProfile(String number);

        void onMessageAccept(ChatMessage msg);
    }

    /**
     * Keeps the highest vote count seen per poll id, for poll create and poll action messages
     * only. With 5 stored, a message with 3 leaves 5 and one with 7 stores 7. A new poll id is
     * stored as it comes.
     */
    private void updatePollVotes(ChatMessage chatMessage) {
        // keep the highest vote count seen for each poll
        if (chatMessage.getType() == MessageConstants.MessageType.poll_create || chatMessage.getType() == MessageConstants.MessageType.poll_action) {
            HashMap<String, Integer> pollVotes = thread.getIdCache();
            if (pollVotes.containsKey(chatMessage.getPollId())) {
                int vote = pollVotes.get(chatMessage.getPollId());
                if (vote < chatMessage.getVoteCount()) {
                    pollVotes.put(chatMessage.getPollId(), chatMessage.getVoteCount());
                }
            } else {
                pollVotes.put(chatMessage.getPollId(), chatMessage.getVoteCount());
            }
        }
    }

    /**
     * handle a message forwarded from another thread
     *
     * @param chatMessage
     */
    private void forwardMessage(ChatMessage chatMessage) {
        // The forwarding flag is cleared before the blocked-thread check, so it is cleared even
        // when nothing is forwarded.
        chatMessage.setForwarding(false);
        if (messageManager.handleBlockedThread(activity, thread)) return;
        MessageConstants.MessageType type = chatMessage.getType();
        if (type == MessageConstants.MessageType.text) {
            // Text is not sent directly. It is put in the input with the cursor at its end, and it
            // is dropped when there is no input view.
            if (inputEditText != null) {
                inputEditText.setText(chatMessage.getContent());
                inputEditText.setSelection(inputEditText.getText().length());
                inputEditText.requestFocus();
                Logger.debug(TAG, "------------- forwarding text: " + chatMessage.getContent());
            }
        } else if (type == MessageConstants.MessageType.image) {
            forwardMessage2(chatMessage);
        } else if (type == MessageConstants.MessageType.voicemail) {
            resendOtherMessage(chatMessage);
        } else if (type == MessageConstants.MessageType.file) {
            // file messages are not forwarded here
        } else if (type == MessageConstants.MessageType.shareContact) {
            openShareContact(chatMessage.getContent(), chatMessage.getExtraData());
        } else if (type == MessageConstants.MessageType.voiceSticker) {
            // Extra data that is not a number becomes -1, and the sticker id is narrowed to int.
            sendStickerMessage(TextHelper.parseInt(chatMessage.getExtraData(), -1), (int) chatMessage.getStickerId());
        } else if (type == MessageConstants.MessageType.shareVideo) {
            resendMessage(chatMessage);
        } else if (type == MessageConstants.MessageType.shareLocation) {
            openShareLocation(chatMessage.getContent(), chatMessage.getExtra(), chatMessage.getAddress());
        }
    }

    private void updateLoadMoreView(int totalItem) {
        // The load-more footer is hidden for thread type 3, for hidden threads and for fewer than
        // 10 items. With 9 items it is hidden, with 10 it is shown.
        if (threadType == 3 || thread.isHidden() || totalItem < 10) {
            footerView.setVisibility(View.GONE);
            updateFooterState();
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    private void showSenderInfo(ChatMessage selectedItem) {
        selectedMessage = selectedItem;
        // Only image messages pass a thumbnail and media path; every other type passes empty
        // strings.
        String imageURL = "";
        String mediaPath = "";
        MessageConstants.MessageType type = selectedItem.getType();
        if (type == MessageConstants.MessageType.image) {
            imageURL = selectedItem.getThumbnail();
            mediaPath = selectedItem.getExtra();
        }
        keyboardController.showSongPreview(selectedItem.getPartner(),
                TitleHelper.buildPreviewText(selectedItem.getContent(), selectedItem.getFileName(), application), imageURL, mediaPath);
    }

    private void requestPointVerification(final ChatMessage message) {
        activity.showLoading("", R.string.loading);
        new UpointApi(application).transferUpoint(message.getPartner(), message.getContent(), message.getExtra(), new HttpCallback() {

            @Override
            public void onFailure(String e) {
                super.onFailure(e);
                activity.hideLoading();
                activity.showMessage(R.string.e601_error_but_undefined);
            }

            @Override
            public void onSuccess(String msg) throws Exception {
                // Loading is hidden before the JSON is parsed, so it is also hidden when parsing
                // throws.
                activity.hideLoading();
                JSONObject obj = new JSONObject(msg);
                // A missing code reads as 0 and falls to the generic error. Only 200 opens the
                // dialog, with an empty ssId if that field is absent.
                int code = obj.optInt("code");
                switch (code) {
                    case 200:
                        String ssId = obj.optString("ssId");
                        showPollDialog(message, ssId);
                        break;
                    case 403:
                        activity.showMessage(R.string.title_limit_current_amount);
                        break;
                    case 404:
                        activity.showMessage(R.string.title_limit_otp_5_time);
                        break;
                    default:
                        activity.showMessage(R.string.e601_error_but_undefined);
                }
            }
        });
    }

    /**
     * Pages older messages or scrolls to the unread position. isPaused is cleared first and set
     * again only when detail is already loaded and isCheckContact is false. The local unReadCount
     * hides the field of the same name.
     */
    private void loadMoreOrDetail(boolean isCheckContact) {
        isPaused = false;
        if (thread == null) return;
        Logger.debug(TAG, "[check_unread] checkLoadMoreOrLoadDetail: isHuman " + isCheckContact + " isLoadDetail: " + thread.isLoadDetail());
        int unReadCount = thread.getUnreadMessages();
        if (!isCheckContact && thread.isLoadDetail()) {
            isPaused = true;
            // have unread -> scroll to the first unread message
            if (unReadCount > 0) {
                messageManager.loadThreadMessages(thread, thread.getMessages());
                refreshLoadState();
                if (enableScroll) scrollListViewTo(unReadCount);
            } else {
                if (enableScroll) scrollToLastUnread();
            }
            hideLoadingView();
        } else {
            if (threadType == 3 && thread.isLoadDetail()) {
                refreshLoadState();
                scrollToLastUnread();
            } else if (lastVisibleIndex == 2) {
                draftLoadState = 1;
            } else {
                if (thread.isLoadDetail() && footerView.getVisibility() != View.VISIBLE) {
                    if (enableScroll) {
                        //have unread
                        if (unReadCount > 0 && thread.isLoadDetail()) {
                            scrollListViewTo(unReadCount);
                        } else {
                            scrollToLastUnread();
                        }
                    }
                } else {
                    // load more, recalculate page size
                    if (enableScroll) scrollToLastUnread();
                    loadTask = new GetMoreMessageTask();
                    if (!thread.isLoadDetail()) {
                        int pageSize = 20;
                        //load enough all unread message
                        if (unReadCount > pageSize) {
                            pageSize = unReadCount;
                        }
                        // The first load asks for enough rows to reach a page of at least 20, or
                        // every unread message if there are more, minus what is already in memory,
                        // and never less than 0. With 35 unread and 12 loaded that is 23; with 5
                        // unread and 25 loaded it is 0. Once detail is loaded, each page adds 10.
                        int increSize = pageSize - thread.getMessages().size();
                        if (increSize < 0) {
                            increSize = 0;
                        }
                        loadTask.setIncreSize(increSize);
                    } else {
                        loadTask.setIncreSize(10);
                    }
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    private void drawThreadDetail(boolean isHasMoreBefore) {
        Logger.info(TAG, "drawThreadDetail: ");
        PresenceSubscriptionManager presenceManager = PresenceSubscriptionManager.getInstance(application);
        if (threadType == 3) {
            // Presence subscription depends on thread type: by type for type 3, by display name
            // when there are older messages, otherwise the whole thread.
            presenceManager.subscribeByType(thread, officerAccount, subscribeType);
        } else if (isHasMoreBefore) {
            presenceManager.pushNameToSubscribeList(thread.getDisplayName());
        } else {
            presenceManager.pushToSubscribeList(thread);
        }
        if (messageManager.isStrangerThread(thread))
            activity.showMessage(R.string.alert_stranger_chat);
        keyboardController.setCustomKeyboardShownFlag(thread != null && thread.isStranger());
        refreshThreadData(thread != null & thread.isLoadDetail() & thread.getUnreadMessages() > 0);
        // The typing manager is created once and reused, but it is re-initialised on every draw
        // with the current thread and views.
        if (contactHelper == null) {
            contactHelper = new TypingManager(application);
        }
        contactHelper.init(activity, thread, emptyView2, inputEditText, this);
        applyGroupPrivacy(this.thread);
        updateReadStatus();
        refreshTitle();
        refreshDisplayName((String) null);
        updateDetailView();
        // The open thread id is set before loading, and loading starts only after the scroll
        // position is restored.
        NotificationHelper.setOpenThreadId(threadId);
        callback = this;
        restoreScrollPosition();
        loadMoreOrDetail(false);
        updateDurationView();
        updateSecureFlag();
    }

    private void goToSelectSongOrShowError(boolean isShuffle) {
        // Every path that opens song search passes request code 1033, and isShuffle picks the
        // upload variant. A group thread with an active session that has a partner removes the
        // song instead. A one-to-one thread resets the session before searching.
        Logger.debug(TAG, "goToSelectSongOr ShowError " + musicManager.getSessionState());
        if (messageManager.handleBlockedThread(activity, thread)) return;
        if (musicManager.isMusicSessionActive()) {
            if (musicManager.hasConfidePartner() || musicManager.hasMusicPartner()) {
                if (threadType == 1) {
                    // group chat
                    removeSong(null, isShuffle);
                    return;
                } else if (threadType == 0) {
                    musicManager.resetSession();
                }
                if (isShuffle) activity.openSongSearchForUpload(1033, threadId);
                else activity.openSongSearch(1033, threadId);
            } else {
                // An active session with no partner asks for confirmation in one-to-one threads
                // and for media permission in groups. Other thread types go straight to search.
                if (threadType == 0) {
                    confirmSongChange(musicManager.getRoomId(), null, isShuffle);
                } else if (threadType == 1) {
                    requestMediaPermission(musicManager.getRoomId(), null, isShuffle);
                } else {
                    if (isShuffle) activity.openSongSearchForUpload(1033, threadId);
                    else activity.openSongSearch(1033, threadId);
                }
            }
        } else {
            if (isShuffle) activity.openSongSearchForUpload(1033, threadId);
            else activity.openSongSearch(1033, threadId);
        }
    }

    private void setPlayPauseIcon(boolean isPlay) {
        if (isPlay) {
            ivLinkPreview.setImageResource(R.drawable.ic_video_chat_pause);
        } else {
            ivLinkPreview.setImageResource(R.drawable.ic_video_chat_play);
        }
    }

    private void setInfoMsgVisible(boolean isVisible) {
        Logger.debug(TAG, "ThreadDetailAdapter show info msg");
        isInfoShown = isVisible;
        threadAdapter.setHighlighted(isVisible);
        refreshMessageAdapter();
    }

    /**
     * Needs at least one message in memory, because the vote count of the first one is passed as
     * the search bound and get(0) throws on an empty list.
     */
    private void searchOnDb(String query) {
        messages.size();
        int compareVoteCount = messages.get(0).getVoteCount();
        new MessageBusiness.SearchMessagesTask(threadId, compareVoteCount, query) {
            @Override
            protected void onPostExecute(SearchResult result) {
                super.onPostExecute(result);
                // fragment is destroyed
                if (getView() == null) return;
                lastVisibleIndex = 0;
                if (result != null) {
                    // With draftLoadState 1, a search result of fewer than 10 messages, or a null
                    // result, also triggers a forced load of newer messages. Any other result
                    // resets the state to 0.
                    if (draftLoadState == 1 && result.getMessages().size() < 10) {
                        //check to load new message for thread is bottom absolute
                        loadMoreOrDetail(true);
                    } else {
                        draftLoadState = 0;
                    }
                    thread.insertMessages(result.getMessages());
                    // The thread's merged list replaces the local reference, and the adapter is
                    // rebound to that same list.
                    messages = thread.getMessages();
                    threadAdapter.setMessages(messages);
                    Logger.debug(TAG, "doSearchOnDB: " + result.toString());
                    refreshMessageAdapter();
                    // The scroll to the top is posted 50 ms later, after the adapter refresh
                    // above.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToPosition(0);
                        }
                    }, 50L);
                } else {
                    ToastUtils.show(application, getString(R.string.cannot_find_message), Toast.LENGTH_SHORT);
                    if (draftLoadState == 1) {
                        //check to load new message for thread is bottom absolute
                        loadMoreOrDetail(true);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void acceptInviteMusic(ChatMessage chatMessage) {
        // The invite is updated locally before the accept message is sent. The status text uses
        // the short contact name and the summary uses the full one.
        musicManager = application.getChatDataManager();
        chatMessage.setAcceptedState(1);
        chatMessage.setStatusText(String.format(resources.getString(R.string.invite_share_music_accepted), TextHelper.getShortName(getContactDisplayName())));
        chatMessage.setSummary(String.format(resources.getString(R.string.invite_share_music_accepted), getContactDisplayName()));
        // Only thread type 0 cancels the pending room request, saves the invite and starts the
        // session itself. Other types hand the accepted message to the stranger session for the
        // owner number.
        if (threadType == 0) {
            musicManager.cancelRoomMusicRequest(thread);
            InviteMessageHelper.getInstance(application).saveMessage(chatMessage);
            musicManager.startMusicSession(chatMessage.getAddress(), contactNumber, chatMessage.getMediaModel(musicManager));
        } else {
            musicManager.onStrangerSessionAccepted(thread.getOwnerNumber(), chatMessage);
        }
        notifyChangeAndSetSelection();
        messageManager.sendAcceptMessage(chatMessage);
        activity.trackGaEvent(R.string.ga_category_invite_music, R.string.ga_accept_invite_music, R.string.ga_accept_invite_music);
    }

    public void handleMenuClick(int command) {
        // Command 1 only logs, 2 sends with type 1 and no message or content, and any other value
        // does nothing.
        switch (command) {
            case 0:
                activity.openThreadSettingsOnLoad();
                break;
            case 1:
                Logger.debug(TAG, "click 1");
                break;
            case 2:
                if (listener != null) listener.onMessageSend(thread, null, null, 1, false);
                break;
        }
    }

    @Override
    public void onForceRefresh() {
        clearSearchQuery();
        activity.setDrawersLocked(true);
    }

    @Override
    public void onApplicationDataChanged() {
        // Wrapped in runOnUiThread because it updates views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "----------PREFIX----------onContactChange");
                updateReadStatus();
                refreshDisplayName((String) null);
                updateHeaderView();
                refreshMessageAdapter();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Falls back to SMS only for a one-to-one, non-stranger thread whose startup is done and
        // whose account is connected while no network is available. Otherwise it sends normally,
        // then scrolls and updates the composer.
        if (threadType == 0 && !thread.isStranger() && application.getStartupHelper().isStartupDone() &&
                application.getAccountManager().isConnected() && !NetworkUtils.isNetworkAvailable(application)) {
            sendSmsMessage();
        } else {
            sendMessage();
            scrollToLastUnread();
            updateComposer();
        }
    }

    @Override
    public void onMediaResumed() {
        restoreMediaPlayback();
    }

    @Override
    public void onClearReplyClick() {
        Logger.info(TAG, "onClearReplyClick ->>");
    }

    @Override
    public void onOpenMenuClick() {
        activity.openOptionMenu();
    }

    /**
     * Returns before registering any listener when handler2 is null.
     */
    @Override
    public void onRefresh2() {
        Logger.info(TAG, "[perform] -  onDataReady");
        if (handler2 == null) return;
        messageManager.addMessageListener(ThreadDetailFragment.this);
        messageManager.addStringBoolListener(this);
        ListenerManager.getInstance().addContactListener(ThreadDetailFragment.this);
        handler2.post(new Runnable() {
            @Override
            public void run() {
                thread = messageManager.findThreadById(threadId);
                loadThreadName();
                if (!isQuotedTextMessage()) loadDraft();
                restoreLastScroll();
                refreshSendButton();
                updateHeaderView();
                ActionManager.getInstance(application).onNewMessage(thread);
            }
        });
        // These run synchronously, before the posted block above reassigns thread from threadId.
        if (pendingMessage2 != null && pendingMessage2.isSendPending()) {
            forwardMessage(pendingMessage2);
        }
        if (messageArray != null) {
            processMessageArray();
        }
    }

    @Override
    public void onReloadRequested() {
        reloadThread();
    }

    @Override
    public void onSyncComplete() {
        Logger.info(TAG, "onUpdateStateRoom");
    }

    @Override
    public void onTitleChanged(String title) {
        // The string is sent as the only element of an image list.
        ArrayList<String> list = new ArrayList<>();
        list.add(title);
        sendImages(list);
    }

    @Override
    public void onInfoToggle() {
        setInfoMsgVisible(!isInfoShown);
    }

    @Override
    public void onCountChanged(int type) {
        // Type 105 needs a network before the loading indicator is shown. Types 108 and 106 send
        // lixi, and other values are ignored.
        if (type == 105) {
            if (!NetworkUtils.isNetworkAvailable(application)) {
                activity.showMessage(R.string.error_internet_disconnect);
                return;
            }
            activity.showLoading(null, R.string.waiting);
            FortuneHelper fortuneHelper = FortuneHelper.getInstance(application);
            fortuneHelper.getFortune(contactNumber, contactManager.getFormattedNumber(contactNumber), new FortuneHelper.FortuneCallback() {
                @Override
                public void onSuccess(String url, String fortune) {
                    activity.hideLoading();
                    shareImage(url, fortune);
                }

                @Override
                public void onError(int errorCode) {
                    activity.hideLoading();
                    activity.showMessage(R.string.e601_error_but_undefined);
                }
            });
        } else if (type == 108) {
            ArrayList<String> listContact = new ArrayList<>();
            switch (threadType) {
                // For thread type 0 the contact number is added in every branch. For groups, every
                // member except the own number is added. Other thread types show an error and
                // stop.
                case 0:
                    if (contactManager.getContactInfo(contactNumber) != null) {
                        //truong hop contact
                        listContact.add(contactNumber);
                    } else if (contactManager.getStrangerInfo(contactNumber) != null) {
                        //truong hop stranger
                        listContact.add(contactNumber);
                    } else {
                        // truong hop khac
                        listContact.add(contactNumber);
                    }
                    break;
                case 1:
                    ArrayList<String> members = thread.getMembers(application);
                    if (members != null && !members.isEmpty()) {
                        for (String num : members) {
                            if (!num.equals(application.getAccountManager().getNumber()))
                                listContact.add(num);
                        }
                    }
                    break;
                default:
                    activity.showMessage(R.string.e601_error_but_undefined);
                    return;
            }
            // A group with no other members ends here with an error.
            if (listContact.isEmpty()) {
                activity.showMessage(R.string.e601_error_but_undefined);
            } else {
                LixiSender.getInstance(application).sendLixiToContacts(activity, listContact, threadId);
            }
        } else if (type == 106) {
            LixiSender.getInstance(application).sendLixi(activity, contactNumber, getContactDisplayName());
        }
    }

    @Override
    public void onItemCancel(ChatMessage entry) {
        showSenderInfo(entry);
    }

    @Override
    public void onItemConfirm(ChatMessage entry) {
        Logger.info(TAG, "onAcceptMusicGroupClick");
        musicManager = application.getChatDataManager();
        if (messageManager.handleBlockedThread(activity, thread)) return;
        // Checks run in this order: a playing confide partner removes the song, music status 7
        // reports the group as gone, an active session without a partner asks for permission, and
        // anything else accepts.
        if (musicManager.isConfidePartnerPlaying(thread.getOwnerNumber())) {
            removeSong(entry, false);
        } else if (entry.getMusicStatus() == 7) {
            activity.showMessage(R.string.music_group_no_longer_exist);
        } else if (musicManager.isMusicSessionActive() && !musicManager.hasConfidePartner() && !musicManager.hasMusicPartner()) {
            requestMediaPermission(musicManager.getRoomId(), entry, false);
        } else {
            acceptInviteMusic(entry);
        }
    }

    @Override
    public void onItemDismiss(ChatMessage entry) {
        MediaModel mediaModel = entry.getMediaModel(application.getChatDataManager());
        // Shares the media URL to Facebook; a message with no media model shows the generic error.
        if (mediaModel == null) {
            activity.showMessage(R.string.e601_error_but_undefined);
        } else {
            facebookHelper.shareLinkContent(activity, activity.getCallbackManager(), mediaModel.getUrl(), null, null, null, null);
        }
    }

    @Override
    public void onItemExpand(ChatMessage message) {
        Logger.debug(TAG, "textContentClickCallBack");
        // Xử lý mở rộng message text.
        if (threadManager.isFeatureEnabled() && message.getType() == MessageConstants.MessageType.text && message.getDirection() == MessageConstants.MessageDirection.received && (threadType == 0 || threadType == 1)) {
            message.setExpanded(!message.isExpanded());
            refreshMessageAdapter();
        }
    }

    @Override
    public void onIntChanged(final int unReadMessages) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list height comes from the argument. It subtracts unReadCount when the audio
                // player is visible, otherwise the bottom panel height when that panel is visible,
                // never both. With 1200 and a visible 150 px panel, the list gets 1050.
                listHeight = unReadMessages;
                Logger.info(TAG, "onChangeListMessageSize: " + listHeight);
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                if (audioPlayerView.getVisibility() != View.GONE) {
                    listHeight = listHeight - unReadCount;
                } else if (bottomPanel.getVisibility() != View.GONE) {
                    listHeight = listHeight - bottomPanelHeight;
                }
                params.height = listHeight;
                listView.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onResponseLeaveRoom() {
        Logger.debug(TAG, "onResponseLeaveRoomChat");
        activity.hideLoading();
        // The thread is marked left before it is removed locally, and the chat closes last.
        messageManager.markLeft(thread);
        messageManager.removeThreadLocally(thread);
        activity.exitChat();
    }
}
