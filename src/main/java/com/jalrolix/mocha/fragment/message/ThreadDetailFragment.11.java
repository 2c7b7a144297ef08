package com.jalrolix.mocha.fragment.message;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import app.call.AppSettings;
import app.call.AvatarLoader;
import app.call.ConfigListenerHost;
import app.call.ConfigStore;
import app.call.MessageActionHandler;
import app.call.MessageBusiness;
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
import c.g.b.menu.Logger;
import app.menu.MenuHelper;
import app.model.message.MessageConstants;
import app.notification.NotificationHelper;
import app.player.ActivityHelper;
import app.player.MusicPlayer;
import com.bumptech.glide.Glide;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.adapter.GridAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.KeyguardGoneReceiver;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.DocumentItem;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.NotificationData;
import com.jalrolix.mocha.database.model.message.ReplyMessage;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.SavedMessageHelper;
import com.jalrolix.mocha.helper.TagHelper;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.action.ActionHelper;
import com.jalrolix.mocha.helper.action.ReportHelper;
import com.jalrolix.mocha.helper.messaging.MusicInviteManager;
import com.jalrolix.mocha.helper.messaging.TypingManager;
import com.jalrolix.mocha.helper.model.MessageOptions;
import com.jalrolix.mocha.helper.voicemail.VoicemailPlayer;
import com.jalrolix.mocha.module.keeng.widget.floatingView.MusicFloatingView;
import com.jalrolix.mocha.module.newdetails.utils.ToastUtils;
import com.jalrolix.mocha.module.share.ShareContentBusiness;
import com.jalrolix.mocha.ui.ChatKeyboardController;
import com.jalrolix.mocha.ui.ItemMenuPopup;
import com.jalrolix.mocha.ui.LoadingDialog;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.tabvideo.service.VideoService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadDetailFragment extends Fragment implements GridAdapter.GridListener, MediaPickerListener, MessageEventListener, OnRequestFailureListener, OnViewObjectListener, FeedItemListener, ConversationListener, TabListener, StringBoolListener, OnRefreshListener, ListActionCallback, ScrollEdgeListener, ForceRefreshListener, IntChangeListener, MusicPlayer.PlayerListener, OnBackPressedListener, NetworkUtils.NetworkListener, StrangerMusicManager.SessionListener, MenuHelper.MenuListener, MessageActionHandler.ActionListener, View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, TypingManager.TypingListener, MediaPlayer.OnErrorListener, TagMocha.OnClickTag, ConfigListenerHost.CallEventData, ContactNameResolver.NameListener, ContactNameResolver.ListListener, ItemMenuPopup.Callback {
    public static final String TAG = ThreadDetailFragment.class.getSimpleName();
    private static int RETRY_TIMEOUT_MS = 2000;

    private boolean isPaused = false;
    private View actionBarLayout;
    private ActivityHelper mediaManager;
    private LoadingDialog loadingDialog;
    private ApplicationController application;
    private MessageBusiness messageManager;
    private String currentKeyword;
    private ChatActionListener listener;
    private OnRequestFailureListener requestFailureListener;
    private ThreadModel thread;
    private OfficialPage officerAccount;
    private AppSettings accountInfo;
    private String contactNumber;
    private String myNumber;
    private String actionSource;
    private StickerManager stickerCollectionManager;
    private ConfigStore contactManager;
    private String contactName;
    private int unreadCount;
    private BaseHelper shareHelper;
    private ScreenStateManager actionHandler;
    private Resources resources;
    private boolean isReadPending = false;
    private boolean isSettingChanged = false;
    /**
     * Copy-on-write, so code iterating the list keeps its own snapshot while a delete removes an
     * item.
     */
    private CopyOnWriteArrayList<ChatMessage> messages;
    private ChatActivity activity;
    private LinearLayout alertStrangerBlockView;
    private MessageActionHandler actionHandler2;
    private int threadId;
    private int threadMode;
    private int threadType;
    private int savedPosition;
    private AvatarLoader avatarLoader;
    private NotificationHelper imageLoader;
    private VoicemailPlayer fileOpener;
    public boolean isMuted = false;
    private int messageIndex = -1;
    private View emptyView;

    private ChatKeyboardController keyboardController;
    private View emptyView3;
    private View sendBar;
    private View recordView;
    private TextView actionBarTitle;
    private TextView actionBarStatusText;

    private View bottomPanel;
    private TextView nameView;
    private ImageView albumArtView;
    private ImageView ivLinkPreview;
    private ImageView avatarImage;
    private ImageView avatarBackground;
    private TextView durationText;
    private TextView durationView;
    private ProgressBar loadingProgress;
    private ProgressLoading loadingView2;
    private VideoView videoView;

    private SharedPreferences preferences;
    private String displayName;
    private Handler handler2;
    private StrangerMusicManager musicManager;
    private String avatarPath;
    private String contactName2;
    private boolean isWaitingForRoom = false;
    private boolean isLoadingSong = false;
    private int retryAttempts = 0;
    private KeyguardGoneReceiver keyguardReceiver;
    private CountDownTimer countDownTimer;
    private int playbackPosition;

    /**
     * Report results are only logged. Any user feedback comes from the caller, not from here.
     */
    private MessageActionHandler.ReportCallback reportRoomListener = new MessageActionHandler.ReportCallback() {
        @Override
        public void onFailure(int errorCode) {
            Logger.info(TAG, "requestReportRoomListener -fail " + errorCode);
        }

        @Override
        public void onResponse() {
            Logger.info(TAG, "requestReportRoomListener -ok ");
        }
    };

    @Override
    public void onViewItemAction(View view, Object entry, int action) {
        switch (action) {
            case 147:
                showSenderInfo((ChatMessage) entry);
                break;
            case 148:
                messageManager.sendMessageWithFilter((ChatMessage) entry, currentKeyword, threadType);
                break;
            case 237:
                ThreadModel threadSieuHai1 = application.getMessageBusiness().getThreadById((String) entry);
                application.getThreadNavigator().openThread(threadSieuHai1, activity, false, false, true);
                break;
            case 238:
                ThreadModel threadSieuHai = application.getMessageBusiness().getThreadById((String) entry);
                application.getThreadNavigator().openThread(threadSieuHai, activity, true, false, true);
                break;
            case 243:
                // Failures while sharing are logged and swallowed. Message types other than text
                // and image do nothing.
                try {
                    ChatMessage msg3 = (ChatMessage) entry;
                    if (msg3.getType() == MessageConstants.MessageType.text) {
                        ArrayList<TagMocha> list2 = msg3.getTags();
                        String content2 = TagHelper.buildText(msg3.getContent(), list2, application);
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, content2);
                        sharingIntent.setType("text/plain");
                        startActivity(sharingIntent);
                    } else if (msg3.getType() == MessageConstants.MessageType.image) {
                        File f = new File(msg3.getFilePath());
                        // The image is shared only when its path is non-empty and the file still
                        // exists on disk. Otherwise a generic error toast is shown.
                        if (!TextUtils.isEmpty(msg3.getFilePath()) && f.exists()) {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");
                            Uri uri = FileUtils.getFileUri(application, f);
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(share, resources.getString(R.string.share)));
                        } else {
                            activity.showToast(R.string.e601_error_but_undefined);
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
                    activity.showToast(R.string.toast_pin_message_only_admin);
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
                TextHelper.copyText(activity, (String) entry);
                break;
            case 109:
                ThreadModel threadOfficerMenu = messageManager.getThreadById((String) entry);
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
                messageManager.saveMessage(messageRecall, thread);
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
                activity.showDialog(null, resources.getString(R.string.waiting));
                // The waiting dialog stays up until the share call reports back. Both success and
                // error hide it and show the returned text.
                ActionHelper.shareSieuHai(application, (String) entry, new ActionHelper.ShareResultCallback() {
                    @Override
                    public void onError(String result) {
                        activity.hideLoading();
                        activity.showMessage(result, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onSuccess(String result) {
                        activity.hideLoading();
                        activity.showMessage(result, Toast.LENGTH_LONG);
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
                listener.onMessageSend(thread, null, null, 1, false);
                break;
            case 250:
                activity.showToast(R.string.msg_block_forward_message);
                break;
            case 616:
                // Saving is refused only for group threads when threadType is 1.
                if (threadType == 1 && thread.isGroupMode()) {
                    activity.showSnackbar(getString(R.string.save_message_not_support));
                    break;
                }
                SavedMessageHelper.getInstance(application).save(getContext(), (ChatMessage) entry, thread, contactManager, avatarLoader, threadType, contactNumber, myNumber, officerAccount);
                activity.showSnackbar(getString(R.string.setting_note_message_success));
                break;
            case 643:
                ActionHelper.confirmFakemo(application, activity, thread, (ChatMessage) entry);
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
                TextHelper.copyText(activity, content);
                break;
            case 115:
                Logger.info(TAG, "Delete Message");
                ChatMessage msg = (ChatMessage) entry;
                // Deletion order: side resources tied to the message are released first, then it
                // is removed from the in-memory list and from storage, and only then is the
                // adapter refreshed.
                if (msg.getType() == MessageConstants.MessageType.voicemail) {
                    fileOpener.stopPlayback(true);
                }
                if (msg.getType() == MessageConstants.MessageType.inviteShareMusic && msg.getSubType() == 4) {//bai hat tu may
                    MusicInviteManager.getInstance(application).removeShareInvite(msg);
                }
                if (msg.getType() == MessageConstants.MessageType.shareVideo) {
                    application.getCallManager().removeShareVideo(msg);
                }
                if (msg.getType() == MessageConstants.MessageType.poll_action) {//xoa khoi bo nho dem cau tra loi
                    HashMap<String, Integer> listVote = thread.getIdCache();
                    // The cached vote is dropped only if it still points to the deleted message's
                    // option. A later vote for another option in the same poll is kept.
                    if (listVote.containsKey(msg.getPollId())) {
                        if (listVote.get(msg.getPollId()).intValue() == msg.getPollOption()) {
                            listVote.remove(msg.getPollId());
                        }
                    }
                }
                messages.remove(msg);
                messageManager.deleteMessage(thread, msg);
                refreshMessageAdapter();
                break;
            case 116:
                break;
            case 117:
                if (listener != null) {
                    // The status text is forwarded only while it is visible. Otherwise an empty
                    // string is sent.
                    String status = actionBarStatusText != null && actionBarStatusText.getVisibility() == View.VISIBLE ? actionBarStatusText.getText().toString() : "";
                    listener.onChangeMode(threadId, ((ChatMessage) entry).getPollOption(), status);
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
                showStickerPopup(category, (int) chatMessage.getSourceId());
                activity.showToast(R.string.can_change_in_setting);
                isSettingChanged = true;
                // The popup is shown once, and then the flag is set so the account remembers that
                // the setting was changed.
                accountInfo.setFlag(true);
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
                businessForward.setShareType(2);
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
                activity.showToast(R.string.report_room_success);
                break;
            case 211:
                ReportHelper.getInstance(application).report((ChatMessage) entry, 2, reportRoomListener);
                activity.showToast(R.string.report_room_success);
                break;
            case 212:
                ReportHelper.getInstance(application).report((ChatMessage) entry, 3, reportRoomListener);
                activity.showToast(R.string.report_room_success);
                break;
            default:
                break;
        }
    }

    private void startMusicPlayback(MediaModel entry, int playbackPos) {
        if (null != application) {
            // The video service and the floating music view are stopped before this playback is
            // set up. This is skipped when application is null.
            VideoService.stopService(application);
            MusicFloatingView.stopService(application);
        }
        isPaused = false;
        // Example: name "Song" with singer "Band" gives "Song - Band". An empty singer gives just
        // "Song".
        String title = TextUtils.isEmpty(entry.getSinger()) ? entry.getName() : entry.getName() + " - " + entry.getSinger();
        nameView.setText(title);

        bottomPanel.setVisibility(View.VISIBLE);
        sendBar.setVisibility(View.GONE);
        // Both duration fields show "--:--" and progress is reset until new media reports its own
        // values.
        durationText.setText("--:--");
        durationView.setText("--:--");
        loadingProgress.setProgress(0);
        videoView.requestFocus();
        thread.setLastMedia(entry);
        // The start position goes both to the thread and to playbackPosition. The error handler
        // seeks back to it after reloading.
        thread.setUnreadNumber(playbackPos);
        playbackPosition = playbackPos;
        albumArtView.setVisibility(View.VISIBLE);
        ivLinkPreview.setVisibility(View.GONE);
        loadingView2.setVisibility(View.VISIBLE);
        Glide.with(application)
                .load(entry.getImage())
                .into(albumArtView);
        keyboardController.reset();

        // While a one-to-one listening room is still active, nothing is loaded. The link preview
        // is shown instead and isWaitingForRoom stays true, so no video URI or listeners are set
        // on this path.
        if (musicManager.isSoloRoomMusic()) {
            Logger.debug(TAG, "chua thoat cung nghe 1-1");
            loadingView2.setVisibility(View.GONE);
            ivLinkPreview.setVisibility(View.VISIBLE);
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
                        retryVideoPlayback();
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
                            retryVideoPlayback();
                        }
                    }, entry);

                    return true;
                }
            });
            ivLinkPreview.setVisibility(View.GONE);
            loadingView2.setVisibility(View.VISIBLE);
            // Any ongoing call is ended before the video is seeked and loaded.
            if (application.getSignalingHelper().isInCall()) {
                application.getSignalingHelper().endCall();
            }
            videoView.seekTo(playbackPosition);
        }
    }

    @Override
    public void onSelectionChanged(ReplyMessage replyMessage) {
        // A null reply is ignored. A reply without a message id cannot be located, so the user
        // gets a toast instead.
        if (replyMessage != null) {
            String msgId = replyMessage.getMsgId();
            if (!TextUtils.isEmpty(msgId)) {
                scrollToMessage(msgId);
            } else {
                ToastUtils.show(application, getString(R.string.cannot_find_message_reply), Toast.LENGTH_SHORT);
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
            activity.showToast(R.string.e601_error_but_undefined);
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
        // The update is posted to handler2 so the view change runs on that handler's thread.
        handler2.post(new Runnable() {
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
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                refreshTypingState();
            }
        });
    }
}
