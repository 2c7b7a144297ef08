/*
 * Hosts a stack of article detail pages and one shared inline video player for them. onCreate
 * reads the serialized news item from the launching intent. A video-type item goes to the app's
 * video opener and the activity finishes; any other item becomes a MainTiinDetailFragment. Later
 * articles are pushed the same way through showNewsFragment, and Back pops them one at a time
 * through goToPrevTab until one remains. The player session comes from SessionPool under a fixed
 * tag, is moved into whichever container a PendingVideo names, and is shared with a full-screen
 * dialog that uses the same tag.
 */
package com.jalrolix.mocha.module.tiin.activitytiin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.call.FeedManager;
import c.g.b.menu.Logger;
import app.session.SessionPool;
import app.session.VideoPlayer;
import app.tabvideo.bridge.ShareHelper;

import com.google.android.exoplayer2.Player;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.content.model.ContentBlock;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;
import com.jalrolix.mocha.module.keeng.utils.AppPreferences;
import com.jalrolix.mocha.module.newdetails.utils.NetworkChangeReceiver;
import com.jalrolix.mocha.module.newdetails.utils.NetworkChangeReceiver.NetworkChangeListener;
import com.jalrolix.mocha.module.newdetails.utils.NetworkErrorHandler;
import com.jalrolix.mocha.module.newdetails.view.VideoViewCustom;
import com.jalrolix.mocha.module.tiincore.CategoryManager;
import com.jalrolix.mocha.module.news.detail.child.adapter.NewsDetailAdapter.PendingVideo;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.tiin.base.TiinVideoHost;
import com.jalrolix.mocha.module.tiin.detailtiin.maindetailtiin.fragment.MainTiinDetailFragment;
import com.jalrolix.mocha.ui.tabvideo.listener.DismissListener;
import com.jalrolix.mocha.ui.tabvideo.listener.FullScreenListener;
import com.jalrolix.mocha.ui.tabvideo.listener.PlayerStateListener;
import com.jalrolix.mocha.ui.tabvideo.playVideo.dialog.VideoFullScreenPlayerDialog;
import com.jalrolix.mocha.ui.view.tab_video.VideoPlaybackControlView;

import java.util.Stack;

public class TiinDetailActivity extends BaseSlidingFragmentActivity
        implements TiinVideoHost, NetworkChangeListener,
        DismissListener, FullScreenListener, PlayerStateListener {

    private static final String logTag = TiinDetailActivity.class.getSimpleName();
    /**
     * Key of the shared player session in SessionPool; set to the class's simple name in
     * setupVideoPlayer and handed to the full-screen dialog so both drive the same player.
     */
    private String playerTag;
    private FeedManager feedManager;
    NetworkChangeReceiver networkReceiver = null;
    /**
     * Mirror of the player's play-when-ready flag, written by playerListener, onPlayStateChanged
     * and openContentBlock.
     */
    public boolean playWhenReady = false;
    /**
     * An article page jumps back to its top when another article is opened in it.
     */
    public boolean scrollToTopEnabled = true;

    /**
     * Page most recently shown, or the one uncovered by goToPrevTab; set to null when the last
     * page is being closed.
     */
    public BaseFragment currentFragment = null;
    /**
     * Detail pages in the order they were added; its size decides whether Back pops a page or
     * leaves the activity, and its top page is the one refreshed on reconnect.
     */
    Stack<MainTiinDetailFragment> fragmentStack = new Stack<>();
    VideoPlayer videoPlayer;
    NewsItem module;
    private Unbinder unbinder;

    /**
     * Video currently loaded into the inline player, built from a ContentBlock in
     * openContentBlock; the full-screen button does nothing while it is null.
     */
    public Video video;
    boolean fromTiin = false;
    private Stack<VideoViewCustom> videoViewStack = new Stack<>();
    /**
     * Inline container for the player, kept so onDismiss can put the player back after full
     * screen.
     */
    private PendingVideo pendingVideo;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful result for any of the three request codes, opens the chat thread from
        // the thread_id extra (-1 when absent) and closes this screen; any other result is
        // ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 21
                    || requestCode == 31
                    || requestCode == 39) {
                ActivityNavigator.openChatDetail(this,
                        data.getIntExtra("thread_id", -1), 1);
                finish();
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With two or more pages only the top page goes; with one or none, the player session is
        // closed by its tag and the activity handles Back normally.
        if (this.fragmentStack.size() > 1) {
            goToPrevTab();
        } else {
            if(videoPlayer != null) {
                SessionPool.getInstance().closeSession(playerTag);
            }
            clearVideoViews();
            super.onBackPressed();
        }
    }

    /**
     * Queues every popped page in a single transaction and commits once; failures are logged
     * rather than thrown, so the rest of onDestroy still runs.
     */
    private void removeAllFragments() {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            while (!this.fragmentStack.isEmpty()) {
                Fragment pop = this.fragmentStack.pop();
                if (pop != null) {
                    transaction
                            .disallowAddToBackStack()
                            .setCustomAnimations(R.anim.fragment_slide_left, R.anim.fragment_slide_right)
                            .remove(pop);
                }
            }
            transaction.commit();
        } catch (Exception e) {
            Logger.error(logTag, e.toString());
        }
    }

    private void clearVideoViews() {
        videoViewStack.clear();
    }


    /**
     * Gets or creates the session for this class's tag and registers this screen's listeners on
     * it, showing the full-screen button but hiding the quality and more buttons. It runs after
     * the first page is opened in onCreate, and openContentBlock depends on videoPlayer being set
     * by it.
     */
    private void setupVideoPlayer() {
        playerTag = logTag;
        videoPlayer = SessionPool.getInstance().getOrCreateSession(playerTag);
        videoPlayer.addPlayerListener(playerListener);
        videoPlayer.addControlListener(controlListener);
        videoPlayer.getPlayerView().setEnabled(true);
        videoPlayer.getPlayerView().setUseController(true);
        videoPlayer.getPlayerView().getController().getQualityView().setVisibility(View.GONE);
        videoPlayer.getPlayerView().getController().getViewMore().setVisibility(View.GONE);
        videoPlayer.getPlayerView().getController().getViewFullSreen().setVisibility(View.VISIBLE);
        videoPlayer.getPlayerView().setFullscreenEnabled(true);
        videoPlayer.getPlayerView().getController().setVisibility(View.VISIBLE);
        videoPlayer.setPlayWhenReady(true);
    }

    /**
     * Removes the fragment found for the tag without adding the removal to the back stack; a tag
     * with no fragment is a no-op.
     */
    public void removeFragmentByTag(String fragmentTag) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment findFragmentByTag = supportFragmentManager.findFragmentByTag(fragmentTag);
        if (findFragmentByTag != null) {
            supportFragmentManager.beginTransaction().disallowAddToBackStack().
                    setCustomAnimations(R.anim.fragment_slide_left, R.anim.fragment_slide_right).
                    remove(findFragmentByTag).commit();
        }
    }

    @Override
    public Video getVideo() {
        return video;
    }

    public void clearFragmentStack() {
        this.fragmentStack.clear();
    }

    /**
     * With one page left, clears currentFragment, hands over to onBackPressed (which then leaves
     * the activity) and resets CategoryManager.initState to 1. Otherwise it scans the manager's
     * fragments from newest to oldest and removes the first detail page it finds from both the
     * stack and the manager. The fragment just below becomes current if it is also a detail page,
     * and initState is decremented. Example: with detail pages [A, B, C], C is removed and B
     * becomes current.
     */
    public void goToPrevTab() {
        try {
            if (this.fragmentStack.size() == 1) {
                this.currentFragment = null;
                onBackPressed();
                CategoryManager.initState = 1;
                return;
            }
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            int size = supportFragmentManager.getFragments().size();
            if (size > 0) {
                for (int i2 = size - 1; i2 >= 0; i2--) {
                    Fragment findFragmentById = supportFragmentManager.getFragments().get(i2);
                    if (findFragmentById != null && (findFragmentById instanceof MainTiinDetailFragment)) {
                        this.fragmentStack.remove(findFragmentById);
                        removeFragmentByTag(findFragmentById.getTag());
                        if (i2 > 0) {
                            int i3 = i2 - 1;
                            if (i3 >= 0) {
                                try {
                                    Fragment fragmentBelow = supportFragmentManager.getFragments().get(i3);
                                    if (fragmentBelow instanceof BaseFragment) {
                                        if (fragmentBelow instanceof MainTiinDetailFragment) {
                                            this.currentFragment = (BaseFragment) fragmentBelow;
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.error(logTag, "goToPrevTab : " + e.toString());
                                }
                            }
                        }
                        CategoryManager.initState--;
                        return;
                    }
                }

            }
        } catch (Exception e2) {
            Logger.error(logTag, "goToPrevTab : " + e2.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unbinder = ButterKnife.bind(this);
        setContentView(R.layout.activity_news_detail);
        AppPreferences.getInstance(this);
        networkReceiver = new NetworkChangeReceiver(this);
        // Exits early when the intent or its module extra is missing. Otherwise the item is opened
        // with finishIfInvalid set, so a video-type item ends this activity right after the video
        // opener is called.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        fromTiin = intent.getBooleanExtra("fromTiin", false);
        module = (NewsItem) intent.getSerializableExtra("module");
        if (this.module == null) {
            finish();
            return;
        }
        openNewsItem(this.module, true, fromTiin);
        setupVideoPlayer();
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (Exception e) {
                Logger.error(logTag, "onDestroy: " + e.toString());
            }
        }
        clearVideoViews();
        removeAllFragments();
        currentFragment = null;
        feedManager = null;
        // Listeners added in setupVideoPlayer are detached before stopVideoPlayback releases the
        // pooled player.
        if(videoPlayer != null && controlListener != null) {
            videoPlayer.removeControlListener(controlListener);
        }
        if(videoPlayer != null && playerListener != null) {
            videoPlayer.removePlayerListener(playerListener);
        }
        stopVideoPlayback();

        if (networkReceiver != null) networkReceiver.unregister();

        networkReceiver = null;
        super.onDestroy();
    }

    /**
     * Clears play-when-ready before releasing; does nothing if setupVideoPlayer never ran.
     */
    public void stopVideoPlayback() {
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.release();
        }
    }

    @Override
    @SuppressLint({"SourceLockedOrientationActivity"})
    public void onDismiss() {
        // Called when the full-screen dialog closes; without a pending target there is nowhere to
        // return the player. Portrait is restored unless the activity is finishing, then the
        // player view goes back into the inline container.
        if (pendingVideo == null) return;

        if (!isFinishing()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        attachVideoTo(pendingVideo.target);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideoIfPlaying();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Empties the saved state after the framework writes it, leaving nothing for a recreated
        // activity to restore, so onCreate rebuilds from the intent.
        if (bundle != null) bundle.clear();
    }

    @Override
    public void onStop() {
        if (feedManager != null) feedManager.notifyFeedUpdate(true, false);
        super.onStop();
    }

    /**
     * Item type that marks a news item as a video; such items go to the app's video opener instead
     * of a detail page.
     */
    final private int KEY_MODULE_VIDEO = 94;

    /**
     * Converts the news item with MediaListUtils and lets the app's settings component open the
     * resulting video from this activity.
     */
    private void openVideoFromNews(NewsItem module1) {
        Video video = MediaListUtils.toVideo(module1);

        ApplicationController.getInstance().getAppComponent().settings().openVideo(this, video);
    }

    /**
     * Loads a content block's link into the shared player and shows it inside the PendingVideo's
     * target; nothing happens without a target. Current playback is paused and the player released
     * first. Then, if it is not playing, the view is attached, the block's image is shown as a
     * thumbnail and the new video is prepared to start as soon as it is ready.
     */
    public void openContentBlock(ContentBlock contentBlock, PendingVideo pendingVideo) {
        if (pendingVideo == null) return;
        this.pendingVideo = pendingVideo;
        video = new Video();
        video.setLink(contentBlock.getLink());
        video.setTitle("");
        video.setImagePath(contentBlock.getImagePath());
        video.setOriginalPath(contentBlock.getLink());
        pauseVideoIfPlaying();
        if(videoPlayer.getPlayerView() != null) {
            videoPlayer.release();
        }
        if(videoPlayer != null && !videoPlayer.isPlaying()) {
            attachVideoTo(pendingVideo.target);
            videoPlayer.getPlayerView().showThumbnail(contentBlock.getImagePath());
            videoPlayer.prepare(video);
            videoPlayer.setPlayWhenReady(true);
            playWhenReady = true;
        }
    }

    /**
     * Packs the item and flag under the same keys onCreate reads from the intent, then shows a
     * detail page through fragment id 4.
     */
    public void showNewsFragment(NewsItem module, boolean isTiinHot) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromTiin", isTiinHot);
        bundle.putSerializable("module", module);
        showFragment(4, bundle);
    }

    /**
     * Moves the player's view into the given container; a null container or a missing player view
     * leaves it where it is.
     */
    private void attachVideoTo(ViewGroup to) {
        if(videoPlayer.getPlayerView() != null) {
            if(to != null) {
                videoPlayer.attachView(to);
            }
        }
    }

    /**
     * Only id 4 builds a new page; any other id reuses currentFragment. A fragment already in the
     * manager or already added is not added again. Passed arguments are merged over existing ones,
     * and the slide animation is used only when a page is already stacked, so the first page
     * appears without it. commitAllowingStateLoss lets the add go through after state is saved,
     * and detail pages are then pushed onto fragmentStack.
     */
    public void showFragment(int fragmentId, Bundle args) {
        if (fragmentId == 4) {
            this.currentFragment = MainTiinDetailFragment.newInstance(args);
        }
        if (this.currentFragment != null && !getSupportFragmentManager().getFragments().contains(this.currentFragment)) {
            try {
                if (!this.currentFragment.isAdded()) {
                    if (this.currentFragment.getArguments() == null) {
                        this.currentFragment.setArguments(args);
                    } else {
                        this.currentFragment.getArguments().putAll(args);
                    }
                    FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                    beginTransaction.disallowAddToBackStack();
                    if (!this.fragmentStack.isEmpty()) {
                        beginTransaction.setCustomAnimations(R.anim.fragment_slide_left, R.anim.fragment_slide_right);
                    }
                    beginTransaction.add(R.id.fragment_container, this.currentFragment, BaseFragment.FRAGMENT_TAG).commitAllowingStateLoss();
                    if (this.currentFragment != null && (this.currentFragment instanceof MainTiinDetailFragment)) {
                        pushFragment((MainTiinDetailFragment) this.currentFragment);
                    }
                }
            } catch (IllegalStateException ex) {
                Logger.error(logTag, "showFragment" , ex);
            } catch (RuntimeException ex) {
                Logger.error(logTag, "showFragment" , ex);
            } catch (Exception ex) {
                Logger.error(logTag, "showFragment" , ex);
            }
        }
    }

    /**
     * Finishes the activity when nothing was shown and finishIfInvalid is set. Example: a type-94
     * item opens the video and returns false, so onCreate's call finishes this screen.
     */
    public void openNewsItem(NewsItem newsItem, boolean finishIfInvalid, boolean fromVideo) {
        if (!openNewsItem(newsItem, fromVideo) && finishIfInvalid) finish();
    }

    /**
     * Returns true only when a detail page was shown; a null item or a video item returns false.
     */
    public boolean openNewsItem(NewsItem newsItem, boolean fromTab) {
        if (newsItem != null) {
            // check module bằng type
            if (newsItem.getType() == KEY_MODULE_VIDEO) {
                openVideoFromNews(newsItem);
                return false;
            } else {
                showNewsFragment(newsItem, fromTab);
                return true;
            }
        }
        return false;
    }

    @Override
    public Video getNextVideo() {
        // No next video is offered to callers of the host interface.
        return null;
    }

    @Override
    public void onVideoItemClick(Video video, int pos) {

    }

    private void pushFragment(MainTiinDetailFragment mainTiinDetailFragment) {
        this.fragmentStack.push(mainTiinDetailFragment);
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        // On reconnect only the top page reloads its content; on loss the error is shown whatever
        // the stack holds.
        if (connected) {
            if(!fragmentStack.isEmpty()) {
                MainTiinDetailFragment fragment = fragmentStack.peek();
                if(fragment != null) {
                    fragment.refreshContent();
                }
            }
        } else {
            NetworkErrorHandler.showNetworkError(this);
        }
    }


    private VideoPlaybackControlView.ControlListener controlListener = new VideoPlaybackControlView.ControlListenerAdapter() {

        // Replaces any open full-screen dialog with a new one on the same player tag. It is wired
        // back to this activity, so onDismiss, onPlayStateChanged and the full-screen callbacks
        // land here; landscape follows the video's own flag.
        @Override
        public void onFullScreen() {
            if (video == null) {
                return;
            }
            if (fullScreenDialog != null) {
                fullScreenDialog.dismiss();
            }
            fullScreenDialog = new VideoFullScreenPlayerDialog(TiinDetailActivity.this);
            boolean isVideoLandscape = video != null && video.isVideoLandscape();
            fullScreenDialog.setFullScreenListener(TiinDetailActivity.this);
            fullScreenDialog.setPlayerStateListener(TiinDetailActivity.this);
            fullScreenDialog.setDismissListener(TiinDetailActivity.this);
            fullScreenDialog.setVideo(video);
            fullScreenDialog.setPlayerTag(playerTag);
            fullScreenDialog.setLandscape(isVideoLandscape);
            fullScreenDialog.show();
        }


        @Override
        public void onVisibilityChange(boolean visible) {
            super.onVisibilityChange(visible);
            // Hides the control view whenever the controller reports it is no longer visible.
            if(videoPlayer != null && !visible) {
                videoPlayer.getControlView().hide();
            }
        }


        @Override
        public void onPlayPause(boolean isPlaying) {
            super.onPlayPause(isPlaying);
            // A pause from the controls also clears play-when-ready so the player stays paused; a
            // play press is only passed on to the adapter.
            if (!isPlaying) videoPlayer.setPlayWhenReady(false);
        }

    };

    @Override
    public void onVideoUpdated(Video video) {
    }

    @Override
    public void onVideoLiked(Video video) {
    }

    @Override
    public void onVideoDownloaded(Video video) {
    }

    private VideoFullScreenPlayerDialog fullScreenDialog;

    /**
     * Pauses without releasing, so the prepared video can resume. It is used by onPause, by
     * openContentBlock before a new block is loaded, and by pausePlayback.
     */
    public void pauseVideoIfPlaying() {
        if(videoPlayer != null) {
            if(videoPlayer.isPlaying()) {
                videoPlayer.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Copies each play-when-ready change reported by the player into the playWhenReady field and
     * logs it with the playback state.
     */
    private Player.EventListener playerListener = new Player.DefaultEventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReadys, int playbackState) {
            Logger.debug(logTag, "onPlayerStateChanged playWhenReady: " + playWhenReadys + ", playbackState: " + playbackState);
            playWhenReady = playWhenReadys;
        }
    };




    @Override
    public Video getCurrentVideo() {
        return video;
    }

    /**
     * Only replaces the video read by the full-screen button and getVideo; the player is not
     * reloaded.
     */
    @Override
    public void setCurrentVideo(Video video) {
        this.video = video;
    }

    @Override
    public void pausePlayback() {
        pauseVideoIfPlaying();
    }

    @Override
    public void shareVideo(Video video) {
        ShareHelper.showShareDialog(this, video);
    }

    /**
     * Called through PlayerStateListener, which the full-screen dialog is given, keeping
     * playWhenReady in step while playback runs there.
     */
    @Override
    public void onPlayStateChanged(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }
}
