package com.jalrolix.mocha.fragment.message;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import api.request.DataListener;
import app.call.AccountManager2;
import app.call.CallEventHandler;
import app.call.ConfigListenerHost;
import app.call.MessageBusiness;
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
import app.menu.LinkHelper;
import c.g.b.menu.Logger;
import app.menu.SongInfoView;
import app.model.message.MessageConstants;
import app.player.ActivityHelper;
import app.player.MusicPlayer;
import app.view.ViewHelper;

import com.obritec.sdk.BplusSdk;
import com.obritec.sdk.ResultListener;
import com.google.gson.Gson;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.adapter.GridAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.ShareVideoMessage;
import com.jalrolix.mocha.database.model.message.VoiceStickerMessage;
import com.jalrolix.mocha.database.model.message.VoicemailMessage;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.DialogManager;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.action.PollHelper;
import com.jalrolix.mocha.helper.action.ShareSender;
import com.jalrolix.mocha.helper.messaging.LixiSender;
import com.jalrolix.mocha.helper.messaging.TypingManager;
import com.jalrolix.mocha.helper.video.VideoTask;
import com.jalrolix.mocha.module.u_point.dialog.OtpListener;
import com.jalrolix.mocha.module.u_point.dialog.UpointOtpDialog;
import com.jalrolix.mocha.ui.ChatKeyboardController;
import com.jalrolix.mocha.ui.ConfirmableView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.OpenGiftDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;

/**
 * Chat thread screen. It sends files, voicemail, video and stickers into the current thread and
 * handles media, lixi, poll and player callbacks for it. The thread is resolved lazily from
 * threadId.
 */
public class ThreadDetailFragment extends Fragment implements
        GridAdapter.GridListener, MediaPickerListener, MessageEventListener,
        OnRequestFailureListener, OnViewObjectListener, FeedItemListener, ConversationListener, TabListener, StringBoolListener, OnRefreshListener, ListActionCallback, ScrollEdgeListener,
        ForceRefreshListener, IntChangeListener, MusicPlayer.PlayerListener, OnBackPressedListener,
        NetworkUtils.NetworkCallback, StrangerMusicManager.SessionListener, SongInfoView.Listener, CallEventHandler.EventListener, View.OnClickListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, TypingManager.TypingListener, MediaPlayer.OnErrorListener,
        TagMocha.OnClickTag, ConfigListenerHost.CallEventData, ContactNameResolver.NameListener, ContactNameResolver.ResolveCallback, ConfirmableView.Listener {
    public static final String TAG = ThreadDetailFragment.class.getSimpleName();

    private String contactNumber;
    private String avatarPath;
    private ProgressLoading loadingView;
    private View toolbarView;
    private ChatMessage pendingMessage;
    private ChatKeyboardController keyboardController;
    private VideoView videoView;
    private String draftText;
    private int threadId;
    private int threadType;
    private ImageView ivScreenshot;
    private int threadMode;
    private ImageView bgAvatarImage;
    private int mediaHeight;
    private ImageView oneToOneLockIcon;
    private CircleImageView adminAvatar;
    private TextView titleTextView;
    private ViewHelper viewHelper;
    private CircleImageView screenshotAvatar;
    private CircleImageView replyAvatar;
    private ImageView albumArtView;
    private TextView lbAdmin;
    private TextView lbScreenshot;
    private TextView lbReply;
    private View layoutAdmin;
    private View headerView;
    private View layoutScreenshot;
    private View fakeHeaderView;
    private View layoutReply;
    private View connectivityLayout;
    private View emptyLayout;
    private StrangerMusicManager musicManager;
    private View anchorView;
    private SongInfoView audioPlayerView;
    private int playbackPosition;
    private SharedPreferences preferences;
    private ChatEventListener listener;
    private View emptyView3;
    private OnRequestFailureListener requestFailureListener;
    private int oldNumMessages;
    private ThreadModel thread;
    private ApplicationController application;
    private MessageBusiness messageManager;
    private StickerManager stickerCollectionManager;
    private AccountManager2 threadManager;
    private ImageView btnMedia;
    private boolean isDraftLoaded;
    private ActivityHelper mediaManager;
    private boolean hasPendingMessage2;
    private CallEventHandler actionHandler2;
    private ChatActivity activity;
    private Resources res;
    /**
     * The copy-on-write list lets removals happen without disturbing iterations already in
     * progress.
     */
    private CopyOnWriteArrayList<ChatMessage> messages;
    private MultiLineEdittextTag inputEditText;
    private Handler handler;
    private ShareVideoMessage fileMessage;
    private TextView txtNumMessages;
    private String myNumber;
    private boolean gsmMode = false;
    private boolean autoScroll = false;
    private boolean isPaused = false;
    boolean isLoadingMore = false;
    private boolean isLoadingSong = false;
    private boolean isWaitingForRoom = false;
    /**
     * -1 means no index is set yet; it is copied into sent stickers as their position.
     */
    private int messageIndex = -1;
    public boolean isMuted = false;

    @Override
    public void onMediaLongClick(ChatMessage message, MediaModel media) {
        // The loading dialog is hidden on both the error and success callbacks. Only success
        // refreshes the list.
        activity.showLoadingDialog(null, R.string.waiting);
        ShareSender.getInstance(application).share(thread, message, message.getSender(), message.getPacketId(), media,
                new ShareSender.SendListener() {
            @Override
            public void onError(String errorMessage) {
                activity.hideLoadingDialog();
                activity.showMessage(errorMessage, 1);
            }

            @Override
            public void onResponse() {
                activity.hideLoadingDialog();
                activity.showToast(R.string.request_success);
                refreshMessageAdapter();
            }
        });
    }

    @Override
    public void onPlayAudioClick(ChatMessage message) {
        // Only media type 4 opens the anchored audio dialog, and the keyboard is hidden first so
        // it does not cover it.
        if (message.getMediaType() == 4) {
            KeyboardHelper.hideKeyboard(inputEditText, activity);
            DialogManager.getInstance().show(anchorView, message.getFilePath());
        }
    }

    @Override
    public void onVideoClick(ChatMessage message, boolean autoVideo) {
        // Video is refused only when video is disabled in config and the stranger exception does
        // not apply. A type-3 thread can still play video while the stranger feature is enabled,
        // even with video disabled.
        if (!application.getConfigBusiness().isVideoEnabled()
                && (!application.getAccountBusiness().isStrangerEnabled() || threadType != 3)) {
            activity.showToast(R.string.e666_not_support_function);
            return;
        }
        // Gson returns null for a null or empty JSON string, so a message without media JSON ends
        // here with the unsupported toast.
        MediaModel media = new Gson().fromJson(message.getMediaJson(), MediaModel.class);
        if (media == null) {
            activity.showToast(R.string.e666_not_support_function);
            return;
        }
        musicManager.confirmLeaveMusic(activity, new ResultCallback2<Object>() {
            @Override
            public void onResult(Object result) {
                musicManager.stopMusic();
                if (application.getPlayMusicController().isPlaying()) {
                    application.getPlayMusicController().stopMusic();
                }
                // The result is cast straight to MediaModel, so confirmLeaveMusic must hand back a
                // MediaModel or this throws ClassCastException.
                MediaModel clickedMedia = (MediaModel) result;
                // Clicking the media already shown in the visible toolbar resumes that inline
                // video instead of starting new playback. Any other media goes to
                // startMusicPlayback from position 0.
                if (toolbarView.getVisibility() == View.VISIBLE && clickedMedia.getId().equals(thread.getLastMedia().getId())) {
                    // Resume only on an automatic request, while not waiting for a room, with an
                    // existing view that is not already playing and with isLoadingMore set. Any
                    // other combination just tells the user the video is already being watched.
                    if (autoVideo && !isWaitingForRoom && videoView != null && isLoadingMore && !videoView.isPlaying()) {
                        // With isLoadingSong set, the album art is hidden and the view seeks to
                        // the saved playbackPosition before start(), so playback continues where
                        // it stopped. The flag is cleared after start so a later resume does not
                        // seek again.
                        if (isLoadingSong) {
                            albumArtView.setVisibility(View.GONE);
                            videoView.seekTo(playbackPosition);
                        }
                        videoView.start();
                        isLoadingSong = false;
                        setPlayPauseIcon(true);
                        cancelPendingVideoUpdate();
                        resumeVideoState();
                    } else {
                        activity.showToast(R.string.text_watching_video);
                    }
                } else {
                    startMusicPlayback(clickedMedia, 0);
                }
            }
        }, media);
    }

    @Override
    public void onMessageAction(ChatMessage message, boolean isLixi) {
        // Message actions from this screen always pass the receiver and action mode 2.
        listener.onMessageAction(thread, message, message.getReceiver(), 2, isLixi);
    }

    private void sendFileMessage(String realPath, String fileName, String fileType) {
        if (thread == null) {
            thread = messageManager.findThreadById(threadId);
        }
        // The thread is looked up again by threadId when the field is null. The send stops if the
        // thread still fails the validity check.
        if (messageManager.isThreadInvalid(activity, thread))//check truong hop thread dang null
            return;
        // The raw extension is normalised to the MessageConstants file type name before sending.
        fileType = MessageConstants.FileType.fromExtension(fileType).toString();
        messageManager.sendFileMessage(activity, thread, realPath, fileType, fileName);
        notifyChangeAndSetSelection();
        activity.trackEvent(threadMode, R.string.ga_action_send_message, R.string.send_file);
    }

    @Override
    public void onLinkClick(ChatMessage message, String link) {
        LinkHelper.openLink(application, activity, link);
    }

    @Override
    public void onLixiClick(ChatMessage message) {
        if (application.getConfigBusiness().isLixiEnabled()) {
            // Only lixi state 0 goes through the registration check and the open request. Any
            // other state goes straight to sharing.
            if (message.getLixiState() == 0) {
                // Every path below hides this loading dialog: opened, open error, not registered
                // and check error.
                activity.showLoadingDialog("", R.string.loadding_data);
                LixiSender.RegisterCheckListener callback = new LixiSender.RegisterCheckListener() {
                    @Override
                    public void onChecked(boolean isRegistered) {
                        if (isRegistered) {
                            LixiSender.getInstance(application).openLixi(message.getLixiRequestId(), new LixiSender.OpenLixiListener() {
                                @Override
                                public void onOpened(long lixiId) {
                                    activity.hideLoadingDialog();
                                    // The lixi id and open state are saved to the database before
                                    // the adapter refresh, so the list redraws with the opened
                                    // state.
                                    message.setLixiId(String.valueOf(lixiId));
                                    message.setOpenState(1);
                                    messageManager.updateMessage(message);
                                    refreshMessageAdapter();
                                    LixiSender.getInstance(application).shareLixi(activity, thread,
                                            message, new OpenGiftDialog.ShareCallback() {
                                                @Override
                                                public void onShare(Bitmap bitmap) {
                                                    activity.shareImage(bitmap,
                                                            res.getString(R.string.ga_facebook_label_share_lixi));
                                                    stopPlaybackAndCleanup();
                                                }
                                            });
                                }

                                @Override
                                public void onOpenError(int errorCode, String desc) {
                                    activity.hideLoadingDialog();
                                    // Error code -1 shows the generic undefined-error toast; any
                                    // other code shows desc as given.
                                    if (errorCode == -1) {
                                        activity.showToast(R.string.e601_error_but_undefined);
                                    } else {
                                        activity.showErrorMessage(desc);
                                    }
                                }
                            });
                        } else {
                            activity.hideLoadingDialog();
                            ConfirmDialog confirmDialog = new ConfirmDialog(activity, true);
                            confirmDialog.setTitleText(null);
                            confirmDialog.setMessageText(res.getString(R.string.bplus_msg_register_open));
                            confirmDialog.setNegativeLabel(res.getString(R.string.non_skip));
                            confirmDialog.setPositiveLabel(res.getString(R.string.non_register));
                            confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
                                @Override
                                public void onResult(Object result) {
                                    BplusSdk.register(activity, new ResultListener<String>() {
                                        @Override
                                        public void success(String s) {
                                            Logger.info(TAG, "BplusSdk.register success - s: " + s);
                                            activity.showToast(R.string.onmedia_action_success);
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
                        activity.hideLoadingDialog();
                        activity.showToast(R.string.e601_error_but_undefined);
                    }
                };
                LixiSender.getInstance(application).checkRegistered(activity, callback);
            } else {
                LixiSender.getInstance(application).shareLixi(activity, thread, message,
                        new OpenGiftDialog.ShareCallback() {
                            @Override
                            public void onShare(Bitmap bitmap) {
                                activity.shareImage(bitmap,
                                        res.getString(R.string.ga_facebook_label_share_lixi));
                                stopPlaybackAndCleanup();
                            }
                        });
            }

        } else {
            activity.showToast(R.string.e666_not_support_function);
        }
    }

    private void sendVoiceMailMessage(String audioPath, String audioName, int duration) {
        if (thread == null) {
            thread = messageManager.findThreadById(threadId);
        }
        if (messageManager.isThreadInvalid(activity, thread))//check truong hop thread dang null
            return;
        // The threadType field is refreshed from the thread here, and other handlers read it
        // later.
        threadType = thread.getThreadType();
        // Voicemail is never sent in type-3 threads, and the sender gets no feedback.
        if (threadType == 3) {
            return;
        }
        String senderName = messageManager.getSenderName(thread, activity);
        // Without a sender name no message is built.
        if (TextUtils.isEmpty(senderName)) {
            return;
        }
        ChatMessage message = new VoicemailMessage(thread, myNumber, senderName, audioPath, duration, audioName);
        message.setReadState(1);
        boolean send = messageManager.insertMessage(thread, threadType, message);
        // Upload and tracking run only when the local insert succeeded, so a failed insert never
        // uploads a file.
        if (send) {
            application.getCallManager().uploadFile(message);
            notifyChangeAndSetSelection();
            activity.trackEvent(threadMode, R.string.ga_action_send_message, R.string.send_voicemail);
        }
    }

    public void setGsmMode(boolean status, boolean autoScroll) {
        gsmMode = status;
        this.autoScroll = autoScroll;
        // Before the keyboard controller exists, the mode is only stored and logged; it is not
        // pushed to the keyboard.
        if (keyboardController != null) {
            keyboardController.updateGsmMode(gsmMode, threadType);
        } else {
            Logger.debug(TAG, "onGsmModeChangeListener mKeyboardController = null");
        }
        if (gsmMode)
            Logger.info(TAG, "chua lam gi");
    }

    private void sendVideoMessage(String videoPath, String fileName, int duration, int fileSize, VideoTask task) {
        if (thread == null) {
            thread = messageManager.findThreadById(threadId);
        }
        if (messageManager.isThreadInvalid(activity, thread)) {
            return;
        }
        threadType = thread.getThreadType();
        // Video can be sent to every thread type except 2 and 3; those two get the not-supported
        // message.
        if (threadType != 3 && threadType != 2) {
            if (TextUtils.isEmpty(messageManager.getSenderName(thread, activity))) {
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
            if (messageManager.insertMessage(thread, threadType, fileMessage)) {
                fileMessage.setVideoTask(task);
                application.getCallManager().uploadFile(fileMessage);
                notifyChangeAndSetSelection();
            }
            return;
        }
        activity.showMessage(activity.getString(R.string.not_support), 0);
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
        if (messageManager.isThreadInvalid(activity, thread))//check truong hop thread dang null
            return;
        threadType = thread.getThreadType();
        String senderName = messageManager.getSenderName(thread, activity);
        if (TextUtils.isEmpty(senderName)) {
            return;
        }
        VoiceStickerMessage message = new VoiceStickerMessage(thread, myNumber, senderName, cateId, stickerId);
        boolean send = messageManager.insertMessage(thread, threadType, message);
        if (send) {
            // The sticker takes messageIndex as its position (-1 until set) before the list is
            // notified. It is sent over XMPP only after the local insert succeeds.
            message.setPosition(messageIndex);
            notifyChangeAndSetSelection();
            messageManager.sendXmppMessage(message, thread);
            sendVoiceSticker(message);
            // The keyboard's recent stickers are rebuilt only when addRecentSticker reports a
            // change. The keyboard controller may not exist yet.
            boolean needUpdate = stickerCollectionManager.addRecentSticker(stickerId, cateId);
            if (needUpdate) {
                if (keyboardController != null)
                    keyboardController.updateRecentStickers(stickerCollectionManager.getRecentStickers());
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
                if (toolbarView.getVisibility() != View.GONE) {
                    resetVideoPlayer();
                }
                if (audioPlayerView != null) {
                    audioPlayerView.setSong(application.getPlayMusicController().getCurrentSong());
                    updatePlayerView();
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
                if (audioPlayerView != null) {
                    updatePlayerView();
                }
            }
        });
    }

    private void showPollDialog(ChatMessage message, String type) {
        UpointOtpDialog dialog = new UpointOtpDialog();
        // The receiver name stays empty when no thread is loaded.
        String name = thread != null ? ApplicationController.getInstance().getMessageManager().getFriendName(
                message.getSender(), message.getSenderName(), thread.getThreadName()) : "";
        dialog.setReceiverName(name);
        dialog.setMessage(message);
        dialog.setListener(new OtpListener() {
            @Override
            public void onConfirm(String otp) {
                // An empty OTP is ignored and the dialog stays open. Since the dialog is not
                // cancelable, only confirm or cancel closes it.
                if (TextUtils.isEmpty(otp)) {
                    return;
                }
                submitUpointCode(type, otp, message);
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
        if (threadDetail != null && threadDetail.getThreadType() == 1 && threadDetail.isPrivate()) {
            // A private group thread (type 1 with isPrivate) sets FLAG_SECURE on the host window,
            // which blocks screenshots and screen recording of this screen. The flag stays on the
            // window until it is cleared, so the else branch below must clear it again when a
            // non-private thread is shown.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            lbAdmin.setText(res.getString(R.string.intro_group_private_admin));
            lbScreenshot.setText(res.getString(R.string.intro_group_private_lock_take_picture));
            lbReply.setText(res.getString(R.string.intro_group_private_lock_reply));
            adminAvatar.setImageResource(R.drawable.ic_group_private_add_member);
            screenshotAvatar.setImageResource(R.drawable.ic_group_private_block_screenshot);
            replyAvatar.setImageResource(R.drawable.ic_group_private_block_reply);
            ivScreenshot.setVisibility(View.GONE);
            bgAvatarImage.setVisibility(View.GONE);
            oneToOneLockIcon.setVisibility(View.GONE);
            layoutAdmin.setEnabled(false);
            layoutScreenshot.setEnabled(false);
            layoutReply.setEnabled(false);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            lbAdmin.setText(TextHelper.toSpanned(res.getString(R.string.intro_group_click_headphone)));
            lbScreenshot.setText(TextHelper.toSpanned(res.getString(R.string.intro_group_reply)));
            lbReply.setText(TextHelper.toSpanned(res.getString(R.string.intro_group_create_vote)));
            ivScreenshot.setVisibility(View.VISIBLE);
            bgAvatarImage.setVisibility(View.VISIBLE);
            oneToOneLockIcon.setVisibility(View.VISIBLE);
            adminAvatar.setImageResource(R.color.bg_stranger_music);
            screenshotAvatar.setImageResource(R.color.bg_button_blue);
            replyAvatar.setImageResource(R.color.bg_mocha);
            layoutAdmin.setEnabled(true);
            layoutScreenshot.setEnabled(true);
            layoutReply.setEnabled(true);
        }
    }

    private void loadMediaHeight(View anchorView) {
        mediaHeight = res.getDimensionPixelSize(R.dimen.detail_media_height);
    }

    private void loadPollResult(final int state, String pollId, final ChatMessage message) {
        activity.showLoadingDialog("", R.string.loading);
        PollHelper.getInstance(application).changePollStatus(thread, pollId, state, new DataListener<Poll>() {

            @Override
            public void onComplete() {
                activity.hideLoadingDialog();
            }

            @Override
            public void onError(String errCode) {
                activity.showToast(R.string.e601_error_but_undefined);
            }

            @Override
            public void onSuccess(String webservicePath, Poll data) throws JSONException {
                // The poll action is built locally as a received type-2 message from our own
                // number, addressed to the thread's server id. It is added and announced through
                // the message manager as if it had arrived.
                PollHelper pollHelper = PollHelper.getInstance(application);
                ChatMessage unPinMsg = new ChatMessage();
                unPinMsg.setSender(application.getAccountBusiness().getMyNumber());
                unPinMsg.setThreadType(2);
                unPinMsg.setReceiver(thread.getServerId());
                unPinMsg.setDirection(MessageConstants.Direction.received);
                unPinMsg.setTime(System.currentTimeMillis());
                unPinMsg.setMessageType(MessageConstants.Type.poll_action);
                unPinMsg.setContent(pollHelper.buildPollActionContent(state,
                        application.getAccountBusiness().getMyNumber(), "", data));
                unPinMsg.setFileId(data.getPollId());
                // State 3 marks the action with size 1. State 0 also clears the pinned message,
                // saves the thread and hides emptyView3. Other states change only the action
                // content.
                if (state == 3) {
                    unPinMsg.setSize(1L);
                } else if (state == 0) {
                    thread.setPinMessage("");
                    messageManager.updateThread(thread);
                    emptyView3.setVisibility(View.GONE);
                }

                application.getMessageManager().addMessageToThread(thread, unPinMsg);
                application.getMessageManager().notifyNewMessage(unPinMsg, thread);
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
        musicManager = application.getChatDataManager();
        musicManager.checkBeforeSendMusic(activity, threadType,
                thread.getSoloNumber(), thread.getThreadName(), new StrangerMusicManager.DialogCallback() {
                    @Override
                    public void onPositive() {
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
                            MediaModel media = pendingMessage.getSongModel(application.getChatDataManager());
                            resendMedia(pendingMessage, media);
                        }
                    }

                    @Override
                    public void onNegative() {
                        if (pendingMessage == null) {
                            if (fromCall) {
                                activity.handleVideoCallAction(1034, threadId);
                            } else {
                                activity.handleCallAction(1034, threadId);
                            }
                        } else {
                            MediaModel media = pendingMessage.getSongModel(application.getChatDataManager());
                            // The message is taken out of the in-memory list and deleted from the
                            // thread before the adapter refresh, so the list never shows a deleted
                            // row. The share is sent again afterwards with the last argument
                            // false.
                            messages.remove(pendingMessage);
                            messageManager.deleteMessage(thread, pendingMessage);
                            refreshMessageAdapter();
                            messageManager.sendShareMusic(thread,
                                    media, activity, false);
                        }
                    }
                });
    }

    @Override
    public void onVoicemailRecorded(String audioPath, int duration, String audioName) {
        sendVoiceMailMessage(audioPath, audioName, duration);
    }
}
