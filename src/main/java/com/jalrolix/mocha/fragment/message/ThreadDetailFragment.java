package com.jalrolix.mocha.fragment.message;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import api.request.DataListener;
import app.api.response.ApiResponse;
import app.call.AccountManager2;
import app.call.ActionManager;
import app.call.AppSettings;
import app.call.AvatarLoader;
import app.call.CallSignalHelper;
import app.call.ServerConfig.ConfigListener;
import app.call.PhoneBook;
import app.call.FeedManager;
import app.call.MessageBusiness;
import app.call.ServerConfig;
import app.call.PaymentManager;
import app.call.PresenceSubscriptionManager;
import app.call.BlockedNumberList;
import app.call.ScreenStateManager;
import app.platform.core.call.GroupManager;
import app.call.StickerManager;
import app.call.StrangerMusicManager;
import app.call.ThreadInfoHelper;
import app.call.PageCallbacks;
import app.call.request.StoreCallback;
import app.core.base.listener.XmppConnectionListener;
import app.core.base.request.task.DownloadStickerTask;
import app.game.http.HttpCallback;
import app.listener.ContactChangeListener;
import app.listener.FeedItemListener;
import app.listener.ForceRefreshListener;
import app.listener.IntChangeListener;
import app.listener.ChatFooterListener;
import app.listener.MediaPickerListener;
import app.listener.MessageEventListener;
import app.listener.OnBackPressedListener;
import app.listener.LoadDataListener;
import app.listener.SmartTextClickListener;
import app.listener.OnViewObjectListener;
import app.listener.ScrollEdgeListener;
import app.listener.StringBoolListener;
import app.menu.MediaPlayerView;
import app.model.message.MessageConstants;
import app.network.xmpp.XmppManager;
import app.notification.NotificationHelper;
import app.player.ActivityHelper;
import app.player.MusicPlayer;
import app.tabvideo.bridge.ScreenUtils;
import c.g.b.menu.AppEventHelper;
import c.g.b.menu.Logger;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.PollActivity;
import com.jalrolix.mocha.activity.PreviewImageActivity;
import com.jalrolix.mocha.activity.StickerActivity;
import com.jalrolix.mocha.adapter.GridAdapter;
import com.jalrolix.mocha.adapter.MessageListAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.KeyguardGoneReceiver;
import com.jalrolix.mocha.database.model.BlockedUser;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.DocumentItem;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.MessageListWrapper;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ThreadSnapshot;
import com.jalrolix.mocha.database.model.conversation.ConversationInfo;
import com.jalrolix.mocha.database.model.extra.SearchResult;
import com.jalrolix.mocha.database.model.message.FileMessage;
import com.jalrolix.mocha.database.model.message.ImageMessage;
import com.jalrolix.mocha.database.model.message.NotificationData;
import com.jalrolix.mocha.database.model.message.ReplyMessage;
import com.jalrolix.mocha.database.model.message.ShareContactMessage;
import com.jalrolix.mocha.database.model.message.ShareLocationMessage;
import com.jalrolix.mocha.database.model.message.ShareVideoMessage;
import com.jalrolix.mocha.database.model.message.SnapshotMessage;
import com.jalrolix.mocha.database.model.message.TextMessage;
import com.jalrolix.mocha.database.model.message.VoiceStickerMessage;
import com.jalrolix.mocha.database.model.message.VoicemailMessage;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.database.model.popup.IntroPopup;
import com.jalrolix.mocha.database.model.popup.IntroPopupItem;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.DeviceUtils;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.LocationHelper;
import com.jalrolix.mocha.helper.LogUploader;
import com.jalrolix.mocha.helper.MessageConfirmHelper;
import com.jalrolix.mocha.helper.MessageHelper;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.ReportStatus;
import com.jalrolix.mocha.helper.SavedMessageHelper;
import com.jalrolix.mocha.helper.TagHelper;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.TitleHelper;
import com.jalrolix.mocha.helper.action.ActionHelper;
import com.jalrolix.mocha.helper.action.ContactManager;
import com.jalrolix.mocha.helper.action.CrbtGiftHelper;
import com.jalrolix.mocha.helper.action.InAppFreeSmsManager;
import com.jalrolix.mocha.helper.action.InviteFriendHelper;
import com.jalrolix.mocha.helper.action.OfficialPageHelper;
import com.jalrolix.mocha.helper.action.PollHelper;
import com.jalrolix.mocha.helper.action.ReportHelper;
import com.jalrolix.mocha.helper.action.ShareSender;
import com.jalrolix.mocha.helper.emoticon.EmoticonCache;
import com.jalrolix.mocha.helper.emoticon.EmoticonRepository;
import com.jalrolix.mocha.helper.facebook.FacebookHelper;
import com.jalrolix.mocha.helper.image.ImageHelper;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.helper.messaging.CountDownManager;
import com.jalrolix.mocha.helper.messaging.LixiSender;
import com.jalrolix.mocha.helper.messaging.PacketIdGenerator;
import com.jalrolix.mocha.helper.messaging.SpamRoomLock;
import com.jalrolix.mocha.helper.messaging.TypingManager;
import com.jalrolix.mocha.helper.messaging.ViewIdRegistry;
import com.jalrolix.mocha.helper.model.MessageOptions;
import com.jalrolix.mocha.helper.request.RequestCallbacks;
import com.jalrolix.mocha.helper.sticker.StickerPlayer;
import com.jalrolix.mocha.helper.video.VideoUploadInfo;
import com.jalrolix.mocha.helper.voicemail.VoicemailPlayer;
import com.jalrolix.mocha.module.keeng.widget.floatingView.MusicFloatingView;
import com.jalrolix.mocha.module.share.ShareContentBusiness;
import com.jalrolix.mocha.module.u_point.api.UpointApi;
import com.jalrolix.mocha.module.u_point.dialog.OtpListener;
import com.jalrolix.mocha.module.u_point.dialog.UpointOtpDialog;
import com.jalrolix.mocha.ui.ChatKeyboardController;
import com.jalrolix.mocha.ui.ContextMenuDialog;
import com.jalrolix.mocha.ui.CusKeyboardWidget;
import com.jalrolix.mocha.ui.CusRelativeLayout;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ItemMenuPopup;
import com.jalrolix.mocha.ui.MessageActionDialog;
import com.jalrolix.mocha.ui.MessageMenuPopup;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.SmartText;
import com.jalrolix.mocha.ui.ZodiacShareDialog;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.OpenGiftDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.dialog.SearchDialog;
import com.jalrolix.mocha.ui.emoticon.EmoticonDialog;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.popup.PopupIntro;
import com.jalrolix.mocha.ui.tabvideo.service.VideoService;
import com.jalrolix.mocha.ui.tokenautocomplete.BaseTagAdapter;
import com.natcom.superapp.R;
import com.obritec.sdk.BplusSdk;
import com.obritec.sdk.ResultListener;
import core.app.base.business.ResendHelper;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import org.jivesoftware.smack.x.z;
import org.json.JSONException;
import org.json.JSONObject;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifDrawableInit;








/**
 * Chat screen for one thread. The host must be a ChatActivity that implements ChatActionListener.
 * Services are taken from the application in onAttach, arguments are read in onCreate, and the
 * views and listeners are built in onCreateView.
 */
public class ThreadDetailFragment extends Fragment implements MediaPickerListener, MessageEventListener,
        SmartTextClickListener, OnViewObjectListener, FeedItemListener, ContactChangeListener,
        StringBoolListener, LoadDataListener, ChatFooterListener, ScrollEdgeListener, ForceRefreshListener,
        IntChangeListener, MusicPlayer.PlayerListener, OnBackPressedListener, NetworkUtils.NetworkListener,
        StrangerMusicManager.SessionListener, View.OnClickListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, TypingManager.TypingListener,
        TagMocha.OnClickTag, ConfigListener, GridAdapter.GridListener, XmppConnectionListener,
        KeyguardGoneReceiver.KeyguardGoneListener, MediaPlayerView.Callback, SearchDialog.SearchListener,
        ContactNameResolver.LoadListener, MessageActionDialog.OnMessageActionListener {

    public static final String TAG = ThreadDetailFragment.class.getSimpleName();

    private static int defaultMode = 1;

    private String contactNumber;

    private FacebookHelper facebookHelper;

    private String typingText;

    private View videoLayout;

    private ChatMessage selectedMessage;

    private String friendName;
    private ChatKeyboardController keyboardController;

    private View mediaControlLayout;

    private String typedText;

    private CountDownTimer typingTimer;

    private VideoView videoView;

    private ImageView videoPlayButton;

    private int threadId;
    private TypingManager typingManager;

    private TextView videoTimeText;

    private int threadType;

    private TextView videoDurationText;

    private int unreadCount;

    private ProgressBar videoProgressBar;

    private int scrollState;

    private ProgressLoading videoLoading;

    private TextView videoTitleText;

    private ImageView pinImage;
    private ImageView videoThumbImage;

    private ImageView toggleScreenImage;

    private boolean isPaused;

    private String videoDurationString;

    private ListView listView;

    private View firstIntroLayout;

    private View profileChatLayout;

    private View secondIntroLayout;

    private View backLayout;

    private View thirdIntroLayout;
    private StrangerMusicManager musicManager;

    private View loadMoreButton;
    private MediaPlayerView musicPlayerBar;

    private int pendingPosition;

    private StickerPlayer stickerPlayer;
    private PopupWindow popupWindow;
    private VoicemailPlayer voicemailPlayer;

    private SharedPreferences preferences;

    private OnViewObjectListener viewObjectListener;

    private int listHeight;
    private ThreadModel thread;

    private View footerAcceptLayout;

    private MessageListAdapter threadAdapter;

    private View moreUnreadLayout;

    private ApplicationController application;

    private Button addContactButton;

    private KeyguardGoneReceiver keyguardGoneReceiver;

    private ImageView closePinImage;
    private MessageBusiness messageManager;

    private Button acceptStrangerButton;

    private ChatMessage replyMessage;

    private ImageView sticker1Image;

    private ImageView sticker2Image;
    private AccountManager2 accountManager;

    private ImageView sticker3Image;

    private ImageView stickerPreviewImage;
    private MessageListWrapper messageArray;

    private ChatActivity activity;

    private LinearLayout addContactLayout;

    private float touchDownX;

    private Resources resources;

    private LinearLayout headerProfileLayout;

    private float touchDownY;

    private CopyOnWriteArrayList<ChatMessage> messageList;

    private boolean clickPending;

    private ImageView noInternetCloseImage;

    private MultiLineEdittextTag inputEditText;

    private TextView tryNowText;
    private CusRelativeLayout rootLayout;

    private CircleImageView profileAvatar;

    private ImageButton addFriendButton;

    private ImageButton callButton;

    private TextView addContactTitleText;

    private ImageButton videoCallButton;

    private Contact contact;

    private ImageButton attachButton;
    private ChatMessage pendingMessage;

    private Handler handler;

    private String abStatus;

    AlertDialog alertDialog;

    private boolean isInfoBarVisible = false;

    private boolean isSending = false;

    private boolean isDraftLoaded = false;

    private boolean isLoadingMore = false;

    private boolean isInfoShown = false;

    boolean isMuted = false;

    private boolean isReadPending = false;

    private boolean isLoadingSong = false;

    // Updates the video time labels and progress bar while the video plays
    private Runnable videoProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop stops itself once the video pauses or ends, so nothing keeps the handler
            // busy. A later play must post this runnable again to restart the updates.
            if (!videoView.isPlaying()) {
                return;
            }
            int duration = videoView.getDuration();
            long position = videoView.getCurrentPosition();
            videoTimeText.setText(TimeHelper.formatDuration(position));
            videoDurationText.setText(videoDurationString);
            // Progress is a percentage of the duration. For example, 30000 ms into a 120000 ms
            // video gives 25.
            int progress = TimeHelper.getPercent(position, duration);
            videoProgressBar.setProgress(progress);
            // Reposts itself every 200 ms, about five label and bar updates per second while
            // playing.
            handler.postDelayed(this, 200L);
        }
    };

    /**
     * Any page scroll, drag or selection closes the message popup so it does not stay over a page
     * that has moved away.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            dismissPopupWindow();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            dismissPopupWindow();
        }

        @Override
        public void onPageSelected(int position) {
            dismissPopupWindow();
        }
    };

    private StoreCallback reportRoomListener = new StoreCallback() {
        @Override
        public void onError(int errorCode) {
            Logger.i(TAG, "requestReportRoomListener -fail " + errorCode);
        }

        @Override
        public void onResponse() {
            Logger.i(TAG, "requestReportRoomListener -ok ");
        }
    };


    private static int typingTimeout = 5000;

    private static int receiveTypingTimeout = 10000;

    private static int refreshInterval = 2000;

    private static int MESSAGE_TIMEOUT = 3000;

    private CountDownTimer receiveTypingTimer;

    private String currentKeyword;

    private CountDownTimer hideControlsTimer;

    private View connectivityLayout;

    private int chatOption;

    private View inviteFriendLayout;
    private ImageView closeVideoImage;

    private BaseTagAdapter tagAdapter;
    private ChatActionListener listener;

    private View alertStrangerLayout;
    private LinearLayout alertStrangerBlockView;
    private SmartTextClickListener chatListener;

    private int playbackPosition;

    private boolean isValidNumber;
    private PhoneBook contactManager;

    private String actionSource;
    private BlockedNumberList blockManager;

    private View noInternetLayout;

    private CopyOnWriteArrayList<ChatMessage> messages;

    private LinearLayout alertStrangerChatView;

    private TextView actionBarStatusText;

    private TextView alertStrangerBlockLabel;
    private TextView profileNameText;

    private boolean gsmMode = false;

    private boolean showBlockBar = false;

    boolean controlsShown = false;

    private boolean isFullScreen = false;

    private int videoHeight = 0;

    private boolean isWaitingForRoom = false;

    private int retryAttempts = 0;

    private int messageIndex = -1;

    private boolean allowOpen = true;

    private RelativeLayout stickerPreviewLayout;

    private ProgressLoading stickerPreviewLoading;

    private String currentDraft;

    private NotificationData cachedMedia;

    private View stickerSuggestLayout;

    private int videoPosition;

    private View listFooterView;

    private boolean isPendingPreview;

    private int firstVisibleIndex;

    private View stickerPreviewView;

    private TextView pinTitleText;

    private EllipsisTextView pinContentText;

    private ImageView pinThumbImage;
    private StickerManager stickerManager;
    private AppSettings appSettings;

    private ChatMessage forwardedMessage;

    private ActivityHelper mediaManager;
    private EmoticonDialog emoticonDialog;
    private ContextMenuDialog loadingDialog;

    private TextView introSmsText;

    private int draftLoadState;

    private String myNumber;

    private boolean hasPendingMessage = false;

    private ArrayList<StickerItem> suggestStickers = new ArrayList<>();

    private boolean isVideoPrepared = false;

    /**
     * -1 means no orientation has been recorded.
     */
    private int savedOrientation = -1;

    private Runnable hideKeyboardTask = new Runnable() {

        @Override
        public void run() {
            hideKeyboard();
        }
    };

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshMessageAdapter();
        }
    };

    int errorWhat = -38;

    private String contactName;

    private String avatarPath;

    private int threadMode;

    private ImageView secondIntroImage;


    private boolean hasMoreTop;

    private View typingManagerView;

    private View pinMessageLayout;
    private ScreenStateManager screenStateManager;
    private ServerConfig settingsManager;

    private ImageView roomStarImage;

    private AvatarLoader avatarLoader;

    private boolean isReadOnly;

    private CountDownTimer pinTimer;
    private GroupManager groupManager;
    private OfficialPage officerAccount;

    private BaseHelper shareHelper;

    private ArrayList<StickerItem> pendingMessages = new ArrayList<>();

    private boolean hasNoMoreMessages = false;


    private EllipsisTextView profileStatusText;

    private ImageView backgroundImage;

    private boolean isLoaded;

    private GetMoreMessageTask loadTask;

    private String displayName;
    private OnViewObjectListener callback;

    int currentState = 2;
    private GifDrawable gifDrawable;

    private GifDrawable gifDrawableSecond;

    private boolean noMoreHistory = false;

    private boolean autoScroll = false;

    private View introGroupLayout;

    private TextView profileAvatarText;
    private View notifyShareMusicLayout;

    private int unReadCount;

    private CircleImageView firstIntroBg;

    private int lastVisibleIndex;

    private long lastSmartTextClickTime;
    private NotificationHelper notificationHelper;

    private boolean pinVisible;

    private String operator;

    private int friendState;

    private int loadingState;

    private int findMessageState;

    private EllipsisTextView actionBarTitleText;

    private boolean smsMode = false;

    private boolean reengUser = false;

    /**
     * Starts at -1 until a presence update supplies the friend's chat mode. Every outgoing share
     * message is stamped with this value.
     */
    private int friendChatMode = -1;

    public boolean needRefresh = false;
    private CircleImageView secondIntroBg;
    private CircleImageView thirdIntroBg;
    private ImageView thirdIntroImage;

	private ImageView firstIntroImage;
    private TextView firstIntroText;
    private TextView secondIntroText;
    private TextView thirdIntroText;

	private View actionBarView;

	private View listHeaderView;

    private int mediaHeight;

    private View anchorView;

    private ShareVideoMessage fileMessage;

    private boolean isSettingChanged = false;

	private boolean isVoiceStickerEnabled = false;


    /**
     * Looks up one message from a visible range off the main thread, then toggles its check state
     * on the main thread.
     */
    private class GetSingleMessageTask extends AsyncTask<Void, Void, ChatMessage> {
        private CopyOnWriteArrayList<ChatMessage> messageList;
        private int fromIndex;
        private int endIndex;

        private GetSingleMessageTask(CopyOnWriteArrayList<ChatMessage> messageList, int fromIndex, int endIndex) {
            this.messageList = messageList;
            this.fromIndex = fromIndex;
            this.endIndex = endIndex;
        }

        @Override
        protected ChatMessage doInBackground(Void... voids) {
            // The list is a copy-on-write list, so reading it here while the main thread changes
            // it does not throw concurrent modification errors.
            return messageManager.findAutoPlayVideo(messageList, fromIndex, endIndex);
        }

        @Override
        protected void onPostExecute(ChatMessage message) {
            super.onPostExecute(message);
            // A null result leaves the selection unchanged.
            if (message != null) {
                onItemCheckToggled(message, true);
            }
        }
    }
    /**
     * Callbacks the host activity must implement. onAttach enforces this with a cast.
     */
    public interface ChatActionListener {

        void onPhoneAction(String phoneNumber);

        void onChangeMode(int mode, int threadType, String ownerNumber);

        void onOpenEntity(ContactInfo2 contactInfo, String keyword, String entryId);

        void onThreadUpdated(ThreadModel threadModel);

        void onMessageSend(ThreadModel thread, ChatMessage message, String receiver, int chatMode, boolean callable);

        void onInviteFriends(ArrayList<String> phoneNumbers, ThreadModel thread);

        void onOpenProfile(String number);

        void onAddContact(String number, String name);

        void onOpenContactProfile(String number);

        void onSearchText(String keyword);

        void onMessageAccept(ChatMessage message);

        void onLinkAction(String link, String title);

        void onItemAction(String number);
    }


    /**
     * load draft asynctask
     */
    private class LoadDraftTask extends
            AsyncTask<String, Void, Spanned> {
        @Override
        protected Spanned doInBackground(String... message) {
            // Decodes the stored draft, turns emoticon codes into display text and parses the HTML
            // with emoticon images, all off the UI thread.
            String draft = message[0];
            Html.ImageGetter imageGetter = EmoticonCache.getInstance(activity).getImageGetter();
            return TextHelper.fromHtml(EmoticonRepository.replaceEmoticons(TextHelper.decodeDraft(draft)),
                    imageGetter, null);
        }

        @Override
        protected void onPostExecute(Spanned result) {
            isDraftLoaded = true;
            inputEditText.setText(result);
            // Places the cursor at the end of the restored draft.
            inputEditText.setSelection(inputEditText.getText().length());
            inputEditText.requestFocus();
            Logger.i(TAG, "onPostExecute ------------- draft: " + result);
            super.onPostExecute(result);
            draftLoadState = 0;
        }
    }


    /**
     * Checks the friend's number for an 11/10-digit counterpart in the background. thread and
     * contactNumber must be non-null. A null result means nothing changed, and onPostExecute then
     * does nothing.
     */
    class PhoneNumberResolveTask extends AsyncTask<Void, Void, ContactNameResolver.ResolveResult> {

        @Override
        protected ContactNameResolver.ResolveResult doInBackground(Void... voids) {
            Logger.debug(TAG, "friendPhoneNumber: " + contactNumber);
            ContactNameResolver.ResolveResult resolveResult = null;
            // Stranger threads only handle 11-digit numbers. When resolved, the thread, the stored
            // contact info and the phone-book media are all moved to the new number, and the
            // result is type 3.
            if (thread.isStranger()) {
                // 11-digit stranger number: look for the matching 10-digit number
                if (contactNumber.length() == 11) {
                    String correctPhoneNumber = ContactNameResolver.getInstance(application).resolveNumber(contactNumber);
                    if (correctPhoneNumber != null) {
                        ArrayList<String> phoneNumber = new ArrayList<String>();
                        phoneNumber.add(correctPhoneNumber);
                        thread.setPhoneNumbers(phoneNumber);
                        messageManager.updateThread(thread);
                        ContactInfo2 mediaContactInfo = application.getSchedulerHelper().getContactInfo(contactNumber);
                        if (mediaContactInfo != null) {
                            mediaContactInfo.setPhoneNumber(correctPhoneNumber);
                            application.getSchedulerHelper().saveContactInfo(mediaContactInfo);
                        }
                        ExpirableMedia mediaManagerByNumber = application.getPhoneBook().getMediaByNumber(contactNumber);
                        if (mediaManagerByNumber != null) {
                            mediaManagerByNumber.setSourceUrl(correctPhoneNumber);
                            application.getPhoneBook().updateMedia(mediaManagerByNumber);
                        }
                        resolveResult = new ContactNameResolver.ResolveResult(3);
                        Logger.debug(TAG, "edit stranger number ");
                    }
                }
            } else {
                // In the 11-digit path, a contact stored under the old number gives type 1.
                // Otherwise a contact under the new number gives type 3, and media under the old
                // number gives type 0. They are checked in that order and the first match wins.
                Contact contact = application.getPhoneBook().getContactByNumber(contactNumber);
                if (contactNumber.length() == 11) {
                    String correctPhoneNumber = ContactNameResolver.getInstance(application).resolveNumber(contactNumber);
                    if (correctPhoneNumber != null) {
                        if (contact != null) {
                            // The number is changed only on this in-memory contact; the result
                            // passes it on to promptContactUpdate in onPostExecute.
                            contact.setNumber(correctPhoneNumber);
                            resolveResult = new ContactNameResolver.ResolveResult(1, null, correctPhoneNumber, contact);
                        } else {

                            Contact changedNumberContact = application.getPhoneBook().getContactByNumber(correctPhoneNumber);

                            ExpirableMedia mediaManagerByNumber = application.getPhoneBook().getMediaByNumber(contactNumber);
                            if (changedNumberContact != null) {
                                ArrayList<String> phoneNumber = new ArrayList<String>();
                                phoneNumber.add(correctPhoneNumber);
                                thread.setPhoneNumbers(phoneNumber);
                                messageManager.updateThread(thread);

                                resolveResult = new ContactNameResolver.ResolveResult(3);
                                Logger.debug(TAG, "số này đã được đổi ngoài danh bạ từ 11 sang 10, và đang có threadchat");
                            } else if (mediaManagerByNumber != null) {
                                mediaManagerByNumber.setServerKey(correctPhoneNumber);
                                resolveResult = new ContactNameResolver.ResolveResult(0);
                                resolveResult.setMedia(mediaManagerByNumber);
                                Logger.debug(TAG, "edit non contact threadchat");
                            }
                        }
                    }
                } else {
                    // Any length other than 11 is tried through resolveAlternate. Type 2 comes
                    // back only when a contact is stored under the 11-digit counterpart.
                    String correct11Number = ContactNameResolver.getInstance(application).resolveAlternate(contactNumber);
                    if (correct11Number != null) {
                        Contact channged10ContactInfo = application.getPhoneBook().getContactByNumber(correct11Number);
                        if (channged10ContactInfo != null) {
                            channged10ContactInfo.setNumber(contactNumber);
                            resolveResult = new ContactNameResolver.ResolveResult(2, correct11Number, contactNumber, channged10ContactInfo);
                            Logger.debug(TAG, "số 11 số đã nằm trong danh bạ, thông báo rằng đây là số 11 số của thằng đó");
                        }
                    }
                }
            }

            return resolveResult;
        }

        @Override
        protected void onPostExecute(final ContactNameResolver.ResolveResult resolveResult) {
            super.onPostExecute(resolveResult);
            if (resolveResult != null) {
                // 0 resolves the media contact and then rewrites the thread, 1 prompts for the
                // contact update, 2 saves the contact update, and 3 only reloads. Other values are
                // ignored.
                switch (resolveResult.getType()) {
                    case 0:
                        ContactNameResolver.getInstance(application).resolveContact(resolveResult.getMedia(), activity, new ResultCallback2<Object>() {
                            @Override
                            public void onResult(Object result) {

                                activity.showLoadingWithRes("", R.string.loading);
                                ArrayList<String> phoneNumbers = new ArrayList<>();
                                // contactNumber is replaced as well, so later lookups in this
                                // fragment use the new number.
                                contactNumber = resolveResult.getMedia().getServerKey();
                                phoneNumbers.add(resolveResult.getMedia().getServerKey());
                                thread.setPhoneNumbers(phoneNumbers);
                                messageManager.updateThread(thread);
                                ExpirableMedia midia = contactManager.getMediaByNumber(resolveResult.getOldNumber());
                                if (midia != null) {
                                    contactManager.updateMedia(midia);
                                }
                                activity.dismissLoadingDialog();
                                // With no handler the thread view is not redrawn after the number
                                // change.
                                if (handler != null) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            drawThreadDetail(true);
                                        }
                                    }, 1000);
                                }
                            }
                        }, threadId);
                        break;
                    case 1:
                        ContactNameResolver.getInstance(application).promptContactUpdate(resolveResult.getContact(), resolveResult.getPhoneNumber(), activity, ThreadDetailFragment.this, threadId);
                        break;
                    case 2:
                        ContactNameResolver.getInstance(application).saveContactUpdate(resolveResult.getContact(), resolveResult.getPhoneNumber(), activity, ThreadDetailFragment.this, threadId);

                        break;
                    case 3:
                        onContactsChanged();
                        break;
                }
            }
        }
    }


    /**
     * Loads a page of messages into the thread and keeps the list scrolled to the same place. It
     * also decides whether the bottom and group-intro layouts are shown.
     */
    /**
     * Finds, in the stored messages of the thread older than the loaded ones (id below bound), the
     * one the query names: its packet id, else the newest text that contains the query. The result
     * holds the messages from that one up to the loaded ones, oldest first; null when none matches.
     */
    private class SearchMessagesTask extends AsyncTask<Void, Void, SearchResult> {
        private final int threadId;
        private final int bound;
        private final String query;

        SearchMessagesTask(int threadId, int bound, String query) {
            this.threadId = threadId;
            this.bound = bound;
            this.query = query;
        }

        @Override
        protected SearchResult doInBackground(Void... params) {
            if (TextUtils.isEmpty(query)) return null;
            long targetId = messageManager.getMessageIdByPacketId(query);
            if (targetId < 0 || targetId >= bound) {
                targetId = -1;
                // newest first
                for (ChatMessage match : messageManager.getMessagesByThread(threadId, query)) {
                    if (match.getId() < bound) {
                        targetId = match.getId();
                        break;
                    }
                }
            }
            if (targetId < 0) return null;
            return new SearchResult(new ArrayList<>(messageManager.getMessagesByRange(threadId, (int) targetId, bound - 1)));
        }
    }

    private class GetMoreMessageTask extends AsyncTask<Void, Void, CopyOnWriteArrayList<ChatMessage>> {

        private int firstVisibleOffset;
        private int numberUnreadBefore = 0;
        private int distanceFromTop = 0;
        private int increSize = 10;

        /**
         * Call before execute(); doInBackground reads increSize, which defaults to 10.
         */
        public void setIncreSize(int increSize) {
            Logger.info(TAG, "GetMoreMessageTask increSize : " + increSize);
            this.increSize = increSize;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background load. This size is the baseline that the
            // prepended-row count in onPostExecute is measured from.
            this.numberUnreadBefore = messages.size();
            CopyOnWriteArrayList<ChatMessage> list = messages;
            super.onPreExecute();
        }

        @Override
        protected CopyOnWriteArrayList<ChatMessage> doInBackground(Void... params) {
            Logger.info(TAG, "[check_unread] GetMoreMessageTask increSize : " + increSize);
            // -1 is passed when nothing is loaded yet; otherwise the id of the message at index 0
            // anchors the next page. A CopyOnWriteArrayList can be read here off the UI thread
            // without a ConcurrentModificationException.
            int msgId = -1;
            if (messages != null && !messages.isEmpty()) {
                msgId = messages.get(0).getId();
            }
            return messageManager.loadMessages(threadId, increSize, msgId);
        }

        @Override
        protected void onPostExecute(CopyOnWriteArrayList<ChatMessage> result) {
            // This local shadows the unreadCount field and is read before updateMessageList runs. The
            // delayed scroll below uses this earlier value.
            int unreadCount = thread.getUnreadMessages();
            boolean isLoaded = thread.isMessagesLoaded();
            // On the first load the thread's whole message list is saved rather than the batch
            // just fetched.
            if (!isLoaded) {
                messageManager.updateMessageList(thread.getMessages());
            } else {
                messageManager.updateMessageList(result);
            }
            thread.setSelected(true);
            CopyOnWriteArrayList<ChatMessage> newMsgs = result;
            // loadMessages may return null; an empty list keeps addMessages and the size
            // arithmetic working.
            if (newMsgs == null) {
                newMsgs = new CopyOnWriteArrayList<ChatMessage>();
            }
            // Read the top offset before the adapter is refreshed below; after setMessages the
            // rows shift and the old offset is lost.
            firstVisibleOffset = listView.getFirstVisiblePosition() + 1;
            View v = listView.getChildAt(firstVisibleOffset);
            if (v != null) {
                distanceFromTop = v.getTop();
            }
            thread.addMessages(newMsgs);
            messages = thread.getMessages();
            threadAdapter.setMessages(messages);
            Logger.debug(TAG, "ThreadDetailAdapter get more message task");
            refreshMessageAdapter();
            int moreTotal = messages.size();
            // Count of rows this load prepended: with 40 messages before and 50 after it is 10. A
            // count below increSize, such as 6 when increSize is 10, takes the hidden branch
            // below.
            int startIndexCurrentCache = moreTotal - numberUnreadBefore;
            if (startIndexCurrentCache < increSize) {
                thread.setHidden(true);
                if (threadType == 0) {
                    if (hasMoreTop) {
                        headerProfileLayout.setVisibility(View.VISIBLE);
                    } else {
                        headerProfileLayout.setVisibility(View.GONE);
                    }
                    introGroupLayout.setVisibility(View.GONE);
                } else if (threadType == 1) {
                    headerProfileLayout.setVisibility(View.GONE);
                    introGroupLayout.setVisibility(View.VISIBLE);
                }
            } else {
                thread.setHidden(false);
                if (threadType == 0) {
                    headerProfileLayout.setVisibility(View.GONE);
                    introGroupLayout.setVisibility(View.GONE);
                } else if (threadType == 1) {
                    headerProfileLayout.setVisibility(View.GONE);
                    introGroupLayout.setVisibility(View.GONE);
                }
            }
            updateLoadMoreView(moreTotal);
            Logger.info(TAG, "[check_unread] setSelectionFromTop - delta: " + startIndexCurrentCache + " -idx: " + firstVisibleOffset + " -distance: " + distanceFromTop + " numberUnread: " + unreadCount);
            if (isLoaded) {
                // Shift the restored position by the number of prepended rows so the same row
                // stays on screen: 10 new rows and an offset of 3 give position 13 at the saved
                // distanceFromTop.
                listView.setSelectionFromTop(startIndexCurrentCache + firstVisibleOffset, distanceFromTop);
            } else {
                // The open chat has read its unread messages, as one loaded before does
                // (loadMoreOrDetail); left unread, each stop at the top would scroll back to them.
                if (thread.getUnreadMessages() > 0) messageManager.sendMessagesAsync(thread, messages);
                // scrollToLatest runs at once and the unread scroll 100 ms later, so the unread
                // position is the one left on screen.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollListViewTo(unreadCount);
                    }
                }, 100);
                scrollToLastUnread();
            }
            super.onPostExecute(newMsgs);
        }
    }


    private void initMediaControls() {
        musicPlayerBar.setCallback(this);
        musicPlayerBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When music is not playing, voicemail playback is stopped and the player
                // reattached to the adapter before music is toggled on. When music is already
                // playing, only the voicemail speaker is turned off before the toggle.
                if (v.getId() == R.id.media_play) {
                    if (!application.getMusicPlayer().isPlaying()) {
                        voicemailPlayer.stopPlayback(false);
                        voicemailPlayer.resetAndAttach(threadAdapter, activity);
                    } else {
                        voicemailPlayer.setSpeakerEnabled(false);
                    }
                    application.getMusicPlayer().toggleMusic();
                    // Cleared after every toggle, whichever way it went.
                    application.getMusicPlayer().setPauseOnChange(false);
                } else if (v.getId() == R.id.media_close) {
                    application.getMusicPlayer().closeMusic();
                    musicPlayerBar.setVisible(false);
                    musicManager.closeMusicFromNotification();
                    activity.logSelect(R.string.ga_category_invite_music, R.string.ga_cancel_listening_music, activity.getString(R.string.ga_cancel_listening_music));
                } else if (v.getId() == R.id.media_next) {
                    // With no music available, the user is sent to pick a song or shown an error
                    // instead of skipping.
                    if (application.getStrangerMusicManager().isNextEnabled()) {
                        application.getMusicPlayer().playNextMusic();
                    } else {
                        goToSelectSongOrShowError(false);
                    }
                }
            }

        });

        // Fills the bar with whatever media and playlist the receiver already holds, so an open
        // fragment shows music that is already running.
        MediaModel mediaModel = application.getMusicPlayer().getCurrentSong();
        musicPlayerBar.setMediaInfo(mediaModel, application.getMusicPlayer().getPlaylist(), thread);

    }



    private void initTouchListener() {
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the list, including moves, releases the contact helper and closes
                // the popup before the action is handled.
                typingManager.release();
                dismissPopupWindow();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Drawers stay locked on both down and move so a horizontal swipe over
                        // messages does not open a drawer.
                        activity.setDrawersLocked(true);
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        clickPending = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (clickPending) {
                            setInfoMsgVisible(!isInfoShown);
                            keyboardController.hideContentSliding();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        activity.setDrawersLocked(true);
                        // A finger that moves more than 10 px on either axis is a scroll, not a
                        // tap. For example, going from (100,200) to (100,215) cancels the tap.
                        if (clickPending && (Math.abs(touchDownX - event.getX()) > 10
                                || Math.abs(touchDownY - event.getY()) > 10)) {
                            clickPending = false;
                        }
                        break;
                }
                // Returning false lets the ListView still scroll and deliver item clicks after
                // this listener runs.
                return false;
            }
        });

    }


    private void initTextWatcher() {
        // The watcher is added only for thread types up to 3. Other types get no typing or number
        // handling.
        if (threadType <= 3) {
            inputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String message = inputEditText.getText().toString();
                    if (typingManager != null) {
                        typingManager.onTextChanged(message);
                    }

                    if (threadType == 0) {
                        typedText = message.trim();

                        // One text change is skipped right after a send, so the text set or
                        // cleared by sending does not count as typing. The flag is used up by that
                        // one change.
                        if (isSending) {
                            isSending = false;
                        } else if (typingTimer == null && typedText.length() >= defaultMode
                                && !typedText.equals(typingText)) {
                            // The typing signal goes out only while the status text equals the
                            // localized "online" string.
                            if (!TextUtils.isEmpty(abStatus) && abStatus.equals(resources.getString(R.string.online))) {
                                typingText = inputEditText.getText().toString().trim();
                                Logger.d(TAG, "onTextChanged: " + typingText);
                                startTypingCountdown();
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }
    }


    private void initVideoListeners() {
        videoPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: a song still loading asks to replace the music first, and a
                // missing video view does nothing. While not muted, the tap starts music playback
                // instead of touching the video.
                if (isLoadingSong) {
                    confirmMusicReplace();
                    return;
                }
                if (videoView == null) return;
                if (!isMuted) {
                    startMusicPlayback(thread.getLastMedia(), thread.getPosition());
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                    setPlayPauseIcon(false);
                } else {
                    // Resuming from a saved point hides the album art and seeks before start. The
                    // flag is cleared only after start, so the seek happens once.
                    if (isReadPending) {
                        videoThumbImage.setVisibility(View.GONE);
                        videoView.seekTo(pendingPosition);
                    }
                    videoView.start();
                    isReadPending = false;
                    setPlayPauseIcon(true);
                    // Any pending control update is cancelled before a new one is scheduled, so
                    // two updates never run side by side.
                    cancelPendingVideoUpdate();
                    resumeVideoPlayback();
                    activity.logSelect(R.string.ga_category_watch_video, R.string.ga_action_interaction, activity.getString(R.string.ga_label_click_play_icon_watch_video));
                }
            }
        });

        toggleScreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "onclick mVideo");
                if (videoView != null && videoView.isPlaying()) {
                    if (mediaControlLayout.getVisibility() == View.GONE) {
                        mediaControlLayout.setVisibility(View.VISIBLE);
                    }
                    // Taps only show the controls and reschedule them while the video is playing.
                    // On a paused video they do nothing.
                    resumeVideoPlayback();
                }
            }

        });

        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "onclick mViewVideo");
                resumeVideoPlayback();
            }
        });
    }


    private void loadVisibleMessagesDelayed() {
        if (handler != null && listView != null && thread != null) {
            // Waits 600 ms so the list has settled before reading visible positions.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // List positions are shifted down by one before use as message indices. For
                    // example, visible rows 5 to 12 query messages 4 to 11. The task runs on the
                    // thread pool, so it is not queued behind other AsyncTasks on the serial
                    // executor.
                    new GetSingleMessageTask(thread.getMessages(), listView.getFirstVisiblePosition() - 1,
                            listView.getLastVisiblePosition() - 1)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, 600L);
        }
    }


    private void initSelectionListeners() {
        firstIntroLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMenuClick(0);
            }
        });

        secondIntroLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMenuClick(1);
            }
        });

        thirdIntroLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMenuClick(2);
            }
        });
    }


    private void showMusicPlayer() {
        // A position of 0 or a thread with no media shows nothing. Any other position reaches the
        // code below.
        if (thread.getPosition() == 0 || thread.getLastMedia() == null)
            return;
        // A positive position marks a saved point to resume from. A negative one leaves the flag
        // as it was.
        if (thread.getPosition() > 0) {
            isReadPending = true;
        }
        if (isReadPending) {
            if (thread.getLastMedia() != null) {
                videoThumbImage.setVisibility(View.VISIBLE);
                Glide.with(application).load(thread.getLastMedia().getImage()).into(videoThumbImage);
            }
            pendingPosition = thread.getPosition();
            // The title is "name - singer", or just the name when the singer is empty.
            String text = TextUtils.isEmpty(thread.getLastMedia().getSinger())
                    ? thread.getLastMedia().getName()
                    : (thread.getLastMedia().getName() + " - " + thread.getLastMedia().getSinger());

            videoTitleText.setText(text);
            videoLayout.setVisibility(View.VISIBLE);
            videoLoading.setVisibility(View.GONE);
            videoView.requestFocus();
            mediaControlLayout.setVisibility(View.VISIBLE);
            // In the resume case the player is only shown, not started. Playback begins from
            // pendingPosition when the play button is tapped.
            return;
        } else {
            // Posted rather than run directly, so playback starts after the current message
            // finishes.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startMusicPlayback(thread.getLastMedia(), thread.getPosition());
                }
            });
        }

    }


    private void initClickListeners() {
        // The fragment's own onClick handles all these views. The helpers below add listeners with
        // their own handlers.
        addContactButton.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        videoCallButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        profileChatLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        inviteFriendLayout.setOnClickListener(this);
        acceptStrangerButton.setOnClickListener(this);
        profileAvatar.setOnClickListener(this);
        sticker1Image.setOnClickListener(this);
        sticker2Image.setOnClickListener(this);
        sticker3Image.setOnClickListener(this);
        moreUnreadLayout.setOnClickListener(this);
        headerProfileLayout.setOnClickListener(this);
        addContactLayout.setOnClickListener(this);
        pinImage.setOnClickListener(this);
        closePinImage.setOnClickListener(this);
        noInternetCloseImage.setOnClickListener(this);
        tryNowText.setOnClickListener(this);
        initMediaListeners();
        initTouchListener();
        initTextWatcher();
        initMediaControls();
        initVideoListeners();
        initSelectionListeners();
        initOtherListeners();
    }


    private void confirmMusicReplace() {
        // Only after the user confirms are the current session closed, the running music paused
        // and the thread's media started at the saved position. Cancelling keeps the current
        // music.
        musicManager.confirmLeaveMusic(activity, new ResultCallback2<Object>() {
            @Override
            public void onResult(Object data) {
                musicManager.closeMusicFromNotification();
                application.getMusicPlayer().pauseMusic();
                startMusicPlayback(thread.getLastMedia(), pendingPosition);
            }
        }, null);
    }


    private void updateAcceptStrangerVisibility() {
        if (thread == null) {
            footerAcceptLayout.setVisibility(View.GONE);
            Logger.d(TAG, "setVisibleFooterAcceptStranger thread null");
            return;
        }
        // The accept footer appears only for a type-0 stranger thread whose extra info says it
        // came from another app and is not yet accepted. Every other case, including missing extra
        // info, hides it.
        if (thread.getThreadType() == 0 && thread.isStranger()) {
            if (thread.getExtraInfo() != null
                    && thread.getExtraInfo().getType() == ContactInfo2.ContactType.other_app_stranger
                    && thread.getExtraInfo().getState() == ContactInfo2.AcceptState.not_accept) {
                footerAcceptLayout.setVisibility(View.VISIBLE);
            } else {
                footerAcceptLayout.setVisibility(View.GONE);
            }
        } else {
            footerAcceptLayout.setVisibility(View.GONE);
        }
    }


    private void updateFollowState() {
        if (thread != null) {

            // Type 0 reloads messages, and types 1 and 4 reload user info. Other thread types do
            // nothing here.
            if (thread.getThreadType() == 0) {
                loadMessagesAsync();
            } else if (thread.getThreadType() == 1
                    || thread.getThreadType() == 4) {
                loadUserInfoAndNotify();
            }
        }
    }


    /**
     * messageArray must be non-null on entry. It is set to null at the end so the batch is handled
     * only once.
     */
    private void sendPendingMessageArray() {
        for (ChatMessage msg : messageArray.getMessages()) {
            switch (msg.getMessageType()) {
                case image:
                    // Each image is sent alone in a one-item list, so N images become N separate
                    // sends.
                    ArrayList<String> imgPathsArray = new ArrayList<>();
                    imgPathsArray.add(msg.getFilePath());
                    sendImages(imgPathsArray);
                    break;
                case file:
                    sendFileMessage(msg.getFilePath(), msg.getSender(), FileUtils.getExtension(msg.getFilePath()));
                    break;
                case text:
                    // Text is not sent but placed in the input with the cursor at the end. When
                    // several text items are present, the last one stays.
                    String text = msg.getBody();
                    if (inputEditText != null) {
                        inputEditText.setText(text);
                        inputEditText.setSelection(inputEditText.getText().length());
                        inputEditText.requestFocus();
                    }
                    break;
                case shareContact:
                    sendShareContactMessage(msg.getBody(), msg.getSender());
                    break;
                // Message types not listed above are dropped without notice.
                default:
                    break;
            }
        }
        messageArray = null;
    }


    private void updateReplyRowVisibility() {
        // Only single chats (type 0) change the info bar. Other types leave it as it is.
        if (thread != null && thread.getThreadType() == 0) {
            if (isInfoBarVisible) headerProfileLayout.setVisibility(View.VISIBLE);
            else headerProfileLayout.setVisibility(View.GONE);
        }
    }


    private void updateMoreUnreadVisibility() {
        // The three labels and the more-unread check are driven together by the same flag.
        if (isDraftLoaded) {
            addContactLayout.setVisibility(View.VISIBLE);
            addContactTitleText.setVisibility(View.VISIBLE);
            addContactButton.setVisibility(View.VISIBLE);
            showMoreUnread();
        } else {
            addContactLayout.setVisibility(View.GONE);
            addContactTitleText.setVisibility(View.GONE);
            addContactButton.setVisibility(View.GONE);
        }
    }


    /**
     * Acts only on the GONE to VISIBLE change, so repeated calls do not reset the text or the
     * keyboard. Sending is disabled while offline.
     */
    private void showNoConnectivity() {
        if (connectivityLayout != null && connectivityLayout.getVisibility() == View.GONE) {
            connectivityLayout.setVisibility(View.VISIBLE);
            ((TextView) connectivityLayout.findViewById(R.id.connectivity_status)).setText(R.string.no_connectivity);
            keyboardController.setEnable(false);
            if (threadType == 0) {
                actionBarStatusText.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Returns early if a dialog is already showing, so errors do not stack dialogs. Confirming
     * closes the whole activity.
     */
    private void showVideoLoadError() {
        Logger.d(TAG, "showError");
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("" + getString(R.string.video_load_fail_support2));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.setIcon(R.mipmap.ic_launcher);
        alertDialog = builder.create();
        alertDialog.show();

    }


    private void showVideoLoadError2() {
        Logger.d(TAG, "showError2");
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("" + getString(R.string.video_load_fail_support));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.setIcon(R.mipmap.ic_launcher);
        alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Same guard as the other error dialogs, but confirming resets the player and keeps the chat
     * open.
     */
    private void showVideoLoadErrorWithoutFinish() {
        Logger.d(TAG, "showErrorWithoutFinish");
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("" + getString(R.string.video_load_fail_support2));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetVideoPlayer();
            }
        });
        builder.setIcon(R.mipmap.ic_launcher);
        alertDialog = builder.create();
        alertDialog.show();
    }


    private void handleConnectivityChange() {
        if (!NetworkUtils.isConnected(application)) {
            showNoConnectivity();
        } else {
            hideConnectivityLayout();
        }
    }


    private void showMoreUnread() {
        moreUnreadLayout.setVisibility(View.VISIBLE);
    }


    private void hideMoreUnread() {
        moreUnreadLayout.setVisibility(View.GONE);
    }


    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }


    /**
     * Starts the panel one screen width to the right so it slides in from the edge. The null
     * listener clears the end listener left by slideOutInfoPanel on the shared
     * ViewPropertyAnimator; without it, that listener would set the panel back to GONE when this
     * animation ends.
     */
    private void slideInInfoPanel() {
        if (noInternetLayout != null) {
            noInternetLayout.setTranslationX(ScreenUtils.getScreenWidth(activity));
            noInternetLayout.setVisibility(View.VISIBLE);

            noInternetLayout.animate().translationX(0f)
                    .setDuration(300)
                    .setListener(null)
                    .setInterpolator(new OvershootInterpolator(1.25f)).start();
        }
    }


    private void updateBlockLabel() {
        if (blockManager.contains(contactNumber)) {
            alertStrangerBlockLabel.setText(resources.getString(R.string.unblock));
        } else {
            alertStrangerBlockLabel.setText(resources.getString(R.string.block));
        }
    }


    /**
     * The last-shown time is saved only when the popup is actually shown. If the activity is
     * finishing, nothing is saved, so the next offline check still treats it as not recent.
     */
    private void showSendSmsNoInternetPopup() {
        IntroPopup suggestionHistory = new IntroPopup();
        suggestionHistory.setTitle(resources.getString(R.string.suggest_send_msg_no_internet));
        suggestionHistory.setButtonText(resources.getString(R.string.try_now));

        IntroPopupItem item1 = new IntroPopupItem();
        item1.setContent(resources.getString(R.string.content_send_msg_no_internet_1));
        item1.setIcon(R.drawable.ic_no_internet_1);

        IntroPopupItem item2 = new IntroPopupItem();
        item2.setContent(resources.getString(R.string.content_send_msg_no_internet_2));
        item2.setIcon(R.drawable.ic_no_internet_2);

        ArrayList<IntroPopupItem> result = new ArrayList<>();
        result.add(item1);
        result.add(item2);
        suggestionHistory.setItems(result);
        PopupIntro popup = new PopupIntro(activity, suggestionHistory);
        popup.setListener(new PopupIntro.OnIntroListener() {
            @Override
            public void onClickButton() {
                KeyboardHelper.showKeyboard(activity, inputEditText);
            }

            @Override
            public void onClose() {
                //do nothing
            }
        });
        if (!activity.isFinishing()) {
            popup.show();
            preferences.edit().putLong("PREF_LAST_SHOW_DIALOG_SUGGEST_SEND_SMS_WITHOUT_INTERNET", System.currentTimeMillis()).apply();
        } else {
            Logger.e(TAG, "mChatActivity.isFinishing()");
        }
    }


    /**
     * Shows the SMS suggestion only for new users in a valid, non-stranger 1-1 thread, and only
     * when the feature is enabled. The first time, it shows whatever the connectivity. After that
     * it shows only while offline, and slides in the info panel instead when the last popup was
     * recent.
     */
    private void showSmsNoInternetPopup() {
        if (!application.getServerConfig().isEnableSuggestSms()) { // config disable feature return
            return;
        }

        if (!application.getAccountManager().isNewUser()) {
            return;
        }

        if (threadType != 0 || thread == null || thread.isStranger()) { // consider 1-1 only
            return;
        }

        if (!isValidNumber) {
            return;
        }

        boolean hasShowFirstTime = preferences.getBoolean("PREF_FIRST_SHOW_POPUP_INTRO_SMS_NO_INTERNET", false);
        if (!hasShowFirstTime) {
            showSendSmsNoInternetPopup();
            preferences.edit().putBoolean("PREF_FIRST_SHOW_POPUP_INTRO_SMS_NO_INTERNET", true).apply();
        } else {
            boolean hasInternet = NetworkUtils.isConnected(application);
            if (hasInternet) {
                return;
            }

            // A stored value of 0 means the popup was never recorded as shown.
            boolean recentlyShown = !TimeHelper.isExpired(
                    preferences.getLong("PREF_LAST_SHOW_DIALOG_SUGGEST_SEND_SMS_WITHOUT_INTERNET", 0), DateUtils.DAY_IN_MILLIS);
            if (recentlyShown) {
                slideInInfoPanel();
            } else {
                showSendSmsNoInternetPopup();
            }
        }
    }


    /**
     * The stranger alert shows only for a 1-1 stranger thread with a known contact number and
     * notifications disabled.
     */
    private void updateAlertStranger() {
        if (thread != null && !TextUtils.isEmpty(contactNumber) && thread.isStranger() &&
                threadType == 0 && !thread.isNotificationsEnabled()) {
            alertStrangerLayout.setVisibility(View.VISIBLE);
            if (blockManager.contains(contactNumber)) {
                alertStrangerBlockLabel.setText(R.string.unblock);
            } else {
                alertStrangerBlockLabel.setText(R.string.block);
            }
        } else {
            alertStrangerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * For threadType 0, thread must be set because isStranger() is called on it. The invite layout
     * ends up GONE in every branch. The click listener is attached only for 1-1 threads.
     */
    private void updateBlockLayoutVisibility() {
        if (threadType == 3) {
            alertStrangerBlockView.setVisibility(View.GONE);
            inviteFriendLayout.setVisibility(View.GONE);
        } else if (threadType == 0 && messages != null) {
            if (showBlockBar) {
                if (thread.isStranger()) {
                    alertStrangerBlockView.setVisibility(View.GONE);
                } else {
                    alertStrangerBlockView.setVisibility(View.VISIBLE);
                }
                updateBlockLabel();
                inviteFriendLayout.setVisibility(View.GONE);
            } else {
                if (thread.isStranger()) {
                    inviteFriendLayout.setVisibility(View.GONE);
                } else if (gsmMode) {
                    inviteFriendLayout.setVisibility(View.GONE);
                } else {
                    inviteFriendLayout.setVisibility(View.GONE);
                }
                alertStrangerBlockView.setVisibility(View.GONE);
            }
            alertStrangerBlockView.setOnClickListener(this);
        } else if (threadType == 1) {
            alertStrangerBlockView.setVisibility(View.GONE);
            inviteFriendLayout.setVisibility(View.GONE);
        } else {
            alertStrangerBlockView.setVisibility(View.GONE);
            inviteFriendLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Sends a typing notice to the contact in 1-1 threads or to the owner number in groups; other
     * types send nothing, but the timer still runs. When it ends, typingTimer is cleared so a new
     * typing notice can be sent, and the current text is kept for comparison.
     */
    private void startTypingCountdown() {
        if (threadType == 0)
            messageManager.sendTyping(contactNumber, threadType);
        else if (threadType == 1) {
            messageManager.sendTyping(thread.getOwnerNumber(), threadType);
        }
        // Interval equals the timeout, so only onFinish matters.
        typingTimer = new CountDownTimer(typingTimeout, typingTimeout) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The input view may already be gone when the timer fires, so failures are only
                // logged.
                try {
                    typingTimer = null;
                    typingText = inputEditText.getText().toString().trim();
                    Logger.d(TAG, "finish typing countDownTimerTyping=null");
                } catch (Exception e) {
                    Logger.d(TAG, "Exception", e);
                }
            }
        }.start();
    }


    /**
     * Posted to the UI thread because it is also reached from timer callbacks. It cancels any
     * pending receive-typing countdown first so that countdown cannot redraw the status again
     * later.
     */
    private void updateStatusText() {
        Logger.i(TAG, "drawStatus");
        activity.runOnUiThread(new Runnable() {
            @SuppressLint("StringFormatMatches")
            @Override
            public void run() {
                if (receiveTypingTimer != null) {
                    receiveTypingTimer.cancel();
                    receiveTypingTimer = null;
                }

                if (threadType == 0) {//1-1
                    if (TextUtils.isEmpty(abStatus)) {
                        actionBarStatusText.setVisibility(View.GONE);
                    } else {
                        actionBarStatusText.setVisibility(View.VISIBLE);
                        actionBarStatusText.setText(abStatus);
                    }
                } else if (threadType == 1) {//group
                    actionBarStatusText.setVisibility(View.VISIBLE);
                    actionBarStatusText.setText(contactManager.getMemberNames(thread.getPhoneNumbers()));
                } else if (threadType == 4) {
                    actionBarStatusText.setVisibility(View.VISIBLE);
                    actionBarStatusText.setText(contactManager.getMemberNames(thread.getPhoneNumbers()));
                } else if (threadType == 3 && thread.getFollowerCount() > 0) {
                    actionBarStatusText.setVisibility(View.VISIBLE);
                    actionBarStatusText.setText(String.format(resources.getString(R.string.status_star_follow), thread.getFollowerCount()));
                } else {
                    actionBarStatusText.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * After receiveTypingTimeout (10 s) without a new typing event, the normal status replaces the
     * typing text.
     */
    private void startReceiveTypingCountdown() {
        Logger.d(TAG, "startCountdownTimerReceiveTyping");
        receiveTypingTimer = new CountDownTimer(receiveTypingTimeout, receiveTypingTimeout) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Logger.i(TAG, "End Typing");
                updateStatusText();
            }
        }.start();
    }


    private void hideThreadDetail() {
        drawThreadDetail(false);
    }


    /**
     * When the thread has no background of its own and the apply-to-all setting is on, the shared
     * default path is used and written into the thread. Threads of type 3 never take the default.
     * pathUrl can still be null here.
     */
    private void displayBackground() {
        if (thread == null)
            return;
        String pathUrl = thread.getBackground();
        if (TextUtils.isEmpty(pathUrl) && thread.getThreadType() != 3
                && preferences.getBoolean("PREF_APPLY_BACKGROUND_ALL", false)) {
            pathUrl = preferences.getString("PREF_DEFAULT_BG_PATH", null);
            thread.setBackground(pathUrl);
        }
        Logger.i(TAG, "displayBackgroundOfThreadDetail: updateBackground");
        loadSenderAvatar(pathUrl);
    }


    /**
     * Clears the changed set first so earlier changes are not delivered on the first tick. The
     * runnable reposts itself through the handler field every refreshInterval (2000 ms), so it
     * keeps polling until its callbacks are removed.
     */
    private void startPeriodicRefresh() {
        messageManager.clearChangedThreads();
        handler = new Handler();
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                HashSet<ThreadModel> changedThreads = messageManager.getChangedThreads();
                onThreadsChanged(changedThreads);
                handler.postDelayed(this, refreshInterval);
            }
        };
        handler.postDelayed(refresh, refreshInterval);
    }


    /**
     * Returns an empty list unless this is a group thread with notifications enabled. Admins are
     * removed from the member set so nobody is listed twice. Own number is dropped from members
     * only when the thread type is 1, never from admins. The final sort runs over the whole list,
     * so admins do not stay first.
     */
    private ArrayList<Contact> getMentionCandidates() {
        if (thread == null) return new ArrayList<Contact>();
        if (!thread.isNotificationsEnabled()) return new ArrayList<Contact>();
        if (threadType != 1)
            return new ArrayList<Contact>();
        String myNumberSearch = application.getAccountManager().getMyNumber();
        ArrayList<Contact> mentionContacts = new ArrayList<Contact>();
        ArrayList<String> adminNumbers = thread.getPendingNumbers();
        ArrayList<String> memberNumbers = thread.getPhoneNumbers();
        int type = thread.getThreadType();
        if (adminNumbers == null) adminNumbers = new ArrayList<String>();
        if (memberNumbers == null) memberNumbers = new ArrayList<String>();
        HashSet<String> listNumAdmin = new HashSet<String>(adminNumbers);
        HashSet<String> listNumMember = new HashSet<String>(memberNumbers);
        listNumMember.removeAll(listNumAdmin);
        if (type == 1) {
            listNumMember.remove(myNumberSearch);
        }
        if (!listNumAdmin.isEmpty()) {
            mentionContacts.addAll(contactManager.getPhoneNumbers(new ArrayList<String>(listNumAdmin)));
        }
        mentionContacts.addAll(contactManager.getPhoneNumbers(new ArrayList<String>(listNumMember)));
        if (!mentionContacts.isEmpty()) {
            Collections.sort(mentionContacts, com.jalrolix.mocha.helper.StorageStrategy.getPhoneNumberComparator());
        }
        return mentionContacts;
    }


    /**
     * Re-enables the keyboard that showNoConnectivity disabled, but only if the layout was
     * actually showing.
     */
    private void hideConnectivityLayout() {
        if (connectivityLayout != null && connectivityLayout.getVisibility() == View.VISIBLE) {
            connectivityLayout.setVisibility(View.GONE);
            keyboardController.setEnable(true);
        }
    }


    /**
     * Creates the timer without starting it; showMediaControls starts it. Controls are hidden only
     * if the video is still playing, so a paused or stopped video keeps its controls visible.
     */
    private void initHideBarTimer() {
        Logger.d(TAG, "initCountDownHideBar");
        hideControlsTimer = new CountDownTimer(3000L, 3000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.d(TAG, "onFinish");
                // hide the controls only while the video keeps playing
                if (videoView != null && videoView.isPlaying()) {
                    controlsShown = false;
                    mediaControlLayout.setVisibility(View.GONE);
                }
            }
        };
    }


    /**
     * typingText is cleared only when a countdown was running, so a finished countdown keeps its
     * saved text.
     */
    private void cancelTypingTimer() {
        if (typingTimer != null) {
            typingTimer.cancel();
            typingTimer = null;
            typingText = "";
        }
    }


    private void clearSelectedMessage() {
        selectedMessage = null;
        keyboardController.hideReplyView();
    }


    /**
     * The panel becomes GONE only when the slide-out finishes, so it stays drawn during the 300 ms
     * animation. handlerView is checked again in the callback because it may be cleared before the
     * animation ends.
     */
    private void slideOutInfoPanel() {
        if (noInternetLayout != null) {
            noInternetLayout.animate().translationX(application.getScreenShortSide())
                    .setDuration(300)
                    .setInterpolator(new OvershootInterpolator(1.25f))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (noInternetLayout != null) {
                                noInternetLayout.setVisibility(View.GONE);
                            }
                        }
                    }).start();
        }
    }


    /**
     * Each call restarts the 3 s hide countdown so the controls stay up while the user interacts.
     * The timer is cancelled first only when it may still be running, which is while the controls
     * are shown.
     */
    private void showMediaControls() {
        mediaControlLayout.setVisibility(View.VISIBLE);
        if (hideControlsTimer == null) {
            initHideBarTimer();
        } else if (controlsShown) {
            hideControlsTimer.cancel();
            Logger.d(TAG, "cdHide.cancel");
        }
        hideControlsTimer.start();
        controlsShown = true;
        Logger.d(TAG, "cdHide.start");
    }


    /**
     * Height is derived with integer division before the multiply. A 1080 px width gives 1080 / 16
     * = 67, times 9 = 603, slightly under the exact 607.5.
     */
    private void showSmallVideo() {
        activity.setActionBarVisible(true);
        showMediaControls();
        isFullScreen = false;
        updateScreenOrientation();
        toggleScreenImage.setImageResource(R.drawable.ic_toogle_video_full);
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        Logger.d(TAG, "video width: " + params.width + " video height: " + params.height);
        params.width = application.getScreenShortSide();
        params.height = (params.width / 16) * 9;
        videoLayout.setLayoutParams(params);
        videoLayout.requestLayout();
        Logger.d(TAG, "AFTER SET video width: " + params.width + " video height: " + params.height);

        closeVideoImage.setVisibility(View.VISIBLE);
        scrollToLastUnread();
    }


    /**
     * Width takes the long side and height the screen width so the view fills a landscape screen.
     * Margins are zeroed so no inset remains from the small layout.
     */
    private void showFullScreenVideo() {
        KeyboardHelper.hideKeyboard(activity);
        activity.setActionBarVisible(false);
        showMediaControls();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isFullScreen = true;
        updateScreenOrientation();
        toggleScreenImage.setImageResource(R.drawable.ic_toogle_video_small);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        params.width = application.getScreenLongSide();
        params.height = application.getScreenShortSide();
        params.leftMargin = 0;
        params.topMargin = 0;
        params.bottomMargin = 0;
        params.rightMargin = 0;
        Logger.d(TAG, "VideoPlayerActivity.fullScreen() p " + application.getScreenShortSide() + "/ " + application.getScreenLongSide());
        videoLayout.setLayoutParams(params);
        videoLayout.requestLayout();
        closeVideoImage.setVisibility(View.GONE);
    }


    /**
     * For 1-1 threads this also sets contactNumber from the thread, which other methods rely on.
     * Without a thread the app name is used as the title.
     */
    private String getThreadTitle() {
        String name = "";
        if (thread == null) {
            Logger.e(TAG, "mThreadMessage null @@");
            return resources.getString(R.string.app_name);
        }
        if (threadType == 0) {
            contactNumber = thread.getDisplayName();
            name = messageManager.getDisplayName(contactNumber);
        } else if (threadType == 1) {
            name = thread.getName();
        } else if (threadType == 4) {
            name = thread.getName();
        } else {
            name = thread.getName();
        }
        return name;
    }


    /**
     * Replaces musicManager on each call. The player bar shows only when music is playing in this
     * conversation and a current song is available; thread type 4 never shows it.
     */
    private void updateMusicState() {
        musicManager = application.getStrangerMusicManager();
        boolean isPlaying = false;
        if (contactNumber != null && threadType == 0) {
            isPlaying = musicManager.isMusicPartner(contactNumber);
        } else if (threadType == 1) {
            isPlaying = musicManager.isMusicPartner(thread.getOwnerNumber());
        } else if (threadType == 3) {
            isPlaying = musicManager.isRoomSessionPlaying(thread.getOwnerNumber());
        }
        if (application.getMusicPlayer() != null) {
            if (isPlaying && application.getMusicPlayer().getCurrentSong() != null) {
                musicPlayerBar.setVisible(true);
                MediaModel songBinder = application.getMusicPlayer().getCurrentSong();
                musicPlayerBar.bind(songBinder, application.getMusicPlayer().getPlayState(), thread);
            } else {
                musicPlayerBar.setVisible(false);
            }
        } else {
            musicPlayerBar.setVisible(false);
        }
    }


    /**
     * Only 1-1 threads have draft info. A stored index of -1 leaves messageIndex unchanged. Number
     * validity is checked on the action source when present, otherwise on the contact number.
     */
    private void loadDraftInfo() {
        if (threadType == 0) {
            ConversationInfo conversationInfo = messageManager.getConversationInfo(contactNumber);
            actionSource = conversationInfo.getActionSource();
            int lastMessageIndex = conversationInfo.getLastMessageIndex();
            if (lastMessageIndex != -1) {
                messageIndex = lastMessageIndex;
            }
            conversationInfo.getDraftMessage();

            if (!TextUtils.isEmpty(actionSource)) {
                isValidNumber = PhoneNumberHelper.getInstance().isValidContactNumber(application, actionSource);
            } else {
                isValidNumber = PhoneNumberHelper.getInstance().isValidContactNumber(application, contactNumber);
            }
        }
    }


    private void registerUserPresentReceiver() {
        // The receiver instance is reused across calls, but registration happens on every call.
        if (keyguardGoneReceiver == null) {
            keyguardGoneReceiver = new KeyguardGoneReceiver();
            keyguardGoneReceiver.setListener(this);
        }
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        activity.registerReceiver(keyguardGoneReceiver, intentFilter);
    }


    private void initStickerPreview() {
        stickerPlayer = new StickerPlayer(application);
        stickerPreviewView = LayoutInflater.from(activity).inflate(R.layout.popup_preview_sticker, null);
        popupWindow = new PopupWindow(stickerPreviewView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        stickerPreviewImage = (ImageView) stickerPreviewView.findViewById(R.id.img_sticker_preview);
        stickerPreviewLayout = (RelativeLayout) stickerPreviewView.findViewById(R.id.layout_sticker_preview);
        stickerPreviewLoading = (ProgressLoading) stickerPreviewView.findViewById(R.id.progress_loading_sticker);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Dismissing the preview resets its position, stops sticker playback and clears
                // the pending flag, so the next long-press starts from scratch.
                resetPopupPosition();
                stickerPlayer.stop();
                isPendingPreview = false;
            }
        });
        // listView must already be assigned, because the media manager is bound to it here.
        mediaManager = new ActivityHelper(activity, listView);
    }


    private void updateStickerSuggestions() {
        StickerCollection stickerCollection = stickerManager.getDefaultCollection();
        if (!application.getServerConfig().isStickerSuggestEnabled() || thread.isBlocked()
                || stickerCollection == null || !stickerCollection.isDownloaded()) {
            stickerSuggestLayout.setVisibility(View.GONE);
        } else {
            int id = stickerCollection.getServerId();
            ArrayList<StickerItem> mPendingStickers = stickerManager.getStickersByCategory(id);
            if (mPendingStickers == null || mPendingStickers.isEmpty()) {
                stickerSuggestLayout.setVisibility(View.GONE);
            } else {
                stickerSuggestLayout.setVisibility(View.VISIBLE);
                int sizePendingStickers = mPendingStickers.size();
                suggestStickers = new ArrayList<>();
                // Picks three suggestions from the recent collection at fixed indices 2, 7 and 8,
                // clamped to the last item when the list is shorter. The non-empty check above
                // guarantees size >= 1, so no index goes out of range. Worked numbers: size 10
                // gives 2, 7, 8; size 5 gives 2, 4, 4; size 1 gives 0, 0, 0. Short collections
                // therefore show duplicate stickers.
                suggestStickers.add(mPendingStickers.get(sizePendingStickers > 2 ? 2 : sizePendingStickers - 1));
                suggestStickers.add(mPendingStickers.get(sizePendingStickers <= 7 ? sizePendingStickers - 1 : 7));
                suggestStickers.add(mPendingStickers.get(sizePendingStickers <= 8 ? sizePendingStickers - 1 : 8));

                ImageLoader.getInstance(application).displaySticker(sticker1Image, id, suggestStickers.get(0)
                        .getItemId());
                ImageLoader.getInstance(application).displaySticker(sticker2Image, id, suggestStickers.get(1)
                        .getItemId());
                ImageLoader.getInstance(application).displaySticker(sticker3Image, id, suggestStickers.get(2)
                        .getItemId());
            }
        }
    }


    private void initEmoticonDialog() {
        boolean isEEnable = appSettings.isEmoticonEnabled();
        EmoticonDialog.Builder builder = new EmoticonDialog.Builder(activity);
        builder.setType(0);
        builder.setEnabled(isEEnable);
        emoticonDialog = builder.build();
    }


    /***
     * Check if this is a quoted text message
     */
    private boolean isQuotedTextMessage() {
        if (forwardedMessage == null) {
            return false;
        }
        return forwardedMessage.isQuote() && forwardedMessage.getMessageType() == MessageConstants
                .MessageType.text;
    }


    private boolean isListAtBottom() {
        try {
            if ((listView != null) && (messages != null)) {
                // The last visible position must equal the last message index shifted by the
                // header count. For example, 20 messages with 1 header means position 20. The last
                // child must also be fully inside the list's height.
                if (listView.getLastVisiblePosition() == (messages.size() - 1 + listView
                        .getHeaderViewsCount())
                        && (listView.getChildAt(listView.getChildCount() - 1).getBottom()
                        <= listView.getHeight())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
        return false;
    }


    private void notifyChangeAndSetSelection() {
        // Posted to the UI thread, so it may be called from background listeners. The log line can
        // run before the update does.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateStickerSuggestions();
                threadAdapter.notifyDataSetChanged();
                scrollToLastUnread();
            }
        });
        Logger.d(TAG, "end notifyChangeAndSetSelection");
    }


    private void refreshMessageAdapter() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                threadAdapter.notifyDataSetChanged();
            }
        });
    }


    private void resetVideoPlayer() {
        // Leaves full screen first, so orientation and layout are restored before playback stops.
        if (isFullScreen) {
            toggleFullScreen();
        }
        videoPosition = 0;
        isVideoPrepared = false;
        videoView.stopPlayback();
        videoLayout.setVisibility(View.GONE);
        keyboardController.updateListMessageHeight();
        thread.setVideoPosition(0);
        thread.setPlayingMedia(null);
        // Listeners are detached so late callbacks from the stopped VideoView do not reach this
        // fragment.
        videoView.setOnPreparedListener(null);
        videoView.setOnCompletionListener(null);
        videoView.setOnErrorListener(null);
    }


    private void restoreMediaPlayback() {
        // While the pin bar shows, media playback is not restored.
        if (pinVisible) {
            return;
        }

        // Only a non-zero playback state with the bottom panel hidden tries to restore pending
        // media. Otherwise the playback UI is just refreshed.
        if (musicManager.isMusicSessionActive() && videoLayout.getVisibility() != View
                .VISIBLE) {
            // get media object
            cachedMedia = application.getServerConfig().getPendingMedia(thread);
            if (cachedMedia == null) {
                return;
            }
            // Expired pending media is dropped from the startup helper instead of being shown
            // again.
            if (System.currentTimeMillis() > cachedMedia.getExpiredTime()) {
                application.getServerConfig().removePendingMedia(cachedMedia);
            } else {
                showLinkPreview(cachedMedia);
            }
        } else {
            setPlayPauseIcon(false);
        }
    }


    /**
     * restore scroll position of listview for previous category when return thread detail
     */
    private void restoreScrollPosition() {
        if (hasPendingMessage) {
            final ChatMessage message = messageManager.getScrollAnchorMessage(messages);
            // Anchors in chat mode 1 are not restored. The scroll itself is posted with a 300 ms
            // delay rather than run at once.
            if (message != null && message.getChatMode() != 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final int position = Integer.valueOf(message.getListPosition());
                        final int position2 = message.getScrollOffset();
                        scrollToSavedPosition(position, position2);
                    }
                }, 300);
            }
        }
    }


    private void loadUserInfoAndNotify() {
        // Does nothing while startup data or this thread's names are still loading.
        if (application.getServerConfig().isLoading()) {
            return;
        }
        if (ContactNameResolver.getInstance(application).isLoading(threadId)) {
            return;
        }
        HashMap<String, String> numberMapName = new HashMap<>();
        HashMap<String, Contact> nameMapContact = new HashMap<>();
        // phoneNumbers is dereferenced unguarded and must be non-null. The admin list may be null.
        ArrayList<String> phoneNumbers = thread.getPhoneNumbers();
        ArrayList<String> admins = thread.getPendingNumbers();
        if (!phoneNumbers.isEmpty()) {
            for (String number : phoneNumbers) {
                collectFriendNumbers(number, numberMapName, nameMapContact);
            }
        }
        if (admins != null && !admins.isEmpty()) {
            for (String admin : admins) {
                collectFriendNumbers(admin, numberMapName, nameMapContact);
            }
        }

        // When no number maps to a saved contact, completion is reported at once with an empty
        // contact-name map. If both maps are empty, the resolver is still called.
        if (nameMapContact.isEmpty() && !numberMapName.isEmpty()) {
            onLoadContactNamesComplete(true, new HashMap<String, String>(), numberMapName);
        } else {
            ContactNameResolver.getInstance(application).loadNames(nameMapContact, numberMapName, activity, this,
                    threadId);
        }
    }


    private void loadMessagesAsync() {
        if (application.getServerConfig().isLoading()) {
            return;
        }
        if (ContactNameResolver.getInstance(application).isLoading(threadId)) {
            return;
        }
        PhoneNumberResolveTask getThreadDetailTask = new PhoneNumberResolveTask();
        // The thread pool executor lets this task run in parallel rather than queueing behind
        // other AsyncTasks.
        getThreadDetailTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Reset position of popup
     */
    private void resetPopupPosition() {
        // -2 is the reset marker for both popup positions.
        firstVisibleIndex = pendingPosition = -2;
    }


    private void loadDraftText() {
        if (inputEditText == null || thread == null) {
            return;
        }

        // Skipped while a text-type pending message exists, so its content in the box is not
        // overwritten by the draft.
        if (forwardedMessage == null
                || forwardedMessage.getMessageType() != MessageConstants.MessageType.text) {
            String draftMessage = inputEditText.getText().toString();
            String threadMessage = thread.getDraftMessage();
            // Reloads only when the thread's draft was cleared while the box still has text, or
            // when the thread's draft differs from the last applied one. currentDraft is updated
            // before the async load so a repeat call does not start a second task.
            if ((TextUtils.isEmpty(threadMessage)
                    && !TextUtils.isEmpty(draftMessage))
                    || (!TextUtils.isEmpty(threadMessage) && !threadMessage
                    .equals(currentDraft))) {
                currentDraft = threadMessage;
                // An empty draft is applied directly. Only non-empty drafts need the background
                // HTML and emoticon parse.
                if (TextUtils.isEmpty(currentDraft)) {
                    inputEditText.setText(currentDraft);
                } else {
                    LoadDraftTask loadDraftTask = new LoadDraftTask();
                    loadDraftTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            currentDraft);
                }
            }
        }
    }


    private void configureEllipsisView() {
        // Limited to two lines, with no scrolling inside the view.
        pinContentText.setMaxLines(2);
        pinContentText.setVerticalScrollBarEnabled(false);
        pinContentText.setMovementMethod(null);
    }


    @SuppressLint("SourceLockedOrientationActivity")
    private void updateScreenOrientation() {
        // Entering full screen with auto-rotate on first forces sensor landscape. One second later
        // it releases to full sensor so the user can rotate freely afterwards. Without auto-rotate
        // it is locked to landscape.
        if (isFullScreen) {
            if (savedOrientation != -1) {
                savedOrientation = activity.getRequestedOrientation();
            }
            // ACCELEROMETER_ROTATION is 1 when system auto-rotate is enabled. The default 0 treats
            // a missing setting as disabled.
            if ((Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
                    && savedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    }
                }, 1000);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if ((Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) == 1)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    }
                }, 1000);
            } else {
                // With auto-rotate off, leaving full screen restores the orientation recorded in
                // savedOrientation (-1 when none was recorded).
                activity.setRequestedOrientation(savedOrientation);
            }
        }
    }


    private void sendViaSms() {
        String number = contactNumber;
        String content = TextHelper.toSmsText(inputEditText.getText().toString().trim());
        // Sends through the SMS app to a fixed short code. The body is "MOCHA SMS <number>
        // <content>", with content converted by toSmsText.
        ActivityNavigator.sendSms(activity, "5005", "MOCHA SMS " + number + " " + content);
    }


    /**
     * send message
     */
    private void sendMessage() {
        if (inputEditText.getText().toString().trim().length() > 0) {
            Editable text = inputEditText.getText();
            TextHelper.normalizeSpans(text);
            String messageContent;
            // Group threads (type 1) send the tagged text from the input. Other types convert
            // emoticon spans to message text.
            if (threadType == 1) {
                messageContent = inputEditText.getTextTag();
                Logger.d(TAG, "messageContent: " + messageContent);
            } else {
                messageContent = EmoticonRepository.toPlainText(text);
            }
            // Type 3 strips markup and then HTML-escapes the result. This runs before the length
            // check, so escaping counts toward the 250 cap.
            if (threadType == 3) {
                String stripped = TextHelper.removeMarkup(messageContent);
                messageContent = TextHelper.escapeHtml(stripped);
            }
            int length = messageContent.length();
            int maxLength;
            // Long messages raise the non-GSM cap from 3000 to 6000 characters.
            if (appSettings.isLongMessageAllowed()) {
                maxLength = 6000;
            } else {
                maxLength = 3000;
            }
            // enforce the maximum message length for the thread type
            if (threadType == 3 && length > 250 || threadType != 3 && gsmMode && length > 960
                    || threadType != 3 && !gsmMode && length > maxLength) {
                // Must pick the same limit as the condition above so the toast names the cap that
                // was actually hit.
                int limit = threadType != 3 ? (gsmMode ? 960 : maxLength) : 250;
                String alert = String.format(getResources().getString(R.string.alert_max_length_msg),
                        Integer.valueOf(limit));
                activity.showToastWithDuration(alert, Toast.LENGTH_LONG);
            } else {
                // The box is cleared before sending. A quote is attached only while the quote
                // panel is visible, as an image quote when the quoted message has an image URL.
                inputEditText.setText("");
                ReplyMessage quoteMessage = null;
                if (selectedMessage != null && keyboardController.isReplyVisible()) {
                    quoteMessage = new ReplyMessage();
                    quoteMessage.setSubType(TextUtils.isEmpty(selectedMessage.getImageUrl()) ? z.b_2.text : z.b_2.image);
                    quoteMessage.setMember(MessageHelper.getDisplayName(selectedMessage.getSender(),
                            selectedMessage.getReceiver(), application));
                    quoteMessage.setBody(selectedMessage.getContent());
                    quoteMessage.setImageLink(selectedMessage.getImageUrl());
                    quoteMessage.setMsgId(selectedMessage.getPacketId());
                }
                // Tags must be read before clearTokens wipes the mention data.
                ArrayList<TagMocha> tags = MessageHelper.getTagList(inputEditText.getUserInfo(), true);
                inputEditText.clearTokens();
                sendTextMessage(messageContent.trim(), quoteMessage, tags);
            }
        }
    }


    /**
     * setup adapter
     */
    private void setupAdapter() {
        threadAdapter = new MessageListAdapter(activity,
                threadType, chatListener, this, this);
        listView.setAdapter(threadAdapter);
        // The very large negative top offset targets the last row far above the viewport. The list
        // then settles at its end, so the newest message shows even when it is taller than the
        // screen.
        listView.setSelectionFromTop(listView.getCount() - 1, -300000);
    }


    /**
     * load draft text
     */
    private void loadDraft() {
        if (thread == null) {
            return;
        }
        currentDraft = thread.getDraftMessage();
        Logger.d(TAG, "set draft: draftMessage: " + currentDraft);
        if (currentDraft != null && currentDraft.length() > 0) {
            if (inputEditText == null) {
                return;
            }
            Logger.d(TAG, "------------- start draft");
            LoadDraftTask loadDraftTask = new LoadDraftTask();
            loadDraftTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    currentDraft);
        }
    }


    /**
     * update read message status
     */
    private void updateReadStatus() {
        if (thread != null && messages != null) {
            // Only one-to-one threads (type 0) can leave a read update pending: there must be
            // unread messages and the seen state must not be hidden.
            if (threadType == 0) {
                if (thread.getUnreadMessages() > 0) {
                    contactManager.updateFriendState(contactNumber);
                    isReadPending = AppSettings.getInstance(application).isSendSeenEnabled();
                } else {
                    isReadPending = false;
                }
            } else if (threadType == 1) {
                // Group member info is fetched until one response marks it loaded. Type 4
                // refetches on every call, without a callback.
                if (!thread.isMembersInfoLoaded()) {
                    contactManager.loadContactsInfo(contactManager.getContactsFromNumbers(thread.getPhoneNumbers()),
                            new RequestCallbacks.OnResponseListener() {
                                @Override
                                public void onResponse() {
                                    thread.setMembersInfoLoaded(true);
                                }
                            });
                }
                isReadPending = false;
            } else if (threadType == 4) {
                contactManager.loadContactsInfo(contactManager.getContactsFromNumbers(thread.getPhoneNumbers()),
                        null);
                isReadPending = false;
            } else {
                isReadPending = false;
            }
            updateSeenState(messages.size());
        }
    }


    private void initKeyListener() {
        if (appSettings.isEnterToSend()) {
            inputEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ENTER key-down sends and consumes the event, so no newline is inserted.
                    // Key-up and other keys pass through.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode
                            == KeyEvent.KEYCODE_ENTER)) {

                        sendMessage();
                        return true;
                    }
                    return false;
                }
            });
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initScrollListener() {
        AbsListView.OnScrollListener baseScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                // Older messages load only when the first row is fully visible at the top and
                // scrolling has stopped.
                if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        loadMoreOrDetail(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires whenever the last row is visible, including during scrolling.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    onReachListEnd();
                }
            }
        };
        listView.setOnScrollListener(application.createListScrollListener(baseScrollListener));
    }


    protected void unregisterUserPresentReceiver() {
        try {
            // Nulling the receiver lets the next register call create a fresh instance. An
            // unregister failure is logged and does not propagate.
            if (keyguardGoneReceiver != null) {
                activity.unregisterReceiver(keyguardGoneReceiver);
                keyguardGoneReceiver = null;
            }

        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
    }


    public void scheduleVideoUpdate() {
        // Debounces video updates: a pending run is cancelled, and a new one is posted 200 ms
        // later only while a VideoView exists.
        handler.removeCallbacks(videoProgressRunnable);
        if (videoView != null) {
            handler.postDelayed(videoProgressRunnable, 200);
        }
    }


    @Override
    public void OnClickUser(String msisdn, String isAdmin) {
        Logger.d(TAG, "OnclickUser: " + msisdn + " enableclick: " + allowOpen);
        // Toggles the flag on every call. A click made while allowOpen is false only sets it back
        // to true and opens nothing.
        if (allowOpen) {
            allowOpen = false;
            // msisdn must be non-null here, because equals is called on it.
            if (msisdn.equals(myNumber)) {
                ActivityNavigator.openProfile(activity);
            } else {
                Contact contact = contactManager.getContact(msisdn);
                if (contact != null) {
                    listener.onOpenContactProfile(contact.getNumber());
                } else {
                    ExpirableMedia nonContact = contactManager.getNonContact(msisdn);
                    if (nonContact != null) {
                        listener.onOpenProfile(msisdn);
                    } else {
                        if (threadType == 1) {
                            listener.onOpenProfile(msisdn);
                        } else if (!TextUtils.isEmpty(msisdn) && !TextUtils
                                .isEmpty(isAdmin)) {
                            listener.onOpenEntity(null, msisdn, isAdmin);
                        } else {
                            listener.onOpenProfile(msisdn);
                        }

                    }
                }
            }
        } else {
            allowOpen = true;
        }
    }


    @Override
    public void onKeyguardGone() {
        Logger.d(TAG, "onKeyguardGone");
        // The thread reloads after unlock only once application data is ready.
        if (application.isDataReady()) {
            refreshThreadData(false);
        }
    }


    @Override
    public void onHeaderClick() {
        keyboardController.hideContentSliding();
        inputEditText.setText("");
    }


    @Override
    public void onCustomKeyboardClick() {
        Logger.d(TAG, "onClickCusKeyboard");
        mediaManager.release();
        keyboardController.showFooterView(1);
        onReachListEnd();
    }


    @Override
    public void onScrollBottom() {
        scrollToLastUnread();
        onReachListEnd();
        activity.toggleKeyboard(false);
        mediaManager.release();
        keyboardController.hideContentSliding();
    }


    @Override
    public void onSendInAppClick() {
        Logger.i(TAG, "onSendReengKeyboardClick----");
        sendMessage();
        // Scrolls to the newest message before the input is reset.
        scrollToLastUnread();
        resetInputAfterSend();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreate, so a saved state overrides the id, group type, message and
        // message array that onCreate read from the arguments. The source screen id is not saved
        // and keeps its argument value.
        if (savedInstanceState != null) {
            threadId = savedInstanceState.getInt("id");
            threadType = savedInstanceState.getInt("THREAD_IS_GROUP");
            forwardedMessage = (ChatMessage) savedInstanceState.getSerializable("reeng_message");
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
        screenStateManager = application.getScreenStateManager();
        messageManager = application.getMessageBusiness();
        musicManager = application.getStrangerMusicManager();
        stickerManager = application.getStickerManager();
        accountManager = application.getAccountManager();
        avatarLoader = application.getAvatarLoader();
        contactManager = application.getPhoneBook();
        settingsManager = application.getServerConfig();
        appSettings = AppSettings.getInstance(application);
        blockManager = application.getBlockedNumberList();
        groupManager = application.getGroupManager();
        notificationHelper = NotificationHelper.getInstance(application);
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
                        if (stranger.getStatus() == ContactInfo2.AcceptState.not_accept) {
                            activity.showLoading(null, resources.getString(R.string.waiting));
                            // Both outcomes hide the progress dialog. Only success goes on to
                            // onStrangerAccepted.
                            StoreCallback responseListener = new StoreCallback() {
                                @Override
                                public void onResponse() {
                                    activity.dismissLoadingDialog();
                                    onStrangerAccepted();
                                }

                                @Override
                                public void onError(int errorCode) {
                                    activity.dismissLoadingDialog();
                                    activity.showToastWithDuration(resources.getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);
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
                if (!blockManager.contains(contactNumber)) {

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
                ExpirableMedia nonContact = contactManager.getNonContact(contactNumber);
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
                            if (nonContact != null && nonContact.getMediaType() == 1) {
                                avatarUrl = nonContact.getSourceUrl();
                            } else {
                                avatarUrl = extraInfo.getAvatar();
                            }
                        }
                    } else {
                        if (nonContact != null && nonContact.getMediaType() == 1)
                            avatarUrl = nonContact.getSourceUrl();
                    }
                } else {
                    if (phone != null && phone.isRegistered()) {
                        avatarUrl = phone.getAvatar();
                    } else {
                        if (phone == null) { // not in contacts
                            if (nonContact != null && nonContact.getMediaType() == 1)
                                avatarUrl = nonContact.getSourceUrl();
                        }
                    }
                }
                // Loading is skipped when neither URL was found, so the current avatar stays.
                if (!TextUtils.isEmpty(avatarUrl) || !TextUtils.isEmpty(externalAvatar)) {
                    application.getAvatarLoader().shareProfileAvatar(contactNumber, avatarUrl, getThreadTitle(), externalAvatar, avatarPath);
                }
            }
            break;
            case R.id.img_close_pin:
                // While the pin bar shows, closing acts on the thread's pinned draft detail.
                // Otherwise the cached notification bar is hidden and the notification goes to the
                // startup helper.
                if (pinVisible) {
                    if (thread.getDraftDetail() != null
                            && !TextUtils.isEmpty(thread.getDraftDetail().getContent())) {
                        // A deep-link pin is cleared at once. Message and vote pins need
                        // confirmation, and in group mode only an admin may remove them. Other
                        // types, or an empty draft, do nothing.
                        if (thread.getDraftDetail().getType() == NotificationData.NotificationKind.TYPE_DEEPLINK.VALUE) {
                            thread.createDraftDetail("");
                            messageManager.updateThread(thread);
                            pinMessageLayout.setVisibility(View.GONE);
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
                                            messageManager.sendPinMessage(thread, null, activity, true);
                                            thread.createDraftDetail("");
                                            pinMessageLayout.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                confirmDialog.show();
                            }
                        }
                    }
                } else {
                    if (cachedMedia != null) {
                        setPinMessageVisible(false);
                        application.getServerConfig().handleNotification(cachedMedia);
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
                if (suggestStickers.size() < 1)
                    activity.showToastRes(R.string.e601_error_but_undefined);
                else
                    showPreview(suggestStickers.get(0));
                activity.logSelect(threadMode, R.string.ga_action_suggest_stranger_sticker, "sticker1");
                break;
            case R.id.sticker_2:
                if (suggestStickers.size() < 2)
                    activity.showToastRes(R.string.e601_error_but_undefined);
                else
                    showPreview(suggestStickers.get(1));
                activity.logSelect(threadMode, R.string.ga_action_suggest_stranger_sticker, "sticker2");
                break;
            case R.id.sticker_3:
                if (suggestStickers.size() < 3)
                    activity.showToastRes(R.string.e601_error_but_undefined);
                else
                    showPreview(suggestStickers.get(2));
                activity.logSelect(threadMode, R.string.ga_action_suggest_stranger_sticker, "sticker3");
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
                slideOutInfoPanel();
                break;
            case R.id.tvTryNow:
                slideOutInfoPanel();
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
                    activity.showToastWithDuration("t\u00e2m s\u1ef1", Toast.LENGTH_LONG);
                } else {
                    application.getCallManager().startCall(activity, thread, true);
                }
                break;
            case R.id.message_menu_video_call:
                application.getCallManager().startVideoCall(activity, thread, true);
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
                hideMoreUnread();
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
        DialogHelper.getInstance().dismissDialogs();

        keyboardController.onScreenStateChange(newConfig, handler);

        // The landscape branch needs the video to be small, and the portrait branch needs it to
        // be full screen. Both also need an existing video view and a visible bottom panel.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (videoView != null &&
                        videoLayout.getVisibility() == View.VISIBLE &&
                        !isFullScreen) {

                    showFullScreenVideo();
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (videoView != null &&
                        videoLayout.getVisibility() == View.VISIBLE &&
                        isFullScreen) {
                    showSmallVideo();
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
            forwardedMessage = (ChatMessage) arg.getSerializable("reeng_message");
            messageArray = (MessageListWrapper) arg.getSerializable("array_message");
            chatOption = arg.getInt("src_screen_id");
        }
        // This is called here and again in onCreateView when data is ready.
        loadThreadName();
        threadMode = R.string.ga_category_chat_screen;
        activity.setFilePickerListener(this);
        // Type 3 threads always start with hasPendingMessage false, whatever the account setting
        // is.
        hasPendingMessage = appSettings.isEnabled();
        if (threadType == 3) {
            hasPendingMessage = false;
        }
        voicemailPlayer = new VoicemailPlayer(application);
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
        initViews(rootLayout, inflater, container);
        Logger.i(TAG, "--------------------------[perform] - findComponentViews take " + (System.currentTimeMillis() - start) + "ms");

        start = System.currentTimeMillis();
        setupAdapter();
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
                messageManager.sendConfigRequest(thread);
            }
            tagAdapter = new BaseTagAdapter(application, new ArrayList<Contact>(), inputEditText);
            inputEditText.setAdapter(tagAdapter);
            // A threshold of 0 lets the tag drop-down open before any character is typed.
            inputEditText.setThreshold(0);
            tagAdapter.setOnChangeItemListener(new BaseTagAdapter.OnChangeItemListener() {
                @Override
                public void onChangeItem(int count) {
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

            inputEditText.setDropDownWidth(application.getScreenShortSide());
            inputEditText.setDropDownBackgroundResource(R.color.white);

            loadThreadName();
            setupTagAdapter();
            keyboardController.setReadOnly(isReadOnly);

            // The saved draft is loaded only when no quoted text message is in place.
            if (!isQuotedTextMessage()) {
                loadDraft();
            }
            drawThreadDetail(true);
            // Type 3 looks up the official page by the thread's owner number. Type 0 checks the
            // in-app free SMS popup for contactNumber.
            if (threadType == 3) {
                officerAccount = groupManager.getOfficialPage(thread.getOwnerNumber());
            } else if (threadType == 0) {
                InAppFreeSmsManager.getInstance(application).checkInAppPopup(getFragmentManager(), activity, contactNumber);
            }
            updateHeaderView();
            ActionManager.getInstance(application).onNewMessage(thread);
        }
        MusicPlayer.addListener(this);
        ListenerManager.getInstance().addContactListener(this);
        ListenerManager.getInstance().addConfigListener(this);
        NetworkUtils.setListener(this);
        registerUserPresentReceiver();
        initClickListeners();

        // Hides the keyboard 2 seconds after the view is built.
        rootLayout.postDelayed(hideKeyboardTask, 2000L);
        // The lixi banner check is posted 50 ms later, so it runs after onCreateView has returned.
        // Any exception from it is swallowed, so a failure leaves the list as it is instead of
        // crashing.
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    application.getMessageBusiness().insertLixiBanner(messages, thread);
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
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
            hideControlsTimer = null;
        }
        if (pinTimer != null) {
            pinTimer.cancel();
            pinTimer = null;
        }
        // Clears the listener that onCreateView set with NetworkUtils.setListener.
        NetworkUtils.setListener(null);
        super.onDestroy();
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onDestroyView() {
        Logger.d(TAG, "onDestroyView");
        // Clears the static listener so it stops pointing at this fragment once its views are
        // destroyed.
        NetworkUtils.setListener(null);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (noInternetLayout != null) noInternetLayout.removeCallbacks(hideKeyboardTask);
        // The cast picks which registration to remove, because this fragment implements several
        // listener types.
        DialogHelper.getInstance().dismissDialogs();
        DialogHelper.getInstance().dismissDialogs();
        keyboardController.onDestroyView();
        if (typingManager != null) {
            typingManager.release();
            typingManager = null;
        }
        // Dropping the bitmaps releases the ImageViews' references to them once the view hierarchy
        // is torn down.
        backgroundImage.setImageBitmap(null);
        stickerPreviewImage.setImageBitmap(null);
        if (typingManager != null) typingManager.release();
        ViewIdRegistry.clearAll();
        MusicPlayer.removeListener(this);
        ListenerManager.getInstance().removeContactListener(this);
        ListenerManager.getInstance().removeConfigListener(this);
        activity.releaseViews();
        // onResume creates a new handler when it finds null, so this must stay paired with that
        // check.
        handler = null;
        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        Logger.d(TAG, "onDetach");
        if (gifDrawable != null)
            gifDrawable.recycle();
        if (gifDrawableSecond != null)
            gifDrawableSecond.recycle();
        super.onDetach();
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only this exact what/extra pair is treated as an invalid player state; every other pair
        // goes to the video error path.
        if (what == errorWhat && extra == 0)
            showVideoLoadErrorWithoutFinish();
        else {
            Logger.d(TAG, "onError" + what + "/" + extra);
            showVideoLoadError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
        KeyboardHelper.hideKeyboard(inputEditText, activity);
        XmppManager.removeListener(this);
        ListenerManager.getInstance().removeLoadDataListener(this);
        messageManager.removeListener(this);
        messageManager.removeChatListener(this);
        StrangerMusicManager.removeSessionListener(this);
        clearSearchState();
        InAppFreeSmsManager.getInstance(application).cancelCheckSmsRequests();
        callback = null;
        // Set back to -1 while this screen is not in the foreground.
        NotificationHelper.setOpenThreadId(-1);
        hideKeyboard();
        if (receiveTypingTimer != null) {
            receiveTypingTimer.cancel();
            receiveTypingTimer = null;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        stopPendingMedia();
        if (mediaManager != null) mediaManager.release();

        if (loadTask != null)
            loadTask.cancel(true);

        if (keyboardController != null) keyboardController.onPauseView();
        // A null token removes every pending callback and message on this handler, not only one
        // runnable.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        messageManager.clearActiveThread();
        if (thread != null) {
            // The draft is stored as trimmed plain text, with emoticon spans turned back into
            // text.
            thread.setDraftMessage(EmoticonRepository.toPlainText(inputEditText.getText()).trim());
        }
        // Saves the position and sets isLoadingSong, so a later onPrepared returns early instead
        // of starting playback again.
        if (videoView != null && videoView.isPlaying()) {
            Logger.d(TAG, "pause video");
            playbackPosition = videoView.getCurrentPosition();
            isLoadingSong = true;
            videoView.pause();
            setPlayPauseIcon(false);
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.d(TAG, "onPrepared");
        isLoadingMore = true;
        // Returns before anything starts while isLoadingSong is set, but only after isLoadingMore
        // has been updated.
        if (isLoadingSong)
            return;
        videoThumbImage.setVisibility(View.GONE);
        mp.start();
        videoDurationString = TimeHelper.formatDuration(videoView.getDuration());
        setPlayPauseIcon(true);
        videoDurationText.setText(videoDurationString);
        videoLoading.setVisibility(View.GONE);
        videoPlayButton.setVisibility(View.VISIBLE);
        // A position of 0 means a fresh start. Any other value resumes: the pending playbackTask
        // is removed and playback seeks back to the saved point. handler is only non-null between
        // onResume and onDestroyView.
        if (playbackPosition == 0) {
            thread.setUnreadNumber(0);
        } else {
            handler.removeCallbacks(videoProgressRunnable);
            videoView.seekTo(playbackPosition);
        }
        showMediaControls();
        startProgressUpdate();
    }



    @Override
    public void onResume() {
        Logger.i(TAG, "onResume");
        super.onResume();
        allowOpen = true;
        isMuted = false;
        // Recreated here because onDestroyView sets it to null.
        if (handler == null) handler = new Handler();

        XmppManager.addListener(this);
        ListenerManager.getInstance().addLoadDataListener(this);
        StrangerMusicManager.addSessionListener(this);
        handleConnectivityChange();
        // Until application data is ready, this resume registers no messageManager listeners and
        // does not resolve the thread.
        if (application.isDataReady()) {
            messageManager.addListener(this);
            messageManager.addThreadListener(this);
            // The thread is looked up by id only once. loadThreadName needs it, so the order of
            // these two calls matters.
            if (thread == null) {
                thread = messageManager.findThreadById(threadId);
                loadThreadName();
            }
            if (!screenStateManager.isInitialized()) {
                refreshThreadData(false);
            }
            // A forward that was still pending when the screen left is sent now that the screen is
            // active again.
            if (forwardedMessage != null && forwardedMessage.isPendingForward()) {
                forwardMessage(forwardedMessage);
            }

            keyboardController.refreshInputState();
            if (messageArray != null)
                sendPendingMessageArray();
        }
        resetPopupPosition();
        keyboardController.onResumeView();
        if (threadType != 3)
            updateStatusText();
        application.updateNotificationIcon();
        applyItemVisibility(null, false);
        updateBlockLayoutVisibility();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", threadId);
        outState.putInt("THREAD_IS_GROUP", threadType);
        // forwardedMessage and messageArray are stored as Serializable. Both may be null.
        outState.putSerializable("reeng_message", forwardedMessage);
        outState.putSerializable("array_message", messageArray);
        // ab_status is always written. It is an empty string when the status view is missing or
        // hidden.
        if (actionBarStatusText != null && actionBarStatusText.getVisibility() == View.VISIBLE) {
            outState.putString("ab_status", actionBarStatusText.getText().toString());
        } else {
            outState.putString("ab_status", "");
        }
        // Marks the save. onResume sets isMuted back to false.
        isMuted = true;
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        Logger.d(TAG, "onStart");
        super.onStart();
        // The pinned flag is used up once. It is cleared after showing, so the next onStart does
        // not show the pinned message again.
        if (thread != null && thread.isPinned()) {
            drawPinMessage(null, false);
            thread.setPinned(false);
        }
        activity.setThreadFragment(this);
    }


    @Override
    public void onStop() {
        Logger.d(TAG, "onStop");
        super.onStop();
        DialogHelper.getInstance().dismissDialogs();
        DialogHelper.getInstance().dismissDialogs();
        cancelPendingWork();
        // Example: stored "hi" and typed "hi" skips the save. Stored null and typed "" also skips.
        // Stored "hi" and typed "" saves an empty draft, which clears it.
        String draftStore = EmoticonRepository.toPlainText(inputEditText.getText()).trim();
        // save the draft only when it differs from the one already stored
        if ((!TextUtils.isEmpty(currentDraft) || !TextUtils.isEmpty(draftStore))
                && (TextUtils.isEmpty(currentDraft) || !currentDraft.equals(draftStore))) {
            Logger.d(TAG, "save draft: " + draftStore);
            thread.setDraftMessage(draftStore);
            thread.setLastAccess(System.currentTimeMillis());
            messageManager.updateThread(thread);
        }
        // Started on every stop, whether or not a draft was saved.
        PresenceSubscriptionManager.getInstance(application).startRoomUnsubTimer(thread);
        keyboardController.stop();
        if (thread != null) {
            Logger.d(TAG, "percent: " + playbackPosition);
            thread.setUnreadNumber(playbackPosition);
        }
    }


    public void onRosterChange() {
        // The roster callback may arrive off the main thread, so view updates are posted to the UI
        // thread. Type 0 refreshes the action bar; all other types refresh the adapter.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (threadType == 0) {
                    Logger.i(TAG, "onRosterChange");
                    drawActionBar(null);
                } else {
                    Logger.d(TAG, "ThreadDetailAdapter on roster change");
                    refreshMessageAdapter();
                }
            }
        });
    }


    /**
     * FLAG_SECURE keeps the window out of screenshots and off non-secure displays. Only type 0
     * threads change it; other types leave the flag as it is.
     */
    public void updateSecureFlag() {
        if (thread != null && thread.getThreadType() == 0) {
            boolean isStranger = thread.isSingleStranger();
            if (isStranger)
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            else
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }


    public void loadThreadName() {
        if (threadType == 0 && thread != null) {
            contactNumber = thread.getDisplayName();
        }
    }


    public void stopPlaybackAndCleanup() {
        keyboardController.resetChatFooter();
        stopPendingMedia();
    }


    public boolean isContentFullyShown() {
        return keyboardController != null && keyboardController.isCustomKeyboardVisible();
    }


    public boolean isNoMoreHistory() {
        return noMoreHistory;
    }


    /**
     * Resets hasMoreTop before scrolling.
     */
    public void scrollToLastUnread() {
        hasMoreTop = false;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "[check_unread] running setSelectionFromTop");
                    int selection = listView.getCount() - 1;
                    // A large negative offset (-300 * 1000 = -300000 px) places the last row far
                    // above the top. The list then lays out the end of that row at the bottom, so
                    // even a tall last row shows its end.
                    listView.setSelectionFromTop(selection, -300 * 1000);
                }
            });
        }
    }


    public void updateHeaderView() {
        if (thread == null) {
            return;
        }

        // Three layouts: type 0 shows a person header with avatar and status, type 1 shows the
        // group intro, and every other type hides all header parts.
        if (threadType == 0) {
            int imageSize = (int) resources.getDimension(R.dimen.avatar_small_size);
            introGroupLayout.setVisibility(View.GONE);
            Contact contact = contactManager.getContact(contactNumber);
            ExpirableMedia nonContact = contactManager.getNonContact(contactNumber);
            ContactInfo2 strangerInfo = thread.getExtraInfo();
            // -1 when there is neither a contact nor a non-contact record.
            messageIndex = messageManager.getCountOf(contact, nonContact);
            if (contact != null) {
                avatarPath = avatarLoader.buildDefaultThumbnailUrl(contact.getLastChangeAvatar(),
                        contact.getJidNumber(), imageSize);
                avatarLoader.setThreadMemberAvatar(profileAvatar, profileAvatarText, contact, imageSize);

                String iconState = contact.getStatus();
                // hasNoMoreMessages is only ever set to true in this method. The stranger branch
                // below reads it, so the flag stays set across later calls.
                if (contact.isRequestPending()) {
                    hasNoMoreMessages = true;
                    if (iconState != null && iconState.length() > 0) {
                        profileStatusText.setEmoticon(application, iconState, iconState.hashCode(), iconState);
                        profileStatusText.setVisibility(View.VISIBLE);
                    } else {
                        profileStatusText.setText("");
                        profileStatusText.setVisibility(View.GONE);
                    }
                    notifyShareMusicLayout.setVisibility(View.VISIBLE);
                } else if (!contact.isRemoved()) {
                    notifyShareMusicLayout.setVisibility(View.GONE);
                    pinMessageLayout.setVisibility(View.GONE);
                } else {
                    notifyShareMusicLayout.setVisibility(View.GONE);
                    pinMessageLayout.setVisibility(View.GONE);
                }
            } else {
                boolean isStranger = thread.isStranger();
                if (isStranger) {
                    if (strangerInfo != null) {
                        avatarLoader.setAvatarForContactInfo(profileAvatar, profileAvatarText, strangerInfo, strangerInfo.getName(), null, null, imageSize);
                        avatarPath = application.getAvatarLoader().buildDefaultThumbnailUrl(strangerInfo.getAvatarPath(), contactNumber, imageSize);
                        Logger.i(TAG, "stranger != null urlAvatarTmp = " + avatarPath);
                    } else {
                        avatarLoader.setUnknownNumberAvatar(profileAvatar, profileAvatarText, contactNumber, imageSize);
                    }
                    if (hasNoMoreMessages) {
                        notifyShareMusicLayout.setVisibility(View.VISIBLE);
                        pinMessageLayout.setVisibility(View.VISIBLE);
                    } else {
                        notifyShareMusicLayout.setVisibility(View.GONE);
                        pinMessageLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (nonContact != null) {
                        avatarLoader.setUnknownNumberAvatar(profileAvatar, profileAvatarText, nonContact.getServerKey(),
                                imageSize);
                        avatarPath = avatarLoader.buildDefaultThumbnailUrl(nonContact.getThumbKey(),
                                nonContact.getServerKey(), imageSize);
                        Logger.i(TAG, "mNonContact != null urlAvatarTmp = " + avatarPath);
                    } else {
                        avatarLoader.setUnknownNumberAvatar(profileAvatar, profileAvatarText, contactNumber, imageSize);
                        notifyShareMusicLayout.setVisibility(View.GONE);
                        pinMessageLayout.setVisibility(View.GONE);
                    }
                }
                // Runs after the stranger and non-stranger branches. When nonContact is present,
                // its state overrides the visibility they set. State 1 shows both panels.
                if (nonContact != null) {
                    String status = nonContact.getThumbUrl();
                    int isRequest = nonContact.getMediaType();
                    if (isRequest == 1) {
                        hasNoMoreMessages = true;
                        notifyShareMusicLayout.setVisibility(View.VISIBLE);
                        pinMessageLayout.setVisibility(View.VISIBLE);
                        if (status != null && status.length() > 0) {
                            profileStatusText.setEmoticon(application, status, status.hashCode(), status);
                            profileStatusText.setVisibility(View.VISIBLE);
                        } else {
                            profileStatusText.setText("");
                            profileStatusText.setVisibility(View.GONE);
                        }
                    } else if (!nonContact.isRemoved()) {
                        pinMessageLayout.setVisibility(View.GONE);
                        notifyShareMusicLayout.setVisibility(View.GONE);
                    } else {
                        pinMessageLayout.setVisibility(View.GONE);
                        notifyShareMusicLayout.setVisibility(View.GONE);
                    }
                } else {
                    pinMessageLayout.setVisibility(View.GONE);
                    notifyShareMusicLayout.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(getThreadTitle())) {
                Logger.d(TAG, "-------------friendName: " + getThreadTitle());
                profileNameText.setText(getThreadTitle());
            } else {
                profileNameText.setText("");
            }
            Logger.d(TAG, "thread loadmore: " + thread.isHidden());
            // Only when the thread has no load-more does isPaused decide whether the secondary
            // panel shows.
            if (!thread.isHidden()) {
                if (isPaused) {
                    notifyShareMusicLayout.setVisibility(View.VISIBLE);
                } else {
                    notifyShareMusicLayout.setVisibility(View.GONE);
                }
            }
            updateStatusText();
            introSmsText.setVisibility(View.VISIBLE);
        } else if (threadType == 1) {
            messageIndex = -1;
            notifyShareMusicLayout.setVisibility(View.GONE);
            introGroupLayout.setVisibility(View.VISIBLE);
            // A null or empty message list sets isPaused, which keeps the intro visible. This
            // method never clears it.
            if (messages == null || messages.isEmpty()) {
                isPaused = true;
            }
            if (thread.isHidden()) {
                introGroupLayout.setVisibility(View.VISIBLE);
            } else if (isPaused) {
                introGroupLayout.setVisibility(View.VISIBLE);
            } else {
                introGroupLayout.setVisibility(View.GONE);
            }
            introSmsText.setVisibility(View.GONE);
        } else {
            messageIndex = -1;
            notifyShareMusicLayout.setVisibility(View.GONE);
            introGroupLayout.setVisibility(View.GONE);
            introSmsText.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true only when the confirm dialog was shown. With no network, or for any case other
     * than a type 3 room with follows == 1, nothing is shown and false is returned.
     */
    public boolean showExitRoomDialog() {
        if (!NetworkUtils.isConnected(application))
            return false;
        if (threadType == 3 && officerAccount != null && officerAccount.getFollows() == 1) {
            ConfirmDialog mConfirmDialog = new ConfirmDialog(activity, true);
            mConfirmDialog.setTitle(resources.getString(R.string.exit));
            mConfirmDialog.setMessage(resources.getString(R.string.msg_exit_room_star));
            mConfirmDialog.setNegativeText(resources.getString(R.string.no));
            mConfirmDialog.setPositiveText(resources.getString(R.string.yes));
            // Negative action: with an account, shows a loading dialog and sends the unfollow; once
            // it is done the room is left. Without one, it just goes back.
            mConfirmDialog.setNegativeListener(new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    if (officerAccount != null) {
                        activity.showLoading(resources.getString(R.string.loading), "");
                        OfficialPageHelper.getInstance(application)
                                .unfollowPage(officerAccount.getServerId(), new PageCallbacks.ActionCallback() {
                                    @Override
                                    public void onSuccess() {
                                        onResponseLeaveRoom();
                                    }

                                    @Override
                                    public void onFailure(int code, String error) {
                                        activity.dismissLoadingDialog();
                                        activity.showToastRes(R.string.e601_error_but_undefined);
                                    }
                                });
                    } else {
                        activity.onBackPressed();
                    }
                }
            });
            mConfirmDialog
                    .setPositiveListener(new ResultCallback2<Object>() {
                        @Override
                        public void onResult(Object data) {
                            if (officerAccount != null) {
                                officerAccount.setFollows(2);
                                groupManager.updateOfficialPage(officerAccount);
                                Logger.d(TAG, "updateOfficerAccount: " + officerAccount.toString());
                            }
                            activity.onBackPressed();
                        }
                    });
            mConfirmDialog.show();
            return true;
        }
        return false;
    }


    public void reloadMessageList() {
        if (keyboardController != null) {
            keyboardController.updateListMessageHeight();
        }
    }


    /** The local file, its name and the text of a message being sent again. */
    private static void copyFileFields(ChatMessage from, ChatMessage to) {
        to.setContent(from.getContent());
        to.setFilePath(from.getFilePath());
        to.setFileName(from.getFileName());
    }

    /**
     * Builds a fresh ShareVideoMessage from the old one. Type 1 threads address it to the thread's
     * server id; all others use contactNumber.
     */
    private void resendMessage(ChatMessage message) {
        ChatMessage chatMessage;
        String receiver = threadType == 1 ? thread.getOwnerNumber() : contactNumber;
        chatMessage = new ShareVideoMessage(thread, myNumber, receiver, message.getMediaUrl(),
                message.getVMduration(), message.getContentProvide(), message.getSize(),
                message.getDescription(), message.getResourceUrl());
        copyFileFields(message, chatMessage);
        chatMessage.setStatus(1);
        // A non-empty fileId is copied as is. Otherwise the numeric id is used unless it is -1.
        // Example: fileId "" and number 42 gives "42". fileId "" and number -1 copies "".
        if (TextUtils.isEmpty(message.getFileId()))
            if (message.getFileIdNumber() == -1)
                chatMessage.setFileId(message.getFileId());
            else
                chatMessage.setFileId(String.valueOf(message.getFileIdNumber()));
        else
            chatMessage.setFileId(message.getFileId());
        chatMessage.setDirectLink(message.getDirectLink());

        // The message index is assigned and the message sent only if canSendMessage allows it.
        // Otherwise the built message is dropped.
        if (messageManager.prepareSendMessage(thread, threadType, chatMessage)) {
            chatMessage.setMessageIndex(messageIndex);
            messageManager.sendXmppMessage(chatMessage, thread);
            notifyChangeAndSetSelection();
        }
    }


    /**
     * Same rules as resendMessage, for a VoicemailMessage.
     */
    private void resendOtherMessage(ChatMessage oldMessage) {
        ChatMessage message;
        String receiver = threadType == 1 ? thread.getOwnerNumber() : contactNumber;
        message = new VoicemailMessage(thread, myNumber, receiver, oldMessage.getMediaUrl(),
                oldMessage.getVMduration(), oldMessage.getContentProvide());
        copyFileFields(oldMessage, message);
        message.setStatus(1);
        if (TextUtils.isEmpty(oldMessage.getFileId()))
            if (oldMessage.getFileIdNumber() == -1)
                message.setFileId(oldMessage.getFileId());
            else
                message.setFileId(String.valueOf(oldMessage.getFileIdNumber()));
        else
            message.setFileId(oldMessage.getFileId());
        message.setDirectLink(oldMessage.getDirectLink());

        if (messageManager.prepareSendMessage(thread, threadType, message)) {
            message.setMessageIndex(messageIndex);
            messageManager.sendXmppMessage(message, thread);
            notifyChangeAndSetSelection();
        }
    }


    /**
     * position counts from the bottom of the list. Example: 50 rows and position 0 gives selection
     * 49; position 3 gives 46. Posted to the list so the count is read after pending layout.
     */
    private void scrollListViewTo(final int position) {
        hasMoreTop = false;
        Logger.d(TAG, "[check_unread] begin scrollListViewTo: " + position);
        if (activity != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "[check_unread] begin scrollListViewTo: selection " + (listView.getCount() - position - 1));
                    int selection = listView.getCount() - position - 1;
                    listView.smoothScrollToPositionFromTop(selection, 0, 0);
                }
            });
        }
    }


    private void scrollToPosition(int index) {
        // More than 20 rows away it jumps with setSelection, because a smooth scroll over that
        // distance would be long. Closer than that it scrolls smoothly.
        if (Math.abs(listView.getFirstVisiblePosition() - index) > 20) {
            listView.setSelection(index);
            View selectedView = listView.getChildAt(index);
            if (selectedView != null) {
                selectedView.requestFocus();
            }
        } else {
            listView.smoothScrollToPosition(index);
        }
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
        if (messageManager.checkCanInvite(activity, thread)) return;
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
            forwardImageMessage(chatMessage);
        } else if (type == MessageConstants.MessageType.voicemail) {
            resendOtherMessage(chatMessage);
        } else if (type == MessageConstants.MessageType.file) {
            // file messages are not forwarded here
        } else if (type == MessageConstants.MessageType.shareContact) {
            sendShareContactMessage(chatMessage.getContent(), chatMessage.getExtraData());
        } else if (type == MessageConstants.MessageType.voiceSticker) {
            // Extra data that is not a number becomes -1, and the sticker id is narrowed to int.
            sendStickerMessage(TextHelper.parseInt(chatMessage.getExtraData(), -1), TextHelper.parseInt(chatMessage.getStickerId(), 0));
        } else if (type == MessageConstants.MessageType.shareVideo) {
            resendMessage(chatMessage);
        } else if (type == MessageConstants.MessageType.shareLocation) {
            sendShareLocationMessage(chatMessage.getContent(), chatMessage.getExtra(), chatMessage.getAddress());
        }
    }


    private void updateLoadMoreView(int totalItem) {
        // The load-more footer is hidden for thread type 3, for hidden threads and for fewer than
        // 10 items. With 9 items it is hidden, with 10 it is shown.
        if (threadType == 3 || thread.isHidden() || totalItem < 10) {
            loadMoreButton.setVisibility(View.GONE);
            updateAcceptStrangerVisibility();
        } else {
            loadMoreButton.setVisibility(View.VISIBLE);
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
        keyboardController.showReplyView(selectedItem.getPartner(),
                TitleHelper.buildPreviewText(selectedItem.getContent(), selectedItem.getFileName(), application), imageURL, mediaPath);
    }


    private void requestPointVerification(final ChatMessage message) {
        activity.showLoadingWithRes("", R.string.loading);
        new UpointApi(application).transferUpoint(message.getPartner(), message.getContent(), message.getExtra(), new HttpCallback() {

            @Override
            public void onFailure(String e) {
                super.onFailure(e);
                activity.dismissLoadingDialog();
                activity.showToastRes(R.string.e601_error_but_undefined);
            }

            @Override
            public void onSuccess(String msg) throws Exception {
                // Loading is hidden before the JSON is parsed, so it is also hidden when parsing
                // throws.
                activity.dismissLoadingDialog();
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
                        activity.showToastRes(R.string.title_limit_current_amount);
                        break;
                    case 404:
                        activity.showToastRes(R.string.title_limit_otp_5_time);
                        break;
                    default:
                        activity.showToastRes(R.string.e601_error_but_undefined);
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
        Logger.debug(TAG, "[check_unread] checkLoadMoreOrLoadDetail: isHuman " + isCheckContact + " isLoadDetail: " + thread.isMessagesLoaded());
        int unReadCount = thread.getUnreadMessages();
        if (!isCheckContact && thread.isMessagesLoaded()) {
            isPaused = true;
            // have unread -> scroll to the first unread message
            if (unReadCount > 0) {
                messageManager.sendMessagesAsync(thread, thread.getMessages());
                refreshLoadState();
                if (autoScroll) scrollListViewTo(unReadCount);
            } else {
                if (autoScroll) scrollToLastUnread();
            }
            activity.dismissLoadingDialog();
        } else {
            if (threadType == 3 && thread.isMessagesLoaded()) {
                refreshLoadState();
                scrollToLastUnread();
            } else if (lastVisibleIndex == 2) {
                draftLoadState = 1;
            } else {
                if (thread.isMessagesLoaded() && loadMoreButton.getVisibility() != View.VISIBLE) {
                    if (autoScroll) {
                        //have unread
                        if (unReadCount > 0 && thread.isMessagesLoaded()) {
                            scrollListViewTo(unReadCount);
                        } else {
                            scrollToLastUnread();
                        }
                    }
                } else {
                    // load more, recalculate page size
                    if (autoScroll) scrollToLastUnread();
                    loadTask = new GetMoreMessageTask();
                    if (!thread.isMessagesLoaded()) {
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
            presenceManager.subscribeByType(thread, officerAccount, null);
        } else if (isHasMoreBefore) {
            presenceManager.forceSubscribe(thread.getDisplayName());
        } else {
            presenceManager.pushToSubscribeList(thread);
        }
        if (thread != null && thread.isStranger())
            activity.showToastRes(R.string.alert_stranger_chat);
        keyboardController.setCustomKeyboardShownFlag(thread != null && thread.isStranger());
        refreshThreadData(thread != null & thread.isMessagesLoaded() & thread.getUnreadMessages() > 0);
        // The typing manager is created once and reused, but it is re-initialised on every draw
        // with the current thread and views.
        if (typingManager == null) {
            typingManager = new TypingManager(application);
        }
        typingManager.init(activity, thread, typingManagerView, inputEditText, this);
        updateGroupIntro(this.thread);
        updateReadStatus();
        updateStatusText();
        drawActionBar(null);
        updateHeaderView();
        // The open thread id is set before loading, and loading starts only after the scroll
        // position is restored.
        NotificationHelper.setOpenThreadId(threadId);
        callback = this;
        restoreScrollPosition();
        loadMoreOrDetail(false);
        updateMoreUnreadVisibility();
        updateSecureFlag();
    }


    private void goToSelectSongOrShowError(boolean isShuffle) {
        // Every path that opens song search passes request code 1033, and isShuffle picks the
        // upload variant. A group thread with an active session that has a partner removes the
        // song instead. A one-to-one thread resets the session before searching.
        Logger.debug(TAG, "goToSelectSongOr ShowError " + musicManager.isMusicSessionActive());
        if (messageManager.checkCanInvite(activity, thread)) return;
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
            videoPlayButton.setImageResource(R.drawable.ic_video_chat_pause);
        } else {
            videoPlayButton.setImageResource(R.drawable.ic_video_chat_play);
        }
    }


    private void setInfoMsgVisible(boolean isVisible) {
        Logger.debug(TAG, "ThreadDetailAdapter show info msg");
        isInfoShown = isVisible;
        threadAdapter.setHighlighted(isVisible);
        refreshMessageAdapter();
    }


    /**
     * The id of the first message in memory is passed as the search bound; with no message
     * loaded, every stored message of the thread is searched.
     */
    private void searchOnDb(String query) {
        messages.size();
        int compareVoteCount = messages.isEmpty() ? Integer.MAX_VALUE : messages.get(0).getId();
        new SearchMessagesTask(threadId, compareVoteCount, query) {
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
                    activity.showToastWithDuration(getString(R.string.cannot_find_message), Toast.LENGTH_SHORT);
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
        musicManager = application.getStrangerMusicManager();
        chatMessage.setAcceptedState(1);
        chatMessage.setContent(String.format(resources.getString(R.string.invite_share_music_accepted), TextHelper.getShortName(getThreadTitle())));
        chatMessage.setSummary(String.format(resources.getString(R.string.invite_share_music_accepted), getThreadTitle()));
        // Only thread type 0 cancels the pending room request, saves the invite and starts the
        // session itself. Other types hand the accepted message to the stranger session for the
        // owner number.
        if (threadType == 0) {
            musicManager.cancelMusicInvite(thread);
            messageManager.saveMessage(chatMessage);
            musicManager.startMusicSession(chatMessage.getAddress(), contactNumber, chatMessage.getMediaModel(musicManager));
        } else {
            musicManager.onStrangerSessionAccepted(thread.getOwnerNumber(), chatMessage);
        }
        notifyChangeAndSetSelection();
        messageManager.handleInviteResponse(chatMessage);
        activity.logSelect(R.string.ga_category_invite_music, R.string.ga_accept_invite_music, activity.getString(R.string.ga_accept_invite_music));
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
                if (listener != null) listener.onMessageSend(thread, null, null, PollActivity.MODE_CREATE, false);
                break;
        }
    }


    @Override
    public void onForceRefresh() {
        clearSearchState();
        activity.setDrawersLocked(true);
    }


    public void onApplicationDataChanged() {
        // Wrapped in runOnUiThread because it updates views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "----------PREFIX----------onContactChange");
                updateReadStatus();
                drawActionBar(null);
                updateHeaderView();
                refreshMessageAdapter();
            }
        });
    }


    @Override
    public void onSendClick() {
        // Falls back to SMS only for a one-to-one, non-stranger thread whose startup is done and
        // whose account is connected while no network is available. Otherwise it sends normally,
        // then scrolls and updates the composer.
        if (threadType == 0 && !thread.isStranger() && application.getServerConfig().isStartupDone() &&
                application.getAccountManager().isConnected() && !NetworkUtils.isConnected(application)) {
            sendViaSms();
        } else {
            sendMessage();
            scrollToLastUnread();
            keyboardController.refreshInputState();
        }
    }


    public void onMediaResumed() {
        restoreMediaPlayback();
    }


    @Override
    public void onClearReplyClick() {
        Logger.info(TAG, "onClearReplyClick ->>");
    }


    public void onOpenMenuClick() {
        activity.openOptionMenu();
    }


    /**
     * Returns before registering any listener when handler is null.
     */
    @Override
    public void onLoadDataComplete() {
        Logger.info(TAG, "[perform] -  onDataReady");
        if (handler == null) return;
        messageManager.addListener(this);
        messageManager.addThreadListener(this);
        ListenerManager.getInstance().addContactListener(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                thread = messageManager.findThreadById(threadId);
                loadThreadName();
                if (!isQuotedTextMessage()) loadDraft();
                restoreScrollPosition();
                keyboardController.refreshInputState();
                updateHeaderView();
                ActionManager.getInstance(application).onNewMessage(thread);
            }
        });
        // These run synchronously, before the posted block above reassigns thread from threadId.
        if (forwardedMessage != null && forwardedMessage.isSendPending()) {
            forwardMessage(forwardedMessage);
        }
        if (messageArray != null) {
            sendPendingMessageArray();
        }
    }


    @Override
    public void onContactsChanged() {
        refreshThreadData(false);
    }


    @Override
    public void onSyncComplete() {
        Logger.info(TAG, "onUpdateStateRoom");
    }


    @Override
    public void onSendImage(String title) {
        // The string is sent as the only element of an image list.
        ArrayList<String> list = new ArrayList<>();
        list.add(title);
        sendImages(list);
    }


    public void onInfoToggle() {
        setInfoMsgVisible(!isInfoShown);
    }


    @Override
    public void onCountChanged(int type) {
        // Type 105 needs a network before the loading indicator is shown. Types 108 and 106 send
        // lixi, and other values are ignored.
        if (type == 105) {
            if (!NetworkUtils.isConnected(application)) {
                activity.showToastRes(R.string.error_internet_disconnect);
                return;
            }
            activity.showLoadingWithRes(null, R.string.waiting);
            Contact friend = contactManager.findContact(contactNumber);
            ContactManager.getInstance(application).getFortune(contactNumber, friend != null ? friend.getBirthday() : null,
                    new ContactManager.FortuneCallback() {
                @Override
                public void onSuccess(String url, String fortune) {
                    activity.dismissLoadingDialog();
                    shareImage(url, fortune);
                }

                @Override
                public void onError(int errorCode) {
                    activity.dismissLoadingDialog();
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }
            });
        } else if (type == 108) {
            ArrayList<String> listContact = new ArrayList<>();
            switch (threadType) {
                // For thread type 0 the contact number is added in every branch. For groups, every
                // member except the own number is added. Other thread types show an error and
                // stop.
                case 0:
                    if (contactManager.findContact(contactNumber) != null) {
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
                    activity.showToastRes(R.string.e601_error_but_undefined);
                    return;
            }
            // A group with no other members ends here with an error.
            if (listContact.isEmpty()) {
                activity.showToastRes(R.string.e601_error_but_undefined);
            } else {
                LixiSender.getInstance(application).sendLixiToContacts(activity, listContact, threadId);
            }
        } else if (type == 106) {
            LixiSender.getInstance(application).sendLixi(activity, contactNumber, getThreadTitle());
        }
    }


    @Override
    public void onSenderInfoClick(ChatMessage entry) {
        showSenderInfo(entry);
    }


    @Override
    public void onAcceptMusicGroupClick(ChatMessage entry) {
        Logger.info(TAG, "onAcceptMusicGroupClick");
        musicManager = application.getStrangerMusicManager();
        if (messageManager.checkCanInvite(activity, thread)) return;
        // Checks run in this order: a playing confide partner removes the song, music status 7
        // reports the group as gone, an active session without a partner asks for permission, and
        // anything else accepts.
        if (musicManager.isConfidePartnerPlaying(thread.getOwnerNumber())) {
            removeSong(entry, false);
        } else if (entry.getMusicStatus() == 7) {
            activity.showToastRes(R.string.music_group_no_longer_exist);
        } else if (musicManager.isMusicSessionActive() && !musicManager.hasConfidePartner() && !musicManager.hasMusicPartner()) {
            requestMediaPermission(musicManager.getRoomId(), entry, false);
        } else {
            acceptInviteMusic(entry);
        }
    }


    @Override
    public void onShareFacebookClick(ChatMessage entry) {
        MediaModel mediaModel = entry.getMediaModel(application.getStrangerMusicManager());
        // Shares the media URL to Facebook; a message with no media model shows the generic error.
        if (mediaModel == null) {
            activity.showToastRes(R.string.e601_error_but_undefined);
        } else {
            facebookHelper.shareLinkContent(activity, activity.getCallbackManager(), mediaModel.getUrl(), null, null, null, null);
        }
    }


    @Override
    public void onItemExpand(ChatMessage message) {
        Logger.debug(TAG, "textContentClickCallBack");
        // Xử lý mở rộng message text.
        if (settingsManager.isFeatureEnabled() && message.getType() == MessageConstants.MessageType.text && message.getDirection() == MessageConstants.MessageDirection.received && (threadType == 0 || threadType == 1)) {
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
                if (musicPlayerBar.getVisibility() != View.GONE) {
                    listHeight = listHeight - unReadCount;
                } else if (videoLayout.getVisibility() != View.GONE) {
                    listHeight = listHeight - videoHeight;
                }
                params.height = listHeight;
                listView.setLayoutParams(params);
            }
        });
    }


    public void onResponseLeaveRoom() {
        Logger.debug(TAG, "onResponseLeaveRoomChat");
        activity.dismissLoadingDialog();
        // The thread is marked left before it is removed locally, and the chat closes last.
        thread.setNotificationsEnabled(false);
        messageManager.updateThread(thread);
        messageManager.removeThreadLocally(thread);
        activity.exitChat();
    }


    /**
     * The forwarded copy is addressed to the thread owner for threadType 1 and to contactNumber
     * for every other type. It is always sent with chat mode 1.
     */
    private void forwardImageMessage(ChatMessage msg) {
        ChatMessage forward;
        if (threadType == 1) {
            forward = new ImageMessage(thread, myNumber,
                    thread.getOwnerNumber(), msg.getFilePath());
        } else {
            forward = new ImageMessage(thread, myNumber,
                    contactNumber, msg.getFilePath());
        }
        forward.setChatMode(1);
        // When there is no file id but a media id exists, the media id becomes the file id as
        // text, for example 42 becomes "42". With no file id and media id -1, the empty file id is
        // copied as is.
        if (TextUtils.isEmpty(msg.getFileId()) && msg.getMediaId() != -1L) {
            forward.setFileId(String.valueOf(msg.getMediaId()));
        } else {
            forward.setFileId(msg.getFileId());
        }
        forward.setImageLink(msg.getImageLink());
        forward.setMediaInfo(msg.getMediaInfo());
        // Nothing is sent and the list is not redrawn when checkBeforeSend rejects the message.
        // The message index is set only on the sending path.
        if (messageManager.prepareSendMessage(thread, threadType, forward)) {
            forward.setMessageIndex(messageIndex);
            messageManager.sendXmppMessage(forward, thread);
            notifyChangeAndSetSelection();
        }
    }


    @Override
    public void onItemUnfollow(ChatMessage object) {
        MediaModel mediaModel = object.getMediaModel(application.getStrangerMusicManager());
        if (mediaModel == null) {
            activity.showToastWithDuration(resources.getString(R.string.e601_error_but_undefined), Toast.LENGTH_LONG);
        } else {
            app.tabvideo.bridge.ShareHelper.showShareDialog(activity, mediaModel);
        }
    }


    /**
     * Reloads the thread by id on every call. If the thread is gone or the list view does not
     * exist yet, the event is logged, the notification is cleared and the activity is closed.
     */
    public void refreshThreadData(boolean isScrollDown) {
        thread = messageManager.getThreadById(threadId);
        if (thread != null && listView != null) {
            messages = thread.getMessages();
            if (threadType == 0) {
                // For threadType 0, contactNumber is overwritten with the thread's display name.
                contactNumber = thread.getDisplayName();
                if (musicPlayerBar != null) {
                    updateMusicState();
                }
            } else if (threadType == 1
                    || threadType == 3) {
                if (musicPlayerBar != null) {
                    updateMusicState();
                }
            }
            // The adapter needs the new messages and room before it is redrawn.
            threadAdapter.setMessages(messages);
            threadAdapter.setRoom(thread);
            updateStickerSuggestions();
            refreshMessageAdapter();
            Logger.d(TAG, "ThreadDetailAdapter setDataAndDraw");
            // Scrolls only when asked to and when the list is not already at the bottom.
            if (isScrollDown && !isListAtBottom()) {
                scrollToLastUnread();
            }
            onThreadDataDrawn();
        } else {
            String message = "mThreadMessage = null mThreadId = " + threadId
                    + " userNumber = " + myNumber;
            Logger.i(TAG, message);
            application.writeAppLog("setDataAndDraw: " + message);
            application.logException(message, false);
            activity.finish();
        }
    }


    /**
     * The header follows the hasNoMoreMessages field. The argument is not read.
     */
    public void switchMode(boolean hasNoMoreItem) {
        if (!hasNoMoreMessages) {
            showLoadMoreHeader();
        } else {
            hideLoadMoreHeader();
        }
    }


    /**
     * Opens the share dialog for the contact. Sharing to Facebook stops playback afterwards, and
     * sending goes through sendImages as a one-item list, so the block check still applies.
     */
    private void shareImage(String contactName, String imagePath) {
        // fall back from saved contact to non-contact, thread info and finally the raw number
        Object friend = contactManager.getContact(contactNumber);
        if (friend == null) {
            friend = contactManager.getNonContact(contactNumber);
            if (friend == null) {
                friend = thread.getExtraInfo();
                if (friend == null) {
                    friend = contactNumber;
                }
            }
        }
        ZodiacShareDialog zodiacDialog = new ZodiacShareDialog(activity, friend, contactName,
                imagePath, new ZodiacShareDialog.Listener() {
            @Override
            public void onShare(Bitmap bitmap) {
                Logger.i(TAG, "onShare-");
                activity.shareToFacebook(bitmap, resources.getString(R.string.ga_facebook_label_share_zodiac));
                stopPlaybackAndCleanup();
            }

            @Override
            public void onError() {
                activity.showToastRes(R.string.file_not_found_exception);
            }

            @Override
            public void onSend(String filePath) {
                Logger.i(TAG, "onSend-");
                ArrayList<String> listFilePath = new ArrayList<>();
                listFilePath.add(filePath);
                sendImages(listFilePath);
            }
        });
        zodiacDialog.show();
    }


    /**
     * Any active signaling session is stopped before the song starts at position 0. After that the
     * song message is sent to the thread.
     */
    public void playMediaModel(final MediaModel mediaModel) {
        if (application.getMusicPlayer().isPlaying()) {
            application.getMusicPlayer().pauseMusic();
        }
        startMusicPlayback(mediaModel, 0);
        messageManager.sendMusicInvite(thread, mediaModel, activity);
    }


    /**
     * The music state is updated twice: once through runOnUiThread, which runs at once when
     * already on the UI thread, and once more from handler's queue. isForcePlaying is not read.
     */
    @Override
    public void scheduleRefresh(final boolean isForcePlaying) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMusicState();
            }
        });
        // new Handler() binds to the looper of the calling thread, so whichever thread first
        // reaches this lazy creation decides where every later handler post runs.
        if (handler == null) {
            handler = new Handler();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateMusicState();
            }
        });
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 10000L);
    }


    @Override
    public void onFollowRoomClick(ChatMessage object) {
        Logger.d(TAG, "onfllowroom");
        String link = object.getFilePath();
        String msg = object.getSender();
        String related_icon = object.getExtra();
        DeepLinkHandler.getInstance().openOfficialPage(application, activity, link, msg, related_icon);
    }


    private void showPreview(final StickerItem selectedItem) {
        if (selectedItem == null) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        // Two-tap send. The first tap on a sticker stores its collection and sticker id in
        // firstVisibleIndex and pendingPosition and shows a preview. A second tap on the same pair
        // sends it.
        final int categoryId = selectedItem.getCollectionId();
        final int id = selectedItem.getStickerId();
        if (categoryId == firstVisibleIndex && pendingPosition == id) {
            // the same sticker tapped twice in a row is sent directly
            dismissStickerPreview();
            sendStickerMessage(categoryId, id);
        } else {
            firstVisibleIndex = categoryId;
            pendingPosition = id;
            if (!TextUtils.isEmpty(selectedItem.getType()) && selectedItem.getType().equals("gif")) {
                // If the gif cannot be read, the error is only logged and the popup still opens
                // over whatever coverImage showed before.
                try {
                    GifDrawableInit<GifDrawableBuilder> builder = new GifDrawableBuilder();
                    builder.from(selectedItem.getImagePath());
                    GifDrawableBuilder gifDrawableBuilder = (GifDrawableBuilder) builder;
                    gifDrawable = gifDrawableBuilder.build();
                    stickerPreviewImage.setImageDrawable(gifDrawable);
                    gifDrawable.setLoopCount(200);
                } catch (IOException e) {
                    Logger.e(TAG, "Exception", e);
                }
            } else {
                ImageLoader.getInstance(application).displayStickerImage(stickerPreviewImage, categoryId, id);
            }
            // initStickerPreviewPopup can leave popupWindow null. In that case nothing is shown
            // and no send button is wired.
            if (popupWindow == null) initStickerPreview();
            if (popupWindow != null) {
                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation(inputEditText, Gravity.CENTER, 0, 0);
                }
                stickerPreviewLayout.setVisibility(View.VISIBLE);
                stickerPreviewLoading.setVisibility(View.GONE);
                stickerPlayer.playStickerSound(categoryId, id);
                // The delayed effect fires only for collection -1 with the id of the fourth
                // default sticker (index 3), 200 ms after the preview opens.
                if (categoryId == -1 && id == EmoticonRepository.getEmoticons()[3].getItemId()) {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emoticonDialog.show(activity);
                        }
                    }, 200L);
                }
                // The listener is replaced on every preview, so the send button always sends the
                // ids captured for the sticker currently shown.
                stickerPreviewView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissStickerPreview();
                        sendStickerMessage(categoryId, id);
                    }
                });
            }
        }
    }


    /**
     * Edits to the song list are only allowed while the partner's session is playing. Otherwise
     * the session is reset and event 1033 goes to the activity. isClearCurrentSong is not read.
     */
    private void removeSong(final ChatMessage chatMessage, final boolean isClearCurrentSong) {
        musicManager = application.getStrangerMusicManager();
        if (musicManager.isConfidePartnerPlaying(thread.getOwnerNumber())) {
            // A null message means there is no song to remove, and event 1034 is reported.
            if (chatMessage == null) {
                activity.handleMusicEvent(1034, threadId);
            } else if (chatMessage.getMediaModel(musicManager) != null && musicManager.getCurrentMedia() != null
                    && chatMessage.getMediaModel(musicManager).getId().equals(musicManager.getCurrentMedia().getId())) {
                activity.showToastRes(R.string.msg_not_change_current_song);
            } else if (!thread.isAdmin() && chatMessage.getMusicState() == 7) {
                activity.showToastRes(R.string.msg_not_admin_change_song);
            } else {
                // The message is dropped from the in-memory list and from storage, and the list is
                // redrawn before the song change is sent. Non-admins pass true as the last
                // changeSong argument.
                messages.remove(chatMessage);
                messageManager.onMessageSent(thread, chatMessage);
                refreshMessageAdapter();

                MediaModel mediaModel = chatMessage.getMediaModel(musicManager);
                boolean isRemoveBearAdmin = !thread.isAdmin();
                messageManager.changeSharedMusic(thread, mediaModel, activity, isRemoveBearAdmin);
            }
        } else {
            musicManager.resetSession();
            activity.handleMusicEvent(1033, threadId);
        }

    }


    @Override
    public void onLoveReactionClick(ChatMessage object, View anchorView) {
        DimensionUtils.animateReaction(activity, anchorView, R.drawable.ic_reaction_love);
        messageManager.sendReaction(activity, object, MessageConstants.ReactionType.LOVE, thread);
    }


    @Override
    public void onUpointAgreeClick(ChatMessage message) {
        requestPointVerification(message);
    }


    /**
     * Marks the invite as cancelled, state 2, and rewrites its content and description with the
     * "you cancelled" text. The list is redrawn before the change is stored.
     */
    @Override
    public void onCancelInviteMusicClick(ChatMessage object) {
        object.setMusicState(2);
        String songName = application.getString(R.string.invite_share_music_canceled);
        String fromName = application.getString(R.string.you);

        String msg = String.format(songName, fromName);
        object.setContent(msg);
        object.setDescription(msg);
        notifyChangeAndSetSelection();

        messageManager.saveMessage(object);

        // The music session is stopped only when this chat's contact owns the current room.
        if (contactNumber.equals(musicManager.getRoomId())) {
            musicManager.finishRoomMusicSession(false);
            activity.logSelect(R.string.ga_category_invite_music, R.string.ga_cancel_invite_music, activity.getString(R.string.ga_cancel_invite_music));
        }
    }


    @Override
    public void onSenderClick(ChatMessage object) {
        // Our own number opens our profile. A number not in contacts goes to onClickNumber, and a
        // saved contact opens by contact id.
        String number = object.getSender();
        String sender = object.getSenderName();

        String ownerNumber = accountManager.getOwnNumber();
        if (ownerNumber != null && ownerNumber.equals(number)) {         // click vao sdt  cua minh
            ActivityNavigator.openProfile(activity);
        } else {                                            // click sdt khac minh
            Contact contact = contactManager.getContact(number);
            if (contact == null) {
                listener.onPhoneAction(number);
            } else {
                listener.onOpenContactProfile(contact.getNumber());
            }
        }
    }


    /**
     * The loading dialog shown before resend is hidden in both the success and the error callback.
     * A thread without phone numbers passes 0 as the size.
     */
    private void resendMessage2(ChatMessage message) {
        ResendHelper.ResendListener callback = new ResendHelper.ResendListener() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingDialog();
                refreshMessageAdapter();
            }

            @Override
            public void onError(String message) {
                activity.dismissLoadingDialog();
                activity.showToastWithDuration(message, Toast.LENGTH_LONG);
            }
        };
        int numSize = thread.getPhoneNumbers() != null ? thread.getPhoneNumbers().size() : 0;
        activity.showLoading(null, resources.getString(R.string.waiting));
        messageManager.getResendHelper().resend(message, threadType,
                numSize, callback);
    }


    private void openMusicSource(ChatMessage object) {
        DeepLinkHandler.getInstance().openOfficialPage(application, activity, object.getExtra(), "", null);
    }


    /**
     * The thread is reloaded if it is missing. A blocked thread stops the send before anything is
     * queued.
     */
    private void sendImages(ArrayList<String> paths) {
        if (thread == null) {
            thread = messageManager.getThreadById(threadId);
        }
        if (messageManager.checkCanInvite(activity, thread)) {
            return;
        }
        messageManager.sendImages(activity, thread, paths, false);
        notifyChangeAndSetSelection();
        activity.logSelect(threadMode, R.string.ga_action_send_message, activity.getString(R.string.send_image));
    }


    /**
     * pinMessageLayout is only ever hidden here, when an image is being sent.
     */
    public void updateInputBar(boolean isImageBeingSend) {
        keyboardController.refreshInputState();
        if (isImageBeingSend) {
            pinMessageLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Image-link messages open in the app for the two custom schemes and in a web view for
     * anything else. An empty link does nothing.
     */
    @Override
    public void onImageMessageClick(ChatMessage object) {
        MessageConstants.MessageDirection msgDirection = object.getDirection();
        int status = object.getStatus();
        if (object.getMessageType() == MessageConstants.MessageType.image_link) {
            //xem image link
            String imageLink = object.getImageLink();
            if (!TextUtils.isEmpty(imageLink)) {
                if (imageLink.startsWith("exampleapp://")
                        || imageLink.startsWith("examplezone://")) {
                    DeepLinkHandler.getInstance().handleDeepLink(activity, imageLink);
                } else {
                    DomainConfig.openWebViewWithFlag(application, activity, imageLink);
                }
            }
        } else if (msgDirection == MessageConstants.MessageDirection.send || (
                msgDirection == MessageConstants.MessageDirection.received
                        && (status == 4 || status == 8))) {
            // start PreviewImageActivity
            if (allowOpen) {
                allowOpen = false;
                // Opening an image in a stranger thread turns that thread's notifications on
                // first.
                if (thread != null && threadType == 0
                        && thread.isStranger()
                        && !thread.isNotificationsEnabled()) {
                    thread.setNotificationsEnabled(true);
                    messageManager.updateThread(thread);
                    messageManager.notifyThreadMuted(thread);
                    updateAlertStranger();
                }
                Intent intentImage = new Intent(application,
                        PreviewImageActivity.class);
                intentImage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                int mId = object.getThreadId();
                intentImage.putExtra("thread_message_id", mId);
                if (!TextUtils.isEmpty(object.getImageLink())) {
                    String imgDomain = DomainConfig.getInstance(application).getImageV1Domain();
                    // The stored image link is relative and gets the image domain prefixed, for
                    // example domain "d/" + "a.jpg" gives "d/a.jpg".
                    intentImage.putExtra("link_image", imgDomain + object.getImageLink());
                }
                intentImage.putExtra("current_image", object.getFilePath());
                intentImage.putExtra("private", thread.isOwnerThread());
                application.startActivity(intentImage);
            } else {
                allowOpen = true;
            }
        }
    }


    @Override
    public void onPathRemoved(String path) {
        ArrayList<String> listPath = new ArrayList<>();
        listPath.add(path);
        sendImages(listPath);
    }


    /**
     * After pinning, an event message announces it. It carries the pinned packet id as description
     * and the sender name as content, with empty reply and quote.
     */
    private void pinMessage(ChatMessage object) {
        messageManager.sendPinMessage(thread, object, activity, false);

        ChatMessage message = new ChatMessage();
        message.setPacketId(PacketIdGenerator.getInstance().generatePacketId());
        message.setSender(myNumber);
        message.setPinAction(NotificationData.PinAction.ACTION_PIN.VALUE);
        message.setPinType(NotificationData.NotificationKind.TYPE_MESSAGE.VALUE);
        message.setReplyTo("");
        message.setDescription(object.getPacketId());
        message.setQuoteContent("");
        message.setContent(object.getSenderName());
        sendEventMessage(message, false);
    }


    @Override
    public void onClosed() {
        Logger.d(TAG, "CLose music");
    }


    /**
     * Sent voicemails always play. Received ones play only with status 4 and a file path. Every
     * other case is ignored.
     */
    @Override
    public void onVoicemailClick(ChatMessage msg) {
        Logger.i(TAG, "voicemail clicked");
        if (msg.getDirection() == MessageConstants.MessageDirection.send) {
            voicemailPlayer.playVoicemail(msg, threadAdapter, activity);
        } else if (msg.getDirection() == MessageConstants.MessageDirection.received
                && msg.getStatus() == 4) {
            if (msg.getFilePath() != null) {
                voicemailPlayer.playVoicemail(msg, threadAdapter, activity);
            } else {
                Logger.i(TAG, "status == Message.STATUS_RECEIVED but filePath = null");
                activity.showToastRes(R.string.cant_open_file);
            }
        }
    }


    /**
     * Sends a one-entry map from the packet id to the message's extra.
     */
    private void syncChat(ChatMessage object) {
        activity.showToast("handleSyncChat nothing");
        HashMap<String, String> mapSyncContact = new HashMap<>();
        mapSyncContact.put(object.getPacketId(), object.getExtra());
        updatePrefix(true, mapSyncContact, null);
    }


    @Override
    public void onVideoSelected(MediaModel object) {
        // After confirmation, the notification music and the signaling helper are released before
        // the chosen item plays. The callback result is expected to be a MediaModel.
        musicManager.confirmLeaveMusic(activity, new ResultCallback2<Object>() {
            @Override
            public void onResult(Object mediaModel) {
                musicManager.closeMusicFromNotification();
                application.getMusicPlayer().closeMusic();
                playMediaModel((MediaModel) mediaModel);
            }
        }, object);
    }


    @Override
    public void onFilePicked(String filePath, String fileName) {
        sendFileMessage(filePath, fileName, FileUtils.getExtension(filePath));
    }


    /**
     * Does nothing without a listener. It needs GLES 2 and the remote feature, and it continues
     * only when both coarse and fine location are granted. Only coarse location is requested, with
     * request code 2.
     */
    @Override
    public void onItemHide(ChatMessage object) {
        if (listener != null) {
            if (!LocationHelper.getInstance(application).isGlEsV2Supported()) {
                activity.showToastWithDuration(resources.getString(R.string.not_support_gle_v2), Toast.LENGTH_LONG);
            } else {
                if (LocationHelper.getInstance(application).isRemoteFeatureEnabled()) {
                    if (PermissionUtils.isPermissionGranted(activity,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            && PermissionUtils.isPermissionGranted(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        listener.onMessageAccept(object);
                    } else {
                        PermissionUtils.requestSinglePermission(activity,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                2);
                    }
                } else {
                    LocationHelper.getInstance(application).showInstallPlayServicesDialog(activity,
                            callback);
                }
            }
        }
    }


    /**
     * The menu is flagged as showing and panels and keyboard are hidden before the popup opens.
     * This fragment handles both item clicks and dismiss.
     */
    @Override
    public void onMessageLongClick(ChatMessage object) {
        activity.setMenuShowing(true);
        setInfoMsgVisible(false);
        keyboardController.hideContentSliding();

        ArrayList<ListItem> listItems = DimensionUtils.getMenuItems(application,
                object, thread, currentKeyword, false, true);

        messageManager.prepareMessageMenu(object, resources, application);
        KeyboardHelper.hideKeyboard(activity);
        loadingDialog = MessageMenuPopup.show(activity, thread, object,
                listItems, this, this);
    }


    @Override
    public void onCallBackClick(ChatMessage object) {
        // A tap on a call row calls back. Stranger-talk messages are ignored, and so is chat mode
        // 3 (a room): there is no call to a room.
        if (object.getMessageType() != MessageConstants.MessageType.talk_stranger) {
            if (object.getChatMode() != 3) {
                application.getCallManager().startCall(activity, thread, true);
            }
        }
    }


    /**
     * The background is loaded 100 ms later through handler.
     */
    public void loadSenderAvatar(final String avatarUrl) {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance(activity).displayThreadBackground(avatarUrl, backgroundImage);
            }
        }, 100L);
    }


    private void openStickerCollection(int id) {
        Intent intent = new Intent(activity, StickerActivity.class);
        intent.putExtra("sticker_collection_id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Results come back to the activity with request code 1011.
        activity.startActivityForResult(intent, 1011);
    }


    @Override
    public void onPathsSelected(ArrayList<String> rowPaths) {
        sendImages(rowPaths);
    }


    @Override
    public void onStickerSelected(StickerItem itemStickerCollection) {
        showPreview(itemStickerCollection);
    }


    @Override
    public void onSendLixiClick(ChatMessage object) {
        if (application.getServerConfig().isLixiEnabled()) {
            // The message extra holds the creation time. Text that does not parse gives 0.
            long timeCreateMessage = TextHelper.parseLong(object.getExtra(), 0L);
            LixiSender.getInstance(application).send(activity, contactNumber, getThreadTitle(),
                    timeCreateMessage, object.getMediaInfo(), object.getFileId());
        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }


    @Override
    public void onDataLoading() {
        Logger.d(TAG, "onChangeStateGetData ");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (musicPlayerBar != null) {
                    musicPlayerBar.updateState(application.getMusicPlayer().getPlayState());
                }
            }
        });
    }


    public void onLeaveError(int code, String msg) {
        activity.dismissLoadingDialog();
        activity.showToastRes(R.string.e601_error_but_undefined);
        activity.exitChat();
        Logger.d(TAG, "onErrorLeave");
    }


    /**
     * Runs only for threadType 0 with a non-empty display name. The number argument is not read.
     * The message is kept in pendingMessage so that both dialog callbacks read the field when they
     * fire, not the argument.
     */
    private void confirmSongChange(String number, final ChatMessage chatMessage, final boolean isSendMessage) {
        pendingMessage = chatMessage;
        String roomId = thread.getDisplayName();
        if (threadType == 0 && !TextUtils.isEmpty(roomId)) {
            musicManager = application.getStrangerMusicManager();
            String numbers = messageManager.getDisplayName(roomId);
            musicManager.checkBeforeSendMusic(activity, threadType, roomId, numbers, new StrangerMusicManager.DialogCallback() {
                @Override
                public void onConfirmed() {
                    // Without a pending message, confirm reports event 1033 and cancel reports
                    // event 1034. isSendMessage only picks the OnSend variant of the activity
                    // handler.
                    if (pendingMessage == null) {
                        if (isSendMessage) {
                            activity.handleMusicEventOnSend(1033, threadId);
                        } else {
                            activity.handleMusicEvent(1033, threadId);
                        }
                    } else {
                        MediaModel mediaModel = pendingMessage.getMediaModel(application.getStrangerMusicManager());
                        resendMediaMessage(pendingMessage, mediaModel);
                    }
                }

                @Override
                public void onCancelled() {
                    if (pendingMessage == null) {
                        if (isSendMessage) {
                            activity.handleMusicEventOnSend(1034, threadId);
                        } else {
                            activity.handleMusicEvent(1034, threadId);
                        }
                    } else {
                        MediaModel mediaModel = pendingMessage.getMediaModel(application.getStrangerMusicManager());
                        // Cancelling with a pending message removes it in the same order as
                        // removeSong: list, then storage, then redraw, then changeSong with false.
                        messages.remove(pendingMessage);
                        messageManager.onMessageSent(thread, pendingMessage);
                        refreshMessageAdapter();

                        messageManager.changeSharedMusic(thread, mediaModel, activity, false);
                    }
                }
            });
        }
    }


    /**
     * The results ChatActivity hands on: a contact picked to share into the thread (23), and the
     * sticker store closed (1011), after which the sticker panel shows its collections again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23 && resultCode == Activity.RESULT_OK && data != null) {
            sendShareContactMessage(data.getStringExtra("contact_name"), data.getStringExtra("contact_number"));
        } else if (requestCode == 1011) {
            keyboardController.showFooterView(1);
        }
    }

    private void sendShareContactMessage(String contactName, String contactNumber) {
        // The thread is looked up lazily by id when it is not cached yet. Invalid threads and room
        // threads (type 3) send nothing.
        if (thread == null) {
            thread = messageManager.findThreadById(threadId);
        }
        if (messageManager.checkCanInvite(activity, thread)) {
            return;
        }
        threadType = thread.getThreadType();
        if (threadType == 3) {
            return;
        }
        String receiver = messageManager.getThreadKey(thread, activity);
        // Without a receiver number, no message is created or stored.
        if (TextUtils.isEmpty(receiver)) {
            return;
        }
        ChatMessage message = new ShareContactMessage(thread, myNumber, receiver, contactName, contactNumber);
        // Chat mode is stamped and the send started only when the insert succeeds.
        // prepareSendMessage runs before the send.
        if (messageManager.prepareSendMessage(thread, threadType, message)) {
            message.setChatMode(friendChatMode);
            prepareSendMessage();
            messageManager.sendXmppMessage(message, thread);
            activity.logSelect(threadMode, com.natcom.superapp.R.string.ga_action_send_message, activity.getString(com.natcom.superapp.R.string.send_share_contact));
        }
    }


    public void onPresenceChange(ArrayList<Contact> phoneNumbers) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Contact phoneNumber : phoneNumbers) {
                    // Only the friend of a one-to-one thread (type 0) updates operator, chat mode,
                    // state and the action bar. Other numbers are skipped.
                    if (threadType == 0 && contactNumber.equals(phoneNumber.getJidNumber())) {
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
                        String lastSeen = contactManager.getLastSeenText(phoneNumber, activity);
                        // The shown status is replaced only when the new last-seen text is
                        // non-empty or nothing is shown yet. An empty last-seen text never wipes
                        // an existing status.
                        if (!TextUtils.isEmpty(lastSeen) || TextUtils.isEmpty(abStatus)) {
                            abStatus = lastSeen;
                        }
                        application.writeAppLog("onPresenceChange lastseen " + phoneNumber.getJidNumber() + ": " + abStatus);
                        Logger.debug(TAG, "----------PREFIX-------------onPresenceChange: " + phoneNumber.toString());
                        drawActionBar(abStatus);
                        // A Reeng user always forces SMS mode off before the typing view and chat
                        // mode are updated. A non-Reeng user keeps whatever SMS mode was already
                        // set.
                        if (phoneNumber.isReeng()) {
                            reengUser = true;
                            smsMode = false;
                            updateStatusText();
                                                    } else {
                            reengUser = false;
                        }
                        updateGsmMode();
                        keyboardController.setGsmModeEnabled(gsmMode);
                        keyboardController.refreshFooter();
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
        if (messageManager.needSubscribePresence(thread)) {
            PresenceSubscriptionManager.getInstance(application).forceSubscribe(contactNumber);
        }
        // Posted to the UI thread because it updates views from a connection callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleConnectivityChange();
            }
        });
        ThreadInfoHelper threadInfoHelper = ThreadInfoHelper.getInstance(application);
        if (threadType == 3) {
            threadInfoHelper.requestRoomInfo(thread);
        } else {
            threadInfoHelper.requestThreadInfo(thread);
        }
    }


    public void sendShareLocationMessage(String content, String latitude, String longitude) {
        if (thread == null) {
            thread = messageManager.findThreadById(threadId);
        }
        if (messageManager.checkCanInvite(activity, thread)) {
            return;
        }
        threadType = thread.getThreadType();
        if (threadType == 3) {
            return;
        }
        String receiver = messageManager.getThreadKey(thread, activity);
        if (TextUtils.isEmpty(receiver)) {
            return;
        }
        ChatMessage message = new ShareLocationMessage(thread, myNumber, receiver, content, latitude, longitude);
        // The location message is marked with send state 1 before it is stored, unlike the contact
        // share.
        message.setSendState(1);
        if (messageManager.prepareSendMessage(thread, threadType, message)) {
            message.setChatMode(friendChatMode);
            prepareSendMessage();
            messageManager.sendXmppMessage(message, thread);
            activity.logSelect(threadMode, com.natcom.superapp.R.string.ga_action_send_message, activity.getString(com.natcom.superapp.R.string.send_share_location));
        }
    }


    private void drawActionBar(String status) {
        Logger.debug(TAG, "----------PREFIX----------drawActionbar: " + status);
        if (thread == null) {
            thread = messageManager.findThreadById(threadId);
        }
        if (thread == null) {
            activity.showToastRes(com.natcom.superapp.R.string.e601_error_but_undefined);
            activity.finish();
        }
        // Thread types handled here are 0 for a single friend, 1 for a group, 3 for a room and 2
        // for an official thread. Any other value is drawn as a broadcast.
        int type = threadType;
        boolean reeng = true;
        if (type == 0) {
            addFriendButton.setVisibility(View.GONE);
            roomStarImage.setVisibility(View.GONE);
            activity.showActionBarMenu(true);
            String number = contactNumber;
            String friendName = getThreadTitle();
            if (friendName != null) {
                actionBarTitleText.setText(friendName);
            } else {
                actionBarTitleText.setText(number);
            }
            Contact phoneNumber = contactManager.getPhoneNumberFromNumber(number);
            if (phoneNumber != null) {
                if (!TextUtils.isEmpty(status)) {
                    abStatus = status;
                } else {
                    abStatus = contactManager.getLastSeenText(phoneNumber, activity);
                    Logger.debug(TAG, "----------PREFIX----------getLastSeenFromPhoneNumber: " + abStatus);
                }
                // A saved contact takes its Reeng flag from the phone number. An unsaved one
                // counts as Reeng only when a matching non-contact says so.
                reeng = phoneNumber.isReeng();
            } else {
                ExpirableMedia nonContact = contactManager.getNonContact(number);
                if (nonContact == null || !nonContact.isActiveState()) {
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
                callButton.setVisibility(View.GONE);
                videoCallButton.setVisibility(View.GONE);
            } else if (thread.isStranger()) {
                callButton.setVisibility(View.GONE);
                videoCallButton.setVisibility(View.GONE);
            } else if (reeng && application.getServerConfig().isCallEnable() || application.getServerConfig().isCallOutEnable()) {
                callButton.setImageResource(com.natcom.superapp.R.drawable.ic_ab_call);
                callButton.setVisibility(View.VISIBLE);
                if (!reeng) {
                    videoCallButton.setVisibility(View.GONE);
                } else {
                    videoCallButton.setVisibility(View.VISIBLE);
                }
            } else {
                callButton.setVisibility(View.GONE);
                videoCallButton.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            addFriendButton.setVisibility(View.VISIBLE);
            roomStarImage.setVisibility(View.GONE);
            activity.showActionBarMenu(true);
            actionBarTitleText.setText(thread.getName());
            callButton.setVisibility(View.GONE);
            videoCallButton.setVisibility(View.GONE);
        } else if (type == 3) {
            addFriendButton.setVisibility(View.GONE);
            activity.hideActionBarMenu();
            actionBarTitleText.setText(thread.getName());
            roomStarImage.setVisibility(View.VISIBLE);
            roomStarImage.setImageResource(com.natcom.superapp.R.drawable.ic_room_star);
            callButton.setVisibility(View.GONE);
            videoCallButton.setVisibility(View.GONE);
        } else if (type == 2) {
            activity.hideActionBarMenu();
            actionBarTitleText.setText(messageManager.resolveThreadName(thread));
            roomStarImage.setVisibility(View.VISIBLE);
            roomStarImage.setImageResource(com.natcom.superapp.R.drawable.ic_ab_thread_official);
            callButton.setVisibility(View.GONE);
            videoCallButton.setVisibility(View.GONE);
        } else {
            addFriendButton.setVisibility(View.GONE);
            roomStarImage.setVisibility(View.GONE);
            activity.hideActionBarMenu();
            actionBarTitleText.setText(messageManager.resolveThreadName(thread));
            actionBarTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.natcom.superapp.R.drawable.ic_ab_broadcast, 0);
            callButton.setVisibility(View.GONE);
            videoCallButton.setVisibility(View.GONE);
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


    public void onRefreshMessage(int changedThreadId) {
        // Events for other threads are ignored. The refresh is posted through handler, so it runs
        // after the current callback returns.
        if (threadId == changedThreadId) {
            handler.post(new Runnable() {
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


    public void onLinkClick(ChatMessage message) {
        String link = message.getLink();
        // A message with no link does nothing. The title is passed on even when it is empty.
        if (!TextUtils.isEmpty(link)) {
            String title = message.getLinkTitle();
            DomainConfig.openWebView(application, activity, link);
        }
    }


    public void onPlayMusicClick(ChatMessage message) {
        // The action panel is hidden first whenever it is not gone, so it does not stay over the
        // player.
        if (videoLayout.getVisibility() != View.GONE) {
            resetVideoPlayer();
        }
        // With no music session, the song is sent again directly. An active session that is
        // neither pending nor closed asks for confirmation to change the song. A pending or closed
        // session is left before resending.
        if (!musicManager.isMusicSessionActive()) {
            resendMediaMessage(message, message.getMediaModel(application.getStrangerMusicManager()));
        } else if (musicManager.isSessionActive()) {
            confirmSongChange(musicManager.getPosterNumber(), message, false);
        } else {
            musicManager.finishRoomMusicSession(true);
            resendMediaMessage(message, message.getMediaModel(application.getStrangerMusicManager()));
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
        if (type == SmartText.TYPE_DEEP_LINK) {
            Logger.verbose(TAG, "smarttext mocha: " + text);
            DeepLinkHandler.getInstance().handleDeepLink(activity, text);
        } else if (type == SmartText.TYPE_URL) {
            DomainConfig.openWebView(application, activity, text);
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
                    pinMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    pinMessageLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    public void onSendMessageSuccess(int changedThreadId) {
        // The thread's notification is cancelled only after a send in this thread succeeds.
        if (threadId == changedThreadId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.verbose(TAG, "ThreadDetailAdapter notify message sent successfully");
                    refreshMessageAdapter();
                    notificationHelper.onLowMemoryHint(activity.getApplicationContext(), threadId);
                }
            });
        }
    }


    private void openStickerStore(int collectionId) {
        Intent intent = new Intent(activity, StickerActivity.class);
        intent.putExtra("sticker_collection_id", collectionId);
        intent.putExtra("update_sticker", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 1011);
    }


    @Override
    public void onItemRetry(ChatMessage message) {
        // Without a connection, nothing is retried and the message keeps its current state.
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(com.natcom.superapp.R.string.no_connectivity);
            return;
        }
        MessageConstants.MessageType messageType = message.getMessageType();
        MessageConstants.MessageDirection direction = message.getDirection();
        if (MessageConstants.MessageType.isTextLike(messageType)) {
            // Only a text message in send state 2 gets a freshly generated packet id. Any other
            // failed text message is resent under its existing id. Both are set back to state 1
            // before the resend.
            if (message.getSendState() == 2) {
                message.setPacketId(PacketIdGenerator.getInstance().generatePacketId(threadType, messageType.toString()));
            }
            message.setSendState(1);
            messageManager.sendXmppMessage(message, thread);
        } else if (MessageConstants.MessageType.isFile(messageType)) {
            // Received files restart the download with status 5. Sent files restart the upload
            // with status 7. A message with any other direction gets only the adapter refresh.
            if (direction == MessageConstants.MessageDirection.received) {
                message.setStatus(5);
                application.getFileTransferManager().downloadChatFile(message);
            } else if (direction == MessageConstants.MessageDirection.send) {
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
                    application.getFileTransferManager().uploadChatFile(message);
                    Logger.debug(TAG, "ResendVideo");
                } else {
                    application.getFileTransferManager().uploadChatFile(message);
                }
            }
            refreshMessageAdapter();
        } else {
            activity.showToastRes(com.natcom.superapp.R.string.e601_error_but_undefined);
        }
    }


    public void onConfirmActionClick(ChatMessage message) {
        MessageConfirmHelper.getInstance(application).requestConfirm(activity, message.getServerId(),
                new MessageConfirmHelper.OnConfirmListener() {
                    @Override
                    public void onSuccess() {
                        // Confirm state 1 is set and stored only on server success. A failure
                        // leaves the message untouched.
                        message.setConfirmState(1);
                        messageManager.saveMessage(message);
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
    public void onReinviteMusicClick(ChatMessage message) {
        musicManager.checkBeforeSendMusic(activity, threadType, messageManager.getThreadKey(thread, activity), getThreadTitle(),
                new StrangerMusicManager.DialogCallback() {
                    @Override
                    public void onConfirmed() {
                        acceptInviteMusic(message);
                    }

                    @Override
                    public void onCancelled() {
                        acceptInviteMusic(message);
                    }
                });
    }


    @Override
    public void onXmppConnecting() {
        Logger.debug(TAG, "onXmppConnecting");
    }

    /** The chat connection was lost: the connectivity bar is brought up to date. */
    @Override
    public void onXmppDisconnected() {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleConnectivityChange();
            }
        });
    }


    private void drawPinMessage(ChatMessage message, boolean hide) {
        if (hide) {
            setPinMessageVisible(false);
        } else if (thread.getThreadMode() != 0 && videoLayout.getVisibility() != View.VISIBLE) {
            // For a pin event, the message size field carries the pin action, so a value equal to
            // ACTION_UNPIN hides the bar.
            if (message != null && message.getSize() == NotificationData.PinAction.ACTION_UNPIN.VALUE) {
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
                    NotificationData pinMessage = thread.getDraftDetail();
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
                    pinMessageLayout.setVisibility(View.GONE);
                    pinVisible = false;
                    return;
                }
                pinVisible = true;
                configureEllipsisView();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pinMessageLayout.setVisibility(View.VISIBLE);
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
                if (pinType == NotificationData.NotificationKind.TYPE_DEEPLINK.VALUE) {
                    pinTitleText.setText(sender);
                    pinImage.setVisibility(View.VISIBLE);
                    pinThumbImage.setVisibility(View.GONE);
                    ImageLoader.getInstance(application).displayImage(pinImage, imageUrl);
                } else if (pinType == NotificationData.NotificationKind.TYPE_MESSAGE.VALUE) {
                    pinImage.setVisibility(View.GONE);
                    pinThumbImage.setVisibility(View.VISIBLE);
                    pinThumbImage.setImageResource(com.natcom.superapp.R.drawable.ic_pin_message);
                    // The current account's own pin is titled with the "you" string instead of a
                    // name.
                    if (accountManager.getJidNumber().equals(sender)) {
                        pinTitleText.setText(resources.getString(com.natcom.superapp.R.string.you));
                    } else {
                        // Names resolve in this order: contact name, then a non-empty nickname of
                        // a non-contact, then the raw number.
                        Contact phoneNumber = application.getPhoneBook().getPhoneNumberFromNumber(sender);
                        if (phoneNumber != null) {
                            sender = phoneNumber.getName();
                        } else {
                            ExpirableMedia nonContact = application.getPhoneBook().getNonContact(sender);
                            if (nonContact != null && !TextUtils.isEmpty(nonContact.getTitle())) {
                                sender = nonContact.getTitle();
                            }
                        }
                        pinTitleText.setText(sender);
                    }
                } else if (pinType == NotificationData.NotificationKind.TYPE_VOTE.VALUE) {
                    pinImage.setVisibility(View.GONE);
                    pinThumbImage.setVisibility(View.VISIBLE);
                    pinThumbImage.setImageResource(com.natcom.superapp.R.drawable.ic_notify_msg_vote);
                    if (sender.equals(application.getAccountManager().getJidNumber())) {
                        sender = resources.getString(com.natcom.superapp.R.string.you);
                    } else {
                        Contact phoneNumber = application.getPhoneBook().getPhoneNumberFromNumber(sender);
                        if (phoneNumber != null) {
                            sender = phoneNumber.getName();
                        } else {
                            ExpirableMedia nonContact = application.getPhoneBook().getNonContact(sender);
                            if (nonContact != null && !TextUtils.isEmpty(nonContact.getTitle())) {
                                sender = nonContact.getTitle();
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


    public void onReactionClick(ChatMessage message, View view) {
        // The action dialog opens only for a message that has at least one reaction.
        if (message != null && message.getReactions() != null && !message.getReactions().isEmpty()) {
            MessageActionDialog dialog = MessageActionDialog.newInstance(message);
            dialog.setListener(this);
            dialog.show(getChildFragmentManager(), MessageActionDialog.TAG);
        }
    }


	/**
	 * The failed message is dropped from the list and the database before anything else. If
	 * checkSendBlocked stops the resend, the old message stays deleted and nothing new is sent.
	 */
	private void resendMediaMessage(ChatMessage message, MediaModel model) {
		messages.remove(message);
		messageManager.onMessageSent(thread, message);
		refreshMessageAdapter();
		// The thread may not be loaded yet, so it is looked up again by threadId before it is
		// used.
		if (thread == null) {
			thread = messageManager.findThreadById(threadId);
		}
		if (messageManager.checkCanInvite(activity, thread)) {
			return;
		}
		// threadType is refreshed from the thread, because the lookup above may have replaced it.
		threadType = thread.getThreadType();
		messageManager.sendMusicInvite(thread, model, activity);
	}


	@Override
	public void onPlaying() {
		Logger.debug(TAG, "onChangeStateNone ");
		// The player callback may arrive off the UI thread, so the view reset is posted to it. The
		// null check covers calls made before initViews has created the player view.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (musicPlayerBar != null) {
					musicPlayerBar.setProgress(0);
					updateMusicState();
				}
			}
		});
	}


	private void initKeyboard(CusRelativeLayout bottomParent) {
		keyboardController = new ChatKeyboardController(application, activity);
		keyboardController.initKeyboardController(activity, bottomParent, (CusKeyboardWidget) bottomParent.findViewById(R.id.drawer), this, this, gsmMode, this, pageChangeListener, this, threadType, threadId, isDraftLoaded);
		keyboardController.setChatFooterListener(this);
		keyboardController.setScrollListener(this);
		keyboardController.setRefreshListener(this);
	}


	@Override
	public void onEmoticonSelected(String emo, String emoTag, int cacheKey) {
		// The emoticon tag becomes spans sized to the input text. They are appended at the end of
		// the text, not at the cursor.
		Spanned spanned = EmoticonRepository.buildEmoticonText(
				activity.getApplicationContext(), emoTag, inputEditText.getTextSize());
		inputEditText.getText().append(spanned);
		// The input state and keyboard footer are refreshed, because the text changed without user
		// typing.
		keyboardController.refreshInputState();

		keyboardController.refreshFooter();
	}


	@Override
	public void onTyping(String jid) {
		// Typing events are dropped while handler is null. Otherwise the indicator update is
		// posted to handler's thread.
		if (handler != null)
			handler.post(new Runnable() {
					  @Override
					  public void run() {
						  updateStatusText();
					  }
				  }
			);
	}


	@Override
	public void onItemPin(final ChatMessage chatMessage) {

		// When offline, an error is shown. While the spam lock still has time left, the tap is
		// ignored without any message.
		if (!NetworkUtils.isConnected(application)) {
			activity.showToastRes(R.string.error_internet_disconnect);
		} else if (SpamRoomLock.getInstance(application).getRemainingLockTime() <= 0) {
			ArrayList<ListItem> items = DimensionUtils.buildListItems(activity, chatMessage);
			DialogHelper.getInstance().showContextMenu(activity, null, items, this);
		}
	}


	@Override
	public void onStickerClick(ChatMessage message, View view) {
		// These defaults matter when parsing fails. A bad collection id leaves -1, so the message
		// is handled as a default sticker with stickerId 0.
		int stickerCollectionId = -1;
		int stickerId = 0;
		try {
			stickerCollectionId = Integer.valueOf(message.getStickerCollectionId());
			stickerId = Integer.valueOf(message.getStickerId());
		} catch (NumberFormatException e) {
			Logger.error(TAG, "Exception", e);
		}
		if (stickerCollectionId == -1)//default sticker
		{
			showStickerPopup(stickerCollectionId, stickerId);
			return;
		}
		StickerItem stickerItem = stickerManager.findSticker(stickerCollectionId, stickerId);
		StickerCollection stickerCollection = stickerManager.findCollectionByServerId(stickerCollectionId);


		// Collection state 0 goes through the download checks. Any other state, or an unknown
		// collection, shows the popup only when the sticker is already stored locally.
		if (stickerCollection != null && stickerCollection.getCollectionState() == 0) {
			if (stickerCollection.isDefault() == 1) {
				//emoji default
				if (stickerItem != null)
					showStickerPopup(stickerCollectionId, stickerId);
			} else if (stickerCollection.isDownloaded()) {
				//is download
				if (stickerItem != null) {
					//da co sticker local
					showStickerPopup(stickerCollectionId, stickerId);
				} else {
					// The sticker is missing from a downloaded collection, and the collection is
					// refreshed only when it is marked for update. Otherwise the tap does nothing.
					if (stickerCollection.isUpdateCollection())
						openStickerStore(stickerCollectionId);
				}
			} else {
				// The collection is not downloaded yet, so the collection is opened instead of the
				// popup.
				openStickerCollection(stickerCollectionId);
			}
		} else if (stickerItem != null) {
			showStickerPopup(stickerCollectionId, stickerId);
		}
	}


	@Override
	public void onPathCopied(final String pathFile, String mimeType, String message) {
		sendFileMessage(pathFile, message, mimeType);
	}


	public void updatePrefix(boolean append, final HashMap<String, String> map, final HashMap<String, String> mapProtected) {
		// Nothing happens while the thread is not loaded. The contact prefix and thread updates
		// run off the main thread, and the follow-up runs back on it.
		if (thread != null) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					ContactNameResolver.getInstance(application).updateContactPrefix(map, mapProtected, thread);
					messageManager.updateThread(thread);
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					messageManager.updateOldPrefixNumbers(thread, map, new ContactNameResolver.OnPrefixChangedListener() {
						@Override
						public void onPrefixChanged(int updateThreadId) {
							Logger.debug(TAG, "-------PREFIX----- onUpdateThreadChat: " +
									updateThreadId + " current: " + threadId);
							// The detail is redrawn only for this thread, and only once handler
							// exists. The redraw waits 1000 ms. The header refresh runs for any
							// thread.
							if (updateThreadId == threadId && handler != null) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										drawThreadDetail(true);
									}
								}, 1000);
							}
							activity.refreshThreadHeader();
							// The success toast is shown only when at least one prefix mapping was
							// given.
							if (!map.isEmpty()) {
								activity.showToast(resources.getString(R.string.change_prefix_update_success));
							}
						}
					});
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}


	@Override
	public void onMessageFailed(ChatMessage message, ThreadModel thread)
	{
		Logger.debug(TAG,"onBannerDeepLinkUPdate");
		reloadMessage(message, false);
	}


	@Override
	public void setTypingMode(int stateCode) {
		Logger.debug(TAG, "state: " + stateCode);
		// State 3 only scrolls, yet currentState is still set to 3. The next 1 or 2 then counts as
		// a change and rebuilds the drop-down.
		if (stateCode == 3) {
			scrollToLastUnread();
		}
		else if (stateCode != currentState) {
			if (stateCode == 1) {
				inputEditText.dismissDropDown();
				// With a selected message, the drop-down anchors to the input field. Otherwise it
				// anchors to the separate popup anchor view.
				if (selectedMessage != null)
					inputEditText.setDropDownAnchor(R.id.person_chat_detail_input_text);
				else inputEditText.setDropDownAnchor(R.id.view_anchor_popup);
				inputEditText.showDropDown();
			}
			else if (stateCode == 2) {
				inputEditText.dismissDropDown();
				inputEditText.setDropDownAnchor(R.id.person_chat_detail_input_text);
				inputEditText.showDropDown();
			}
		}
		currentState = stateCode;
	}


	private void showStickerPopup(int stickerCollectionId, int stickerId) {
		try {
			stickerPlayer.playStickerSound(stickerCollectionId, stickerId);
			// The sound plays for every sticker. Only the default emoticon at index 3 also opens
			// the emoticon dialog, 200 ms later.
			if (stickerCollectionId == -1 && stickerId == EmoticonRepository.getEmoticons()[3].getItemId()) {
				// new Handler() binds to the calling thread's looper, so the first call must come
				// from a looper thread, normally the UI thread.
				if (handler == null)
					handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						emoticonDialog.show(ThreadDetailFragment.this.activity);
					}
				}, 200);
			}
		} catch (Exception e) {
			Logger.error(TAG, "Exception", e);
		}
	}


	public void onThreadsChanged(HashSet<ThreadModel> data) {
		// Only a change to the open thread triggers a redraw. This depends on ThreadModel equality
		// for the set lookup.
		if (data.contains(thread)) {
			threadAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onMessageAction(ChatMessage message, MessageConstants.ReactionType reactionType) {
		messageManager.sendReaction(activity, message, reactionType, thread);
	}


	/**
	 * initview
	 */

	private void initViews(View previousView, LayoutInflater inflater, final ViewGroup container) {
		long t = System.currentTimeMillis();
		// The keyboard is set up first, with the current gsmMode, threadType, threadId and
		// isDraftLoaded. So those fields must be set before initViews runs. previousView must be a
		// CusRelativeLayout holding the drawer.
		initKeyboard((CusRelativeLayout) previousView);
		rootLayout = (CusRelativeLayout) previousView;
		listHeaderView = inflater.inflate(R.layout.header_add_contact, null);

		// add view to suggestion header
		stickerSuggestLayout = listHeaderView.findViewById(R.id.sticker_suggest_rl);
		sticker1Image = (ImageView) stickerSuggestLayout.findViewById(R.id.sticker_1);
		sticker2Image = (ImageView) stickerSuggestLayout.findViewById(R.id.sticker_2);
		sticker3Image = (ImageView) stickerSuggestLayout.findViewById(R.id.sticker_3);

		addContactLayout = (LinearLayout) listHeaderView.findViewById(R.id.add_contact_layout);
		addContactTitleText = (TextView) listHeaderView.findViewById(R.id.add_contact_title);
		addContactButton = (Button) listHeaderView.findViewById(R.id.add_contact_button);
		loadMoreButton = listHeaderView.findViewById(R.id.load_more_button);

		notifyShareMusicLayout = listHeaderView.findViewById(R.id.layout_notify_share_music);

		inviteFriendLayout = listHeaderView.findViewById(R.id.layout_header_invite_friend);
		listFooterView = inflater.inflate(R.layout.footer_state_seen, null);
		// Timing log for header and footer inflation. t is reset for the next stage.
		Logger.info(TAG, "[perform] - footer and header take " + (System.currentTimeMillis() - t) + "ms");
		t = System.currentTimeMillis();
		typingManagerView = previousView.findViewById(R.id.chat_detail_typing_manager);
		alertStrangerLayout = previousView.findViewById(R.id.chat_detail_alert_stranger);
		alertStrangerChatView = (LinearLayout) alertStrangerLayout.findViewById(R.id.chat_bar_alert_stranger_chat);
		alertStrangerBlockView = (LinearLayout) alertStrangerLayout.findViewById(R.id.chat_bar_alert_stranger_block);
		alertStrangerBlockLabel = (TextView) alertStrangerLayout.findViewById(R.id.chat_bar_alert_stranger_block_label);

		footerAcceptLayout = listFooterView.findViewById(R.id.footer_accept_stranger);
		acceptStrangerButton = (Button) listFooterView.findViewById(R.id.btn_footer_accept_stranger);

		listView = (ListView) previousView.findViewById(R.id.person_chat_detail_content);
		inputEditText = (MultiLineEdittextTag) previousView.findViewById(R.id.person_chat_detail_input_text);
		inputEditText.setUseJid(true);

		actionBarView = activity.getToolbar();
		activity.setCustomViewToolBar(inflater.inflate(
				R.layout.ab_message_detail, null));
		actionBarTitleText = (EllipsisTextView) actionBarView.findViewById(R.id.ab_title);
		actionBarStatusText = (TextView) actionBarView.findViewById(R.id.ab_status_text);
		roomStarImage = (ImageView) actionBarView.findViewById(R.id.img_room_star);

		attachButton = (ImageButton) actionBarView.findViewById(R.id.message_menu_attach);
		callButton = (ImageButton) actionBarView.findViewById(R.id.message_menu_call);
		videoCallButton = (ImageButton) actionBarView.findViewById(R.id.message_menu_video_call);
		addFriendButton = (ImageButton) actionBarView.findViewById(R.id.message_menu_add_friend);
		connectivityLayout = previousView.findViewById(R.id.connectivity_status_layout);
		backLayout = actionBarView.findViewById(R.id.ab_back_layout);
		profileChatLayout = actionBarView.findViewById(R.id.ab_profile_chat_layout);

		headerProfileLayout = (LinearLayout) listHeaderView.findViewById(R.id.layout_header_profile);
		profileAvatar = (CircleImageView) listHeaderView.findViewById(R.id.img_profile_avatar);
		profileAvatarText = (TextView) listHeaderView.findViewById(R.id.tvw_avatar_profile);
		profileNameText = (TextView) listHeaderView.findViewById(R.id.tvw_profile_name);
		profileStatusText = (EllipsisTextView) listHeaderView.findViewById(R.id.tvw_profile_status);
		introSmsText = (TextView) listHeaderView.findViewById(R.id.tv_intro_sms);

		firstIntroImage = (ImageView) listHeaderView.findViewById(R.id.img_first_intro);
		secondIntroImage = (ImageView) listHeaderView.findViewById(R.id.img_second_intro);
		thirdIntroImage = (ImageView) listHeaderView.findViewById(R.id.img_third_intro);

		firstIntroBg = (CircleImageView) listHeaderView.findViewById(R.id.img_bg_first_intro);
		secondIntroBg = (CircleImageView) listHeaderView.findViewById(R.id.img_bg_second_intro);
		thirdIntroBg = (CircleImageView) listHeaderView.findViewById(R.id.img_bg_third_intro);

		firstIntroText = (TextView) listHeaderView.findViewById(R.id.tvw_first_intro);
		firstIntroText.setText(TextHelper.formatText(resources.getString(R.string.intro_group_click_headphone)));
		secondIntroText = (TextView) listHeaderView.findViewById(R.id.tvw_second_intro);
		secondIntroText.setText(TextHelper.formatText(resources.getString(R.string.intro_group_reply)));
		thirdIntroText = (TextView) listHeaderView.findViewById(R.id.tvw_third_intro);
		thirdIntroText.setText(TextHelper.formatText(resources.getString(R.string.intro_group_create_vote)));

		// intro group
		firstIntroLayout = listHeaderView.findViewById(R.id.layout_first_intro);
		secondIntroLayout = listHeaderView.findViewById(R.id.layout_second_intro);
		thirdIntroLayout = listHeaderView.findViewById(R.id.layout_third_intro);
		introGroupLayout = listHeaderView.findViewById(R.id.layout_intro_group);
		backgroundImage = (ImageView) previousView.findViewById(R.id.layout_background);
		// more msg unread
		moreUnreadLayout = previousView.findViewById(R.id.layout_more_msg_unread);

		// These header sections start hidden, and later state decides whether they appear.
		headerProfileLayout.setVisibility(View.GONE);
		introGroupLayout.setVisibility(View.GONE);
		moreUnreadLayout.setVisibility(View.GONE);
		Logger.info(TAG, "[perform] - findView take " + (System.currentTimeMillis() - t) + "ms");

		// The header and footer are added as non-selectable items. On older platform versions,
		// ListView accepts them only before an adapter is set.
		listView.addHeaderView(listHeaderView, null, false);

		// The accept-stranger footer starts hidden, inside an always-present footer.
		footerAcceptLayout.setVisibility(View.GONE);
		listView.addFooterView(listFooterView, null, false);
		musicPlayerBar = new MediaPlayerView(previousView.findViewById(R.id.media_player), application);

		// On tablets, the full-screen IME is turned off and the enter-to-send setting is not
		// applied.
		if (DeviceUtils.isTablet(activity)) {
			inputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		} else if (AppSettings.getInstance(activity).isEnterKeySend()) {
			inputEditText.setEditerAction(true, EditorInfo.IME_ACTION_SEND);
		} else {
			inputEditText.setEditerAction(false, EditorInfo.IME_ACTION_NONE);
		}

		videoLayout = previousView.findViewById(R.id.layout_video);
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
		Logger.debug(TAG, "video width: " + params.width + " video height: " + params.height);
		params.width = application.getScreenShortSide();
		// Integer division runs before the multiply, so the height is rounded down to a multiple
		// of 9. For a short side of 1080, 1080 / 16 = 67 and 67 * 9 = 603, not 607.
		// bottomPanelHeight keeps this value for later layout.
		params.height = params.width / 16 * 9;
		videoHeight = params.height;
		Logger.debug(TAG, "AFTER SET video width: " + params.width + " video height: " + params.height);
		videoLayout.requestLayout();

		mediaControlLayout = previousView.findViewById(R.id.layout_media_control);
		videoView = (VideoView) previousView.findViewById(R.id.video);
		videoPlayButton = (ImageView) previousView.findViewById(R.id.img_control_play);
		videoTimeText = (TextView) previousView.findViewById(R.id.tvw_video_time);
		videoDurationText = (TextView) previousView.findViewById(R.id.tvw_full_time_video);
		videoProgressBar = (ProgressBar) previousView.findViewById(R.id.progress_video);
		videoLoading = (ProgressLoading) previousView.findViewById(R.id.video_progress);
		videoTitleText = (TextView) previousView.findViewById(R.id.tvw_title_video);
		closeVideoImage = (ImageView) previousView.findViewById(R.id.img_close_video);
		videoThumbImage = (ImageView) previousView.findViewById(R.id.img_thumb_video);
		toggleScreenImage = (ImageView) previousView.findViewById(R.id.img_toggle_screen);
		pinMessageLayout = previousView.findViewById(R.id.view_pin_message);
		// The pinned-message bar starts hidden until there is a pinned message.
		pinMessageLayout.setVisibility(View.GONE);
		pinTitleText = (TextView) previousView.findViewById(R.id.tvw_title_pin);
		pinContentText = (EllipsisTextView) previousView.findViewById(R.id.tvw_content_pin);
		pinImage = (ImageView) previousView.findViewById(R.id.img_pin_msg);
		pinThumbImage = (ImageView) previousView.findViewById(R.id.img_thumb_pin);
		closePinImage = (ImageView) previousView.findViewById(R.id.img_close_pin);

		noInternetLayout = previousView.findViewById(R.id.rlSuggestSendMsgNoInternet);
		noInternetCloseImage = (ImageView) previousView.findViewById(R.id.ivClose);
		tryNowText = (TextView) previousView.findViewById(R.id.tvTryNow);
		SpannableString content = new SpannableString(resources.getString(R.string.see_more));
		// The underline covers the whole "see more" text.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		tryNowText.setText(content);
	}


	public void onActionResponse(org.jivesoftware.smack.x.a0 response) {
		Logger.info(TAG, "onActionResponse: " + response.i());
	}


    @Override
    public void onMediaLongClick(ChatMessage message, MediaModel media) {
        // The loading dialog is hidden on both the error and success callbacks. Only success
        // refreshes the list.
        activity.showLoadingWithRes(null, R.string.waiting);
        ShareSender.getInstance(application).share(thread, message, message.getSender(), message.getPacketId(), media,
                new ShareSender.SendListener() {
            @Override
            public void onError(String errorMessage) {
                activity.dismissLoadingDialog();
                activity.showToastWithDuration(errorMessage, Toast.LENGTH_LONG);
            }

            @Override
            public void onResponse() {
                activity.dismissLoadingDialog();
                activity.showToastRes(R.string.request_success);
                refreshMessageAdapter();
            }
        });
    }


    public void onPlayAudioClick(ChatMessage message) {
        // Only media type 4 opens the anchored audio dialog, and the keyboard is hidden first so
        // it does not cover it.
        if (message.getMediaType() == 4) {
            KeyboardHelper.hideKeyboard(inputEditText, activity);
            DialogHelper.getInstance().show(anchorView, message.getFilePath());
        }
    }


    public void onVideoClick(ChatMessage message, boolean autoVideo) {
        // Video is refused only when video is disabled in config and the stranger exception does
        // not apply. A type-3 thread can still play video while the stranger feature is enabled,
        // even with video disabled.
        if (!application.getServerConfig().isVideoEnabled()
                && (!application.getServerConfig().isStrangerEnabled() || threadType != 3)) {
            activity.showToastRes(R.string.e666_not_support_function);
            return;
        }
        // Gson returns null for a null or empty JSON string, so a message without media JSON ends
        // here with the unsupported toast.
        MediaModel media = new Gson().fromJson(message.getMediaJson(), MediaModel.class);
        if (media == null) {
            activity.showToastRes(R.string.e666_not_support_function);
            return;
        }
        musicManager.confirmLeaveMusic(activity, new ResultCallback2<Object>() {
            @Override
            public void onResult(Object result) {
                musicManager.finishRoomMusicSession(true);
                if (application.getMusicPlayer().isPlaying()) {
                    application.getMusicPlayer().closeMusic();
                }
                // The result is cast straight to MediaModel, so confirmLeaveMusic must hand back a
                // MediaModel or this throws ClassCastException.
                MediaModel clickedMedia = (MediaModel) result;
                // Clicking the media already shown in the visible toolbar resumes that inline
                // video instead of starting new playback. Any other media goes to
                // startMusicPlayback from position 0.
                if (videoLayout.getVisibility() == View.VISIBLE && clickedMedia.getId().equals(thread.getLastMedia().getId())) {
                    // Resume only on an automatic request, while not waiting for a room, with an
                    // existing view that is not already playing and with isLoadingMore set. Any
                    // other combination just tells the user the video is already being watched.
                    if (autoVideo && !isWaitingForRoom && videoView != null && isLoadingMore && !videoView.isPlaying()) {
                        // With isLoadingSong set, the album art is hidden and the view seeks to
                        // the saved playbackPosition before start(), so playback continues where
                        // it stopped. The flag is cleared after start so a later resume does not
                        // seek again.
                        if (isLoadingSong) {
                            videoThumbImage.setVisibility(View.GONE);
                            videoView.seekTo(playbackPosition);
                        }
                        videoView.start();
                        isLoadingSong = false;
                        setPlayPauseIcon(true);
                        cancelPendingVideoUpdate();
                        resumeVideoPlayback();
                    } else {
                        activity.showToastRes(R.string.text_watching_video);
                    }
                } else {
                    startMusicPlayback(clickedMedia, 0);
                }
            }
        }, media);
    }


    public void onMessageAction(ChatMessage message, boolean isLixi) {
        // Message actions from this screen always pass the receiver and action mode 2.
        listener.onMessageSend(thread, message, message.getReceiver(), PollActivity.MODE_DETAIL, isLixi);
    }


    private void sendFileMessage(String realPath, String fileName, String fileType) {
        if (thread == null) {
            thread = messageManager.findThreadById(threadId);
        }
        // The thread is looked up again by threadId when the field is null. The send stops if the
        // thread still fails the validity check.
        if (messageManager.checkCanInvite(activity, thread))//check truong hop thread dang null
            return;
        // The raw extension is normalised to the MessageConstants file type name before sending.
        fileType = MessageConstants.FileType.fromExtension(fileType).toString();
        messageManager.sendFileMessage(activity, thread, realPath, fileName, fileType);
        notifyChangeAndSetSelection();
        activity.logSelect(threadMode, R.string.ga_action_send_message, activity.getString(R.string.send_file));
    }


    @Override
    public void onWebLinkClick(ChatMessage message, String link) {
        DomainConfig.openWebView(application, activity, link);
    }


    @Override
    public void onOpenLixiClick(ChatMessage message) {
        if (application.getServerConfig().isLixiEnabled()) {
            // Only lixi state 0 goes through the registration check and the open request. Any
            // other state goes straight to sharing.
            if (message.getLixiState() == 0) {
                // Every path below hides this loading dialog: opened, open error, not registered
                // and check error.
                activity.showLoadingWithRes("", R.string.loadding_data);
                LixiSender.RegisterCheckListener callback = new LixiSender.RegisterCheckListener() {
                    @Override
                    public void onChecked(boolean isRegistered) {
                        if (isRegistered) {
                            LixiSender.getInstance(application).openLixi(message.getLixiRequestId(), new LixiSender.OpenLixiListener() {
                                @Override
                                public void onOpened(long lixiId) {
                                    activity.dismissLoadingDialog();
                                    // The lixi id and open state are saved to the database before
                                    // the adapter refresh, so the list redraws with the opened
                                    // state.
                                    message.setLixiId(String.valueOf(lixiId));
                                    message.setOpenState(1);
                                    messageManager.saveMessage(message);
                                    refreshMessageAdapter();
                                    LixiSender.getInstance(application).shareLixi(activity, thread,
                                            message, new OpenGiftDialog.ShareCallback() {
                                                @Override
                                                public void onShare(Bitmap bitmap) {
                                                    activity.shareToFacebook(bitmap,
                                                            resources.getString(R.string.ga_facebook_label_share_lixi));
                                                    stopPlaybackAndCleanup();
                                                }
                                            });
                                }

                                @Override
                                public void onOpenError(int errorCode, String desc) {
                                    activity.dismissLoadingDialog();
                                    // Error code -1 shows the generic undefined-error toast; any
                                    // other code shows desc as given.
                                    if (errorCode == -1) {
                                        activity.showToastRes(R.string.e601_error_but_undefined);
                                    } else {
                                        activity.showToast(desc);
                                    }
                                }
                            });
                        } else {
                            activity.dismissLoadingDialog();
                            ConfirmDialog confirmDialog = new ConfirmDialog(activity, true);
                            confirmDialog.setTitle(null);
                            confirmDialog.setMessage(resources.getString(R.string.bplus_msg_register_open));
                            confirmDialog.setNegativeText(resources.getString(R.string.non_skip));
                            confirmDialog.setPositiveText(resources.getString(R.string.non_register));
                            confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
                                @Override
                                public void onResult(Object result) {
                                    BplusSdk.register(activity, new ResultListener<String>() {
                                        @Override
                                        public void success(String s) {
                                            Logger.info(TAG, "BplusSdk.register success - s: " + s);
                                            activity.showToastRes(R.string.onmedia_action_success);
                                        }

                                        @Override
                                        public void failed(int errCode, String desc) {
                                            Logger.info(TAG, "BplusSdk.register failed: " + errCode + " - s: " + desc);
                                        }
                                    });
                                }
                            });
                            confirmDialog.show();
                        }
                    }

                    @Override
                    public void onCheckError(int errorCode) {
                        activity.dismissLoadingDialog();
                        activity.showToastRes(R.string.e601_error_but_undefined);
                    }
                };
                LixiSender.getInstance(application).checkRegistered(activity, callback);
            } else {
                LixiSender.getInstance(application).shareLixi(activity, thread, message,
                        new OpenGiftDialog.ShareCallback() {
                            @Override
                            public void onShare(Bitmap bitmap) {
                                activity.shareToFacebook(bitmap,
                                        resources.getString(R.string.ga_facebook_label_share_lixi));
                                stopPlaybackAndCleanup();
                            }
                        });
            }

        } else {
            activity.showToastRes(R.string.e666_not_support_function);
        }
    }


    private void sendVoiceMailMessage(String audioPath, String audioName, int duration) {
        if (thread == null) {
            thread = messageManager.findThreadById(threadId);
        }
        if (messageManager.checkCanInvite(activity, thread))//check truong hop thread dang null
            return;
        // The threadType field is refreshed from the thread here, and other handlers read it
        // later.
        threadType = thread.getThreadType();
        // Voicemail is never sent in type-3 threads, and the sender gets no feedback.
        if (threadType == 3) {
            return;
        }
        String receiverNumber = messageManager.getThreadKey(thread, activity);
        // Without a receiver number no message is built.
        if (TextUtils.isEmpty(receiverNumber)) {
            return;
        }
        ChatMessage message = new VoicemailMessage(thread, myNumber, receiverNumber, audioPath, duration, audioName);
        message.setReadState(1);
        boolean send = messageManager.prepareSendMessage(thread, threadType, message);
        // Upload and tracking run only when the local insert succeeded, so a failed insert never
        // uploads a file.
        if (send) {
            application.getFileTransferManager().uploadChatFile(message);
            notifyChangeAndSetSelection();
            activity.logSelect(threadMode, R.string.ga_action_send_message, activity.getString(R.string.send_voicemail));
        }
    }


    public void setGsmMode(boolean status, boolean autoScroll) {
        gsmMode = status;
        this.autoScroll = autoScroll;
        // Before the keyboard controller exists, the mode is only stored and logged; it is not
        // pushed to the keyboard.
        if (keyboardController != null) {
            keyboardController.setGsmMode(gsmMode, threadType);
        } else {
            Logger.debug(TAG, "onGsmModeChangeListener mKeyboardController = null");
        }
        if (gsmMode)
            Logger.info(TAG, "chua lam gi");
    }


    public void sendVideoMessage(String videoPath, String fileName, int duration, int fileSize, VideoUploadInfo task) {
        if (thread == null) {
            thread = messageManager.findThreadById(threadId);
        }
        if (messageManager.checkCanInvite(activity, thread)) {
            return;
        }
        threadType = thread.getThreadType();
        // Video can be sent to every thread type except 2 and 3; those two get the not-supported
        // message.
        if (threadType != 3 && threadType != 2) {
            if (TextUtils.isEmpty(messageManager.getThreadKey(thread, activity))) {
                return;
            }
            String thumbnailPath = FileUtils.getThumbnailPath(application, videoPath);
            // fileMessage keeps the most recently sent video message.
            fileMessage = new ShareVideoMessage(thread, myNumber, contactNumber, videoPath, duration, fileName, fileSize,
                    thumbnailPath, "");
            fileMessage.setReadState(1);
            // The task gets the thread id and type before the insert. It is attached to the
            // message, and the upload starts, only after the insert succeeds.
            task.setThreadId(threadId);
            task.setThreadType(threadType);
            if (messageManager.prepareSendMessage(thread, threadType, fileMessage)) {
                fileMessage.setVideoInfo(task);
                application.getFileTransferManager().uploadChatFile(fileMessage);
                notifyChangeAndSetSelection();
            }
            return;
        }
        activity.showToastWithDuration(activity.getString(R.string.not_support), Toast.LENGTH_SHORT);
    }


    /**
     * function send sticker
     *
     * @param cateId
     * @param stickerId
     */
    private void sendStickerMessage(int cateId, int stickerId) {
        if (thread == null) {
            thread = messageManager.findThreadById(threadId);
        }
        if (messageManager.checkCanInvite(activity, thread))//check truong hop thread dang null
            return;
        threadType = thread.getThreadType();
        String receiverNumber = messageManager.getThreadKey(thread, activity);
        if (TextUtils.isEmpty(receiverNumber)) {
            return;
        }
        VoiceStickerMessage message = new VoiceStickerMessage(thread, myNumber, receiverNumber, stickerId, cateId);
        boolean send = messageManager.prepareSendMessage(thread, threadType, message);
        if (send) {
            // The sticker takes messageIndex as its position (-1 until set) before the list is
            // notified. It is sent over XMPP only after the local insert succeeds.
            message.setPosition(messageIndex);
            notifyChangeAndSetSelection();
            messageManager.sendXmppMessage(message, thread);
            sendVoiceSticker(message);
            // The keyboard's recent stickers are rebuilt only when addRecentSticker reports a
            // change. The keyboard controller may not exist yet.
            boolean needUpdate = stickerManager.addStickerToRecent(stickerId, cateId);
            if (needUpdate) {
                if (keyboardController != null)
                    keyboardController.updateStickers(stickerManager.getRecentStickers());
            }
        }

    }


    @Override
    public void onPreparing(MediaModel media) {
        Logger.debug(TAG, "onChangeStatePreparing ");
        // Player callbacks may arrive off the main thread, so view work is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An inline video player that is not GONE is reset before the song info is
                // refreshed.
                if (videoLayout.getVisibility() != View.GONE) {
                    resetVideoPlayer();
                }
                if (musicPlayerBar != null) {
                    musicPlayerBar.setSong(application.getMusicPlayer().getCurrentSong());
                    updateMusicState();
                }
            }
        });
    }


    @Override
    public void onSongPlaying(MediaModel media) {
        Logger.debug(TAG, "onChangeStatePlaying ");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (musicPlayerBar != null) {
                    updateMusicState();
                }
            }
        });
    }


    private void showPollDialog(ChatMessage message, String type) {
        UpointOtpDialog dialog = new UpointOtpDialog();
        // The receiver name stays empty when no thread is loaded.
        String name = thread != null ? ApplicationController.getInstance().getMessageBusiness().getDisplayName(
                message.getSender(), message.getSenderName(), thread.getName()) : "";
        dialog.setReceiverName(name);
        dialog.setUpointUser(message);
        dialog.setListener(new OtpListener() {
            @Override
            public void onConfirm(String otp) {
                // An empty OTP is ignored and the dialog stays open. Since the dialog is not
                // cancelable, only confirm or cancel closes it.
                if (TextUtils.isEmpty(otp)) {
                    return;
                }
                confirmUpointOtp(otp, type, message);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), TAG);
    }


    private void updateGroupIntro(ThreadModel threadDetail) {
        if (threadDetail != null && threadDetail.getThreadType() == 1 && threadDetail.isGroupMode()) {
            // A private group thread (type 1 with isPrivate) sets FLAG_SECURE on the host window,
            // which blocks screenshots and screen recording of this screen. The flag stays on the
            // window until it is cleared, so the else branch below must clear it again when a
            // non-private thread is shown.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            firstIntroText.setText(resources.getString(R.string.intro_group_private_admin));
            secondIntroText.setText(resources.getString(R.string.intro_group_private_lock_take_picture));
            thirdIntroText.setText(resources.getString(R.string.intro_group_private_lock_reply));
            firstIntroBg.setImageResource(R.drawable.ic_group_private_add_member);
            secondIntroBg.setImageResource(R.drawable.ic_group_private_block_screenshot);
            thirdIntroBg.setImageResource(R.drawable.ic_group_private_block_reply);
            firstIntroImage.setVisibility(View.GONE);
            secondIntroImage.setVisibility(View.GONE);
            thirdIntroImage.setVisibility(View.GONE);
            firstIntroLayout.setEnabled(false);
            secondIntroLayout.setEnabled(false);
            thirdIntroLayout.setEnabled(false);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            firstIntroText.setText(TextHelper.fromHtml(resources.getString(R.string.intro_group_click_headphone)));
            secondIntroText.setText(TextHelper.fromHtml(resources.getString(R.string.intro_group_reply)));
            thirdIntroText.setText(TextHelper.fromHtml(resources.getString(R.string.intro_group_create_vote)));
            firstIntroImage.setVisibility(View.VISIBLE);
            secondIntroImage.setVisibility(View.VISIBLE);
            thirdIntroImage.setVisibility(View.VISIBLE);
            firstIntroBg.setImageResource(R.color.bg_stranger_music);
            secondIntroBg.setImageResource(R.color.bg_button_blue);
            thirdIntroBg.setImageResource(R.color.bg_mocha);
            firstIntroLayout.setEnabled(true);
            secondIntroLayout.setEnabled(true);
            thirdIntroLayout.setEnabled(true);
        }
    }


    private void loadMediaHeight(View anchorView) {
        mediaHeight = resources.getDimensionPixelSize(R.dimen.detail_media_height);
    }


    private void loadPollResult(final int state, String pollId, final ChatMessage message) {
        activity.showLoadingWithRes("", R.string.loading);
        PollHelper.getInstance(application).setPollStatus(thread, pollId, state, new DataListener<Poll>() {

            @Override
            public void onComplete() {
                activity.dismissLoadingDialog();
            }

            @Override
            public void onError(String errCode) {
                activity.showToastRes(R.string.e601_error_but_undefined);
            }

            @Override
            public void onData(String webservicePath, Poll data) throws JSONException {
                // The poll action is built locally as a received type-2 message from our own
                // number, addressed to the thread's server id. It is added and announced through
                // the message manager as if it had arrived.
                PollHelper pollHelper = PollHelper.getInstance(application);
                ChatMessage unPinMsg = new ChatMessage();
                unPinMsg.setSender(application.getAccountManager().getMyNumber());
                unPinMsg.setThreadType(2);
                unPinMsg.setReceiver(thread.getOwnerNumber());
                unPinMsg.setDirection(MessageConstants.MessageDirection.received);
                unPinMsg.setTime(System.currentTimeMillis());
                unPinMsg.setMessageType(MessageConstants.MessageType.poll_action);
                unPinMsg.setContent(pollHelper.getPollActionMessage(state,
                        application.getAccountManager().getMyNumber(), "", data));
                unPinMsg.setFileId(data.getPollId());
                // State 3 marks the action with size 1. State 0 also clears the pinned message,
                // saves the thread and hides pinMessageLayout. Other states change only the action
                // content.
                if (state == 3) {
                    unPinMsg.setSize(1);
                } else if (state == 0) {
                    thread.createDraftDetail("");
                    messageManager.updateThread(thread);
                    pinMessageLayout.setVisibility(View.GONE);
                }

                application.getMessageBusiness().insertMessage(thread, unPinMsg);
                application.getMessageBusiness().insertNewMessageToMemory(unPinMsg, thread);
                // The new pin is applied only after the poll action has been recorded, and only
                // when a message was given.
                if (message != null) {
                    pinMessage(message);
                }
            }
        });
    }


    private void requestMediaPermission(String type, ChatMessage message, boolean fromCall) {
        // Only type-1 threads go through this check; every other type returns without touching
        // pendingMessage.
        if (threadType != 1)
            return;
        pendingMessage = message;
        musicManager = application.getStrangerMusicManager();
        musicManager.checkBeforeSendMusic(activity, threadType,
                thread.getDisplayName(), thread.getName(), new StrangerMusicManager.DialogCallback() {
                    @Override
                    public void onConfirmed() {
                        // The callbacks read the pendingMessage field at answer time, not the
                        // message argument. A null field means the dialog came from a call and
                        // maps to call action 1033 (positive) or 1034 (negative). A second call
                        // before the user answers replaces the message acted on.
                        if (pendingMessage == null) {
                            if (fromCall) {
                                activity.handleVideoCallAction(1033, threadId);
                            } else {
                                activity.handleCallAction(1033, threadId);
                            }
                        } else {
                            MediaModel media = pendingMessage.getMediaModel(application.getStrangerMusicManager());
                            resendMediaMessage(pendingMessage, media);
                        }
                    }

                    @Override
                    public void onCancelled() {
                        if (pendingMessage == null) {
                            if (fromCall) {
                                activity.handleVideoCallAction(1034, threadId);
                            } else {
                                activity.handleCallAction(1034, threadId);
                            }
                        } else {
                            MediaModel media = pendingMessage.getMediaModel(application.getStrangerMusicManager());
                            // The message is taken out of the in-memory list and deleted from the
                            // thread before the adapter refresh, so the list never shows a deleted
                            // row. The share is sent again afterwards with the last argument
                            // false.
                            messages.remove(pendingMessage);
                            messageManager.onMessageSent(thread, pendingMessage);
                            refreshMessageAdapter();
                            messageManager.changeSharedMusic(thread,
                                    media, activity, false);
                        }
                    }
                });
    }


    @Override
    public void onVoiceRecorded(String audioPath, int duration, String audioName) {
        sendVoiceMailMessage(audioPath, audioName, duration);
    }


    @Override
    public void onViewItemAction(View view, Object entry, int action) {
        switch (action) {
            case 147:
                showSenderInfo((ChatMessage) entry);
                break;
            case 148:
                messageManager.translateMessage((ChatMessage) entry, currentKeyword, threadType);
                break;
            case 237:
                ThreadModel threadSieuHai1 = application.getMessageBusiness().getOrCreateThread((String) entry, false);
                ActivityNavigator.openThread(activity, threadSieuHai1);
                break;
            case 238:
                ThreadModel threadSieuHai = application.getMessageBusiness().getOrCreateThread((String) entry, false);
                ActivityNavigator.openThread(activity, threadSieuHai);
                break;
            case 243:
                // Failures while sharing are logged and swallowed. Message types other than text
                // and image do nothing.
                try {
                    ChatMessage message = (ChatMessage) entry;
                    if (message.getType() == MessageConstants.MessageType.text) {
                        ArrayList<TagMocha> tags = message.getTags();
                        String text = TagHelper.buildText(message.getContent(), tags, application);
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
                        sharingIntent.setType("text/plain");
                        startActivity(sharingIntent);
                    } else if (message.getType() == MessageConstants.MessageType.image) {
                        File f = new File(message.getFilePath());
                        // The image is shared only when its path is non-empty and the file still
                        // exists on disk. Otherwise a generic error toast is shown.
                        if (!TextUtils.isEmpty(message.getFilePath()) && f.exists()) {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");
                            Uri uri = FileUtils.getUriForFile(application, f);
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(share, resources.getString(R.string.share)));
                        } else {
                            activity.showToastRes(R.string.e601_error_but_undefined);
                        }
                    }
                    break;
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
                break;
            case 244:
                // In group threads only an admin may pin. In other threads anyone may.
                if (thread.isGroupMode() && !thread.isAdmin()) {
                    activity.showToastRes(R.string.toast_pin_message_only_admin);
                    break;
                }
                NotificationData nf = thread.getDraftDetail();
                // If the thread already holds notification data with content, pinning asks for
                // confirmation first. A vote item goes through loadPollResult with the new message
                // instead of being pinned directly.
                if (null != nf && !TextUtils.isEmpty(nf.getContent())) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(activity, true);
                    confirmDialog.setMessage(resources.getString(R.string.message_confirm_pin_another_message));
                    confirmDialog.setPositiveText(resources.getString(R.string.ok));
                    confirmDialog.setNegativeText(resources.getString(R.string.cancel));
                    confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
                        @Override
                        public void onResult(Object object) {
                            if (nf.getType() == NotificationData.NotificationKind.TYPE_VOTE.VALUE) {
                                loadPollResult(0, nf.getTarget(), (ChatMessage) entry);
                            } else {
                                pinMessage((ChatMessage) entry);
                            }
                        }
                    });
                    confirmDialog.show();
                } else {
                    pinMessage((ChatMessage) entry);
                }

                break;
            case 102:
                TextHelper.copyToClipboard(activity, (String) entry);
                break;
            case 109:
                ThreadModel threadOfficerMenu = messageManager.getOrCreateThread((String) entry, false);
                listener.onThreadUpdated(threadOfficerMenu);
                break;
            case 127:
                shareHelper.logOnMedia((String) entry, R.string.ga_category_onmedia, R.string.ga_onmedia_action_thread_chat, FeedModelOnMedia.ActionFrom.onmedia);
                break;
            case 129:
                ChatMessage messageRecall = (ChatMessage) entry;
                // The recall is stored as status 2 at messageIndex. messageIndex is -1 until
                // something sets it.
                messageRecall.setStatus(2);
                messageRecall.setPosition(messageIndex);
                messageManager.saveMessage(messageRecall);
                break;
            case 134:
                ArrayList<String> phones = thread.getPhoneNumbers();
                activity.closeRightDrawer();
                listener.onInviteFriends(phones, thread);
                break;
            case 142:
                ActivityNavigator.openMarketApp(activity, "com.google.android.gms");
                break;
            case 145:
                activity.showLoading(null, resources.getString(R.string.waiting));
                // The waiting dialog stays up until the share call reports back. Both success and
                // error hide it and show the returned text.
                ActionHelper.shareSieuHai(application, (String) entry, new ActionHelper.ShareResultCallback() {
                    @Override
                    public void onError(String result) {
                        activity.dismissLoadingDialog();
                        activity.showToastWithDuration(result, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onSuccess(String result) {
                        activity.dismissLoadingDialog();
                        activity.showToastWithDuration(result, Toast.LENGTH_LONG);
                    }
                });
                break;
            case 154:
                listener.onInviteFriends(thread.getPhoneNumbers(), thread);
                break;
            case 195:
                activity.openThreadSettings();
                break;
            case 228:
                listener.onPhoneAction((String) entry);
                break;
            case 230:
                listener.onMessageSend(thread, null, null, PollActivity.MODE_CREATE, false);
                break;
            case 250:
                activity.showToastRes(R.string.msg_block_forward_message);
                break;
            case 616:
                // Saving is refused only for group threads when threadType is 1.
                if (threadType == 1 && thread.isGroupMode()) {
                    activity.showToast(getString(R.string.save_message_not_support));
                    break;
                }
                SavedMessageHelper.getInstance(application).save(getContext(), (ChatMessage) entry, thread, contactManager, avatarLoader, threadType, contactNumber, myNumber, officerAccount);
                activity.showToast(getString(R.string.setting_note_message_success));
                break;
            case 643:
                ActionHelper.confirmFakemo(application, activity, ((ChatMessage) entry).getContent(), null,
                        ((ChatMessage) entry).getFilePath(), "chat");
                break;
            case 1021:
                messageManager.getMessageProcessor().process((ChatMessage) entry, activity, thread, actionSource);
                break;
            case 104:
                listener.onSearchText((String) entry);
                break;
            case 105:
                DomainConfig.getInstance(activity);
                DomainConfig.openWebViewWithFlag(application, activity, (String) entry);
                break;
            case 106:
                Contact contact = (Contact) entry;
                listener.onItemAction(contact.getNumber());
                break;
            case 107:
                listener.onLinkAction((String) entry, null);
                break;
            case 114:
                ChatMessage msgCopy = (ChatMessage) entry;
                ArrayList<TagMocha> list = msgCopy.getTags();
                String content = TagHelper.buildText(msgCopy.getContent(), list, application);
                TextHelper.copyToClipboard(activity, content);
                break;
            case 115:
                Logger.info(TAG, "Delete Message");
                ChatMessage msg = (ChatMessage) entry;
                // Deletion order: side resources tied to the message are released first, then it
                // is removed from the in-memory list and from storage, and only then is the
                // adapter refreshed.
                if (msg.getType() == MessageConstants.MessageType.voicemail) {
                    voicemailPlayer.stopPlayback(true);
                }
                if (msg.getType() == MessageConstants.MessageType.inviteShareMusic && msg.getSubType() == 4) {//bai hat tu may
                    CountDownManager.getInstance(application).stopCountDown(msg);
                }
                if (msg.getType() == MessageConstants.MessageType.shareVideo) {
                    application.getFileTransferManager().removeShareVideo(msg);
                }
                if (msg.getType() == MessageConstants.MessageType.poll_action) {//xoa khoi bo nho dem cau tra loi
                    HashMap<String, Integer> listVote = thread.getIdCache();
                    // The cached vote is dropped only if it still points to the deleted message's
                    // option. A later vote for another option in the same poll is kept.
                    if (listVote.containsKey(msg.getPollId())) {
                        if (listVote.get(msg.getPollId()).intValue() == TextHelper.parseInt(msg.getPollOption(), -1)) {
                            listVote.remove(msg.getPollId());
                        }
                    }
                }
                messages.remove(msg);
                messageManager.onMessageSent(thread, msg);
                refreshMessageAdapter();
                break;
            case 116:
                break;
            case 117:
                if (listener != null) {
                    // The status text is forwarded only while it is visible. Otherwise an empty
                    // string is sent.
                    String status = actionBarStatusText != null && actionBarStatusText.getVisibility() == View.VISIBLE ? actionBarStatusText.getText().toString() : "";
                    listener.onChangeMode(threadId, TextHelper.parseInt(((ChatMessage) entry).getPollOption(), -1), status);
                }
                break;
            case 138:
                listener.onPhoneAction(thread.getDisplayName());
                break;
            case 139:
                ChatMessage chatMessage = (ChatMessage) entry;
                // The owner id must be a numeric string. Otherwise Integer.valueOf throws
                // NumberFormatException, which is not caught here.
                int category = Integer.valueOf(chatMessage.getOwnerId());
                showStickerPopup(category, TextHelper.parseInt(chatMessage.getSourceId(), 0));
                activity.showToastRes(R.string.can_change_in_setting);
                isSettingChanged = true;
                // Sticker sounds now play by themselves; the settings screen can turn that off.
                appSettings.setAutoPlaySticker(true);
                break;
            case 140:
                ChatMessage messageForward = (ChatMessage) entry;
                ArrayList<TagMocha> listTagForward = messageForward.getTags();
                String msgForward = TagHelper.buildText(messageForward.getContent(), listTagForward, application);
                // The entry itself is modified: its content is replaced by the tag-expanded text
                // and it is marked selected before being handed to the forward popup.
                messageForward.setContent(msgForward);
                messageForward.setSelected(true);
                ShareContentBusiness businessForward = new ShareContentBusiness(activity, messageForward);
                businessForward.setSource(2);
                businessForward.showForwardMessagePopup();
                break;
            case 166:
                blockOrUnblockUser(true, "0");
                break;
            case 167:
                activity.openThreadSettings();
                break;
            case 168:
                activity.openThreadSettingsOnLoad();
                break;
            case 169:
                activity.openThreadSettingsOnLoad();
                break;
            case 170:
                resendMessage((ChatMessage) entry);
                break;
            case 171:
                blockOrUnblockUser(false, "0");
                break;
            case 210:
                // Cases 210, 211 and 212 differ only in the report kind: 1, 2 or 3. The success
                // toast is shown straight away, without waiting for the callback, which only logs.
                ReportHelper.getInstance(application).report((ChatMessage) entry, 1, reportRoomListener);
                activity.showToastRes(R.string.report_room_success);
                break;
            case 211:
                ReportHelper.getInstance(application).report((ChatMessage) entry, 2, reportRoomListener);
                activity.showToastRes(R.string.report_room_success);
                break;
            case 212:
                ReportHelper.getInstance(application).report((ChatMessage) entry, 3, reportRoomListener);
                activity.showToastRes(R.string.report_room_success);
                break;
            default:
                break;
        }
    }


    private void startMusicPlayback(MediaModel entry, int playbackPos) {
        if (null != application) {
            // The video service and the floating music view are stopped before this playback is
            // set up. This is skipped when application is null.
            application.stopService(new Intent(application, VideoService.class));
            MusicFloatingView.dismiss(application);
        }
        isPaused = false;
        // Example: name "Song" with singer "Band" gives "Song - Band". An empty singer gives just
        // "Song".
        String title = TextUtils.isEmpty(entry.getSinger()) ? entry.getName() : entry.getName() + " - " + entry.getSinger();
        videoTitleText.setText(title);

        videoLayout.setVisibility(View.VISIBLE);
        videoThumbImage.setVisibility(View.GONE);
        // Both duration fields show "--:--" and progress is reset until new media reports its own
        // values.
        videoDurationText.setText("--:--");
        videoTimeText.setText("--:--");
        videoProgressBar.setProgress(0);
        videoView.requestFocus();
        thread.setLastMedia(entry);
        // The start position goes both to the thread and to playbackPosition. The error handler
        // seeks back to it after reloading.
        thread.setUnreadNumber(playbackPos);
        playbackPosition = playbackPos;
        videoThumbImage.setVisibility(View.VISIBLE);
        videoPlayButton.setVisibility(View.GONE);
        videoLoading.setVisibility(View.VISIBLE);
        Glide.with(application)
                .load(entry.getImage())
                .into(videoThumbImage);
        keyboardController.resetChatFooter();

        // While a one-to-one listening room is still active, nothing is loaded. The link preview
        // is shown instead and isWaitingForRoom stays true, so no video URI or listeners are set
        // on this path.
        if (musicManager.isSoloRoomMusic()) {
            Logger.debug(TAG, "chua thoat cung nghe 1-1");
            videoLoading.setVisibility(View.GONE);
            videoPlayButton.setVisibility(View.VISIBLE);
            isWaitingForRoom = true;
            return;
        } else {
            isWaitingForRoom = false;
            // The retry counter restarts for every new playback, so errors from an earlier track
            // do not count toward the limit of 3.
            retryAttempts = 0;
            Uri uri = DomainConfig.getInstance(application).buildVideoUri(application, entry.getMedia_url());
            // With no URI, setup stops here. The panel keeps the loading state set above.
            if (uri == null) return;
            videoView.setVideoURI(uri);
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Each playback error is counted. Returning true marks it handled, so
                    // MediaPlayer does not go on to call the completion listener. Errors 1 and 2
                    // refetch the media detail and reload. Error 3 hands over to
                    // retryVideoPlayback.
                    retryAttempts++;
                    // The test is equality, so only the third error takes this branch. A fourth or
                    // later error falls through to the refetch path again.
                    if (retryAttempts == 3) {
                        Logger.debug(TAG, "retry 3");
                        showVideoLoadErrorWithoutFinish();
                        return true;
                    }
                    Logger.debug(TAG, "error --- what: " + what + " extra: " + extra);

                    musicManager.getVideoDetail(new StrangerMusicManager.VideoDetailCallback() {
                        @Override
                        public void onDetailLoaded(MediaModel freshMedia) {
                            // The URI is rebuilt from freshly loaded detail rather than the
                            // original entry. Playback resumes at the position passed to
                            // startMusicPlayback.
                            Uri uri = DomainConfig.getInstance(application)
                                    .buildVideoUri(application, freshMedia.getMedia_url());
                            if (uri == null) return;
                            videoView.setVideoURI(uri);
                            videoView.seekTo(playbackPosition);
                        }

                        @Override
                        public void onDetailError(int responseCode, String message) {
                            showVideoLoadErrorWithoutFinish();
                        }
                    }, entry);

                    return true;
                }
            });
            videoPlayButton.setVisibility(View.GONE);
            videoLoading.setVisibility(View.VISIBLE);
            // Any ongoing call is ended before the video is seeked and loaded.
            if (application.getCallManager().hasActiveCall()) {
                application.getCallManager().endCall(false);
            }
            videoView.seekTo(playbackPosition);
        }
    }


    @Override
    public void onReplyMessageClick(ReplyMessage replyMessage) {
        // A null reply is ignored. A reply without a message id cannot be located, so the user
        // gets a toast instead.
        if (replyMessage != null) {
            String msgId = replyMessage.getMsgId();
            if (!TextUtils.isEmpty(msgId)) {
                findAndScrollToMessage(msgId);
            } else {
                activity.showToastWithDuration(getString(R.string.cannot_find_message_reply), Toast.LENGTH_SHORT);
            }
        }

    }


    @Override
    public void onViewAction(View view, ChatMessage gVideoItem) {
        // Without an anchor view no popup is shown. The returned popup is kept in loadingDialog.
        if (null != view) {
            loadingDialog = ItemMenuPopup.show(activity, view, gVideoItem, this);
        }
    }


    @Override
    public void onItemTypeSelected(ChatMessage gVideoItem, MessageConstants.ChatSyncAction chatType) {
        switch (chatType) {
            case saveContact:
                saveContact(gVideoItem);
                break;
            case syncChat:
                syncChat(gVideoItem);
                break;
            default:
                break;
        }
    }


    @Override
    public void onPathSelected(String path, String text, String contentType) {
        Logger.debug(TAG, "transferPickedFile: " + path + " -- " + contentType);
        sendFileMessage(path, text, contentType);
    }


    @Override
    public void onItemPicked(DocumentItem item) {
        // A null item or an empty path sends nothing and shows a generic error toast.
        if (item == null || TextUtils.isEmpty(item.getPath())) {
            activity.showToastRes(R.string.e601_error_but_undefined);
        } else {
            sendTextMessage(item.getPath(), null, null);
        }
    }


    @Override
    public void onPickerResult(String result, String pathThumb, int width, int height, MessageOptions duration) {
        sendLocalFileMessage(result, pathThumb, width, height, duration);
    }


    @Override
    public void onMessageIdSent(final String number, final ThreadModel threadTyping) {
        Logger.debug(TAG, "onUpdateStateTyping chat person");
        // The update is posted to handler so the view change runs on that handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // In a single chat (type 0) the status changes only for the current contact when
                // no thread is passed. In a group (type 1) it changes only when a thread is
                // passed. Any other combination returns without touching the timer.
                if (threadType == 0 && contactNumber.equals(number) && threadTyping == null) {
                    actionBarStatusText.setText(resources.getString(R.string.is_typing));
                } else if (threadType == 1 && threadTyping != null) {
                    String displayName = messageManager.getContactName(number);
                    // Example: contact name "Name" gives "Name" + " " + the "is" string + " " +
                    // the lowercased typing string. Trimming removes the leading space when the
                    // name is empty.
                    String stringfy = displayName + " " + resources.getString(R.string.is) + " " + resources.getString(R.string.is_typing).toLowerCase();
                    actionBarStatusText.setText(stringfy.trim());
                } else {
                    return;
                }

                // A running countdown is cancelled and cleared before refreshTypingState, so at
                // most one timer drives the typing indicator.
                if (null != receiveTypingTimer) {
                    receiveTypingTimer.cancel();
                    receiveTypingTimer = null;
                }
                updateStatusText();
            }
        });
    }


	/**
	 * Only messages of the open thread are added to the list and written back. Others are only
	 * logged.
	 */
	@Override
	public void onMessageSent(ChatMessage message, ThreadModel chatThread) {
		application.writeAppLog("notifyNewIncomingMessage: " + message.getPacketId() + " | threadName: "
				+ chatThread.getName()
				+ " | threadID: " + chatThread.getId()
				+ " current thread: " + threadId);

		if (threadId == message.getThreadId()) {
			// Read state is raised from 0 to 1 only while the screen is off. Any other state is
			// left unchanged.
			if (!screenStateManager.isScreenOn() && message.getReadState() == 0) {
				message.setReadState(1);
			}
			if (AppSettings.getInstance(application).isThreadMuted(chatThread.getId())) {
				message.setSilent(true);
			}
			// The thread is open on screen, so its unread counter is cleared before the message
			// joins the list.
			thread.setUnreadMessages(0);
			addMessageToList(message);
			// View work is posted to handler. The database updates below are issued without
			// waiting for it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshThreadData(true);
					application.writeAppLog("insert to memory & notify adapter");
					Logger.debug(TAG, "insert to memory & notify adapter");
					notificationHelper.onLowMemoryHint(activity.getApplicationContext(), threadId);
					if (message.getMessageType() == MessageConstants.MessageType.voiceSticker) {
						// Integer.valueOf throws NumberFormatException when the collection id is
						// not a decimal integer. The long item id is narrowed to int.
						int stickerCollectionId = Integer.valueOf(message.getStickerCollectionId());
						int stickerAssetId = message.getStickerItemId();
						if (isVoiceStickerEnabled)
							showStickerPopup(stickerCollectionId, stickerAssetId);
					} else if (message.getMessageType() == MessageConstants.MessageType.watch_video) {
						if (messageManager.resetAutoplayVideo(message)) {
							onItemCheckToggled(message, false);
						}
					} else if (message.getMessageType() == MessageConstants.MessageType.pin_message) {
						// An unpin hides the pinned banner. Any other pin action shows this
						// message as the pinned one.
						if (message.getPinAction() == NotificationData.PinAction.ACTION_UNPIN.VALUE) {
							pinMessageLayout.setVisibility(View.GONE);
						} else {
							drawPinMessage(message, false);
						}
					} else if (message.getMessageType() == MessageConstants.MessageType.enable_e2e) {
						updateSecureFlag();
					} else if (message.getMessageType() == MessageConstants.MessageType.text) {
						// Plain text updates the secure flag only when it carries encrypted
						// content.
						if (!TextUtils.isEmpty(message.getEncryptedContent())) {
							updateSecureFlag();
						}
					}
				}
			});
			messageManager.updateThread(thread);
			messageManager.saveMessage(message);
			application.writeAppLog("database updateThreadMessage updateAllFieldsOfMessage");
			Logger.debug(TAG, "database updateThreadMessage updateAllFieldsOfMessage");
		} else {
			application.writeAppLog("# thread, insert to memory");
			Logger.debug(TAG, "# thread, insert to memory");
		}
	}


	@Override
	public void onMessageStateChanged(final ChatMessage message, final ApiResponse response) {
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				ThreadDetailFragment.this.activity.showInfoDialog(null, response.getMessage());
			}
		});
	}


	@Override
	public void onMessageAdded(int threadId, ChatMessage message, boolean isContact, final String response) {
		// Events for other threads are ignored.
		if (this.threadId != threadId) {
			return;
		}
		// An empty response shows the not-supported dialog and returns without refreshing the
		// list.
		if (TextUtils.isEmpty(response)) {
			activity.showInfoDialog(resources.getString(R.string.message),
					resources.getString(R.string.e666_not_support_function));
			return;
		}
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				// Contacts get a dialog and non-contacts get a toast. The list is refreshed either
				// way.
				if (isContact) {
					ThreadDetailFragment.this.activity.showInfoDialog(null, response);
				} else {
					ThreadDetailFragment.this.activity.showToastWithDuration(response, Toast.LENGTH_LONG);
				}
				Logger.error(TAG, "ThreadDetailAdapter non contact response");
				refreshMessageAdapter();
			}
		});
	}


	@Override
	public void onModelAction(ThreadModel model, final int action) {
		if (model.getId() != thread.getId()) {
			return;
		}
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				// 200 only updates the title. 201 also shows member names and applies group
				// privacy. 202 only applies privacy. Any other value does nothing.
				if (action == 200) {
					ThreadDetailFragment.this.actionBarTitleText.setText(thread.getName());
				} else if (action == 201) {
					ThreadDetailFragment.this.actionBarStatusText.setVisibility(View.VISIBLE);
					ThreadDetailFragment.this.actionBarStatusText
							.setText(contactManager.getMemberNames(thread.getPhoneNumbers()));
					updateGroupIntro(thread);
					ThreadDetailFragment.this.actionBarTitleText.setText(thread.getName());
				} else if (action == 202) {
					updateGroupIntro(thread);
				}
			}
		});
	}


	@Override
	public void onStringToggle(String threadRoom, boolean isDeleted) {
		if (thread != null) {
			// Only a room matching this thread's owner number is handled. Deletion closes the
			// thread, and any other change reloads the room state and background.
			if (!TextUtils.isEmpty(threadRoom) && threadRoom.equals(thread.getOwnerNumber())) {
				if (isDeleted) {
					activity.showToastRes(R.string.e415_not_allow_leave_room);
					activity.closeThread();
				} else {
					resetRoomState();
					Logger.info(TAG, "displayBackgroundOfThreadDetail: onConfigRoomChange");
					loadSenderAvatar(thread.getBackground());
				}
			}
		}
	}

	@Override
	public void onFileClick(ChatMessage message, boolean isFile) {
		Logger.info(TAG, "file clicked");
		DimensionUtils.openFile(application, activity,
				message);
	}


	@Override
	public void onFriendAvatarClick(String phone, String name) {
		Logger.info(TAG, "onFriendAvatarClick:---numberJid-> " + phone + " friendName: " + name);
		// Lookup order is saved contact, then cached contact info, then fallbacks. Thread type 1
		// always goes to the stranger screen. Other types open a non-contact screen only when both
		// phone and name are present.
		Contact entry = contactManager.getContactFromNumber(phone);
		if (entry != null) {
			listener.onOpenContactProfile(entry.getNumber());
		} else {
			ContactInfo2 contactInfo = application.getSchedulerHelper().getContactInfo(phone);
			if (contactInfo != null) {
				listener.onOpenEntity(contactInfo, null, null);
			} else {
				if (threadType == 1) {
					listener.onOpenProfile(phone);
				} else {
					if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(name)) {
						listener.onOpenEntity(null, phone, name);
					} else {
						listener.onOpenProfile(phone);
					}
				}
			}
		}
	}


	public void onTimeOutRequest(org.jivesoftware.smack.x.a0 serviceObj) {
		Logger.info(TAG, "onTimeOutRequest: " + serviceObj.i());
		// Stranger threads skip timeout handling.
		if (thread != null && thread.isStranger()) {
			return;
		}
		application.getStrangerMusicManager().showTimeoutChangeSongDialog(serviceObj, activity, getFragmentManager());
	}


	@Override
	public void onVideoContentClick(ChatMessage entry, View view) {
		Logger.info(TAG, "videoContentClickCallBack" + entry.getVideoPath());
		DimensionUtils.playVideo(application, activity,
				entry);
	}


	@Override
	public void onGreetingStickerClick(final StickerItem item) {
		Logger.error(TAG, "onGreetingStickerPreviewCallBack");
		if (item == null) {
			activity.showToastRes(R.string.e601_error_but_undefined);
			return;
		}

		File voice = null;
		if (!TextUtils.isEmpty(item.getVoicePath()))
			voice = new File(item.getVoicePath());
		// The preview opens at once only when the voice file exists on disk and the item is marked
		// downloaded. Otherwise the popup shows the cover image while the sticker downloads.
		if (voice != null && voice.exists() && item.isDownloaded()) {
			showPreview(item);
		} else {
			Logger.error(TAG, "download voice va img");
			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow.showAtLocation(inputEditText, Gravity.CENTER, 0, 0);
			}
			stickerPreviewView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetGreetingPreview();
					downloadGreetingVoice(item.getCollectionId(), item.getItemId());
				}
			});

			this.stickerPreviewLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance(application).displayPhoto(item.getImageUrl(), stickerPreviewImage);
			this.stickerPreviewLoading.setVisibility(View.GONE);
			// This flag decides whether the finished download opens the preview. It is set here
			// and cleared once the preview has been shown.
			this.isPendingPreview = true;

			// THREAD_POOL_EXECUTOR lets this download run alongside other AsyncTasks rather than
			// queueing behind them on the default serial executor.
			new DownloadStickerTask(application, item) {
				@Override
				protected void onPostExecute(StickerItem item) {
					super.onPostExecute(item);
					// A null result means the download failed. The greeting preview is then reset
					// and a generic error is shown.
					if (item != null) {
						ThreadDetailFragment.this.stickerPreviewLayout.setVisibility(View.VISIBLE);
						ThreadDetailFragment.this.stickerPreviewLoading.setVisibility(View.GONE);
						ThreadDetailFragment.this.stickerManager.updateSticker(item);
						refreshMessageAdapter();
						if (ThreadDetailFragment.this.isPendingPreview) {
							ThreadDetailFragment.this.showPreview(item);
							ThreadDetailFragment.this.isPendingPreview = false;
						}
					} else {
						resetGreetingPreview();
						ThreadDetailFragment.this.activity.showToastRes(R.string.e601_error_but_undefined);
					}
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}


	@Override
	public void onCrbtGiftClick(ChatMessage message, MediaModel media) {
		if (media == null) {
			activity.showToastRes(R.string.e601_error_but_undefined);
			return;
		}
		String toNumber = message.getSender();
		sendCrbtGift(toNumber, media);
	}


	@Override
	public void onDeepLinkClick(ChatMessage chatMessage, String url) {
		String smsBody = chatMessage.getContent();
		if (TextUtils.isEmpty(url)) {
			activity.showToastRes(R.string.e601_error_but_undefined);
			return;
		}
		DeepLinkHandler.getInstance().openLink(activity, url, smsBody, chatMessage);
	}


	@Override
	public void onItemSelected(ChatMessage message) {
		if (application.getServerConfig().isFeatureEnabled()) {
			onCountChanged(108);
		} else {
			activity.showToastRes(R.string.e666_not_support_function);
		}
	}


	private void sendTextMessage(String content, ReplyMessage replyMsg, ArrayList<TagMocha> listTag) {
		// The order matters. A blocked thread or a missing receiver stops the send before anything
		// is stored. A special command is consumed here and never becomes a message.
		if (messageManager.checkCanInvite(activity, thread)) {
			return;
		}
		// The thread type is re-read from the thread so the chat mode and insert below use its
		// current value.
		threadType = thread.getThreadType();
		String toNumber = messageManager.getThreadKey(thread, activity);

		if (TextUtils.isEmpty(toNumber)) {
			return;
		}

		// Check it's a special command
		if (ActionManager.getInstance(application)
				.handleContentKey(thread, content)) {
			notifyChangeAndSetSelection();
			return;
		}

		ChatMessage message = new TextMessage(
				thread, myNumber, toNumber, content);
		message.setReplyMessage(replyMsg);

		if (listTag != null && !listTag.isEmpty()) {
			String s = FeedManager.tagsToJson(listTag);
			Logger.error(TAG, "textTag: " + s);
			message.setTextTag(s);
			message.setListTag(listTag);
		}

		// Mode 2 is used only for thread type 0 while gsmMode is on. Every other case sends
		// with mode 1.
		if (threadType == 0 && gsmMode) {
			message.setChatMode(2);
		} else {
			message.setChatMode(1);
		}

		if (messageManager.prepareSendMessage(thread, threadType, message)) {
			// UI update: set index, notify list, scroll
			message.setIndex(messageIndex);
			notifyChangeAndSetSelection();

			boolean isGroupMembers = messageManager.sendXmppMessage(message, thread);
			refreshAfterSend();

			// The analytics event is logged only when the send reports group members and
			// chatOption is 1. The event value follows the chat mode.
			if (isGroupMembers && chatOption == 1) {
				Map<String, Object> param = new HashMap<>();
				if (message.getChatMode() == 2) {
					param.put("chat_option", AppEventHelper.TabType.SMS_OUT.VALUE);
				} else {
					param.put("chat_option", AppEventHelper.TabType.SMS.VALUE);
				}
				AppEventHelper.logEvent(application, "chat_success", param);
			}
		}
	}


	private void sendVoiceSticker(VoiceStickerMessage voiceStickerMessage) {
		int stickerCollectionId = Integer.valueOf(voiceStickerMessage.getStickerCollectionId());
		int stickerAssetId = voiceStickerMessage.getStickerItemId();
		// Collection id -1 is logged under the default action. Other ids are logged only when the
		// collection is found locally.
		if (stickerCollectionId == -1) {
			activity.logSelectWithRes(R.string.ga_category_voice_sticker, resources.getString(R.string.ga_action_voice_sticker_defaule),
					String.format(resources.getString(R.string.ga_label_voice_sticker_item), stickerAssetId));
		} else {
			StickerCollection collection = stickerManager
					.findCollectionByServerId(stickerCollectionId);
			if (collection != null) {
				String collectionName = collection.getCollectionName();
				activity.logSelectWithRes(R.string.ga_category_voice_sticker, collectionName,
						String.format(resources.getString(R.string.ga_label_voice_sticker_item), stickerAssetId));
			}
		}
		// This send event is tracked whatever the collection lookup found.
		activity.logSelect(threadMode, R.string.ga_action_send_message, activity.getString(R.string.send_sticker));
	}


	@Override
	public void onProgress(final int current, final int total) {
		// Progress may be reported from a non-UI thread, so the view update is moved to the UI
		// thread. The player view can be null.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (musicPlayerBar != null) {
					musicPlayerBar.updateProgress(current, total);
				}

			}
		});
	}


	private void blockOrUnblockUser(final boolean isBlock, final String number) {
		activity.showLoadingDialog("", resources.getString(R.string.processing), true);
		ArrayList<BlockedUser> userlist = new ArrayList<BlockedUser>();
		// Status 1 blocks and 0 unblocks. The request always targets contactNumber.
		BlockedUser user = new BlockedUser(contactNumber, isBlock ? 1 : 0);
		userlist.add(user);

		ContactManager.getInstance(application).setBlockList(
				userlist, new ContactManager.RawResponseCallback() {
					@Override
					public void onError(int errorCode) {
						// The loading dialog is dismissed first in both callbacks so it never
						// stays up after a reply.
						activity.dismissLoadingDialog();
						String msg;

						// -2 is reported as a lost connection. Every other error code gets the
						// generic message.
						if (errorCode == -2) {
							msg = resources.getString(R.string.error_internet_disconnect);
						} else {
							msg = resources.getString(R.string.e601_error_but_undefined);
						}
						activity.showInfoDialog(null, msg);
					}

					@Override
					public void onResponse(String response) {
						activity.dismissLoadingDialog();
						try {
							boolean success = false;
							JSONObject resultObj = new JSONObject(response);
							// optInt yields 0 for a missing code, so anything but 200 counts as
							// failure.
							int code = resultObj.optInt("code");
							String msg;

							if (code == 200) {
								success = true;
								if (isBlock) {
									msg = String.format(resources.getString(R.string.msg_block_success),
											actionBarTitleText.getText()
													.toString().trim());
									blockManager.addItem(contactNumber);
								} else {
									msg = String.format(resources.getString(R.string.msg_unblock_success),
											actionBarTitleText.getText()
													.toString().trim());
									blockManager.removeItem(contactNumber);
								}
							} else {
								msg = activity.getResources()
										.getString(R.string.e601_error_but_undefined);
							}
							// On success an info message is stored in the thread and the block
							// state refreshed, instead of showing a dialog.
							if (success) {
								// insert message info to database
								ChatMessage info = messageManager.createNotification(msg,
										application.getAccountManager().getJidNumber(), contactNumber,
										thread, 1, TimeHelper.getCurrentTime());
								messageManager.insertNewMessageToMemory(info, thread);
								// update to list message
								refreshBlockState();
							} else {
								activity.showInfoDialog(null, msg);
							}
						} catch (Exception e) {
							Logger.error(TAG, "Exception", e);
							String msg = activity.getResources()
									.getString(R.string.e601_error_but_undefined);
							activity.showInfoDialog(null, msg);
						}
					}
				});
	}


	/**
	 * Removes the messages that have been in progress for at least the timeout
	 *
	 * @param listMessages: list of messages in progress
	 */
	private void removeTimedOutMessages(CopyOnWriteArrayList<ChatMessage> listMessages) {
		if (listMessages == null || listMessages.isEmpty())
			return;
		ChatMessage message;
		long currentTime = System.currentTimeMillis();
		boolean needRefresh = false;
		Iterator<ChatMessage> iter = listMessages.iterator();
		// The list is a CopyOnWriteArrayList, so this iterator walks a snapshot and removing from
		// the list inside the loop throws no ConcurrentModificationException. Removed items still
		// appear in later iterations of this same loop.
		while (iter.hasNext()) {
			message = iter.next();
			// message timeout
			if (currentTime - (message.getTime()) >= MESSAGE_TIMEOUT) {
				// disable progress message
				message.setInProgress(false);
				listMessages.remove(message);
				if (message.getThreadId() == threadId) {
					needRefresh = true;
				}
			}
		}
		if (needRefresh) {
			Logger.error(TAG, "ThreadDetailAdapter check message in progress");
			refreshMessageAdapter();
		}
	}


	private void sendCrbtGift(String toNumber, MediaModel mediaModel) {
		// The displayed price comes from the "crbt.price" config value.
		String message = String.format(resources.getString(R.string.warning_accept_send_crbt_gift),
				mediaModel.getName(), application.getServerConfig().getConfigValue("crbt.price"));
		ConfirmDialog dialog = new ConfirmDialog(activity, true);
		dialog.setTitle(null);
		dialog.setMessage(message);
		dialog.setNegativeText(resources.getString(R.string.cancel));
		dialog.setPositiveText(resources.getString(R.string.ok));
		// The model travels through the dialog and comes back as the callback argument, which is
		// why it is cast back below.
		dialog.setPayload(mediaModel);
		dialog.setPositiveListener(new ResultCallback2<Object>() {
			@Override
			public void onResult(Object object) {
				MediaModel item = (MediaModel) object;
				CrbtGiftHelper.getInstance(
						application).sendGift(thread,
						contactNumber, item, new CrbtGiftHelper.GiftCallback() {
							@Override
							public void onError(String errorMsg) {
								activity.showToastWithDuration(errorMsg, Toast.LENGTH_LONG);
							}

							@Override
							public void onResponse(String result) {
								activity.showToastRes(R.string.request_success);
							}
						});
			}
		});
		dialog.show();
	}



	@Override
	public void onUriSelected(Uri uri) {
		// The content provider query runs on a new single-thread executor each call. Only the
		// insert and the list update go back to the UI thread. The copy of the picked content,
		// then its upload, start from the worker thread right after that post is queued.
		Executors.newSingleThreadExecutor().execute(() -> {
			Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String senderNumber = application.getAccountManager().getJidNumber();
				String fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				String receiverNumber = messageManager.getThreadKey(thread, activity);
				long fileSize = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));

				// fileType is null when the resolver reports no MIME type or MimeTypeMap knows no
				// extension for it. The message is still built and sent in that case.
				String fileType = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
				FileMessage message = new FileMessage(thread, senderNumber, receiverNumber, fileSize, fileName, fileType);
				message.setFileType(MessageConstants.FileType.fromExtension(fileType).toString());
				message.setSize((int) fileSize);
				message.setFilePath(uri.toString());
				message.setStatus(6);

				// Update UI on main thread
				activity.runOnUiThread(() -> {
					// The index is assigned and the adapter notified only when the database insert
					// reports success. The send below does not check that result.
					if (messageManager.prepareSendMessage(thread, threadType, message)) {
						handler.post(() -> {
							message.setIndex(messageIndex);
							threadAdapter.notifyDataSetChanged();
							scrollToLastUnread();
						});
					}
				});
				messageManager.copyFileForSend(message);
			}
		});
	}


	public void sendSticker(ThreadSnapshot thSnapshot) {
		ChatMessage message = null;
		// Type 1 threads address the owner number and all others address contactNumber.
		if (threadType == 1) {
			message = new SnapshotMessage(thread, myNumber,
					thread.getOwnerNumber(), thSnapshot);
		} else {
			message = new SnapshotMessage(thread, myNumber,
					contactNumber, thSnapshot);
		}
		message.setChatMode(1);
		// Send and list refresh happen only after a successful insert.
		if (messageManager.prepareSendMessage(thread, threadType, message)) {
			message.setIndex(messageIndex);
			messageManager.sendXmppMessage(message, thread);
			notifyChangeAndSetSelection();
		}
	}


	private void onMessageTypeClick(String data, long type) {
		if (type == NotificationData.NotificationKind.TYPE_DEEPLINK.VALUE) {
			onSmartTextClick(data, SmartText.TYPE_DEEP_LINK);
		} else if (type == NotificationData.NotificationKind.TYPE_MESSAGE.VALUE) {
			Logger.error(TAG, "display full content");
			// Clicking toggles between the two-line ellipsized view and a ten-line scrollable one.
			// Any line count other than 2 is restored by configureEllipsisView.
			if (pinContentText.getMaxLines() == 2) {
				pinContentText.setMaxLines(10);
				pinContentText.setVerticalScrollBarEnabled(true);
				pinContentText.setMovementMethod(new ScrollingMovementMethod());
			} else {
				configureEllipsisView();
			}
		} else if (type == NotificationData.NotificationKind.TYPE_VOTE.VALUE) {
			listener.onMessageSend(thread, null, data, PollActivity.MODE_DETAIL, false);
		}

	}


    @Override
    public void onSongChanged(MediaModel mediaModel) {

    }


    @Override
    public void onSongLoaded(MediaModel mediaModel) {

    }


    public void onConfigUpdated() {
        // Config updates are passed on to call-signal handling; a reload (onConfigReloaded) does
        // nothing here.
        CallSignalHelper.handleSignal(this);

    }


    @Override
    public void onLoadFailed(String s) {

    }


    @Override
    public void onRepeatChanged(int i) {

    }


    public void onTabReselected() {

    }


    public void onPlayStateChanged(int i) {

    }


    @Override
    public void onBufferProgress(int i) {

    }


    public void onCallEnded() {

    }


    public void onPlaybackProgress(int i) {

    }


    public void onConfigReloaded() {

    }


    private void showLinkPreview(final NotificationData data) {
        final String content = data.getContent();
        String title = data.getTitle();
        String image = data.getImage();
        final String target = data.getTarget();

        // Empty or null content hides the preview and returns before any listener or image is set.
        if (TextUtils.isEmpty(content)) {
            pinMessageLayout.setVisibility(View.GONE);
            return;
        }
        // Only the visibility and text change is posted to the UI thread; the rest of this method
        // runs on the calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pinMessageLayout.setVisibility(View.VISIBLE);
                pinContentText.setEmoticon(application, content, content.hashCode(), content);
            }
        });

        pinMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom bar is hidden before the notification is handled and the link is
                // opened.
                setPinMessageVisible(false);
                application.getServerConfig().handleNotification(data);
                onSmartTextClick(target, SmartText.TYPE_DEEP_LINK);
            }

        });

        pinTitleText.setText(title);
        pinImage.setVisibility(View.VISIBLE);
        pinThumbImage.setVisibility(View.GONE);
        ImageLoader.getInstance(application).displayPhoto(image, pinImage);
        configureEllipsisView();
    }


    private void confirmUpointOtp(String otp, String transactionId, final ChatMessage message) {
        activity.showLoadingWithRes("", R.string.loading);
        new UpointApi(application).validateTransfer(transactionId, otp, new HttpCallback() {
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                activity.dismissLoadingDialog();
                activity.showToastRes(R.string.e601_error_but_undefined);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                // Hide the loader before parsing. new JSONObject throws on a body that is not
                // JSON, and the loader must already be gone by then.
                activity.dismissLoadingDialog();
                // optInt returns 0 when "code" is missing, so such a response shows the OTP toast.
                if (new JSONObject(response).optInt("code") == 200) {
                    message.setPointReceived(true);
                    messageManager.saveMessage(message);
                    String myJid = application.getAccountManager().getJidNumber();
                    // The message is marked and stored even when thread is null; only the
                    // follow-up send needs a thread.
                    if (thread != null) {
                        PaymentManager.getInstance(application)
                                .saveTransaction(thread, myJid, message.getPacketId(), message.getContent(),
                                        activity.getString(R.string.label_upoint), message.getSender(),
                                        message.getReceiver(), 2);
                    }
                } else {
                    activity.showToastRes(R.string.title_empty_otp);
                }
            }
        });
    }



    /**
     * Fills the two maps for one number; the own number is skipped. A known contact goes into
     * changedContacts with its number already replaced. An 11-digit number with no contact goes
     * into contactNames as old-to-new.
     */
    private void collectFriendNumbers(String friendPhoneNumber, HashMap<String, String> contactNames, HashMap<String, Contact> changedContacts) {
        // checks the number against the contact list for an 11/10-digit counterpart
        String correctPhoneNumber;

        if (!friendPhoneNumber.equals(myNumber)) {
            if (friendPhoneNumber.length() == 11) {
                correctPhoneNumber = ContactNameResolver.getInstance(application).resolveNumber(friendPhoneNumber);
                if (correctPhoneNumber != null) {
                    Contact changedContact = contactManager.getContactByNumber(friendPhoneNumber);
                    if (changedContact != null) {
                        changedContact.setNumber(correctPhoneNumber);
                        changedContacts.put(friendPhoneNumber, changedContact);
                    } else {
                        contactNames.put(friendPhoneNumber, correctPhoneNumber);
                    }

                }
            } else if (friendPhoneNumber.length() == 10) {
                correctPhoneNumber = ContactNameResolver.getInstance(application).resolveAlternate(friendPhoneNumber);
                if (correctPhoneNumber != null) {
                    Contact changedContact11 = contactManager.getContactByNumber(correctPhoneNumber);
                    if (changedContact11 != null) {
                        changedContact11.setNumber(friendPhoneNumber);
                        changedContacts.put(correctPhoneNumber, changedContact11);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Helpers and listener callbacks that the screen's methods call.
    // ---------------------------------------------------------------------------------------

    private void addMessageToList(ChatMessage message) {
        if (messages != null && !messages.contains(message)) {
            messages.add(message);
        }
        notifyChangeAndSetSelection();
    }

    /**
     * Selects or clears one message; with no message, the whole selection is cleared.
     */
    private void applyItemVisibility(ChatMessage message, boolean selected) {
        if (message == null) {
            if (threadAdapter != null) threadAdapter.clearSelection();
        } else {
            message.setSelected(selected);
            refreshMessageAdapter();
        }
    }

    /** Stops the countdown that hides the video controls. */
    private void cancelPendingVideoUpdate() {
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
        }
    }

    /** Shows the video controls again and restarts the time and progress updates. */
    private void resumeVideoPlayback() {
        showMediaControls();
        startProgressUpdate();
    }

    private void startProgressUpdate() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(videoProgressRunnable);
        handler.post(videoProgressRunnable);
    }

    /** Drops the timers and delayed tasks this screen started, before it stops. */
    private void cancelPendingWork() {
        cancelTypingTimer();
        if (receiveTypingTimer != null) {
            receiveTypingTimer.cancel();
            receiveTypingTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacks(videoProgressRunnable);
        }
        if (rootLayout != null) {
            rootLayout.removeCallbacks(hideKeyboardTask);
        }
    }

    /** Ends a search in the database: the next search starts from scratch. */
    private void clearSearchState() {
        findMessageState = 0;
        draftLoadState = 0;
    }

    private void dismissStickerPreview() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private int getAvatarSize() {
        return (int) resources.getDimension(R.dimen.avatar_small_size);
    }

    private void hideKeyboard() {
        if (inputEditText != null && activity != null) {
            KeyboardHelper.hideKeyboard(inputEditText, activity);
        }
    }

    private void showLoadMoreHeader() {
        loadMoreButton.setVisibility(View.VISIBLE);
    }

    private void hideLoadMoreHeader() {
        loadMoreButton.setVisibility(View.GONE);
    }

    private void initMediaListeners() {
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
    }

    /** The views that onClick handles and that initClickListeners does not register. */
    private void initOtherListeners() {
        alertStrangerBlockView.setOnClickListener(this);
        alertStrangerChatView.setOnClickListener(this);
        closeVideoImage.setOnClickListener(this);
        notifyShareMusicLayout.setOnClickListener(this);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreOrDetail(true);
            }
        });
    }

    /** A new list starts with nothing selected and the message info hidden. */
    private void initSelectionState() {
        selectedMessage = null;
        isInfoShown = false;
        threadAdapter.setHighlighted(false);
    }

    /**
     * The list was scrolled to its last row: the "more unread" bar is no longer needed.
     */
    private void onReachListEnd() {
        hideMoreUnread();
    }

    /** The stranger's request was accepted on the server: the accept footer and alert go away. */
    private void onStrangerAccepted() {
        showStrangerChat();
        refreshMessageAdapter();
    }

    private void showStrangerChat() {
        alertStrangerLayout.setVisibility(View.GONE);
        updateAcceptStrangerVisibility();
    }

    private void onThreadDataDrawn() {
        updateLoadMoreView(messages == null ? 0 : messages.size());
    }

    /** A send is under way: the text change it makes is not typing, and typing stops. */
    private void prepareSendMessage() {
        isSending = true;
        cancelTypingTimer();
    }

    private void refreshAfterSend() {
        scrollToLastUnread();
    }

    private void refreshBlockState() {
        updateBlockLabel();
        updateAlertStranger();
    }

    /** Messages were loaded into the thread: the list shows them. */
    private void refreshLoadState() {
        messages = thread.getMessages();
        threadAdapter.setMessages(messages);
        refreshMessageAdapter();
    }

    private void reloadMessage(ChatMessage message, boolean scrollDown) {
        refreshMessageAdapter();
        if (scrollDown) {
            scrollToLastUnread();
        }
    }

    /** The room's settings changed while it is open: title and status are drawn again. */
    private void resetRoomState() {
        drawActionBar(null);
        updateStatusText();
    }

    /** Fetches the greeting sticker (its image and voice) again, after a tap on its preview. */
    private void downloadGreetingVoice(int collectionId, int stickerId) {
        StickerItem item = stickerManager.findSticker(collectionId, stickerId);
        if (item == null) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        stickerManager.startDownload(item);
    }

    private void resetGreetingPreview() {
        resetPopupPosition();
        isPendingPreview = false;
        dismissStickerPreview();
    }

    private void resetInputAfterSend() {
        clearSelectedMessage();
    }

    /** A shared contact card: its number (extra content) and name go to the add-contact screen. */
    private void saveContact(ChatMessage message) {
        if (listener != null) {
            listener.onAddContact(message.getExtraContent(), message.getContent());
        }
    }

    private void scrollToSavedPosition(int position, int offset) {
        listView.setSelectionFromTop(position, offset);
    }

    /**
     * The event of a pin made on this screen. MessageBusiness.sendPinMessage has already sent the
     * pin and stored it as the thread's notice, so the event is not stored or sent again (it has no
     * receiver and would stay "Sending"): the list shows the notice.
     */
    private void sendEventMessage(ChatMessage message, boolean scrollDown) {
        notifyChangeAndSetSelection();
        if (scrollDown) {
            scrollToLastUnread();
        }
    }

    /** A picked photo is sent as an image message. */
    private void sendLocalFileMessage(String path, String thumbPath, int width, int height, MessageOptions options) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        sendImages(paths);
    }

    /** "Try now" on the no-internet suggestion: the keyboard opens so that a message can be typed. */
    private void startTrial() {
        KeyboardHelper.showKeyboard(activity, inputEditText);
    }

    /** Voicemail and sticker sounds stop when the screen goes away. */
    private void stopPendingMedia() {
        if (voicemailPlayer != null) {
            voicemailPlayer.stopPlayback(false);
        }
        if (stickerPlayer != null) {
            stickerPlayer.stop();
        }
    }

    private void toggleFullScreen() {
        if (isFullScreen) {
            showSmallVideo();
        } else {
            showFullScreenVideo();
        }
    }

    /** Rooms and stranger threads have no attachment menu. */
    private void updateActionBarButtons() {
        boolean canAttach = threadType != 3 && thread != null && !thread.isStranger();
        attachButton.setVisibility(canAttach ? View.VISIBLE : View.GONE);
    }

    /** A friend who is not on the app can be reached only by SMS (GSM mode). */
    private void updateGsmMode() {
        gsmMode = smsMode || !reengUser;
    }

    /** Seen receipts for the shown messages go out when a read is pending. */
    private void updateSeenState(int messageCount) {
        if (isReadPending && messageCount > 0) {
            messageManager.sendMessagesAsync(thread, messages);
        }
    }

    // FeedItemListener callbacks that no message row action had yet

    @Override
    public void onAcceptInviteMusicClick(ChatMessage message) {
        acceptInviteMusic(message);
    }

    /** A fake-MO notice: accepting sends its SMS command. */
    @Override
    public void onFakeMoClick(ChatMessage message) {
        ActionHelper.sendFakemo(application, activity, message.getContent(), message.getFilePath(), "chat");
    }

    /** A poll notice: its detail opens. */
    @Override
    public void onPollDetailClick(ChatMessage message, boolean isLocked) {
        if (listener != null) {
            listener.onMessageSend(thread, message, message.getFileId(), PollActivity.MODE_DETAIL, false);
        }
    }

    @Override
    public void onItemLongClickView(ChatMessage message, View view) {
        onViewAction(view, message);
    }

    @Override
    public void onItemCheckToggled(ChatMessage message, boolean selected) {
        message.setSelected(selected);
        refreshMessageAdapter();
    }

    @Override
    public void onItemDelete(ChatMessage message) {
        messages.remove(message);
        messageManager.onMessageSent(thread, message);
        refreshMessageAdapter();
    }

    /** Silences the thread's notifications. */
    @Override
    public void onItemMute(ChatMessage message) {
        if (thread != null && thread.isNotificationsEnabled()) {
            thread.setNotificationsEnabled(false);
            messageManager.updateThread(thread);
            messageManager.notifyThreadMuted(thread);
            updateAlertStranger();
        }
    }

    @Override
    public void onRefreshItems() {
        refreshMessageAdapter();
    }

    // MessageEventListener

    /** MessageBusiness.notifyUnreadChanged names the thread whose messages changed. */
    @Override
    public void onUnreadCountChanged(int changedThreadId) {
        onRefreshMessage(changedThreadId);
    }

    @Override
    public void onSeen(int seenTime) {
        refreshMessageAdapter();
    }

    /** The shared media of a thread changed: for this thread the music bar and rows are redrawn. */
    @Override
    public void onMediaDetailUpdated(ChatMessage message, ThreadModel changedThread) {
        if (activity == null || thread == null || changedThread == null || changedThread.getId() != thread.getId()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMusicState();
                refreshMessageAdapter();
            }
        });
    }

    // ContactChangeListener (the contact list)

    @Override
    public void onPresenceChanged(ArrayList<Contact> contacts) {
        onApplicationDataChanged();
    }

    @Override
    public void onContactListComplete(int position) {
        onApplicationDataChanged();
    }

    @Override
    public void onRosterChanged() {
        onApplicationDataChanged();
    }

    // ChatFooterListener: the chat bar

    /** Back from the input closes the open panels first. */
    @Override
    public void onHidden() {
        keyboardController.hideContentSliding();
    }

    /** The chat layout's height changed (keyboard or panel): the list takes the room it has again. */
    @Override
    public void onParentHeightChanged(int height) {
        reloadMessageList();
    }

    // ScrollEdgeListener

    @Override
    public void onScrollTop() {
        loadMoreOrDetail(true);
    }

    // OnBackPressedListener

    /** A full-screen video goes back to its small size; otherwise the room exit is confirmed. */
    @Override
    public void onBackPressed() {
        if (isFullScreen) {
            showSmallVideo();
        } else if (!showExitRoomDialog()) {
            activity.exitChat();
        }
    }

    // NetworkUtils.NetworkListener

    @Override
    public void onConnectivityChanged() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleConnectivityChange();
            }
        });
    }

    // StrangerMusicManager.SessionListener

    @Override
    public void onSessionAccepted(org.jivesoftware.smack.x.a0 message) {
        scheduleRefresh(false);
    }

    @Override
    public void onSessionDeclined(org.jivesoftware.smack.x.a0 message) {
        scheduleRefresh(false);
        refreshMessageAdapter();
    }

    // MusicPlayer.PlayerListener

    @Override
    public void onBufferingChanged(int state) {
        scheduleRefresh(false);
    }

    // ConfigListener: changes of the home screen's configuration do not concern the chat screen.

    @Override
    public void onConfigForceUpdateHomeChanged() {
    }

    @Override
    public void onConfigStickyBannerChanged() {
    }

    @Override
    public void onConfigTabChanged() {
    }

    @Override
    public void onConfigBackgroundHeaderHomeChange() {
    }

    /** The group members' names were resolved: header, status and rows show them. */
    @Override
    public void onLoadContactNamesComplete(boolean success, HashMap<String, String> contactNames,
                                           HashMap<String, String> numberNames) {
        if (success && thread != null) {
            drawActionBar(null);
            updateStatusText();
            refreshMessageAdapter();
        }
    }

    /** The @mention list offers the group's members. */
    private void setupTagAdapter() {
        if (tagAdapter != null) {
            tagAdapter.setPhoneNumbers(getMentionCandidates());
        }
    }

    /** The open thread, or null before it is loaded. */
    public ThreadModel getThread() {
        return thread;
    }

    // SearchDialog.SearchListener: the message search of this thread

    @Override
    public void onSearch(String key) {
        searchOnDb(key);
    }

    /** The search dialog was closed: the search ends. */
    public void onSearchCancelled() {
        clearSearchState();
    }
}
