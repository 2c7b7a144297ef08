package com.jalrolix.mocha.fragment.message;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import app.call.AvatarLoader;
import app.call.ConfigListenerHost;
import app.call.ConfigStore;
import app.call.MessageBusiness;
import app.core.base.business.OfficerAccountManager;
import app.call.PresenceSubscriptionManager;
import app.call.ScreenStateManager;
import app.call.StickerManager;
import app.call.StrangerMusicManager;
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
import app.player.ActivityHelper;
import app.player.MusicPlayer;
import app.notification.NotificationHelper;
import c.g.b.menu.Logger;
import app.core.base.util.ResourceHelper;
import app.core.base.xmpp.connection.XmppManager;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.adapter.GridAdapter;
import com.jalrolix.mocha.adapter.MessageListAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.ExpirableMedia;
import com.jalrolix.mocha.database.model.MessageListWrapper;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.ShareVideoMessage;
import com.jalrolix.mocha.database.model.message.VoicemailMessage;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.InAppFreeSmsManager;
import com.jalrolix.mocha.helper.action.OfficialFollowHelper;
import com.jalrolix.mocha.helper.animation.TransitionHelper;
import com.jalrolix.mocha.helper.emoticon.EmoticonRepository;
import com.jalrolix.mocha.helper.facebook.FacebookHelper;
import com.jalrolix.mocha.helper.messaging.TypingHelper;
import com.jalrolix.mocha.helper.messaging.TypingManager;
import com.jalrolix.mocha.helper.messaging.ViewIdRegistry;
import com.jalrolix.mocha.helper.sticker.StickerPlayer;
import com.jalrolix.mocha.ui.ChatKeyboardController;
import com.jalrolix.mocha.ui.DialogHost;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.LoadingDialog;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Screen for one chat thread. The listeners added in onResume (XmppManager, ListenerManager
 * refresh, StrangerMusicManager and both messageManager listeners) are removed again in onPause,
 * so each add here needs a matching remove there.
 */
public class ThreadDetailFragment extends Fragment implements GridAdapter.GridListener, MediaPickerListener, MessageEventListener,
        OnRequestFailureListener, OnViewObjectListener, FeedItemListener,
        ConversationListener, TabListener, StringBoolListener, OnRefreshListener, ListActionCallback,
        ScrollEdgeListener, ForceRefreshListener, IntChangeListener, MusicPlayer.PlayerListener, OnBackPressedListener, NetworkUtils.NetworkListener,
        StrangerMusicManager.SessionListener, ResourceHelper.ResourceListener, OfficerAccountManager.OfficerListener, View.OnClickListener
        , MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, TypingManager.TypingListener, MediaPlayer.OnErrorListener,
        TagMocha.OnClickTag, ConfigListenerHost.CallEventData, ContactNameResolver.NameListener, ContactNameResolver.NameCallback, DialogHost.DialogHostListener {

    public static final String TAG = ThreadDetailFragment.class.getSimpleName();
    private static int shortDelay = 5000;
    private static int longDelay = 10000;

    private EllipsisTextView contentText;
    private ImageView backgroundImage;
    private ImageView coverImage;
    private boolean isLoaded;
    private int threadId;
    private Handler handler;
    private boolean isPaused = false;
    public boolean isMuted = false;
    private int threadType;
    private TypingManager contactHelper;
    private OnRequestFailureListener chatListener;
    private ThreadModel thread;
    private GetMoreMessageTask loadTask;
    private ActivityHelper mediaManager;
    private MessageBusiness messageManager;
    private OfficerAccountManager actionHandler2;
    private ScreenStateManager actionHandler;
    private MessageListAdapter threadAdapter;
    private MessageListWrapper messageArray;
    private ConfigStore contactManager;
    private BaseHelper shareHelper;
    private AvatarLoader avatarLoader;
    private EllipsisTextView previewText;
    private StickerManager stickerCollectionManager;
    private FacebookHelper facebookHelper;
    private String contactName;
    private String displayName;
    private CountDownTimer countDownTimer;
    private OnViewObjectListener callback;
    private CopyOnWriteArrayList<ChatMessage> messages;
    private OfficialPage officerAccount;
    int currentState = 2;
    private ChatMessage pendingMessage2;
    private pl.droidsonroids.gif.c_2 gifDrawable;
    private pl.droidsonroids.gif.c_2 gifDrawableSecond;
    private boolean noMoreHistory = false;
    private ArrayList<StickerItem> pendingMessages = new ArrayList<>();
    private int messageIndex = -1;
    private ChatMessage selectedMessage;
    private String currentKeyword;
    private Handler handler2;

    private boolean allowOpen = true;

    private Resources resources;
    private LoadingDialog loadingDialog;
    private MultiLineEdittextTag inputEditText;
    private String myNumber;
    private ChatKeyboardController keyboardController;
    private boolean autoScroll = false;
    boolean isLoadingMore = false;
    private boolean isLoadingSong = false, hasNoMoreMessages = false;
    private boolean hasMoreTop;
    private String avatarPath;
    private int pendingPosition = -1;

    private StickerPlayer reactionView;
    private SharedPreferences preferences;
    private View bottomPanel;
    private View handlerView;
    /**
     * Kept as a field so onDestroyView can remove this exact instance from handlerView; a new
     * Runnable would not match and would still run after the views are gone.
     */
    private Runnable hideKeyboardTask = new Runnable() {
        @Override
        public void run() {
            handleDelayedViewTask();
        }
    };

    private ApplicationController application;
    private ChatActivity activity;
    private String contactNumber;
    private String actionSource;
    private String lastQuery;
    private String pendingText;
    private ListView listView;
    private View rootView;
    private View mediaPreviewLayout;
    private View introGroupLayout;
    private View emptyView3;
    private VideoView videoView;
    private ImageView ivLinkPreview;
    private ImageView albumArtView;
    private ImageView thumbnailImage;
    private ImageView actionIcon;
    private TextView durationText;
    private TextView actionBarStatusText;
    private TextView nameText;
    private TextView statusView;
    private TextView charCountView;
    private ProgressLoading loadingView2;
    private LinearLayout secondaryContainer;
    private CircleImageView avatarView;
    private int playbackPosition;
    private int savedSelection;
    private boolean isEditMode;
    private ShareVideoMessage shareVideoMessage;
    private ThreadEventHandler threadEventHandler;
    private TransitionHelper transitionHelper;
    /**
     * onError compares against this value, together with extra == 0, to choose
     * handleInvalidPlayerState over handleVideoError.
     */
    int errorWhat = -38;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onDestroyView() {
        Logger.d(TAG, "onDestroyView");
        // Clears the static listener so it stops pointing at this fragment once its views are
        // destroyed.
        NetworkUtils.setNetworkListener((NetworkUtils.NetworkListener) null);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (handlerView != null) handlerView.removeCallbacks(hideKeyboardTask);
        // The cast picks which registration to remove, because this fragment implements several
        // listener types.
        ListenerManager.getInstance().removeListener((ContactNameResolver.NameCallback) this);
        DialogHelper.getInstance().dismissDialogs();
        DialogHelper.getInstance().clearDialogs();
        keyboardController.destroy();
        if (contactHelper != null) {
            contactHelper.release();
            contactHelper = null;
        }
        // Dropping the bitmaps releases the ImageViews' references to them once the view hierarchy
        // is torn down.
        backgroundImage.setImageBitmap(null);
        coverImage.setImageBitmap(null);
        TypingHelper.getInstance(application).release();
        ViewIdRegistry.clear();
        MusicPlayer.removeListener(this);
        ListenerManager.getInstance().removeListener((ConversationListener) this);
        ListenerManager.getInstance().removeListener((ConfigListenerHost.CallEventData) this);
        activity.releaseViews();
        // onResume creates a new handler2 when it finds null, so this must stay paired with that
        // check.
        handler2 = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "onDetach");
        if (gifDrawable != null)
            gifDrawable.e();
        if (gifDrawableSecond != null)
            gifDrawableSecond.e();
        super.onDetach();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only this exact what/extra pair is treated as an invalid player state; every other pair
        // goes to the video error path.
        if (what == errorWhat && extra == 0)
            handleInvalidPlayerState();
        else {
            Logger.d(TAG, "onError" + what + "/" + extra);
            handleVideoError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
        KeyboardHelper.hideSoftKeyboard((EditText) inputEditText, (Context) activity);
        XmppManager.removeListener(this);
        ListenerManager.getInstance().removeListener((OnRefreshListener) this);
        messageManager.removeListener((MessageEventListener) this);
        messageManager.removeListener((StringBoolListener) this);
        StrangerMusicManager.removeListener(this);
        clearSearchState();
        InAppFreeSmsManager.getInstance(application).cancelCheckSmsRequests();
        transitionHelper.setEnabled(false);
        callback = null;
        // Set back to -1 while this screen is not in the foreground.
        NotificationHelper.setOpenThreadId(-1);
        hideKeyboard();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (reactionView != null && reactionView.isShowing()) {
            reactionView.dismiss();
        }
        stopPendingMedia();
        if (mediaManager != null) mediaManager.release();

        if (loadTask != null)
            loadTask.cancel(true);

        if (keyboardController != null) keyboardController.pause();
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
        albumArtView.setVisibility(View.GONE);
        mp.start();
        lastQuery = TimeHelper.formatDuration(videoView.getDuration());
        setPlayPauseIcon(true);
        durationText.setText(lastQuery);
        loadingView2.setVisibility(View.GONE);
        ivLinkPreview.setVisibility(View.VISIBLE);
        // A position of 0 means a fresh start. Any other value resumes: the pending playbackTask
        // is removed and playback seeks back to the saved point. handler2 is only non-null between
        // onResume and onDestroyView.
        if (playbackPosition == 0) {
            thread.setUnreadNumber(0);
        } else {
            handler2.removeCallbacks(playbackTask);
            videoView.seekTo(playbackPosition);
        }
        initPlaybackViews();
        startProgressUpdate();
    }


    @Override
    public void onResume() {
        Logger.i(TAG, "onResume");
        super.onResume();
        allowOpen = true;
        isMuted = false;
        // Recreated here because onDestroyView sets it to null.
        if (handler2 == null) handler2 = new Handler();

        keyboardController.setResumed(true);
        XmppManager.addListener(this);
        ListenerManager.getInstance().addListener((OnRefreshListener) this);
        StrangerMusicManager.addListener(this);
        refreshConnectionState();
        // Until application data is ready, this resume registers no messageManager listeners and
        // does not resolve the thread.
        if (application.isDataReady()) {
            messageManager.addListener((MessageEventListener) this);
            messageManager.addListener((StringBoolListener) this);
            // The thread is looked up by id only once. loadThreadName needs it, so the order of
            // these two calls matters.
            if (thread == null) {
                thread = messageManager.findThreadById(threadId);
                loadThreadName();
            }
            if (!actionHandler.isInitialized()) {
                loadThreadData();
            }
            // A forward that was still pending when the screen left is sent now that the screen is
            // active again.
            if (pendingMessage2 != null && pendingMessage2.isPendingForward()) {
                forwardMessage(pendingMessage2);
            }

            updateInputState();
            if (messageArray != null)
                restoreSavedMessages();
        }
        resetPopupPosition();
        keyboardController.resume();
        if (threadType != 3)
            initLastSeen();
        application.refreshAppState();
        applyItemVisibility(null, false);
        updateBottomState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", threadId);
        outState.putInt("THREAD_IS_GROUP", threadType);
        // pendingMessage2 and messageArray are stored as Serializable. Both may be null.
        outState.putSerializable("reeng_message", pendingMessage2);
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
            showPinnedMessage();
            thread.setPinned(false);
        }
        activity.setThreadFragment(this);
    }

    @Override
    public void onStop() {
        Logger.d(TAG, "onStop");
        super.onStop();
        DialogHelper.getInstance().dismissDialogs();
        DialogHelper.getInstance().clearDialogs();
        cancelPendingWork();
        // Example: stored "hi" and typed "hi" skips the save. Stored null and typed "" also skips.
        // Stored "hi" and typed "" saves an empty draft, which clears it.
        String draftStore = EmoticonRepository.toPlainText(inputEditText.getText()).trim();
        // save the draft only when it differs from the one already stored
        if ((!TextUtils.isEmpty(actionSource) || !TextUtils.isEmpty(draftStore))
                && (TextUtils.isEmpty(actionSource) || !actionSource.equals(draftStore))) {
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
        if (threadAdapter != null) threadAdapter.release();
    }

    @Override
    public void onRosterChange() {
        // The roster callback may arrive off the main thread, so view updates are posted to the UI
        // thread. Type 0 refreshes the action bar; all other types refresh the adapter.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (threadType == 0) {
                    Logger.i(TAG, "onRosterChange");
                    refreshActionBar((String) null);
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
        keyboardController.reset();
        stopPendingMedia();
    }

    public boolean isContentFullyShown() {
        return keyboardController != null && keyboardController.isPanelShowing();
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
            ContactInfo2 strangerInfo = thread.getStrangerInfo();
            // -1 means messageManager had no index, so contactManager is asked next.
            messageIndex = messageManager.getMessageIndex(contact, nonContact);
            if (messageIndex == -1) {
                messageIndex = contactManager.getMessageIndex(contact, nonContact);
            }
            if (contact != null) {
                avatarPath = avatarLoader.getAvatarUrl(contact.getLastChangeAvatar(),
                        contact.getJidNumber(), imageSize);
                avatarLoader.setAvatar(avatarView, nameText, contact, imageSize);

                String iconState = contact.getStatus();
                // hasNoMoreMessages is only ever set to true in this method. The stranger branch
                // below reads it, so the flag stays set across later calls.
                if (contact.isRequestPending()) {
                    hasNoMoreMessages = true;
                    if (iconState != null && iconState.length() > 0) {
                        contentText.setEmoticon(application, iconState, iconState.hashCode(), iconState);
                        contentText.setVisibility(View.VISIBLE);
                    } else {
                        contentText.setText("");
                        contentText.setVisibility(View.GONE);
                    }
                    secondaryContainer.setVisibility(View.VISIBLE);
                } else if (!contact.isRemoved()) {
                    secondaryContainer.setVisibility(View.GONE);
                    emptyView3.setVisibility(View.GONE);
                } else {
                    secondaryContainer.setVisibility(View.GONE);
                    emptyView3.setVisibility(View.GONE);
                }
            } else {
                boolean isStranger = thread.isStranger();
                if (isStranger) {
                    if (strangerInfo != null) {
                        avatarLoader.setAvatar(avatarView, nameText, strangerInfo, strangerInfo.getName(), null, null, imageSize);
                        avatarPath = application.getAvatarBusiness().getAvatarUrl(strangerInfo.getAvatarPath(), contactNumber, imageSize);
                        Logger.i(TAG, "stranger != null urlAvatarTmp = " + avatarPath);
                    } else {
                        avatarLoader.setAvatar(avatarView, nameText, contactNumber, imageSize);
                    }
                    if (hasNoMoreMessages) {
                        secondaryContainer.setVisibility(View.VISIBLE);
                        emptyView3.setVisibility(View.VISIBLE);
                    } else {
                        secondaryContainer.setVisibility(View.GONE);
                        emptyView3.setVisibility(View.GONE);
                    }
                } else {
                    if (nonContact != null) {
                        avatarLoader.setAvatar(avatarView, nameText, nonContact.getJidNumber(),
                                imageSize);
                        avatarPath = avatarLoader.getAvatarUrl(nonContact.getLastChangeAvatar(),
                                nonContact.getJidNumber(), imageSize);
                        Logger.i(TAG, "mNonContact != null urlAvatarTmp = " + avatarPath);
                    } else {
                        avatarLoader.setAvatar(avatarView, nameText, contactNumber, imageSize);
                        secondaryContainer.setVisibility(View.GONE);
                        emptyView3.setVisibility(View.GONE);
                    }
                }
                // Runs after the stranger and non-stranger branches. When nonContact is present,
                // its state overrides the visibility they set. State 1 shows both panels.
                if (nonContact != null) {
                    String status = nonContact.getStatus();
                    int isRequest = nonContact.getState();
                    if (isRequest == 1) {
                        hasNoMoreMessages = true;
                        secondaryContainer.setVisibility(View.VISIBLE);
                        emptyView3.setVisibility(View.VISIBLE);
                        if (status != null && status.length() > 0) {
                            contentText.setEmoticon(application, status, status.hashCode(), status);
                            contentText.setVisibility(View.VISIBLE);
                        } else {
                            contentText.setText("");
                            contentText.setVisibility(View.GONE);
                        }
                    } else if (!nonContact.isRemoved()) {
                        emptyView3.setVisibility(View.GONE);
                        secondaryContainer.setVisibility(View.GONE);
                    } else {
                        emptyView3.setVisibility(View.GONE);
                        secondaryContainer.setVisibility(View.GONE);
                    }
                } else {
                    emptyView3.setVisibility(View.GONE);
                    secondaryContainer.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(getFriendName())) {
                Logger.d(TAG, "-------------friendName: " + getFriendName());
                statusView.setText(getFriendName());
            } else {
                statusView.setText("");
            }
            Logger.d(TAG, "thread loadmore: " + thread.isLoadMore());
            // Only when the thread has no load-more does isPaused decide whether the secondary
            // panel shows.
            if (!thread.isLoadMore()) {
                if (isPaused) {
                    secondaryContainer.setVisibility(View.VISIBLE);
                } else {
                    secondaryContainer.setVisibility(View.GONE);
                }
            }
            updateTypingState();
            charCountView.setVisibility(View.VISIBLE);
        } else if (threadType == 1) {
            messageIndex = -1;
            secondaryContainer.setVisibility(View.GONE);
            introGroupLayout.setVisibility(View.VISIBLE);
            // A null or empty message list sets isPaused, which keeps the intro visible. This
            // method never clears it.
            if (messages == null || messages.isEmpty()) {
                isPaused = true;
            }
            if (thread.isLoadMore()) {
                introGroupLayout.setVisibility(View.VISIBLE);
            } else if (isPaused) {
                introGroupLayout.setVisibility(View.VISIBLE);
            } else {
                introGroupLayout.setVisibility(View.GONE);
            }
            charCountView.setVisibility(View.GONE);
        } else {
            messageIndex = -1;
            secondaryContainer.setVisibility(View.GONE);
            introGroupLayout.setVisibility(View.GONE);
            charCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the confirm dialog was shown. With no network, or for any case other
     * than a type 3 room with follows == 1, nothing is shown and false is returned.
     */
    public boolean showExitRoomDialog() {
        if (!NetworkUtils.isNetworkAvailable(application))
            return false;
        if (threadType == 3 && officerAccount != null && officerAccount.getFollows() == 1) {
            ConfirmDialog mConfirmDialog = new ConfirmDialog(activity, true);
            mConfirmDialog.setTitle(resources.getString(R.string.exit));
            mConfirmDialog.setMessage(resources.getString(R.string.msg_exit_room_star));
            mConfirmDialog.setNegativeText(resources.getString(R.string.no));
            mConfirmDialog.setPositiveText(resources.getString(R.string.yes));
            // Negative action: with an account, shows a loading dialog and sends the unfollow with
            // this fragment as the failure listener. Without one, it just goes back.
            mConfirmDialog.setNegativeListener(new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    if (officerAccount != null) {
                        activity.showLoadingDialog(
                                resources
                                        .getString(R.string.loading), "");
                        OfficialFollowHelper.getInstance(application)
                                .unfollow(officerAccount.getServerId(),
                                        ThreadDetailFragment.this);
                    } else {
                        activity.goBack();
                    }
                }
            });
            mConfirmDialog
                    .setPositiveListener(new ResultCallback2<Object>() {
                        @Override
                        public void onResult(Object data) {
                            if (officerAccount != null) {
                                officerAccount.setFollows(2);
                                actionHandler2.updateOfficerAccount(officerAccount);
                                Logger.d(TAG, "updateOfficerAccount: " + officerAccount.toString());
                            }
                            activity.goBack();
                        }
                    });
            mConfirmDialog.show();
            return true;
        }
        return false;
    }

    public void reloadMessageList() {
        if (keyboardController != null) {
            keyboardController.refresh();
        }
    }

    /**
     * Builds a fresh ShareVideoMessage from the old one. Type 1 threads address it to the thread's
     * server id; all others use contactNumber.
     */
    private void resendMessage(ChatMessage message) {
        ChatMessage chatMessage;
        if (threadType == 1) {
            chatMessage = new ShareVideoMessage(thread, myNumber,
                    thread.getServerId(), message.getContent(), message.getFilePath(), message.getFileName(),
                    message.getSize(), message.getThumbnailPath(), message.getVideoUrl());
        } else {
            chatMessage = new ShareVideoMessage(thread, myNumber, contactNumber,
                    message.getContent(), message.getFilePath(), message.getFileName(), message.getSize(),
                    message.getThumbnailPath(), message.getVideoUrl());
        }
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
        if (messageManager.canSendMessage(thread, threadType, chatMessage)) {
            chatMessage.setMessageIndex(messageIndex);
            messageManager.sendMessage(chatMessage, thread);
            notifyChangeAndSetSelection();
        }
    }

    /**
     * Same rules as resendMessage, for a VoicemailMessage.
     */
    private void resendOtherMessage(ChatMessage oldMessage) {
        ChatMessage message;
        if (threadType == 1) {
            message = new VoicemailMessage(thread, myNumber,
                    thread.getServerId(), oldMessage.getContent(),
                    oldMessage.getFilePath(), oldMessage.getFileName());
        } else {
            message = new VoicemailMessage(thread, myNumber, contactNumber,
                    oldMessage.getContent(), oldMessage.getFilePath(),
                    oldMessage.getFileName());
        }
        message.setStatus(1);
        if (TextUtils.isEmpty(oldMessage.getFileId()))
            if (oldMessage.getFileIdNumber() == -1)
                message.setFileId(oldMessage.getFileId());
            else
                message.setFileId(String.valueOf(oldMessage.getFileIdNumber()));
        else
            message.setFileId(oldMessage.getFileId());
        message.setDirectLink(oldMessage.getDirectLink());

        if (messageManager.canSendMessage(thread, threadType, message)) {
            message.setMessageIndex(messageIndex);
            messageManager.sendMessage(message, thread);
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
}
