/*
 * Shows one playlist: a header with title, creator, listen count, a four-image cover grid and a
 * blurred backdrop, followed by its songs or videos fetched through KeengApi. onCreateView finds
 * the views, and onActivityCreated reads the passed PlayListModel, wires the toolbar and adapter,
 * then after a short delay binds the header and starts loadPlaylist when no items are held yet. A
 * successful load replaces the model with the server copy, picks a grid or list layout, appends
 * the items and rebinds the header. A failed load is retried once before the no-connection state
 * is shown. The flags loading, needsReload, page and errorCount are shared by loadPlaylist,
 * resetLoadState and onRefresh, while clicks lead to playMedia or to category sheets and the app
 * bar offset fades the header.
 */
package com.jalrolix.mocha.module.keeng.detail2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.g.b.menu.AppEventHelper;
import app.tabvideo.bridge.ShareHelper;
import app.tabvideo.listener.TabVideoEventDispatcher;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.AppBarStateListener;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.ui.tabvideo.listener.InternetChangeListener;
import com.jalrolix.mocha.module.keeng.detail.PlaylistDetailAdapter;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.keeng.base.CategoryListener;
import com.jalrolix.mocha.module.keeng.base.KeengOnItemClickListener;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.CategoryModel;
import com.jalrolix.mocha.module.keeng.model.PlayListModel;
import com.jalrolix.mocha.module.keeng.model.PlayingList;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;
import com.jalrolix.mocha.module.keeng.widget.CustomGridLayoutManager;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.keeng.widget.DividerItemDecoration3;
import com.jalrolix.mocha.module.keeng.widget.GridSpacingDecoration;
import com.jalrolix.mocha.module.keeng.widget.LoadingView;
import com.jalrolix.mocha.module.keeng.widget.sheet.KeengCategoryBuilder;
import com.jalrolix.mocha.module.keeng.widget.sheet.KeengBottomSheetDialog;
import com.jalrolix.mocha.module.keeng.widget.sheet.KeengSongAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Serves as its own listener for item clicks, swipe refresh, button clicks, app bar offset,
 * category choice and connectivity changes; the click and category callbacks return early when the
 * host activity is missing or finishing.
 */
public class PlaylistDetailFragment extends BaseKeengFragment
		implements KeengOnItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AppBarLayout.OnOffsetChangedListener,
        CategoryListener, InternetChangeListener {

	private SwipeRefreshLayout refreshLayout;
	private LoadingView loadingView;
	private RecyclerView recyclerView;
	private ImageView coverImage, topLeftImage, topRightImage, bottomLeftImage, bottomRightImage;
	private View imageLayout, rightLayout;
	private TextView toolbarTitle, titleView, descriptionView, listenCountView, mediaCountView;
	private View shuffleButton, playButton;
	private AppBarLayout appBarLayout;
	private CollapsingToolbarLayout collapsingToolbar;
	private Toolbar mToolbar;
	/**
	 * Registered in onActivityCreated and removed again in onDestroyView.
	 */
	private TabVideoEventDispatcher playbackListenerManager;
	/**
	 * Runs on the main looper so the delayed first bind can touch views; its pending work is
	 * dropped in onDestroyView.
	 */
	private final Handler setupHandler = new Handler(Looper.getMainLooper());

	/**
	 * Starts at 1, is set back to 1 whenever a reload is pending, and is incremented only after a
	 * non-empty batch is appended.
	 */
	private int page = 1;
	/**
	 * Failed requests in the current load; reset to 0 by resetLoadState, and a second failure
	 * stops the retries.
	 */
	private int errorCount = 0;
	/**
	 * Starts true so the first append begins from an empty list; onRefresh sets it again so the
	 * next result replaces the old items instead of adding to them.
	 */
	private boolean needsReload = true;
	/**
	 * Blocks overlapping requests in loadPlaylist until a result or the final error clears it.
	 */
	private boolean loading = false;

	/**
	 * The adapter is built on this same list, and the list is only changed in place through clear
	 * and addAll.
	 */
	private List<AllModel> mediaList = new ArrayList<>();
	/**
	 * Holds the model from the "DATA" argument at first, then the server copy after each
	 * successful load.
	 */
	private PlayListModel playlist = null;
	/**
	 * Previous app bar state, so onOffsetChanged switches the play button and toolbar title only
	 * on a change of state.
	 */
	private AppBarStateListener.AppBarState appBarState = AppBarStateListener.AppBarState.IDLE;
	private PlaylistDetailAdapter adapter;
	private LinearLayoutManager layoutManager;

    /**
     * Kept so that opening a new options sheet or picking a category dismisses the current one.
     */
    private KeengBottomSheetDialog bottomSheet;

	/**
	 * Used after the second failed request: it resets the load state, then offers a retry that
	 * calls loadPlaylist(true) if nothing is loaded, or keeps showing the items already held.
	 */
	private void refreshView() {
		resetLoadState();
		if (getMediaList().isEmpty()) {
			if (refreshLayout != null && refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
			if (loadingView != null) {
				loadingView.showNoConnection();
				loadingView.setLoadingErrorListener(view -> loadPlaylist(true));
			}
			if (recyclerView != null) {
				recyclerView.setVisibility(View.GONE);
			}
		} else {
			showContent();
		}
	}

	/**
	 * Also restores play and shuffle, which showDeleted hides; with an empty list it shows the
	 * no-data message instead of the list.
	 */
	private void showContent() {
		if (refreshLayout != null && refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
		if (getMediaList().isEmpty()) {
			if (loadingView != null) {
				loadingView.showNoData();
			}
			if (recyclerView != null) {
				recyclerView.setVisibility(View.GONE);
			}
		} else {
			if (loadingView != null) {
				loadingView.hide();
			}
			if (recyclerView != null) {
				recyclerView.setVisibility(View.VISIBLE);
			}
		}
		if (shuffleButton != null) {
			shuffleButton.setVisibility(View.VISIBLE);
		}
		if (playButton != null) {
			playButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reached when the server returns no playlist data, or when the model has neither a positive
	 * id nor an identifier.
	 */
	private void showDeleted() {
		if (refreshLayout != null && refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
		if (loadingView != null) {
			loadingView.showNoDataMessage(activity.getString(R.string.playlist_was_deleted));
		}
		if (recyclerView != null) {
			recyclerView.setVisibility(View.GONE);
		}
		if (shuffleButton != null) {
			shuffleButton.setVisibility(View.GONE);
		}
		if (playButton != null) {
			playButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Always clears loading and errorCount, but wipes the list and page only while a reload is
	 * pending. For example, after onRefresh the first append clears the old items, adds the new
	 * ones and moves page from 1 to 2.
	 */
	private void resetLoadState() {
		loading = false;
		errorCount = 0;
		if (needsReload) {
			needsReload = false;
			page = 1;
			resetMediaList();
		}
	}

	/**
	 * Picks the singular string for exactly one item and the plural otherwise: one video uses
	 * total_video, three songs use music_total_songs; playlist must be set whenever the list is
	 * non-empty.
	 */
	private void updateCount() {
		int count = getMediaList().size();
		if (count == 0) {
			mediaCountView.setVisibility(View.GONE);
			mediaCountView.setText("");
		} else {
			if (playlist.isVideoList()) {
				mediaCountView.setVisibility(View.VISIBLE);
				if (count == 1) {
					mediaCountView.setText(getString(R.string.total_video, count));
				} else {
					mediaCountView.setText(getString(R.string.total_videos, count));
				}
			} else {
				mediaCountView.setVisibility(View.VISIBLE);
				if (count == 1) {
					mediaCountView.setText(getString(R.string.music_total_song, count));
				} else {
					mediaCountView.setText(getString(R.string.music_total_songs, count));
				}
			}
		}
	}

	/**
	 * Listen count: below 1 it is hidden, exactly 1 shows the literal "1" in the singular string,
	 * and above that it shows the model's getListenNo text in the plural string.
	 */
	private void bindPlaylistInfo() {
		if (playlist == null || activity == null)
			return;
		titleView.setText(playlist.getName());
		toolbarTitle.setText(playlist.getName());
		String createBy = playlist.getNameUser();
		if (TextUtils.isEmpty(createBy)) {
			descriptionView.setVisibility(View.GONE);
		} else {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(activity.getString(R.string.create_by, createBy));
		}
		if (playlist.getListened() < 1) {
			listenCountView.setVisibility(View.GONE);
			listenCountView.setText("");
		} else if (playlist.getListened() == 1) {
			if (playlist.isVideoList()) {
				listenCountView.setVisibility(View.VISIBLE);
				listenCountView.setText(getString(R.string.m_view_no, "1"));
			} else {
				listenCountView.setVisibility(View.VISIBLE);
				listenCountView.setText(getString(R.string.m_listen_no, "1"));
			}
		} else {
			if (playlist.isVideoList()) {
				listenCountView.setVisibility(View.VISIBLE);
				listenCountView.setText(getString(R.string.m_views_no, playlist.getListenNo()));
			} else {
				listenCountView.setVisibility(View.VISIBLE);
				listenCountView.setText(getString(R.string.m_listens_no, playlist.getListenNo()));
			}
		}
	}

	/**
	 * A non-zero item decoration count marks the layout as already installed, so repeated loads
	 * neither stack dividers nor swap the layout manager; the adapter is attached again each time.
	 */
	private void setupListLayout() {
		if (recyclerView != null) {
			if (recyclerView.getItemDecorationCount() <= 0) {
				layoutManager = new CustomLinearLayoutManager(activity);
				recyclerView.setHasFixedSize(true);
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.addItemDecoration(new DividerItemDecoration3(activity, R.drawable.divider_default));
			}
			recyclerView.setAdapter(adapter);
		}
	}

	/**
	 * Same guard as setupListLayout, so whichever layout is installed first is kept; spacing is a
	 * dimension resource id turned into pixels.
	 */
	private void setupGridLayout(int column, int spacing, boolean includeEdge) {
		if (recyclerView != null) {
			if (recyclerView.getItemDecorationCount() <= 0) {
				layoutManager = new CustomGridLayoutManager(activity, column);
				recyclerView.setHasFixedSize(true);
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.addItemDecoration(new GridSpacingDecoration(column, activity.getResources().getDimensionPixelOffset(spacing), includeEdge));
			}
			recyclerView.setAdapter(adapter);
		}
	}

	private void validateList(List<AllModel> list) {
		if (list == null) {
		} else if (list.isEmpty()) {
		}
	}

	/**
	 * Items are tagged by MediaListUtils.setSourceAndType with source 9 and type 3 for video lists
	 * or 1 otherwise. An empty or null batch leaves page unchanged but still refreshes the adapter
	 * and the content state.
	 */
	private void appendMedia(List<AllModel> list) {
		validateList(list);
		resetLoadState();
		if (list == null || list.isEmpty()) {
		} else {
			// Needs playlist to be non-null, which holds on the load success path that calls this.
			if (playlist.isVideoList()) {
				MediaListUtils.setSourceAndType(list, 9, 3);
			} else {
				MediaListUtils.setSourceAndType(list, 9, 1);
			}
			getMediaList().addAll(list);
			page++;
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		showContent();
	}

	/**
	 * Requests the playlist info by id, identifier and type; the success callback performs the
	 * whole bind sequence, and the error callback handles the single retry.
	 */
	private void loadPlaylist(boolean showLoading) {
		if (loading) {
			return;
		}
		if (showLoading && loadingView != null) {
			loadingView.showProgress();
		}
		loading = true;
		// A pending reload always asks from the first page, even if an earlier load moved page
		// forward.
		if (needsReload) page = 1;
		// Either a positive id or a non-empty identifier is enough to send the request.
		if (playlist != null && (playlist.getId() > 0 || !TextUtils.isEmpty(playlist.getIdentify()))) {
			KeengApi playlistDetailProvider = new KeengApi();
			playlistDetailProvider.loadPlaylistInfo(playlist.getId(), playlist.getIdentify(), playlist.getType(), playlistResult -> {
				if (playlistResult != null && playlistResult.getData() != null) {
					// keep the local type and favorite state
					boolean isFavorite = playlist.isFavorite();
					int type = playlist.getType();
					playlist = playlistResult.getData();
					playlist.setType(type);
					playlist.setFavorite(isFavorite);

					// Video lists get a two-column grid with padding_16 spacing including the
					// outer edges; any other list gets a one-column list with dividers.
					if (playlist.isVideoList()) {
						setupGridLayout(2, R.dimen.padding_16, true);
					} else {
						setupListLayout();
					}
					bindPlaylistInfo();
					// The fetched items are appended before the cover and the count are bound, so
					// updateCount sees the new list size.
					appendMedia(playlist.getMediaList());
					// Small avatars here, while the first bind before the request used the large
					// ones from the passed model.
					bindCover(true);
					updateCount();
					// Drops the model's reference to items that now live in mediaList, so later
					// code reads them only through getMediaList.
					playlist.setMediaList(null);
				} else {
					showDeleted();
				}
			}, error -> {
				KeengLogger.error(TAG, error);
				// First failure: errorCount becomes 1, loading is cleared so the guard lets the
				// retry through, and the retry runs without a spinner. Second failure: errorCount
				// 2 leads to refreshView, which sets it back to 0.
				errorCount++;
				if (errorCount < 2) {
					loading = false;
					loadPlaylist(false);
				} else {
					refreshView();
				}
			});
		} else {
			showDeleted();
		}
	}

	/**
	 * isSmall chooses the avatar size given to getListAvatar; with no playlist a single
	 * placeholder fills the top-left tile and the backdrop uses the default cover.
	 */
	private void bindCover(boolean isSmall) {
		if (playlist != null) {
			ImageBusiness.loadPlaylistGrid(playlist.getListAvatar(isSmall), topLeftImage, topRightImage, bottomRightImage, bottomLeftImage, rightLayout);
			ImageBusiness.loadBlurredImage(coverImage, playlist.getCoverUrl());
		} else {
			rightLayout.setVisibility(View.GONE);
			topLeftImage.setVisibility(View.VISIBLE);
			topRightImage.setVisibility(View.GONE);
			bottomLeftImage.setVisibility(View.GONE);
			bottomRightImage.setVisibility(View.GONE);
			ImageBusiness.loadResourceImage(topLeftImage, R.drawable.df_image);
			ImageBusiness.loadCoverMedia(coverImage, 200);
		}
	}

	/**
	 * The bundle starts empty; a PlayListModel must be put under "DATA" before onActivityCreated
	 * runs, or the fragment calls goBack at once.
	 */
	public static PlaylistDetailFragment newInstance() {
		Bundle args = new Bundle();
		PlaylistDetailFragment fragment = new PlaylistDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Clears in place rather than replacing, because the adapter was built on this list.
	 */
	private void resetMediaList() {
		if (mediaList == null) {
			mediaList = new ArrayList<>();
		} else {
			mediaList.clear();
		}
	}

	/**
	 * Recreates the list when it is null, so callers never get null.
	 */
	private List<AllModel> getMediaList() {
		if (mediaList == null) {
			mediaList = new ArrayList<>();
		}
		return mediaList;
	}

	/**
	 * Needs onCreateView to have found the buttons first. The collapsing toolbar's own title is
	 * blanked and turned off, and toolbarTitle is faded in onOffsetChanged instead.
	 */
	private void setupToolbar() {
		shuffleButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		if (collapsingToolbar != null) {
			collapsingToolbar.setTitle(" ");
			collapsingToolbar.setTitleEnabled(false);
		}
		if (mToolbar != null) {
			mToolbar.setNavigationIcon(activity.getResources().getDrawable(R.drawable.ic_v5_back_white));
			mToolbar.setNavigationOnClickListener(view -> goBack());
		}
		if (appBarLayout != null) {
			appBarLayout.setExpanded(true);
			appBarLayout.addOnOffsetChangedListener(this);
		}
	}

	@Override
	public void onInternetChanged() {
		// Refreshes only when the network is back, the view exists and no playlist model is set.
		if (NetworkUtils.isConnected(activity) && recyclerView != null) {
			if (playlist == null) {
				onRefresh();
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast sits inside the try, so a missing bundle or a value of the wrong type is logged
		// and ends in goBack.
		try {
			playlist = (PlayListModel) getArguments().getSerializable("DATA");
		} catch (Exception e) {
			KeengLogger.error(TAG, e);
		}
		if (playlist == null) {
			goBack();
			return;
		}
		if (refreshLayout != null) {
			// Pull-to-refresh is turned off; onRefresh is still reached through onInternetChanged.
			refreshLayout.setEnabled(false);
		}
		setupToolbar();
		adapter = new PlaylistDetailAdapter(activity, getMediaList());
		adapter.setListener(this);
		// Removed with the view, so it never runs on a closed screen.
		setupHandler.postDelayed(() -> {
			bindPlaylistInfo();
			bindCover(false);
			updateCount();
			// Items kept in the field from an earlier load are reused without a new request.
			if (getMediaList().isEmpty()) {
				loadPlaylist(true);
			}
		}, 300);

		// Registers for connectivity callbacks that end in onInternetChanged.
		playbackListenerManager = ApplicationController.getInstance().getTabVideoEventDispatcher();
		if (playbackListenerManager != null) {
			playbackListenerManager.addListener(this);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_playlist_detail;
	}

	@Override
	public void onClick(View view) {
		if (activity == null || activity.isFinishing())
			return;
		if (playlist == null)
			return;
		switch (view.getId()) {
			case R.id.button_option:
				showOptionsDialog(playlist);
				break;
			case R.id.button_play:
				playMedia(false, 0);
				break;
			case R.id.button_shuffle:
				playMedia(true, 0);
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The base class inflates the layout; only the option button is wired here, while play and
		// shuffle are wired in setupToolbar.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		refreshLayout = view.findViewById(R.id.refresh_view);
		loadingView = view.findViewById(R.id.loading_view);
		recyclerView = view.findViewById(R.id.recycler_view);

		coverImage = view.findViewById(R.id.iv_cover);
		topLeftImage = view.findViewById(R.id.iv_top_left);
		topRightImage = view.findViewById(R.id.iv_top_right);
		bottomLeftImage = view.findViewById(R.id.iv_bottom_left);
		bottomRightImage = view.findViewById(R.id.iv_bottom_right);
		imageLayout = view.findViewById(R.id.layout_image);
		rightLayout = view.findViewById(R.id.right_layout);

		toolbarTitle = view.findViewById(R.id.tv_title_toolbar);
		titleView = view.findViewById(R.id.tv_title);
		descriptionView = view.findViewById(R.id.tv_description);
		listenCountView = view.findViewById(R.id.tv_listen_no);
		mediaCountView = view.findViewById(R.id.tv_count);

		view.findViewById(R.id.button_option).setOnClickListener(this);
		shuffleButton = view.findViewById(R.id.button_shuffle);
		playButton = view.findViewById(R.id.button_play);

		appBarLayout = view.findViewById(R.id.app_bar_layout);
		collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
		mToolbar = view.findViewById(R.id.toolbar);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Drops the delayed first bind before the views go away, then unregisters from the
		// dispatcher.
		setupHandler.removeCallbacksAndMessages(null);
		if (playbackListenerManager != null) {
			playbackListenerManager.removeListener(this);
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// Cancels any pending playlist info request by its endpoint path before the fragment
		// leaves its activity.
		KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getPlaylistInfoV1");
		super.onDetach();
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		if (verticalOffset == 0) {
			if (appBarState != AppBarStateListener.AppBarState.EXPANDED) {
				imageLayout.setAlpha(1);
				titleView.setAlpha(1);
				descriptionView.setAlpha(1);
				listenCountView.setAlpha(1);
				playButton.setVisibility(View.VISIBLE);
				toolbarTitle.setAlpha(0);
			}
			appBarState = AppBarStateListener.AppBarState.EXPANDED;
		} else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
			// While no playlist is set, the collapsed branch changes no views but still records
			// the state.
			if (appBarState != AppBarStateListener.AppBarState.COLLAPSED && playlist != null) {
				imageLayout.setAlpha(0);
				titleView.setAlpha(0);
				descriptionView.setAlpha(0);
				listenCountView.setAlpha(0);
				playButton.setVisibility(View.GONE);
				toolbarTitle.setAlpha(1);
			}
			appBarState = AppBarStateListener.AppBarState.COLLAPSED;
		} else {
			if (appBarState != AppBarStateListener.AppBarState.IDLE) {
				imageLayout.setAlpha(1);
				titleView.setAlpha(1);
				descriptionView.setAlpha(1);
				listenCountView.setAlpha(1);
				playButton.setVisibility(View.GONE);
				toolbarTitle.setAlpha(0);
			}
			appBarState = AppBarStateListener.AppBarState.IDLE;
		}
		if (appBarLayout != null) {
			// Alpha drops in a straight line with scroll: with a range of 300 and an offset of
			// -150 it is 1 - 0.5 = 0.5, and at -300 it is 0.
			float alpha = 1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange());
			imageLayout.setAlpha(alpha);
			titleView.setAlpha(alpha);
			descriptionView.setAlpha(alpha);
			listenCountView.setAlpha(alpha);
		}
	}

	@Override
	public void onRefresh() {
		needsReload = true;
		loadPlaylist(false);
	}

	/**
	 * Does nothing when no items are loaded. A video list plays only the item at playIndex, while
	 * an audio list plays the whole list as a PlayingList with source 9 starting at playIndex.
	 */
	private void playMedia(boolean isShuffle, int playIndex) {
		if (activity == null || activity.isFinishing())
			return;
		if (playlist == null)
			return;
		if (getMediaList().isEmpty())
			return;
		if (playlist.isVideoList()) {
			activity.playVideo(getMediaList().get(playIndex));
		} else {
			PlayingList playingList = new PlayingList(getMediaList(), playlist.getType(), 9);
			playingList.setName(playlist.getName());
			playingList.setId(playlist.getId());
			playingList.setSinger(playlist.getSinger());
			if (isShuffle) {
				int size = getMediaList().size();
				// Shuffle picks the start index with nextInt(size), so with 5 items it is one of 0
				// to 4; the last argument to playListWithRange is 1 for shuffle and 0 otherwise.
				if (size > 0) {
					Random random = new Random();
					playIndex = random.nextInt(size);
				}
			}
			activity.playListWithRange(playingList, playIndex, 0, isShuffle ? 1 : 0);
		}
		// Every successful play, audio or video, logs a playlist_play event with the playlist
		// name.
		Map<String, Object> params = new HashMap<>();
		params.put("playlist_name", playlist.getName());
		AppEventHelper.logEvent(ApplicationController.getInstance(), "playlist_play", params);
	}

	@Override
	public void onItemClick(View view, int pos) {
		if (activity == null || activity.isFinishing())
			return;
		if (playlist == null)
			return;
		playMedia(false, pos);
	}

	/**
	 * Builds a fresh bottom sheet with the playlist's cover grid, name and singer, and lists the
	 * categories from buildPlaylistCategories; this fragment handles the choice in
	 * onCategorySelected.
	 */
	private void showOptionsDialog(PlayListModel album) {
		if (album == null)
			return;

        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

        bottomSheet = new KeengBottomSheetDialog(activity);
		View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_playlist, null);
		sheetView.findViewById(R.id.layout_title).setVisibility(View.GONE);
		TextView title = sheetView.findViewById(R.id.tv_title);
		TextView subtitle = sheetView.findViewById(R.id.tv_description);
		ImageView topLeftImage = sheetView.findViewById(R.id.iv_top_left);
		ImageView topRightImage = sheetView.findViewById(R.id.iv_top_right);
		ImageView bottomLeftImage = sheetView.findViewById(R.id.iv_bottom_left);
		ImageView bottomRightImage = sheetView.findViewById(R.id.iv_bottom_right);
		View rightLayout = sheetView.findViewById(R.id.right_layout);

		ImageBusiness.loadPlaylistGrid(album.getListAvatar(false), topLeftImage, topRightImage, bottomRightImage, bottomLeftImage, rightLayout);
		title.setText(album.getName());
		subtitle.setText(album.getSinger());

		RecyclerView recycler = sheetView.findViewById(R.id.recycler);
		recycler.setHasFixedSize(true);
		recycler.setLayoutManager(new CustomLinearLayoutManager(activity));
		recycler.setAdapter(new KeengSongAdapter(activity, KeengCategoryBuilder.buildPlaylistCategories(album), TAG, this));

		bottomSheet.setContentView(sheetView);

		bottomSheet.show();
	}

	@Override
	public void onItemClick(View view, AllModel media) {
		if (activity == null || activity.isFinishing())
			return;
		if (media == null)
			return;
		if (playlist != null) {
			boolean showMyPlaylist = playlist.getUser().isMyUser(activity);
			boolean canRemove, canDelete;
			canRemove = !showMyPlaylist ? true : false;
			if (showMyPlaylist) {
				canDelete = playlist.getListened() > 100 ? false : true;
			} else {
				canDelete = false;
			}
			// Video lists use the video category set and ignore the remove and delete flags.
			if (playlist.isVideoList()) {
				activity.showCategorySheet(KeengCategoryBuilder.buildVideoCategories(media), media);
			} else {
				activity.showCategorySheet(KeengCategoryBuilder.buildFullCategories(media, activity.shouldShowCategories(), canRemove, false, canDelete, false),
						media);
			}
		}
	}

	@Override
	public void onCategorySelected(CategoryModel category) {
		if (activity == null || activity.isFinishing())
			return;
		if (category == null)
			return;
		if (playlist == null)
			return;
        // Closes the options sheet for every category, not only for share.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        // Sharing is the only category handled here. Anonymous users get the login dialog instead
        // of sharing.
        if (category.getType() == KeengCategoryBuilder.TYPE_SHARE) {
			if (ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
				activity.showLoginDialog(null);
			} else {
				ShareHelper.showShareDialog(activity, category.getPlaylist());
			}
		}
	}

	@Override
	public String createTag() {
		return "PlaylistDetailFragment";
	}
}
