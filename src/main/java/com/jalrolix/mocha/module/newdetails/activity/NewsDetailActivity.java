/*
 * Hosts a stack of article detail fragments and one shared inline video player for a news item
 * passed in the intent. onCreate applies the night theme, reads the NewsItem and routes it through
 * handleNewsItem: some items open as a web page or a video screen and close this activity, others
 * become a new MainNewsDetailFragment pushed onto fragmentStack. Back presses remove one detail
 * fragment at a time until one is left, then close the player session. The player is a SessionPool
 * session keyed by TAG; startVideoPlayback attaches it to a container, full screen runs it in a
 * dialog, and onDismiss reattaches it. playWhenReady is updated from both player and dialog
 * callbacks.
 */
package com.jalrolix.mocha.module.newdetails.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.call.FeedManager;
import c.g.b.menu.Logger;
import app.tabvideo.bridge.AppPrefs;
import app.session.SessionPool;
import app.session.VideoPlayer;
import app.tabvideo.bridge.ShareHelper;

import com.google.android.exoplayer2.Player;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;
import com.jalrolix.mocha.module.news.detail.child.adapter.NewsDetailAdapter.PendingVideo;
import com.jalrolix.mocha.module.content.model.ContentBlock;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.MainDetailNews.fragment.MainNewsDetailFragment;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.keeng.utils.AppPreferences;
import com.jalrolix.mocha.module.newdetails.utils.DetailsUtils;
import com.jalrolix.mocha.module.newdetails.utils.NetworkChangeReceiver;
import com.jalrolix.mocha.module.newdetails.utils.NetworkErrorHandler;
import com.jalrolix.mocha.module.newdetails.view.NewsNavigator;
import com.jalrolix.mocha.ui.tabvideo.listener.DismissListener;
import com.jalrolix.mocha.ui.tabvideo.listener.FullScreenListener;
import com.jalrolix.mocha.ui.tabvideo.listener.PlayerStateListener;
import com.jalrolix.mocha.ui.tabvideo.playVideo.dialog.VideoFullScreenPlayerDialog;
import com.jalrolix.mocha.ui.view.tab_video.VideoPlaybackControlView;

import java.util.Stack;

public class NewsDetailActivity extends BaseSlidingFragmentActivity implements NewsNavigator, NetworkChangeReceiver.NetworkChangeListener, DismissListener, FullScreenListener,
        PlayerStateListener {
    private static final String TAG = NewsDetailActivity.class.getSimpleName();
    private FeedManager feedManager;
    public BaseFragment currentFragment = null;
    /**
     * Mirrors the detail fragments added by showFragment, newest on top; its size decides whether
     * back removes a fragment or leaves the activity.
     */
    Stack<MainNewsDetailFragment> fragmentStack = new Stack<>();
    /**
     * Passed unchanged into each opened fragment's arguments under full_data.
     */
    boolean fullData = false;
    NetworkChangeReceiver networkReceiver = null;
    private Unbinder unbinder;
    private NewsItem newsItem;
    /**
     * Holds the callback from the last startVideoPlayback; onDismiss returns the player view to
     * its target and does nothing while this is null.
     */
    private PendingVideo dialogCallback;
    private Video video;
    private VideoFullScreenPlayerDialog fullScreenDialog;
    AppPreferences preferences;
    VideoPlayer videoPlayer;
    /**
     * Key of the SessionPool session, also handed to the full-screen dialog so it drives the same
     * player.
     */
    private String playerTag;
    public boolean playWhenReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* use dark theme if night mode enabled*/
        boolean nightModeEnable = AppPrefs.getInstance().get("night_mode", Boolean.class, false);
        setThemeNight(nightModeEnable);

        unbinder = ButterKnife.bind(this);
        setContentView(R.layout.activity_news_detail);

        preferences = AppPreferences.getInstance(this);

        Intent mainIntent = getIntent();

        // Without an intent nothing can be shown, so the activity closes before any receiver or
        // player is created.
        if (mainIntent == null) {
            finish();
            return;
        }

        networkReceiver = new NetworkChangeReceiver(this);

        feedManager = ((ApplicationController) getApplication()).getFeedManager();

        fullData = mainIntent.getBooleanExtra("full_data", false);

        newsItem = (NewsItem) mainIntent.getSerializableExtra("KEY_NEWS_ITEM_SELECT");

        // Without a news item the activity closes and setupPlayer never runs, so videoPlayer stays
        // null; onBackPressed, onPause and onDestroy check for that.
        if (newsItem == null) {
            finish();
            return;
        }
        // closeIfNull is true, so any item that does not become a detail fragment finishes this
        // activity, though setupPlayer below still runs.
        openNewsDetail(newsItem, true, fullData);

        setupPlayer();
    }

    /**
     * Removes every fragment held in fragmentStack in one transaction, emptying the stack;
     * failures are only logged.
     */
    private void clearFragments() {
        try {
            FragmentManager fragmentmanager = getSupportFragmentManager();
            FragmentTransaction fragmenttransaction = fragmentmanager.beginTransaction();
            while (!fragmentStack.isEmpty()) {
                Fragment fragment = fragmentStack.pop();
                if (fragment != null) {
                    fragmenttransaction.disallowAddToBackStack().setCustomAnimations(R.anim.fragment_slide_left, R.anim.fragment_slide_right).remove(fragment);
                }
            }
            fragmenttransaction.commit();
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }


    /**
     * Opens or reuses the session keyed by TAG, registers this activity's listeners, and sets the
     * controls: quality and more hidden, full screen shown, controller forced visible.
     */
    private void setupPlayer() {
        playerTag = TAG;
        videoPlayer = SessionPool.getInstance().getOrCreateSession(playerTag);
        videoPlayer.addPlayerListener(playerEventListener);
        videoPlayer.addControlListener(playbackControlListener);
        videoPlayer.getPlayerView().setEnabled(true);
        videoPlayer.getPlayerView().setUseController(true);
        videoPlayer.getPlayerView().getController().getQualityView().setVisibility(View.GONE);
        videoPlayer.getPlayerView().getController().getViewMore().setVisibility(View.GONE);
        videoPlayer.getPlayerView().getController().getViewFullSreen().setVisibility(View.VISIBLE);
        videoPlayer.getPlayerView().setForceShowController(true);

        videoPlayer.getPlayerView().getController().setVisibility(View.VISIBLE);
    }

    /**
     * Acts only when a fragment with that tag exists; fragmentStack is not changed here.
     */
    public void removeFragmentByTag(String fragmentTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragmentManager.beginTransaction().disallowAddToBackStack().setCustomAnimations(R.anim.fragment_slide_left, R.anim.fragment_slide_right).remove(fragment).commit();
        }
    }

    public void openNewsUrl(String url) {
        try {
            if (TextUtils.isEmpty(url))
                return;
            // A relative path such as "a/b.html" gets the base prefixed. A url that already
            // contains the base anywhere, or is a full http(s) link, is left unchanged.
            if (!url.contains("http://netnews.example/") && !url.startsWith("http://")
                    && !url.startsWith("https://"))
                url = "http://netnews.example/" + url;

            // Any exception while building or opening the url is printed and swallowed, so callers
            // get no failure signal.
            DomainConfig.openWebViewWithFlag(ApplicationController.getInstance(), this, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public Video getCurrentVideo() {
        return video;
    }

    /**
     * Returns no next video; only the one set by startVideoPlayback or setCurrentVideo is known.
     */
    @Override
    public Video getNextVideo() {
        return null;
    }


    public void onVideoProgress(Video video, int percentVideo) {

    }

    public void onVideoStart(Video video) {

    }

    public void onVideoPause(Video video) {

    }

    public void onVideoEnd(Video video) {

    }

    public void reloadData() {

    }

    /**
     * Only forgets the references; the fragments stay attached to the FragmentManager.
     */
    public void clearFragmentStack() {
        fragmentStack.clear();
    }

    /**
     * Walks the manager's fragments from newest down, removes the first MainNewsDetailFragment
     * from both the stack and the manager, and makes the fragment below it current if it is also a
     * detail fragment. Example: fragments [A, B, C] with C a detail fragment: C is removed,
     * currentFragment becomes B and openedDetailCount drops by one. With one fragment on the stack
     * it resets openedDetailCount to 1 and goes through onBackPressed, which then leaves because
     * the size is not above one.
     */
    public void goToPrevTab() {
        try {
            if (fragmentStack.size() == 1) {
                currentFragment = null;
                DetailsUtils.openedDetailCount = 1;
                onBackPressed();
                return;
            }

            FragmentManager fragmentmanager = getSupportFragmentManager();
            int totalFragment = fragmentmanager.getFragments().size();
            if (totalFragment > 0) {
                Fragment fragment;
                for (int index = totalFragment - 1; index >= 0; index--) {
                    fragment = fragmentmanager.getFragments().get(index);
                    if (fragment != null && fragment instanceof MainNewsDetailFragment) {
                        fragmentStack.remove(fragment);
                        removeFragmentByTag(fragment.getTag());
                        // index > 0 alone guarantees there is a fragment below the removed one.
                        if (index > 0 && (index - 1) >= 0) {
                            try {
                                fragment = fragmentmanager.getFragments().get(index - 1);
                                if (fragment instanceof BaseFragment && fragment instanceof MainNewsDetailFragment) {
                                    currentFragment = (BaseFragment) fragment;
                                }
                            } catch (Exception ex) {
                                Logger.error(TAG, "goToPrevTab : " + ex.toString());
                            }
                        }
                        DetailsUtils.openedDetailCount--;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "goToPrevTab : " + e.toString());
        }
    }

    /**
     * Full screen opens a fresh dialog on the same session, dismissing any earlier one; nothing
     * happens until a video has been set.
     */
    private VideoPlaybackControlView.ControlListener playbackControlListener = new VideoPlaybackControlView.ControlListenerAdapter() {

        @Override
        public void onFullScreen() {
            if (video == null) {
                return;
            }

            if (fullScreenDialog != null) {
                fullScreenDialog.dismiss();
            }

            fullScreenDialog = new VideoFullScreenPlayerDialog(NewsDetailActivity.this);
            boolean isPlayVideoLandscape = video != null && video.isVideoLandscape();
            fullScreenDialog.setFullScreenListener(NewsDetailActivity.this);
            fullScreenDialog.setPlayerStateListener(NewsDetailActivity.this);
            fullScreenDialog.setDismissListener(NewsDetailActivity.this);
            fullScreenDialog.setVideo(video);
            fullScreenDialog.setPlayerTag(playerTag);
            fullScreenDialog.setShowMoreButton(false);
            fullScreenDialog.setLandscape(isPlayVideoLandscape);

            fullScreenDialog.show();

        }



        @Override
        public void onReplay() {
            super.onReplay();
            // Replays the current video on the shared session.
            videoPlayer.replay(video);
        }

        @Override
        public void onVisibilityChange(boolean show) {

        }
    };

    /**
     * Acts only while playing, and pauses by clearing play-when-ready.
     */
    public void pausePlayerIfPlaying() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same return handling as the gallery: one of three request codes with an OK result and
        // data opens the chat for thread_id (-1 when missing) and closes this screen.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 21
                    || requestCode == 31
                    || requestCode == 39) {
                int threadId = data.getIntExtra("thread_id", -1);
                ActivityNavigator.openChatDetail(this, threadId, 1);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Removes one detail fragment while more than one is stacked; only the last one leaves the
        // activity, closing the player session first.
        if (fragmentStack.size() > 1) {
            goToPrevTab();
        } else {
            if (videoPlayer != null) {
                SessionPool.getInstance().closeSession(playerTag);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: views unbound, fragments removed, network receiver unregistered,
        // listeners detached from the player, then the player released.
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (Exception e) {
                Logger.error(TAG, "onDestroy: " + e.toString());
            }
        }
        clearFragments();
        currentFragment = null;
        feedManager = null;
        if (networkReceiver != null)
            networkReceiver.unregister();
        networkReceiver = null;
        if (videoPlayer != null && playbackControlListener != null) {
            videoPlayer.removeControlListener(playbackControlListener);
        }
        if (videoPlayer != null && playerEventListener != null) {
            videoPlayer.removePlayerListener(playerEventListener);
        }
        releasePlayer();
        super.onDestroy();
    }

    @SuppressLint ("SourceLockedOrientationActivity")
    @Override
    public void onDismiss() {
        if (dialogCallback == null) {
            return;
        }
        // Portrait is forced back after full screen unless the activity is closing, then the
        // player view returns to the inline container.
        if (!isFinishing()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        attachPlayerView(dialogCallback.target);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayerIfPlaying();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle super just filled, so no saved fragment state is handed back on
        // recreation.
        if (outState != null) {
            outState.clear();
        }
    }

    @Override
    public void onStop() {
        // Notifies the feed when the screen leaves the foreground; feedManager is null after
        // onDestroy.
        if (feedManager != null) {
            feedManager.notifyFeedUpdate(true, false);
        }
        super.onStop();

    }

    public void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.release();
        }
    }

    public void markNewsRead(int newsId) {
        if (preferences == null)
            return;

        // Example: stored "12,34," and id 3: ",12,34," has no ",3,", so it becomes "12,34,3,"; id
        // 34 is found and nothing is written.
        String markRead = preferences.getString("KEY_MARK_READ", "");

        // ids are stored comma-separated; match whole entries only
        if (!("," + markRead).contains("," + newsId + ",")) {
            markRead = markRead + newsId + ",";
            preferences.setString("KEY_MARK_READ", markRead);
        }
    }

    /**
     * Shows a new detail fragment with the item and the full_data flag, then records the item as
     * read.
     */
    public void openNews(NewsItem newsItem, boolean fullData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_NEWS_ITEM_SELECT", newsItem);
        bundle.putBoolean("full_data", fullData);
        showFragment(2, bundle);
        markNewsRead(newsItem.getId());
    }


    /**
     * Builds a Video from the block's link and image and starts it inline in callBack.target;
     * callBack is kept so onDismiss can return the view there. Any playing video is paused just
     * before, so the isPlaying check normally passes.
     */
    public void startVideoPlayback(ContentBlock contentBlock, PendingVideo callBack) {
        if (callBack == null) {
            return;
        }
        dialogCallback = callBack;
        video = new Video();
        video.setLink(contentBlock.getLink());
        video.setTitle("");
        video.setImagePath(contentBlock.getImagePath());
        video.setOriginalPath(contentBlock.getLink());

        pausePlayerIfPlaying();

        if (videoPlayer != null && !videoPlayer.isPlaying()) {
            attachPlayerView(callBack.target);
            videoPlayer.prepare(video);
            videoPlayer.setPlayWhenReady(true);
            playWhenReady = true;
        }

    }

    /**
     * Attaches only when both the player view and the container exist.
     */
    private void attachPlayerView(ViewGroup container) {
        if (videoPlayer.getPlayerView() != null && container != null) {
            videoPlayer.attachView(container);
        }
    }

    private Player.EventListener playerEventListener = new Player.DefaultEventListener() {
        @Override
        public void onPlayerStateChanged(final boolean playWhenReady, int playbackState) {
            Logger.debug(TAG, "onPlayerStateChanged playWhenReady: " + playWhenReady + ", playbackState: " + playbackState);
            // The parameter shadows the field, so the activity field is named explicitly.
            NewsDetailActivity.this.playWhenReady = playWhenReady;
        }
    };

    @Override
    public void onNetworkChanged(boolean connected) {
        // On reconnect the top detail fragment asks for more news; on loss a network error is
        // shown.
        Logger.info(TAG, "Network connection: " + connected);
        if (connected) {
            if (!fragmentStack.isEmpty()) {
                MainNewsDetailFragment fragment = fragmentStack.peek();
                if (fragment != null) {
                    fragment.requestMoreNews();
                }
            }
        } else {
            NetworkErrorHandler.showNetworkError(this);
        }
    }

    /**
     * Only type 2 creates a fragment; any other type reuses currentFragment. A fragment already
     * known to the manager or already added is not added again, and the bundle is merged into any
     * existing arguments. The first fragment appears without animation and later ones slide in;
     * commitAllowingStateLoss lets this run after state is saved.
     */
    public void showFragment(int type, Bundle bundle) {

        if (type == 2) {
            currentFragment = MainNewsDetailFragment.newInstance();
        }

        if (currentFragment == null)
            return;
        if (!getSupportFragmentManager().getFragments().contains(currentFragment)) {
            try {
                if (!currentFragment.isAdded()) {
                    if (currentFragment.getArguments() == null)
                        currentFragment.setArguments(bundle);
                    else {
                        currentFragment.getArguments().putAll(bundle);
                    }
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.disallowAddToBackStack();
                    if (!fragmentStack.isEmpty()) {
                        fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left, R.anim.fragment_slide_right);
                    }
                    fragmentTransaction.add(R.id.fragment_container, currentFragment, currentFragment.fragmentTag).commitAllowingStateLoss();
                    if (currentFragment != null && currentFragment instanceof MainNewsDetailFragment) {
                        pushFragment((MainNewsDetailFragment) currentFragment);
                    }
                }
            } catch (IllegalStateException e) {
                Logger.error(TAG, "showFragment: " + e.toString());
            } catch (RuntimeException e) {
                Logger.error(TAG, "showFragment: " + e.toString());
            } catch (Exception e) {
                Logger.error(TAG, "showFragment: " + e.toString());
            }
        }
    }

    public void openNewsDetail(NewsItem newsItem, boolean closeIfNull, boolean fulldata) {
        if (!handleNewsItem(newsItem, fulldata)) {
            if (closeIfNull)
                finish();
        }
    }

    /**
     * Returns true only when the item became a detail fragment. Status 444 and type 135 return
     * false; types 151 and 0 open the url and then fall through to the final false as well. A null
     * item returns false.
     */
    public boolean handleNewsItem(NewsItem newsItem, boolean fulldata) {
        if (newsItem != null) {
            if (newsItem.getStatus() == 444) {
                openNewsUrl(newsItem.getUrl());
                return false;
            } else if (newsItem.getType() == 151 || newsItem.getType() == 0) {
                openNewsUrl(newsItem.getUrl());
            } else if (newsItem.getType() == 135) {
                playVideoFromNews(newsItem);
                return false;
            } else {
                openNews(newsItem, fulldata);
                return true;
            }
        }
        return false;
    }

    private void playVideoFromNews(NewsItem newsItem) {
        // Converts the item and opens the app's own video screen for it.
        Video video = MediaListUtils.toVideo(newsItem);
        ApplicationController.getInstance().getAppComponent().settings().openVideo(this, video);
    }

    private void pushFragment(MainNewsDetailFragment mainNewsDetailFragment) {
        fragmentStack.push(mainNewsDetailFragment);
    }


    @Override
    public void setCurrentVideo(Video video) {
        this.video = video;
    }

    @Override
    public void pausePlayback() {
        pausePlayerIfPlaying();
    }

    @Override
    public void onVideoLiked(Video video) {
        // an article's video keeps no like state (as on the Tiin detail screen)
    }

    @Override
    public void shareVideo(Video video) {
        ShareHelper.showShareDialog(this, video);
    }

    /**
     * Receives the flag from the full-screen dialog, which has this activity as its
     * PlayerStateListener.
     */
    @Override
    public void onPlayStateChanged(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }
}
