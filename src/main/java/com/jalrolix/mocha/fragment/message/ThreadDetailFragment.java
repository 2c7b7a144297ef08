package com.jalrolix.mocha.fragment.message;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import app.chat.core.business.AccountBusiness;
import app.chat.core.business.AvatarBusiness;
import app.chat.core.business.CallBusiness;
import app.call.ConfigListenerHost;
import app.call.MessageBusiness;
import app.chat.core.business.MusicBusiness;
import app.chat.core.business.OfficerBusiness;
import app.chat.core.business.PresenceBusiness;
import app.chat.core.business.RoomChatBusiness;
import app.chat.core.business.RoomSyncManager;
import app.chat.core.business.StickerBusiness;
import app.call.StrangerMusicManager;
import app.chat.core.data.ThreadSettings;
import app.chat.core.helper.ContactHelper;
import app.chat.core.helper.InputController;
import app.listener.ConversationListener;
import app.listener.FeedItemListener;
import app.listener.ForceRefreshListener;
import app.listener.ListActionCallback;
import app.listener.MediaPickerListener;
import app.listener.MessageEventListener;
import app.chat.core.listener.MusicPlayerListener;
import app.listener.OnBackPressedListener;
import app.listener.OnRefreshListener;
import app.listener.OnRequestFailureListener;
import app.listener.OnViewObjectListener;
import app.listener.ScrollEdgeListener;
import app.listener.StringBoolListener;
import app.listener.TabListener;
import c.g.b.menu.Logger;
import app.chat.core.util.MediaPlayerBar;
import app.chat.core.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.adapter.ExtraListAdapter;
import com.jalrolix.mocha.adapter.GridAdapter;
import com.jalrolix.mocha.adapter.MessageListAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.KeyguardGoneReceiver;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.MessageListWrapper;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.NotificationData;
import com.jalrolix.mocha.database.model.message.ShareVideoMessage;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.facebook.FacebookHelper;
import com.jalrolix.mocha.helper.messaging.TypingManager;
import com.jalrolix.mocha.helper.sticker.StickerPlayer;
import com.jalrolix.mocha.helper.voicemail.VoicemailPlayer;
import com.jalrolix.mocha.ui.ChatKeyboardController;
import com.jalrolix.mocha.ui.ChatPopupMenu;
import com.jalrolix.mocha.ui.CusRelativeLayout;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.EmoticonPanel;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.preview.MessagePreviewView;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadDetailFragment extends Fragment implements GridAdapter.GridListener,
        MediaPickerListener, MessageEventListener,
        OnRequestFailureListener, OnViewObjectListener,
        FeedItemListener, ConversationListener, TabListener,
        StringBoolListener, OnRefreshListener, ListActionCallback,
        ScrollEdgeListener, ForceRefreshListener, MusicPlayerListener,
        InputController.IntChangeListener, OnBackPressedListener, NetworkUtils.NetworkChangeListener,
        StrangerMusicManager.SessionListener, MediaPlayerBar.Callback, RoomChatBusiness.RoomEventListener,
        View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        TypingManager.TypingListener, MediaPlayer.OnErrorListener, TagMocha.OnClickTag, ConfigListenerHost.CallEventData,
        ContactNameResolver.NameResolvedListener, ContactNameResolver.ContactLookupListener,
        ChatPopupMenu.OnMenuItemListener {
    public static final String TAG = ThreadDetailFragment.class.getSimpleName();
    private static int TIMEOUT_DEFAULT = 5000;
    private static int TIMEOUT_LONG = 10000;
    private static int DELAY_SHORT = 2000;
    private static int DELAY_MEDIUM = 3000;
    private static int defaultMode = 1;
    private String friendNumber;
    private RelativeLayout headerLayout;
    private FacebookHelper facebookHelper;
    private String displayName;
    private ProgressLoading progressLoading;
    private View bottomPanel;
    private ChatMessage selectedMessage;
    private String friendName;
    private ChatKeyboardController keyboardController;
    private View mediaControlLayout;
    private int selectedPosition;
    private String contactNumber;
    private CountDownTimer searchTimer;
    private VideoView videoView;
    private String lastSeenText;
    private CountDownTimer typingTimer;
    private ImageView playButton;
    private int threadId;
    private TypingManager typingManager;
    private TextView currentTimeText;
    private long lastClickTime;
    private int threadType;
    private ImageView statusImage;
    private TextView durationText;
    private int unreadCount;
    private ImageView backImage;
    private ProgressBar videoProgressBar;
    private int scrollState;
    private ImageView moreImage;
    private ProgressLoading loadingView;
    private NotificationData notificationData;
    private int scrollOffset;
    private CircleImageView groupAvatar1;
    private TextView titleView;
    private ThreadSettings threadSettings;
    private CircleImageView groupAvatar2;
    private ImageView ivLinkImage;
    private CircleImageView groupAvatar3;
    private ImageView albumArtView;
    private TextView groupNameText;
    private ImageView sendButton;
    private TextView statusTextView;
    private boolean isPaused;
    private TextView memberCountText;
    private String videoDurationText;
    private ListView listView;
    private View adminRow;
    private View titleBarView;
    private View replyRow;
    private CountDownTimer unreadTimer;
    private View headerView;
    private View moreOptionRow;
    private View emptyView;
    private View stickerPanel;
    private View inputLayout;
    private StrangerMusicManager musicManager;
    private View footerView;
    private MediaPlayerBar audioPlayerView;
    private int pendingPosition;
    private View dividerView;
    private View typingView;
    private StickerPlayer stickerPlayer;
    private View stickerView;
    private PopupWindow popupWindow;
    private pl.droidsonroids.gif.c_2 loadingGif;
    private View sendLayout;
    private pl.droidsonroids.gif.c_2 typingGif;
    private VoicemailPlayer voicemailPlayer;
    private SharedPreferences preferences;
    private View stickerContainer;
    private boolean isFirstLoad;
    private ExtraListAdapter extraListAdapter;
    private ChatActionListener chatActionListener;
    private View suggestLayout;
    private OnViewObjectListener viewObjectListener;
    private View replyLayout;
    private int keyboardHeight;
    private View pinMessageView;
    private OnRequestFailureListener requestFailureListener;
    private View dateHeaderView;
    private int listHeight;
    private TextView pinMessageText;
    private ThreadModel thread;
    private View footerAcceptLayout;
    private MessageObserver messageObserver;
    private EllipsisTextView pinMessageContent;
    private MessageListAdapter threadAdapter;
    private View moreUnreadLayout;
    private CallBusiness callBusiness;
    private ImageView pinMessageImage;
    private ApplicationController application;
    private Button addContactButton;
    private KeyguardGoneReceiver keyguardGoneReceiver;
    private ImageView closePinImage;
    private MessageBusiness messageManager;
    private Button acceptStrangerButton;
    private StickerBusiness stickerBusiness;
    private ImageView cameraButton;
    private AvatarBusiness avatarBusiness;
    private ImageView emojiButton;
    private ChatMessage replyMessage;
    private boolean isPinExpanded;
    private OfficerBusiness officerBusiness;
    private ImageView stickerButton;
    private ContactHelper contactHelper;
    private MusicBusiness musicBusiness;
    private ImageView sticker1Image;
    private MessagePreviewView previewView;
    private boolean isPinHidden;
    private PresenceBusiness presenceBusiness;
    private ImageView sticker2Image;
    private CountDownTimer statusTimer;
    private String draftText;
    private AccountBusiness accountBusiness;
    private ImageView sticker3Image;
    private CountDownTimer recordTimer;
    private int keyboardMode;
    private RoomChatBusiness roomChatBusiness;
    private ImageView stickerPreviewImage;
    private MessageListWrapper messageArray;
    private EmoticonPanel emoticonPanel;
    private ChatActivity activity;
    private LinearLayout adminLabel;
    private float touchDownX;
    private boolean isLoadingHistory;
    private Resources resources;
    private LinearLayout bottomLayout;
    private float touchDownY;
    private View suggestStickerView;
    private CopyOnWriteArrayList<ChatMessage> messageList;
    private LinearLayout addContactLayout;
    private boolean clickPending;
    private ImageView closeSuggestImage;
    private MultiLineEdittextTag inputEditText;
    private LinearLayout infoBarLayout;
    private TextView sendCountView;
    private CusRelativeLayout rootLayout;
    private CircleImageView avatarView;
    private int suggestCount;
    private ImageButton addFriendButton;
    private TextView nameTextView;
    private Handler uiHandler;
    private TextView suggestTitleText;
    private ImageButton callButton;
    private TextView replyLabel;
    private ShareVideoMessage shareVideoMessage;
    private int inputHeight;
    private ImageButton videoCallButton;
    private TextView typingText;
    private Contact contact;
    private int footerHeight;
    private ImageButton attachButton2;
    private TextView lastSeenView;
    private String pendingMessage;
    private Handler handler2;
    private TextView unreadCountText;
    private String statusText;
    private EllipsisTextView statusEllipsisText;
    private ChatMessage lastMessage;
    private String abStatus;
    private EllipsisTextView lastMessageText;
    private BaseHelper baseHelper;
    AlertDialog alertDialog;
    private boolean isViewCreated = false;
    private boolean isInfoBarVisible = false;
    private boolean isSending = false;
    private boolean isDraftLoaded = false;
    private boolean isLoadingMore = false;
    private boolean isInfoShown = false;
    private boolean isStopped = false;
    private ArrayList<StickerItem> stickerItems = new ArrayList<>();
    boolean isMuted = false;
    private boolean isReadPending = false;
    boolean isReplying = false;
    private boolean isKeyboardShown = false;
    private int lastVisiblePosition = -1;
    private int pendingScrollIndex = 0;
    private boolean isLoadingSong = false;
    private int keyboardState = 0;
    private int selectedIndex = -1;
    private boolean isFirstResume = true;
    public boolean isForwarding = false;
    /**
     * Kept as a field so the same instance can be posted and later removed from a handler; a fresh
     * lambda per post could not be cancelled.
     */
    private Runnable delayedRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            handleDelayedRefresh();
        }
    };
    Runnable delayedCheckRunnable = new Runnable() {
        @Override
        public void run() {
            handleDelayedCheck();
        }
    };
    int popupOffset = -38;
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
            currentTimeText.setText(TimeUtils.formatDuration(position));
            durationText.setText(videoDurationText);
            // Progress is a percentage of the duration. For example, 30000 ms into a 120000 ms
            // video gives 25.
            int progress = TimeUtils.getProgressPercent(position, duration);
            videoProgressBar.setProgress(progress);
            // Reposts itself every 200 ms, about five label and bar updates per second while
            // playing.
            handler2.postDelayed(this, 200L);
        }
    };
    /**
     * Any page scroll, drag or selection closes the message popup so it does not stay over a page
     * that has moved away.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            dismissPopup();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            dismissPopup();
        }

        @Override
        public void onPageSelected(int position) {
            dismissPopup();
        }
    };
    private RoomChatBusiness.ReportRoomListener reportRoomListener = new RoomChatBusiness.ReportRoomListener() {
        @Override
        public void onError(int errorCode) {
            Logger.i(TAG, "requestReportRoomListener -fail " + errorCode);
        }

        @Override
        public void onResponse() {
            Logger.i(TAG, "requestReportRoomListener -ok ");
        }
    };
    /**
     * On success it syncs the fragment's own thread rather than the model passed back. This
     * listener is used when following again after a reconnect.
     */
    RoomChatBusiness.FollowRoomListener followRoomListener = new RoomChatBusiness.FollowRoomListener() {
        @Override
        public void onResponse(ThreadModel threadModel) {
            Logger.d(TAG, "onResponseFollowRoomChat when reconnect");
            RoomSyncManager.getInstance(application).syncThread(thread);
        }

        @Override
        public void onError(int errorCode, String message) {
            activity.handleFollowRoomError();
        }
    };
    int requestRetryCount = 2;

    private void initMediaControls() {
        audioPlayerView.setCallback((MediaPlayerBar.Callback) this);
        audioPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When music is not playing, voicemail playback is stopped and the player
                // reattached to the adapter before music is toggled on. When music is already
                // playing, only the voicemail speaker is turned off before the toggle.
                if (v.getId() == R.id.media_play) {
                    if (!application.getAlarmReceiver().isPlaying()) {
                        voicemailPlayer.stopPlayback(false);
                        voicemailPlayer.resetAndAttach(threadAdapter, activity);
                    } else {
                        voicemailPlayer.setSpeakerEnabled(false);
                    }
                    application.getAlarmReceiver().toggleMusic2();
                    // Cleared after every toggle, whichever way it went.
                    application.getAlarmReceiver().setPauseOnChange(false);
                } else if (v.getId() == R.id.media_close) {
                    application.getAlarmReceiver().closeMusic();
                    audioPlayerView.setVisible(false);
                    musicManager.closeMusicFromNotification();
                    activity.trackAction(R.string.ga_category_invite_music,
                            R.string.ga_cancel_listening_music, R.string.ga_cancel_listening_music);
                } else if (v.getId() == R.id.media_next) {
                    // With no music available, the user is sent to pick a song or shown an error
                    // instead of skipping.
                    if (application.getChatDataManager().isMusicAvailable()) {
                        application.getAlarmReceiver().playNextMusic();
                    } else {
                        goToSelectSongOrShowError(false);
                    }
                }
            }

        });

        // Fills the bar with whatever media and playlist the receiver already holds, so an open
        // fragment shows music that is already running.
        MediaModel mediaModel = application.getAlarmReceiver().getCurrentMedia();
        audioPlayerView.setMediaInfo(mediaModel, application.getAlarmReceiver().getPlaylist(), thread);

    }


    private void initTouchListener() {
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the list, including moves, releases the contact helper and closes
                // the popup before the action is handled.
                contactHelper.release();
                dismissPopup();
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
                            keyboardController.hidePanels();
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
                        contactNumber = message.trim();

                        // One text change is skipped right after a send, so the text set or
                        // cleared by sending does not count as typing. The flag is used up by that
                        // one change.
                        if (isSending) {
                            isSending = false;
                        } else if (searchTimer == null && contactNumber.length() >= defaultMode
                                && !contactNumber.equals(displayName)) {
                            // The typing signal goes out only while the status text equals the
                            // localized "online" string.
                            if (!TextUtils.isEmpty(abStatus) && abStatus.equals(resources.getString(R.string.online))) {
                                displayName = inputEditText.getText().toString().trim();
                                Logger.d(TAG, "onTextChanged: " + displayName);
                                sendTypingIndicator();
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
        playButton.setOnClickListener(new View.OnClickListener() {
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
                    startMusicPlayback(thread.getMedias(), thread.getPosition());
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                    setPlayPauseIcon(false);
                } else {
                    // Resuming from a saved point hides the album art and seeks before start. The
                    // flag is cleared only after start, so the seek happens once.
                    if (isReadPending) {
                        albumArtView.setVisibility(View.GONE);
                        videoView.seekTo(pendingPosition);
                    }
                    videoView.start();
                    isReadPending = false;
                    setPlayPauseIcon(true);
                    // Any pending control update is cancelled before a new one is scheduled, so
                    // two updates never run side by side.
                    cancelPendingVideoUpdate();
                    resumeVideoPlayback();
                    activity.trackAction(R.string.ga_category_watch_video, R.string.ga_action_interaction, R.string.ga_label_click_play_icon_watch_video);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(true);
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

        bottomPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "onclick mViewVideo");
                resumeVideoPlayback();
            }
        });
    }

    private void loadVisibleMessagesDelayed() {
        if (handler2 != null && listView != null && thread != null) {
            // Waits 600 ms so the list has settled before reading visible positions.
            handler2.postDelayed(new Runnable() {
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
        adminRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMenuClick(0);
            }
        });

        replyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMenuClick(1);
            }
        });

        moreOptionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMenuClick(2);
            }
        });
    }

    private void showMusicPlayer() {
        // A position of 0 or a thread with no media shows nothing. Any other position reaches the
        // code below.
        if (thread.getPosition() == 0 || thread.getMedias() == null)
            return;
        // A positive position marks a saved point to resume from. A negative one leaves the flag
        // as it was.
        if (thread.getPosition() > 0) {
            isReadPending = true;
        }
        if (isReadPending) {
            if (thread.getMedias() != null) {
                albumArtView.setVisibility(View.VISIBLE);
                Glide.with(application).load(thread.getMedias().getImage()).into(albumArtView);
            }
            pendingPosition = thread.getPosition();
            // The title is "name - singer", or just the name when the singer is empty.
            String text = TextUtils.isEmpty(thread.getMedias().getSinger())
                    ? thread.getMedias().getName()
                    : (thread.getMedias().getName() + " - " + thread.getMedias().getSinger());

            titleView.setText(text);
            bottomPanel.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            videoView.requestFocus();
            mediaControlLayout.setVisibility(View.VISIBLE);
            // In the resume case the player is only shown, not started. Playback begins from
            // pendingPosition when the play button is tapped.
            return;
        } else {
            // Posted rather than run directly, so playback starts after the current message
            // finishes.
            handler2.post(new Runnable() {
                @Override
                public void run() {
                    startMusicPlayback(thread.getMedias(), thread.getPosition());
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
        attachButton2.setOnClickListener(this);
        titleBarView.setOnClickListener(this);
        headerView.setOnClickListener(this);
        inviteFriendLayout.setOnClickListener(this);
        acceptStrangerButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        sticker1Image.setOnClickListener(this);
        sticker2Image.setOnClickListener(this);
        sticker3Image.setOnClickListener(this);
        moreUnreadLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        addContactLayout.setOnClickListener(this);
        ivLinkImage.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        closeSuggestImage.setOnClickListener(this);
        sendCountView.setOnClickListener(this);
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
                application.getAlarmReceiver().pauseMusic();
                startMusicPlayback(thread.getMedias(), pendingPosition);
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
                    && thread.getExtraInfo().getType() == ContactInfo2.SourceType.other_app_stranger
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
                    sendFileMessage(msg.getFilePath(), msg.getSender(), FileUtils.getFileType(msg.getFilePath()));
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
                    sendContactCard(msg.getBody(), msg.getSender());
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
            if (isInfoBarVisible) infoBarLayout.setVisibility(View.VISIBLE);
            else infoBarLayout.setVisibility(View.GONE);
        }
    }

    private void updateMoreUnreadVisibility() {
        // The three labels and the more-unread check are driven together by the same flag.
        if (isDraftLoaded) {
            adminLabel.setVisibility(View.VISIBLE);
            replyLabel.setVisibility(View.VISIBLE);
            addContactButton.setVisibility(View.VISIBLE);
            showMoreUnread();
        } else {
            adminLabel.setVisibility(View.GONE);
            replyLabel.setVisibility(View.GONE);
            addContactButton.setVisibility(View.GONE);
        }
    }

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
            return messageManager.getMessagesInRange(messageList, fromIndex, endIndex);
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


    public interface ChatActionListener {
        void onInviteFriends(ArrayList<String> selectedFriendPhones, ThreadModel thread);

        void onOpenProfile(String str);

        void onMessageSend(ThreadModel thread, ChatMessage chatMessage, String mMessage, int type, boolean isDraft);

        void onOpenEntity(ContactInfo2 input, String openAnimation, String closeAnimation);

        void onChangeMode(int nextAction, int previousAction, String tag);

        void onLinkAction(String type, String content);

        void onItemAction(String action);

        void onPhoneAction(String action);

        void onSearchText(String action);

        void onMessageAccept(ChatMessage chatMessage);

        void onThreadUpdated(ThreadModel thread);
    }
}
