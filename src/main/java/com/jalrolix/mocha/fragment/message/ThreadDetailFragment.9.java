package com.jalrolix.mocha.fragment.message;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import app.call.AppSettings;
import app.call.ChatStateHost;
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
import c.g.b.menu.Logger;
import app.menu.MediaPlayerView;
import app.model.message.MessageConstants;
import app.notification.NotificationHelper;
import app.player.ActivityHelper;
import app.player.MusicPlayer;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.adapter.GridAdapter;
import com.jalrolix.mocha.adapter.MessageListAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.DeviceUtils;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.emoticon.EmoticonRepository;
import com.jalrolix.mocha.helper.messaging.SpamRoomLock;
import com.jalrolix.mocha.helper.messaging.TypingManager;
import com.jalrolix.mocha.helper.sticker.StickerPlayer;
import com.jalrolix.mocha.ui.ChatKeyboardController;
import com.jalrolix.mocha.ui.CusKeyboardWidget;
import com.jalrolix.mocha.ui.CusRelativeLayout;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.EmoticonPopup;
import com.jalrolix.mocha.ui.MenuHost;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadDetailFragment extends Fragment implements GridAdapter.GridListener, MediaPickerListener,
		MessageEventListener, OnRequestFailureListener, OnViewObjectListener, FeedItemListener, ConversationListener, TabListener, StringBoolListener, OnRefreshListener,
		ListActionCallback, ScrollEdgeListener, ForceRefreshListener, IntChangeListener, MusicPlayer.PlayerListener, OnBackPressedListener,
		NetworkUtils.ConnectivityListener, ConfigListenerHost.SessionListener, MediaPlayerView.ProgressListener, ChatStateHost.StateListener,
		android.view.View.OnClickListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener,
		TypingManager.TypingListener,
		MediaPlayer.OnErrorListener, TagMocha.OnClickTag, StrangerMusicManager.CallEventData,
		ContactNameResolver.NameResolveListener, ContactNameResolver.ContactResolveListener, MenuHost.MenuListener {
	public static final String TAG = ThreadDetailFragment.class.getSimpleName();

	// view init
	private ProgressLoading loadingView2;
	private View emptyView3;
	private ImageView sendButton;
	private TextView titleView;
	private EllipsisTextView contentText;
	private ImageView ivLinkImage;
	private ImageView attachButton;
	private ImageView cameraButton;
	private View handlerView;
	private TextView sendCountView;
	private ImageView closeSuggestImage;
	private View secondaryContainer;
	private ImageView sticker1Image;
	private ImageView sticker2Image;
	private ImageView sticker3Image;
	private LinearLayout addContactLayout;
	private TextView addContactTitleText, charCountView,  alertStrangerBlockLabel;
	private Button addContactButton, acceptStrangerButton;
	private LinearLayout bottomLayout, alertStrangerChatView, alertStrangerBlockView;
	private CircleImageView avatarView, adminAvatar, screenshotAvatar, replyAvatar;
	private TextView nameText, statusView;
	private EllipsisTextView previewText;

	private ImageView avatarImage, lockIconThree;
	private ImageView ivLinkPreview;
	private TextView durationView,durationText;
	private ProgressBar loadingProgress;
	private ImageView firstIntroImage;
	private TextView adminLabel,pictureLabel, replyLabel, nameView;
	private ImageView closeVideoImage, albumArtView;
	private TextView actionBarStatusText;
	private EllipsisTextView actionBarTitleText;
	private ImageButton attachButton2, callButton, videoCallButton, addFriendButton;
	private EmoticonPopup.EmoticonDialog emoticonDialog;
	private StickerPlayer reactionView;
	private ChatStateHost actionHandler2;
	private ImageView avatarBackground;
	private View emptyView, bottomPanel, recordView, mediaControlLayout;
	private View actionBarView;
	private MediaPlayerView audioPlayerView;
	private SharedPreferences preferences;

	// value
	private ThreadModel thread;
	private ChatActivity activity;
	private ApplicationController application;
	private int threadId;
	private int threadType;
	private int scrollPosition;
	private int scrollOffset;
	private StickerManager stickerCollectionManager;
	private View headerView;
	private View footerView;
	private View footerAcceptLayout;
	private View headerView2;
	private View bottomBar;
	private ListView listView;
	private MessageListAdapter threadAdapter;
	private CopyOnWriteArrayList<ChatMessage> messages;
	private OnRequestFailureListener requestFailureListener;

	private NotificationHelper imageLoader;

	private VideoView videoView;
	private ChatActionListener listener;
	private ActivityHelper mediaManager;
	private MessageBusiness messageManager;

	private boolean gsmMode = false;
	private boolean isPaused = false;
	private ImageView backgroundImage;

	private boolean isLoadingSong = false;
	private View inviteFriendLayout, alertStrangerLayout, alertStrangerChatLayout,
			replyRow, adminRow, introGroupLayout,
			profileChatLayout, connectivityLayout, moreUnreadLayout, emptyView2;
	private int bottomPanelHeight = 0;
	private MultiLineEdittextTag inputEditText;
	private Handler handler2;
	public boolean isMuted = false;
	private Resources resources;

	private ChatMessage selectedMessage;
	private String currentKeyword;
	private boolean isDraftLoaded;
	private ChatKeyboardController keyboardController;

	/**
	 * The failed message is dropped from the list and the database before anything else. If
	 * checkSendBlocked stops the resend, the old message stays deleted and nothing new is sent.
	 */
	private void resendMediaMessage(ChatMessage message, MediaModel model) {
		messages.remove(message);
		messageManager.deleteMessage(thread, message);
		notifyMessagesChanged();
		// The thread may not be loaded yet, so it is looked up again by threadId before it is
		// used.
		if (thread == null) {
			thread = messageManager.findThreadById(threadId);
		}
		if (messageManager.checkSendBlocked(activity, thread)) {
			return;
		}
		// threadType is refreshed from the thread, because the lookup above may have replaced it.
		threadType = thread.getThreadType();
		messageManager.sendMediaMessage(thread, model, activity);
	}

	@Override
	public void onPlaying() {
		Logger.debug(TAG, "onChangeStateNone ");
		// The player callback may arrive off the UI thread, so the view reset is posted to it. The
		// null check covers calls made before initViews has created the player view.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (audioPlayerView != null) {
					audioPlayerView.setProgress(0);
					resetMediaState();
				}
			}
		});
	}

	private void initKeyboard(CusRelativeLayout bottomParent) {
		keyboardController = new ChatKeyboardController(application, activity);
		keyboardController.init(activity, bottomParent, (CusKeyboardWidget) bottomParent.findViewById(R.id.drawer), this, this, gsmMode, this, pageChangeListener, this, threadType, threadId, isDraftLoaded);
		keyboardController.setActionCallback((ListActionCallback) this);
		keyboardController.setScrollListener((ScrollEdgeListener) this);
		keyboardController.setRefreshListener((ForceRefreshListener) this);
	}

	@Override
	public void insertText(String emo, String emoTag, int cacheKey) {
		// The emoticon tag becomes spans sized to the input text. They are appended at the end of
		// the text, not at the cursor.
		Spanned spanned = EmoticonRepository.buildEmoticonText(
				activity.getApplicationContext(), emoTag, inputEditText.getTextSize());
		inputEditText.getText().append(spanned);
		// The input state and keyboard footer are refreshed, because the text changed without user
		// typing.
		updateInputState();

		keyboardController.refreshFooter();
	}

	@Override
	public void onTyping(String jid) {
		// Typing events are dropped while handler2 is null. Otherwise the indicator update is
		// posted to handler2's thread.
		if (handler2 != null)
			handler2.post(new Runnable() {
					  @Override
					  public void run() {
						  updateTypingIndicator();
					  }
				  }
			);
	}

	@Override
	public void onItemPin(final ChatMessage chatMessage) {

		// When offline, an error is shown. While the spam lock still has time left, the tap is
		// ignored without any message.
		if (!NetworkUtils.isConnected(application)) {
			activity.showErrorMessage(R.string.error_internet_disconnect);
		} else if (SpamRoomLock.getInstance(application).getRemainingLockTime() <= 0) {
			ArrayList<ListItem> items = DimensionUtils.buildListItems(activity, chatMessage);
			DialogHelper.getInstance().showListDialog(activity, null, items, this);
		}
	}

	@Override
	public void onItemDeleteView(ChatMessage message, View view) {
		// These defaults matter when parsing fails. A bad collection id leaves -1, so the message
		// is handled as a default sticker with stickerId 0.
		int stickerCollectionId = -1;
		int stickerId = 0;
		try {
			stickerCollectionId = Integer.valueOf(message.getStickerCollectionId());
			stickerId = (int) message.getStickerId();
		} catch (NumberFormatException e) {
			Logger.error(TAG, "Exception", e);
		}
		if (stickerCollectionId == -1)//default sticker
		{
			showStickerPopup(stickerCollectionId, stickerId);
			return;
		}
		StickerItem stickerItem = stickerCollectionManager.findSticker(stickerCollectionId, stickerId);
		StickerCollection stickerCollection = stickerCollectionManager.findCollectionByServerId((long) stickerCollectionId);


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
						updateStickerCollection(stickerCollectionId);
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
		sendPathMessage(pathFile, mimeType, message);
	}

	@Override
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
					messageManager.updatePrefixes(thread, map, new ContactNameResolver.PrefixUpdateListener() {
						@Override
						public void onUpdateThreadChat(int updateThreadId) {
							Logger.debug(TAG, "-------PREFIX----- onUpdateThreadChat: " +
									updateThreadId + " current: " + threadId);
							// The detail is redrawn only for this thread, and only once handler2
							// exists. The redraw waits 1000 ms. The header refresh runs for any
							// thread.
							if (updateThreadId == threadId && handler2 != null) {
								handler2.postDelayed(new Runnable() {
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

	/**
	 * The starting value is 2, so a first call with state 2 leaves the drop-down untouched.
	 */
	int currentState = 2;

	private void showStickerPopup(int stickerCollectionId, int stickerId) {
		try {
			reactionView.playStickerSound(stickerCollectionId, stickerId);
			// The sound plays for every sticker. Only the default emoticon at index 3 also opens
			// the emoticon dialog, 200 ms later.
			if (stickerCollectionId == -1 && stickerId == EmoticonRepository.getEmoticons()[3].getId()) {
				// new Handler() binds to the calling thread's looper, so the first call must come
				// from a looper thread, normally the UI thread.
				if (handler2 == null)
					handler2 = new Handler();
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						EmoticonPopup.show(ThreadDetailFragment.this.activity, emoticonDialog);
					}
				}, 200);
			}
		} catch (Exception e) {
			Logger.error(TAG, "Exception", e);
		}
	}

	@Override
	public void onThreadsChanged(HashSet<ThreadModel> data) {
		// Only a change to the open thread triggers a redraw. This depends on ThreadModel equality
		// for the set lookup.
		if (data.contains(thread)) {
			threadAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onMessageAction(ChatMessage message, MessageConstants.ReactionType reactionType) {
		messageManager.handleMessageAction(activity, message, reactionType, thread);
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
		emptyView = previousView;
		headerView2 = inflater.inflate(R.layout.header_add_contact, null);

		// add view to suggestion header
		recordView = headerView2.findViewById(R.id.sticker_suggest_rl);
		sticker1Image = (ImageView) recordView.findViewById(R.id.sticker_1);
		sticker2Image = (ImageView) recordView.findViewById(R.id.sticker_2);
		sticker3Image = (ImageView) recordView.findViewById(R.id.sticker_3);

		addContactLayout = (LinearLayout) headerView2.findViewById(R.id.add_contact_layout);
		addContactTitleText = (TextView) headerView2.findViewById(R.id.add_contact_title);
		addContactButton = (Button) headerView2.findViewById(R.id.add_contact_button);
		footerView = headerView2.findViewById(R.id.load_more_button);

		secondaryContainer = headerView2.findViewById(R.id.layout_notify_share_music);

		inviteFriendLayout = headerView2.findViewById(R.id.layout_header_invite_friend);
		bottomBar = inflater.inflate(R.layout.footer_state_seen, null);
		// Timing log for header and footer inflation. t is reset for the next stage.
		Logger.info(TAG, "[perform] - footer and header take " + (System.currentTimeMillis() - t) + "ms");
		t = System.currentTimeMillis();
		emptyView2 = previousView.findViewById(R.id.chat_detail_typing_manager);
		alertStrangerLayout = previousView.findViewById(R.id.chat_detail_alert_stranger);
		alertStrangerChatView = (LinearLayout) alertStrangerLayout.findViewById(R.id.chat_bar_alert_stranger_chat);
		alertStrangerBlockView = (LinearLayout) alertStrangerLayout.findViewById(R.id.chat_bar_alert_stranger_block);
		alertStrangerBlockLabel = (TextView) alertStrangerLayout.findViewById(R.id.chat_bar_alert_stranger_block_label);

		footerAcceptLayout = bottomBar.findViewById(R.id.footer_accept_stranger);
		acceptStrangerButton = (Button) bottomBar.findViewById(R.id.btn_footer_accept_stranger);

		listView = (ListView) previousView.findViewById(R.id.person_chat_detail_content);
		inputEditText = (MultiLineEdittextTag) previousView.findViewById(R.id.person_chat_detail_input_text);
		inputEditText.setUseJid(true);

		actionBarView = activity.getCustomActionBar();
		activity.setCustomViewToolBar(inflater.inflate(
				R.layout.ab_message_detail, null));
		actionBarTitleText = (EllipsisTextView) actionBarView.findViewById(R.id.ab_title);
		actionBarStatusText = (TextView) actionBarView.findViewById(R.id.ab_status_text);
		avatarBackground = (ImageView) actionBarView.findViewById(R.id.img_room_star);

		attachButton2 = (ImageButton) actionBarView.findViewById(R.id.message_menu_attach);
		callButton = (ImageButton) actionBarView.findViewById(R.id.message_menu_call);
		videoCallButton = (ImageButton) actionBarView.findViewById(R.id.message_menu_video_call);
		addFriendButton = (ImageButton) actionBarView.findViewById(R.id.message_menu_add_friend);
		connectivityLayout = previousView.findViewById(R.id.connectivity_status_layout);
		headerView = actionBarView.findViewById(R.id.ab_back_layout);
		profileChatLayout = actionBarView.findViewById(R.id.ab_profile_chat_layout);

		bottomLayout = (LinearLayout) headerView2.findViewById(R.id.layout_header_profile);
		avatarView = (CircleImageView) headerView2.findViewById(R.id.img_profile_avatar);
		nameText = (TextView) headerView2.findViewById(R.id.tvw_avatar_profile);
		statusView = (TextView) headerView2.findViewById(R.id.tvw_profile_name);
		previewText = (EllipsisTextView) headerView2.findViewById(R.id.tvw_profile_status);
		charCountView = (TextView) headerView2.findViewById(R.id.tv_intro_sms);

		firstIntroImage = (ImageView) headerView2.findViewById(R.id.img_first_intro);
		avatarImage = (ImageView) headerView2.findViewById(R.id.img_second_intro);
		lockIconThree = (ImageView) headerView2.findViewById(R.id.img_third_intro);

		adminAvatar = (CircleImageView) headerView2.findViewById(R.id.img_bg_first_intro);
		screenshotAvatar = (CircleImageView) headerView2.findViewById(R.id.img_bg_second_intro);
		replyAvatar = (CircleImageView) headerView2.findViewById(R.id.img_bg_third_intro);

		adminLabel = (TextView) headerView2.findViewById(R.id.tvw_first_intro);
		adminLabel.setText(TextHelper.formatText(resources.getString(R.string.intro_group_click_headphone)));
		pictureLabel = (TextView) headerView2.findViewById(R.id.tvw_second_intro);
		pictureLabel.setText(TextHelper.formatText(resources.getString(R.string.intro_group_reply)));
		replyLabel = (TextView) headerView2.findViewById(R.id.tvw_third_intro);
		replyLabel.setText(TextHelper.formatText(resources.getString(R.string.intro_group_create_vote)));

		// intro group
		adminRow = headerView2.findViewById(R.id.layout_first_intro);
		alertStrangerChatLayout = headerView2.findViewById(R.id.layout_second_intro);
		replyRow = headerView2.findViewById(R.id.layout_third_intro);
		introGroupLayout = headerView2.findViewById(R.id.layout_intro_group);
		backgroundImage = (ImageView) previousView.findViewById(R.id.layout_background);
		// more msg unread
		moreUnreadLayout = previousView.findViewById(R.id.layout_more_msg_unread);

		// These header sections start hidden, and later state decides whether they appear.
		bottomLayout.setVisibility(View.GONE);
		introGroupLayout.setVisibility(View.GONE);
		moreUnreadLayout.setVisibility(View.GONE);
		Logger.info(TAG, "[perform] - findView take " + (System.currentTimeMillis() - t) + "ms");

		// The header and footer are added as non-selectable items. On older platform versions,
		// ListView accepts them only before an adapter is set.
		listView.addHeaderView(headerView2, null, false);

		// The accept-stranger footer starts hidden, inside an always-present footer.
		footerAcceptLayout.setVisibility(View.GONE);
		listView.addFooterView(bottomBar, null, false);
		audioPlayerView = new MediaPlayerView(previousView.findViewById(R.id.media_player), application);

		// On tablets, the full-screen IME is turned off and the enter-to-send setting is not
		// applied.
		if (DeviceUtils.isTablet(activity)) {
			inputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		} else if (AppSettings.getInstance(activity).isEnterKeySend()) {
			inputEditText.setEditerAction(true, EditorInfo.IME_ACTION_SEND);
		} else {
			inputEditText.setEditerAction(false, EditorInfo.IME_ACTION_NONE);
		}

		bottomPanel = previousView.findViewById(R.id.layout_video);
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
		Logger.debug(TAG, "video width: " + params.width + " video height: " + params.height);
		params.width = application.getScreenShortSide();
		// Integer division runs before the multiply, so the height is rounded down to a multiple
		// of 9. For a short side of 1080, 1080 / 16 = 67 and 67 * 9 = 603, not 607.
		// bottomPanelHeight keeps this value for later layout.
		params.height = params.width / 16 * 9;
		bottomPanelHeight = params.height;
		Logger.debug(TAG, "AFTER SET video width: " + params.width + " video height: " + params.height);
		bottomPanel.requestLayout();

		mediaControlLayout = previousView.findViewById(R.id.layout_media_control);
		videoView = (VideoView) previousView.findViewById(R.id.video);
		ivLinkPreview = (ImageView) previousView.findViewById(R.id.img_control_play);
		durationView = (TextView) previousView.findViewById(R.id.tvw_video_time);
		durationText = (TextView) previousView.findViewById(R.id.tvw_full_time_video);
		loadingProgress = (ProgressBar) previousView.findViewById(R.id.progress_video);
		loadingView2 = (ProgressLoading) previousView.findViewById(R.id.video_progress);
		nameView = (TextView) previousView.findViewById(R.id.tvw_title_video);
		closeVideoImage = (ImageView) previousView.findViewById(R.id.img_close_video);
		albumArtView = (ImageView) previousView.findViewById(R.id.img_thumb_video);
		sendButton = (ImageView) previousView.findViewById(R.id.img_toggle_screen);
		emptyView3 = previousView.findViewById(R.id.view_pin_message);
		// The pinned-message bar starts hidden until there is a pinned message.
		emptyView3.setVisibility(View.GONE);
		titleView = (TextView) previousView.findViewById(R.id.tvw_title_pin);
		contentText = (EllipsisTextView) previousView.findViewById(R.id.tvw_content_pin);
		ivLinkImage = (ImageView) previousView.findViewById(R.id.img_pin_msg);
		attachButton = (ImageView) previousView.findViewById(R.id.img_thumb_pin);
		cameraButton = (ImageView) previousView.findViewById(R.id.img_close_pin);

		handlerView = previousView.findViewById(R.id.rlSuggestSendMsgNoInternet);
		closeSuggestImage = (ImageView) previousView.findViewById(R.id.ivClose);
		sendCountView = (TextView) previousView.findViewById(R.id.tvTryNow);
		SpannableString content = new SpannableString(resources.getString(R.string.see_more));
		// The underline covers the whole "see more" text.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		sendCountView.setText(content);
	}

	@Override
	public void onActionResponse(org.jivesoftware.smack.x.a0 response) {
		Logger.info(TAG, "onActionResponse: " + response.i());
	}
}
