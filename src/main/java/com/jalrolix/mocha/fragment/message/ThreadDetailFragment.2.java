package com.jalrolix.mocha.fragment.message;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import com.natcom.superapp.R;
import core.general.base.business.ActionBusiness;
import core.general.base.business.BlockBusiness;
import core.general.base.business.ChatBusiness;
import core.general.base.business.ContactBusiness;
import app.call.MessageBusiness;
import core.general.base.business.MusicBusiness;
import c.g.b.menu.Logger;
import core.general.base.helper.MusicPlayerBar;
import core.general.base.listener.BlockListener;
import core.general.base.listener.ChatBotListener;
import core.general.base.listener.ChatListener;
import core.general.base.listener.ConfigListener;
import core.general.base.listener.ConnectionListener;
import core.general.base.listener.ContactChangeListener;
import core.general.base.listener.GroupListener;
import core.general.base.listener.MessageStateListener;
import core.general.base.listener.MusicListener;
import core.general.base.listener.ProfileListener;
import core.general.base.listener.SmsListener;
import core.general.base.listener.StrangerListener;
import core.general.base.listener.ThreadChangeListener;
import com.jalrolix.mocha.helper.messaging.TypingListener;
import core.general.base.service.ServiceEvents;
import core.general.base.service.ServiceHelper;
import app.tabvideo.bridge.ScreenUtils;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.adapter.TagAdapter;
import com.jalrolix.mocha.adapter.ThreadDetailAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.PhoneNumber;
import com.jalrolix.mocha.database.model.ThreadMessage;
import com.jalrolix.mocha.database.model.conversation.ConversationInfo;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.database.model.suggestion.SuggestionHistory;
import com.jalrolix.mocha.database.model.suggestion.SuggestionHistoryItem;
import com.jalrolix.mocha.helper.ComparatorHelper;
import com.jalrolix.mocha.helper.InputHelper;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.file.FileOpener;
import app.player.PlayerListener;
import com.jalrolix.mocha.fragment.message.KeyboardController;
import com.jalrolix.mocha.ui.SelectionMenu;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha.ui.popup.PopupIntro;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadDetailFragment extends Fragment implements ThreadDetailAdapter.OnItemListener, ConnectionListener,
        TypingListener, ChatListener, ContactChangeListener, ThreadChangeListener, MessageStateListener,
        SmsListener, StrangerListener, MusicListener, BlockListener, GroupListener, ChatBotListener, ProfileListener,
        ServiceEvents.Listener, ConfigListener, NetworkUtils.ConnectivityListener, MusicBusiness.OnMusicStateListener,
        MusicPlayerBar.Listener, ActionBusiness.ActionListener,
        View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        PlayerListener, MediaPlayer.OnErrorListener, TagMocha.OnClickTag, ChatBusiness.Listener,
        InputHelper.OnInputListener, InputHelper.OnSendListener, SelectionMenu.OnMenuListener {
    public static final String TAG = ThreadDetailFragment.class.getSimpleName();

    private static int typingTimeout = 5000;
    private static int receiveTypingTimeout = 10000;
    private static int refreshInterval = 2000;
    private static int MESSAGE_TIMEOUT = 3000;
    private static int defaultMode = 1;

    private String contactNumber;
    private String typingText;
    private View contentView;
    private KeyboardController keyboardController;
    private View mediaControlLayout;
    private CountDownTimer typingTimer;
    private VideoView videoView;
    private CountDownTimer countDownTimer;
    private int threadType;
    private TextView nameView;
    private ImageView albumArtView;
    private ImageView sendButton;
    private ImageView toggleVideoImage;
    private String currentKeyword;
    private CountDownTimer timer;
    private View back;
    private View connectivityLayout;
    private MusicBusiness musicManager;
    private MusicPlayerBar AudioPlayerView;
    private int chatOption;
    private PopupWindow popupWindow;
    private View inviteFriendLayout;
    private FileOpener fileOpener;
    private SharedPreferences preferences;
    private View closeVideoImage;
    private TagAdapter tagAdapter;
    private OnChatListener listener;
    private View alertStrangerLayout;
    private View blockLayout;
    private ChatListener chatListener;
    private int playbackPosition;
    private ThreadMessage thread;
    private View moreUnreadLayout;
    private ApplicationController application;
    private MessageBusiness messageManager;
    private ServiceHelper serviceHelper;
    private boolean isValidNumber;
    private ContactBusiness contactManager;
    private String actionSource;
    private BlockBusiness blockManager;
    private ActionBusiness actionHandler;
    private ChatActivity activity;
    private Resources resources;
    private View handlerView;
    private CopyOnWriteArrayList<ChatMessage> messages;
    private LinearLayout alertStrangerChatView;
    private MultiLineEdittextTag inputEditText;
    private int pendingPosition;
    private TextView actionBarStatusText;
    private Handler handler;
    private TextView alertStrangerBlockLabel;
    private String lastQuery;
    private TextView statusView;
    private ChatMessage selectedMessage;
    private String abStatus;
    AlertDialog alertDialog;
    private boolean gsmMode = false;
    private boolean showBlockBar = false;
    private boolean isPaused = false;
    boolean isLoadingMore = false;
    private boolean isLoadingSong = false;
    boolean isDetailShown = false;
    private boolean isFullScreen = false;
    private int lastScrollY = -1;
    private int bottomPanelHeight = 0;
    private boolean isWaitingForRoom = false;
    private int retryAttempts = 0;
    private int messageIndex = -1;
    private boolean allowOpen = true;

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
        if (handlerView != null) {
            handlerView.setTranslationX(ScreenUtils.getScreenWidth(activity));
            handlerView.setVisibility(View.VISIBLE);

            handlerView.animate().translationX(0f)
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
        SuggestionHistory suggestionHistory = new SuggestionHistory();
        suggestionHistory.setTitle(resources.getString(R.string.suggest_send_msg_no_internet));
        suggestionHistory.setButtonText(resources.getString(R.string.try_now));

        SuggestionHistoryItem item1 = new SuggestionHistoryItem();
        item1.setContent(resources.getString(R.string.content_send_msg_no_internet_1));
        item1.setIcon(R.drawable.ic_no_internet_1);

        SuggestionHistoryItem item2 = new SuggestionHistoryItem();
        item2.setContent(resources.getString(R.string.content_send_msg_no_internet_2));
        item2.setIcon(R.drawable.ic_no_internet_2);

        ArrayList<SuggestionHistoryItem> result = new ArrayList<>();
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
        if (!application.getStartupHelper().isEnableSuggestSms()) { // config disable feature return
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
            boolean recentlyShown = TimeHelper
                    .isRecent(preferences.getLong("PREF_LAST_SHOW_DIALOG_SUGGEST_SEND_SMS_WITHOUT_INTERNET", 0));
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
            blockLayout.setVisibility(View.GONE);
            inviteFriendLayout.setVisibility(View.GONE);
        } else if (threadType == 0 && messages != null) {
            if (showBlockBar) {
                if (thread.isStranger()) {
                    blockLayout.setVisibility(View.GONE);
                } else {
                    blockLayout.setVisibility(View.VISIBLE);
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
                blockLayout.setVisibility(View.GONE);
            }
            blockLayout.setOnClickListener(this);
        } else if (threadType == 1) {
            blockLayout.setVisibility(View.GONE);
            inviteFriendLayout.setVisibility(View.GONE);
        } else {
            blockLayout.setVisibility(View.GONE);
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
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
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
        countDownTimer = new CountDownTimer(receiveTypingTimeout, receiveTypingTimeout) {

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
        updateBackground(pathUrl);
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
                HashSet<ThreadMessage> changedThreads = messageManager.getChangedThreads();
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
    private ArrayList<PhoneNumber> getMentionCandidates() {
        if (thread == null) return new ArrayList<PhoneNumber>();
        if (!thread.isNotificationsEnabled()) return new ArrayList<PhoneNumber>();
        if (threadType != 1)
            return new ArrayList<PhoneNumber>();
        String myNumberSearch = application.getAccountManager().getMyNumber();
        ArrayList<PhoneNumber> mentionContacts = new ArrayList<PhoneNumber>();
        ArrayList<String> adminNumbers = thread.getAdminNumbers();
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
            Collections.sort(mentionContacts, ComparatorHelper.getPhoneNumberComparator());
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
        timer = new CountDownTimer(3000L, 3000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.d(TAG, "onFinish");
                // hide the controls only while the video keeps playing
                if (videoView != null && videoView.isPlaying()) {
                    isDetailShown = false;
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
        keyboardController.onSelectedMessageCleared();
    }

    /**
     * The panel becomes GONE only when the slide-out finishes, so it stays drawn during the 300 ms
     * animation. handlerView is checked again in the callback because it may be cleared before the
     * animation ends.
     */
    private void slideOutInfoPanel() {
        if (handlerView != null) {
            handlerView.animate().translationX(application.getScreenWidth())
                    .setDuration(300)
                    .setInterpolator(new OvershootInterpolator(1.25f))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (handlerView != null) {
                                handlerView.setVisibility(View.GONE);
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
        if (timer == null) {
            initHideBarTimer();
        } else if (isDetailShown) {
            timer.cancel();
            Logger.d(TAG, "cdHide.cancel");
        }
        timer.start();
        isDetailShown = true;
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
        toggleVideoImage.setImageResource(R.drawable.ic_toogle_video_full);
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        Logger.d(TAG, "video width: " + params.width + " video height: " + params.height);
        params.width = application.getScreenWidth();
        params.height = (params.width / 16) * 9;
        contentView.setLayoutParams(params);
        contentView.requestLayout();
        Logger.d(TAG, "AFTER SET video width: " + params.width + " video height: " + params.height);

        closeVideoImage.setVisibility(View.VISIBLE);
        scrollToLastUnread();
    }

    /**
     * Width takes the long side and height the screen width so the view fills a landscape screen.
     * Margins are zeroed so no inset remains from the small layout.
     */
    private void showFullScreenVideo() {
        activity.hideKeyboard();
        activity.setActionBarVisible(false);
        showMediaControls();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isFullScreen = true;
        updateScreenOrientation();
        toggleVideoImage.setImageResource(R.drawable.ic_toogle_video_small);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        params.width = application.getScreenLongSide();
        params.height = application.getScreenWidth();
        params.leftMargin = 0;
        params.topMargin = 0;
        params.bottomMargin = 0;
        params.rightMargin = 0;
        Logger.d(TAG, "VideoPlayerActivity.fullScreen() p " + application.getScreenWidth() + "/ " + application.getScreenLongSide());
        contentView.setLayoutParams(params);
        contentView.requestLayout();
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
            contactNumber = thread.getSoloNumber();
            name = messageManager.getFriendName(contactNumber);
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
        musicManager = application.getChatDataManager();
        boolean isPlaying = false;
        if (contactNumber != null && threadType == 0) {
            isPlaying = musicManager.isPlayingWith(contactNumber);
        } else if (threadType == 1) {
            isPlaying = musicManager.isPlayingInGroup(thread.getOwnerNumber());
        } else if (threadType == 3) {
            isPlaying = musicManager.isPlayingInRoom(thread.getOwnerNumber());
        }
        if (application.getSignalingHelper() != null) {
            if (isPlaying && application.getSignalingHelper().getCurrentSong() != null) {
                AudioPlayerView.setVisible(true);
                MediaModel songBinder = application.getSignalingHelper().getCurrentSong();
                AudioPlayerView.bind(songBinder, application.getSignalingHelper().getPlayState(), thread);
            } else {
                AudioPlayerView.setVisible(false);
            }
        } else {
            AudioPlayerView.setVisible(false);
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
                isValidNumber = PhoneNumberHelper.isValidNumber(actionSource);
            } else {
                isValidNumber = PhoneNumberHelper.getInstance().isValidPhone(contactNumber);
            }
        }
    }

    /**
     * Looks up the message off the UI thread and toggles its check state on the UI thread. A null
     * result does nothing.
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
            return messageManager.getSingleMessage(messageList, fromIndex, endIndex);
        }

        @Override
        protected void onPostExecute(ChatMessage message) {
            super.onPostExecute(message);
            if (message == null)
                return;
            onItemCheckToggled(message, true);
        }
    }
}
