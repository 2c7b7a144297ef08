/*
 * Coordinates the chat screen's footer: the text input, a drawer panel (CusKeyboardWidget), and
 * the sticker, voice record, media preview, more-option and official-action panels shown inside
 * it. initKeyboardController must run first. It stores the views and listeners, builds
 * ChatFooterView and registers layout listeners. Global layout callbacks measure the soft
 * keyboard, store a top offset in KeyboardSettings, open the drawer at that offset and tell
 * mListMessageHandler how tall the message list should be. Footer actions reach showFooterView,
 * which shows one panel from lstControl. The shared flags customKeyboardOpen, softKeyboardHidden,
 * inProcessControlClick and touchState keep touch, soft keyboard and drawer events in step.
 */
package com.jalrolix.mocha.ui;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.call.ActionManager;
import app.listener.IntChangeListener;
import core.general.base.listener.KeyboardClosedListener;
import core.general.base.listener.KeyboardStateListener;
import app.listener.ForceRefreshListener;
import app.listener.ChatFooterListener;
import app.listener.ScrollEdgeListener;
import app.listener.MediaPickerListener;
import app.listener.OnViewObjectListener;
import c.g.b.menu.Logger;
import core.general.base.util.ScreenUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.adapter.GridAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DeviceUtils;
import com.jalrolix.mocha.helper.DimensionUtils;
import com.jalrolix.mocha.helper.FileUtils;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.LocationHelper;
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.helper.image.ImageInfo;
import com.jalrolix.mocha.ui.chatviews.ChatFooterView;
import com.jalrolix.mocha.ui.chatviews.MediaPreviewView;
import com.jalrolix.mocha.ui.chatviews.MoreOptionView;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha.ui.chatviews.OfficialActionView;
import com.jalrolix.mocha.ui.chatviews.StickerView;
import com.jalrolix.mocha.ui.chatviews.VoiceRecordView;

import java.util.ArrayList;

/**
 * One object receives drawer, touch, long-click, editor, footer, media, more-option,
 * activity-result and ActionManager callbacks, so all of them read and write the same fields
 * below.
 */
public class ChatKeyboardController
		implements CusKeyboardWidget.OnDrawerOpenListener,
		CusKeyboardWidget.OnDrawerScrollListener,
		CusKeyboardWidget.OnDrawerCloseListener,
		View.OnClickListener,
		CusRelativeLayout.OnKeyboardVisibilityListener,
		View.OnTouchListener,
		View.OnLongClickListener,
		TextView.OnEditorActionListener,
		ChatFooterView.OnFooterActionListener,
		MediaPreviewView.OnVideoSelectedListener,
		MoreOptionView.OnMoreOptionListener,
		ChatActivity.ResultListener, ActionManager.ActionListener {

	private static final String TAG = ChatKeyboardController.class.getSimpleName();

	/**
	 * touchState values: ACTION_DOWN sets ACTION, and a move of more than 10 px returns it to
	 * NONE. ACTION_UP turns ACTION into TOUCH_UP, and a long click turns ACTION into HIDDEN.
	 */
	private static final int STATE_SHOW_KEYBOARD_NONE = 0;
	private static final int STATE_SHOW_KEYBOARD_ACTION = 1;
	private static final int STATE_SHOW_KEYBOARD_TOUCH_UP = 2;
	private static final int STATE_SHOW_KEYBOARD_HIDDEN = 3;

	/**
	 * Codes passed to showFooterView and kept in currentFooterType. The other codes the switch
	 * handles (2, 3, 8, 9, 12) appear only as literals there.
	 */
	private static final int SHOW_FROM_NONE = -1;
	private static final int SHOW_FROM_STICKER = 1;
	private static final int SHOW_FROM_MEDIA_PREVIEW = 4;
	private static final int SHOW_FROM_VOICE_MAIL = 5;
	private static final int SHOW_FROM_MORE = 7;
	private static final int SHOW_FROM_LOCATION = 10;
	private static final int SHOW_FROM_OFFICIAL_ACTION = 11;

	/**
	 * Last soft keyboard heights measured in portrait and landscape. A layout callback with the
	 * same height is skipped, so the drawer is not reopened for it.
	 */
	private int currentKeyboardHeight;
	private int currentKeyboardLandscapeHeight;
	/**
	 * Touch-down point, compared on ACTION_MOVE against the 10 px threshold.
	 */
	private float downX;
	private float downY;
	/**
	 * Kept in a field so detachFooterListeners can remove the same instance from the footer tool
	 * bar.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
	private ChatFooterView chatFooterView;
	private StickerView stickerView;
	private VoiceRecordView voiceRecordView;
	private MoreOptionView moreOptionView;
	private OfficialActionView officialActionView;
	private MediaPreviewView mediaPreviewView;
	private GridAdapter.GridListener chatAdapter;
	/**
	 * The five panel containers inside contentLayout, in a fixed order. showContentViewOnly leaves
	 * one of them visible, and getContentViewHeight returns the height of the first visible one in
	 * this order.
	 */
	private ArrayList<View> lstControl;
	private MediaPickerListener pickerListener;
	private int showVoiceRecord;
	private int threadType;
	private MultiLineEdittextTag inputText;
	private boolean gsmMode;
	private ChatFooterListener chatFooterListener;
	private KeyboardStateListener keyboardListener;
	private KeyboardClosedListener stateListener;
	private IntChangeListener mListMessageHandler;
	private ChatActivity mChatActivity;
	private CusKeyboardWidget mCusKeyboardWidget;
	private CusRelativeLayout mKeyboardWrapLayout;
	private Fragment fragment;
	private View voiceMailView;
	private View stickerContainer;
	private View mediaPreviewContainer;
	private View moreOptionContainer;
	private View officialActionContainer;
	private LinearLayout contentLayout;
	private RelativeLayout replyLayout;
	private ImageView replyClearButton;
	/**
	 * Last known height of the root layout. While the drawer is closed, the message list gets
	 * contentHeight - chatBarHeight.
	 */
	private int contentHeight;
	/**
	 * Starts from a dimen value and then follows the measured height of the footer tool bar.
	 */
	private int chatBarHeight;
	private Animation animationDetail, animationDetailBack;
	private ViewPager.OnPageChangeListener pageChangeListener;
	/**
	 * Set when the slide animation ends. While it is non-null, closeFooterForType does nothing.
	 */
	private View pendingContentView = null;
	/**
	 * While true, onTouch consumes every event, and onInputClicked and showVoiceRecordView return
	 * at once. hideContentSliding sets it back to false.
	 */
	private boolean inProcessControlClick = false;
	/**
	 * True while a panel that should outlive the soft keyboard is showing. onSystemKeyboardHidden
	 * then leaves the drawer open instead of closing it.
	 */
	private boolean customKeyboardOpen = false;
	private boolean softKeyboardHidden = true;
	private boolean chatbarVisible = false;
	private boolean forceHideMediaPreview = false;
	/**
	 * True after the drawer is hidden or closed and false after it opens. Here it is only written
	 * to the log.
	 */
	private boolean hideCustomKeyboardLandscape = true;
	private int touchState = STATE_SHOW_KEYBOARD_NONE;
	private int currentFooterType = SHOW_FROM_NONE;
	/**
	 * Main-looper handler used for the delayed reopening in onActionUpdated.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	private ApplicationController applicationController;
	private KeyboardSettings keyboardSettings;
	private ScrollEdgeListener scrollListener;
	private ForceRefreshListener refreshListener;

	/**
	 * Only stores the application and creates KeyboardSettings. No view exists until
	 * initKeyboardController runs.
	 */
	public ChatKeyboardController(ApplicationController app, BaseSlidingFragmentActivity activity) {
		this.applicationController = app;
		keyboardSettings = new KeyboardSettings(applicationController, activity);
	}

	/**
	 * Posted to the wrap layout so the check runs on the UI thread after the current pass.
	 * mKeyboardWrapLayout must already be set by initKeyboardController.
	 */
	private void closeCustomKeyboardIfOpen() {
		mKeyboardWrapLayout.post(new Runnable() {
			@Override
			public void run() {
				if (mCusKeyboardWidget != null && mCusKeyboardWidget.isOpened()) {
					customKeyboardOpen = false;
					mCusKeyboardWidget.close();
				}
			}
		});
	}

	/**
	 * initFooterViews must come first. It finds replyClearButton, loads the animations and builds
	 * lstControl, all of which later steps and callbacks use.
	 */
	private void initViews() {
		initFooterViews(mCusKeyboardWidget);
		setupDrawerListeners();
		initChatBarHeight(mCusKeyboardWidget);
		addGlobalLayoutListener(mKeyboardWrapLayout);
		registerChatbarHeightChange(mKeyboardWrapLayout);

		mKeyboardWrapLayout.addKeyboardListener(this);
		// Clearing a reply hides the reply bar before the listener hears of it.
		replyClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideReplyView();
				if (chatFooterListener != null) {
					chatFooterListener.onClearReplyClick();
				}
			}
		});
	}

	private void attachToChatActivity() {
		// The result listener is set before the activity is opened, so onResultReturned reaches
		// this controller.
		mChatActivity.setResultListener(this);
		mChatActivity.openForResult(1014);
	}

	/**
	 * Logs which panels are visible, then starts the slide-up animation on contentLayout through
	 * startContentSliding.
	 */
	private synchronized void showContentLayout() {
		for (View v : lstControl) {
			if (v.getVisibility() == View.VISIBLE) {
				Logger.d(TAG, v.getClass().getSimpleName() + " is visible");
			}
		}
		animationDetail.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startContentSliding(contentLayout);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		Logger.d(TAG, "showContentView startContentSlidingOn");
		startContentSliding(contentLayout);
	}

	/**
	 * The guard drops repeated taps while an earlier one is still being handled. The flag stays
	 * set until hideContentSliding runs, from closeFooterForType, restoreKeyboardState (drawer
	 * opened or closed) or onScrollEnded.
	 */
	private void onInputClicked() {
		if (isInProcessControl()) {
			return;
		}
		// showKeyboardAndHideFooter sets the same flag again. Neither call shows a keyboard.
		setInProcessControl(true);
		showKeyboardAndHideFooter();
		onSelectChatInput();
		if (keyboardListener != null)
			keyboardListener.onInputClicked();
	}

	/**
	 * With the drawer already open, closeFooterForType(3) focuses the input and clears the
	 * in-process flag. Otherwise the drawer is opened and the input gets focus.
	 */
	private synchronized void onSelectChatInput() {
		Logger.d(TAG, "onSelectChatInput");
		if (mCusKeyboardWidget.isOpened()) {
			closeFooterForType(3);
		} else {
			mCusKeyboardWidget.open();
			chatFooterView.requestInputFocus();
		}
	}

	private void setupDrawerListeners() {
		mCusKeyboardWidget.setOnDrawerOpenListener(this);
		mCusKeyboardWidget.setOnDrawerCloseListener(this);
		mCusKeyboardWidget.setOnDrawerScrollListener(this);
	}

	private void addGlobalLayoutListener(final View rootView) {
		// Seeds contentHeight from stored settings. The first layout callback then reports a list
		// height only if the real root height differs from it.
		if (keyboardSettings != null)
			contentHeight = keyboardSettings.getContentHeight();
		final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				onGlobalLayoutChanged(rootView);
			}
		};
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	/**
	 * typeContent 2 closes an open drawer, 3 focuses the input, and any other value only clears
	 * the in-process flag. Nothing happens once pendingContentView has been set.
	 */
	private synchronized void closeFooterForType(int typeContent) {
		Logger.d(TAG, "startContentSlidingOffAnd");
		if (pendingContentView == null) {
			if (typeContent == 2) {
				if (mCusKeyboardWidget != null && mCusKeyboardWidget.isOpened()) {
					customKeyboardOpen = false;
					mCusKeyboardWidget.close();
				}
			} else if (typeContent == 3) {
				chatFooterView.requestInputFocus();
			}
			hideContentSliding();
		}
	}

	/**
	 * Keyboard height is the screen height minus the bottom of the visible window frame. Example:
	 * screenHeight 2000 and r.bottom 1200 give heightDiff 800. With root height 1150 and
	 * chatBarHeight 100, the stored top offset becomes 1050.
	 */
	private void onGlobalLayoutChanged(final View rootView) {

		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);

		DisplayMetrics metrics = new DisplayMetrics();

		WindowManager wm = mChatActivity.getWindowManager();
		wm.getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;
		// Metrics that disagree with the orientation KeyboardSettings holds mean a rotation is in
		// progress. The callback waits until onScreenStateChange has updated the orientation.
		if ((keyboardSettings.getOrientation() == Configuration.ORIENTATION_PORTRAIT && metrics.heightPixels < metrics.widthPixels)
				|| (keyboardSettings.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && metrics.heightPixels > metrics.widthPixels)) {
			return;//screen is in rotate
		}
		int bottomScreen = r.bottom;
		int sumStatusNavigationBar = ScreenUtils.getInstance()
				.getSystemBarsHeight(this.mChatActivity);
		// When r.bottom lies within the system bar height of the screen width, and r.right within
		// it of the screen height, r.right is used as the bottom. Example: width 1080, height
		// 2000, bars 150, r.bottom 1000 and r.right 1950 give bottomScreen 1950 and heightDiff 50.
		boolean isScreenOrientationRight = Math.abs(r.bottom - screenWidth) <= sumStatusNavigationBar;
		boolean isOrientationLandscapeRight = Math.abs(r.right - screenHeight) <= sumStatusNavigationBar;
		if (isScreenOrientationRight
				&& isOrientationLandscapeRight) {
			bottomScreen = r.right;
		}
		int heightDiff = screenHeight - bottomScreen;
		Logger.d(TAG, "onGlobalLayout screenHeight = " + screenHeight + " screen: " + keyboardSettings.getOrientation() + " rootView.getHeight(): " + rootView.getHeight());
		Logger.d(TAG, "onGlobalLayout heightDifference = " + heightDiff
				+ " r.bottom: " + r.bottom
				+ " mCurrentKeyboardHeight: " + currentKeyboardHeight
				+ " mCurrentKeyboardLandscapeHeight: " + currentKeyboardLandscapeHeight);
		// In landscape only tablets record a keyboard height and open the drawer. On phones this
		// branch only tracks the content height.
		if (screenHeight != 0 && screenWidth != 0
				&& screenWidth >= screenHeight) {//landscape
			if (DeviceUtils.isTablet(applicationController)
					&& heightDiff > 0 && heightDiff != currentKeyboardLandscapeHeight) {
				//don't register duplicate event callback
				currentKeyboardLandscapeHeight = heightDiff;
				int offset = rootView.getHeight() - chatBarHeight;
				keyboardSettings.setTopOffset(mChatActivity, offset, true);
				Logger.i(TAG, "setTopChatBatPopup: " + offset);
				// Runs on the UI thread 40 ms later, after this layout pass. It applies the stored
				// offset, opens the drawer and resizes the list to match.
				rootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						Logger.i(TAG, "registerKeyboardHeightChange.setTopOffset: " + keyboardSettings.getTopOffset());
						mCusKeyboardWidget.setTopOffset(keyboardSettings.getTopOffset());
						mCusKeyboardWidget.open();
						if (mListMessageHandler != null) {
							mListMessageHandler.onIntChanged(keyboardSettings.getTopOffset());
						}
					}
				}, 40);
				// Saved under a separate landscape key, so portrait and landscape offsets do not
				// overwrite each other.
				KeyboardHelper.setPreferenceInt(mChatActivity, "pref_taplet_langscape_keyboard_offset_height", offset);
			}
			// The list is resized only while the drawer is closed; when it is open, the drawer
			// offset decides the height. contentHeight is updated in both cases.
			if (rootView.getHeight() > 0 && contentHeight != rootView.getHeight()) {
				if (mCusKeyboardWidget != null && !mCusKeyboardWidget.isOpened()) {
					int offset = rootView.getHeight() - chatBarHeight;
					if (mListMessageHandler != null) {
						mListMessageHandler.onIntChanged(offset);
					}
				}
				contentHeight = rootView.getHeight();
				Logger.i(TAG, "listMessage height : " + contentHeight);
			}
		} else {//portrait
			// Same steps as the landscape branch, but for every device, and stored under the
			// portrait preference key.
			if (heightDiff > 0 && heightDiff != currentKeyboardHeight) {
				//don't register duplicate event callback
				currentKeyboardHeight = heightDiff;
				int offset = rootView.getHeight() - chatBarHeight;
				keyboardSettings.setTopOffset(mChatActivity, offset, true);
				Logger.i(TAG, "setTopChatBatPopup: " + offset);
				rootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						Logger.i(TAG, "registerKeyboardHeightChange.setTopOffset: " + keyboardSettings.getTopOffset());
						mCusKeyboardWidget.setTopOffset(keyboardSettings.getTopOffset());
						mCusKeyboardWidget.open();
						if (mListMessageHandler != null) {
							mListMessageHandler.onIntChanged(keyboardSettings.getTopOffset());
						}
					}
				}, 40);
				KeyboardHelper.setPreferenceInt(mChatActivity, "pref_keyboard_offset_height", offset);
			}
			if (rootView.getHeight() > 0 && contentHeight != rootView.getHeight()) {
				if (mCusKeyboardWidget != null && !mCusKeyboardWidget.isOpened()) {
					int offset = rootView.getHeight() - chatBarHeight;
					if (mListMessageHandler != null) {
						mListMessageHandler.onIntChanged(offset);
					}
				}
				contentHeight = rootView.getHeight();
				Logger.i(TAG, "listMessage height : " + contentHeight);
			}

		}
		Logger.i(TAG, "set mContentHeight: " + contentHeight);
	}

	/**
	 * Only clears the in-process flag. Nothing slides here.
	 */
	public void hideContentSliding() {
		setInProcessControl(false);
	}

	/**
	 * Only sets the in-process flag. The keyboard is shown elsewhere.
	 */
	public void showKeyboardAndHideFooter() {
		setInProcessControl(true);
	}

	public void clearCustomKeyboardFlag() {
		customKeyboardOpen = false;
	}

	public boolean isReplyVisible() {
		return replyLayout != null && replyLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Check if custom keyboard is visible
	 *
	 * @return true if keyboard visible
	 */
	public boolean isCustomKeyboardVisible() {
		if (mCusKeyboardWidget == null) {
			return false;
		}
		return mCusKeyboardWidget.isOpened();
	}

	/**
	 * Needs chatFooterView, so initKeyboardController must have run.
	 */
	public void setGsmModeEnabled(boolean isGsm) {
		gsmMode = isGsm;
		chatFooterView.setGsmModeEnabled(gsmMode);
	}

	/**
	 * The top offset is applied before prepare(), so the drawer is prepared at the stored
	 * position. restoreKeyboardState clears the in-process flag at startup.
	 */
	private void initFooterViews(View parent) {
		animationDetail = AnimationUtils.loadAnimation(mChatActivity, R.anim.keyboard_slide_down);
		animationDetailBack = AnimationUtils.loadAnimation(mChatActivity, R.anim.keyboard_slide_up);

		mCusKeyboardWidget.setOnDrawerCloseListener(this);
		mCusKeyboardWidget.setTopOffset(keyboardSettings.getTopOffset());
		Logger.i(TAG, "mCusKeyboardWidget.setTopOffset: " + keyboardSettings.getTopOffset());
		mCusKeyboardWidget.prepare();

		inputText = (MultiLineEdittextTag) parent.findViewById(R.id.person_chat_detail_input_text);
		inputText.requestFocus();
		inputText.setOnEditorActionListener(this);
		restoreKeyboardState();
		contentLayout = (LinearLayout) parent.findViewById(R.id.content);
		lstControl = new ArrayList<>();
		stickerContainer = contentLayout.findViewById(R.id.include_voice_sticker);
		voiceMailView = contentLayout.findViewById(R.id.include_voice_mail);
		mediaPreviewContainer = contentLayout.findViewById(R.id.include_media_preview);
		moreOptionContainer = contentLayout.findViewById(R.id.include_more_option);
		officialActionContainer = contentLayout.findViewById(R.id.include_official_action);

		// The order of these calls decides which visible panel getContentViewHeight reports.
		lstControl.add(stickerContainer);
		lstControl.add(voiceMailView);
		lstControl.add(mediaPreviewContainer);
		lstControl.add(moreOptionContainer);
		lstControl.add(officialActionContainer);
		replyLayout = (RelativeLayout) parent.findViewById(R.id.person_chat_detail_footer_reply);
		replyClearButton = (ImageView) replyLayout.findViewById(R.id.person_chat_detail_footer_reply_clear);
		// The reply bar starts hidden until showReplyView is called.
		hideReplyView();
	}

	@Override
	public void onCustomKeyboardClick() {
		if (chatFooterListener != null)
			chatFooterListener.onCustomKeyboardClick();
	}

	@Override
	public void onSendInAppClick() {
		if (chatFooterListener != null)
			chatFooterListener.onSendInAppClick();
	}

	@Override
	public void onSendClick() {
		if (chatFooterListener != null)
			chatFooterListener.onSendClick();
	}

	public void resetChatFooter() {
		chatFooterView.reset();
	}

	/**
	 * This is used to update listmessage height.
	 */
	public void updateListMessageHeight() {
		Logger.i(TAG, "updateListMessageHeight:  ");
		if (mListMessageHandler != null) {
			if (mCusKeyboardWidget.isOpened()) {
				mListMessageHandler.onIntChanged(keyboardSettings.getTopOffset());
			} else {
				mListMessageHandler.onIntChanged(contentHeight - chatBarHeight);
			}
		}
	}

	/**
	 * Records the flag even before the footer view exists, but forwards it only when
	 * chatFooterView is set.
	 */
	public void setCustomKeyboardShownFlag(boolean isShown) {
		chatbarVisible = isShown;
		if (chatFooterView != null)
			chatFooterView.setChatbarVisible(chatbarVisible);
	}

	/**
	 * When the footer tool bar changes height, the difference is taken off the stored top offset
	 * so the drawer follows the chat bar. Example: chatBarHeight 100 becomes 140, so the
	 * difference is 40 and offset 1050 becomes 1010.
	 */
	private void registerChatbarHeightChange(View rootView) {
		final RelativeLayout footerTool = (RelativeLayout) rootView.findViewById(R.id.person_chat_detail_footer_tool);
		globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (chatBarHeight != footerTool.getHeight()) {
					Logger.i(TAG, "registerChatbarHeightChange");
					//Adjusted offset
					int changedChatbarHeight = footerTool.getHeight() - chatBarHeight;
					chatBarHeight = footerTool.getHeight();
					int offsetChanged = keyboardSettings.getTopOffset() - changedChatbarHeight;
					keyboardSettings.setTopOffset(mChatActivity, offsetChanged, true);
					mCusKeyboardWidget.setTopOffset(keyboardSettings.getTopOffset());
					if (mListMessageHandler != null) {
						// The list height uses the same rule as updateListMessageHeight, now with
						// the new bar height.
						if (isCustomKeyboardVisible()) {
							mListMessageHandler.onIntChanged(keyboardSettings.getTopOffset());
						} else {
							mListMessageHandler.onIntChanged(contentHeight - chatBarHeight);
						}
					}
				}
			}

		};
		footerTool.getViewTreeObserver()
				.addOnGlobalLayoutListener(globalLayoutListener);
	}

	/**
	 * Entry point that must run before any method that touches views or the drawer. The flagged
	 * value is only passed to ChatFooterView.
	 */
	public void initKeyboardController(ChatActivity chatActivity,
									   CusRelativeLayout adjustLayoutOnGlobalLayout,
									   CusKeyboardWidget detailWrapId,
									   IntChangeListener listMessageHandlerId,
									   GridAdapter.GridListener baseAdapterId, boolean sendGsm,
									   Fragment fragment, ViewPager.OnPageChangeListener pageChangeListener,
									   MediaPickerListener pickerListener, int showVoiceRecord,
									   int threadType, boolean flagged) {
		mChatActivity = chatActivity;
		this.mCusKeyboardWidget = detailWrapId;
		this.mKeyboardWrapLayout = adjustLayoutOnGlobalLayout;

		this.mListMessageHandler = listMessageHandlerId;
		this.chatAdapter = baseAdapterId;
		this.fragment = fragment;
		this.pageChangeListener = pageChangeListener;
		this.chatFooterView = new ChatFooterView(chatActivity, detailWrapId, this, showVoiceRecord, threadType, flagged);
		this.pickerListener = pickerListener;
		this.showVoiceRecord = showVoiceRecord;
		this.threadType = threadType;
		// Times initViews and the GSM setup for the log line below.
		long start = System.currentTimeMillis();
		this.initViews();
		this.setGsmMode(sendGsm, showVoiceRecord);

		Logger.i(TAG, "Perform - initKeyboardController take  " + (System.currentTimeMillis() - start) + "ms rootView.getHeight() = " + adjustLayoutOnGlobalLayout.getHeight());
	}

	public void setGsmMode(boolean isGSM, int threadType) {
		if (chatFooterView != null) {
			chatFooterView.setGsmMode(isGSM, threadType);
		} else {
			Logger.d(TAG, "setGsmMode error chatFooterView = null");
		}
	}

	/**
	 * Stores the new orientation, reapplies the top offset and list height, then refreshes the
	 * media and voice panels 55 ms later on the given handler.
	 */
	public void onScreenStateChange(Configuration newConfig, final Handler handler) {
		Logger.i(TAG, "onScreenStateChange: " + newConfig.orientation);
		keyboardSettings.updateOrientation(mChatActivity, newConfig.orientation, true);
		mCusKeyboardWidget.setTopOffset(keyboardSettings.getTopOffset());
		updateListMessageHeight();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateMediaPreview();
			}
		}, 55);
	}

	/**
	 * The preview is resized only while the drawer is open and the media preview is the current
	 * footer. The voice view hears of every orientation change.
	 */
	private void updateMediaPreview() {
		if (mediaPreviewView != null && mCusKeyboardWidget.isOpened() && currentFooterType == SHOW_FROM_MEDIA_PREVIEW)
			mediaPreviewView.updatePreviewHeight();
		if (voiceRecordView != null) {
			voiceRecordView.onOrientationChanged(keyboardSettings.getOrientation());
		}
	}

	/**
	 * Every call first clears customKeyboardOpen and records the code. Only the sticker, media
	 * preview, voice mail and official action cases set it again. Cases 2 and 8 open the soft
	 * keyboard and, on phones in landscape, hide the drawer. Codes not in the switch only change
	 * currentFooterType.
	 */
	@Override
	public void showFooterView(int showFrom) {
		Logger.i(TAG, "showFooterView: " + showFrom);
		customKeyboardOpen = false;
		currentFooterType = showFrom;
		boolean isTablet = DeviceUtils.isTablet(applicationController);
		switch (showFrom) {
			case SHOW_FROM_STICKER:
				customKeyboardOpen = true;
				showStickerView();
				break;
			case 2:
				chatFooterView.openSoftKeyboard();
				if (!isTablet && keyboardSettings.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					hideKeyboardForLandscape();
				}
				break;
			case 3:
				attachToChatActivity();
				break;
			case SHOW_FROM_MEDIA_PREVIEW:
				customKeyboardOpen = true;
				showMediaPreviewView();
				break;
			case SHOW_FROM_VOICE_MAIL:
				Logger.d(TAG, "");
				customKeyboardOpen = true;
				showVoiceRecordView();
				break;
			case SHOW_FROM_MORE:
				showMoreOptionView();
				break;
			case 8:
				chatFooterView.openSoftKeyboard();
				if (!isTablet && keyboardSettings.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					hideKeyboardForLandscape();
				}
				break;
			case 9:
				mChatActivity.chooseContact();
				break;
			case SHOW_FROM_LOCATION:
				onShareLocation();
				break;
			case SHOW_FROM_OFFICIAL_ACTION:
				customKeyboardOpen = true;
				showOfficialActionView();
				break;
			case 12:
				mChatActivity.openFileChooser();
				break;
			default:
				break;
		}
	}

	@Override
	public void onShareLocation() {
		if (!LocationHelper.getInstance(applicationController).isGlEsV2Supported()) {
			mChatActivity.showToastWithDuration(mChatActivity.getResources().getString(R.string.not_support_gle_v2), Toast.LENGTH_LONG);
		} else if (LocationHelper.getInstance(applicationController).isRemoteFeatureEnabled()) {
			Logger.d(TAG, "checkGooglePlayService-----ok");
			if (PermissionUtils.isPermissionGranted(mChatActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
					&& PermissionUtils.isPermissionGranted(mChatActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
				mChatActivity.shareLocation();
			} else {
				PermissionUtils.requestSinglePermission(mChatActivity, Manifest.permission.ACCESS_COARSE_LOCATION, 2);
			}
		} else {
			promptInstallPlayServices();
		}
	}

	/**
	 * The dialog's action opens the market page for the package named in the call.
	 */
	private void promptInstallPlayServices() {
		OnViewObjectListener onViewObjectListener = new OnViewObjectListener() {

			@Override
			public void onViewItemAction(View v, Object item,
										 int position) {
				ActivityNavigator.openMarketApp(mChatActivity,
						"com.google.android.gms");
			}
		};
		LocationHelper.getInstance(applicationController)
				.showInstallPlayServicesDialog(mChatActivity, onViewObjectListener);
	}

	/**
	 * The view is rebuilt when missing or after setForceHideMediaPreview(true), and the force flag
	 * is then reset. Otherwise only its size is refreshed. The drawer is opened and slid only if
	 * it was closed.
	 */
	private void showMediaPreviewView() {
		if (mediaPreviewView == null || forceHideMediaPreview) {
			mediaPreviewView = new MediaPreviewView(mChatActivity, mediaPreviewContainer, this);
			forceHideMediaPreview = false;
		} else {
			updateMediaPreview();
		}
		showContentViewOnly(mediaPreviewContainer);
		if (!mCusKeyboardWidget.isOpened()) {
			mCusKeyboardWidget.open();
			showContentLayout();
		}
	}

	private void showMoreOptionView() {
		Logger.d(TAG, "showMoreOption");
		if (moreOptionView == null) {
			moreOptionView = new MoreOptionView(applicationController, moreOptionContainer, this);
		}
		showContentViewOnly(moreOptionContainer);
		if (!mCusKeyboardWidget.isOpened()) {
			Logger.d(TAG, "showStickerView open mCusKeyboardWidget");
			mCusKeyboardWidget.open();
			showContentLayout();
		}
	}

	private void showOfficialActionView() {
		if (officialActionView == null) {
			Logger.i(TAG, "showOfficialAction init");
			officialActionView = new OfficialActionView(mChatActivity, keyboardSettings, fragment, threadType);
			officialActionView.bindView(officialActionContainer);
		}
		officialActionView.refresh();
		showContentViewOnly(officialActionContainer);
		if (!mCusKeyboardWidget.isOpened()) {
			mCusKeyboardWidget.open();
			showContentLayout();
		}
	}

	private void showStickerView() {
		Logger.d(TAG, "showStickerView");
		if (stickerView == null) {
			stickerView = new StickerView(mChatActivity, stickerContainer, chatAdapter, pageChangeListener, inputText, showVoiceRecord);
		}
		showContentViewOnly(stickerContainer);
		if (!mCusKeyboardWidget.isOpened()) {
			Logger.d(TAG, "showStickerView open mCusKeyboardWidget");
			mCusKeyboardWidget.open();
			showContentLayout();
		}
	}

	/**
	 * Unlike the other panels, this one returns early while the in-process flag is set. It also
	 * opens the drawer before making its container visible.
	 */
	private void showVoiceRecordView() {
		Logger.i(TAG, "showVoiceRecord");
		if (isInProcessControl()) {
			return;
		}
		if (voiceRecordView == null) {
			VoiceRecordView.OnVoiceRecordListener voiceSoundListener = new VoiceRecordView.OnVoiceRecordListener() {
				@Override
				public void onSendVoice(String sendContentPath, int typeMessage, String savePath) {
					chatFooterListener.onVoiceRecorded(sendContentPath, typeMessage, savePath);
				}
			};
			voiceRecordView = new VoiceRecordView(mChatActivity, voiceSoundListener,
					keyboardSettings);
			voiceRecordView.bindView(voiceMailView);
		}
		if (!mCusKeyboardWidget.isOpened()) {
			mCusKeyboardWidget.open();
			showContentLayout();
		}
		showContentViewOnly(voiceMailView);
	}

	/**
	 * Hides every container, then shows the given one. Before initFooterViews, lstControl is null
	 * and nothing changes.
	 */
	private void showContentViewOnly(View view) {
		if (lstControl == null)
			return;
		for (View itemView : lstControl) {
			itemView.setVisibility(View.GONE);
		}
		view.setVisibility(View.VISIBLE);
	}

	public void release() {

	}

	/**
	 * Makes the media preview view be created again the next time it is shown.
	 *
	 * @param isForce (true || false)
	 */
	public void setForceHideMediaPreview(boolean isForce) {
		forceHideMediaPreview = isForce;
	}

	@Override
	public void onChooseContact() {
		mChatActivity.chooseContact();
	}

	/**
	 * When the slide-up ends, the view is recorded as pendingContentView and the in-process flag
	 * is cleared. A null view clears the flag at once without animating.
	 */
	private synchronized void startContentSliding(final View view) {
		animationDetailBack.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				pendingContentView = view;
				Logger.d(TAG, "startContentSlidingOn onAnimationEnd");
				hideContentSliding();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		if (view != null)
			view.startAnimation(animationDetailBack);
		else
			hideContentSliding();
	}

	private void initChatBarHeight(View rootView) {
		// Set the chatBar height from dimen
		chatBarHeight = (int) mChatActivity.getResources().getDimension(
				R.dimen.emoticon_icon_height);
		Logger.i(TAG, "init chatBar height from dimen: " + chatBarHeight);
	}

	public boolean isInProcessControl() {
		return inProcessControlClick;
	}

	public void setInProcessControl(boolean inProcessControlClick) {
		this.inProcessControlClick = inProcessControlClick;
	}

	/**
	 * Hides the drawer and every panel and marks it closed, so onSystemKeyboardHidden will not
	 * keep it open.
	 */
	private void hideKeyboardForLandscape() {
		hideCustomKeyboardLandscape = true;
		Logger.d(TAG, "hideCustomKeyboardWhenShowSoftLangScape");
		customKeyboardOpen = false;
		mCusKeyboardWidget.hide();
		hideContentViews();
	}

	/**
	 * Marks a drag of the drawer as in progress, so onTouch consumes touches until onScrollEnded
	 * clears the flag.
	 */
	@Override
	public synchronized void onScrollStarted() {
		showKeyboardAndHideFooter();
	}

	@Override
	public void onClick(View v) {
		if (keyboardListener != null)
			keyboardListener.onInputClicked();
	}

	/**
	 * A recording still running is stopped and cancelled before its view is destroyed. This also
	 * removes the ActionManager listener added in onResumeView.
	 */
	public void onDestroyView() {
		if (voiceRecordView != null) {
			if (voiceRecordView.isRecording()) {
				voiceRecordView.stopRecord();
				voiceRecordView.cancelRecord();
			}
			voiceRecordView.onDestroy();
		}
		if (chatFooterView != null) {
			chatFooterView.onDestroy();
		}
		ActionManager.getInstance(applicationController).removeListener(this);
	}

	/**
	 * Resumes only the panels already created, then registers with ActionManager for official
	 * action updates.
	 */
	public void onResumeView() {
		if (chatFooterView != null) {
			chatFooterView.onResume();
		}
		if (stickerView != null) {
			stickerView.onResume();
		}
		if (mediaPreviewView != null) {
			mediaPreviewView.onResume();
		}
		if (voiceRecordView != null) {
			voiceRecordView.onResume();
		}
		if (officialActionView != null) {
			officialActionView.onResume();
		}
		ActionManager.getInstance(applicationController).addListener(this);
	}

	/**
	 * Pausing hides the drawer, the panels and the soft keyboard.
	 */
	public void onPauseView() {
		hideKeyboardController();
	}

	/**
	 * The bar is made visible before binding. The thread lookup uses threadType as the thread id.
	 */
	public void showReplyView(String name, String address, String body, String url) {
		replyLayout.setVisibility(View.VISIBLE);

		DimensionUtils.bindReplyView(
				applicationController,
				replyLayout,
				name,
				address,
				body,
				url,
				applicationController.getMessageBusiness().findThreadById(threadType));
		chatFooterView.onReplyShown();
	}

	public void hideReplyView() {
		replyLayout.setVisibility(View.GONE);
	}

	@Override
	public void onSendImage(String imagePath) {
		if (chatFooterListener != null) {
			chatFooterListener.onSendImage(imagePath);
		}
	}

	/**
	 * The list shrinks to the drawer's top offset, the in-process flag is cleared, and the list
	 * scrolls to its last message.
	 */
	@Override
	public void onCusKeyboardOpened(String tag) {
		Logger.i(TAG, "onCusKeyboardOpened isHidden:" + hideCustomKeyboardLandscape);
		if (mListMessageHandler != null) {
			mListMessageHandler.onIntChanged(keyboardSettings.getTopOffset());
		}
		restoreKeyboardState();
		if (keyboardListener != null) {
			keyboardListener.onKeyboardOpened();
		}
		if (scrollListener != null) {
			scrollListener.onScrollBottom();
		}
		hideCustomKeyboardLandscape = false;
	}

	/**
	 * The list is restored to contentHeight - chatBarHeight and the in-process flag is cleared
	 * before the closed listener is told.
	 */
	@Override
	public synchronized void onCusKeyboardClosed() {
		Logger.i(TAG, " - onCusKeyboardClosed isHidden:" + hideCustomKeyboardLandscape);
		if (mListMessageHandler != null) {
			mListMessageHandler.onIntChanged(contentHeight - chatBarHeight);
		}
		restoreKeyboardState();
		hideCustomKeyboardLandscape = true;
		if (stateListener != null)
			stateListener.onKeyboardClosed();
	}

	@Override
	public synchronized void onScrollEnded() {
		hideContentSliding();
	}

	private void restoreKeyboardState() {
		hideContentSliding();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Logger.i(TAG, "onEditorAction actionId: " + actionId);
		// Returning true consumes the action. Any other action id returns false and keeps the
		// default handling.
		if (actionId == KeyEvent.KEYCODE_BACK) {
			if (chatFooterListener != null) {
				chatFooterListener.onHidden();
			}

			return true;
		} else if (actionId == 1010) {
			KeyboardHelper.hideKeyboard(inputText, mChatActivity);
			onSendClick();
			return true;
		}
		return false;
	}

	/**
	 * A long click during ACTION moves to HIDDEN and returns false, so the long click proceeds.
	 * The following ACTION_UP then consumes the release. In every other state the long click is
	 * consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (touchState == STATE_SHOW_KEYBOARD_ACTION) {
			touchState = STATE_SHOW_KEYBOARD_HIDDEN;
			return false;
		}
		return true;
	}

	/**
	 * Example: down at (100,200), then a move to (105,215) gives dy 15 > 10, so the tap is
	 * cancelled. A release still in ACTION with the drawer closed calls onInputClicked and is
	 * consumed. With the drawer open and the soft keyboard showing, the release goes to the view.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Logger.i(TAG + "[Rotate]", "onTouch: " + (event.getAction() & MotionEvent.ACTION_MASK));
		if (isInProcessControl()) {
			Logger.i(TAG + "[Rotate]", "onTouch: inProcessControlClick");
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				touchState = STATE_SHOW_KEYBOARD_ACTION;
				return false;

			case MotionEvent.ACTION_MOVE:
				// moving away from the touch-down point cancels the tap
				if (touchState == STATE_SHOW_KEYBOARD_ACTION) {
					if (Math.abs(downX - event.getX()) > 10 || Math.abs(downY - event.getY()) > 10)
						touchState = STATE_SHOW_KEYBOARD_NONE;
				}
				return false;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (touchState == STATE_SHOW_KEYBOARD_ACTION) {
					touchState = STATE_SHOW_KEYBOARD_TOUCH_UP;
					if (!isCustomKeyboardVisible()) {
						onTouchUp(event);
						return true;
					}
					if (!softKeyboardHidden) {
						return false;
					}
				} else if (touchState == STATE_SHOW_KEYBOARD_HIDDEN) {
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	private void onTouchUp(MotionEvent event) {
		onInputClicked();
	}

	/**
	 * Hides all panel containers but leaves the drawer state unchanged.
	 */
	private void hideContentViews() {
		if (lstControl == null) return;
		for (View view : lstControl) {
			view.setVisibility(View.GONE);
		}
	}

	public void setChatFooterListener(ChatFooterListener chatFooterListener) {
		this.chatFooterListener = chatFooterListener;
	}

	public void setKeyboardListener(KeyboardStateListener keyboardListener) {
		this.keyboardListener = keyboardListener;
	}

	@Override
	public void onStart(int i1) {
	}

	/**
	 * The drawer is opened if closed and every panel is hidden, so only the input area shows above
	 * the soft keyboard.
	 */
	@Override
	public void onSystemKeyboardShown(int w, final int h) {
		softKeyboardHidden = false;
		Logger.i(TAG, "onSystemKeyboardShown:  " + w + " - " + h);
		if (!mCusKeyboardWidget.isOpened())
			mCusKeyboardWidget.open();
		chatFooterView.onSoftKeyboardShown();
		hideContentViews();
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onFooterReset() {
		customKeyboardOpen = false;
	}

	@Override
	public void onResultReturned() {
		// The official panel is refreshed only if it is on screen. The refresh listener is called
		// either way.
		if (officialActionView != null && officialActionContainer != null && officialActionContainer.getVisibility() == View.VISIBLE)
			officialActionView.refresh();
		if (refreshListener != null) refreshListener.onForceRefresh();
	}

	@Override
	public void onFooterStateChanged() {
		if (mCusKeyboardWidget.isOpened()) {
			chatFooterView.refreshInputState();
		}
	}

	/**
	 * Returns 0 before initFooterViews or when no panel is visible.
	 */
	@Override
	public int getContentViewHeight() {
		if (lstControl == null) {
			return 0;
		}
		for (View view : lstControl) {
			if (view.getVisibility() == View.VISIBLE) {
				return view.getHeight();
			}
		}
		return 0;
	}

	@Override
	public void refreshFooter() {
		// runOnUiThread runs the refresh directly on the UI thread, or posts it when called from
		// another thread.
		mChatActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chatFooterView.refreshSendState();
			}
		});
	}

	@Override
	public void onActionChanged() {
		if (officialActionView != null && officialActionContainer != null && officialActionContainer.getVisibility() == View.VISIBLE)
			officialActionView.refresh();
	}

	@Override
	public void onActionUpdated(int threadID) {
		// Acts only for the thread whose id equals threadType. After 200 ms on the main thread, it
		// marks the action done and reopens the official action panel.
		if (threadType == threadID && chatFooterView != null)
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					chatFooterView.onOfficialActionDone();
					showFooterView(SHOW_FROM_OFFICIAL_ACTION);
				}
			}, 200);
	}

	@Override
	public void onPending(int threadID) {
		if (threadType == threadID && officialActionView != null && officialActionContainer != null && officialActionContainer.getVisibility() == View.VISIBLE)
			officialActionView.refresh();
	}

	public void updateStickers(ArrayList<StickerItem> list) {
		if (stickerView != null)
			stickerView.updateStickers(list);
	}

	/**
	 * Removes the chat bar listener with the API-level method that fits the running system, then
	 * the keyboard visibility listener. initListeners adds the keyboard listener again.
	 */
	public void detachFooterListeners() {
		final RelativeLayout footerTool = (RelativeLayout) mKeyboardWrapLayout.findViewById(R.id.person_chat_detail_footer_tool);
		if (globalLayoutListener != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				footerTool.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
			} else {
				footerTool.getViewTreeObserver()
						.removeGlobalOnLayoutListener(globalLayoutListener);
			}
		}
		mKeyboardWrapLayout.removeKeyboardListener(this);
	}

	public void refreshListHeight(final boolean isShowKeyboard) {
		// Delegates to updateListMessageHeight, which reads the drawer state itself.
		updateListMessageHeight();
	}

	/**
	 * Hides the drawer and every panel, tells the footer, then hides the soft keyboard through the
	 * footer's input view.
	 */
	public synchronized void hideKeyboardController() {
		hideCustomKeyboardLandscape = true;
		Logger.d(TAG, "hideKeyboardController hide custom keyboard and show Top footer");
		customKeyboardOpen = false;
		mCusKeyboardWidget.hide();
		chatFooterView.onKeyboardControllerHidden();
		hideContentViews();
		Logger.d(TAG, "hideKeyboardController hide soft keyboard");
		KeyboardHelper.hideKeyboard(chatFooterView.getInputText(), mChatActivity);
	}

	@Override
	public void onParentHeightChanged(int parentKeyboardHeight) {
		// Forwards the height directly to chatFooterListener.
		chatFooterListener.onParentHeightChanged(parentKeyboardHeight);
	}

	/** Listens again to the panel and the system keyboard (after detachFooterListeners). */
	public void initListeners() {
		// Also sets the drawer listeners again; setting them twice is harmless, since each setter
		// keeps a single listener.
		setupDrawerListeners();
		mKeyboardWrapLayout.addKeyboardListener(this);
	}

	/** The text bar shows the input state of the thread (what can be sent now). */
	public void refreshInputState() {
		if (chatFooterView != null) chatFooterView.refreshInputState();
	}

	/** Without a connection nothing can be typed; back online it can. */
	public void setEnable(boolean enable) {
		if (inputText != null) inputText.setEnabled(enable);
	}

	/** A read-only thread has no chat bar. */
	public void setReadOnly(boolean readOnly) {
		// Does nothing before initKeyboardController. Leaving read-only makes the widget visible
		// again but does not reopen the drawer.
		if (mCusKeyboardWidget == null) return;
		if (readOnly) {
			hideKeyboardController();
		} else {
			mCusKeyboardWidget.setVisibility(View.VISIBLE);
		}
	}

	/** Leaving the screen ends a voice recording in progress without sending it. */
	public void stop() {
		if (voiceRecordView != null && voiceRecordView.isRecording()) {
			voiceRecordView.stopRecord();
			voiceRecordView.cancelRecord();
		}
	}

	/** Told to show the list's last message when the keyboard panel opens. */
	public void setScrollListener(ScrollEdgeListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/** Told to reload the list when the official action panel returns a result. */
	public void setRefreshListener(ForceRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setStateListener(KeyboardClosedListener stateListener) {
		this.stateListener = stateListener;
	}

	/**
	 * Checks run only when a picker listener is set. A file over the byte limit is refused with a
	 * toast showing the limit in megabytes. The extension is the text from the last dot, compared
	 * case-sensitively: "clip.mp4" gives ".mp4" and is sent.
	 */
	@Override
	public void onVideoPicked(ImageInfo imgInfo) {
		if (pickerListener != null) {
			long mLimitFileSize = 26214400L;
			if (imgInfo.getFileSize() > mLimitFileSize) {
				mChatActivity.showToastWithDuration(String.format(mChatActivity.getResources().getString(R.string.video_size_limit), (int) FileUtils.bytesToMegabytes(mLimitFileSize)), Toast.LENGTH_SHORT);
				return;
			}
			String extension = imgInfo.getImagePath().substring(imgInfo.getImagePath().lastIndexOf("."));
			if (!(extension.equals(".3gp")) && !(extension.equals(".mp4"))) {
				mChatActivity.showToastWithDuration(mChatActivity.getString(R.string.err_video_format), Toast.LENGTH_SHORT);
				return;
			}
			mChatActivity.sendVideoFile(imgInfo);
		}
	}

	/**
	 * With no panel open, the drawer closes along with the soft keyboard (posted to the UI
	 * thread). With a panel open, the drawer stays.
	 */
	@Override
	public void onSystemKeyboardHidden() {
		Logger.d(TAG, "onSystemKeyboardHidden");
		softKeyboardHidden = true;
		if (!customKeyboardOpen) {
			Logger.d(TAG, "onSystemKeyboardHidden close custom keyboard follow soft keyboard");
			closeCustomKeyboardIfOpen();
		} else {
			Logger.d(TAG, "onSystemKeyboardHidden is custom keyboard not opening");
		}
	}
}
