/*
 * Hosts several OnMedia screens in one activity. onCreate reads "type_fragment" from the intent,
 * and showFragmentForType places the matching fragment in R.id.fragment_container, building its
 * arguments from more intent extras. As a FeedModelListener, it turns feed callbacks into
 * navigation: opening links, playing a movie, or launching screens through ActivityNavigator. It
 * also relays between fragments and other activities: images picked in ImageBrowserActivity go
 * back to the registered MediaPickerListener, and results for request 1027 trigger feed refresh
 * notifications. Back presses go first to whichever compose or feed fragment is visible.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.call.FeedManager;
import app.listener.FeedModelListener;
import app.listener.MediaPickerListener;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import app.movie.model.Movie;
import app.onmedia.hot.CommentFragment;
import app.onmedia.hot.CommentFragment2;
import app.onmedia.hot.OnMediaHotFragment;
import app.onmedia.hot.OnMediaNotifyFragment;
import app.onmedia.hot.WriteStatusFragment;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.TaskHelper;

import java.util.ArrayList;

public class OnMediaActivityNew extends BaseSlidingFragmentActivity implements FeedModelListener{
	private static final String TAG = OnMediaActivityNew.class.getSimpleName();
	/**
	 * Set by showFeedFragment and read by fragments through getFeedAction.
	 */
	private FeedAction feedAction;
	private ApplicationController applicationController;
	private Bundle extras;
	/**
	 * feedFragment and contentFragment are kept so onBackPressed and forwardAction can reach them.
	 * contentFragment is set only by showContentFromIntent and showEditFragment.
	 */
	private OnMediaHotFragment feedFragment;
	private CommentFragment contentFragment;
	/**
	 * Must be registered by a fragment before pickImages; otherwise the picked paths are dropped
	 * in onActivityResult.
	 */
	private MediaPickerListener filePickerListener;
	private FeedManager contentManager;
	/**
	 * Stays -1 when the intent has no extras. Bundle.getInt gives 0 for a missing key, and neither
	 * value matches a case in showFragmentForType.
	 */
	private int fragmentType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		if (extras != null) {
			fragmentType = extras.getInt("type_fragment");
		}
		// Both the transition and the theme are applied before setContentView; a theme set after
		// inflation would not affect the inflated views.
		if (fragmentType == 9) {
			//set active animation cho comment
			Logger.d(TAG, "----------- overridePendingTransition cmt");
			overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
		}else if(fragmentType == 13){
		    setTheme(R.style.AppTheme_FullScreen);
        }

		applicationController = (ApplicationController) getApplicationContext();
		applicationController.getAccountManager().ensureLoaded();
		contentManager = applicationController.getFeedManager();
		getResources();

		setContentView(R.layout.activity_detail);
		setStatusBarTheme(true);
		setupToolBar();
		// The content view and toolbar are set up before the fragment is added, because fragments
		// go into R.id.fragment_container from that layout.
		showFragmentForType();
		ApplicationController.getInstance().logViewContent(TAG);

	}
	public FeedAction getFeedAction() {
		return feedAction;
	}

	/**
	 * Records the action for getFeedAction, then adds a CommentFragment2 for the feed to the
	 * container.
	 */
	public void showFeedFragment(FeedAction action, FeedModelOnMedia feed, boolean showComment) {
		this.feedAction = action;
		Fragment f = CommentFragment2.newInstance(feed, showComment);
		addFragment(f, R.id.fragment_container, true, true);
	}
	/**
	 * The compose fragment is built from the intent's "action_type" (default 0), its
	 * "content_data" object and the given status text.
	 */
	public void showActionFragmentFromData(String status, boolean isEdit, String rowId) {
		int action = this.getIntent().getIntExtra("action_type", 0);
		FeedContent content = (FeedContent) getIntent().getSerializableExtra("content_data");
		Logger.d(TAG, "action: " + action);
		// The tag lets onBackPressed find this fragment and ask it to confirm discarding.
		addFragment(WriteStatusFragment.newInstance(action, status, content), R.id.fragment_container, false, false, WriteStatusFragment.class.getSimpleName());
	}
	public void showActionFragment() {
		int action = this.getIntent().getIntExtra("action_type", 0);
		FeedModelOnMedia feed = (FeedModelOnMedia) getIntent().getSerializableExtra("feeds_data");
		Logger.d(TAG, "action: " + action);
		addFragment(WriteStatusFragment.newInstance(action, feed), R.id.fragment_container, false, false, WriteStatusFragment.class.getSimpleName());
	}

	public void showImageListFragment(ArrayList<String> paths){
		addFragment(WriteStatusFragment.newInstanceWithImages(paths), R.id.fragment_container, false, false, WriteStatusFragment.class.getSimpleName());
	}
	@Override
	public void onFeedLoaded(FeedModelOnMedia feedModel) {
		// Opens the feed content's link.
		ListUtils.openUrl(applicationController, this, feedModel.getFeedContent().getLink());
	}

	@Override
	public void onFeedUpdated(FeedModelOnMedia feedModel) {
		// A feed whose content converts to a Movie is played. Any other feed opens its link.
		if (feedModel == null || feedModel.getFeedContent() == null) {
			return;
		}
		Movie movie = FeedContent.convert2Movie(feedModel.getFeedContent());
		if (movie != null) {
			playMovie(movie);
		} else {
			ListUtils.openUrl(applicationController, this,
					feedModel.getFeedContent().getLink());
		}
	}

	@Override
	public void onFeedRefreshed(FeedModelOnMedia feedModel) {
		ListUtils.openUrl(applicationController, this, feedModel.getFeedContent().getLink());
	}

	@Override
	public void onFeedPublished(FeedModelOnMedia feedModel) {
		// Opens another OnMedia screen for the content URL and passes whether the content manager
		// allows copying this feed.
		ActivityNavigator.openOnMediaWithFeed(this, feedModel.getFeedContent().getUrl(), 8,
				contentManager.canCopy(feedModel), feedModel, 4);
	}

	@Override
	public void onFeedDeleted(FeedModelOnMedia feedModel) {
		// The copy menu is offered only for feeds the content manager reports as supported.
		boolean showMenu = contentManager.isSupportedFeed(feedModel);
		showContentFragmentFor(feedModel.getFeedContent().getUrl(), showMenu);
	}

	@Override
	public void onFeedRemoved(FeedModelOnMedia feedModel) {
		ActivityNavigator.openFeedLink(this, feedModel, false);
	}

	@Override
	public void onFeedIdRemoved(String feedId) {
		ActivityNavigator.openOnMediaLikeShare(this, feedId, false);
	}

	public void setupToolBar() {
		setToolBar(findViewById(R.id.tool_bar));
		View actionBarView = getLayoutInflater().inflate(R.layout.ab_detail, null);
		setCustomViewToolBar(actionBarView);
	}

	public void setToolBarShown(boolean isShown){
		if(isShown){
			getToolbar().setVisibility(View.VISIBLE);
		}else{
			getToolbar().setVisibility(View.GONE);
		}
	}

	/**
	 * Main feed (type 13). It is kept in feedFragment so back presses reach it first.
	 */
	private void showMainFragment(){
		View toolbar = findViewById(R.id.tool_bar);
		toolbar.setVisibility(View.GONE);
		setToolBarShown(true);
		feedFragment = OnMediaHotFragment.newInstance();
		replaceFragment(feedFragment, R.id.fragment_container, false, false);
	}

	private void showCommentFragment() {
		Fragment f = OnMediaNotifyFragment.newInstance();
		replaceFragment(f, R.id.fragment_container, false, false);
	}
	private void showSubCommentFragment() {
		// Reads the extras that openSubCommentScreen puts in the intent.
		Fragment f = CommentFragment2.newInstanceSubComment(getIntent().getStringExtra("data"), getIntent().getStringExtra("url_sub_comment"), getIntent().getStringExtra("row_id"));
		replaceFragment(f, R.id.fragment_container, false, false);
	}

	private void showContentFromIntent() {
		String url = getIntent().getStringExtra("data");
		boolean showPreviewItem = getIntent().getBooleanExtra("show_preview", false);
		String rowId = getIntent().getStringExtra("row_id");
		int feedType = getIntent().getIntExtra("feed_type", 0);
		FeedContent content = (FeedContent) getIntent().getSerializableExtra("content_data");
		String type = getIntent().getStringExtra("action_type");
		int from = getIntent().getIntExtra("feed_from", -1);
		boolean showMenuCopy = getIntent().getBooleanExtra("show_menu_copy", false);
		boolean getDetailUrl = getIntent().getBooleanExtra("get_detail_url", false);
		FeedModelOnMedia feed = (FeedModelOnMedia) getIntent().getSerializableExtra("feeds_data");
		// Choice of factory: feed_type 4 or any "feeds_data" gives the media variant; otherwise
		// the content variant when "content_data" is present, else the plain one. Example:
		// feed_type 5, no feeds_data and content_data set gives newInstanceWithContent.
		if (feedType == 4 || feed != null) {
			contentFragment = CommentFragment.newInstanceWithMedia(url, showPreviewItem, rowId, feedType, type, feed, from, getDetailUrl, showMenuCopy, false);
		} else {
			if (content == null) {
				contentFragment = CommentFragment.newInstance(url, showPreviewItem, rowId, feedType, type, getDetailUrl, showMenuCopy);
			} else {
				contentFragment = CommentFragment.newInstanceWithContent(url, showPreviewItem, rowId, feedType, type, content, from, getDetailUrl, showMenuCopy);
			}
		}
		replaceFragment(contentFragment, R.id.fragment_container, false, false);
	}

	private void showContentFragmentFor(String url, boolean showMenuCopy) {
		Fragment f = CommentFragment.newInstanceWithCopyMenu(url, showMenuCopy);
		replaceFragment(f, R.id.fragment_container, false, false);
	}

	public void showEditFragment(FeedModelOnMedia feed, boolean editPreview, boolean showPreviewItem) {
		// Uses the same intent extras as showContentFromIntent, with feed_type defaulting to 5 and
		// preview off. Unlike there, the last factory argument is true.
		contentFragment = CommentFragment.newInstanceWithMedia(this.getIntent().getStringExtra("data"), false,
				getIntent().getStringExtra("row_id"),
				getIntent().getIntExtra("feed_type", 5),
				getIntent().getStringExtra("action_type"), feed,
				getIntent().getIntExtra("feed_from", -1), getIntent().getBooleanExtra("get_detail_url", false),
				getIntent().getBooleanExtra("show_menu_copy", false), true);
		replaceFragment(contentFragment, R.id.fragment_container, false, false);
	}

	public void setFilePickerListener(MediaPickerListener listener) {
		Logger.d(TAG, "mThreadId setFilePickerListener " + listener.hashCode());
		this.filePickerListener = listener;
	}

	/**
	 * Opens the multi-pick browser with up to 10 images, with the paths in mImageUrl already
	 * selected. Request code 1016 is matched in onActivityResult, which also clears the flag set
	 * here.
	 */
	public void pickImages(ArrayList<String> mImageUrl) {
		Intent intent = new Intent(getApplicationContext(), ImageBrowserActivity.class);
		intent.putExtra("param_action", "action.MULTIPLE_PICK");
		intent.putExtra("show_take_and_gallery", 0);
		intent.putExtra("max_images", 10);
		intent.putExtra("show_icon_camera", true);
		intent.putExtra("list_image_selected", mImageUrl);
		setActivityForResult(true);
		startActivityForResult(intent, 1016);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode);
		// The flag is cleared for every result, before any result code or data check.
		setActivityForResult(false);
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				case 1027:
					boolean editSuccess = data.getBooleanExtra("EDIT_SUCCESS", false);
					boolean postSuccess = data.getBooleanExtra("POST_SUCCESS", false);
					// For 1027, a successful edit notifies with (true, false). Every other result,
					// including a successful post, notifies with (true, true).
					if (editSuccess) {
						contentManager.notifyFeedUpdate(true, false);
					} else if (postSuccess) {
						contentManager.notifyFeedUpdate(true, true);
					}else {
						contentManager.notifyFeedUpdate(true, true);
					}
					break;
				case 1016:
					ArrayList<String> paths = data.getStringArrayListExtra("data");
					if (paths != null && filePickerListener != null) {
						filePickerListener.onPathsSelected(paths);
					}
					break;
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The type is saved under "fragment". onCreate still reads the type from the intent.
		outState.putInt("fragment", fragmentType);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// A visible compose fragment allows leaving only when confirmDiscard returns true. A
		// visible feed fragment consumes the press when it has something to close. Otherwise the
		// last OnMedia activity in the task goes home, and any other goes back, replaying the
		// comment slide for type 9.
		WriteStatusFragment statusFragment = (WriteStatusFragment) getSupportFragmentManager().findFragmentByTag(WriteStatusFragment.class.getSimpleName());
		if (statusFragment != null && statusFragment.isVisible()) {
			if (statusFragment.confirmDiscard())
				super.onBackPressed();
		} else if (feedFragment != null && feedFragment.isVisible()) {
			if (feedFragment.isBackConsumed())
				feedFragment.consumeBack();
			else
				super.onBackPressed();

		} else {
			if (TaskHelper.getInstance().isLastActivityInTask(getApplication(), OnMediaActivityNew.class.getName())) {
				goHome();
			} else {
				super.onBackPressed();
				if(fragmentType == 9){
					Logger.d(TAG, "onbackpress comment");
					overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
				}
			}
		}

	}

	/**
	 * 8 edit, 9 content and comments, 10 compose (not added again over a restored one), 13 main
	 * feed, 14 notifications, 15 sub-comments. Any other value leaves the container empty.
	 */
	private void showFragmentForType() {
		if (fragmentType == 8) {
			showEditFragment((FeedModelOnMedia) getIntent().getSerializableExtra("feeds_data"), false, false);
		} else if (fragmentType == 9) {
			showContentFromIntent();
		} else if(fragmentType == 10 && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null){
			boolean isAction = extras.getBoolean("edit_feed", false);
			String rowId = extras.getString("row_id");
			String data = getIntent().getStringExtra("data");
			ArrayList<String> images = getIntent().getStringArrayListExtra("list_image");
			// Order of preference: an edit of "feeds_data" first, then a non-empty picked image
			// list, then compose from the "data" text.
			if(isAction){
				showActionFragment();
			}else if(images != null && !images.isEmpty()){
				showImageListFragment(images);
			} else {
				showActionFragmentFromData(data, isAction, rowId);
			}
		}else if(fragmentType == 13){
			showMainFragment();
		}else if(fragmentType == 14){
			showCommentFragment();
		}else if (fragmentType == 15) {
			showSubCommentFragment();
		} else {
			Logger.d(TAG, "what the f*ck");
		}
	}

	/**
	 * The comment screen's media bar started the audio feed's song: the volume keys drive the music
	 * stream while this screen is up.
	 */
	public void showPlayingState() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * The reply reaches the screen only when a content fragment exists, which is after type 8 or 9
	 * setup.
	 */
	public void forwardAction(FeedAction feedAction) {
		if (contentFragment != null) {
			contentFragment.insertReply(feedAction);
		}
	}

	/**
	 * Starts a new instance with type 9, filling the extras that showContentFromIntent reads back.
	 * The copy menu follows isSupportedFeed.
	 */
	public void openCommentScreen(FeedModelOnMedia feed, String idComment){
		Intent intent = new Intent(applicationController, OnMediaActivityNew.class);
		intent.putExtra("type_fragment", 9);
		intent.putExtra("data", feed.getFeedContent().getUrl());
		intent.putExtra("feeds_data", feed);
		intent.putExtra("show_preview", true);
		intent.putExtra("row_id", idComment);
		intent.putExtra("show_menu_copy", contentManager.isSupportedFeed(feed));
		startIntent(intent, true);
	}
	/**
	 * Starts a new instance with type 15, filling the extras that showSubCommentFragment reads.
	 */
	public void openSubCommentScreen(FeedModelOnMedia feed, String urlSubComment, String idComment){
		Intent intent = new Intent(applicationController, OnMediaActivityNew.class);
		intent.putExtra("type_fragment", 15);
		intent.putExtra("url_sub_comment", urlSubComment);
		intent.putExtra("data", feed.getFeedContent().getUrl());
		intent.putExtra("row_id", idComment);
		startIntent(intent, true);
	}
}
