package com.jalrolix.mocha.fragment.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import com.natcom.superapp.R;
import app.call.AppSettings;
import core.app.base.business.ChatSettings;
import com.jalrolix.mocha.helper.action.ContactManager;
import core.app.base.business.GroupManager;
import core.app.base.business.MessageManager;
import core.app.base.business.MusicManager;
import core.app.base.business.ReplyManager;
import app.call.StickerManager;
import core.app.base.controller.MediaController;
import core.app.base.controller.MediaManager;
import app.model.message.MessageConstants;
import core.app.base.listener.ConfigChangeListener;
import core.app.base.listener.ConnectionStateListener;
import core.app.base.listener.ContactChangeListener;
import core.app.base.listener.GroupChangeListener;
import core.app.base.listener.InitDataListener;
import core.app.base.listener.MediaStateListener;
import core.app.base.listener.MessageChangeListener;
import core.app.base.listener.MessageInteractionListener;
import core.app.base.listener.PresenceListener;
import core.app.base.listener.ServerEventListener;
import core.app.base.listener.SettingChangeListener;
import core.app.base.listener.StickerChangeListener;
import core.app.base.listener.ThreadChangeListener;
import com.jalrolix.mocha.helper.messaging.TypingListener;
import c.g.b.menu.Logger;
import core.app.base.menu.PlaybackState;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.adapter.MessageClickHandler;
import com.jalrolix.mocha.adapter.MessageListAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.broadcast.KeyguardGoneReceiver;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.NonContact;
import com.jalrolix.mocha.database.model.ShareContent;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.NotificationData;
import com.jalrolix.mocha.database.model.extra.QuoteMessage;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.MessageHelper;
import com.jalrolix.mocha.helper.NetworkUtil;
import com.jalrolix.mocha.helper.ParseUtil;
import com.jalrolix.mocha.helper.emoticon.EmoticonCache;
import com.jalrolix.mocha.helper.emoticon.EmoticonConverter;
import com.jalrolix.mocha.helper.facebook.FacebookHelper;
import com.jalrolix.mocha.helper.image.ImageLoader;
import com.jalrolix.mocha.helper.music.MusicHelper;
import com.jalrolix.mocha.helper.receiver.ReceiverCallbacks;
import com.jalrolix.mocha.helper.request.RequestCallbacks;
import com.jalrolix.mocha.helper.sticker.StickerPlayer;
import com.jalrolix.mocha.ui.ChatKeyboardController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.InputPanel;
import com.jalrolix.mocha.ui.LoadingDialog;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha.ui.emoticon.EmoticonDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.x.z;

/**
 * Thread chat Detail
 */
public class ThreadDetailFragment extends Fragment implements MessageClickHandler.Listener, MessageChangeListener,
        ThreadChangeListener, MessageInteractionListener, ContactChangeListener, ConnectionStateListener,
        InitDataListener, StickerChangeListener, ConfigChangeListener, GroupChangeListener, PresenceListener,
        TypingListener, SettingChangeListener, ServerEventListener, MediaController.Listener, MediaStateListener,
        NetworkUtil.Listener, GroupManager.ChangeListener, PlaybackState.Listener, MusicManager.Listener,
        View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        ReceiverCallbacks.Listener, MediaPlayer.OnErrorListener, TagMocha.OnClickTag, ReplyManager.Listener,
        ContactNameResolver.NameListener, ContactNameResolver.LoadListener, InputPanel.Listener {

    public static final String TAG = ThreadDetailFragment.class.getSimpleName();
    private String contactNumber;
    private RelativeLayout stickerPreviewLayout;
    private FacebookHelper facebookHelper;
    private ProgressLoading loadingView;
    private View bottomPanel;
    private String currentDraft;
    private ChatKeyboardController keyboardController;
    private String threadName;
    private VideoView videoView;
    private int threadId;
    private int threadType;
    private int messageIndex;
    private NotificationData cachedMedia;
    private int scrollState;
    private String pendingText;
    private ListView listView;
    private View headerContainer;
    private View emptyView;
    private View recordView;
    private PlaybackState playbackStatus;
    private View stickerSuggestLayout;
    private int videoPosition;
    private StickerPlayer stickerPlayer;
    private PopupWindow popupWindow;
    private View bottomBar;
    private MusicHelper musicHelper;
    private SharedPreferences preferences;
    private boolean isPendingPreview;
    private ChatActionListener listener;
    private int firstVisibleIndex;
    private View quoteLayout;
    private MessageInteractionListener adapterListener;
    private View stickerPreviewView;
    private int pendingPosition;
    private TextView titleView;
    private ThreadModel thread;
    private EllipsisTextView contentText;
    private MessageListAdapter threadAdapter;
    private ImageView attachButton;
    private ApplicationController application;
    private KeyguardGoneReceiver keyguardReceiver;
    private ImageView cameraButton;
    private MessageManager messageManager;
    private StickerManager stickerCollectionManager;
    private ImageView closeButton;
    private ChatSettings chatSettings;
    private ChatMessage pendingMessage2;
    private boolean hasPendingMessage2;
    private AppSettings accountInfo;
    private MediaManager mediaManager;
    private ImageView sticker1Image;
    private EmoticonDialog emoticonDialog;
    private boolean isSending;
    private ContactManager contactManager;
    private ImageView sticker2Image;
    private String currentKeyword;
    private ImageView sticker3Image;
    private int lastScrollPosition;
    private ImageView stickerPreviewImage;
    private ShareContent shareContent;
    private LoadingDialog loadingDialog;
    private ChatActivity activity;
    private boolean isPaused;
    private Resources res;
    private View handlerView;
    private CopyOnWriteArrayList<ChatMessage> messages;
    private ImageView ivLinkImage;
    private MultiLineEdittextTag inputEditText;
    private TextView charCountView;
    private int chatOption;
    private TextView statusView;
    private int draftLoadState;
    private int lastScrollOffset;
    private String currentPhotoPath;
    private Handler handler;
    private TextView sendCountView;
    private String myNumber;
    private ChatMessage quotedMessage;
    AlertDialog alertDialog;
    private boolean gsmMode = false;
    private boolean isReadPending = false;
    private boolean hasPendingMessage = false;
    private boolean isToll = false;
    private ArrayList<StickerItem> suggestStickers = new ArrayList<>();
    private boolean isVideoPrepared = false;
    private boolean isFullScreen = false;
    /**
     * -1 means no orientation has been recorded.
     */
    private int savedOrientation = -1;
    private boolean allowOpen = true;
    public boolean isMuted = false;
    private Runnable hideKeyboardTask = new Runnable() {

        @Override
        public void run() {
            hideKeyboard();
        }
    };
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshView();
        }
    };
    int errorWhat = -38;

    private class GetSingleMessageTask extends AsyncTask<Void, Void, ChatMessage> {
        private CopyOnWriteArrayList<ChatMessage> messageList;
        private int fromIndex, endIndex;

        private GetSingleMessageTask(CopyOnWriteArrayList<ChatMessage> messageList, int fromIndex, int endIndex) {
            this.messageList = messageList;
            this.fromIndex = fromIndex;
            this.endIndex = endIndex;
        }

        @Override
        protected ChatMessage doInBackground(Void... params) {
            // Runs off the UI thread. onPostExecute scrolls only when a message was found.
            return messageManager.findMessage(messageList, fromIndex, endIndex);
        }

        @Override
        protected void onPostExecute(ChatMessage chatMessage) {
            super.onPostExecute(chatMessage);
            if (chatMessage != null) {
                scrollToMessage(chatMessage, true);
            }
        }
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
            return ParseUtil.fromHtml(EmoticonConverter.toDisplayText(ParseUtil.getInstance().decodeDraft(draft)),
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

    private void registerUserPresentReceiver() {
        // The receiver instance is reused across calls, but registration happens on every call.
        if (keyguardReceiver == null) {
            keyguardReceiver = new KeyguardGoneReceiver();
            keyguardReceiver.setListener(this);
        }
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        activity.registerReceiver(keyguardReceiver, intentFilter);
    }

    private void initStickerPreview() {
        stickerPlayer = new StickerPlayer(application);
        stickerPreviewView = LayoutInflater.from(activity).inflate(R.layout.popup_preview_sticker, null);
        popupWindow = new PopupWindow(stickerPreviewView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        stickerPreviewImage = (ImageView) stickerPreviewView.findViewById(R.id.img_sticker_preview);
        stickerPreviewLayout = (RelativeLayout) stickerPreviewView.findViewById(R.id.layout_sticker_preview);
        loadingView = (ProgressLoading) stickerPreviewView.findViewById(R.id.progress_loading_sticker);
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
        mediaManager = new MediaManager(activity, listView);
    }

    private void updateStickerSuggestions() {
        StickerCollection stickerCollection = stickerCollectionManager.getRecentCollection();
        if (!application.getAccountBusiness().isStickerSuggestEnabled() || thread.isBlocked()
                || stickerCollection == null || !stickerCollection.isDownloaded()) {
            stickerSuggestLayout.setVisibility(View.GONE);
        } else {
            int id = stickerCollection.getServerId();
            ArrayList<StickerItem> mPendingStickers = stickerCollectionManager.getStickerItems(id);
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
        boolean isEEnable = accountInfo.isEmoticonEnabled();
        EmoticonDialog.Builder builder = new EmoticonDialog.Builder(activity);
        builder.setType(0);
        builder.setEnabled(isEEnable);
        emoticonDialog = builder.build();
    }

    /***
     * Check if this is a quoted text message
     */
    private boolean isQuotedTextMessage() {
        if (pendingMessage2 == null) {
            return false;
        }
        return pendingMessage2.isQuote() && pendingMessage2.getMessageType() == MessageConstants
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
                scrollListToBottom();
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
        bottomPanel.setVisibility(View.GONE);
        keyboardController.onVideoStopped();
        thread.setVideoPosition(0);
        thread.setPlayingMedia((MediaModel) null);
        // Listeners are detached so late callbacks from the stopped VideoView do not reach this
        // fragment.
        videoView.setOnPreparedListener(null);
        videoView.setOnCompletionListener(null);
        videoView.setOnErrorListener(null);
    }

    private void restoreMediaPlayback() {
        // While the second pending message is set, media playback is not restored.
        if (hasPendingMessage2) {
            return;
        }

        // Only a non-zero playback state with the bottom panel hidden tries to restore pending
        // media. Otherwise the playback UI is just refreshed.
        if (playbackStatus.getState() != 0 && bottomPanel.getVisibility() != View
                .VISIBLE) {
            // get media object
            cachedMedia = application.getStartupHelper().getPendingMedia(thread);
            if (cachedMedia == null) {
                return;
            }
            // Expired pending media is dropped from the startup helper instead of being shown
            // again.
            if (System.currentTimeMillis() > cachedMedia.getExpireTime()) {
                application.getStartupHelper().removePendingMedia(cachedMedia);
            } else {
                showPendingMedia(cachedMedia);
            }
        } else {
            updatePlaybackState(false);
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
                        final int position2 = (int) message.getScrollOffset();
                        scrollToSavedPosition(position, position2);
                    }
                }, 300);
            }
        }
    }

    private void loadUserInfoAndNotify() {
        // Does nothing while startup data or this thread's names are still loading.
        if (application.getStartupHelper().isLoading()) {
            return;
        }
        if (ContactNameResolver.getInstance(application).isLoading(threadId)) {
            return;
        }
        HashMap<String, String> numberMapName = new HashMap<>();
        HashMap<String, Contact> nameMapContact = new HashMap<>();
        // phoneNumbers is dereferenced unguarded and must be non-null. The admin list may be null.
        ArrayList<String> phoneNumbers = thread.getPhoneNumbers();
        ArrayList<String> admins = thread.getAdminNumbers();
        if (!phoneNumbers.isEmpty()) {
            for (String number : phoneNumbers) {
                collectContactName(number, numberMapName, nameMapContact);
            }
        }
        if (admins != null && !admins.isEmpty()) {
            for (String admin : admins) {
                collectContactName(admin, numberMapName, nameMapContact);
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
        if (application.getStartupHelper().isLoading()) {
            return;
        }
        if (ContactNameResolver.getInstance(application).isLoading(threadId)) {
            return;
        }
        PhoneNumberTask getThreadDetailTask = new PhoneNumberTask();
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
        if (pendingMessage2 == null
                || pendingMessage2.getMessageType() != MessageConstants.MessageType.text) {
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
        contentText.setMaxLines(2);
        contentText.setVerticalScrollBarEnabled(false);
        contentText.setMovementMethod(null);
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
        String content = ParseUtil.toSmsText(inputEditText.getText().toString().trim());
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
            ParseUtil.getInstance().normalizeSpans(text);
            String messageContent;
            // Group threads (type 1) send the tagged text from the input. Other types convert
            // emoticon spans to message text.
            if (threadType == 1) {
                messageContent = inputEditText.getTextTag();
                Logger.d(TAG, "messageContent: " + messageContent);
            } else {
                messageContent = EmoticonConverter.toMessageText(text);
            }
            // Type 3 strips markup and then HTML-escapes the result. This runs before the length
            // check, so escaping counts toward the 250 cap.
            if (threadType == 3) {
                String stripped = ParseUtil.getInstance().removeMarkup(messageContent);
                messageContent = ParseUtil.getInstance().escapeHtml(stripped);
            }
            int length = messageContent.length();
            int maxLength;
            // Long messages raise the non-GSM cap from 3000 to 6000 characters.
            if (chatSettings.isLongMessageAllowed()) {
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
                activity.showToast(alert, 1);
            } else {
                // The box is cleared before sending. A quote is attached only while the quote
                // panel is visible, as an image quote when the quoted message has an image URL.
                inputEditText.setText("");
                QuoteMessage quoteMessage = null;
                if (quotedMessage != null && keyboardController.isQuoteVisible()) {
                    quoteMessage = new QuoteMessage();
                    quoteMessage.setSubType(TextUtils.isEmpty(quotedMessage.getImageUrl()) ? z.b_2.text : z.b_2.image);
                    quoteMessage.setSenderName(MessageHelper.getDisplayName(quotedMessage.getSender(),
                            quotedMessage.getReceiver(), application));
                    quoteMessage.setContent(quotedMessage.getContent());
                    quoteMessage.setImageUrl(quotedMessage.getImageUrl());
                    quoteMessage.setPacketId(quotedMessage.getPacketId());
                    quoteMessage.setTime(quotedMessage.getTime());
                }
                // Tags must be read before clearUserInfo wipes the mention data.
                ArrayList<TagMocha> tags = MessageHelper.getTagList(inputEditText.getUserInfo(), true);
                inputEditText.clearUserInfo();
                sendTextMessage(messageContent.trim(), quoteMessage, tags);
            }
        }
    }

    /**
     * setup adapter
     */
    private void setupAdapter() {
        threadAdapter = new MessageListAdapter(activity,
                threadType, adapterListener, this, this);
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
                if (messageManager.hasUnreadMessages(thread)) {
                    contactManager.updateFriendState(contactNumber);
                    isReadPending = !thread.isSeenHidden();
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
                        (RequestCallbacks.OnResponseListener) null);
                isReadPending = false;
            } else {
                isReadPending = false;
            }
            updateSeenState(messages.size());
        }
    }

    private void initKeyListener() {
        if (chatSettings.isEnterToSend()) {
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
                        loadMoreMessages(true);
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
        listView.setOnScrollListener(application.wrapScrollListener(baseScrollListener));
    }

    protected void unregisterUserPresentReceiver() {
        try {
            // Nulling the receiver lets the next register call create a fresh instance. An
            // unregister failure is logged and does not propagate.
            if (keyguardReceiver != null) {
                activity.unregisterReceiver(keyguardReceiver);
                keyguardReceiver = null;
            }

        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
    }

    public void scheduleVideoUpdate() {
        // Debounces video updates: a pending run is cancelled, and a new one is posted 200 ms
        // later only while a VideoView exists.
        handler.removeCallbacks(scrollRunnable);
        if (videoView != null) {
            handler.postDelayed(scrollRunnable, 200);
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
                    listener.openContactDetail(contact.getContactId());
                } else {
                    NonContact nonContact = application.getSchedulerHelper().getNonContact(msisdn);
                    if (nonContact != null) {
                        listener.openNonContactDetail(nonContact, null, null);
                    } else {
                        if (threadType == 1) {
                            listener.openNumberDetail(msisdn);
                        } else if (!TextUtils.isEmpty(msisdn) && !TextUtils
                                .isEmpty(isAdmin)) {
                            listener.openNonContactDetail(null, msisdn, isAdmin);
                        } else {
                            listener.openNumberDetail(msisdn);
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
            reloadThreadOnUnlock();
        }
    }

    @Override
    public void onHeaderClick() {
        closeInputPanels(true);
        inputEditText.setText("");
    }

    @Override
    public void onClickCusKeyboard() {
        Logger.d(TAG, "onClickCusKeyboard");
        mediaManager.dismiss();
        showCustomKeyboard();
        onReachListEnd();
    }

    @Override
    public void onScrollBottom() {
        scrollListToBottom();
        onReachListEnd();
        activity.toggleKeyboard(false);
        mediaManager.dismiss();
        hideExtraPanels();
    }

    @Override
    public void onSendReengKeyboardClick() {
        Logger.i(TAG, "onSendReengKeyboardClick----");
        sendMessage();
        // Scrolls to the newest message before the input is reset.
        scrollListToBottom();
        resetInputAfterSend();
    }
}
