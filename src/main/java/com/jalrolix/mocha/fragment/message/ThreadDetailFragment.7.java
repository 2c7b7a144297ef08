package com.jalrolix.mocha.fragment.message;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.natcom.superapp.R;
import app.call.AccountManager2;
import core.app.base.business.ActionHandler;
import app.call.ConfigListenerHost;
import app.call.ConfigStore;
import app.call.MessageBusiness;
import core.app.base.business.ResendHelper;
import app.call.StrangerMusicManager;
import app.model.message.MessageConstants;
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
import core.app.base.menu.AudioPlayerView;
import c.g.b.menu.Logger;
import app.player.ActivityHelper;
import app.player.MusicPlayer;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.PreviewImageActivity;
import com.jalrolix.mocha.activity.StickerActivity;
import com.jalrolix.mocha.adapter.GridAdapter;
import com.jalrolix.mocha.adapter.MessageListAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.ImageMessage;
import com.jalrolix.mocha.database.model.message.NotificationData;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.ContextMenuHelper;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.LocationHelper;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.helper.ShareMediaHelper;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.emoticon.EmoticonRepository;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.helper.messaging.LixiSender;
import com.jalrolix.mocha.helper.messaging.TypingManager;
import com.jalrolix.mocha.helper.sticker.StickerPlayer;
import com.jalrolix.mocha.helper.voicemail.VoicemailPlayer;
import com.jalrolix.mocha.ui.ChatKeyboardController;
import com.jalrolix.mocha.ui.ContextMenuDialog;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.MessageMenuPopup;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.SelectionPopup;
import com.jalrolix.mocha.ui.StickerEffect;
import com.jalrolix.mocha.ui.ZodiacShareDialog;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifDrawableInit;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat thread screen. It registers itself as the listener for message items, media pickers, music
 * sessions, playback, typing and context menus, so most methods here are callbacks run by those
 * components.
 */
public class ThreadDetailFragment extends Fragment implements GridAdapter.GridListener,
        MediaPickerListener, MessageEventListener, OnRequestFailureListener,
        OnViewObjectListener, FeedItemListener, ConversationListener, TabListener,
        StringBoolListener, OnRefreshListener, ListActionCallback,
        ScrollEdgeListener, ForceRefreshListener, IntChangeListener,
        MusicPlayer.PlayerListener, OnBackPressedListener, NetworkUtils.ConnectionListener,
        StrangerMusicManager.SessionListener, AudioPlayerView.Callback, ActionHandler.Listener,
        View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        TypingManager.TypingListener, MediaPlayer.OnErrorListener,
        TagMocha.OnClickTag, ConfigListenerHost.CallEventData,
        ContextMenuHelper.OnItemClickListener, ContextMenuHelper.OnDismissListener,
        SelectionPopup.Listener {

    public static final String TAG = ThreadDetailFragment.class.getSimpleName();
    private static int defaultMode = 1;
    private AudioPlayerView audioPlayerView;
    private String contactName, contactNumber;
    private String displayName;
    private int threadId;
    private int threadType;
    private int threadMode;
    private ThreadModel thread;
    private ChatActivity activity;
    private ListView listView;
    private AccountManager2 threadManager;
    private ActionHandler actionHandler2;
    private ConfigStore contactManager;
    private MessageListAdapter threadAdapter;
    private MultiLineEdittextTag inputEditText;
    private OnRequestFailureListener chatListener;
    private OnViewObjectListener callback;
    private CopyOnWriteArrayList<ChatMessage> messages;
    private SharedPreferences preferences;
    private Resources resources;
    private Handler handler;
    private Handler handler2;
    private MessageBusiness messageManager;
    private View headerView;
    private TextView statusView;
    private RelativeLayout greetingLayout;
    private View dividerView;
    private ImageView avatarImage;
    private ImageView avatarBackground;
    private ImageView coverImage;
    private ImageView cameraButton;
    private TextView nameView;
    private EllipsisTextView contentText;
    private ChatKeyboardController keyboardController;
    private View closeButton;
    private View footerView;
    private ActivityHelper mediaManager;
    private PopupWindow popupWindow;
    private GifDrawable gifDrawable;
    private ContextMenuDialog loadingDialog;
    private ImageView backgroundImage;
    private View bottomBar;
    private View emptyView;
    private String contactName2;
    private View emptyView3;
    private String myNumber;
    private ApplicationController application;
    private ProgressLoading loadingView;
    private int pendingPosition;
    private String currentKeyword;
    private ChatMessage pendingMessage;
    private ImageView albumArtView;
    private int lastIndex;
    private StickerPlayer reactionView;
    private StickerEffect.Listener emoticonDialog;
    private boolean isPaused = false;
    private String avatarPath;
    private int playbackPosition;
    private VoicemailPlayer fileOpener;
    private ChatMessage pendingMessage2;
    private boolean hasPendingMessage2;
    private boolean isLoadingSong = false;
    boolean isDetailShown = false;
    private boolean hasNoMoreMessages = false;
    private int bottomPanelHeight = 0;
    private int firstVisibleIndex;
    private int messageIndex = -1;
    private int retryAttemptsCount = 0;
    private String lastQuery;
    private ChatActionListener listener;
    private boolean allowOpen = true;
    public boolean isMuted = false;
    private StrangerMusicManager musicManager;
    /**
     * Runs 10 seconds after the latest scheduleRefresh call. Each call cancels the earlier post,
     * so repeated calls keep pushing the timeout back and only the last one fires.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            onRefreshTimeout();
        }
    };

    /**
     * The forwarded copy is addressed to the thread owner for threadType 1 and to contactNumber
     * for every other type. It is always sent with chat mode 1.
     */
    private void forwardMessage2(ChatMessage msg) {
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
        if (messageManager.checkBeforeSend(thread, threadType, forward)) {
            forward.setMessageIndex(messageIndex);
            messageManager.sendMessage(forward, thread);
            notifyChangeAndSetSelection();
        }
    }

    @Override
    public void onItemUnfollow(ChatMessage object) {
        MediaModel mediaModel = object.getSongModel(application.getChatDataManager());
        if (mediaModel == null) {
            activity.showToast(resources.getString(R.string.e601_error_but_undefined), 1);
        } else {
            ShareMediaHelper.showShareDialog(activity, mediaModel, application, false);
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
                if (audioPlayerView != null) {
                    refreshMusicPlayerBar();
                }
            } else if (threadType == 1
                    || threadType == 3) {
                if (audioPlayerView != null) {
                    refreshMusicPlayerBar();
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
                scrollToBottom();
            }
            onThreadDataDrawn();
        } else {
            String message = "mThreadMessage = null mThreadId = " + threadId
                    + " userNumber = " + myNumber;
            Logger.i(TAG, message);
            application.clearNotificationByTag("setDataAndDraw: " + message);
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
                activity.shareImageFacebook(bitmap, resources.getString(R.string.ga_facebook_label_share_zodiac));
                stopPlaybackAndCleanup();
            }

            @Override
            public void onError() {
                activity.showToast(R.string.file_not_found_exception);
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
        if (application.getSignalingHelper().isActive()) {
            application.getSignalingHelper().stop();
        }
        startMusicPlayback(mediaModel, 0);
        messageManager.sendSongMessage(thread, mediaModel, activity);
    }

    /**
     * The music state is updated twice: once through runOnUiThread, which runs at once when
     * already on the UI thread, and once more from handler2's queue. isForcePlaying is not read.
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
        // reaches this lazy creation decides where every later handler2 post runs.
        if (handler2 == null) {
            handler2 = new Handler();
        }
        handler2.post(new Runnable() {
            @Override
            public void run() {
                updateMusicState();
            }
        });
        handler2.removeCallbacks(refreshRunnable);
        handler2.postDelayed(refreshRunnable, 10000L);
    }

    @Override
    public void onItemCopy(ChatMessage object) {
        Logger.d(TAG, "onfllowroom");
        String link = object.getFilePath();
        String msg = object.getSender();
        String related_icon = object.getExtra();
        DeepLinkHandler.getInstance().openChatWithFriend(application, activity, link, msg, related_icon);
    }

    private void showPreview(final StickerItem selectedItem) {
        if (selectedItem == null) {
            activity.showToast(R.string.e601_error_but_undefined);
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
                    coverImage.setImageDrawable(gifDrawable);
                    gifDrawable.a(200);
                } catch (IOException e) {
                    Logger.e(TAG, "Exception", e);
                }
            } else {
                ImageLoader.getInstance(application).displayStickerImage(coverImage, categoryId, id);
            }
            // initStickerPreviewPopup can leave popupWindow null. In that case nothing is shown
            // and no send button is wired.
            initStickerPreviewPopup();
            if (popupWindow != null) {
                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation(inputEditText, Gravity.CENTER, 0, 0);
                }
                greetingLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                reactionView.playStickerSound(categoryId, id);
                // The delayed effect fires only for collection -1 with the id of the fourth
                // default sticker (index 3), 200 ms after the preview opens.
                if (categoryId == -1 && id == EmoticonRepository.getDefaultStickers()[3].getStickerId()) {
                    if (handler2 == null) {
                        handler2 = new Handler();
                    }
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            StickerEffect.play(activity, emoticonDialog);
                        }
                    }, 200L);
                }
                // The listener is replaced on every preview, so the send button always sends the
                // ids captured for the sticker currently shown.
                closeButton.setOnClickListener(new View.OnClickListener() {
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
        musicManager = application.getChatDataManager();
        if (musicManager.isConfidePartnerPlaying(thread.getOwnerNumber())) {
            // A null message means there is no song to remove, and event 1034 is reported.
            if (chatMessage == null) {
                activity.handleMusicEvent(1034, threadId);
            } else if (chatMessage.getSongModel(musicManager) != null && musicManager.getCurrentMedia() != null
                    && chatMessage.getSongModel(musicManager).getId().equals(musicManager.getCurrentMedia().getId())) {
                activity.showToast(R.string.msg_not_change_current_song);
            } else if (!thread.isAdmin() && chatMessage.getMusicState() == 7) {
                activity.showToast(R.string.msg_not_admin_change_song);
            } else {
                // The message is dropped from the in-memory list and from storage, and the list is
                // redrawn before the song change is sent. Non-admins pass true as the last
                // changeSong argument.
                messages.remove(chatMessage);
                messageManager.deleteMessage(thread, chatMessage);
                refreshMessageAdapter();

                MediaModel mediaModel = chatMessage.getSongModel(musicManager);
                boolean isRemoveBearAdmin = !thread.isAdmin();
                messageManager.changeSong(thread, mediaModel, activity, isRemoveBearAdmin);
            }
        } else {
            musicManager.resetSession();
            activity.handleMusicEvent(1033, threadId);
        }

    }

    @Override
    public void onItemShareView(ChatMessage object, View anchorView) {
        DimensionUtils.animateReaction(activity, anchorView, R.drawable.ic_reaction_love);
        messageManager.sendReaction(activity, object, MessageConstants.ReactionType.LOVE, thread);
    }

    @Override
    public void onItemSave(ChatMessage message) {
        requestPointVerification(message);
    }

    /**
     * Marks the invite as cancelled, state 2, and rewrites its content and description with the
     * "you cancelled" text. The list is redrawn before the change is stored.
     */
    @Override
    public void onItemOpen(ChatMessage object) {
        object.setMusicState(2);
        String songName = application.getString(R.string.invite_share_music_canceled);
        String fromName = application.getString(R.string.you);

        String msg = String.format(songName, fromName);
        object.setContent(msg);
        object.setDescription(msg);
        notifyChangeAndSetSelection();

        messageManager.updateMessage(object);

        // The music session is stopped only when this chat's contact owns the current room.
        if (contactNumber.equals(musicManager.getRoomId())) {
            musicManager.stopMusicSession(false);
            activity.trackGaEvent(R.string.ga_category_invite_music, R.string.ga_cancel_invite_music,
                    R.string.ga_cancel_invite_music);
        }
    }

    @Override
    public void onItemCollapse(ChatMessage object) {
        // Our own number opens our profile. A number not in contacts goes to onClickNumber, and a
        // saved contact opens by contact id.
        String number = object.getSender();
        String sender = object.getSenderName();

        String ownerNumber = threadManager.getOwnNumber();
        if (ownerNumber != null && ownerNumber.equals(number)) {         // click vao sdt  cua minh
            ActivityNavigator.openProfile(activity);
        } else {                                            // click sdt khac minh
            Contact contact = contactManager.getContact(number);
            if (contact == null) {
                listener.onClickNumber(number, sender);
            } else {
                listener.openContact(contact.getContactId());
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
                activity.hideLoadingDialog();
                refreshMessageAdapter();
            }

            @Override
            public void onError(String message) {
                activity.hideLoadingDialog();
                activity.showToast(message, 1);
            }
        };
        int numSize = thread.getPhoneNumbers() != null ? thread.getPhoneNumbers().size() : 0;
        activity.showLoadingDialog(null, resources.getString(R.string.waiting));
        messageManager.getResendHelper().resend(message, threadType,
                numSize, callback);
    }

    private void openMusicSource(ChatMessage object) {
        application.getPhoneBook().openMusicRoom(activity, object.getExtra(), "");
    }

    /**
     * The thread is reloaded if it is missing. A blocked thread stops the send before anything is
     * queued.
     */
    private void sendImages(ArrayList<String> paths) {
        if (thread == null) {
            thread = messageManager.getThreadById(threadId);
        }
        if (messageManager.checkBlocked(activity, thread)) {
            return;
        }
        messageManager.sendImageMessages(activity, thread, paths, false);
        notifyChangeAndSetSelection();
        activity.trackGaEvent(threadMode,
                R.string.ga_action_send_message, R.string.send_image);
    }

    /**
     * emptyView3 is only ever hidden here, when an image is being sent.
     */
    @Override
    public void updateInputBar(boolean isImageBeingSend) {
        keyboardController.refreshInputState();
        if (isImageBeingSend) {
            emptyView3.setVisibility(View.GONE);
        }
    }

    /**
     * Image-link messages open in the app for the two custom schemes and in a web view for
     * anything else. An empty link does nothing.
     */
    @Override
    public void onItemUnmute(ChatMessage object) {
        MessageConstants.MessageDirection msgDirection = object.getDirection();
        int status = object.getStatus();
        if (object.getMessageType() == MessageConstants.MessageType.image_link) {
            //xem image link
            String imageLink = object.getImageLink();
            if (!TextUtils.isEmpty(imageLink)) {
                if (imageLink.startsWith("exampleapp://")
                        || imageLink.startsWith("examplezone://")) {
                    DeepLinkHandler.getInstance().openSchemaLink(activity, imageLink);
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
                    messageManager.enableNotifications(thread);
                    updateStrangerState();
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
        messageManager.pinMessage(thread, object, activity, false);

        ChatMessage message = new ChatMessage();
        message.setPinAction(NotificationData.PinAction.ACTION_PIN.VALUE);
        message.setPinType((long) NotificationData.NotificationKind.TYPE_MESSAGE.VALUE);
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
    public void onItemShare(ChatMessage msg) {
        Logger.i(TAG, "voicemail clicked");
        if (msg.getDirection() == MessageConstants.MessageDirection.send) {
            fileOpener.playVoicemail(msg, threadAdapter, activity);
        } else if (msg.getDirection() == MessageConstants.MessageDirection.received
                && msg.getStatus() == 4) {
            if (msg.getFilePath() != null) {
                fileOpener.playVoicemail(msg, threadAdapter, activity);
            } else {
                Logger.i(TAG, "status == Message.STATUS_RECEIVED but filePath = null");
                activity.showToast(R.string.cant_open_file);
            }
        }
    }

    /**
     * Sends a one-entry map from the packet id to the message's extra.
     */
    private void syncChat(ChatMessage object) {
        activity.showDebugMessage("handleSyncChat nothing");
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
                application.getSignalingHelper().release();
                playMediaModel((MediaModel) mediaModel);
            }
        }, object);
    }

    @Override
    public void onFilePicked(String filePath, String fileName) {
        processPickedFile(filePath, fileName);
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
                activity.showToast(resources.getString(R.string.not_support_gle_v2),
                        1);
            } else {
                if (LocationHelper.getInstance(application).isRemoteFeatureEnabled()) {
                    if (PermissionUtils.isPermissionGranted((Context) activity,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            && PermissionUtils.isPermissionGranted((Context) activity,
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
    public void onItemBlock(ChatMessage object) {
        activity.setMenuShowing(true);
        setInfoMsgVisible(false);
        keyboardController.hidePanels();

        ArrayList<ListItem> listItems = DimensionUtils.getMenuItems(application,
                object, thread, currentKeyword, false, true);

        messageManager.prepareMessageMenu(object, resources, application);
        KeyboardHelper.hideKeyboard(activity);
        loadingDialog = MessageMenuPopup.show(activity, thread, object,
                listItems, this, this);
    }

    @Override
    public void onItemForward(ChatMessage object) {
        // Stranger-talk messages are ignored. Chat mode 3 uses the group flow, every other mode
        // the single flow.
        if (object.getMessageType() != MessageConstants.MessageType.talk_stranger) {
            if (object.getChatMode() == 3) {
                application.getCloudManager().handleGroupThread(activity, thread, true);
            } else {
                application.getCloudManager().handleSingleThread(activity, thread, true);
            }
        }
    }

    /**
     * The background is loaded 100 ms later through handler2.
     */
    public void loadSenderAvatar(final String avatarUrl) {
        if (handler2 == null) {
            handler2 = new Handler();
        }
        handler2.postDelayed(new Runnable() {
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
    public void updateMediaInfo(StickerItem itemStickerCollection) {
        showPreview(itemStickerCollection);
    }

    @Override
    public void onItemFollow(ChatMessage object) {
        if (application.getStartupHelper().isLixiEnabled()) {
            // The message extra holds the creation time. Text that does not parse gives 0.
            long timeCreateMessage = TextHelper.parseLong(object.getExtra(), 0L);
            LixiSender.getInstance(application).send(activity, contactNumber, getFriendName(),
                    timeCreateMessage, object.getMediaInfo(), object.getFileId());
        } else {
            activity.showToast(R.string.e666_not_support_function);
        }
    }

    @Override
    public void onDataLoading() {
        Logger.d(TAG, "onChangeStateGetData ");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (audioPlayerView != null) {
                    audioPlayerView.updateState(application.getSignalingHelper().getState());
                }
            }
        });
    }

    @Override
    public void onLeaveError(int code, String msg) {
        activity.hideLoadingDialog();
        activity.showToast(R.string.e601_error_but_undefined);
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
            musicManager = application.getChatDataManager();
            String numbers = messageManager.getFriendNumbers(roomId);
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
                        MediaModel mediaModel = pendingMessage.getSongModel(application.getChatDataManager());
                        resendMedia(pendingMessage, mediaModel);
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
                        MediaModel mediaModel = pendingMessage.getSongModel(application.getChatDataManager());
                        // Cancelling with a pending message removes it in the same order as
                        // removeSong: list, then storage, then redraw, then changeSong with false.
                        messages.remove(pendingMessage);
                        messageManager.deleteMessage(thread, pendingMessage);
                        refreshMessageAdapter();

                        messageManager.changeSong(thread, mediaModel, activity, false);
                    }
                }
            });
        }
    }

}
