/*
 * Shows one feed item with its comment thread in a paged RecyclerView, and lets a signed-in user
 * post comments, like or share the item, like comments and start replies; audio items can also
 * show a small player bar. onAttach collects the app-wide services and registers with MusicPlayer.
 * onCreate picks feedModel from the arguments or from FeedManager caches according to feedType and
 * feedFrom, or starts a network fetch. onCreateView builds the views and asks for the first page
 * of comments, and further pages load as the list scrolls near its end. Likes, shares and comments
 * change local counts first and are then sent through WSOnMedia.logAppV6; like and share counts
 * are undone on failure, and a new comment waits in pendingComments until the server returns its
 * row id.
 */
package app.onmedia.hot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.PhoneBook;
import app.call.FeedManager;
import app.player.MusicPlayer;
import app.listener.FeedActionCallback;
import app.listener.FeedActionListener;
import app.listener.FeedModelListener;
import app.listener.FeedStateListener;
import app.listener.LoadDataListener;
import app.listener.OnViewObjectListener;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.adapter.onmedia.CommentAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.DeviceUtils;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.FeedContentUtils;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.StringHashHelper.HashAlgorithm;
import com.jalrolix.mocha.holder.onmedia.feeds.ChannelHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.FastNewsHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.ImageGridHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.OMFeedMovieViewHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.OMFeedVideoViewHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.OpenKeengHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.SingleImageHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.TotalHolder;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.eventbus.EventBusHelper;
import com.jalrolix.mocha.module.keeng.eventbus.LikeChangedEvent;
import com.jalrolix.mocha.module.keeng.eventbus.MediaEvent;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.dialog.BottomSheetMenuDialog;
import com.jalrolix.mocha.ui.dialog.MenuItemListener;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;
import com.jalrolix.mocha.ui.tokenautocomplete.TagsCompletionView;
import com.jalrolix.mocha.ui.tokenautocomplete.BaseTagAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Shows a feed item with its comments and lets the user like, share and comment on it.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CommentFragment extends Fragment implements MusicPlayer.PlayerListener,
        OnViewObjectListener, LoadDataListener, FeedStateListener, FeedActionListener, TagMocha.OnClickTag,
        ItemClickListener,
        SeekBar.OnSeekBarChangeListener, Response.ErrorListener, FeedModelListener.FeedsLoadCallback {
    /**
     * Log tag, also used by the static helpers that CommentFragment2 shares.
     */
    private static final String TAG = CommentFragment.class.getSimpleName();
    /**
     * Created in onAttach; every network call for feeds, comments, likes, shares and the notify
     * reset goes through this instance.
     */
    private WSOnMedia wsOnMedia;
    private TextView noCommentView;
    /**
     * True while a comment page request is in flight. Both fetch callbacks in loadComments clear
     * it, and the scroll listener checks it so a second page is not requested meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Set when a page comes back empty or when getLastCommentRowId finds no top-level comment. It
     * stops scroll paging until the next loadComments call resets it.
     */
    private boolean noMoreFeed = false;
    /**
     * Item URL used as the comment thread key. It comes from the "data" argument and is replaced
     * by the content URL when feedType 5 resolves a feed or handleFeedList gets one. It is also
     * what the copy-link option and the like list use.
     */
    private String feedData;
    /**
     * Read from "is_play_song", which only newInstanceWithMedia sets; initViews shows the player
     * bar only when this is true and the item is audio.
     */
    private boolean isPlaySong;
    private TextView mediaDuration;
    private ProgressLoading mediaLoading;
    private ImageView mediaPlayButton;
    private View rootView;
    private RecyclerView commentList;
    private CommentAdapter commentAdapter;
    private ProgressLoading commentProgress;
    private View loadMoreLayout;
    private ViewGroup listContainer;
    private BaseTagAdapter mentionAdapter;
    /**
     * The same list object is handed to CommentAdapter, so it must be kept in sync with the
     * adapter. A new local comment goes to index 0, later pages are appended, and the first page
     * replaces the list as a whole.
     */
    private ArrayList<FeedAction> feedActions = new ArrayList<>();
    private ImageButton sendButton;
    private FeedManager dataManager;
    private OnMediaActivityNew activity;
    private ImageView likeButton;
    private TextView titleView;
    private ApplicationController appController;
    private Resources resources;
    private PhoneBook contactBusiness;
    private UserInfo2 currentUser;
    private String currentUserMsisdn;
    private String currentUserName;
    private boolean showPreview;
    /**
     * Stays -1 unless feedType is 3. In that case it is read from "feed_from" and chooses the
     * cache lookup in findFeedFromSource.
     */
    private int feedFrom = -1;
    /**
     * The item shown. It can be null after onCreate while a fetch by row id or URL is pending;
     * handleFeedList fills it in.
     */
    private FeedModelOnMedia feedModel;
    /**
     * The entry for the same URL in FeedManager's main list. Like, comment and share count changes
     * are copied onto it so that list shows the same numbers.
     */
    private FeedModelOnMedia sharedFeedModel;
    private String feedRowId;
    /**
     * Chooses in onCreate where feedModel comes from. A value of 4 also makes like, share and
     * comment actions report mochavideo as their source instead of onmedia.
     */
    private int feedType;
    /**
     * Adds the copy-link entry in showFeedOptions; it is overwritten by isSupportedFeed whenever a
     * feed is resolved outside the early return in onCreate.
     */
    private boolean showCopyMenu = true;
    private FeedModelListener feedInterface;
    /**
     * True while a feed detail request runs. loadComments returns at once and the scroll listener
     * does not page while it is set.
     */
    private boolean isRequesting = false;
    /**
     * Users named in the likes title. The first comment page replaces it, and toggleLike keeps it
     * to at most two entries.
     */
    private ArrayList<UserInfo> likedUsers = new ArrayList<>();
    /**
     * Set in onSaveInstanceState and cleared in onResume. When set, onStop skips notifyFeedUpdate.
     */
    private boolean wasSaved = false;
    private Handler handler;
    /**
     * Blocks a second open of the like list. onLikeListClicked clears it after opening, and
     * onResume sets it again.
     */
    private boolean canLike = true;
    private LayoutInflater layoutInflater;
    /**
     * True after a feed request starts, so onLoadDataComplete repeats that request once.
     */
    private boolean needLoadDetail = false;
    private SeekBar mediaBuffer;
    private TagsCompletionView inputText;
    /**
     * Toggled by OnClickUser: after a profile opens, the next call only re-enables it. onResume
     * sets it back to true.
     */
    private boolean enableClickTag = true;
    /**
     * From "get_detail_url"; it decides between loadDetailUrl and loadFeedByRowId whenever the
     * feed must be fetched.
     */
    private boolean getDetailUrl = false;
    /**
     * True while the user drags the seek bar, so updateSeekProgress leaves the bar where the
     * finger is.
     */
    private boolean isSeeking = false;
    /**
     * gaCategory and gaAction are string resource ids set in onCreate and passed to every
     * logSelect call and to the helper calls that log.
     */
    private int gaCategory;
    private int gaAction;
    private SharedPreferences preferences;
    /**
     * Created in onCreate; it opens profiles, media, deep links and the status editor for the
     * holder and menu callbacks.
     */
    private BaseHelper feedActionHelper;
    /**
     * Set when onCreate itself starts getFeedById with this fragment as callback. onFeedsLoaded
     * clears the first feed's user info only when this flag was not set.
     */
    private boolean waitingFeedById = false;
    /**
     * Callbacks for the header holder bound in bindFeedHolder; several events are left empty and
     * do nothing here.
     */
    private FeedActionCallback commentListener = new FeedActionCallback() {

        @Override
        public void onFeedIndexClick(FeedModelOnMedia feed, int feedIndex) {
            // Passes feedModel, the feed shown, rather than the feed argument, together with the
            // tapped index.
            feedActionHelper.handleClickImage(feedModel, feedIndex, 2);
        }

        @Override
        public void onUserLongClick(UserInfo contact) {
            // A null contact opens no profile, but the avatar tap is still logged below.
            if (contact != null) {
                feedActionHelper.openUserProfile(contact);
            }
            activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_avatar));
        }

        @Override
        public void onFeedShare(FeedModelOnMedia feed) {

        }

        @Override
        public void onUserClick(UserInfo contact) {

        }

        @Override
        public void onFeedDelete(FeedModelOnMedia feed) {

        }

        @Override
        public void onFeedSave(FeedModelOnMedia feed) {

        }

        @Override
        public void onFeedBlock(FeedModelOnMedia feed) {
            // Hands the media tap to BaseHelper with this fragment, so results come back through
            // its listener methods.
            feedActionHelper.handleClickMedia(feed, gaCategory, gaAction, feedInterface,
                    CommentFragment.this);
        }

        @Override
        public void onFeedViewAction(View view, FeedModelOnMedia feed) {
            feedActionHelper.handleClickAction(view, feed, gaCategory, gaAction);
        }

        @Override
        public void onFeedReport(FeedModelOnMedia feed) {

        }

        @Override
        public void onFeedHide(FeedModelOnMedia feed) {

        }

        @Override
        public void onFeedClick(FeedModelOnMedia feed) {
            // Builds a tab-video Channel from the item's channel; when that yields null nothing
            // opens.
            Channel channel = Channel.convertFromChannelOnMedia(feed.getFeedContent().getChannel());
            if (channel == null) {
                return;
            }
            appController.getAppComponent().settings().openChannel(activity, channel);
        }

        @Override
        public void onFeedTextLong(FeedModelOnMedia feed, String currentUrl) {
            feedActionHelper.handleDeepLink(feed, currentUrl);
        }

        @Override
        public void onFeedChannelClick(FeedModelOnMedia feed, Channel channel) {

        }

        @Override
        public void onFeedTextClick(FeedModelOnMedia feed, String url) {
            // The tapped URL is handed to openMarketApp as it is.
            ActivityNavigator.openMarketApp(activity, url);
        }
    };
    /**
     * Comments sent but not yet confirmed, keyed by the local id from sendComment.
     * attachPendingComment removes an entry when the server answer carries the same id.
     */
    private HashMap<String, FeedAction> pendingComments = new HashMap<>();
    /**
     * visibleItemCount, totalItemCount and firstVisibleItem are refreshed by the scroll listener
     * on each downward scroll and used only for the load-more test there.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    private View notFoundView;
    /**
     * Wraps commentAdapter. In preview mode inflateFeedHolder adds the feed holder as its header,
     * and initViews adds the loading and no-comment footer. With a header, comment positions in
     * the list are shifted by one.
     */
    private HeaderFooterAdapter headerFooterAdapter;
    /**
     * inflateFeedHolder sets the holder that matches the item type, and bindFeedHolder binds the
     * first non-null one in a fixed order starting with this field.
     */
    private FastNewsHolder newsHolder;
    private SingleImageHolder singleImageHolder;
    private ImageGridHolder albumHolder;
    private OMFeedVideoViewHolder videoHolder;
    private OpenKeengHolder audioHolder;
    private OMFeedMovieViewHolder movieHolder;
    private TotalHolder totalHolder;
    private ChannelHolder channelHolder;
    /**
     * replyPosition and replyAction are recorded in onFeedActionResult when a reply starts;
     * insertReply uses them to place the posted reply.
     */
    private int replyPosition;
    private FeedAction replyAction;

    /**
     * The factories below put every setting into arguments, which onCreate reads back.
     */
    public CommentFragment() {
        noMoreFeed = false;
    }

    /**
     * Carries only the URL and the copy flag. showPreview and feedType then read as false and 0,
     * so onCreate falls through to findFeedByUrl.
     */
    public static CommentFragment newInstanceWithCopyMenu(String data, boolean showMenuCopy) {
        CommentFragment newFragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putString("data", data);
        args.putBoolean("show_menu_copy", showMenuCopy);
        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * showPreview with rowId looks the feed up by row id; otherwise feedType picks the cache.
     * actionType, when non-empty in preview mode, resets the notify flag.
     */
    public static CommentFragment newInstance(String data, boolean showPreview,
                                              String rowId,
                                              int feedType,
                                              String actionType, boolean getDetailUrl, boolean
                                                      showMenuCopy) {
        CommentFragment newFragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putString("data", data);
        args.putBoolean("show_preview", showPreview);
        args.putString("row_id", rowId);
        args.putInt("feed_type", feedType);
        args.putString("action_type", actionType);
        args.putBoolean("get_detail_url", getDetailUrl);
        args.putBoolean("show_menu_copy", showMenuCopy);
        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * Also serializes a ready feed under "feeds_data" and sets "is_play_song", the only factory
     * that can enable the player bar.
     */
    public static CommentFragment newInstanceWithMedia(String data, boolean showPreview,
                                                       String rowId,
                                                       int feedType,
                                                       String actionType,
                                                       FeedModelOnMedia feedModelOnMedia, int
                                                               feedFrom, boolean getDetailUrl,
                                                       boolean showMenuCopy, boolean isPlaySong) {
        CommentFragment newFragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putString("data", data);
        args.putBoolean("show_preview", showPreview);
        args.putString("row_id", rowId);
        args.putInt("feed_type", feedType);
        args.putString("action_type", actionType);
        args.putSerializable("feeds_data", feedModelOnMedia);
        args.putInt("feed_from", feedFrom);
        args.putBoolean("get_detail_url", getDetailUrl);
        args.putBoolean("show_menu_copy", showMenuCopy);
        args.putBoolean("is_play_song", isPlaySong);
        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * The "content_data" payload is read only for feedType 3, to build a feed when the lookup by
     * feedFrom finds none.
     */
    public static CommentFragment newInstanceWithContent(String data, boolean showPreview,
                                                         String rowId,
                                                         int feedType,
                                                         String actionType,
                                                         FeedContent feedContent, int feedFrom,
                                                         boolean getDetailUrl, boolean
                                                                 showMenuCopy) {
        CommentFragment newFragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putString("data", data);
        args.putBoolean("show_preview", showPreview);
        args.putString("row_id", rowId);
        args.putInt("feed_type", feedType);
        args.putString("action_type", actionType);
        args.putSerializable("content_data", feedContent);
        args.putInt("feed_from", feedFrom);
        args.putBoolean("get_detail_url", getDetailUrl);
        args.putBoolean("show_menu_copy", showMenuCopy);
        newFragment.setArguments(args);
        return newFragment;
    }


    public void updateSeekProgress(int progress, int duration) {
        // Nothing moves while the user is dragging, or when the player or its MediaPlayer is
        // missing.
        if (mediaBuffer != null && !isSeeking && appController.getMusicPlayer() != null) {
            if (appController.getMusicPlayer().getMediaPlayer() != null) {
                mediaBuffer.setProgress(progress);
                // The duration text is updated only when the player's total duration is no larger
                // than the bound below and at least the reported position.
                long totalDuration = appController.getMusicPlayer().getMediaPlayer()
                        .getDuration();
                //update string time
                if (totalDuration <= 9000_000L && totalDuration >= duration) {
                    mediaDuration.setText(ListUtils.formatDuration(duration));
                }
            }
        }
    }

    @Override
    public void onLoadDataComplete() {
        // Runs only when onCreate could not find the feed yet. The request is repeated on the UI
        // thread, and the flag is cleared so it repeats just once.
        if (needLoadDetail) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getDetailUrl) loadDetailUrl(feedData);
                    else loadFeedByRowId(feedRowId);
                    needLoadDetail = false;
                }
            });

        }
    }

    @Override
    public void onSongChanged(MediaModel song) {

    }

    @Override
    public void onFeedUpdate(boolean hasFeedUpdated, boolean isUpdateFeedsFromDetailV6) {

    }

    @Override
    public void onPreparing(MediaModel oldMedia) {

    }

    @Override
    public void onSongPlaying(MediaModel song) {

    }

    @Override
    public void onSongLoaded(MediaModel song) {

    }

    @Override
    public void onLoadFailed(String reason) {

    }

    @Override
    public void onProgress(int progress, final int current) {
        // Player callbacks touch views, so the work is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mediaBuffer.setProgress(progress);
                Logger.d(TAG, "update progess " + progress);
                // updateSeekProgress sets the same progress again and also refreshes the duration
                // text under its own checks.
                updateSeekProgress(progress, current);
                // Refreshes the play/pause icon from the player's current state on each progress
                // tick.
                updatePlayIcon(appController.getMusicPlayer().isPlaying());
            }
        });
    }

    @Override
    public void onRepeatChanged(int repeatMode) {

    }

    @Override
    public void onBufferingChanged(int percent) {

    }

    @Override
    public void onBufferProgress(int progress) {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void OnClickUser(String msisdn, String name) {
        // Taps on a tagged name reach here. An anonymous user is sent to login, and enableClickTag
        // alternates so that after one profile opens the next call only re-arms it.
        Logger.d(TAG, "enableClickTag: " + enableClickTag);
        if (enableClickTag) {
            if (appController.getAccountManager().isAnonymous()) {
                activity.requireLoginDefault();
            } else {
                enableClickTag = false;
                Logger.d(TAG, "msisdn: " + msisdn);
                // Builds a minimal UserInfo from the tag's msisdn and name, with user type 0 and
                // state 1, for openUserProfile.
                UserInfo user = new UserInfo();
                user.setMsisdn(msisdn);
                user.setName(name);
                user.setUser_type(0);
                user.setStateMocha(1);
                feedActionHelper.openUserProfile(user);
            }

        } else enableClickTag = true;
    }

    @Override
    public void onAttach(Activity myActivity) {
        super.onAttach(myActivity);
        Logger.d(TAG, "onAttach fragment comment: " + toString() + " | " + Integer
                .toHexString(System.identityHashCode(this)));
        // The host must be OnMediaActivityNew, or this cast throws; many methods call
        // activity-only methods such as showToastRes and logSelect.
        this.activity = (OnMediaActivityNew) myActivity;
        this.appController = (ApplicationController) activity.getApplication();
        wsOnMedia = new WSOnMedia(appController);
        resources = myActivity.getResources();
        contactBusiness = appController.getPhoneBook();
        currentUser = appController.getAccountManager().getCurrentUser();
        dataManager = appController.getFeedManager();
        // The user's msisdn and name are cached here; isDuplicateComment, commentMenu and the like
        // list use them.
        currentUserMsisdn = currentUser.getMsisdn();
        currentUserName = currentUser.getName();
        handler = new Handler();
        // Progress and state callbacks start arriving from here. onDetach removes the listener
        // again.
        MusicPlayer.addListener(this);
        preferences = appController.getSharedPreferences("com.jalrolix.reeng.app", Context
                .MODE_PRIVATE);

        try {
            // The host must also implement FeedModelListener, or attaching fails with a
            // ClassCastException whose message names the interface.
            feedInterface = ((FeedModelListener) myActivity);
        } catch (ClassCastException e) {
            Logger.e(TAG, "ClassCastException", e);
            throw new ClassCastException(myActivity.toString()
                    + " must implement ConnectionFeedInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the host toolbar while this screen is shown; onResume hides it again after
        // returning from other screens.
        if (activity.getToolbar() != null) {
            activity.getToolbar().setVisibility(View.GONE);
        }
        gaCategory = R.string.ga_category_onmedia;
        gaAction = R.string.ga_onmedia_action_comment;
        feedActionHelper = new BaseHelper(activity);
        // Without arguments the screen cannot find a feed; the else branch closes it with an error
        // toast.
        if (getArguments() != null) {
            feedData = getArguments().getString("data");
            showPreview = getArguments().getBoolean("show_preview");
            feedRowId = getArguments().getString("row_id");
            feedType = getArguments().getInt("feed_type");
            String actionType = getArguments().getString("action_type");
            getDetailUrl = getArguments().getBoolean("get_detail_url");
            showCopyMenu = getArguments().getBoolean("show_menu_copy");
            isPlaySong = getArguments().getBoolean("is_play_song");
            Logger.d(TAG, "show preview: " + showPreview + " rowid: " + feedRowId + " " +
                    "actionType: " + actionType + " needGetFromUrl: " + getDetailUrl);
            noMoreFeed = false;
            // Preview mode: the row id is tried first against FeedManager, and then against the
            // serialized feed.
            if (showPreview) {
                feedModel = dataManager.findFeedByRowId(feedRowId);
                if (feedModel != null) {
                    // Finds the main-list copy by the content URL so later count changes can be
                    // copied onto it.
                    sharedFeedModel = dataManager.findFeedByUrl(feedModel.getFeedContent()
                            .getUrl());
                } else {
                    feedModel = (FeedModelOnMedia) getArguments().getSerializable("feeds_data");
                    // With no feed available and feedType not 6, the fetch by row id starts at
                    // once; its callbacks come back to onFeedsLoaded and onErrorResponse.
                    if (feedModel == null && feedType != 6) {
                        waitingFeedById = true;
                        wsOnMedia.getFeedById(feedRowId, this, this);
                    }
                }
                // A non-empty action type means the screen was opened from a notification, so the
                // server notify count is reset for this row id.
                if (!TextUtils.isEmpty(actionType)) {
                    resetNotify();
                    // opened from a notification: clear the notify flag of the hot tab
                    preferences.edit().putBoolean("PREF_HAD_NOTIFY_TAB_HOT",
                            false).apply();
                }
                // In preview mode any feedType other than 6 stops here. The fallback fetch below
                // and the isSupportedFeed check are skipped, and a pending getFeedById fills in
                // the feed later.
                if (feedType != 6) {
                    return;
                }
            } else {
                // Outside preview, feedType chooses the source. Types 4, 7 and 8 use the
                // serialized feed, or wrap feedData in a new FeedContent when there is none.
                if (feedType == 2) {
                    feedModel = dataManager.getSelectedFeed();
                } else if (feedType == 1) {
                    feedModel = dataManager.findOtherFeedByUrl(feedData);
                } else if (feedType == 3) {
                    // feedType 3 uses feedFrom to choose the cache, then falls back to
                    // "content_data" or to a bare content holding feedData as its URL.
                    feedFrom = getArguments().getInt("feed_from");
                    findFeedFromSource(feedData);
                    if (feedModel == null) {
                        feedModel = new FeedModelOnMedia();
                        FeedContent feedContent = (FeedContent) getArguments().getSerializable
                                ("content_data");
                        if (feedContent == null) {
                            feedContent = new FeedContent();
                            feedContent.setUrl(feedData);
                        }
                        feedModel.setFeedContent(feedContent);
                    }
                } else if (feedType == 4) {
                    feedModel = (FeedModelOnMedia) getArguments().getSerializable("feeds_data");
                    if (feedModel == null) {
                        feedModel = new FeedModelOnMedia();
                        FeedContent feedContent = new FeedContent();
                        feedContent.setUrl(feedData);
                        feedModel.setFeedContent(feedContent);
                    }
                } else if (feedType == 7) {
                    feedModel = (FeedModelOnMedia) getArguments().getSerializable("feeds_data");
                    if (feedModel == null) {
                        feedModel = new FeedModelOnMedia();
                        FeedContent feedContent = new FeedContent();
                        feedContent.setUrl(feedData);
                        feedModel.setFeedContent(feedContent);
                    }
                } else if (feedType == 5) {
                    // The current feed also supplies the URL used as the comment thread key.
                    feedModel = dataManager.getCurrentFeed();
                    if (feedModel != null)
                        feedData = feedModel.getFeedContent().getUrl();
                } else if (feedType == 8) {
                    feedModel = (FeedModelOnMedia) getArguments().getSerializable("feeds_data");
                    if (feedModel == null) {
                        feedModel = new FeedModelOnMedia();
                        FeedContent feedContent = new FeedContent();
                        feedContent.setUrl(feedData);
                        feedModel.setFeedContent(feedContent);
                    }
                } else {
                    // Any other feedType, including 0 from newInstanceWithCopyMenu, searches the
                    // main list by URL.
                    feedModel = dataManager.findFeedByUrl(feedData);
                }
            }

            // Still no feed: a fetch starts only when the app data is ready. Otherwise
            // needLoadDetail stays false and nothing is fetched.
            if (feedModel == null) {

                if (appController.isDataReady()) {
                    if (getDetailUrl) loadDetailUrl(feedData);
                    else loadFeedByRowId(feedRowId);
                    // The flag is set after the first request has started, so a later onLoadDataComplete
                    // repeats that request once. The success callbacks clear it again.
                    needLoadDetail = true;
                } else needLoadDetail = false;
            } else {
                needLoadDetail = false;
                if (feedModel != null) {
                    showCopyMenu = dataManager.isSupportedFeed(feedModel);
                }
            }

        } else {
            // Missing arguments close the screen and show a generic error toast.
            activity.onBackPressed();
            activity.showToastRes(R.string.e601_error_but_undefined);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater and container are kept because inflateFeedHolder builds holder views later,
        // possibly after a fetch.
        rootView = inflater.inflate(R.layout.fragment_onmedia_comment_status, container, false);
        layoutInflater = inflater;
        listContainer = container;
        // Registers for feed updates through ListenerManager; onDestroyView removes this
        // registration.
        ListenerManager.getInstance().addFeedListener(this);
        initViews(inflater);
        // Keeps the keyboard closed at first; focusInputDelayed opens it later outside preview
        // mode.
        KeyboardHelper.hideKeyboard(commentList, activity);
        if (handler == null) {
            handler = new Handler();
        }
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_comment));
        // Tablets keep the IME from going fullscreen; phones get IME_ACTION_NONE.
        if (DeviceUtils.isTablet(activity))
            inputText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        else inputText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        focusInputDelayed();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        ListenerManager.getInstance().removeFeedListener(this);
        super.onDestroyView();
    }

    /**
     * Opens the soft keyboard on the comment box. It checks the view and the activity first,
     * because it runs after a delay.
     */
    private Runnable showKeyboardRunnable = new Runnable() {

        @Override
        public void run() {
            if (inputText != null) {
                Activity activity = getActivity();
                if (activity != null) {
                    // simulate a tap so that the soft keyboard opens reliably
                    inputText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    inputText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService
                            (Context
                                    .INPUT_METHOD_SERVICE);
                    // Asks the input method manager for the keyboard as well, in case the
                    // synthetic tap alone does not open it.
                    if (imm != null)
                        imm.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    };

    private void focusInputDelayed() {
        // Runs only outside preview mode, 300 ms after the view is created.
        if (!showPreview && inputText != null && showKeyboardRunnable != null)
            inputText.postDelayed(showKeyboardRunnable, 300);
    }

    @Override
    public void onDetach() {
        // Stops player callbacks, drops Handler posts, and cancels the Volley requests tagged with
        // this fragment's identity hash, the same tag loadComments passes.
        super.onDetach();
        MusicPlayer.removeListener(this);
        handler.removeCallbacksAndMessages(null);
        Logger.d(TAG, "onDetach fragment comment: " + toString() + " | " + Integer
                .toHexString(System.identityHashCode(this)));
        VolleyRequestManager.getInstance(appController).cancelPendingRequests(Integer.toHexString
                (System.identityHashCode
                        (this)));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Error callback for requests started with this fragment as listener, such as getFeedById
        // from onCreate and getDetailUrl. It only clears state and tells the user when there is no
        // connection.
        isRequesting = false;
        if (commentProgress != null)
            commentProgress.setVisibility(View.GONE);
        if (error instanceof NoConnectionError) {
            activity.showToastRes(R.string.no_connectivity_check_again);
        }
        Logger.e(TAG, "error: " + error);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard and stops onLoadDataComplete callbacks while paused; onResume
        // registers again.
        KeyboardHelper.hideKeyboard(activity);
        ListenerManager.getInstance().removeLoadDataListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the one-shot guards for tag clicks, saved state and the like list each time the
        // screen comes back.
        enableClickTag = true;
        Logger.d(TAG, "enableClickTag: " + enableClickTag);
        wasSaved = false;
        canLike = true;
        activity.getToolbar().setVisibility(View.GONE);
        ListenerManager.getInstance().addLoadDataListener(this);
        Logger.d(TAG, "onresume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d(TAG, "onsaveinstancestate");
        // Marks that the state was saved, so the onStop that follows does not ask for a feed list
        // refresh.
        wasSaved = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Asks FeedManager to refresh the feed lists unless state was saved first, then posts the
        // current feed on the default EventBus for any subscriber.
        if (!wasSaved) {
            Logger.d(TAG, "onstop: notify");
            dataManager.notifyFeedUpdate(true, false);
        }
        if (feedModel != null) {
            EventBus.getDefault().post(feedModel);
        }
    }

    /**
     * Requests one page of comments for itemLink. An empty lastRowId asks for the first page, and
     * a row id asks for the comments after it. Results go to onCommentsLoaded and the likes title.
     */
    private void loadComments(final String itemLink, final String lastRowId) {
        // A feed detail request is running, so this call is dropped without changing the views.
        if (isRequesting)
            return;
        // With no feed there are no comments to show, so the loader is hidden and the
        // empty-comments footer appears.
        if (feedModel == null) {
            commentProgress.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);
            noCommentView.setVisibility(View.VISIBLE);
            return;
        }
        if (activity != null) {
            if (!NetworkUtils.isConnected(activity)) {
                activity.showToastRes(R.string.no_connectivity_check_again);
                commentProgress.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.GONE);
                noCommentView.setVisibility(View.VISIBLE);
                return;
            }

        } else return;
        isLoading = true;
        noMoreFeed = false;
        loadMoreLayout.setVisibility(View.VISIBLE);
        // For the first page the big progress view is hidden and the footer loader shows instead.
        if (TextUtils.isEmpty(lastRowId))
            commentProgress.setVisibility(View.GONE);
        Logger.d(TAG, "loadComment fragment comment: " + toString() + " | " + Integer
                .toHexString(System.identityHashCode(this)));
        // The request is tagged with this fragment's identity hash so onDetach can cancel it.
        wsOnMedia.getListComment(itemLink, lastRowId, new FeedModelListener
                .FeedFetchCallback() {

            @Override
            public void onFetchSuccess(ArrayList<FeedAction> feedActions, ArrayList<UserInfo>
                    likedList, FeedAction addedComment, long responseTimestamp) {
                isLoading = false;
                commentProgress.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.GONE);
                // Stores the gap between the device clock and the server response time in
                // FeedManager.
                dataManager.setDeltaTime(System.currentTimeMillis() - responseTimestamp);
                onCommentsLoaded(feedActions, lastRowId);
                // Only the first page carries the liked users: they replace likedUsers and rebuild
                // the likes title from the feed's like count. The empty-comments view depends on
                // whether that page had items.
                if (TextUtils.isEmpty(lastRowId)) {
                    likedUsers = likedList;
                    String text = FeedContentUtils.buildLikesText(feedModel.getFeedContent()
                            .getCountLike(), likedUsers, appController, null);
                    titleView.setText(TextHelper.fromHtml(text));
                    if (feedActions != null && !feedActions.isEmpty()) {
                        noCommentView.setVisibility(View.GONE);
                    } else {
                        noCommentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    noCommentView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFetchError(int errorCode, String message) {
                isLoading = false;
                commentProgress.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.GONE);
            }
        }, Integer.toHexString(System.identityHashCode(this)), false);
    }

    private void setupCommentList() {
        // The adapter gets the same feedActions object, so changes to the list show up after a
        // notify call.
        feedActions.clear();
        commentAdapter = new CommentAdapter(appController, feedActions, this, this, this);
        headerFooterAdapter = new HeaderFooterAdapter
                (commentAdapter);
        if (feedModel != null) {
            // The adapter is attached only when a feed is already known; otherwise handleFeedList
            // attaches it after the fetch.
            commentList.setAdapter(headerFooterAdapter);
        }
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) commentList
                            .getLayoutManager();
                    if (layoutManager == null) {
                        Logger.e(TAG, "null layoutManager");
                        return;
                    }
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Loads the next page when the last visible row is within three rows of the
                    // end. For example, 5 visible from position 10 with 18 items gives 15 >= 15,
                    // so loadMore runs unless a request is running or no more pages exist.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount - 3 &&
                            !isLoading && !isRequesting && !noMoreFeed) {
                        Logger.d(TAG, "needToLoad");
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Binds the inflated holder to feedModel and hides the user state. The if-else chain means
     * only the first non-null holder is bound. The like icon follows getIsLike.
     */
    private void bindFeedHolder() {
        if (feedModel != null) {
            if (newsHolder != null) {
                newsHolder.setListener(commentListener);
                newsHolder.bind(feedModel);
                newsHolder.setHideUserState(true);
                newsHolder.setOnClickTag(this);
            } else if (audioHolder != null) {
                audioHolder.setListener(commentListener);
                audioHolder.bind(feedModel);
                audioHolder.setHideUserState(true);
                audioHolder.setOnClickTag(this);
            } else if (movieHolder != null) {
                movieHolder.setListener(commentListener);
                movieHolder.bind(feedModel);
                movieHolder.setHideUserState(true);
                movieHolder.setOnClickTag(this);
            } else if (videoHolder != null) {
                videoHolder.setListener(commentListener);
                videoHolder.bind(feedModel);
                videoHolder.setHideUserState(true);
                videoHolder.setOnClickTag(this);
            } else if (totalHolder != null) {
                totalHolder.setListener(commentListener);
                totalHolder.bind(feedModel);
                totalHolder.setHideUserState(true);
                totalHolder.setOnClickTag(this);
            } else if (singleImageHolder != null) {
                singleImageHolder.setListener(commentListener);
                singleImageHolder.bind(feedModel);
                singleImageHolder.setHideUserState(true);
                singleImageHolder.setOnClickTag(this);
            } else if (albumHolder != null) {
                albumHolder.setListener(commentListener);
                albumHolder.bind(feedModel);
                albumHolder.setHideUserState(true);
                albumHolder.setOnClickTag(this);
            } else if (channelHolder != null) {
                channelHolder.setListener(commentListener);
                channelHolder.bind(feedModel);
                channelHolder.setHideUserState(true);
                channelHolder.setOnClickTag(this);
            }
            if (feedModel.getIsLike() == 1)
                likeButton.setImageResource(R.drawable.ic_onmedia_like_press);
            else
                likeButton.setImageResource(R.drawable.ic_onmedia_like);
        } else {
            noCommentView.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);
            likeButton.setImageResource(R.drawable.ic_onmedia_like);
        }
    }

    /*
     * Inflates the holder matching the feed type and shows it as the list header in preview mode.
     */
    private void inflateFeedHolder() {
        if (feedModel != null) {
            // Nothing is inflated when the feed or its content is null, so the list then has no
            // header.
            FeedContent feedContent = feedModel.getFeedContent();
            if (feedContent != null) {
                String itemType = feedContent.getItemType();
                String itemSubType = feedContent.getItemSubType();
                View holderView;
                // An empty item type falls back to the news layout.
                if (TextUtils.isEmpty(itemType)) {
                    holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_news,
                            listContainer, false);
                    newsHolder = new FastNewsHolder(holderView, appController);
                    newsHolder.bindViews(holderView);
                    newsHolder.bindContentViews(holderView);
                } else if (FeedContentUtils.isAudioContent(feedContent)) {
                    holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_audio,
                            listContainer, false);
                    audioHolder = new OpenKeengHolder(holderView, appController, activity);
                    audioHolder.bindViews(holderView);
                    audioHolder.bindContentViews(holderView);
                } else if (FeedContentUtils.isFilmContent(feedContent)) {
                    holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_movie,
                            listContainer, false);
                    movieHolder = new OMFeedMovieViewHolder(holderView, appController, activity);
                    movieHolder.bindViews(holderView);
                } else if (FeedContentUtils.isVideoMedia(feedModel)) {
                    holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_video,
                            listContainer, false);
                    videoHolder = new OMFeedVideoViewHolder(holderView, appController);
                    videoHolder.bindViews(holderView);
                    videoHolder.bindContentViews(holderView);
                } else if (itemType.equals("profile_avatar") || itemType.equals("profile_cover")) {
                    holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_image_single,
                            listContainer, false);
                    singleImageHolder = new SingleImageHolder(holderView, appController);
                    singleImageHolder.bindViews(holderView);
                } else if (itemType.equals("profile_status")
                        || ("social".equals(itemType) && "social_status".equals(itemSubType))) {
                    holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_news,
                            listContainer, false);
                    newsHolder = new FastNewsHolder(holderView, appController);
                    newsHolder.bindViews(holderView);
                    newsHolder.bindContentViews(holderView);
                } else if (itemType.equals("profile_album")
                        || ("social".equals(itemType) && "social_image".equals(itemSubType))) {
                    // Albums and image posts with one image use the single-image layout, with
                    // several the grid layout, and with no image list the news layout.
                    if (feedContent.getListImage() != null && feedContent.getListImage().size() != 0) {
                        if (feedContent.getListImage().size() == 1) {
                            holderView = layoutInflater.inflate(R.layout
                                    .holder_onmedia_feeds_image_single, listContainer, false);
                            singleImageHolder = new SingleImageHolder(holderView, appController);
                            singleImageHolder.bindViews(holderView);
                        } else {
                            holderView = layoutInflater.inflate(R.layout
                                    .holder_onmedia_feeds_image_album, listContainer, false);
                            albumHolder = new ImageGridHolder(holderView, appController);
                            albumHolder.bindViews(holderView);
                        }
                    } else {
                        holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_news,
                                listContainer, false);
                        newsHolder = new FastNewsHolder(holderView, appController);
                        newsHolder.bindViews(holderView);
                        newsHolder.bindContentViews(holderView);
                    }
                } else if (itemType.equals("total")) {
                    // The total layout gets no bindViews or bindContentViews call here.
                    holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_total,
                            listContainer, false);
                    totalHolder = new TotalHolder(holderView, appController);
                } else if (FeedContentUtils.isChannelContent(feedContent)) {
                    holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_channel,
                            listContainer, false);
                    channelHolder = new ChannelHolder(holderView, appController, activity);
                    channelHolder.bindViews(holderView);
                } else {
                    holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_news,
                            listContainer, false);
                    newsHolder = new FastNewsHolder(holderView, appController);
                    newsHolder.bindViews(holderView);
                    newsHolder.bindContentViews(holderView);
                }
                // Each holder layout must contain these two views. Both are hidden because the
                // screen's own bar carries like and comment.
                View fakeDivider = holderView.findViewById(R.id.layout_fake_divider);
                View shareLikeComment = holderView.findViewById(R.id.item_share_like_com);
                fakeDivider.setVisibility(View.GONE);
                shareLikeComment.setVisibility(View.GONE);
                // Only preview mode shows the holder as a list header; otherwise just the like
                // icon reflects the feed's state.
                if (showPreview) {
                    bindFeedHolder();
                    headerFooterAdapter.addHeaderView(holderView);
                } else if (feedModel.getIsLike() == 1) {
                    likeButton.setImageResource(R.drawable.ic_onmedia_like_press);
                } else {
                    likeButton.setImageResource(R.drawable.ic_onmedia_like);
                }
            }
        }
    }

    private void resetNotify() {
        // Response and error are only logged; the screen does not wait for this call.
        wsOnMedia.resetNotify(feedRowId, "onmedia", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d(TAG, "reduceTotalNotify response: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d(TAG, "err: " + error.toString());
            }
        });
    }

    /**
     * Shows the not-found view, hides the like button and title, and makes the comment box
     * non-focusable.
     */
    private void showNotFound() {
        notFoundView.setVisibility(View.VISIBLE);
        likeButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        inputText.setFocusable(false);
        KeyboardHelper.showKeyboard(activity, inputText);
    }

    /**
     * Compares only the newest comment, at index 0. A new text matching it exactly from the same
     * user counts as a duplicate; an empty list never does.
     */
    private boolean isDuplicateComment(String raw) {
        int size = feedActions.size();
        if (size < 1) {
            return false;
        }
        FeedAction first = feedActions.get(0);
        String senderMsisdn = first.getUserInfo().getMsisdn();
        return currentUserMsisdn.equals(senderMsisdn) && first.getComment().equals(raw);
    }

    private void sendComment() {
        String cmt = inputText.getText().toString();
        // Empty or whitespace-only input is ignored without a message.
        if (cmt.length() == 0 || TextUtils.isEmpty(cmt.trim())) return;
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        Logger.d(TAG, "send text: " + inputText.getText().toString());
        // Tags come from the tokens in the input; they are stored on the local comment and sent as
        // a JSON string.
        ArrayList<TagMocha> tags = FeedManager.toTagMochas(inputText.getUserInfo());
        String tagsStr = FeedManager.tagsToJson(tags);
        // The plain text without tag markup is what is checked, shown locally and sent.
        String text = TextHelper.getRawText(inputText.getTextTag());
        if (isDuplicateComment(text)) {
            activity.showToastRes(R.string.comment_onmedia_fail);
            return;
        }
        KeyboardHelper.hideKeyboard(activity);
        // Clears the input before sending, so a failed request leaves the box empty.
        inputText.clearTokens();
        Logger.d(TAG, "text after getRaw: " + text);
        // The local id is a hash of the account msisdn plus the current millisecond time. The
        // server echoes it back as id_cmt_local.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String id_cmt_local = HashAlgorithm.hash(appController.getAccountManager()
                .getMsisdn() + timeStamp);
        // The comment appears at once and the comment count goes up before the server answers.
        addLocalComment(text, tags, id_cmt_local);
        noCommentView.setVisibility(View.GONE);
        if (feedModel != null && feedModel.getFeedContent() != null) {
            // Tells the tab-video dispatcher about the item with its updated comment count.
            Video video = Video.convertFeedContentToVideo(feedModel.getFeedContent());
            video.setTotalComment(feedModel.getFeedContent().getCountComment());
            appController.getTabVideoEventDispatcher().onVideoPlayed(video);
        }
        FeedContent content = null;
        // Builds the request content from a clone. If cloning throws, or the feed or its content
        // is null, the user sees an error and nothing is sent; addLocalComment has already run by
        // then.
        try {
            content = feedModel.getFeedContent().clone();
        } catch (CloneNotSupportedException e) {
            Logger.e(TAG, "CloneNotSupportedException", e);
        } catch (NullPointerException e) {
            Logger.e(TAG, "NullPointerException", e);
        }
        if (content == null) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        // Marks the content as a comment action and carries the local id, so the reply can be
        // matched to the pending comment.
        content.setContentAction("COMMENT");
        content.setIdCmtLocal(id_cmt_local);
        // feedType 4 reports mochavideo as the source, any other value onmedia.
        FeedModelOnMedia.ActionFrom actionFrom = feedType == 4 ? FeedModelOnMedia.ActionFrom.mochavideo :
                FeedModelOnMedia.ActionFrom.onmedia;
        wsOnMedia.logAppV6(content.getUrl(), "", content, FeedModelOnMedia.ActionLogApp.COMMENT,
                text, feedModel.getBase64RowId(), tagsStr, actionFrom, new
                        Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Logger.d(TAG, "actionComment: onresponse: " + response);
                                commentProgress.setVisibility(View.GONE);
                                try {
                                    JSONObject jr = new JSONObject(response);
                                    // Success needs a "code" of 200. Then the returned row id is
                                    // attached to the pending comment whose local id matches.
                                    if (jr.has("code")) {
                                        int code = jr.getInt("code");
                                        if (code == 200) {
                                            String base64RowId = jr.optString("base64RowID");
                                            String id_cmt_local = jr.optString("id_cmt_local");
                                            boolean found = attachPendingComment(id_cmt_local,
                                                    base64RowId);
                                            if (found) {
                                                Logger.d(TAG, "find comment success");
                                                commentAdapter.notifyDataSetChanged();
                                            } else
                                                Logger.e(TAG, "cant find comment");
                                            // Posts a MediaEvent on the app event bus after any
                                            // 200 reply, even when no pending comment matched.
                                            EventBusHelper.getEventBus().post(new MediaEvent());
                                        } else
                                            activity.showToastRes(R.string.comment_not_success);
                                    } else activity.showToastRes(R.string.comment_not_success);
                                } catch (Exception e) {
                                    Logger.e(TAG, "Exception", e);
                                    activity.showToastRes(R.string.comment_not_success);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.d(TAG, "Response error" + error.getMessage());
                                commentProgress.setVisibility(View.GONE);
                                activity.showToastRes(R.string.comment_not_success);
                            }
                        });
    }

    /**
     * Gives the pending comment its server row id and clears its local id, so later paging and
     * likes use the real id. Returns false when the id is unknown, for example after a second
     * reply for the same id.
     */
    private boolean attachPendingComment(String id_cmt_local, String base64RowId) {
        if (pendingComments.containsKey(id_cmt_local)) {
            FeedAction feedAction = pendingComments.get(id_cmt_local);
            feedAction.setBase64RowId(base64RowId);
            feedAction.setIdCmtLocal("");
            pendingComments.remove(id_cmt_local);
            return true;
        }
        return false;
    }

    /**
     * Builds the comment from the account msisdn, with the current time as both timestamps.
     */
    private void addLocalComment(String raw, ArrayList<TagMocha> tags, String id_cmt_local) {
        String msisdn = appController.getAccountManager().getMsisdn();
        FeedAction feedAction = new FeedAction(msisdn, raw, System.currentTimeMillis(), System
                .currentTimeMillis());
        feedAction.setIdCmtLocal(id_cmt_local);
        // The tag list is set only when there are tags.
        if (!tags.isEmpty()) feedAction.setListTag(tags);
        // Index 0 puts the new comment first, which is what isDuplicateComment reads.
        feedActions.add(0, feedAction);
        cachePendingComment(feedAction);
        if (feedModel != null && feedModel.getFeedContent() != null) {
            long numComment = feedModel.getFeedContent().getCountComment();
            // Raises the comment count on both the shown feed and the main-list copy to the same
            // value, for example 7 becomes 8.
            feedModel.getFeedContent().setCountComment(numComment + 1);
            if (sharedFeedModel != null) {
                sharedFeedModel.getFeedContent().setCountComment(numComment + 1);
            }
            commentAdapter.notifyDataSetChanged();
            // Scrolls after layout so the new comment is visible: position 1 in preview mode
            // because the header holds position 0, otherwise position 0.
            commentList.post(new Runnable() {
                @Override
                public void run() {
                    if (showPreview)
                        ((LinearLayoutManager) commentList.getLayoutManager())
                                .scrollToPositionWithOffset(1, 0);
                    else
                        ((LinearLayoutManager) commentList.getLayoutManager())
                                .scrollToPositionWithOffset(0, 0);
                }
            });
        }
    }

    private void cachePendingComment(FeedAction feedAction) {
        // Keyed by the local id, so attachPendingComment can find this exact object again.
        pendingComments.put(feedAction.getIdCmtLocal(), feedAction);
    }


    private void loadMore() {
        // getLastCommentRowId may itself set noMoreFeed, so it runs before the check.
        String lastId = getLastCommentRowId();
        if (!noMoreFeed) {
            Logger.d(TAG, "loaddata onLoadMore " + lastId);
            loadComments(feedData, lastId);
        } else {
            Logger.d(TAG, "loaddata onLoadMore nomorefeed");
            loadMoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Paging is keyed by the last top-level comment: replies are skipped from the end. If every
     * item is a reply, paging stops by setting noMoreFeed and returning "".
     */
    private String getLastCommentRowId() {
        if (feedActions == null || feedActions.isEmpty())
            return "";
        FeedAction feedComment = null;
        for (int i = feedActions.size() - 1; i >= 0; i--) {
            feedComment = feedActions.get(i);
            if (!feedComment.isReplyCmt())
                return feedComment.getBase64RowId();
        }
        noMoreFeed = true;
        return "";
    }

    private void onCommentsLoaded(ArrayList<FeedAction> loadedComments, final String
            lastRowIdSent) {
        loadMoreLayout.setVisibility(View.GONE);
        // An empty or null page ends paging and leaves the list unchanged.
        if (loadedComments == null || loadedComments.isEmpty()) {
            Logger.d(TAG, "no more feed");
            noMoreFeed = true;
            return;
        } else {
            noMoreFeed = false;
        }
        // Resolves tag names inside the comments before they are shown.
        dataManager.fillTagNamesOfActions(loadedComments);
        if (TextUtils.isEmpty(lastRowIdSent)) {
            // The first page replaces the list object, so the adapter must get it through setData;
            // later pages are appended to the same list.
            feedActions = loadedComments;
            // The adapter update is posted through the Handler, after the current callback
            // finishes.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    commentAdapter.setData(feedActions);
                    commentAdapter.notifyDataSetChanged();
                }
            });
        } else {
            feedActions.addAll(loadedComments);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    commentAdapter.setData(feedActions);
                    commentAdapter.notifyDataSetChanged();
                }
            });
        }
        Logger.d(TAG, "load data done: " + feedActions.size());

    }

    public void updatePlayIcon(boolean play) {
        // The playing state switches the icon to pause and lets the host show its playing
        // indicator.
        if (play) {
            mediaPlayButton.setImageResource(R.drawable.ic_voicemail_pause);
            activity.showPlayingState();
        } else {
            mediaPlayButton.setImageResource(R.drawable.ic_voicemail_play);
        }
    }

    private void showFeedOptions() {
        // Menu ids 102 and 217 are matched by the listener below: 102 copies feedData to the
        // clipboard, 217 opens the like list.
        ArrayList<ListItem> menuItems = new ArrayList<>();
        if (showCopyMenu) {
            menuItems.add(new ListItem(resources.getString(R.string.web_pop_copylink),
                    R.drawable.ic_bottom_copy_link, null, 102));
        }
        menuItems.add(new ListItem(resources.getString(R.string.onmedia_title_user_likes),
                R.drawable.ic_bottom_list_like, null, 217));

        BottomSheetMenuDialog menu = new BottomSheetMenuDialog(activity, true);
        menu.setItems(menuItems);
        menu.setItemListener(new MenuItemListener() {
            @Override
            public void onItemSelected(int id, Object entry) {
                switch (id) {
                    case 102:
                        TextHelper.copyToClipboard(appController, feedData);
                        activity.showToastRes(R.string.copy_to_clipboard);
                        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_opt_copy));
                        break;
                    case 217:
                        onLikeListClicked();
                        break;
                    default:
                        break;
                }
            }
        });
        menu.show();
    }

    private void onCommentItemClick(FeedAction feedAction) {
        // Opens the context menu only when commentMenu built entries; choices come back to
        // onViewItemAction.
        ArrayList<ListItem> menuItems = commentMenu(resources, feedAction, currentUserMsisdn);
        if (!menuItems.isEmpty()) {
            DialogHelper.getInstance().showContextMenu(activity, null, menuItems, this);
        }
    }

    /**
     * The menu of a comment; CommentFragment2 offers the same on its replies.
     */
    static ArrayList<ListItem> commentMenu(Resources resources, FeedAction feedAction, String currentUserMsisdn) {
        // Copy (226) is always offered. Reply (227) is offered only when the author has an msisdn
        // other than the current user's and is a user of the app. onViewItemAction handles both
        // ids.
        ArrayList<ListItem> menuItems = new ArrayList<ListItem>();
        menuItems.add(new ListItem(resources.getString(R.string.onmedia_copy_text), -1,
                feedAction, 226));

        if (feedAction.getUserInfo() != null && !feedAction.getUserInfo().getMsisdn()
                .equals(currentUserMsisdn)) {
            if (feedAction.getUserInfo().isUserMocha()) {
                menuItems.add(new ListItem(resources.getString(R.string.reply), -1,
                        feedAction, 227));
            }
        }
        return menuItems;
    }

    /**
     * Replaces the input's tokens with one token for the comment's author. When the phone book has
     * no contact for that msisdn, a contact is built from the author's name.
     */
    static void tagAuthor(TagsCompletionView inputText, PhoneBook contactBusiness, FeedAction feedAction) {
        UserInfo userInfo = feedAction.getUserInfo();
        Contact contact = contactBusiness.getContactByMsisdn(userInfo.getMsisdn());
        if (contact == null) {
            contact = new Contact();
            contact.setMsisdn(userInfo.getMsisdn());
            contact.setName(userInfo.getName());
            contact.setDisplayName(userInfo.getName());
            contact.setSortName(userInfo.getName());
        }
        inputText.clearTokens();
        inputText.addTokenObject(contact);
    }

    private void addUserTag(final FeedAction feedAction) {
        // Posted to the UI thread because the token view changes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tagAuthor(inputText, contactBusiness, feedAction);
            }
        });

    }

    /**
     * Fetches the feed by row id for the non-preview fallback; an empty row id does nothing and
     * leaves isRequesting unchanged.
     */
    private void loadFeedByRowId(String rowId) {
        if (TextUtils.isEmpty(rowId)) return;
        isRequesting = true;
        wsOnMedia.getFeedById(rowId, new FeedModelListener.FeedsLoadCallback() {
            @Override
            public void onFeedsLoaded(RestAllFeedsModel response) {
                isRequesting = false;
                needLoadDetail = false;
                if (commentProgress != null)
                    commentProgress.setVisibility(View.GONE);
                // A 200 reply with a first feed that has a content URL is shown; any other reply
                // or an empty list shows the not-found view.
                if (response.getCode() == 200) {
                    if (isFeedMissing(response.getData())) {
                        showNotFound();
                    } else
                        handleFeedList(response.getData());
                } else
                    showNotFound();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error clears the request flag so paging can go on; only a missing connection
                // is reported to the user.
                if (error instanceof NoConnectionError) {
                    activity.showToastRes(R.string.no_connectivity_check_again);
                }
                if (commentProgress != null)
                    commentProgress.setVisibility(View.GONE);
                isRequesting = false;
                Logger.e(TAG, error);
            }
        });
    }

    private void handleFeedList(ArrayList<FeedModelOnMedia> data) {
        // Fills tag names and takes the first feed; a null first element leaves the screen
        // unchanged, and an empty list shows not-found.
        if (data != null && !data.isEmpty()) {
            dataManager.fillTagNames(data);
            if (data.get(0) != null) {
                feedModel = data.get(0);
                // Finds the main-list copy again for the new feed so counts stay mirrored.
                sharedFeedModel = dataManager.findFeedByUrl(feedModel.getFeedContent().getUrl());
                // inflateFeedHolder adds the header to headerFooterAdapter before the adapter is
                // attached, and bindFeedHolder then fills it. The URL then keys the first page of
                // comments.
                inflateFeedHolder();
                commentList.setAdapter(headerFooterAdapter);
                bindFeedHolder();
                feedData = feedModel.getFeedContent().getUrl();
                loadComments(feedData, "");
                showCopyMenu = dataManager.isSupportedFeed(feedModel);
            }
        } else {
            Logger.d(TAG, "ko tim thay @@");
            showNotFound();
        }
    }

    /**
     * True for a null or empty list, or when the first feed, its content or its URL is missing.
     */
    private boolean isFeedMissing(ArrayList<FeedModelOnMedia> response) {
        if (response == null || response.isEmpty())
            return true;
        FeedModelOnMedia feed = response.get(0);
        if (feed == null || feed.getFeedContent() == null || TextUtils.isEmpty(feed
                .getFeedContent().getUrl()))
            return true;
        return false;
    }

    private void loadDetailUrl(String itemLink) {
        // Results come back to this fragment's onFeedsLoaded and onErrorResponse, which clear
        // isRequesting again.
        isRequesting = true;
        wsOnMedia.getDetailUrl(this, this, itemLink, true);
    }

    private void findFeedFromSource(String itemLink) {
        // feedFrom picks the cache: 0 the main list, 1 the other list, 2 the selected feed, 3 the
        // URL-keyed cache. Any other value leaves feedModel unchanged.
        switch (feedFrom) {
            case 0:
                feedModel = dataManager.findFeedByUrl(itemLink);
                break;
            case 1:
                feedModel = dataManager.findOtherFeedByUrl(itemLink);
                break;
            case 2:
                feedModel = dataManager.getSelectedFeed();
                break;
            case 3:
                Logger.d(TAG, "getFeedFromhashmap");
                feedModel = dataManager.getFeedFromCache(itemLink);
                break;
        }
    }

    public void updateMediaState(int state) {
        // States 5 and 6 show the button with the pause and play icons. State 2 and every other
        // state show the loader and reset the bar to 0.
        switch (state) {
            case 5:
                mediaLoading.setVisibility(View.INVISIBLE);
                mediaPlayButton.setVisibility(View.VISIBLE);
                mediaPlayButton.setImageResource(R.drawable.ic_voicemail_pause);
                break;
            case 6:
                mediaLoading.setVisibility(View.INVISIBLE);
                mediaPlayButton.setVisibility(View.VISIBLE);
                mediaPlayButton.setImageResource(R.drawable.ic_voicemail_play);
                break;
            case 2:
                mediaLoading.setVisibility(View.VISIBLE);
                mediaPlayButton.setVisibility(View.INVISIBLE);
                mediaBuffer.setProgress(0);
                break;
            default:
                mediaLoading.setVisibility(View.VISIBLE);
                mediaPlayButton.setVisibility(View.INVISIBLE);
                mediaBuffer.setProgress(0);
                break;
        }
    }

    private void openFeedContent(FeedModelOnMedia feedModel) {
        // Opens the status editor with the feed content, an empty text, the feed's row id and
        // onmedia as the source.
        feedActionHelper.openWriteStatus(activity, feedModel.getFeedContent(), "", feedModel
                .getBase64RowId(), false, FeedModelOnMedia.ActionFrom.onmedia);
    }

    public void toggleLike(final FeedModelOnMedia feed) {
        // Offline taps show a toast and leave the like state unchanged.
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        if (feed == null || feed.getFeedContent() == null) {
            Logger.e(TAG, "null feed || feedcontent");
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        // True when the feed is liked now, so this tap sends UNLIKE; false sends LIKE.
        final boolean wasUnlike = feed.getIsLike() == 1;
        FeedModelOnMedia.ActionLogApp actionLogApp = wasUnlike ? FeedModelOnMedia.ActionLogApp.UNLIKE
                : FeedModelOnMedia.ActionLogApp.LIKE;
        // Flips the icon and count before the request; the failure paths below call
        // updateLikeState with the old value to undo it.
        updateLikeState(feed, !wasUnlike);

        // The video event is built from feedModel's content after the flip and reports the new
        // like state.
        Video video = Video.convertFeedContentToVideo(feedModel.getFeedContent());
        video.setLike(feedModel.getIsLike() == 1 ? true : false);
        FeedModelOnMedia.ActionFrom actionFrom = feedType == 4 ? FeedModelOnMedia.ActionFrom.mochavideo :
                FeedModelOnMedia.ActionFrom.onmedia;
        appController.getTabVideoEventDispatcher().onVideoRemoved(video);
        wsOnMedia.logAppV6(feed.getFeedContent().getUrl(), "", feed.getFeedContent(),
                actionLogApp, "", feed.getBase64RowId(), "", actionFrom, new
                        Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Logger.d(TAG, "actionLike: onresponse: " + response);
                                try {
                                    JSONObject jr = new JSONObject(response);
                                    if (jr.has("code")) {
                                        int code = jr.getInt("code");
                                        if (code == 200) {
                                            // A new like puts the current user first and keeps
                                            // only two names. For example [A, B] becomes [me, A,
                                            // B], then [me, A].
                                            if (!wasUnlike) {
                                                likedUsers.add(0, new UserInfo(currentUserMsisdn,
                                                        currentUserName));
                                                if (likedUsers.size() > 2) {
                                                    ArrayList<UserInfo> newList = new ArrayList<>();
                                                    newList.add(0, likedUsers.get(0));
                                                    newList.add(1, likedUsers.get(1));
                                                    likedUsers = newList;
                                                }
                                            } else {
                                                // unlike
                                                if (likedUsers.size() == 0) {
                                                    Logger.d(TAG, "Loi roi, size phai " +
                                                            "khac 0");
                                                } else if (likedUsers.size() == 1) {
                                                    likedUsers.clear();
                                                } else if (likedUsers.size() == 2) {
                                                    // remove the current user from the list
                                                    int i = 0;
                                                    int removeIndex = -1;
                                                    for (i = 0; i < likedUsers.size(); i++) {
                                                        if (likedUsers.get(i).getMsisdn()
                                                                .equals(currentUserMsisdn)) {
                                                            removeIndex = i;
                                                            break;
                                                        }
                                                    }
                                                    if (removeIndex != -1)
                                                        likedUsers.remove(removeIndex);
                                                } else {
                                                    Logger.d(TAG, "Loi roi, size phai < 3");
                                                }
                                            }
                                            // Rebuilds the likes title from the updated count and
                                            // list, then posts LikeChangedEvent with the new
                                            // state.
                                            String text = FeedContentUtils.buildLikesText
                                                    (feedModel.getFeedContent().getCountLike(),
                                                            likedUsers,
                                                            appController,
                                                            null);
                                            titleView.setText(TextHelper.fromHtml(text));
                                            EventBusHelper.getEventBus().post(new LikeChangedEvent(!wasUnlike));
                                        } else {
                                            // Any reply other than code 200, a missing code or a
                                            // parse error restores the previous like state and
                                            // shows an error.
                                            updateLikeState(feed, wasUnlike);
                                            activity.showToastRes(R.string.e601_error_but_undefined);
                                        }
                                    } else {
                                        updateLikeState(feed, wasUnlike);
                                        activity.showToastRes(R.string.e601_error_but_undefined);
                                    }
                                } catch (Exception e) {
                                    Logger.e(TAG, "Exception", e);
                                    updateLikeState(feed, wasUnlike);
                                    activity.showToastRes(R.string.e601_error_but_undefined);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                updateLikeState(feed, wasUnlike);
                                activity.showToastRes(R.string.e601_error_but_undefined);
                            }
                        });
    }

    private void updateLikeState(FeedModelOnMedia feed, boolean like) {
        // Moves the count by one in the chosen direction. For example 10 likes become 11 on like,
        // or 9 on unlike, on the feed and on its main-list copy.
        int modifier = like ? 1 : -1;
        if (like) {
            feed.setIsLike(1);
            likeButton.setImageResource(R.drawable.ic_onmedia_like_press);
        } else {
            feed.setIsLike(0);
            likeButton.setImageResource(R.drawable.ic_onmedia_like);
        }
        long numLike = feed.getFeedContent().getCountLike();
        feed.getFeedContent().setCountLike(numLike + modifier);
        if (sharedFeedModel != null) {
            sharedFeedModel.getFeedContent().setCountLike(numLike + modifier);
        }
    }

    public void shareFeed(final FeedModelOnMedia feed) {
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        // The share count rises before the request, and every failure path lowers it by one again.
        updateShareCount(feed, 1);
        FeedModelOnMedia.ActionFrom actionFrom = feedType == 4 ? FeedModelOnMedia.ActionFrom.mochavideo :
                FeedModelOnMedia.ActionFrom.onmedia;
        wsOnMedia.logAppV6(feed.getFeedContent().getUrl(), "", feed.getFeedContent(),
                FeedModelOnMedia.ActionLogApp.SHARE, "", feed.getBase64RowId(), "", actionFrom,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d(TAG, "actionShare: onresponse: " + response);
                        try {
                            JSONObject jr = new JSONObject(response);
                            if (jr.has("code")) {
                                int code = jr.getInt("code");
                                if (code == 200) {
                                    activity.showToastRes(R.string.onmedia_share_success);
                                } else {
                                    updateShareCount(feed, -1);
                                    activity.showToastRes(R.string.e601_error_but_undefined);
                                }
                            } else {
                                updateShareCount(feed, -1);
                                activity.showToastRes(R.string.e601_error_but_undefined);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "Exception", e);
                            updateShareCount(feed, -1);
                            activity.showToastRes(R.string.e601_error_but_undefined);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        updateShareCount(feed, -1);
                        activity.showToastRes(R.string.e601_error_but_undefined);
                    }
                });
    }


    private void updateShareCount(FeedModelOnMedia feed, int modifier) {
        // Counts and the share flag change only in preview mode; otherwise the call does nothing.
        if (!showPreview) return;
        long numShare = feed.getFeedContent().getCountShare();
        feed.getFeedContent().setCountShare(numShare + modifier);
        if (sharedFeedModel != null) {
            sharedFeedModel.getFeedContent().setCountShare(numShare + modifier);
        }
        // A positive change marks the feed as shared, and any other value clears the mark.
        if (modifier == 1) {
            feed.setIsShare(1);
        } else {
            feed.setIsShare(0);
        }
    }

    /*
     * Puts a posted reply below the comment it answers, replacing a reply shown there.
     */
    public void insertReply(FeedAction reply) {
        // When the reply targets a top-level comment, the slot is the row after it; when it
        // targets a reply, it is that reply's row. A reply already in that slot is replaced. For
        // example, a comment at 3 puts the reply at 4.
        if (reply != null && replyAction != null && feedActions.size() > replyPosition) {
            if (!replyAction.isReplyCmt()) {
                replyPosition++;
            }
            if (feedActions.size() > replyPosition && feedActions.get(replyPosition).isReplyCmt()) {
                feedActions.remove(replyPosition);
            }
            feedActions.add(replyPosition, reply);
        }
        // Notifies the adapter even when nothing was inserted.
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUserAction(UserInfo contact) {
        // Anonymous users are sent to login before any profile opens.
        if (appController.getAccountManager().isAnonymous()) {
            activity.requireLoginDefault();
        } else {
            if (contact != null) {
                feedActionHelper.openUserProfile(contact);
            }
        }
    }

    @Override
    public void onItemLongClick(View itemView, int position, Object object) {
        // Only reply comments open the context menu on long press; other items are ignored here.
        FeedAction feedAction = feedActions.get(position);
        if (feedAction != null && feedAction.isReplyCmt()) {
            onCommentItemClick(feedAction);
        }
    }

    /*
     * Handles an option selected on a feed or a comment.
     */
    @Override
    public void onViewItemAction(View view, Object entry, int opt) {
        // Options from holders and context menus. 135 processes the feed, 153 opens media, 192
        // shares, 193 opens the status editor, 226 copies comment text with tag names, and 227
        // tags the comment's author in the input.
        switch (opt) {
            case 135:
                FeedModelOnMedia feedWithOptions = (FeedModelOnMedia) entry;
                feedActionHelper.processFeed(feedWithOptions, feedInterface);
                break;
            case 153:
                FeedContentUtils.openMediaContent((FeedModelOnMedia) entry, activity);
                break;
            case 192:
                FeedModelOnMedia feed = (FeedModelOnMedia) entry;
                shareFeed(feed);
                break;
            case 193:
                FeedModelOnMedia feedModel = (FeedModelOnMedia) entry;
                openFeedContent(feedModel);
                break;
            case 226:
                FeedAction comment = (FeedAction) entry;
                // Tag markup is replaced by the tagged names before copying.
                String cmt = FeedManager.replaceTagNames(comment.getComment(), comment
                        .getListTag());
                TextHelper.copyToClipboard(activity, cmt);
                activity.showToastRes(R.string.copy_to_clipboard);
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_opt_copy_text));
                break;
            case 227:
                addUserTag((FeedAction) entry);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFeedActionResult(FeedAction feedAction, int position, boolean isReply) {
        Logger.d(TAG, "onClickReply");
        // Records the target for insertReply. A reply target resolves to the item just before it,
        // taken as its parent comment, before the reply screen opens.
        replyAction = feedAction;
        replyPosition = position;
        if (feedAction.isReplyCmt()) {
            feedAction = feedActions.get(position - 1);
        }
        activity.showFeedFragment(feedAction, feedModel, isReply);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the keyboard on the comment box after the host shows the reply screen.
                KeyboardHelper.showKeyboard(activity, inputText);
            }
        });
    }

    @Override
    public void onFeedActionProgress(final FeedAction feedAction, final int position) {
        // Anonymous users are sent to login and no request is made.
        if (appController.getAccountManager().isAnonymous()) {
            activity.requireLoginDefault();
        } else {
            // The row is refreshed first so the new like state shows; the clone becomes the
            // content that sendCommentLike sends.
            commentAdapter.notifyItemChanged(position);
            FeedContent content = null;
            try {
                content = feedModel.getFeedContent().clone();
            } catch (CloneNotSupportedException e) {
                Logger.e(TAG, "CloneNotSupportedException", e);
            }
            FeedModelOnMedia.ActionFrom actionFrom = feedType == 4 ? FeedModelOnMedia.ActionFrom.mochavideo :
                    FeedModelOnMedia.ActionFrom.onmedia;
            sendCommentLike(activity, wsOnMedia, feedAction, content, actionFrom);
        }
    }

    /**
     * Sends a comment's like or unlike as a COMMENT action on the feed's content; CommentFragment2
     * sends its replies' likes the same way.
     */
    static void sendCommentLike(final OnMediaActivityNew activity, WSOnMedia wsOnMedia, FeedAction feedAction,
                                FeedContent content, FeedModelOnMedia.ActionFrom actionFrom) {
        // The action follows the comment's current flag: 1 sends LIKE, anything else UNLIKE. The
        // caller must have set the flag already.
        FeedModelOnMedia.ActionLogApp actionLogApp = feedAction.getIsLike() == 1 ?
                FeedModelOnMedia.ActionLogApp.LIKE :
                FeedModelOnMedia.ActionLogApp.UNLIKE;
        // A failed clone arrives as null and only shows an error.
        if (content == null) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        content.setContentAction("COMMENT");
        // The comment's row id goes in both id fields, so the action applies to the comment, not
        // to the feed.
        wsOnMedia.logAppV6(content.getUrl(), feedAction.getBase64RowId(), content,
                actionLogApp, "", feedAction.getBase64RowId(), "", actionFrom, new
                        Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Logger.d(TAG, "actionLike: onresponse: " + response);
                                try {
                                    JSONObject jr = new JSONObject(response);
                                    if (jr.has("code")) {
                                        int code = jr.getInt("code");
                                        // Only failure is shown to the user; a 200 reply changes
                                        // nothing further.
                                        if (code != 200) {
                                            activity.showToastRes(R.string.e601_error_but_undefined);
                                        }
                                    } else {
                                        activity.showToastRes(R.string.e601_error_but_undefined);
                                    }
                                } catch (Exception e) {
                                    Logger.e(TAG, "Exception", e);
                                    activity.showToastRes(R.string.e601_error_but_undefined);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                activity.showToastRes(R.string.e601_error_but_undefined);
                            }
                        });
    }

    @Override
    public void onFeedActionFailed(FeedAction feedAction) {
        // A failed comment action opens the same context menu as a long press, so the text can be
        // copied.
        if (feedAction != null) {
            onCommentItemClick(feedAction);
        }
    }

    @Override
    public void onFeedActionSent(FeedAction feedAction) {
        // The like list opens only for a comment that has at least one like.
        if (feedAction.getNumberLike() > 0) {
            ActivityNavigator.openOnMediaLikeShare(activity, feedAction
                    .getBase64RowId(), true);
        }
    }

    @Override
    public void onDataLoading() {
    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onItemClick(View v, int position, Object item) {

    }

    private void onLikeListClicked() {
        // Opens the list of likers once per resume, and only when the feed has likes; zero likes
        // shows a prompt instead.
        if (feedModel == null) return;
        if (!canLike) {
            return;
        }
        if (feedModel.getFeedContent().getCountLike() != 0) {
            ActivityNavigator.openOnMediaLikeShare(activity, feedData, true);
            canLike = false;
        } else {
            activity.showToastRes(R.string.onmedia_fisrt_like);
        }
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_list_like));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Marks the drag so progress callbacks do not move the bar under the finger.
        isSeeking = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clears the drag flag and converts the bar position into a media position. A negative
        // duration or target does no seek.
        isSeeking = false;
        if (appController.getMusicPlayer().getMediaPlayer() != null && mediaBuffer != null) {
            int duration = appController.getMusicPlayer().getMediaPlayer().getDuration();
            int seekTo = ListUtils.calcSeekPosition(seekBar.getProgress(), duration);
            if (duration >= 0 && seekTo >= 0)
                appController.getMusicPlayer().getMediaPlayer().seekTo(seekTo);
        }
    }

    @Override
    public void onPostFeedSuccess(FeedModelOnMedia feedModel) {
        // A posted feed goes to the front of the main and other lists and is added to the post
        // list.
        if (dataManager != null) {
            dataManager.getFeeds().add(0, feedModel);
            dataManager.getPostFeeds().add(feedModel);
            dataManager.getOtherFeeds().add(0, feedModel);
        }
        if (activity != null)
            activity.showToastRes(R.string.onmedia_share_success);
    }

    @Override
    public void onFeedsLoaded(RestAllFeedsModel response) {
        // Callback for getFeedById and getDetailUrl started with this fragment. Only a 200 reply
        // is handled; other codes only clear the request flags and the progress.
        isRequesting = false;
        needLoadDetail = false;
        if (commentProgress != null)
            commentProgress.setVisibility(View.GONE);
        Logger.d(TAG, "get feed success: code " + response.getCode());
        if (response.getCode() == 200) {
            // Unless the fetch came from onCreate's preview path, the first feed's user info is
            // cleared before it is shown.
            if (response.getData() != null && !response.getData().isEmpty() && !waitingFeedById) {
                response.getData().get(0).setUserInfo(null);
            }
            waitingFeedById = false;
            handleFeedList(response.getData());
        }
    }

    private void initViews(LayoutInflater inflater) {
        // setupCommentList must run first, because it creates headerFooterAdapter, which
        // inflateFeedHolder and addFooterView use further down.
        commentList = (RecyclerView) rootView.findViewById(R.id.list_comment_onmedia);
        commentList.setLayoutManager(new LinearLayoutManager(appController));
        setupCommentList();

        inputText = (TagsCompletionView) rootView.findViewById(R.id.person_chat_detail_input_text);
        ArrayList<Contact> phonebook = appController.getPhoneBook().getContacts();
        if (phonebook == null)
            phonebook = new ArrayList<>();
        // Suggests phone book contacts for tagging; a null contact list becomes empty.
        mentionAdapter = new BaseTagAdapter(appController, phonebook, inputText);
        inputText.setAdapter(mentionAdapter);
        // A threshold of 0 lets suggestions appear from the first character.
        inputText.setThreshold(0);
        mentionAdapter.setOnChangeItemListener(new BaseTagAdapter.OnChangeItemListener() {
            @Override
            public void onChangeItem(int count) {
                Logger.d(TAG, "onChangeItem: " + count);
                // More than two suggestions cap the dropdown at the max height dimension; fewer
                // let it wrap its content.
                if (count > 2) {
                    int listHeight = resources.getDimensionPixelOffset(R.dimen
                            .max_height_drop_down_tag);
                    inputText.setDropDownHeight(listHeight);
                } else {
                    inputText.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });
        sendButton = (ImageButton) rootView.findViewById(R.id
                .person_chat_detail_send_reeng_text);
        sendButton.setVisibility(View.VISIBLE);
        titleView = (TextView) rootView.findViewById(R.id.ab_title);
        likeButton = (ImageView) rootView.findViewById(R.id.img_like_content_ab);
        likeButton.setVisibility(View.VISIBLE);
        // The extra like and overflow icons in the layout are hidden; the overflow listener set
        // below cannot fire while it is gone.
        ImageView moreButton = (ImageView) rootView.findViewById(R.id.img_like_content);
        moreButton.setVisibility(View.GONE);
        ImageView overflow = (ImageView) rootView.findViewById(R.id.img_over_flow);
        overflow.setVisibility(View.GONE);
        commentProgress = (ProgressLoading) rootView.findViewById(R.id.progress_comment);
        // The big progress stays visible until the first comment request finishes or is skipped.
        commentProgress.setVisibility(View.VISIBLE);
        inputText.setHint(R.string.onmedia_hint_enter_comment);
        ImageView closeButton = (ImageView) rootView.findViewById(R.id.ab_close);
        // The footer holds the load-more loader and the no-comments text that loadComments and
        // onCommentsLoaded toggle.
        View footer = inflater.inflate(R.layout.item_onmedia_loading_footer, listContainer, false);
        loadMoreLayout = footer.findViewById(R.id.load_more_layout);
        noCommentView = (TextView) footer.findViewById(R.id.layout_no_comment);
        noCommentView.setVisibility(View.GONE);
        notFoundView = rootView.findViewById(R.id.ll_content_not_found);
        notFoundView.setVisibility(View.GONE);
        rootView.findViewById(R.id.tvw_back_to_previous).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        View layoutMedia = rootView.findViewById(R.id.layout_media);
        mediaPlayButton = (ImageView) rootView.findViewById(R.id.media_play);
        mediaDuration = (TextView) rootView.findViewById(R.id.media_duration);
        mediaLoading = (ProgressLoading) rootView.findViewById(R.id.media_loading);
        mediaBuffer = (SeekBar) rootView.findViewById(R.id.media_buffer);
        mediaBuffer.setPadding(0, 0, 0, 0);
        ImageView mediaClose = (ImageView) rootView.findViewById(R.id.media_close);
        TextView mediaName = (TextView) rootView.findViewById(R.id.media_name);
        CircleImageView mediaThumb = (CircleImageView) rootView.findViewById(R.id.media_thumb);
        // The player bar shows only for audio feeds opened with isPlaySong; album items get a
        // browser-title prefix, others a song and singer line.
        if (feedModel != null && feedModel.getFeedContent() != null && isPlaySong) {
            if (FeedContentUtils.isAudioMedia(feedModel)) {
                layoutMedia.setVisibility(View.VISIBLE);
                // Tells the player whether an album is showing.
                appController.getMusicPlayer().setShowing("album".equals
                        (feedModel.getFeedContent().getItemType()));
                if (feedModel.getFeedContent().getItemType().equals("album")) {
                    mediaName.setText(resources.getString(R.string.browser_title) + ": " +
                            feedModel.getFeedContent().getItemName());
                } else {
                    String songName = feedModel.getFeedContent().getItemName();
                    String singer = feedModel.getFeedContent().getSinger();
                    mediaName.setText(TextHelper.fromHtml(String.format(resources.getString
                            (R.string.media_title), songName, singer)));
                }
                mediaName.setSelected(true);
                appController.getAvatarLoader().setOnMediaAvatar(mediaThumb, feedModel
                        .getFeedContent().getImageUrl());
                // Repeat and shuffle modes are both set to 0, and the bar starts from the player's
                // current state.
                appController.getMusicPlayer().setRepeatMode(0);
                appController.getMusicPlayer().setShuffleMode(0);
                int state = appController.getMusicPlayer().getPlayState();
                updateMediaState(state);
            } else {
                layoutMedia.setVisibility(View.GONE);
            }
        } else {
            layoutMedia.setVisibility(View.GONE);
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anonymous users are sent to login instead of sending.
                if (appController.getAccountManager().isAnonymous()) {
                    activity.requireLoginDefault();
                } else {
                    sendComment();
                    activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_comment));
                }
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appController.getAccountManager().isAnonymous()) {
                    activity.requireLoginDefault();
                } else {
                    // The like tap is logged even when no feed is loaded yet.
                    if (feedModel != null) {
                        toggleLike(feedModel);
                    }
                    activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_like));
                }
            }
        });
        overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFeedOptions();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the likes title opens the list of likers.
                onLikeListClicked();
            }
        });

        // Must run after feedModel is known from onCreate. In preview mode it also adds the header
        // before the footer is attached.
        inflateFeedHolder();
        headerFooterAdapter.addFooterView(footer);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        // Placeholder title until the first comment page rebuilds it from the likes.
        titleView.setText(resources.getString(R.string.onmedia_fisrt_like));
        mediaBuffer.setOnSeekBarChangeListener(this);
        mediaPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appController.getMusicPlayer().toggleMusic();
            }
        });
        mediaClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the bar stops music and leaves the screen.
                appController.getMusicPlayer().closeMusic();
                activity.onBackPressed();
            }
        });
        // The send icon starts gray and turns to the app color while the input has text.
        sendButton.setColorFilter(ContextCompat.getColor(activity, R.color.gray));
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence.toString()))
                    sendButton.setColorFilter(ContextCompat.getColor(activity, R.color
                            .bg_mocha));
                else
                    sendButton.setColorFilter(ContextCompat.getColor(activity, R.color.gray));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Requests the first page at the end of view setup. With no feed yet this only shows the
        // empty-comments footer, and handleFeedList loads the page later.
        loadComments(feedData, "");
    }

}
