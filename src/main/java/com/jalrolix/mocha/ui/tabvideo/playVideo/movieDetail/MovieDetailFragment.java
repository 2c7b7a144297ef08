/*
 * Shows one film or video with its player, title, description, channel block, episode grid, native
 * ad and a timed promotional banner, and keeps them in step as the current video changes. onCreate
 * reads the arguments and takes a player session from SessionPool by its tag. onCreateView binds
 * the views, and onActivityCreated runs initViews, which hands the video to the presenter and
 * calls loadVideo. Moves within the episode list (next, previous, episode tap, end of playback)
 * set currentVideo and go through loadVideo, which rebinds the views, prepares the player and
 * restarts the banner check. The flags inBackground, inFullScreen, popOut and resumeAfterPause are
 * shared by the lifecycle callbacks, the full-screen dialog and the pop-out path; together they
 * decide whether playback resumes and whether the session is closed with the view.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.ads.RewardedAdManager;
import api.request.DataListener;
import core.app.common.base.api.RequestManager;
import app.tabvideo.bridge.AppPrefs;
import core.app.common.base.util.RotationUtils;
import app.tabvideo.bridge.ScreenUtils;
import app.tabvideo.listener.TabVideoEventDispatcher;
import app.image.loader.ImageLoader;
import app.session.SessionPool;
import app.session.VideoPlayer;
import app.listener.OnViewObjectListener;
import app.listener.ThrottledClickListener;
import app.movie.model.Movie;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import c.g.b.menu.MoreOptionsDialogs;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.adapter.EpisodeAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TaskHelper;
import com.jalrolix.mocha.helper.action.ActionHelper;
import com.jalrolix.mocha.helper.ads.AdsManager;
import com.jalrolix.mocha.model.tab_video.BannerVideo;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Resolution;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.movie.fragment.FilmDetailRewardCallback;
import com.jalrolix.mocha.module.movie.adapter.RelatedMovieAdapter;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.keeng.utils.TimeUtils;
import com.jalrolix.mocha.module.share.listener.ShareDialogListener;
import com.jalrolix.mocha.module.share.ShareContentBusiness;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.MenuItemListener;
import com.jalrolix.mocha.ui.dialog.ResultCallback;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha.ui.tabvideo.BaseVideoFragment;
import com.jalrolix.mocha.ui.tabvideo.listener.ChannelChangeListener;
import com.jalrolix.mocha.ui.tabvideo.listener.DismissListener;
import com.jalrolix.mocha.ui.tabvideo.listener.FullScreenListener;
import com.jalrolix.mocha.ui.tabvideo.listener.PlayerStateListener;
import app.tabvideo.listener.TabVideoListener;
import com.jalrolix.mocha.ui.tabvideo.listener.VideoActionListener;
import com.jalrolix.mocha.ui.tabvideo.playVideo.VideoPlayerActivity;
import com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail.VideoDetailAdapter;
import com.jalrolix.mocha.ui.tabvideo.playVideo.dialog.OptionsDialog;
import com.jalrolix.mocha.ui.tabvideo.playVideo.dialog.QualityVideoDialog;
import com.jalrolix.mocha.ui.tabvideo.playVideo.dialog.ReportVideoDialog;
import com.jalrolix.mocha.ui.tabvideo.playVideo.dialog.VideoFullScreenPlayerDialog;
import com.jalrolix.mocha.ui.tabvideo.service.VideoService;
import com.jalrolix.mocha.ui.view.LinkTextView;
import com.jalrolix.mocha.ui.view.tab_video.CampaignLayout;
import com.jalrolix.mocha.ui.view.tab_video.SubscribeChannelLayout;
import com.jalrolix.mocha.ui.view.tab_video.VideoPlaybackControlView;
import com.vtm.adslib.template.TemplateView;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment implements every callback interface it takes part in, so the same instance is
 * handed as listener to the episode adapter, the full-screen dialog, the tab video event
 * dispatcher, the share popup and the description text view.
 */
public class MovieDetailFragment extends BaseVideoFragment implements MovieDetailView, ChannelChangeListener,
    VideoActionListener, TabVideoListener, LinkTextView.OnLinkListener, LinkTextView.OnReadMoreListener,
    MovieDetailViewContract, MovieDetailListener, DataListener<ArrayList<Movie>>, DismissListener,
    FullScreenListener, PlayerStateListener, EpisodeAdapter.EpisodeListener, ShareDialogListener {
    /**
     * Key of the shared player session in SessionPool. When the argument is empty, onCreate builds
     * a tag from System.nanoTime() and forces initPlayer to true. The full-screen dialog and
     * VideoService receive this same tag, so they drive the same session.
     */
    protected String playerTag;
    @BindView(R.id.ll_subscription)
    @Nullable
    FrameLayout llSubscription;
    @BindView(R.id.layout_ads)
    @Nullable
    TemplateView layout_ads;
    @BindView(R.id.tvTitle)
    @Nullable
    TextView tvTitle;
    @BindView(R.id.tvDescription)
    @Nullable
    LinkTextView tvDescription;
    @BindView(R.id.tvNumberShare)
    @Nullable
    TextView tvNumberShare;
    @BindView(R.id.ivShare)
    @Nullable
    ImageView ivShare;
    @BindView(R.id.root_channel_info)
    @Nullable
    RelativeLayout rootChannelInfo;
    @BindView(R.id.ivChannel)
    @Nullable
    RoundedImageView ivChannel;
    @BindView(R.id.tvChannelName)
    @Nullable
    TextView tvChannelName;
    @BindView(R.id.tvNumberVideos)
    @Nullable
    TextView tvNumberVideos;
    @BindView(R.id.tvNumberSubscriptionsChannel)
    @Nullable
    TextView tvNumberSubscriptionsChannel;
    @BindView(R.id.tvSubscriptionsChannel)
    @Nullable
    TextView tvSubscriptionsChannel;
    @BindView(R.id.btn_subscribe_channel)
    @Nullable
    SubscribeChannelLayout subscribeChannelLayout;
    @BindView(R.id.reChannelInfo)
    @Nullable
    RelativeLayout reChannelInfo;
    @BindView(R.id.llControllerComment)
    @Nullable
    LinearLayout llControllerComment;
    @BindView(R.id.llControllerHear)
    @Nullable
    LinearLayout llControllerHear;
    @BindView(R.id.llControllerShare)
    @Nullable
    LinearLayout llControllerShare;
    @BindView(R.id.ivComment)
    @Nullable
    ImageView ivComment;
    @BindView(R.id.tvNumberComment)
    @Nullable
    TextView tvNumberComment;
    @BindView(R.id.ivHear)
    @Nullable
    ImageView ivHear;
    @BindView(R.id.tvNumberHear)
    @Nullable
    TextView tvNumberHear;
    @BindView(R.id.ivSave)
    @Nullable
    ImageView ivSave;
    @BindView(R.id.tvSaveStatus)
    @Nullable
    TextView tvSaveStatus;
    @BindView(R.id.frController)
    @Nullable
    FrameLayout frController;
    @BindView(R.id.frVideo)
    @Nullable
    FrameLayout frVideo;
    @BindView(R.id.ivVideo)
    @Nullable
    ImageView ivVideo;
    @BindView(R.id.iv_close)
    @Nullable
    ImageView ivClose;
    @BindView(R.id.layout_episode)
    @Nullable
    View layoutEpisode;
    @BindView(R.id.tvPublish)
    @Nullable
    TextView tvPublish;
    @BindView(R.id.tvNumberSeen)
    @Nullable
    TextView tvNumberSeen;
    @BindView(R.id.tv_list_episodes)
    @Nullable
    TextView tvListEpisodes;
    @BindView(R.id.recycler_view)
    @Nullable
    RecyclerView recyclerView;
    @BindView(R.id.btn_banner)
    @Nullable
    RoundTextView btnBanner;
    @BindView(R.id.root_frame_banner)
    @Nullable
    RelativeLayout rootFrameBanner;
    @BindView(R.id.frame_banner)
    @Nullable
    LinearLayout frameBanner;
    @BindView(R.id.iv_background)
    @Nullable
    ImageView ivBackground;
    @BindView(R.id.iv_icon_banner)
    @Nullable
    ImageView ivIconBanner;
    @BindView(R.id.tv_content_banner)
    @Nullable
    TextView tvContentBanner;
    @BindView(R.id.dark)
    @Nullable
    View dark;
    @BindView(R.id.space)
    @Nullable
    Space space;
    @BindView(R.id.frame_banner_conform)
    @Nullable
    LinearLayout frameBannerConform;
    @BindView(R.id.tv_btn_banner_conform)
    @Nullable
    RoundTextView tvBtnBannerConform;
    @BindView(R.id.tv_content_banner_conform)
    @Nullable
    TextView tvContentBannerConform;
    @BindView(R.id.iv_icon_banner_conform)
    @Nullable
    ImageView ivIconBannerConform;
    /**
     * Taken from the player's control view on each loadVideo. onDestroy releases it only when the
     * screen did not pop out, because after a pop-out the session keeps running elsewhere.
     */
    CampaignLayout campaignLayout;
    /**
     * The video the whole screen is bound to. Next, previous, episode taps, selectVideo and
     * setCurrentVideo all replace it before calling loadVideo. The like, save and share handlers
     * mutate it in place.
     */
    protected Video currentVideo;
    /**
     * Session obtained from SessionPool in onCreate and attached to frVideo in initViews. It is
     * shared with the full-screen dialog and with the pop-out service through playerTag.
     */
    protected VideoPlayer videoPlayer;
    private Unbinder unbinder;
    /**
     * Rebuilt by showEpisodes and holding only entries that have a chapter. Its order drives
     * onNext, onPrevious, the auto-advance in onVideoPlaybackEnded and getNextVideo.
     */
    protected ArrayList<Video> episodeVideos;
    /**
     * Injected in onCreate by injector.inject(this). Most calls are guarded by a null check, and
     * onDestroyView calls dispose on it.
     */
    @Inject
    @Nullable
    MovieDetailPresenterContract presenter;
    /**
     * Read by onVideoPlaybackEnded and getNextVideo as the fallback after the episodes, and kept
     * in sync by the update helpers together with videoRelatedAdapter.
     */
    private ArrayList<Video> relatedVideos;
    private ArrayList<Video> recommendedVideos;
    private VideoFullScreenPlayerDialog fullScreenDialog;
    private EpisodeAdapter episodeAdapter;
    private VideoDetailAdapter videoRelatedAdapter;
    private RelatedMovieAdapter filmRelatedAdapter;
    private ShareContentBusiness shareContent;
    private Dialog speedDialog;
    /**
     * Banner definition read from AppPrefs by checkBanner. It is passed to showBanner once the
     * poll decides to show it.
     */
    private BannerVideo bannerVideo;
    /**
     * The banner that was actually put on screen. The banner button and the confirm button read
     * their actions from it later, so it must be set before either can be tapped.
     */
    private BannerVideo confirmBannerVideo;
    private VideoPlaybackControlView.ControlListener controlListener;
    private Dialog moreOptionsDialog;
    private Dialog reportDialog;
    private Dialog qualityDialog;
    private String channelId;
    /**
     * Ids whose counters are already known. selectVideo zeroes the counters and schedules a server
     * refresh only for ids missing here, and initViews and syncVideoState add ids to it.
     */
    private ArrayList<String> viewedVideoIds = new ArrayList<>();
    private OrientationEventListener orientationListener;
    private TabVideoEventDispatcher eventDispatcher;

    /**
     * Set when the user taps the banner button. The poll then leaves the banner up after the
     * display window ends, so the confirm step is not hidden under the user.
     */
    private boolean bannerShown = false;
    /**
     * Set once the confirm button is tapped. After that, showBanner refuses to show any banner in
     * this fragment.
     */
    private boolean bannerConfirmed = false;
    /**
     * Set when the poll has made its one show-or-skip decision. Nothing in this class clears it,
     * so each fragment instance decides about the banner only once.
     */
    private boolean bannerDisplayed = false;
    private boolean destroyed = false;
    /**
     * Banner window limits in milliseconds. The defaults are 2 s and 60 s, and checkBanner
     * overwrites both from the banner's seconds values multiplied by 1000.
     */
    private long bannerIntervalMs = 2 * 1000L;
    private long bannerDisplayMs = 60 * 1000L;
    /**
     * Set by popOut. It keeps onPause from pausing the player, onDestroyView from closing the
     * session and onDestroy from releasing the campaign layout, because the service continues the
     * same playback.
     */
    private boolean popOut = false;
    /**
     * True between onPause or pauseBeforeLeaving and onResume. While it is set, next and previous
     * are ignored, episode auto-advance is skipped and play requests are only recorded.
     */
    private boolean inBackground = false;
    /**
     * True while the full-screen dialog is open, set in onFullScreen and cleared in onDismiss.
     * While it is set, the end-of-playback listener and the replay control do nothing here.
     */
    private boolean inFullScreen = false;
    /**
     * When false, the next loadVideo binds the views without calling prepare on the player, and
     * loadVideo sets it back to true at its end. onCreate takes it from the arguments or forces it
     * true, and onNext and onPrevious clear it in full screen.
     */
    private boolean initPlayer = false;
    /**
     * Set only by the pop-out menu item. It makes popOut finish the activity and possibly return
     * to the home screen, instead of stepping back.
     */
    private boolean popOutRequested = false;
    @BindView(R.id.layout_root)
    View rootView;
    /**
     * Receives the result of the VIP confirm dialog. The value 219 matches the tag that
     * showVipDialog passes, and on that tag the VIP subscription command from the server config is
     * sent through openHomeMenuLink.
     */
    private OnViewObjectListener permissionCallback = new OnViewObjectListener() {

        @Override
        public void onViewItemAction(View view, Object object, int what) {
            if (what == 219) {
                openHomeMenuLink(application.getServerConfig().getVipSubscription().getCommand());
            }
        }
    };
    /**
     * Last orientation bucket seen, kept as an ActivityInfo constant. The listener compares
     * against it so that it reacts only to changes, and onDismiss resets it after forcing
     * portrait.
     */
    private int lastOrientation;
    /**
     * Polls the player every 100 ms to drive the banner. An unknown duration (-1) or a position
     * before bannerIntervalMs keeps it polling. Inside the window, and only for a video longer
     * than bannerDisplayMs, it makes its single show-or-skip decision and keeps polling. Past the
     * window it stops and hides the banner. Example with 2 s and 60 s limits on a 10-minute video:
     * at 1 s it waits, at 5 s it decides, at 61 s it hides.
     */
    private Runnable bannerCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (rootView == null) {
                return;
            }
            long duration = videoPlayer.getDuration();
            if (duration == -1L) {
                rootView.postDelayed(this, 100);
            } else if (videoPlayer.getCurrentPosition() < bannerIntervalMs) {
                rootView.postDelayed(this, 100);
            } else if (videoPlayer.getCurrentPosition() < bannerDisplayMs && videoPlayer.getDuration() > bannerDisplayMs) {
                if (!bannerDisplayed) {
                    // the banner is shown only on the 1st, 3rd, 5th and 7th time for this channel
                    Integer count = AppPrefs.getInstance().get("ChannelBannerVideo" + channelId, Integer.class, 1);
                    if (count == 1 || count == 3 || count == 5 || count == 7) {
                        showBanner(bannerVideo);
                    } else {
                        bannerDisplayed = true;
                    }
                    // The counter stops growing once it passes 7, so it never overflows and stays
                    // out of the showing set.
                    AppPrefs.getInstance().put("ChannelBannerVideo" + channelId, count > 7 ? count : count + 1);
                }
                // Polling continues after the decision so the runnable later reaches the branch
                // that hides the banner when the window ends.
                rootView.postDelayed(this, 100);
            } else {
                // If the user has already opened the confirm step, the banner is left visible even
                // after the display time.
                if (!bannerShown) {
                    hideBanner();
                }
            }
        }
    };
    /**
     * Reacts only to the transition into STATE_ENDED, tracked by lastState, so repeated ENDED
     * reports do not advance the episode twice. While in full screen, end handling is not done
     * from here.
     */
    private Player.EventListener playerEventListener = new Player.DefaultEventListener() {
        private int lastState;

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Logger.d(TAG, "onPlayerStateChanged playWhenReady: " + playWhenReady + ", playbackState: " + playbackState);
            if (!inFullScreen && lastState != Player.STATE_ENDED && playbackState == Player.STATE_ENDED) {
                onVideoPlaybackEnded();
            }
            lastState = playbackState;
        }
    };
    /**
     * Posted 300 ms after a rotation to landscape and removed on every orientation change, so a
     * quick turn back to portrait cancels the switch to full screen.
     */
    private Runnable enterFullScreenRunnable = () -> {
        if (controlListener != null) {
            controlListener.onFullScreen();
        }
    };

    /**
     * The three argument keys are read back in onCreate. An empty tag makes the fragment create
     * its own session and prepare the player itself.
     */
    public static MovieDetailFragment newInstance(Video video, String playerTag, boolean initPlayer) {
        Bundle args = new Bundle();
        args.putSerializable("VIDEO", video);
        args.putString("PLAYER_TAG", playerTag);
        args.putBoolean("initPlayer", initPlayer);
        MovieDetailFragment fragment = new MovieDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after the views are bound, because it attaches the player to frVideo and wires the
     * episode grid with five columns. The presenter is asked to play the video before loadVideo
     * binds it.
     */
    private void initViews() {
        videoPlayer.attachView(frVideo);
        episodeAdapter = new EpisodeAdapter(activity);
        episodeAdapter.setListener(this);
        BaseRecyclerAdapter.setupGridRecycler(getActivity(), recyclerView, null, episodeAdapter, 5,
                R.dimen.v5_spacing_normal, true);
        recyclerView.setAdapter(episodeAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        subscribeChannelLayout.setSubscribeChannelListener(subscribeListener);
        if (ivClose != null) {
            ivClose.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    onCloseClicked();
                }
            });
        }
        if (currentVideo != null && presenter != null) {
            presenter.playVideo(currentVideo);
            // The chapter list is requested only for videos with a positive film group id. Other
            // videos keep the episode section as the layout defines it.
            if (currentVideo.getFilmGroupIdInt() > 0) {
                presenter.loadChapterVideos();
            }
        }
        // The starting video's id is recorded so that selecting it again through selectVideo does
        // not zero its counters.
        if (viewedVideoIds == null) {
            viewedVideoIds = new ArrayList<>();
        }
        if (currentVideo != null) {
            viewedVideoIds.add(currentVideo.getId());
        }
        loadVideo(currentVideo);
        tvDescription.setOnLinkListener(this);
        tvDescription.setOnReadMoreListener(this);
        // The channel block is shown only when the video has a channel with a non-empty id.
        if (currentVideo.getChannel() != null && !ListUtils.isEmpty(currentVideo.getChannel().getId()))
            rootChannelInfo.setVisibility(View.VISIBLE);
        else
            rootChannelInfo.setVisibility(View.GONE);
    }

    /**
     * Runs one second after the activity is created. The listener starts disabled and is enabled
     * later by enableOrientationRunnable 600 ms after checkEnableOrientation, which also skips
     * enabling while the full-screen dialog is showing.
     */
    private void initOrientationListener() {
        if (activity != null) {
            lastOrientation = activity.getRequestedOrientation();
            orientationListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_UI) {
                int orientation;

                @Override
                public void onOrientationChanged(int degrees) {
                    // Maps sensor degrees to four buckets. 0–45 and 316–360 give portrait, 46–135
                    // reverse landscape, 136–225 reverse portrait and 226–315 landscape. The
                    // listener reports -1 when the device lies flat, and -1 falls to unspecified.
                    // Example: 90 gives reverse landscape and 270 gives landscape.
                    if (degrees >= 0 && degrees <= 45 || degrees > 315 && degrees <= 360) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else if (degrees > 45 && degrees <= 135) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    } else if (degrees > 135 && degrees <= 225) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    } else if (degrees > 225 && degrees <= 315) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                    }
                    // Only a change of bucket acts, so small movements inside one bucket do not
                    // re-post the full-screen runnable.
                    if (orientation != lastOrientation) {
                        lastOrientation = orientation;
                        if (rootView != null) {
                            rootView.removeCallbacks(enterFullScreenRunnable);
                            // turning a landscape video sideways opens it in full screen
                            if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                                    || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                // Full screen is entered only for a landscape video, when the
                                // system rotation lock is off and no ad is playing.
                                if (currentVideo != null && currentVideo.isVideoLandscape()
                                        && !RotationUtils.isRotationLocked(activity)) {
                                    if (videoPlayer != null && !videoPlayer.isPlayingAd()) {
                                        rootView.postDelayed(enterFullScreenRunnable, 300);
                                    }
                                }
                            }
                        }
                    }
                }
            };
            // The listener is created disabled, and only enableOrientationRunnable turns it on.
            orientationListener.disable();
        }
        checkEnableOrientation();
    }

    /**
     * Builds the control listener that onCreate registers on the session, so it has to run before
     * addControlListener there.
     */
    private void initControlListener() {
        controlListener = new VideoPlaybackControlView.ControlListenerAdapter() {
            @Override
            public void onMuteChanged(boolean mute) {
                if (videoPlayer != null) {
                    videoPlayer.setMute(mute);
                }
            }

            // Closes open dialogs and stops orientation tracking, then replaces any previous
            // full-screen dialog with a new one on the same session tag. The episode list is
            // passed only when it contains the current video. Once the dialog shows, rootView
            // becomes INVISIBLE, which keeps its layout space, and onDismiss makes it visible
            // again.
            @Override
            public void onFullScreen() {
                dismissDialogs();
                disableOrientation();
                if (fullScreenDialog != null) {
                    fullScreenDialog.dismiss();
                }
                if (activity != null && !activity.isFinishing()) {
                    boolean isLandscape = currentVideo != null && currentVideo.isVideoLandscape();
                    inFullScreen = true;
                    fullScreenDialog = new VideoFullScreenPlayerDialog(activity);
                    fullScreenDialog.setFullScreenListener(MovieDetailFragment.this);
                    fullScreenDialog.setPlayerStateListener(MovieDetailFragment.this);
                    fullScreenDialog.setOnShowListener(dialog -> {
                        if (rootView != null)
                            rootView.setVisibility(View.INVISIBLE);
                    });
                    fullScreenDialog.setDismissListener(MovieDetailFragment.this);
                    fullScreenDialog.setVideo(currentVideo);
                    fullScreenDialog.setPlayerTag(playerTag);
                    fullScreenDialog.setMovie(true);
                    fullScreenDialog.setLandscape(isLandscape);

                    if (ListUtils.isNotEmpty(episodeVideos))
                        if (episodeVideos.contains(currentVideo)) {
                            int indexCurrent = episodeVideos.indexOf(currentVideo);
                            fullScreenDialog.setEpisodes(episodeVideos, true);
                            fullScreenDialog.setCurrentIndex(indexCurrent);
                        }
                    fullScreenDialog.show();
                }
            }

            @Override
            public void onNext() {
                // Steps forward one episode. Example: with episodes [A, B, C], current B moves to
                // C, while current C gives index 3, which is not below the size, so nothing
                // changes. Nothing happens when the current video is not in the list.
                if (destroyed || inBackground) {
                    return;
                }
                if (ListUtils.isNotEmpty(episodeVideos)) {
                    if (episodeVideos.contains(currentVideo)) {
                        int indexNext = episodeVideos.indexOf(currentVideo) + 1;
                        if (indexNext < episodeVideos.size()) {
                            currentVideo = episodeVideos.get(indexNext);
                            // In full screen, initPlayer is cleared so the following loadVideo
                            // rebinds the views without calling prepare on the player.
                            if (inFullScreen) {
                                initPlayer = false;
                            }
                            loadVideo(currentVideo);
                        }
                    }
                }
            }

            @Override
            public void onPrevious() {
                if (destroyed || inBackground) {
                    return;
                }
                // Steps back one episode. With current A, the index is -1 and the request is
                // ignored.
                if (ListUtils.isNotEmpty(episodeVideos) && episodeVideos.contains(currentVideo)) {
                    int indexPrevious = episodeVideos.indexOf(currentVideo) - 1;
                    if (indexPrevious >= 0 && indexPrevious < episodeVideos.size()) {
                        currentVideo = episodeVideos.get(indexPrevious);
                        if (inFullScreen) {
                            initPlayer = false;
                        }
                        loadVideo(currentVideo);
                    }
                }
            }

            @Override
            public void onQuality() {
                showDialogVideoQuality();
            }

            // Replay from the control view acts only outside full screen.
            @Override
            public void onReplay() {
                if (!inFullScreen && videoPlayer != null)
                    videoPlayer.replay(currentVideo);
            }

            @Override
            public void onMore() {
                showMoreOptions();
            }

            // Records the pause state on the video, the inverse of isPlaying.
            @Override
            public void onPlayPause(boolean isPlaying) {
                if (currentVideo != null) {
                    currentVideo.setPause(!isPlaying);
                }
            }
        };
    }

    /**
     * Shows the banner only if none was decided yet, nothing was confirmed and the frame is not
     * already visible. The frame is sized to the screen width at a 1080:180 ratio with integer
     * division, so a 720 px wide screen gives a 120 px tall banner. The background, text with its
     * dark overlay, and icon are each hidden when their value has no text.
     */
    public void showBanner(BannerVideo video) {
        if (!bannerDisplayed && !bannerConfirmed && rootFrameBanner != null && rootFrameBanner.getVisibility() != View.VISIBLE)
            if (video != null) {
                bannerDisplayed = true;
                // Kept so that the banner and confirm buttons act on the banner that is on screen,
                // even if bannerVideo is read again later.
                confirmBannerVideo = video;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootFrameBanner.getLayoutParams();
                lp.width = ScreenUtils.getScreenWidth(getActivity());
                lp.height = lp.width * 180 / 1080;
                rootFrameBanner.setLayoutParams(lp);
                if (ListUtils.hasText(video.getDisplay().getBackground())) {
                    ivBackground.setVisibility(View.VISIBLE);
                    ImageLoader.loadLegacy(video.getDisplay().getBackground(), ivBackground);
                } else {
                    ivBackground.setVisibility(View.GONE);
                }
                if (ListUtils.hasText(confirmBannerVideo.getDisplay().getContent())) {
                    dark.setVisibility(View.VISIBLE);
                    tvContentBanner.setVisibility(View.VISIBLE);
                    tvContentBanner.setText(confirmBannerVideo.getDisplay().getContent());
                } else {
                    dark.setVisibility(View.GONE);
                    tvContentBanner.setVisibility(View.GONE);
                }
                if (ListUtils.hasText(confirmBannerVideo.getDisplay().getIcon())) {
                    ivIconBanner.setVisibility(View.VISIBLE);
                    ImageLoader.loadPlain(confirmBannerVideo.getDisplay().getIcon(), ivIconBanner);
                } else {
                    ivIconBanner.setVisibility(View.GONE);
                }
                btnBanner.setText(confirmBannerVideo.getDisplay().getLabelBtn());
                rootFrameBanner.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Reads the stored banner and returns early unless it passes every filter: the channel list,
     * the network type list, the VIP list and the start and end time. An empty list means no
     * restriction. When it passes, it sets the window limits and starts the poll.
     */
    private void checkBanner() {
        bannerVideo = AppPrefs.getInstance().get("BannerVideo", BannerVideo.class);
        if (bannerVideo == null) return;
        BannerVideo.Filter filter = bannerVideo.getFilter();
        if (filter == null) return;
        // A channel filter requires the current channel id to be in the list, and that id then
        // keys the per-channel show counter. Without a filter the key suffix is empty, so all
        // channels share one counter.
        if (ListUtils.isNotEmpty(filter.getChannelId())) {
            if (currentVideo.getChannel() == null || !filter.getChannelId().contains(currentVideo.getChannel().getId())) return;
            channelId = currentVideo.getChannel().getId();
        } else {
            channelId = "";
        }

        if (ListUtils.isNotEmpty(filter.getNetworkType())) {
            boolean check = false;
            // Network types are compared case-insensitively, and any single match passes.
            for (String s : filter.getNetworkType()) {
                if (s.toUpperCase().equals(NetworkUtils.getNetworkType(application).toUpperCase())) {
                    check = true;
                }
            }
            if (!check) return;
        }
        // The list holds "1" or "0" entries that are compared with the account's VIP state.
        if (ListUtils.isNotEmpty(filter.getIsVip())) {
            boolean check = false;
            String isVip;
            if (application.getAccountManager().isVip()) {
                isVip = "1";
            } else {
                isVip = "0";
            }
            for (String s : filter.getIsVip()) {
                if (s.toUpperCase().equals(isVip.toUpperCase())) {
                    check = true;
                }
            }
            if (!check) return;
        }

        // Both times are compared with System.currentTimeMillis(), so they are epoch milliseconds.
        // A banner outside its validity window is skipped.
        if (bannerVideo.getlStartTime() > System.currentTimeMillis() || bannerVideo.getlEndTime() < System.currentTimeMillis())
            return;

        // The configured seconds become milliseconds: an interval of 5 and a display time of 30
        // give 5000 and 30000. Equal values leave an empty window, so the banner is skipped.
        bannerIntervalMs = bannerVideo.getIntervalItem() * 1000L;
        bannerDisplayMs = bannerVideo.getDisplayTime() * 1000L;
        if (bannerIntervalMs == bannerDisplayMs) return;
        if (rootView == null)
            return;
        // The old poll is removed first so that repeated loadVideo calls never run two polls at
        // once.
        rootView.removeCallbacks(bannerCheckRunnable);
        // A position before the interval starts the poll, and a position past the display time
        // hides the banner. A position between the two limits starts no poll; for example, 10 s
        // with limits of 5 s and 30 s starts none.
        if (videoPlayer.getCurrentPosition() < bannerIntervalMs) {
            rootView.post(bannerCheckRunnable);
        } else if (videoPlayer.getCurrentPosition() > bannerDisplayMs) {
            hideBanner();
        }
    }

    public void hideBanner() {
        if (rootFrameBanner != null)
            rootFrameBanner.setVisibility(View.GONE);
    }

    /**
     * Picks what follows the end of playback. First comes the next episode, loaded in place. Next
     * comes the related video after the current one, opened in a new VideoPlayerActivity while
     * this activity finishes; when the current video is not in that list, indexOf gives -1, so the
     * first related video opens. Otherwise the end view is shown and the screen may turn off.
     */
    private void onVideoPlaybackEnded() {
        if (destroyed)
            return;

        if (!inBackground && ListUtils.isNotEmpty(episodeVideos)) {
            if (episodeVideos.contains(currentVideo)) {
                int indexNext = episodeVideos.indexOf(currentVideo) + 1;
                if (indexNext < episodeVideos.size()) {
                    currentVideo = episodeVideos.get(indexNext);
                    loadVideo(currentVideo);
                    return;
                }
            }
        }

        if (!inBackground && ListUtils.isNotEmpty(relatedVideos)) {
            if (activity != null) {
                int indexNext = relatedVideos.indexOf(currentVideo) + 1;
                if (indexNext < relatedVideos.size()) {
                    Video video = relatedVideos.get(indexNext);
                    VideoPlayerActivity.start(activity, video, "", false);
                    activity.finish();
                    return;
                }
            }
        }

        if (videoPlayer != null) {
            videoPlayer.setKeepScreenOn(false);
            videoPlayer.showEndView();
        }
        if (currentVideo != null) {
            currentVideo.setPause(true);
        }
    }

    /**
     * Switches to another video and returns early when it equals the current one. For an id not
     * yet viewed, the counters and flags are zeroed and a refresh is scheduled for 300 ms later,
     * and a newer selection inside that time replaces the pending one. The runnable refreshes
     * whatever currentVideo is when it runs.
     */
    final void selectVideo(Video video) {
        if (currentVideo != null && ListUtils.isEqual(currentVideo, video))
            return;
        if (viewedVideoIds == null) {
            viewedVideoIds = new ArrayList<>();
        }
        if (viewedVideoIds.indexOf(video.getId()) < 0) {
            video.setTotalComment(0);
            video.setTotalShare(0);
            video.setTotalLike(0);
            video.setLike(false);
            video.setShare(false);

            if (recyclerView != null) {
                recyclerView.removeCallbacks(recordViewRunnable);
                recyclerView.postDelayed(recordViewRunnable, 300);
            }
        }
        currentVideo = video;
        loadVideo(currentVideo);
    }

    /**
     * initViews needs the views bound in onCreateView, and the orientation listener is set up one
     * second later.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        if (rootView != null) {
            rootView.postDelayed(this::initOrientationListener, 1000);
        }
    }

    /**
     * Does nothing without a video or a session. It records the watch time in preferences, hides
     * the banner, rebinds the views, marks the playing episode, restarts the campaign overlay, and
     * then prepares and plays the player unless initPlayer is false. It ends by restarting the
     * banner check.
     */
    public void loadVideo(Video video) {
        if (video == null || videoPlayer == null)
            return;
        rootFrameBanner.setVisibility(View.GONE);
        if (application != null) {
            application.getPref().edit().putLong("watchVideo", System.currentTimeMillis()).apply();
        }

        bindVideo(video);
        updatePlayingEpisode(video);
        if (videoPlayer.getControlView() != null) {
            campaignLayout = videoPlayer.getControlView().getCampaignLayout();
            campaignLayout.setCampaign(video.getCampaign());
            campaignLayout.setPlayer(videoPlayer);
            // The campaign timing comes from a JSON server config; an empty value or "-" skips it.
            // A missing key reads as 0 through optInt, and a parse error is printed while start()
            // still runs with the earlier timing.
            try {
                String textRunning = application.getServerConfig().getConfig("video.text.run.config");
                if (!TextUtils.isEmpty(textRunning) && !"-".equals(textRunning)) {
                    JSONObject object = new JSONObject(textRunning);
                    int startTime = object.optInt("start_time");
                    int replayTime = object.optInt("replay_time");
                    int durationTime = object.optInt("duration_time");
                    campaignLayout.setStartTime(startTime);
                    campaignLayout.setDurationTime(durationTime);
                    campaignLayout.setReplayTime(replayTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            campaignLayout.start();
        }
        if (videoPlayer.getPlayerView() != null) {
            int playBackState = videoPlayer.getPlaybackState();
            // A ready player gets the image as a cover, and any other state shows it as a
            // thumbnail. The quality button is shown only when the video has a list of
            // resolutions.
            if (playBackState == Player.STATE_READY) {
                videoPlayer.getPlayerView().setCover(video.getImagePath());
            } else {
                videoPlayer.getPlayerView().showThumbnail(video.getImagePath());
            }
            View viewSource = videoPlayer.getPlayerView().getQualityView();
            if (viewSource != null) {
                viewSource.setVisibility(video.isHasListResolution() ? View.VISIBLE : View.GONE);
            }
        }
        // initPlayer is false only on the first load when the caller passed an existing tag with
        // initPlayer off, or right after onNext or onPrevious in full screen. In those cases the
        // session's current playback is kept. A backgrounded screen prepares but does not start
        // playing.
        if (initPlayer) {
            video.setFromSource("MC_VIDEO");
            videoPlayer.prepare(video);
            if (!inBackground) {
                videoPlayer.setPlayWhenReady(true);
            }
        }
        initPlayer = true;
        checkBanner();
    }

    /**
     * The DataListener callbacks below have empty bodies, so their results change nothing on this
     * screen.
     */
    @Override
    public void onComplete() {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onData(String webLink, ArrayList<Movie> movies) throws JSONException {

    }

    @Override
    public void onLoadFinished() {

    }

    /**
     * Rebinds the like, save, share and comment views from currentVideo. syncVideoState calls it
     * after copying fresh counters onto currentVideo.
     */
    @Override
    public void refreshVideoState() {
        if (currentVideo == null) {
            return;
        }
        bindLike(currentVideo);
        bindSave(currentVideo);
        bindSave(currentVideo);
        bindShare(currentVideo);
        bindCommentCount(currentVideo);
    }

    /**
     * Rebinds the channel block from the current video's channel, if it has one.
     */
    @Override
    public void refreshChannelInfo() {
        if (currentVideo != null && currentVideo.getChannel() != null) {
            bindChannel(currentVideo.getChannel());
        }
    }

    /**
     * Pushes a like change into each of the three lists this screen holds, so every adapter shows
     * the new state.
     */
    @Override
    public void onLikeChanged(Video video) {
        updateLike(episodeVideos, episodeAdapter, video);
        updateLike(relatedVideos, videoRelatedAdapter, video);
        updateLike(recommendedVideos, filmRelatedAdapter, video);
    }

    /**
     * Runs only if the list contains the video. It then matches entries by id, so every entry with
     * that id gets the new total and flag, and each change is announced with the entry as payload
     * for a partial rebind.
     */
    private void updateLike(ArrayList<Video> videos, @Nullable RecyclerView.Adapter adapter, Video video) {
        if (ListUtils.isNotEmpty(videos) && videos.contains(video)) {
            for (int i = 0; i < videos.size(); i++) {
                Video v = videos.get(i);
                if (ListUtils.isEqual(v.getId(), video.getId())) {
                    v.setTotalLike(video.getTotalLike());
                    v.setLike(video.isLike());
                    if (adapter != null) {
                        adapter.notifyItemChanged(i, v);
                    }
                }
            }
        }
    }

    @Override
    public void onChannelAdded(Channel channel) {

    }

    /**
     * Pushes a new comment count into the three lists the same way onLikeChanged pushes likes.
     */
    @Override
    public void onCommentChanged(Video video) {
        updateCommentCount(episodeVideos, episodeAdapter, video);
        updateCommentCount(relatedVideos, videoRelatedAdapter, video);
        updateCommentCount(recommendedVideos, filmRelatedAdapter, video);
    }

    @Override
    public void onSaveChanged(Video video) {
        updateSave(episodeVideos, episodeAdapter, video);
        updateSave(relatedVideos, videoRelatedAdapter, video);
        updateSave(recommendedVideos, filmRelatedAdapter, video);
    }

    /**
     * Copies only the saved flag onto every entry with a matching id, and notifies the adapter per
     * changed position when one is given.
     */
    private void updateSave(ArrayList<Video> videos, @Nullable RecyclerView.Adapter adapter, Video video) {
        if (ListUtils.isNotEmpty(videos) && videos.contains(video)) {
            for (int i = 0; i < videos.size(); i++) {
                Video v = videos.get(i);
                if (ListUtils.isEqual(v.getId(), video.getId())) {
                    v.setSave(video.isSave());
                    if (adapter != null) {
                        adapter.notifyItemChanged(i, v);
                    }
                }
            }
        }
    }

    /**
     * Pushes the watch-later flag into the three lists.
     */
    @Override
    public void onWatchLaterChanged(Video video) {
        updateWatchLater(episodeVideos, episodeAdapter, video);
        updateWatchLater(relatedVideos, videoRelatedAdapter, video);
        updateWatchLater(recommendedVideos, filmRelatedAdapter, video);
    }

    @Override
    public void onChannelRemoved(Channel channel) {

    }

    /**
     * Expands the description and stores the expanded state on the video, so a later bindVideo
     * keeps it open.
     */
    @Override
    public void onReadMore() {
        if (tvDescription != null && currentVideo != null) {
            currentVideo.setCollapse(false);
            tvDescription.setContent(currentVideo.getDescription(), currentVideo.isCallLogEnd());
        }
    }

    /**
     * When a rewarded ad is loaded, asks first with a fixed prompt. Accepting shows the ad with a
     * callback that holds this fragment and the video, and cancelling only closes the dialog
     * without switching. When no ad is ready, the video is selected at once.
     */
    @Override
    public void playVideoWithAd(@NonNull Video video) {
        if (RewardedAdManager.getInstance().isAdReady()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity, true);
            confirmDialog.setTitle(getString(R.string.app_name));
            confirmDialog.setMessage("Hãy thư giãn một đoạn quảng cáo để tiếp tục xem phim miễn phí bạn nhé!");
            confirmDialog.setHtmlEnabled(true);
            confirmDialog.setNegativeText(getString(R.string.cancel));
            confirmDialog.setPositiveText("Xem quảng cáo");
            confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
                @Override
                public void onResult(Object result) {
                    AdsManager.getInstance().showRewardedAd(new FilmDetailRewardCallback(MovieDetailFragment.this, video));
                }
            });
            confirmDialog.setNegativeListener(new ResultCallback<Object>() {
                @Override
                public void onResult(Object result) {
                    if (confirmDialog != null)
                        confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        } else {
            selectVideo(video);
        }
    }

    /**
     * The rewarded ad was watched to the end: the film it unlocked plays.
     */
    public void onRewardEarned(Video video) {
        selectVideo(video);
    }

    /**
     * The comment total is shown through ListUtils.formatNumber.
     */
    private void bindCommentCount(Video video) {
        if (tvNumberComment != null) {
            tvNumberComment.setText(ListUtils.formatNumber(video.getTotalComment()));
        }
    }

    /**
     * Makes the like, share and comment controls visible, resizes the player frame, and fills the
     * channel, image, title, description and counters. A native ad is requested again on every
     * call.
     */
    private void bindVideo(Video video) {
        llControllerHear.setVisibility(View.VISIBLE);
        llControllerShare.setVisibility(View.VISIBLE);
        llControllerComment.setVisibility(View.VISIBLE);
        ListUtils.resizeFrame(activity, frController, currentVideo.getAspectRatio());
        if (subscribeChannelLayout != null) {
            subscribeChannelLayout.setChannel(video.getChannel());
        }
        bindChannel(video.getChannel());
        ImageLoader.loadLegacy(video.getImagePath(), ivVideo);
        if (tvTitle != null) {
            if (ListUtils.hasText(video.getTitle())) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(video.getTitle());
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }
        if (tvDescription != null) {
            tvDescription.setColorReadMore(R.color.v5_text_2);
            tvDescription.setContent(video.getDescription(), video.isCollapse());
        }
        bindLike(video);
        bindShare(video);
        bindViewCount(video);
        bindCommentCount(video);
        bindSave(video);
        loadAds();
    }

    /**
     * Returns without touching the views when the channel is missing or has an empty id, so the
     * previous channel's texts stay. A video count of exactly 1 uses the singular string, any
     * higher count the plural one, and 0 hides the line.
     */
    private void bindChannel(Channel channel) {
        if (channel == null || ListUtils.isEmpty(channel.getId()))
            return;
        if (tvChannelName != null) {
            tvChannelName.setText(channel.getName());
        }
        if (tvNumberSubscriptionsChannel != null) {
            tvNumberSubscriptionsChannel.setText(String.format(application.getString(R.string.people_subscription), ListUtils.formatNumber(channel.getNumFollow())));
        }
        ImageBusiness.loadChannelAvatar(ivChannel, channel.getUrlImage());
        if (channel.getNumVideo() > 0) {
            if (tvNumberVideos != null) {
                tvNumberVideos.setVisibility(View.VISIBLE);
                if (channel.getNumVideo() == 1) {
                    tvNumberVideos.setText(activity.getString(R.string.music_total_video, channel.getNumVideo()));
                } else {
                    tvNumberVideos.setText(activity.getString(R.string.music_total_videos, channel.getNumVideo()));
                }
            }
        } else {
            if (tvNumberVideos != null) {
                tvNumberVideos.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The heart icon and the like total follow the video's like flag and count.
     */
    private void bindLike(Video video) {
        if (tvNumberHear != null) {
            tvNumberHear.setText(ListUtils.formatNumber(video.getTotalLike()));
        }
        if (ivHear != null) {
            if (video.isLike()) {
                ivHear.setImageResource(R.drawable.ic_v5_heart_active);
            } else {
                ivHear.setImageResource(R.drawable.ic_v5_heart_normal);
            }
        }

    }

    /**
     * Returns at once when ivSave is not bound. A saved video shows the delete icon and label, and
     * an unsaved one the add icon and label.
     */
    private void bindSave(Video video) {
        if (ivSave == null) {
            return;
        }
        if (video.isSave()) {
            ivSave.setImageResource(R.drawable.ic_del_option);
            tvSaveStatus.setText(getString(R.string.delete));
        } else {
            ivSave.setImageResource(R.drawable.ic_add_option);
            tvSaveStatus.setText(getString(R.string.save));
        }
    }

    private void bindShare(Video video) {

    }

    /**
     * Counts above 1 use the plural views string, while 0 and 1 use the singular one. Both go
     * through formatShortNumber. The publish line shows only for a positive publish time.
     */
    private void bindViewCount(Video video) {
        if (tvNumberSeen != null) {
            long numView = video.getTotalView();
            tvNumberSeen.setText(String.format(numView > 1 ? application.getString(R.string.video_views) : application.getString(R.string.view), ListUtils.formatShortNumber(numView)));
        }
        if (tvPublish != null) {
            if (video.getPublishTime() > 0) {
                if (tvPublish != null) {
                    tvPublish.setVisibility(View.VISIBLE);
                    tvPublish.setText(TimeUtils.formatTime(activity.getResources(), video.getPublishTime()));
                }
            } else {
                if (tvPublish != null) {
                    tvPublish.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Pushes a follow change to the videos of the same channel in all three lists.
     */
    @Override
    public void onChannelChanged(Channel channel) {
        updateChannel(episodeVideos, episodeAdapter, channel);
        updateChannel(relatedVideos, videoRelatedAdapter, channel);
        updateChannel(recommendedVideos, filmRelatedAdapter, channel);
    }

    /**
     * Replaces the current video and loads it like any other switch.
     */
    @Override
    public void setCurrentVideo(Video currentVideo) {
        this.currentVideo = currentVideo;
        loadVideo(currentVideo);
    }

    @Override
    public Video getCurrentVideo() {
        return currentVideo;
    }

    @Override
    public void onVideoLiked(Video video) {
        if (presenter != null) {
            presenter.unlikeVideo(activity, video);
        }
    }

    /**
     * Needs ids on both videos and returns otherwise. It marks the given id as viewed, so
     * selectVideo will not zero it later, then copies its counters and flags onto currentVideo and
     * rebinds.
     */
    @Override
    public void syncVideoState(Video video) {
        if (video == null || ListUtils.isEmpty(video.getId()) || currentVideo == null || ListUtils.isEmpty(currentVideo.getId())) {
            return;
        }
        if (viewedVideoIds == null) {
            viewedVideoIds = new ArrayList<>();
        }
        viewedVideoIds.add(video.getId());
        currentVideo.setTotalComment(video.getTotalComment());
        currentVideo.setTotalShare(video.getTotalShare());
        currentVideo.setTotalLike(video.getTotalLike());
        currentVideo.setLike(video.isLike());
        currentVideo.setShare(video.isShare());
        refreshVideoState();
    }

    /**
     * Only asks the player to stop; nothing is recorded for resuming.
     */
    @Override
    public void pausePlayback() {
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Follows the same order as onVideoPlaybackEnded but only returns the candidate: the next
     * episode, then the next related video (the first one when the current video is not in that
     * list). It returns null at the end of both lists.
     */
    @Nullable
    @Override
    public Video getNextVideo() {
        if (ListUtils.isNotEmpty(episodeVideos) && episodeVideos.contains(currentVideo)) {
            int indexNext = episodeVideos.indexOf(currentVideo) + 1;
            if (indexNext < episodeVideos.size()) {
                return episodeVideos.get(indexNext);
            }
        }
        if (ListUtils.isNotEmpty(relatedVideos)) {
            int indexNext = relatedVideos.indexOf(currentVideo) + 1;
            if (indexNext < relatedVideos.size()) {
                return relatedVideos.get(indexNext);
            }
        }
        return null;
    }

    /**
     * While backgrounded, the request is only stored in resumeAfterPause for onResume to apply;
     * otherwise it goes straight to the player.
     */
    @Override
    public void onPlayStateChanged(boolean playWhenReady) {
        if (inBackground) {
            resumeAfterPause = playWhenReady;
        } else {
            if (videoPlayer != null) {
                videoPlayer.setPlayWhenReady(playWhenReady);
            }
        }
    }

    private void updateWatchLater(ArrayList<Video> videos, @Nullable RecyclerView.Adapter adapter, Video video) {
        if (ListUtils.isNotEmpty(videos) && videos.contains(video)) {
            for (int i = 0; i < videos.size(); i++) {
                Video v = videos.get(i);
                if (ListUtils.isEqual(v.getId(), video.getId())) {
                    v.setWatchLater(video.isWatchLater());
                    if (adapter != null) {
                        adapter.notifyItemChanged(i, v);
                    }
                }
            }
        }
    }

    private void updateCommentCount(ArrayList<Video> videos, @Nullable RecyclerView.Adapter adapter, Video video) {
        if (ListUtils.isNotEmpty(videos) && videos.contains(video)) {
            for (int i = 0; i < videos.size(); i++) {
                Video v = videos.get(i);
                if (ListUtils.isEqual(v.getId(), video.getId())) {
                    v.setTotalComment(video.getTotalComment());
                    if (adapter != null) {
                        adapter.notifyItemChanged(i, v);
                    }
                }
            }
        }
    }

    /**
     * Matches entries by channel id, not by video, so every video of that channel gets the new
     * follow flag and follower count.
     */
    private void updateChannel(ArrayList<Video> videos, @Nullable RecyclerView.Adapter adapter, Channel channel) {
        if (ListUtils.isNotEmpty(videos)) {
            for (int i = 0; i < videos.size(); i++) {
                Video v = videos.get(i);
                Channel channel1 = v.getChannel();
                if (ListUtils.isEqual(channel1.getId(), channel.getId())) {
                    channel1.setFollow(channel.isFollow());
                    channel1.setNumFollow(channel.getNumFollow());
                    adapter.notifyItemChanged(i, channel1);
                }
            }
        }
    }

    /**
     * Reads the arguments and takes the session by tag, registering the event and control
     * listeners on it. initControlListener must run first, because the control listener is
     * registered right after it. The player view gets its controller on and fullscreen off, since
     * full screen goes through the dialog. Injection happens before the presenter is used, and the
     * rewarded ad is preloaded only when the remote config value AD_REWARD_SHOW equals 1.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            playerTag = args.getString("PLAYER_TAG");
            if (ListUtils.isEmpty(playerTag)) {
                initPlayer = true;
                playerTag = String.valueOf(System.nanoTime());
            } else {
                initPlayer = args.getBoolean("initPlayer", false);
            }
            initControlListener();
            videoPlayer = SessionPool.getInstance().getOrCreateSession(playerTag);
            videoPlayer.addPlayerListener(playerEventListener);
            videoPlayer.addControlListener(controlListener);
            videoPlayer.getPlayerView().setUseController(true);
            videoPlayer.getPlayerView().setEnabled(true);
            videoPlayer.getPlayerView().setFullscreenEnabled(false);
            videoPlayer.getPlayerView().getController().setVisibility(View.VISIBLE);
            videoPlayer.updatePlayerView();
            currentVideo = (Video) args.getSerializable("VIDEO");
        }
        destroyed = false;
        injector.inject(this);
        eventDispatcher = application.getTabVideoEventDispatcher();
        eventDispatcher.addListener(this);
        boolean showAdsReward = FirebaseRemoteConfig.getInstance().getLong("AD_REWARD_SHOW") == 1;
        if (showAdsReward) {
            String AD_REWARD = FirebaseRemoteConfig.getInstance().getString("AD_REWARD");
            AdsManager.getInstance().loadRewardedAd(AD_REWARD);
        }
    }

    /**
     * Binds the views and registers bannerListener; onDestroyView unbinds them and removes the
     * listener.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        RequestManager.getInstance().addListener(bannerListener);
        return view;
    }

    /**
     * The campaign layout is released only when the screen did not pop out, because after a
     * pop-out the service keeps using the session.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (campaignLayout != null && !popOut) {
            campaignLayout.release();
        }
        super.onDestroy();
    }

    /**
     * Closes the session unless it popped out, then detaches the listeners, disposes the
     * presenter, unbinds the views and dismisses any dialogs. After this, every bound view field
     * is null.
     */
    @Override
    public void onDestroyView() {
        if (videoPlayer != null) {
            if (!popOut) {
                SessionPool.getInstance().closeSession(playerTag);
            }
            if (videoPlayer != null && controlListener != null) {
                videoPlayer.removeControlListener(controlListener);
            }
            if (videoPlayer != null && playerEventListener != null) {
                videoPlayer.removePlayerListener(playerEventListener);
            }
        }
        destroyed = true;
        eventDispatcher.removeListener(this);
        RequestManager.getInstance().removeListener(bannerListener);
        if (presenter != null) {
            presenter.dispose();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        dismissDialogs();
        super.onDestroyView();
    }

    /**
     * Called when the full-screen dialog closes. It shows the root view, forces portrait and
     * records that as the last orientation, so the listener compares against it. It then resizes
     * the frame to the video's ratio, reattaches the player to frVideo and re-enables orientation
     * tracking after its delay.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onDismiss() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        dismissDialogs();
        inFullScreen = false;
        if(activity != null){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            lastOrientation = activity.getRequestedOrientation();
        }
        if (videoPlayer != null && frController != null && currentVideo != null) {
            videoPlayer.getPlayerView().setRefreshMode((float) currentVideo.getAspectRatio());
            ListUtils.resizeFrame(activity, frController, currentVideo.getAspectRatio());
            videoPlayer.attachView(frVideo);
        }
        checkEnableOrientation();
    }

    /**
     * Stops orientation tracking. After a pop-out the player keeps playing for the service.
     * Otherwise any ad is paused, a playing video is remembered in resumeAfterPause, and playback
     * stops.
     */
    @Override
    public void onPause() {
        disableOrientation();
        if (videoPlayer != null) {
            videoPlayer.setInBackground(true);
            videoPlayer.setPopOut(popOut);
            if (!popOut) {
                if (videoPlayer.isPlayingAd() && videoPlayer.getAdsManager() != null) {
                    videoPlayer.getAdsManager().pause();
                }
                if (videoPlayer.isPlaying()) {
                    resumeAfterPause = true;
                }
                videoPlayer.setPlayWhenReady(false);
            }
        }
        inBackground = true;
        super.onPause();
    }

    /**
     * On return, the ad resumes if one was playing; if not, playback restarts when it was playing
     * before; if not that either, the controller is shown for a paused player that is neither idle
     * nor buffering. resumeAfterPause is cleared last, so the next pause records afresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.setInBackground(false);
            videoPlayer.setPopOut(false);
            if (videoPlayer.isPlayingAd()) {
                if (videoPlayer.getAdsManager() != null) {
                    videoPlayer.getAdsManager().resume();
                }
            } else if (resumeAfterPause) {
                videoPlayer.setPlayWhenReady(true);
            } else if (!videoPlayer.isPlaying() && videoPlayer.getPlayerView() != null && videoPlayer.getPlaybackState() != Player.STATE_IDLE && videoPlayer.getPlaybackState() != Player.STATE_BUFFERING) {
                videoPlayer.getPlayerView().showController();
            }
        }
        inBackground = false;
        checkEnableOrientation();
        resumeAfterPause = false;
    }

    /**
     * Written by onPause, pauseBeforeLeaving and onPlayStateChanged while backgrounded, and read
     * and cleared by onResume.
     */
    private boolean resumeAfterPause = false;

    /**
     * The click binding uses the raw ids listed in the annotation, while the switch below
     * dispatches on R.id constants. A view is handled only if its id is in the list and has a
     * case.
     */
    @OnClick({2131364347, 2131363788, 2131363787, 2131363790, 2131363789, 2131363313, 2131364994, 2131362124,
            2131365241})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.llControllerComment:
            // Opens the comment menu through the presenter. With overlay permission the video pops
            // out into the floating player; without it, playback is paused and remembered for
            // onResume.
            case R.id.root_comment: {
                if (presenter != null) {
                    presenter.showVideoMenu(activity, currentVideo);
                    if (canDrawOverlays()) {
                        popOut("comment");
                    } else {
                        pauseBeforeLeaving();
                    }
                }
                break;
            }
            case R.id.reChannelInfo: {
                if (presenter != null) {
                    presenter.showChannelMenu(activity, currentVideo.getChannel());
                    if (canDrawOverlays()) {
                        popOut("comment");
                    } else {
                        pauseBeforeLeaving();
                    }
                }
                break;
            }

            case R.id.llControllerShare: {
                shareVideo(currentVideo);
                break;
            }
            // Anonymous users get the login dialog. Otherwise the like is toggled at once and the
            // total adjusted by one, so 10 with no like becomes 11 with a like, and the presenter
            // is told afterwards.
            case R.id.llControllerHear: {
                if (ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
                    activity.showLoginDialog(null);
                    return;
                }
                currentVideo.setLike(!currentVideo.isLike());
                currentVideo.setTotalLike(currentVideo.isLike() ? currentVideo.getTotalLike() + 1 : currentVideo.getTotalLike() - 1);
                bindLike(currentVideo);
                if (presenter != null) {
                    presenter.unlikeVideo(activity, currentVideo);
                }
                break;
            }
            // The saved flag is toggled only when a presenter exists, and the toast reports the
            // new state.
            case R.id.ivSave:
            case R.id.llControllerSave: {
                if (ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
                    activity.showLoginDialog(null);
                    return;
                }
                if (presenter != null) {
                    currentVideo.setSave(!currentVideo.isSave());
                    bindSave(currentVideo);
                    presenter.saveVideo(currentVideo);
                    activity.showToastRes(currentVideo.isSave() ? R.string.videoSavedToLibrary : R.string.videoRemovedFromSaved);
                }
                break;
            }
            // Marks the banner as opened so the poll will not hide it, fills the confirm step and
            // swaps the banner frame for the confirm frame.
            case R.id.btn_banner:
                bannerShown = true;
                showBannerConfirm();
                frameBanner.setVisibility(View.GONE);
                frameBannerConform.setVisibility(View.VISIBLE);
                break;
            // Blocks any later banner, notifies every registered banner listener so the banner
            // hides, and sends the confirm command of the shown banner with the source
            // "banner_video".
            case R.id.tv_btn_banner_conform:
                bannerConfirmed = true;
                RequestManager.getInstance().notifyResponse("");
                ActionHelper.sendFakemo((ApplicationController) activity.getApplication(), activity, null,
                        confirmBannerVideo.getActFakeMOInline().getCommand(), "banner_video");
                rootFrameBanner.setVisibility(View.GONE);

                break;
            case R.id.tvDescription:
                currentVideo.setCollapse(false);
                tvDescription.setContent(currentVideo.getDescription(), false);
                break;
            default:
                break;
        }
    }

    /**
     * A banner with an inline action fills the confirm frame with its text, icon and label, and
     * each is hidden when empty. A banner with an SMS action skips the confirm step: it hides,
     * notifies the listeners and opens the SMS composer at once. With neither action, nothing is
     * set.
     */
    private void showBannerConfirm() {
        if (confirmBannerVideo.getActFakeMOInline() != null) {
            if (ListUtils.hasText(confirmBannerVideo.getActFakeMOInline().getContentConfirm())) {
                dark.setVisibility(View.VISIBLE);
                tvContentBannerConform.setVisibility(View.VISIBLE);
                tvContentBannerConform.setText(confirmBannerVideo.getActFakeMOInline().getContentConfirm());
            } else {
                dark.setVisibility(View.GONE);
                tvContentBannerConform.setVisibility(View.GONE);
            }
            if (ListUtils.hasText(confirmBannerVideo.getActFakeMOInline().getIconConfirm())) {
                ivIconBannerConform.setVisibility(View.VISIBLE);
                ImageLoader.loadPlain(confirmBannerVideo.getActFakeMOInline().getIconConfirm(), ivIconBannerConform);
            } else {
                ivIconBannerConform.setVisibility(View.GONE);
            }
            tvBtnBannerConform.setText(confirmBannerVideo.getActFakeMOInline().getLabelConfirm());
        } else if (confirmBannerVideo.getActSMS() != null) {
            rootFrameBanner.setVisibility(View.GONE);
            RequestManager.getInstance().notifyResponse("");
            ActivityNavigator.sendSms(activity, confirmBannerVideo.getActSMS().getSmsCodes(), confirmBannerVideo.getActSMS().getSmsCommand());
        }
    }

    /**
     * Anonymous users get the login dialog. Otherwise any open share popup is dismissed before a
     * new one opens, and whether the video was playing is remembered so that it pauses while the
     * popup shows.
     */
    @Override
    public void shareVideo(Video video) {
        if (ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
            activity.showLoginDialog(null);
        } else {
            if (shareContent != null) {
                shareContent.dismissAll();
            }
            shareContent = new ShareContentBusiness(activity, video);
            resumeAfterShare = videoPlayer != null && videoPlayer.isPlaying();
            shareContent.setListener(this);
            shareContent.showShareContentPopup();
        }
    }

    /**
     * Set when the share sheet opened over a playing video, which plays on once the sheet closes.
     */
    private boolean resumeAfterShare;

    /**
     * Pauses only if the video was playing when the share popup opened.
     */
    @Override
    public void onShareDialogShown() {
        if (resumeAfterShare && videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Playback restarts only if it was playing before and the screen is in the foreground, and the
     * flag is cleared either way.
     */
    @Override
    public void onShareDialogDismissed(boolean swapDomainEnabled) {
        if (resumeAfterShare && videoPlayer != null && !inBackground) {
            videoPlayer.setPlayWhenReady(true);
        }
        resumeAfterShare = false;
    }

    /**
     * With overlay permission, the video pops out. On API 23 and above without permission, a
     * dialog offers the system overlay settings (request code 110), pausing playback first, while
     * declining closes the activity. Below API 23 the activity just closes, since canDrawOverlays
     * is false there.
     */
    public void onCloseClicked() {
        if (canDrawOverlays()) {
            popOut("");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity, true);
            confirmDialog.setTitle(getString(R.string.permission_allow_floating_view));
            confirmDialog.setMessage(getString(R.string.permission_allow_floating_view_content));
            confirmDialog.setHtmlEnabled(true);
            confirmDialog.setNegativeText(getString(R.string.cancel));
            confirmDialog.setPositiveText(getString(R.string.ok));
            confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
                @Override
                public void onResult(Object result) {
                    if (activity != null && isAdded()) {
                        pauseBeforeLeaving();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName()));
                        startActivityForResult(intent, 110);
                    }
                }
            });
            confirmDialog.setNegativeListener(new ResultCallback<Object>() {
                @Override
                public void onResult(Object result) {
                    activity.finish();
                }
            });
            confirmDialog.show();
        } else {
            activity.finish();
        }
    }

    /**
     * Like onPause but called before opening another screen. It sets inBackground, so next,
     * previous and auto-advance are ignored until onResume.
     */
    protected void pauseBeforeLeaving() {
        if (videoPlayer != null) {
            videoPlayer.setInBackground(true);
            if (videoPlayer.getAdsManager() != null && videoPlayer.isPlayingAd()) {
                videoPlayer.getAdsManager().pause();
            }
            resumeAfterPause = videoPlayer.isPlaying();
            videoPlayer.setPlayWhenReady(false);
        }
        inBackground = true;
    }

    /**
     * Also cancels a pending enable, so a listener disabled here is not switched on 600 ms later.
     */
    public void disableOrientation() {
        if (recyclerView != null) {
            recyclerView.removeCallbacks(enableOrientationRunnable);
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    /**
     * Restarts the 600 ms delay on each call, so only the last of several quick calls enables the
     * listener.
     */
    public void checkEnableOrientation() {
        if (recyclerView != null) {
            recyclerView.removeCallbacks(enableOrientationRunnable);
            recyclerView.postDelayed(enableOrientationRunnable, 600);
        }
    }

    /**
     * Replaces any open options dialog. Tag 642 opens the speed dialog, 639 reports the video
     * (login required), 640 pops out through the menu path and 641 offers VIP; the cancel item's
     * tag 654 falls to default and does nothing.
     */
    public void showMoreOptions() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (moreOptionsDialog != null && moreOptionsDialog.isShowing())
            moreOptionsDialog.dismiss();
        OptionsDialog moreVideoDialog = new OptionsDialog(activity, true);
        moreVideoDialog.setShowHeader(false);
        moreVideoDialog.setItems(buildMoreOptions(activity));
        moreVideoDialog.setMenuItemListener(new MenuItemListener() {
            @Override
            public void onItemSelected(int type, Object data) {
                switch (type) {
                    case 642:
                        showSpeedDialog();
                        break;
                    case 639:
                        if (ApplicationController.getInstance().getAccountManager().isAnonymousLogin())
                            activity.showLoginDialog(null);
                        else
                            showReportDialog();
                        break;
                    case 640:
                        popOutRequested = true;
                        popOut("");
                        break;
                    case 641:
                        showVipDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        moreOptionsDialog = moreVideoDialog;
        moreOptionsDialog.show();
    }

    /**
     * The tag 219 passed here is what permissionCallback checks before sending the VIP command.
     */
    private void showVipDialog() {
        if (activity != null && !activity.isFinishing()) {
            String title_positive = getResources().getString(R.string.register);
            String title_nagative = getResources().getString(R.string.cancel);
            String title = application.getServerConfig().getVipSubscription().getTitle();
            String msg = application.getServerConfig().getVipSubscription().getMessage();
            DialogHelper.getInstance().showConfirmDialog(activity, title, msg, title_positive, title_nagative
                    , permissionCallback, null, 219);
        }
    }

    /**
     * Replaces any open report dialog with one for the current video.
     */
    private void showReportDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (reportDialog != null && reportDialog.isShowing())
            reportDialog.dismiss();
        ReportVideoDialog moreVideoDialog = new ReportVideoDialog(activity);
        moreVideoDialog.setVideo(currentVideo);
        moreVideoDialog.setTitle(application.getResources().getString(R.string.title_report_movie));
        reportDialog = moreVideoDialog;
        reportDialog.show();
    }

    /**
     * A choice is applied only when its type is 121, its data is a Float and the player still
     * holds the current video; choosing 1.5 sets PlaybackParameters(1.5). The dialog opens with
     * the player's current speed.
     */
    private void showSpeedDialog() {
        if (speedDialog != null && speedDialog.isShowing()) {
            speedDialog.dismiss();
        }
        if (videoPlayer != null) {
            speedDialog = MoreOptionsDialogs.showPlaybackSpeedOptions(activity,
                    videoPlayer.getPlaybackParameters().speed,
                    (data, type) -> {
                        if (type != 121
                                || !(data instanceof Float)) {
                            return;
                        }
                        if (videoPlayer.getVideo() == null || !ListUtils.isEqual(videoPlayer.getVideo(), currentVideo)) {
                            return;
                        }
                        PlaybackParameters parameters = new PlaybackParameters((Float) data);
                        videoPlayer.setPlaybackParameters(parameters);
                    });
        }
    }

    /**
     * A choice is ignored when it belongs to another video id or repeats the current index.
     * Otherwise the quality key is saved app-wide, the source changes, and the player seeks back
     * to the old position, capped at the old duration.
     */
    public void showDialogVideoQuality() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (qualityDialog != null && qualityDialog.isShowing())
            qualityDialog.dismiss();
        QualityVideoDialog videoDialog = new QualityVideoDialog(activity);
        videoDialog.setVideo(currentVideo);
        videoDialog.setOnQualityListener(new QualityVideoDialog.OnQualityListener() {
            @Override
            public void onQualitySelected(int indexQuality, Video video, Resolution item) {
                if (currentVideo == null || (video == null || TextUtils.isEmpty(currentVideo.getId())
                        || TextUtils.isEmpty(video.getId())) || !currentVideo.getId().equals(video.getId())) {
                    return;
                }
                if (currentVideo.getIndexQuality() == indexQuality) {
                    return;
                }
                currentVideo.setIndexQuality(indexQuality);
                if (application != null) {
                    application.setQualityKey(item.getKey());
                }
                if (videoPlayer != null) {
                    long position = videoPlayer.getCurrentPosition();
                    long duration = videoPlayer.getDuration();
                    videoPlayer.changeSource(item.getVideoPath(), video.getSubTitleUrl());
                    videoPlayer.seekTo(Math.min(position, duration));
                }
            }
        });
        qualityDialog = videoDialog;
        qualityDialog.show();
    }

    /**
     * Fills the native ad template when it is bound.
     */
    private void loadAds() {
        if (layout_ads != null)
            AdsManager.getInstance().showNativeAd(layout_ads);
    }

    /**
     * Dismisses each dialog that is showing and drops its reference. The share popup is dismissed
     * whenever one exists.
     */
    private void dismissDialogs() {
        if (moreOptionsDialog != null && moreOptionsDialog.isShowing()) {
            moreOptionsDialog.dismiss();
            moreOptionsDialog = null;
        }
        if (reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
            reportDialog = null;
        }
        if (speedDialog != null && speedDialog.isShowing()) {
            speedDialog.dismiss();
            speedDialog = null;
        }
        if (qualityDialog != null && qualityDialog.isShowing()) {
            qualityDialog.dismiss();
            qualityDialog = null;
        }
        if (shareContent != null) {
            shareContent.dismissAll();
            shareContent = null;
        }
    }

    /**
     * Always false below API 23, so the pop-out item and path are then unavailable.
     */
    public boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(activity);
    }

    /**
     * Asks the presenter to refresh whatever video is current when it runs, which is the last one
     * selected.
     */
    private Runnable recordViewRunnable = new Runnable() {

        @Override
        public void run() {
            if (presenter != null) {
                presenter.refreshVideo(currentVideo);
            }
        }
    };

    /**
     * onOpenApp acts only for the current video's channel. onSubscribe rebinds the channel block
     * before asking the presenter to toggle the follow.
     */
    private SubscribeChannelLayout.SubscribeListener subscribeListener = new SubscribeChannelLayout.SubscribeListener() {

        @Override
        public void onOpenApp(Channel channel, boolean isFollow) {
            if (currentVideo != null && channel != null && channel.equals(currentVideo.getChannel())) {
                openChannelApp(channel);
            }
        }

        @Override
        public void onSubscribe(Channel channel) {
            if (ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
                activity.showLoginDialog(null);
            } else {
                bindChannel(channel);
                presenter.toggleFollow(channel);
            }
        }
    };

    /**
     * Any notifyResponse on RequestManager hides the banner, including the calls this fragment
     * makes after a confirm.
     */
    private RequestManager.ResponseListener bannerListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(String message) {
            if (rootFrameBanner == null)
                return;
            hideBanner();
        }
    };
    /**
     * Time of the last pop-out in elapsedRealtime milliseconds, used to detect a repeat within one
     * second.
     */
    private long lastPopOutClickMs = 0;


    /**
     * Marks as playing exactly the entries whose id equals the video's id and clears the rest,
     * then redraws the whole grid.
     */
    private void updatePlayingEpisode(Video video) {
        if (ListUtils.isNotEmpty(episodeVideos) && video != null && ListUtils.hasText(video.getId())) {
            for (int i = 0; i < episodeVideos.size(); i++) {
                Video v = episodeVideos.get(i);
                if (video.getId().equals(v.getId())) {
                    v.setPlaying(true);
                } else {
                    v.setPlaying(false);
                }
            }
            if (episodeAdapter != null)
                episodeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the episode list from entries that have a chapter, skipping duplicates. Example:
     * three entries, one without a chapter, leave two episodes. An empty input hides the episode
     * section, and an open full-screen dialog gets the new list with the current index.
     */
    @Override
    public void showEpisodes(ArrayList<Video> videos, boolean playListOpen) {
        if (episodeVideos == null) {
            episodeVideos = new ArrayList<>();
        } else {
            episodeVideos.clear();
        }
        if (ListUtils.isNotEmpty(videos)) {
            for (Video v : videos) {
                if (!ListUtils.isEmpty(v.getChapter())) {
                    if (!episodeVideos.contains(v)) {
                        // episodes without their own ads take the current video's ads
                        if (ListUtils.isEmpty(v.getUrlAds())) {
                            if (currentVideo != null && ListUtils.hasText(currentVideo.getUrlAds())) {
                                v.setUrlAds(currentVideo.getUrlAds());
                            }
                        }
                        if (ListUtils.isEmpty(v.getUrlAdsEnd())) {
                            if (currentVideo != null && ListUtils.hasText(currentVideo.getUrlAdsEnd())) {
                                v.setUrlAdsEnd(currentVideo.getUrlAdsEnd());
                            }
                        }
                        // The current video object itself goes into the list in place of its copy,
                        // so the chapter and ad urls set here reach the video the player uses, and
                        // the list lookups find it.
                        if (ListUtils.isEqual(v.getId(), currentVideo.getId())) {
                            currentVideo.setChapter(v.getChapter());
                            currentVideo.setUrlAds(v.getUrlAds());
                            currentVideo.setUrlAdsEnd(v.getUrlAdsEnd());
                            episodeVideos.add(currentVideo);
                        } else {
                            episodeVideos.add(v);
                        }
                    }
                }
            }
            if (layoutEpisode != null)
                layoutEpisode.setVisibility(View.VISIBLE);
            if (episodeAdapter != null) {
                ArrayList<Object> objects = new ArrayList<>();
                objects.addAll(episodeVideos);
                episodeAdapter.setItems(objects);
            }
            if (fullScreenDialog != null && fullScreenDialog.isShowing() && ListUtils.isNotEmpty(episodeVideos))
                if (episodeVideos.contains(currentVideo)) {
                    int indexCurrent = episodeVideos.indexOf(currentVideo);
                    fullScreenDialog.setEpisodes(episodeVideos, true);
                    fullScreenDialog.setCurrentIndex(indexCurrent);
                }
        } else {
            if (layoutEpisode != null)
                layoutEpisode.setVisibility(View.GONE);
        }
        updatePlayingEpisode(currentVideo);
    }

    /**
     * Unlike selectVideo, this neither zeroes counters nor schedules a refresh.
     */
    @Override
    public void onEpisodeSelected(Video video, int type) {
        currentVideo = video;
        loadVideo(currentVideo);
    }

    /**
     * Link type 4 opens a deep link and type 3 a hashtag; other types are ignored.
     */
    @Override
    public void onTextAction(String text, int type) {
        if (tvDescription == null || currentVideo == null) {
            return;
        }
        if (type == 4) {
            DeepLinkHandler.getInstance().handleDeepLink(activity, text);
        } else if (type == 3) {
            ListUtils.openHashtag(activity, text);
        }
    }

    /**
     * An empty command sends nothing. Otherwise the command goes out with the VIP short code and
     * the source "home_menu".
     */
    private void openHomeMenuLink(String command) {
        if (!TextUtils.isEmpty(command)) {
            ActionHelper.sendFakemo(application, activity,
                    application.getServerConfig().getVipSubscription().getShortCode(), command, "home_menu");
        }
    }

    /**
     * Opens the channel's Android package only when it is named.
     */
    private void openChannelApp(Channel channel) {
        if (channel != null && !TextUtils.isEmpty(channel.getPackageAndroid())) {
            ListUtils.openApp(activity, channel.getPackageAndroid());
        }
    }

    /**
     * Report is always first and cancel always last. Speed is left out for live videos, pop-out
     * needs overlay permission, and the VIP item appears only for non-VIP accounts where VIP is
     * supported, titled by the server config.
     */
    private ArrayList<ListItem> buildMoreOptions(BaseSlidingFragmentActivity activity) {
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(createOption(activity, R.string.report_video, R.drawable.ic_flag_option, 639));
        if (currentVideo == null || !currentVideo.isLive()) {
            items.add(createOption(activity, R.string.speed_video,
                    R.drawable.ic_play_speed_option, 642));
        }
        if (canDrawOverlays())
            items.add(createOption(activity, R.string.pop_out, R.drawable.ic_v5_pop_out, 640));
        if (ApplicationController.getInstance() != null && !ApplicationController.getInstance().getAccountManager().isVip()
                && ApplicationController.getInstance().getAccountManager().isVipSupported())
            items.add(createOption(activity,
                    application.getServerConfig().getVipSubscription().getTitle(),
                    R.drawable.ic_v5_video_vip, 641));
        items.add(createOption(activity, R.string.btn_cancel_option, R.drawable.ic_close_option,
                654));
        return items;
    }

    /**
     * Resolves the title from the string resource and delegates to the overload that takes a
     * String.
     */
    private ListItem createOption(BaseSlidingFragmentActivity activity, @StringRes int titleId,
                                  @DrawableRes int iconId, int actionTag) {
        String title = activity.getString(titleId);
        return createOption(activity, title, iconId, actionTag);
    }

    private ListItem createOption(BaseSlidingFragmentActivity activity, String title,
                                  @DrawableRes int iconId, int actionTag) {
        return new ListItem(title, iconId, null, actionTag);
    }

    /**
     * Closes full screen, and a second request within one second just finishes the activity: a
     * request at 5000 ms after one at 4400 ms differs by 600 and closes. Otherwise it sets popOut
     * so the session survives this fragment, and starts VideoService on the same tag. The menu
     * path finishes and, with no VideoPlayerActivity left, opens the home screen after 300 ms;
     * other paths go back or finish.
     */
    private void popOut(String feature) {
        if (activity != null) {
            if (fullScreenDialog != null) {
                fullScreenDialog.dismiss();
            }
            // a second request within a second just closes the screen
            if (SystemClock.elapsedRealtime() - lastPopOutClickMs < 1000) {
                activity.finish();
                return;
            }
            lastPopOutClickMs = SystemClock.elapsedRealtime();
            popOut = true;
            VideoService.start(application, currentVideo, playerTag, feature);
            if (popOutRequested) {
                activity.finish();
                if (!TaskHelper.getInstance().isActivityRunning(application, VideoPlayerActivity.class.getName())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (application != null) {
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                application.startActivity(startMain);
                            }
                        }
                    }, 300);
                }
            } else {
                if (TaskHelper.getInstance().isActivityRunning(application, VideoPlayerActivity.class.getName())) {
                    activity.onBackPressed();
                } else {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Enables the listener only when the sensor can detect orientation and no full-screen dialog
     * is showing.
     */
    private Runnable enableOrientationRunnable = () -> {
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            if (fullScreenDialog == null || !fullScreenDialog.isShowing()) {
                orientationListener.enable();
            }
        }
    };
}
