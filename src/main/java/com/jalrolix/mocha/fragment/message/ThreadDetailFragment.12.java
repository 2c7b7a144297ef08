package com.jalrolix.mocha.fragment.message;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.call.AccountManager2;
import app.call.ActionManager;
import app.core.base.call.CallManager;
import app.call.ConfigListenerHost;
import app.call.ConfigStore;
import app.call.MessageBusiness;
import app.call.ReceiverList;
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
import c.g.b.menu.AppEventHelper;
import app.core.base.menu.AudioPlayerView;
import c.g.b.menu.Logger;
import app.model.message.MessageConstants;
import app.notification.NotificationHelper;
import app.player.ActivityHelper;
import app.player.MusicPlayer;
import app.core.base.request.response.ApiResponse;
import app.core.base.request.task.DownloadStickerTask;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.adapter.GridAdapter;
import com.jalrolix.mocha.adapter.MessageListAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BlockedUser;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ThreadSnapshot;
import com.jalrolix.mocha.database.model.message.FileMessage;
import com.jalrolix.mocha.database.model.message.NotificationData;
import com.jalrolix.mocha.database.model.message.ReplyMessage;
import com.jalrolix.mocha.database.model.message.SnapshotMessage;
import com.jalrolix.mocha.database.model.message.TextMessage;
import com.jalrolix.mocha.database.model.message.VoiceStickerMessage;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TagHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.ContactManager;
import com.jalrolix.mocha.helper.action.CrbtGiftHelper;
import com.jalrolix.mocha.helper.ImageHelper;
import com.jalrolix.mocha.helper.messaging.TypingManager;
import com.jalrolix.mocha.ui.ChatMenuPopup;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public class ThreadDetailFragment extends Fragment implements GridAdapter.GridListener, MediaPickerListener,
		MessageEventListener, OnRequestFailureListener, OnViewObjectListener, FeedItemListener, ConversationListener,
		TabListener, StringBoolListener, OnRefreshListener, ListActionCallback, ScrollEdgeListener, ForceRefreshListener,
		IntChangeListener, MusicPlayer.PlayerListener, OnBackPressedListener, NetworkUtils.ConnectionListener,
		StrangerMusicManager.SessionListener, AudioPlayerView.ProgressListener, CallManager.CallStateListener,
		View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		TypingManager.TypingListener, MediaPlayer.OnErrorListener, TagMocha.OnClickTag, ConfigListenerHost.CallEventData,
		ContactNameResolver.ContactChangeListener, ContactNameResolver.InitListener,
		ChatMenuPopup.OnMenuItemClickListener {

	public static final String TAG = ThreadDetailFragment.class.getSimpleName();
	/**
	 * Milliseconds, compared against System.currentTimeMillis differences.
	 */
	private static int MESSAGE_TIMEOUT = 3000;
	public boolean isMuted = false;
	private int lastIndex;
	/**
	 * -1 until an index is assigned. New messages take this value after a successful insert.
	 */
	private int messageIndex = -1;
	private int chatOption;
	private NotificationHelper imageLoader;
	private ChatActivity activity;
	private ScreenStateManager actionHandler;
	private Resources resources;
	private ApplicationController application;
	private CopyOnWriteArrayList<ChatMessage> messages;
	private ImageView coverImage, avatarImage, avatarBackground;
	private View progressView, emptyView, emptyView3;
	private View connectivityLayout;
	private AccountManager2 threadManager;
	private ConfigStore contactManager;
	private EllipsisTextView actionBarTitleText;
	private TextView actionBarStatusText;
	private MessageBusiness messageManager;
	private ReceiverList blockManager;
	private MessageListAdapter threadAdapter;
	private TextView statusView;
	private LinearLayout alertStrangerBlockView;
	private boolean gsmMode = false;
	private boolean isVoiceStickerEnabled = false;
	private int unreadCount;
	private int threadId;
	private int threadType;
	private int threadMode;
	private String myNumber, contactNumber;
	private ThreadModel thread;
	private MultiLineEdittextTag inputEditText;
	private PopupWindow popupWindow;
	private ChatActionListener listener;
	private boolean isInfoShown = false;
	private View closeButton;
	private boolean isPaused = false;
	private OnRequestFailureListener chatListener;
	private StickerManager stickerCollectionManager;
	private boolean isLoadingSong = false;
	private boolean hasNoMoreMessages = false;
	private boolean hasMoreTop;
	private TextView descThreadView;
	private SharedPreferences preferences;
	private RelativeLayout greetingLayout;
	private EllipsisTextView contentText;
	private ActivityHelper mediaManager;
	private Handler handler2;
	private ProgressLoading loadingView;
	private CountDownTimer timer;
	private AudioPlayerView audioPlayerView;

	private boolean hasPendingMessage2;
	private ChatMessage pendingMessage2;

	private boolean isSending;

	private boolean isPendingPreview;
	private int pendingPosition;

	private String currentKeyword;

	/**
	 * Only messages of the open thread are added to the list and written back. Others are only
	 * logged.
	 */
	@Override
	public void onMessageSent(ChatMessage message, ThreadModel chatThread) {
		application.clearNotificationByTag("notifyNewIncomingMessage: " + message.getPacketId() + " | threadName: "
				+ chatThread.getThreadName()
				+ " | threadID: " + chatThread.getId()
				+ " current thread: " + threadId);

		if (threadId == message.getThreadId()) {
			// Read state is raised from 0 to 1 only while the screen is off. Any other state is
			// left unchanged.
			if (!actionHandler.isScreenOn() && message.getReadState() == 0) {
				message.setReadState(1);
			}
			if (chatThread.isSilent()) {
				message.setSilent(true);
			}
			// The thread is open on screen, so its unread counter is cleared before the message
			// joins the list.
			thread.setNumOfUnreadMessage(0);
			addMessageToList(message);
			// View work is posted to handler2. The database updates below are issued without
			// waiting for it.
			handler2.post(new Runnable() {
				@Override
				public void run() {
					refreshThreadData(true);
					application.clearNotificationByTag("insert to memory & notify adapter");
					Logger.debug(TAG, "insert to memory & notify adapter");
					imageLoader.onLowMemoryHint(activity.getApplicationContext(), threadId);
					if (message.getMessageType() == MessageConstants.MessageType.voiceSticker) {
						// Integer.valueOf throws NumberFormatException when the collection id is
						// not a decimal integer. The long item id is narrowed to int.
						int stickerCollectionId = Integer.valueOf(message.getStickerCollectionId());
						int stickerAssetId = (int) message.getStickerItemId();
						if (isVoiceStickerEnabled)
							showStickerPopup(stickerCollectionId, stickerAssetId);
					} else if (message.getMessageType() == MessageConstants.MessageType.watch_video) {
						if (messageManager.canWatchVideo(message)) {
							onItemCheckToggled(message, false);
						}
					} else if (message.getMessageType() == MessageConstants.MessageType.pin_message) {
						// An unpin hides the pinned banner. Any other pin action shows this
						// message as the pinned one.
						if (message.getPinAction() == NotificationData.PinAction.ACTION_UNPIN.VALUE) {
							emptyView3.setVisibility(View.GONE);
						} else {
							showPinnedMessage(message, false);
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
			messageManager.updateAllFieldsOfMessage(message);
			application.clearNotificationByTag("database updateThreadMessage updateAllFieldsOfMessage");
			Logger.debug(TAG, "database updateThreadMessage updateAllFieldsOfMessage");
		} else {
			application.clearNotificationByTag("# thread, insert to memory");
			Logger.debug(TAG, "# thread, insert to memory");
		}
	}

	@Override
	public void onMessageStateChanged(final ChatMessage message, final ApiResponse response) {
		this.handler2.post(new Runnable() {
			@Override
			public void run() {
				ThreadDetailFragment.this.activity.showMessageDialog(response.getMessage(), null);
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
			activity.showMessageDialog(resources.getString(R.string.e666_not_support_function),
					resources.getString(R.string.message));
			return;
		}
		this.handler2.post(new Runnable() {
			@Override
			public void run() {
				// Contacts get a dialog and non-contacts get a toast. The list is refreshed either
				// way.
				if (isContact) {
					ThreadDetailFragment.this.activity.showMessageDialog(response, null);
				} else {
					ThreadDetailFragment.this.activity.showToast(response, 1);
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
		this.handler2.post(new Runnable() {
			@Override
			public void run() {
				// 200 only updates the title. 201 also shows member names and applies group
				// privacy. 202 only applies privacy. Any other value does nothing.
				if (action == 200) {
					ThreadDetailFragment.this.actionBarTitleText.setText(thread.getThreadName());
				} else if (action == 201) {
					ThreadDetailFragment.this.actionBarStatusText.setVisibility(View.VISIBLE);
					ThreadDetailFragment.this.actionBarStatusText
							.setText(contactManager.getMemberNames(thread.getMemberNumbers()));
					applyGroupPrivacy(thread);
					ThreadDetailFragment.this.actionBarTitleText.setText(thread.getThreadName());
				} else if (action == 202) {
					applyGroupPrivacy(thread);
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
					activity.showToast(R.string.e415_not_allow_leave_room);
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
	public void onItemToggled(ChatMessage message, boolean isFile) {
		Logger.info(TAG, "file clicked");
		DimensionUtils.openFile(application, activity,
				message);
	}

	@Override
	public void onPairSelected(String phone, String name) {
		Logger.info(TAG, "onFriendAvatarClick:---numberJid-> " + phone + " friendName: " + name);
		// Lookup order is saved contact, then cached contact info, then fallbacks. Thread type 1
		// always goes to the stranger screen. Other types open a non-contact screen only when both
		// phone and name are present.
		Contact entry = contactManager.getContactFromNumber(phone);
		if (entry != null) {
			listener.navigateToContactDetail(entry.getContactId());
		} else {
			ContactInfo2 contactInfo = application.getSchedulerHelper().getContactInfo(phone);
			if (contactInfo != null) {
				listener.navigateToNonContactDetail(contactInfo, null, null);
			} else {
				if (threadType == 1) {
					listener.navigateToStrangerDetail(phone);
				} else {
					if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(name)) {
						listener.navigateToNonContactDetail(null, phone, name);
					} else {
						listener.navigateToStrangerDetail(phone);
					}
				}
			}
		}
	}

	@Override
	public void onTimeOutRequest(org.jivesoftware.smack.x.a0 serviceObj) {
		Logger.info(TAG, "onTimeOutRequest: " + serviceObj.i());
		// Stranger threads skip timeout handling.
		if (thread != null && thread.isStranger()) {
			return;
		}
		application.getChatDataManager().handleTimeOut(serviceObj, activity, getFragmentManager());
	}

	@Override
	public void onItemViewAction(ChatMessage entry, View view) {
		Logger.info(TAG, "videoContentClickCallBack" + entry.getVideoPath());
		DimensionUtils.playVideo(application, activity,
				entry);
	}

	@Override
	public void onPhotoSelected(final StickerItem item) {
		Logger.error(TAG, "onGreetingStickerPreviewCallBack");
		if (item == null) {
			activity.showToast(R.string.e601_error_but_undefined);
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
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetGreetingPreview();
					downloadGreetingVoice(item.getCollectionId(), item.getItemId());
				}
			});

			this.greetingLayout.setVisibility(View.VISIBLE);
			ImageHelper.getInstance(application).displayPhoto(coverImage, item.getImageUrl());
			this.loadingView.setVisibility(View.GONE);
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
						ThreadDetailFragment.this.greetingLayout.setVisibility(View.VISIBLE);
						ThreadDetailFragment.this.loadingView.setVisibility(View.GONE);
						ThreadDetailFragment.this.stickerCollectionManager.updateSticker(item);
						refreshMessageAdapter();
						if (ThreadDetailFragment.this.isPendingPreview) {
							ThreadDetailFragment.this.showPreview(item);
							ThreadDetailFragment.this.isPendingPreview = false;
						}
					} else {
						resetGreetingPreview();
						ThreadDetailFragment.this.activity.showToast(R.string.e601_error_but_undefined);
					}
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	@Override
	public void onMediaSelected(ChatMessage message, MediaModel media) {
		if (media == null) {
			activity.showToast(R.string.e601_error_but_undefined);
			return;
		}
		String toNumber = message.getSender();
		sendCrbtGift(toNumber, media);
	}

	@Override
	public void onItemTextSelected(ChatMessage chatMessage, String url) {
		String smsBody = chatMessage.getContent();
		if (TextUtils.isEmpty(url)) {
			activity.showToast(R.string.e601_error_but_undefined);
			return;
		}
		DeepLinkHandler.getInstance().openLink(activity, url, smsBody, chatMessage);
	}

	@Override
	public void onItemSelected(ChatMessage message) {
		if (application.getStartupHelper().isFeatureEnabled()) {
			handleActionCode(108);
		} else {
			activity.showToast(R.string.e666_not_support_function);
		}
	}

	private void sendTextMessage(String content, ReplyMessage replyMsg, ArrayList<TagMocha> listTag) {
		// The order matters. A blocked thread or a missing receiver stops the send before anything
		// is stored. A special command is consumed here and never becomes a message.
		if (messageManager.checkThreadBlocked(activity, thread)) {
			return;
		}
		// The thread type is re-read from the thread so the chat mode and insert below use its
		// current value.
		threadType = thread.getThreadType();
		String toNumber = messageManager.getReceiverNumber(thread, activity);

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
			String s = TagHelper.getTextTag(listTag);
			Logger.error(TAG, "textTag: " + s);
			message.setTextTag(s);
			message.setListTag(listTag);
		}

		// Mode 2 is used only for thread type 0 while isSending is true. Every other case sends
		// with mode 1.
		if (threadType == 0 && isSending) {
			message.setChatMode(2);
		} else {
			message.setChatMode(1);
		}

		if (messageManager.insertNewMessage(thread, threadType, message)) {
			// UI update: set index, notify list, scroll
			message.setIndex(messageIndex);
			notifyChangeAndSetSelection();

			boolean isGroupMembers = messageManager.sendMessage(message, thread);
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
		int stickerAssetId = (int) voiceStickerMessage.getStickerItemId();
		// Collection id -1 is logged under the default action. Other ids are logged only when the
		// collection is found locally.
		if (stickerCollectionId == -1) {
			activity.trackingEvent(R.string.ga_category_voice_sticker,
					resources.getString(R.string.ga_action_voice_sticker_defaule),
					String.format(resources.getString(R.string.ga_label_voice_sticker_item), stickerAssetId));
		} else {
			StickerCollection collection = stickerCollectionManager
					.findCollectionByServerId((long) stickerCollectionId);
			if (collection != null) {
				String collectionName = collection.getCollectionName();
				activity.trackingEvent(R.string.ga_category_voice_sticker, collectionName,
						String.format(resources.getString(R.string.ga_label_voice_sticker_item), stickerAssetId));
			}
		}
		// This send event is tracked whatever the collection lookup found.
		activity.trackingEvent(threadMode, R.string.ga_action_send_message, R.string.send_sticker);
	}

	@Override
	public void onProgress(final int current, final int total) {
		// Progress may be reported from a non-UI thread, so the view update is moved to the UI
		// thread. The player view can be null.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (audioPlayerView != null) {
					audioPlayerView.updateProgress(current, total);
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
						activity.hideLoadingDialog();
						String msg;

						// -2 is reported as a lost connection. Every other error code gets the
						// generic message.
						if (errorCode == -2) {
							msg = resources.getString(R.string.error_internet_disconnect);
						} else {
							msg = resources.getString(R.string.e601_error_but_undefined);
						}
						activity.showMessageDialog(msg, null);
					}

					@Override
					public void onResponse(String response) {
						activity.hideLoadingDialog();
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
								ChatMessage info = messageManager.createInfoMessage(msg, contactNumber,
										application.getAccountManager().getJidNumber(),
										thread, 1, TimeHelper.getCurrentTime());
								messageManager.insertMessage(info, thread);
								// update to list message
								refreshBlockState();
							} else {
								activity.showMessageDialog(msg, null);
							}
						} catch (Exception e) {
							Logger.error(TAG, "Exception", e);
							String msg = activity.getResources()
									.getString(R.string.e601_error_but_undefined);
							activity.showMessageDialog(msg, null);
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
				mediaModel.getName(), application.getStartupHelper().getConfigValue("crbt.price"));
		ConfirmDialog dialog = new ConfirmDialog(activity, true);
		dialog.setLabel(null);
		dialog.setMessage(message);
		dialog.setNegativeLabel(resources.getString(R.string.cancel));
		dialog.setPositiveLabel(resources.getString(R.string.ok));
		// The model travels through the dialog and comes back as the callback argument, which is
		// why it is cast back below.
		dialog.setSelectObject(mediaModel);
		dialog.setPositiveListener(new ResultCallback2<Object>() {
			@Override
			public void onResult(Object object) {
				MediaModel item = (MediaModel) object;
				CrbtGiftHelper.getInstance(
						application).sendGift(thread,
						contactNumber, item, new CrbtGiftHelper.GiftCallback() {
							@Override
							public void onError(String errorMsg) {
								activity.showToast(errorMsg, 1);
							}

							@Override
							public void onResponse(String result) {
								activity.showToast(R.string.request_success);
							}
						});
			}
		});
		dialog.show();
	}


	@Override
	public void onUriSelected(Uri uri) {
		// The content provider query runs on a new single-thread executor each call. Only the
		// insert and the list update go back to the UI thread. sendFileMessage is called from the
		// worker thread right after that post is queued.
		Executors.newSingleThreadExecutor().execute(() -> {
			Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String senderNumber = application.getAccountManager().getJidNumber();
				String fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				String receiverNumber = messageManager.getReceiverNumber(thread, activity);
				long fileSize = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));

				// fileType is null when the resolver reports no MIME type or MimeTypeMap knows no
				// extension for it. The message is still built and sent in that case.
				String fileType = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
				FileMessage message = new FileMessage(thread, senderNumber, receiverNumber, fileSize, fileType, fileName);
				message.setSize(fileSize);
				message.setFilePath(uri.toString());
				message.setStatus(6);

				// Update UI on main thread
				activity.runOnUiThread(() -> {
					// The index is assigned and the adapter notified only when the database insert
					// reports success. The send below does not check that result.
					if (messageManager.insertNewMessage(thread, threadType, message)) {
						handler2.post(() -> {
							message.setIndex(messageIndex);
							threadAdapter.notifyDataSetChanged();
							scrollToLastUnread();
						});
					}
				});
				messageManager.sendFileMessage(message);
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
		if (messageManager.insertNewMessage(thread, threadType, message)) {
			message.setIndex(messageIndex);
			messageManager.sendMessage(message, thread);
			notifyChangeAndSetSelection();
		}
	}

	private void onMessageTypeClick(String data, long type) {
		if (type == NotificationData.NotificationKind.TYPE_DEEPLINK.VALUE) {
			openDeepLinkAction(data, 4);
		} else if (type == NotificationData.NotificationKind.TYPE_MESSAGE.VALUE) {
			Logger.error(TAG, "display full content");
			// Clicking toggles between the two-line ellipsized view and a ten-line scrollable one.
			// Any line count other than 2 is restored by configureEllipsisView.
			if (contentText.getMaxLines() == 2) {
				contentText.setMaxLines(10);
				contentText.setVerticalScrollBarEnabled(true);
				contentText.setMovementMethod(new ScrollingMovementMethod());
			} else {
				configureEllipsisView();
			}
		} else if (type == NotificationData.NotificationKind.TYPE_VOTE.VALUE) {
			listener.navigateToPoll(thread, null, data, 2, false);
		}

	}

}
