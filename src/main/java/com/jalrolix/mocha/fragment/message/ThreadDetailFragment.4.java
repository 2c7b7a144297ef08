package com.jalrolix.mocha.fragment.message;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import app.call.AccountManager;
import app.call.ActionManager;
import app.call.AppSettings;
import app.call.AvatarLoader;
import app.call.BlockManager;
import app.call.ConfigListenerHost;
import app.call.ContactManager;
import app.call.MessageBusiness;
import app.call.NetworkManager;
import app.call.OfficialAccountManager;
import app.call.SettingsManager;
import app.call.StrangerMusicManager;
import app.call.request.StoreCallback;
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
import app.player.MusicPlayer;
import app.player.PlayerHelper;
import app.shop.ShopManager;
import app.util.ActionHandler;
import c.g.b.menu.Logger;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.adapter.GridAdapter;
import com.jalrolix.mocha.adapter.TagAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.KeyguardGoneReceiver;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.MessageListWrapper;
import com.jalrolix.mocha.database.model.NonContact;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.NotificationData;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.LogUploader;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.ReportStatus;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.action.InAppFreeSmsManager;
import com.jalrolix.mocha.helper.action.InviteFriendHelper;
import com.jalrolix.mocha.helper.facebook.FacebookHelper;
import com.jalrolix.mocha.helper.messaging.TypingManager;
import com.jalrolix.mocha.helper.voicemail.VoicemailPlayer;
import com.jalrolix.mocha.ui.ChatKeyboardController;
import com.jalrolix.mocha.ui.CusRelativeLayout;
import com.jalrolix.mocha.ui.SearchPanel;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.tokenautocomplete.TokenAutoComplete;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat screen for one thread. The host must be a ChatActivity that implements ChatActionListener.
 * Services are taken from the application in onAttach, arguments are read in onCreate, and the
 * views and listeners are built in onCreateView.
 */
public class ThreadDetailFragment extends Fragment implements
        GridAdapter.GridListener, MediaPickerListener,
        MessageEventListener, OnRequestFailureListener,
        OnViewObjectListener, FeedItemListener, ConversationListener,
        TabListener, StringBoolListener, OnRefreshListener,
        ListActionCallback, ScrollEdgeListener, ForceRefreshListener,
        IntChangeListener, MusicPlayer.PlayerListener, OnBackPressedListener,
        NetworkUtils.NetworkListener,
        StrangerMusicManager.SessionListener, ActionHandler.ActionListener,
        OfficialAccountManager.OfficialListener,
        View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        TypingManager.TypingListener, MediaPlayer.OnErrorListener, TagMocha.OnClickTag,
        ConfigListenerHost.CallEventData, ContactNameResolver.NameListener, ContactNameResolver.ResolveListener,
        SearchPanel.SearchPanelListener {
    public final static String TAG = ThreadDetailFragment.class
            .getSimpleName();
    private static int MESSAGE_TIMEOUT = 3000;
    private String contactNumber;
    private FacebookHelper facebookHelper;
    private View bottomPanel;
    private String contactName;
    private ChatKeyboardController keyboardController;
    private View mediaControlLayout;
    private VideoView videoView;
    private String avatarPath;
    private int threadId;
    private TypingManager typingManager;
    private long lastUpdateTime;
    private int threadType;
    private int threadMode;
    private ImageView avatarImage;
    private ProgressBar loadingProgress;
    private int scrollOffset;
    private NotificationData cachedMedia;
    private ShopManager shopManager;
    private boolean hasMoreTop;
    private String draftText;
    private View recordView;
    private StrangerMusicManager musicManager;
    private View bottomBar;
    private int playbackPosition;
    private View emptyView2;
    private View threadDetailView;
    private VoicemailPlayer fileOpener;
    private SharedPreferences preferences;
    private TagAdapter tagAdapter;
    private ChatActionListener listener;
    private View emptyView3;
    private OnRequestFailureListener chatListener;
    private int keyboardHeight;
    private TextView alertStrangerBlockLabel;
    private ThreadModel thread;
    private NetworkManager networkManager;
    private ImageView attachButton;
    private ApplicationController application;
    private KeyguardGoneReceiver keyguardGoneReceiver;
    private ImageView ivLinkImage;
    private MessageBusiness messageManager;
    private SettingsManager settingsManager;
    private AccountManager accountManager;
    private ImageView avatarBackground;
    private ChatMessage pendingMessage2;
    private boolean hasPendingMessage2;
    private AppSettings accountInfo;
    private PlayerHelper playerHelper;
    private AvatarLoader avatarLoader;
    private boolean isReadOnly;
    private ContactManager contactManager;
    private CountDownTimer hideTimer;
    private BlockManager blockManager;
    private CountDownTimer pinTimer;
    private OfficialAccountManager officialAccountManager;
    private MessageListWrapper messageArray;
    private ChatActivity activity;
    private Resources resources;
    private LinearLayout alertStrangerBlockView;
    private View contentView;
    /**
     * A copy-on-write list, so iterating it never throws on concurrent changes and sees the
     * contents as they were when iteration began.
     */
    private CopyOnWriteArrayList<ChatMessage> messages;
    private MultiLineEdittextTag inputEditText;
    private CusRelativeLayout rootLayout;
    private int chatOption;
    private TextView titleView;
    private OfficialPage officerAccount;
    private int firstVisiblePosition;
    private String currentKeyword;
    private Handler handler;
    private TextView statusView;
    private String myNumber;
    private ChatMessage selectedMessage;
    private String abStatus;
    private BaseHelper shareHelper;
    private boolean isKeyboardShown = false;
    private boolean hasPendingMessage = false;
    private boolean isFirstResume = false;
    private ArrayList<StickerItem> pendingMessages = new ArrayList<>();
    boolean isLoadingMessage = false;
    boolean isScrolledToBottom = false;
    private boolean hasNoMoreMessages = false;
    private int unreadCount = 0;
    private boolean isRoomJoined = false;
    public boolean isMuted = false;
    /**
     * Posted from onCreateView with a 2 second delay.
     */
    private Runnable hideKeyboardTask = new Runnable() {
        @Override
        public void run() {
            hideKeyboard();
        }
    };

    /**
     * Callbacks the host activity must implement. onAttach enforces this with a cast.
     */
    public interface ChatActionListener {

        void onPhoneAction(String phoneNumber);

        void onChangeMode(int mode, int isGroup, String ownerNumber);

        void onOpenEntity(ContactInfo2 threadNumber, String keyword, String entryId);

        void onThreadUpdated(ThreadModel threadModel);

        void onMessageSend(ThreadModel thread, ChatMessage message, String threadName, int chatMode, boolean callable);

        void onInviteFriends(ArrayList<String> listExit, ThreadModel thread);

        void onOpenProfile(String number);

        void onAddContact(String number, String name);

        void onOpenContactProfile(String number);

        void onSearchText(String keyword);

        void onMessageAccept(ChatMessage message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreate, so a saved state overrides the id, group type, message and
        // message array that onCreate read from the arguments. The source screen id is not saved
        // and keeps its argument value.
        if (savedInstanceState != null) {
            threadId = savedInstanceState.getInt("id");
            threadType = savedInstanceState.getInt("THREAD_IS_GROUP");
            pendingMessage2 = (ChatMessage) savedInstanceState.getSerializable("reeng_message");
            messageArray = (MessageListWrapper) savedInstanceState.getSerializable("array_message");
            abStatus = savedInstanceState.getString("ab_status");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.i(TAG, "--------------------------Attach");
        // The host must be a ChatActivity. Any other activity fails on this cast with a
        // ClassCastException before the listener check below is reached.
        this.activity = (ChatActivity) activity;
        application = (ApplicationController) this.activity.getApplicationContext();
        networkManager = application.getNetworkManager();
        messageManager = application.getMessageManager();
        musicManager = application.getChatDataManager();
        shopManager = ShopManager.getInstance(application);
        accountManager = application.getAccountManager();
        avatarLoader = application.getAvatarLoader();
        contactManager = application.getPhoneBook();
        settingsManager = application.getSettingsManager();
        accountInfo = AppSettings.getInstance(application);
        blockManager = application.getBlockManager();
        officialAccountManager = application.getOfficialAccountManager();
        myNumber = accountManager.getJidNumber();
        chatListener = this;
        resources = this.activity.getResources();
        shareHelper = new BaseHelper(this.activity);
        facebookHelper = new FacebookHelper(this.activity);
        // Preferences are fetched once and kept when the fragment attaches again.
        if (preferences == null) {
            preferences = this.activity.getSharedPreferences(
                    "com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        }
        // The host is also expected to implement ChatActionListener. The rethrow stops the attach
        // from finishing without a listener.
        try {
            listener = (ChatActionListener) activity;
        } catch (ClassCastException e) {
            Logger.e(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // The translation language falls back to the account language when none has been stored.
        String language = accountManager.getLanguage();
        currentKeyword = preferences.getString(
                "PREF_LANGUAGE_TRANSLATE_SELECTED", language);
        Logger.i(TAG, "end onAttach");
    }

    @Override
    public void onClick(View v) {
        // Every click first closes the tag drop-down, whichever view was tapped.
        if (inputEditText != null)
            inputEditText.dismissDropDown();
        switch (v.getId()) {
            case R.id.add_contact_button:
                if (listener != null)
                    listener.onAddContact(contactNumber, null);
                break;
            case R.id.btn_footer_accept_stranger: {
                // Accepting applies only to a one-to-one stranger thread from another app whose
                // request is still not accepted. Every other case ignores the tap.
                if (thread.getThreadType() == 0 && thread.isStranger()) {
                    ContactInfo2 stranger = thread.getExtraInfo();
                    if (stranger != null && stranger.getType() ==
                            ContactInfo2.ContactType.other_app_stranger) {
                        if (stranger.getStatus() == ContactInfo2.AcceptStatus.not_accept) {
                            activity.showProgressDialog(null, resources.getString(R.string.waiting));
                            // Both outcomes hide the progress dialog. Only success goes on to
                            // onStrangerAccepted.
                            StoreCallback responseListener = new StoreCallback() {
                                @Override
                                public void onResponse() {
                                    activity.hideProgressDialog();
                                    onStrangerAccepted();
                                }

                                @Override
                                public void onError(int errorCode) {
                                    activity.hideProgressDialog();
                                    activity.showToast(resources.getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);
                                }
                            };
                            application.getSchedulerHelper().acceptStrangerRequest(stranger.getJid(), stranger.getName(), responseListener);
                        }
                    }
                }
            }
            break;
            case R.id.chat_bar_alert_stranger_block:
                // This toggles the block state of contactNumber. Both directions pass the same "1"
                // as the second argument.
                if (!blockManager.isBlocked(contactNumber)) {

                    blockOrUnblockUser(true, "1");
                } else {
                    blockOrUnblockUser(false, "1");
                }
                break;
            case R.id.chat_bar_alert_stranger_chat:
                messageManager.acceptStranger(thread);
                showStrangerChat();
                refreshMessageAdapter();
                break;
            case R.id.img_profile_avatar: {
                Contact phone = contactManager.getContact(contactNumber);
                NonContact nonContact = contactManager.getNonContact(contactNumber);
                String avatarUrl = null;
                String externalAvatar = null;
                ContactInfo2 extraInfo = thread.getExtraInfo();
                // Avatar precedence works like this. A stranger from another app uses its external
                // avatar. Any other stranger prefers a non-contact in state 1, then its extra
                // info. A registered contact uses its own avatar. A number not in contacts falls
                // back to a non-contact in state 1. A contact that exists but is not registered
                // gets no URL.
                if (thread.isStranger()) {
                    if (extraInfo != null) {
                        if (extraInfo.getType() == ContactInfo2.ContactType.other_app_stranger) {
                            externalAvatar = extraInfo.getAvatar();
                        } else {
                            if (nonContact != null && nonContact.getState() == 1) {
                                avatarUrl = nonContact.getAvatar();
                            } else {
                                avatarUrl = extraInfo.getAvatar();
                            }
                        }
                    } else {
                        if (nonContact != null && nonContact.getState() == 1)
                            avatarUrl = nonContact.getAvatar();
                    }
                } else {
                    if (phone != null && phone.isRegistered()) {
                        avatarUrl = phone.getAvatar();
                    } else {
                        if (phone == null) { // not in contacts
                            if (nonContact != null && nonContact.getState() == 1)
                                avatarUrl = nonContact.getAvatar();
                        }
                    }
                }
                // Loading is skipped when neither URL was found, so the current avatar stays.
                if (!TextUtils.isEmpty(avatarUrl) || !TextUtils.isEmpty(externalAvatar)) {
                    application.getAvatarLoader().loadAvatar(contactNumber, avatarUrl, getAvatarSize(), externalAvatar, avatarPath);
                }
            }
            break;
            case R.id.img_close_pin:
                // hasPendingMessage2 picks the branch. When it is set, closing acts on the
                // thread's pinned draft detail. When it is not, the cached notification bar is
                // hidden and the notification goes to the startup helper.
                if (hasPendingMessage2) {
                    if (thread.getDraftDetail() != null
                            && !TextUtils.isEmpty(thread.getDraftDetail().getContent())) {
                        // A deep-link pin is cleared at once. Message and vote pins need
                        // confirmation, and in group mode only an admin may remove them. Other
                        // types, or an empty draft, do nothing.
                        if (thread.getDraftDetail().getType() == NotificationData.NotificationKind.TYPE_DEEPLINK.VALUE) {
                            thread.createDraftDetail("");
                            messageManager.updateThread(thread);
                            emptyView3.setVisibility(View.GONE);
                        } else if (thread.getDraftDetail().getType() == NotificationData.NotificationKind.TYPE_MESSAGE.VALUE
                                || thread.getDraftDetail().getType() == NotificationData.NotificationKind.TYPE_VOTE.VALUE) {
                            if (thread.isGroupMode() && !thread.isAdmin()) {
                                activity.showToastRes(R.string.toast_pin_message_only_admin);
                            } else {
                                ConfirmDialog confirmDialog = new ConfirmDialog(activity, true);
                                confirmDialog.setMessage(resources.getString(R.string.message_confirm_delete_pin_message));
                                confirmDialog.setPositiveText(resources.getString(R.string.ok));
                                confirmDialog.setNegativeText(resources.getString(R.string.cancel));
                                confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
                                    @Override
                                    public void onResult(Object result) {
                                        // The type is read again when the dialog is confirmed. A
                                        // vote pin is passed to loadPollResult with its target and
                                        // is not cleared here.
                                        if (thread.getDraftDetail().getType() == NotificationData.NotificationKind.TYPE_VOTE.VALUE) {
                                            loadPollResult(0, thread.getDraftDetail().getTarget(), null);
                                        } else {
                                            messageManager.unpinMessage(thread, null, (BaseSlidingFragmentActivity) activity, true);
                                            thread.createDraftDetail("");
                                            emptyView3.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                confirmDialog.show();
                            }
                        }
                    }
                } else {
                    if (cachedMedia != null) {
                        setPinBarVisible(false);
                        application.getStartupHelper().handleNotification(cachedMedia);
                    }
                }

                break;

            case R.id.img_close_video: {
                resetVideoPlayer();
            }
            break;

            // Each sticker slot checks the list size before reading its index, so a missing
            // suggestion shows an error toast instead of throwing. The tracking event is sent
            // either way.
            case R.id.sticker_1:
                if (pendingMessages.size() < 1)
                    activity.showToastRes(R.string.e601_error_but_undefined);
                else
                    showPreview(pendingMessages.get(0));
                activity.trackEvent(threadMode, R.string.ga_action_suggest_stranger_sticker, "sticker1");
                break;
            case R.id.sticker_2:
                if (pendingMessages.size() < 2)
                    activity.showToastRes(R.string.e601_error_but_undefined);
                else
                    showPreview(pendingMessages.get(1));
                activity.trackEvent(threadMode, R.string.ga_action_suggest_stranger_sticker, "sticker2");
                break;
            case R.id.sticker_3:
                if (pendingMessages.size() < 3)
                    activity.showToastRes(R.string.e601_error_but_undefined);
                else
                    showPreview(pendingMessages.get(2));
                activity.trackEvent(threadMode, R.string.ga_action_suggest_stranger_sticker, "sticker3");
                break;
            case R.id.ab_back_layout:
                // The chat is exited at once only when showExitRoomDialog returns false.
                if (!showExitRoomDialog())
                    activity.exitChat();
                break;
            case R.id.ab_profile_chat_layout:
                // Type 0 opens a profile. It prefers the saved contact, then a stranger's extra
                // info, then the bare number. Types 1 and 4 open thread settings. Any other type
                // ignores the tap.
                if (threadType == 0) {
                    String phoneNumber = contactNumber;
                    Contact contact = contactManager.getContact(phoneNumber);
                    if (contact != null) {
                        listener.onOpenContactProfile(contact.getNumber());
                    } else if (thread != null && thread.isStranger() && thread.getExtraInfo() != null) {
                        listener.onOpenEntity(thread.getExtraInfo(), null, null);
                    } else {
                        listener.onOpenProfile(phoneNumber);
                    }
                } else if (threadType == 1) {
                    activity.openThreadSettings();
                } else if (threadType == 4) {
                    activity.openThreadSettings();
                }
                break;
            case R.id.ivClose:
                hideVideoPanel();
                break;
            case R.id.tvTryNow:
                hideVideoPanel();
                startTrial();
                break;
            case R.id.message_menu_add_friend:
                if (listener != null) {
                    ArrayList<String> ids = thread.getPhoneNumbers();
                    listener.onInviteFriends(ids, thread);
                }
                break;
            case R.id.message_menu_call:
                // A stranger thread gets a toast and no voice call.
                if (thread.isStranger()) {
                    activity.showToast("t\u00e2m s\u1ef1", Toast.LENGTH_LONG);
                } else {
                    application.getCloudManager().startCall(activity, thread, true);
                }
                break;
            case R.id.message_menu_video_call:
                application.getCloudManager().startVideoCall(activity, thread, true);
                break;
            case R.id.message_menu_attach:
                activity.showAttachMenu();
                break;
            case R.id.layout_header_invite_friend:
                ArrayList<String> dataItems = new ArrayList<>();
                dataItems.add(contactNumber);
                InviteFriendHelper.getInstance().sendInviteSms(application, activity, dataItems, false);
                break;
            case R.id.layout_notify_share_music:
                goToSelectSongOrShowError(false);
                break;
            case R.id.layout_more_msg_unread:
                jumpToFirstUnread();
                scrollToLastUnread();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayPauseIcon(false);
        thread.setUnreadNumber(0);
        // The position goes back to 0, so the next play starts from the beginning.
        playbackPosition = 0;
        mediaControlLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.i(TAG, "onConfigurationChanged ");
        super.onConfigurationChanged(newConfig);

        // The keyboard controller is given this handler, so it is created on the main looper if it
        // was not set earlier.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // On every configuration change, open dialogs are closed and queued ones are dropped
        // before the keyboard reacts to the new configuration.
        DialogHelper.getInstance().hideAll();
        DialogHelper.getInstance().clearQueue();

        keyboardController.onConfigChanged(newConfig, handler);

        // The landscape branch needs hasNoMoreMessages to be false, and the portrait branch needs
        // it to be true. Both also need an existing video view and a visible bottom panel.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (videoView != null &&
                        bottomPanel.getVisibility() == View.VISIBLE &&
                        !hasNoMoreMessages) {

                    showLandscapeVideo();
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (videoView != null &&
                        bottomPanel.getVisibility() == View.VISIBLE &&
                        hasNoMoreMessages) {
                    showPortraitVideo();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        Bundle arg = getArguments();
        if (arg != null) {
            threadId = arg.getInt("id");
            threadType = arg.getInt("THREAD_IS_GROUP");
            pendingMessage2 = (ChatMessage) arg.getSerializable("reeng_message");
            messageArray = (MessageListWrapper) arg.getSerializable("array_message");
            chatOption = arg.getInt("src_screen_id");
        }
        // This is called here and again in onCreateView when data is ready.
        loadThreadName();
        threadMode = R.string.ga_category_chat_screen;
        activity.setFilePickerListener(this);
        // Type 3 threads always start with hasPendingMessage false, whatever the account setting
        // is.
        hasPendingMessage = accountInfo.isEnabled();
        if (threadType == 3) {
            hasPendingMessage = false;
        }
        fileOpener = new VoicemailPlayer(application);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long time = System.currentTimeMillis();
        long start;
        long drawTime = System.currentTimeMillis();
        hasMoreTop = true;
        start = System.currentTimeMillis();
        rootLayout = (CusRelativeLayout) inflater.inflate(R.layout.fragment_thread_detail, container, false);
        Logger.i(TAG, "--------------------------[perform] - inflater take " + (System.currentTimeMillis() - start));

        start = System.currentTimeMillis();
        findComponentViews(rootLayout, inflater, container);
        Logger.i(TAG, "--------------------------[perform] - findComponentViews take " + (System.currentTimeMillis() - start) + "ms");

        start = System.currentTimeMillis();
        initMessageAdapter();
        initSelectionState();
        initStickerPreview();
        initEmoticonDialog();
        Logger.i(TAG, "--------------------------[perform] - setAdapter --- initWindowShaker take " + (System.currentTimeMillis() - start) + "ms");
        start = System.currentTimeMillis();
        typingManager = new TypingManager(application);
        initKeyboard(rootLayout);
        keyboardController.initListeners();
        Logger.i(TAG, "--------------------------[perform] - initKeyboardController take " + (System.currentTimeMillis() - start) + "ms");

        start = System.currentTimeMillis();
        // The thread, tag adapter, draft, thread view and header are set up only when application
        // data is ready. Otherwise the thread is not assigned here, but the listeners below are
        // still registered.
        if (application.isDataReady()) {
            thread = messageManager.getThreadById(threadId);
            if (thread != null && thread.getThreadMode() == -1) {
                messageManager.refreshThreadState(thread);
            }
            tagAdapter = new TagAdapter(application, isWaitingForRoom(), inputEditText);
            inputEditText.setAdapter(tagAdapter);
            // A threshold of 0 lets the tag drop-down open before any character is typed.
            inputEditText.setThreshold(0);
            tagAdapter.setOnChangeItemListener(new TokenAutoComplete.ChangeItemListener() {
                @Override
                public void onItemCountChanged(int count) {
                    Logger.d(TAG, "onChangeItem: " + count);
                    // With more than two items, the drop-down height is capped at
                    // max_height_drop_down_tag. Two or fewer items wrap their content.
                    if (count > 2) {
                        int max_height = resources.getDimensionPixelOffset(R.dimen.max_height_drop_down_tag);
                        inputEditText.setDropDownHeight(max_height);
                    } else {
                        inputEditText.setDropDownHeight(ListPopupWindow.WRAP_CONTENT);
                    }
                }
            });

            inputEditText.setDropDownWidth(application.getScreenWidth());
            inputEditText.setDropDownBackgroundResource(R.color.white);

            loadThreadName();
            setupTagAdapter();
            keyboardController.setReadOnly(isReadOnly);

            // The saved draft is loaded only when no quoted text message is in place.
            if (!isQuotedTextMessage()) {
                loadDraft();
            }
            setupThreadView();
            // Type 3 looks up the official page by the thread's owner number. Type 0 checks the
            // in-app free SMS popup for contactNumber.
            if (threadType == 3) {
                officerAccount = officialAccountManager.getOfficialPage(thread.getOwnerNumber());
            } else if (threadType == 0) {
                InAppFreeSmsManager.getInstance(application).checkInAppPopup(getFragmentManager(), activity, contactNumber);
            }
            updateHeaderView();
            ActionManager.getInstance(application).onNewMessage(thread);
        }
        if (threadType == 3) {
            TextHelper.getInstance().init(application);
        }
        MusicPlayer.addListener(this);
        ListenerManager.getInstance().addListener((ConversationListener) this);
        ListenerManager.getInstance().addListener((ConfigListenerHost.CallEventData) this);
        ListenerManager.getInstance().addListener((ContactNameResolver.ResolveListener) this);
        NetworkUtils.setListener(this);
        registerListeners();

        // Hides the keyboard 2 seconds after the view is built.
        contentView.postDelayed(hideKeyboardTask, 2000L);
        // Message loading is posted 50 ms later, so it runs after onCreateView has returned. Any
        // exception from loading is swallowed, so a failed load leaves the list as it is instead
        // of crashing.
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    application.getMessageManager().loadMessages(messages, thread);
                } catch (Exception ignored) {
                }
            }
        }, 50L);

        // Total build time is measured from drawTime. start is reset before each phase, so each
        // earlier log shows that phase alone.
        time = System.currentTimeMillis() - drawTime;
        Logger.i(TAG, "--------------------------[perform] - finish onCreateView " + time + "ms");

        LogUploader.getInstance(application).insertLog("CHAT_DRAW_VIEW",
                String.valueOf(time), String.valueOf(drawTime), ReportStatus.SUCCESS.getValue());

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
        // Both timers are cancelled and cleared so that no tick runs on a destroyed fragment.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (pinTimer != null) {
            pinTimer.cancel();
            pinTimer = null;
        }
        // Clears the listener that onCreateView set with NetworkUtils.setListener.
        NetworkUtils.setListener((NetworkUtils.NetworkListener) null);
        super.onDestroy();
    }
}
