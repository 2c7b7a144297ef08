/*
 * Shows a paged social feed in a RecyclerView whose header holds posting shortcuts and whose
 * footer holds a loading row. Pages come from WSOnMedia, and a locally cached list is shown
 * instead in the offline and failure cases that loadFeed spells out. The list sits in a ViewStub
 * that is inflated on demand: from onCreateView for ModuleActivity hosts, or from
 * setUserVisibleHint once the tab is shown. loadInitialData then requests the counters and the
 * first page. Feed lists are held by the application's FeedManager, and after changing them the
 * fragment pushes the list into FeedAdapter and redraws it. Menu and dialog choices come back
 * through onViewItemAction as integer ids.
 */
package app.onmedia.hot;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.AvatarLoader;
import app.call.FeedManager;
import app.call.PresenceSubscriptionManager;
import app.database.dao.ChannelDao;
import app.network.xmpp.XmppManager;
import app.listener.FeedActionCallback;
import app.listener.FeedModelListener;
import app.listener.FeedStateListener;
import app.listener.LoadDataListener;
import app.listener.OnViewObjectListener;
import app.listener.TabListener;
import c.g.b.menu.AppEventHelper;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import home.ui.BaseFragment2;
import app.player.MusicPlayer;
import app.tabvideo.bridge.ShareHelper;
import app.tabvideo.listener.TabVideoEventDispatcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.adapter.onmedia.FeedAdapter;
import com.jalrolix.mocha.adapter.onmedia.SuggestFriendAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.QuickNewsOnMedia;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.FeedContentUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.ContactManager;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.SwipyRefresh.SwipyRefreshLayout;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;
import com.jalrolix.mocha.ui.tabvideo.listener.ChannelChangeListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements several listener interfaces so the feed adapter, dialogs, data managers, music player
 * and tab-video dispatcher can call back into this one object. The registrations happen in
 * onCreateView, onStart and onResume, and are undone in onDestroyView, onStop and onPause.
 */
public class OnMediaHotFragment extends BaseFragment2 implements FeedActionCallback, OnViewObjectListener,
        FeedStateListener, LoadDataListener, TabListener,
        TagMocha.OnClickTag, FeedManager.PositionListener,
        MusicPlayer.PlayerListener,
        ChannelChangeListener {
    private static final String TAG = OnMediaHotFragment.class.getSimpleName();


    /**
     * Footer row holding the loading indicator. loadFeed shows it for refresh and paging requests.
     * It is hidden by onFeedDataLoaded, by the error callback, or when pull-to-refresh fires while
     * a load is already running.
     */
    private LinearLayout loadMoreLayout;

    /**
     * String resource ids set in onCreate and passed as category and action with every logSelect
     * analytics call in this fragment.
     */
    private int gaCategory;
    private int gaAction;
    private View rootView;
    private LinearLayout newFeedLayout;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView feedRecyclerView;
    /**
     * True from the moment loadFeed sends a request until either Volley callback clears it.
     * Pull-to-refresh, onListScrolled and loadMore check it, so scrolling and refreshing don't
     * start a second request while one is running.
     */
    private boolean isLoading = false;
    /**
     * Set by onFeedDataLoaded when a page comes back empty, and cleared when a page has feeds.
     * While it is set, scrolling to the end no longer requests further pages.
     */
    private boolean noMoreFeed = false;
    /**
     * Taken from the application in onAttach. Its feed list is the one the adapter is refilled
     * from after changes made here, and getLastRowId reads its tail as the paging cursor.
     */
    private FeedManager feedDataManager;
    private FeedAdapter feedAdapter;
    private WSOnMedia wsOnMedia;
    private FeedContent feedContent;
    private BaseHelper feedActionHelper;
    /**
     * Mirrors the last setUserVisibleHint value but is also cleared in onPause and onStop.
     * onTabSelected and onLoadDataComplete act only while it is true.
     */
    private boolean isVisibleToUser = false;
    /**
     * The host context, cast in onAttach; attaching to a context that does not implement
     * FeedModelListener throws ClassCastException. It is passed on for feed processing and media
     * clicks.
     */
    private FeedModelListener connectionListener;
    /**
     * Set to this fragment in onCreate and forwarded to BaseHelper with media clicks.
     */
    private OnViewObjectListener feedListener;
    /**
     * Wraps feedAdapter and is the adapter actually set on the RecyclerView. It places headerView
     * before the feed rows and footerView after them, so RecyclerView positions include these
     * extra rows.
     */
    private HeaderFooterAdapter headerFooterAdapter;
    private View headerView, footerView;
    private View pictureButton;
    private View emotionButton;
    private TextView writeStatusView;
    private RoundedImageView avatarView;
    private TextView avatarNameView;
    private View avatarWriteStatusLayout;
    /**
     * Loading view from the stub. It is hidden when a response arrives, when the device is
     * offline, or when cached feeds are shown.
     */
    private View progressView;
    /**
     * When true, onFeedUpdate merges new feeds at once instead of showing the new-feed button.
     */
    private boolean showUpdateDirectly = true;
    private ApplicationController appController;
    private BaseSlidingFragmentActivity activity;
    /**
     * Together with pendingMessage, makes onResume show the metadata failure dialog; the flag is
     * cleared once the dialog is shown.
     */
    private boolean pendingShowMessage = false;
    /**
     * Gate for OnClickUser. onResume sets it to true, and each user click flips it, so a profile
     * opens only on clicks that find it true. After a resume, clicks one, three and five open a
     * profile, while clicks two and four do nothing.
     */
    private boolean clickedOnce = false;
    /**
     * When true, onCreateView inflates the list and starts loading at once. onAttach sets it for
     * ModuleActivity hosts. setUserVisibleHint sets it when the tab turns visible before any view
     * exists and the host is null or a HomeActivity.
     */
    private boolean isModuleHost = false;
    private TextView titleView;
    private ImageView backButton;
    private View headerController;
    /**
     * Read from preferences in onCreateView with -2 as the default; in this class it is only
     * written to the log.
     */
    private long clickToPasteTime;
    private RecyclerView suggestRecyclerView;
    private SuggestFriendAdapter suggestFriendAdapter;
    private Resources resources;
    private View discoverLayout;
    private View discoverNumberView;
    private TextView friendNumberView;
    /**
     * Private preferences opened in onAttach. onCreate reads, and loadFirstFeed writes, the
     * last-shown time under PREF_ONMEDIA_LAST_TIME_SHOW_HOROSCOPE; onCreateView reads
     * CLICK_TO_PASTE_LINK.
     */
    private SharedPreferences prefs;
    private View fakeMarginBottomView;
    /**
     * Current account, captured once in onAttach. shareNow uses its msisdn and name as the author
     * of the locally inserted share entry.
     */
    private UserInfo2 userAccount;
    /**
     * Handed to showMetadataFailDialog as the payload when onResume finds a pending message.
     */
    private String pendingMessage;
    /**
     * Computed in onCreate: true when TimeHelper.isToday says the stored last-shown time is not
     * today. loadFirstFeed uses it to request type 1 once and then clears it.
     */
    private boolean firstShowHoroscope;
    /**
     * Created in onAttach and set to null in onDetach. loadFeedFromCache returns early once it is
     * null, so no delayed cache load is queued after detach. loadFeed also posts the footer
     * display through it.
     */
    private Handler handler;
    /**
     * Friend icon in the top bar, found by bindHeaderViews and hidden in onCreateView for
     * anonymous logins.
     */
    ImageView friendIconView;

    /**
     * Builds a two-button ConfirmDialog with no title whose payload is the given URL; onResume
     * calls it when a pending message is set.
     */
    private void showMetadataFailDialog(String metadataUrl) {
        ConfirmDialog dialog = new ConfirmDialog(activity, true);
        dialog.setTitle(null);
        dialog.setMessage(resources.getString(R.string.onmedia_get_metadata_fail));
        dialog.setNegativeText(resources.getString(R.string.cancel));
        dialog.setPositiveText(resources.getString(R.string.ok));
        dialog.setPayload(metadataUrl);
        dialog.setPositiveListener(new ResultCallback2<Object>() {
            @Override
            public void onResult(Object result) {

            }
        });
        dialog.show();
    }

    /**
     * Fetches suggested friends and, when the list is not empty, wraps them in a synthetic feed of
     * item type make_friend, with the title as its status. That feed is inserted at index 1, just
     * below the first feed, and the list scrolls to the top. Nothing is requested when offline or
     * when the account is not valid. The only caller is the first-page branch of onFeedDataLoaded,
     * which stores a non-empty list first, so index 1 is within bounds.
     */
    private void loadSuggestFriends(int type) {
        if (NetworkUtils.isConnected(activity) && appController.getAccountManager().isValidAccount()) {
            wsOnMedia.getListSuggestFriend(new FeedModelListener.UserFetchCallback() {
                @Override
                public void onUserFetchSuccess(ArrayList<UserInfo> response, final String title) {
                    // An empty result leaves the list untouched; the title is logged either way.
                    if (!response.isEmpty()) {
                        FeedModelOnMedia suggestFriendsFeed = new FeedModelOnMedia();
                        FeedContent feedContent = new FeedContent();
                        feedContent.setItemType("make_friend");
                        suggestFriendsFeed.setFeedContent(feedContent);
                        suggestFriendsFeed.setListSuggestFriend(response);
                        suggestFriendsFeed.setUserStatus(title);
                        feedDataManager.getFeeds().add(1, suggestFriendsFeed);
                        feedAdapter.setFeeds(feedDataManager.getFeeds());
                        feedAdapter.notifyDataSetChanged();
                        scrollToTop();
                    }
                    Logger.debug(TAG, "title: " + title);
                }

                @Override
                public void onUserFetchError(int errorCode, String desc) {
                    Logger.error(TAG, "onError getListSuggestFriend: " + errorCode + " des: " + desc);
                }
            }, type);
        }
    }

    /**
     * Treats the player as active only when it exists, is showing and is playing, and passes that
     * single flag to updateMusicView. Called on load, when a song starts and when the player
     * closes.
     */
    private void refreshPlayingState() {
        if (appController.getMusicPlayer() != null && appController.getMusicPlayer().isShowing() && appController.getMusicPlayer().isPlaying()) {
            updateMusicView(true);
        } else {
            updateMusicView(false);
        }
    }

    private void updateMusicView(boolean playing) {

    }

    /**
     * Returns the row id of the last feed, which loadMore sends as the paging cursor, or an empty
     * string when there are no feeds. loadFeed and onFeedDataLoaded treat an empty cursor as a
     * first-page request. With feeds A, B and C, the next page is requested after C's row id.
     */
    private String getLastRowId() {
        if (feedDataManager.getFeeds() == null || feedDataManager.getFeeds().isEmpty())
            return "";
        return feedDataManager.getFeeds().get(feedDataManager.getFeeds().size() - 1).getBase64RowId();
    }

    /**
     * Asks the server for notification counts. Only when the JSON has code 200 does it pass number
     * to feedDataManager.setPosition and show or hide the friend-request badge from
     * number_req_friend. For code 200, number 3 and number_req_friend 12, the position becomes 3
     * and the badge shows TextHelper.formatNumber(12). A missing number field throws inside the
     * try before the badge is touched. Parse errors and network errors are only logged.
     */
    private void loadNotifyCount() {
        wsOnMedia.getNumberNotify(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(TAG, "getNumberNotify: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                        int number = jsonObject.getInt("number");
                        feedDataManager.setPosition(number);
                        // optInt yields 0 when the key is missing, which hides the badge.
                        int numberDiscover = jsonObject.optInt("number_req_friend");
                        if (numberDiscover == 0) {
                            discoverNumberView.setVisibility(View.GONE);
                        } else {
                            discoverNumberView.setVisibility(View.VISIBLE);
                            friendNumberView.setText(TextHelper.formatNumber(numberDiscover));
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "error: " + error.toString());
            }
        });
    }

    private void refreshCounters() {
    }

    /**
     * Runs once per view. A ViewStub can be inflated only once, so viewInflated guards repeat
     * calls and is set only after every view and listener is ready.
     */
    @SuppressLint("InflateParams")
    private void inflateFeedViews() {
        if (viewInflated) return;
        Logger.debug(TAG, "initViewStub");
        View view = viewStub.inflate();
        feedRecyclerView = (RecyclerView) view.findViewById(R.id.list_feed_onmedia);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.onmedia_swipy_layout);
        progressView = view.findViewById(R.id.layout_progress_onmedia);
        newFeedLayout = (LinearLayout) view.findViewById(R.id.layout_new_feed);
        initBaseView(null, null, view);
        // init footerview
        footerView = LayoutInflater.from(activity).inflate(R.layout.item_onmedia_loading_footer, parentContainer, false);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.layout_loadmore);
        loadMoreLayout.setVisibility(View.GONE);
        // init headerview
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_hot_onmedia, null);
        avatarWriteStatusLayout = headerView.findViewById(R.id.layout_avatar_write_status);
        writeStatusView = (TextView) headerView.findViewById(R.id.tvw_write_status);
        pictureButton = headerView.findViewById(R.id.llPostPicture);
        emotionButton = headerView.findViewById(R.id.llEmotion);
        avatarView = (RoundedImageView) headerView.findViewById(R.id.img_onmedia_avatar_header);
        avatarNameView = (TextView) headerView.findViewById(R.id.tvw_onmedia_avatar_header);
        fakeMarginBottomView = headerView.findViewById(R.id.view_fake_margin_bottom);
        AnimationUtils.loadAnimation(appController, R.anim.appear_view);
        // Horizontal list for friend suggestions. It and the spacer view start hidden, and its
        // adapter starts with an empty list.
        suggestRecyclerView = (RecyclerView) headerView.findViewById(R.id.recyclerview_sieuhai);
        suggestRecyclerView.setLayoutManager(new LinearLayoutManager(appController, LinearLayoutManager.HORIZONTAL, false));
        suggestRecyclerView.setVisibility(View.GONE);
        fakeMarginBottomView.setVisibility(View.GONE);
        suggestFriendAdapter = new SuggestFriendAdapter(activity, new ArrayList<>());
        suggestRecyclerView.setAdapter(suggestFriendAdapter);

        // The feed adapter starts empty and receives this fragment for both of its listener
        // parameters. Rows appear only after the first setFeeds and notifyDataSetChanged.
        feedAdapter = new FeedAdapter(appController, new ArrayList<>(), this, this);
        feedAdapter.setActivity(activity);
        feedRecyclerView.setLayoutManager(new LinearLayoutManager(feedRecyclerView.getContext()));
        // With no item animator, the notifyDataSetChanged calls used throughout this class redraw
        // rows without change animations.
        feedRecyclerView.setItemAnimator(null);
        headerFooterAdapter = new HeaderFooterAdapter(feedAdapter);
        feedRecyclerView.setAdapter(headerFooterAdapter);
        headerFooterAdapter.addFooterView(footerView);
        headerFooterAdapter.addHeaderView(headerView);
        // Uses views from both this stub and bindHeaderViews, such as the discover layout, so it
        // can only run after onCreateView has bound the header views.
        bindListeners();
        viewInflated = true;
    }

    /**
     * Loads the first page with an empty cursor and fromCache true, so being offline or a failed
     * request shows the cached list instead. When onCreate found the stored time is not today, the
     * first call sends type 1 and stores the current time; every later call in this instance sends
     * type 0.
     */
    private void loadFirstFeed() {
        if (firstShowHoroscope) {
            firstShowHoroscope = false;
            // apply writes in the background, but the in-memory flag is already cleared, so this
            // instance does not send type 1 again.
            prefs.edit().putLong("PREF_ONMEDIA_LAST_TIME_SHOW_HOROSCOPE", System.currentTimeMillis()).apply();
            Logger.debug(TAG, "---------------loadDataFeed: isFirstShowHoroscopeOnDay " + firstShowHoroscope);
            loadFeed("", 1, true);
        } else {
            loadFeed("", 0, true);
        }
    }

    /**
     * Waits 300 ms on the handler, then reads the cache from the feed manager. Only if the cache
     * holds feeds does it hide the progress view and show them. The cached list goes to the
     * adapter only; feedDataManager.setFeeds is not called here. With an empty or missing cache
     * the screen stays as it was.
     */
    private void loadFeedFromCache() {
        if (handler == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<FeedModelOnMedia> cacheFeeds = feedDataManager.loadFeedsCache();
                if (cacheFeeds != null && !cacheFeeds.isEmpty()) {
                    Logger.debug(TAG, "loadDataFeed from PREF");
                    progressView.setVisibility(View.GONE);
                    feedAdapter.setFeeds(cacheFeeds);
                    feedAdapter.notifyDataSetChanged();

                }
            }
        }, 300);
    }

    /**
     * Does nothing until the list is inflated. The notify count and first feed are posted 100 ms
     * later through the list view, so they run after the current UI pass. The first feed and
     * avatar load only when the app data is ready. onLoadDataComplete also calls loadFirstFeed while the
     * tab is visible.
     */
    private void loadInitialData() {
        if (!viewInflated) return;
            feedRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OnMediaHotFragment.this.loadNotifyCount();
                }
            }, 100);

            if (appController.isDataReady()) {
                Logger.debug(TAG, "load on create");
                feedRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFirstFeed();
                    }
                }, 100);
                AvatarLoader avatarLoader = appController.getAvatarLoader();
                avatarLoader.setHomeMenuAvatarWithFile(avatarView, avatarNameView, avatarNameView
                        , appController.getAccountManager().getCurrentAccount(), null);
            }
            // Syncs the music indicator with the player each time initial data is loaded.
            refreshCounters();
            refreshPlayingState();
    }

    /**
     * Delivered on the main thread by EventBus. The fragment is registered only between onStart
     * and onStop, so events posted outside that window don't reach it. Only events built with true
     * scroll the list, and scrollListToTop does nothing before the list exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScrollToTopEvent event) {
        if (event.scrollToTop) {
            scrollListToTop();
        }
    }

    /**
     * Asks the server, through a fresh WSOnMedia, to reset the friend-request notification, using
     * an empty first argument and the req_friend type. The reply and any error are only logged.
     * The discover click hides the badge before calling this, so the badge disappears whatever the
     * server answers.
     */
    private void resetFriendNotify() {
        new WSOnMedia(appController).resetNotify("", "req_friend", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(TAG, "resetNotifySuggestFriend response: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(TAG, "err: " + error.toString());
            }
        });
    }

    /**
     * Smooth-scrolls to position 0 without a null check, so its callers here run only once the
     * list is inflated. scrollListToTop is the null-safe form used by the event handler and back
     * handling.
     */
    private void scrollToTop() {
        feedRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Wires the click, refresh and scroll listeners. It touches views from the stub and from
     * bindHeaderViews, so it must run after both, which inflateFeedViews ensures by calling it
     * last.
     */
    private void bindListeners() {
        newFeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click handlers already run on the UI thread, so runOnUiThread runs the block
                // immediately.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the shown list with the manager's merged list, redraws, hides
                        // the button and scrolls up. Presence feeds are cleared only after the
                        // merged list has been taken, the same order updateFeedFromTop uses.
                        feedDataManager.setFeeds(feedDataManager.getMergedFeeds());
                        feedAdapter.setFeeds(feedDataManager.getFeeds());
                        feedAdapter.notifyDataSetChanged();
                        hideNewFeedButton(true);
                        scrollToTop();
                        feedDataManager.clearPresenceFeeds();
                        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_new_stories));
                    }
                });
            }
        });

        // config refresh layout
        refreshLayout.setOnRefreshListener(direction -> {
            if (isLoading) {
                Logger.debug(TAG, "isloading....");
                loadMoreLayout.setVisibility(View.GONE);
            } else {
                Logger.debug(TAG, "loaddata onRefresh");
                loadFeed("", 0, false);
            }
        });

        // Only onScrolled does work, passing the vertical delta on to onListScrolled. The listener
        // is wrapped by the application's createListScrollListener before being added.
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onListScrolled(dy);
            }
        };
        feedRecyclerView.addOnScrollListener(appController.createListScrollListener(scrollListener));

        // The header, the write-status text and the emotion button all open OnMediaActivityNew
        // with type_fragment 10; the picture button adds action_type 1.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appController, OnMediaActivityNew.class);
                intent.putExtra("type_fragment", 10);
                activity.startActivity(intent);
            }
        });
        writeStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appController, OnMediaActivityNew.class);
                intent.putExtra("type_fragment", 10);
                activity.startActivity(intent);
            }
        });
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appController, OnMediaActivityNew.class);
                intent.putExtra("type_fragment", 10);
                intent.putExtra("action_type", 1);
                activity.startActivity(intent);
            }
        });
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appController, OnMediaActivityNew.class);
                intent.putExtra("type_fragment", 10);
                activity.startActivity(intent);
            }
        });
        avatarWriteStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openProfile(activity);
            }
        });
        // Hides the friend-request badge locally, asks the server to reset that count, and opens
        // the contact list with 4 as its argument.
        discoverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discoverNumberView.setVisibility(View.GONE);
                resetFriendNotify();
                ActivityNavigator.openContactList(activity, 4);
            }
        });
    }

    /**
     * Logs a DELETE action for the feed's row id. When offline it shows a toast and stops. A row
     * id that is empty, [] or the text null gets the error toast and nothing is sent, which covers
     * share entries whose id shareNow cleared. Otherwise the request is sent and the row is
     * removed at once, without waiting for the reply. A network error then shows the error toast,
     * a non-200 reply is only logged, and in both cases the row stays removed locally.
     */
    private void deleteFeed(final FeedModelOnMedia feedModel) {
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        Logger.debug(TAG, "rowID: " + feedModel.getBase64RowId());
        // post log deleted feed
        // if rowId == null or "" or []
        if (TextUtils.isEmpty(feedModel.getBase64RowId()) || "[]".equals(feedModel.getBase64RowId()) || "null".equals(feedModel.getBase64RowId()))
            activity.showToastRes(R.string.e601_error_but_undefined);
        else {
            wsOnMedia.logAppV6(feedModel.getFeedContent().getUrl(), "", feedModel.getFeedContent(), FeedModelOnMedia.ActionLogApp.DELETE, "", feedModel.getBase64RowId(), "", null, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.debug(TAG, "DeleteFeed: on response: " + response);
                    try {
                        JSONObject jobject = new JSONObject(response);
                        // A missing code, or any code other than 200, is thrown into the catch
                        // below, where it is only logged.
                        if (!jobject.has("code")) {
                            throw new Exception();
                        } else {
                            int code = jobject.optInt("code", 0);
                            if (code != 200) {
                                throw new Exception();
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "Exception", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }
            });
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // List.remove(Object) drops the first element equal to this feed; the adapter
                    // is then refilled from the same list.
                    feedDataManager.getFeeds().remove(feedModel);
                    feedAdapter.setFeeds(feedDataManager.getFeeds());
                    feedAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 209 matches the case in onViewItemAction that calls deleteFeed with the feed as entry.
     */
    private void confirmDeleteFeed(final FeedModelOnMedia feed) {
        String ok = resources.getString(R.string.ok);
        String cancel = resources.getString(R.string.cancel);
        String tittle = resources.getString(R.string.delete);
        String content = resources.getString(R.string.onmedia_message_delete);
        DialogHelper.getInstance().showConfirmDialog(activity, tittle, content, ok, cancel, this,
                feed, 209);
    }

    /**
     * 207 matches the case in onViewItemAction that calls unfollowAndDelete.
     */
    private void confirmUnfollow(final FeedModelOnMedia feedModel) {
        String ok = resources.getString(R.string.ok);
        String cancel = resources.getString(R.string.cancel);
        String unfollow = resources.getString(R.string.onmedia_setting_unfollow_text1);
        String content = resources.getString(R.string.onmedia_message_unfollow);
        DialogHelper.getInstance().showConfirmDialog(activity, unfollow, content, ok, cancel, this,
                feedModel, 207);
    }

    /**
     * 208 matches the case in onViewItemAction that calls reportViolation.
     */
    private void confirmReportFeed(final FeedModelOnMedia feedModel) {
        String ok = resources.getString(R.string.ok);
        String cancel = resources.getString(R.string.cancel);
        String tittle = resources.getString(R.string.onmedia_setting_report);
        String content = resources.getString(R.string.onmedia_message_report);
        DialogHelper.getInstance().showConfirmDialog(activity, tittle, content, ok, cancel, this,
                feedModel, 208);
    }

    /**
     * Feeds without a row id get the error toast. Otherwise it opens the status editor preloaded
     * with the feed's content, current status and row id, passing true where writeStatus passes
     * false.
     */
    private void editFeed(final FeedModelOnMedia feedModel) {
        if (TextUtils.isEmpty(feedModel.getBase64RowId())) {
            activity.showToastRes(R.string.e601_error_but_undefined);
        } else
            feedActionHelper.openWriteStatus(activity, feedModel.getFeedContent(), feedModel.getUserStatus(),
                    feedModel.getBase64RowId(), true, FeedModelOnMedia.ActionFrom.onmedia);
    }

    /**
     * Sends unfollowOfficialAndDelete with the feed author's msisdn and the row id, so
     * getUserInfo() must be non-null. Only a reply with code 200 shows the success toast and
     * removes the row locally. A missing code, another code, a parse error or a network error
     * shows the error toast and leaves the list unchanged.
     */
    private void unfollowAndDelete(FeedModelOnMedia feedModel) {
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        wsOnMedia.unfollowOfficialAndDelete(feedModel.getUserInfo().getMsisdn(), feedModel.getBase64RowId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobject = new JSONObject(response);
                    if (!jobject.has("code")) {
                        throw new Exception();
                    } else {
                        int code = jobject.optInt("code", 0);
                        if (code != 200) {
                            throw new Exception();
                        }
                        activity.showToastRes(R.string.onmedia_unfollow_success);
                        feedDataManager.getFeeds().remove(feedModel);
                        feedAdapter.setFeeds(feedDataManager.getFeeds());
                        feedAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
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

    /**
     * Reports the feed through WSOnMedia. Only a reply with code 200 shows the success toast;
     * every other outcome shows the error toast. The list is never changed here.
     */
    private void reportViolation(FeedModelOnMedia feedModel) {
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        wsOnMedia.reportViolation(feedModel, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobject = new JSONObject(response);
                    if (!jobject.has("code")) {
                        throw new Exception();
                    } else {
                        int code = jobject.optInt("code", 0);
                        if (code != 200) {
                            throw new Exception();
                        }
                        activity.showToastRes(R.string.onmedia_action_success);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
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

    /**
     * Opens BaseHelper's feed options for this feed with this fragment as the callback; no dialog
     * is built in this method.
     */
    private void confirmHideFeed(FeedModelOnMedia feedModel) {
        feedActionHelper.showFeedOptions(feedModel, this);
    }

    /**
     * Acts only when the button is GONE, so an INVISIBLE button is left as it is.
     */
    private void showNewFeedButton() {
        if (newFeedLayout.getVisibility() == View.GONE) {
            newFeedLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideNewFeedButton(boolean checkAgain) {
        if (newFeedLayout.getVisibility() == View.VISIBLE) {
            newFeedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shares an item to the user's feed; an already shared item, or being offline, only shows a
     * toast. On a 200 reply, the entry to show is an existing feed with the same URL, taken out of
     * the list, or a new unliked feed carrying the original content. It is then marked shared and
     * gets one more share, an empty status, the current account as author, the current time and
     * the SHARE action. It goes to the top of the list and into the manager's post feeds. Example:
     * a share count of 4 becomes 5.
     */
    private void shareNow(FeedModelOnMedia originFeed) {
        if (originFeed.getIsShare() == 1) {
            activity.showToastRes(R.string.onmedia_already_shared);
            return;
        }
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        final String url = originFeed.getFeedContent().getUrl();
        wsOnMedia.logAppV6(url, "", originFeed.getFeedContent(), FeedModelOnMedia.ActionLogApp.SHARE, "", originFeed.getBase64RowId(), "", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(TAG, "handleShareNow: onresponse: " + response);
                try {
                    JSONObject jObject = new JSONObject(response);
                    if (!jObject.has("code")) {
                        activity.showToastRes(R.string.e601_error_but_undefined);
                    } else {
                        if (jObject.getInt("code") == 200) {
                            activity.showToastRes(R.string.onmedia_share_success);
                            FeedModelOnMedia targetFeed;
                            FeedModelOnMedia myFeed = feedDataManager.findFeedByUrl(url);
                            if (myFeed != null) {
                                // đã có trong bài đăng chia sẻ, ko addd sharefeed vào
                                targetFeed = myFeed;
                                feedDataManager.getFeeds().remove(myFeed);
                            } else {
                                targetFeed = new FeedModelOnMedia();
                                targetFeed.setFeedContent(originFeed.getFeedContent());
                                targetFeed.setIsLike(0);
                            }
                            targetFeed.setIsShare(1);
                            long feed_total_share = targetFeed.getFeedContent().getCountShare();
                            targetFeed.getFeedContent().setCountShare(feed_total_share + 1);
                            targetFeed.setUserStatus("");
                            targetFeed.setUserInfo(new UserInfo(userAccount.getMsisdn(), userAccount.getName()));
                            targetFeed.setTimeStamp(System.currentTimeMillis());
                            targetFeed.setTimeServer(System.currentTimeMillis());
                            targetFeed.setActionType(FeedModelOnMedia.ActionLogApp.SHARE);
                            // With the row id cleared, deleteFeed and editFeed refuse this entry
                            // with the error toast.
                            targetFeed.setBase64RowId("");
                            feedDataManager.getFeeds().add(0, targetFeed);
                            feedAdapter.setFeeds(feedDataManager.getFeeds());
                            feedAdapter.notifyDataSetChanged();
                            feedDataManager.getPostFeeds().add(targetFeed);
                        } else {
                            activity.showToastRes(R.string.e601_error_but_undefined);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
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

    /**
     * Updates the like state locally. Liking sets isLike to 1 and adds one to the like count;
     * unliking sets it to 0 and subtracts one. The whole list is then redrawn. Example: liking a
     * feed with 10 likes shows 11.
     */
    private void updateLikeState(FeedModelOnMedia originFeed, boolean isLike) {
        int plus = 0;
        if (isLike) {
            originFeed.setIsLike(1);
            plus = 1;
        } else {
            originFeed.setIsLike(0);
            plus = -1;
        }
        long feed_countLike = originFeed.getFeedContent().getCountLike();
        originFeed.getFeedContent().setCountLike(feed_countLike + plus);
        feedAdapter.setFeeds(feedDataManager.getFeeds());
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the status editor on this feed's content with an empty status and the feed's row id,
     * passing false where editFeed passes true.
     */
    private void writeStatus(FeedModelOnMedia feedModel) {
        feedActionHelper.openWriteStatus(activity, feedModel.getFeedContent(), "", feedModel.getBase64RowId(),
                false, FeedModelOnMedia.ActionFrom.onmedia);
    }

    public static OnMediaHotFragment newInstance() {
        return new OnMediaHotFragment();
    }

    @Override
    protected String getScreenName() {
        return "OnMedia";
    }

    /**
     * Scroll metrics filled by onListScrolled on each downward scroll and read only there.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Tab-video dispatcher from the application. This fragment adds itself in onCreateView and
     * removes itself in onDestroyView.
     */
    private TabVideoEventDispatcher myMusicListener;
    /**
     * Set only at the end of inflateFeedViews and cleared in onDestroyView, so each new view
     * inflates its own stub once. loadInitialData and onFeedUpdate return early while it is false.
     */
    boolean viewInflated = false;
    /**
     * Placeholder found in bindHeaderViews and inflated once by inflateFeedViews.
     */
    private ViewStub viewStub;
    /**
     * Container from onCreateView, used to give the footer its layout params.
     */
    private ViewGroup parentContainer;

    /**
     * Reselecting the tab drops the connection-feed presence subscription if a presence request
     * has been sent.
     */
    @Override
    public void onTabReselected() {
        if (PresenceSubscriptionManager.getInstance(appController).isPresenceSent()) {
            PresenceSubscriptionManager.getInstance(appController).unsubscribeConnectionFeeds();
        }
    }

    /**
     * Re-enables presence only while the fragment is marked visible.
     */
    @Override
    public void onTabSelected() {
        if (isVisibleToUser)
            PresenceSubscriptionManager.getInstance(appController).enablePresence();
    }

    @Override
    public void onTabUnselected() {
    }

    /**
     * Opens a profile for the clicked name, using the first argument as the msisdn and building a
     * user of type 0 with state 1. clickedOnce lets only every other click through, as traced at
     * that field.
     */
    @Override
    public void OnClickUser(String url, String name) {
        if (clickedOnce) {
            clickedOnce = false;
            Logger.debug(TAG, "msisdn: " + url);
            UserInfo userInfo = new UserInfo();
            userInfo.setMsisdn(url);
            userInfo.setName(name);
            userInfo.setUser_type(0);
            userInfo.setStateMocha(1);
            feedActionHelper.openUserProfile(userInfo);
        } else {
            clickedOnce = true;
        }
    }

    /**
     * Registered in onResume and removed in onPause. Runs its work on the UI thread, and loads the
     * first page only while the tab is marked visible.
     */
    @Override
    public void onLoadDataComplete() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "load ondataready");
                if (isVisibleToUser) {
                    loadFirstFeed();

                    refreshCounters();
                }
            }
        });
    }

    /**
     * EventBus message: posting it with true scrolls this list to the top, and with false it is
     * ignored.
     */
    public static class ScrollToTopEvent {
        boolean scrollToTop;

        public ScrollToTopEvent(boolean scrollToTop) {
            this.scrollToTop = scrollToTop;
        }
    }

    /**
     * Shows a one-item context menu with this fragment as the listener; choosing the entry copies
     * the feed's text.
     */
    private void copyText(FeedModelOnMedia feedModel) {
        ArrayList<ListItem> menuList = new ArrayList<>();
        // 226 matches the copy-text case in onViewItemAction.
        menuList.add(new ListItem(resources.getString(R.string.onmedia_copy_text), -1, feedModel, 226));
        if (!menuList.isEmpty())
            DialogHelper.getInstance().showContextMenu(activity, null, menuList, this);
    }

    /**
     * A song starting and the player closing both resync the music indicator through
     * refreshPlayingState.
     */
    @Override
    public void onSongPlaying(MediaModel songModel) {
        Logger.debug(TAG, "onChangeStatePlaying");
        refreshPlayingState();
    }

    @Override
    public void onSongChanged(MediaModel songModel) {

    }

    @Override
    public void onChannelChanged(Channel channel) {
    }

    @Override
    public void onSongLoaded(MediaModel songModel) {

    }

    @Override
    public void onPreparing(MediaModel songModel) {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onDataLoading() {
    }

    @Override
    public void onLoadFailed(String desc) {

    }

    /** A channel was followed elsewhere (TabVideoListenerHub.onChannelFollowed). */
    @Override
    public void onChannelAdded(Channel channel) {
        onChannelFollowChanged(channel);
    }

    /** A channel was unfollowed elsewhere (TabVideoListenerHub.onChannelUnfollowed). */
    @Override
    public void onChannelRemoved(Channel channel) {
        onChannelFollowChanged(channel);
    }

    @Override
    public void onBufferProgress(int percent) {

    }

    @Override
    public void onBufferingChanged(int percent) {

    }

    @Override
    public void onRepeatChanged(int repeatMode) {

    }

    @Override
    public void onProgress(int current, int duration) {

    }

    @Override
    public void onClosed() {
        Logger.debug(TAG, "onCloseMusic");
        refreshPlayingState();
    }

    /**
     * Copies a channel's follow flag and follower count into every shown feed whose channel id
     * matches. It scans all feed adapter positions and skips items that are not feeds or have no
     * channel id. The adapter redraws once, and only if something matched. A null channel, or a
     * list not yet inflated, does nothing. Example: three feeds from the same channel are all
     * updated, followed by one notifyDataSetChanged.
     */
    public void onChannelFollowChanged(Channel channel) {
        if (channel != null && feedAdapter != null) {
            int itemCount = feedAdapter.getItemCount();
            boolean haveChannel = false;
            for (int i = 0; i < itemCount; i++) {
                Object object = feedAdapter.getItem(i);
                if (object instanceof FeedModelOnMedia) {
                    FeedModelOnMedia feedModelOnMedia = ((FeedModelOnMedia) feedAdapter.getItem(i));
                    FeedContent feedContent = feedModelOnMedia.getFeedContent();
                    if (feedContent != null && feedContent.getChannel() != null && !TextUtils.isEmpty(feedContent.getChannel().getId()) &&
                            feedContent.getChannel().getId().equals(channel.getId())) {
                        feedContent.getChannel().setFollow(channel.isFollow());
                        feedContent.getChannel().setNumFollow(channel.getNumFollow());
                        haveChannel = true;
                    }
                }
            }
            if (haveChannel) {
                feedAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Part of FeedManager.PositionListener: logs the new total and refreshes the counters on the
     * UI thread.
     */
    @Override
    public void onPositionChanged(int totalCurrentPosition) {
        Logger.debug(TAG, "total: " + totalCurrentPosition);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshCounters();
            }
        });
    }

    /**
     * Opens the feed's detail screen through openFeedDetail and logs a comment click.
     */
    @Override
    public void onFeedDelete(final FeedModelOnMedia feedModel) {
        openFeedDetail(feedModel);
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_comment));
    }

    /**
     * Opens BaseHelper's share options for the feed with this fragment as the callback and logs a
     * share click.
     */
    @Override
    public void onFeedSave(FeedModelOnMedia feedModel) {
        feedActionHelper.showShareOptions(feedModel, this);
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_share));
    }

    @Override
    public void onFeedHide(FeedModelOnMedia feedModel) {
        confirmHideFeed(feedModel);
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_option_feed));
    }

    /**
     * Toggles the like on a feed; when offline it only shows a toast. Otherwise the local state
     * flips first, then the manager is handed a LIKE or UNLIKE for the feed's URL and row id.
     * Example: isLike 0 with 7 likes becomes isLike 1 with 8, and the action is LIKE.
     */
    @Override
    public void onFeedReport(final FeedModelOnMedia feedModel) {
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            return;
        }
        boolean isLike = feedModel.getIsLike() == 1;
        FeedModelOnMedia.ActionLogApp action = isLike ? FeedModelOnMedia.ActionLogApp.UNLIKE
                : FeedModelOnMedia.ActionLogApp.LIKE;
        updateLikeState(feedModel, !isLike);
        feedDataManager.addLikeAction(feedModel.getFeedContent().getUrl(), feedModel.getBase64RowId(), action, feedModel.getFeedContent());
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_like));
    }

    /**
     * Feeds that are not null get the copy-text menu.
     */
    @Override
    public void onFeedShare(FeedModelOnMedia feedModel) {
        if (feedModel != null) {
            copyText(feedModel);
        }
    }

    /**
     * Opens the profile of a non-null user; the avatar click is logged even when the user is null.
     */
    @Override
    public void onUserLongClick(UserInfo userInfo) {
        if (userInfo != null) {
            feedActionHelper.openUserProfile(userInfo);
        }
        activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_avatar));
    }

    /**
     * Passes the tapped text to BaseHelper's deep-link handling.
     */
    @Override
    public void onFeedTextLong(FeedModelOnMedia feedModel, String content) {
        Logger.debug(TAG, "onDeepLinkClick: " + content);
        feedActionHelper.handleDeepLink(feedModel, content);
    }

    /**
     * Delegates media clicks to BaseHelper along with both listeners and the analytics ids.
     */
    @Override
    public void onFeedBlock(FeedModelOnMedia feedModel) {
        feedActionHelper.handleClickMedia(feedModel, gaCategory, gaAction, connectionListener, feedListener);
    }

    @Override
    public void onFeedIndexClick(FeedModelOnMedia feedModel, int position) {
        feedActionHelper.handleClickImage(feedModel, position, 0);
    }

    @Override
    public void onFeedViewAction(View view, FeedModelOnMedia feedModel) {
        feedActionHelper.handleClickAction(view, feedModel, gaCategory, gaAction);
    }

    /**
     * userInfo must be non-null. A user flagged isAddFriend gets a chat thread, created if
     * missing, of the stranger kind. Any other user is sent a friend request whose outcome is only
     * logged.
     */
    @Override
    public void onUserClick(UserInfo userInfo) {
        if (userInfo.isAddFriend()) {
            ThreadModel stranger = appController.getSchedulerHelper()
                    .getOrCreateThread(userInfo.getMsisdn(), userInfo.getName(), userInfo.getAvatar(), "mocha_stranger", true);
            ActivityNavigator.openThread(activity, stranger);
        } else {
            ContactManager.getInstance(appController)
                    .requestSocialFriend(userInfo.getMsisdn(), userInfo.getName(), 0, 0, null, new ContactManager.FriendStatusCallback() {
                @Override
                public void onSuccess(int status, String rowId) {
                    Logger.debug(TAG, "add friend status: " + status + " rowId: " + rowId);
                }

                @Override
                public void onError(int errorCode) {
                    Logger.error(TAG, "add friend error: " + errorCode);
                }
            });
        }
    }

    /**
     * Converts the feed's channel into a tab-video Channel and opens it; a null conversion result
     * does nothing.
     */
    @Override
    public void onFeedClick(FeedModelOnMedia feedModel) {
        Channel channel = Channel.convertFromChannelOnMedia(feedModel.getFeedContent().getChannel());
        if (channel == null) return;
        appController.getAppComponent().settings().openChannel(activity, channel);
    }

    @Override
    public void onFeedTextClick(FeedModelOnMedia feedModel, String link) {
        DomainConfig.openUrl(activity, link);
    }

    /**
     * Stores the channel through ChannelDao and records its follow state in analytics. There is no
     * navigation, and a null channel is ignored.
     */
    @Override
    public void onFeedChannelClick(FeedModelOnMedia feedModel, Channel channel) {
        if (channel != null) {
            ChannelDao.getInstance().insertChannel(channel);
            ApplicationController.getInstance().getAppComponent().analytics().setFollowed(channel.getId(), channel.isFollow());
        }
    }

    /**
     * Single dispatcher for menu and dialog choices: menuId picks the action and entry carries the
     * feed. Most cases cast entry to FeedModelOnMedia unchecked, so another type throws
     * ClassCastException; cases 635 and 644 check first and ignore other types. Some actions take
     * two steps: 100 opens the delete dialog, whose confirmation returns here as 209 and calls
     * deleteFeed. Likewise, 205 leads to 207 and 206 leads to 208. Ids not listed fall through to
     * default and do nothing.
     */
    @Override
    public void onViewItemAction(View view, Object entry, int menuId) {
        switch (menuId) {
            case 135: {
                FeedModelOnMedia feedModel = (FeedModelOnMedia) entry;
                feedActionHelper.processFeed(feedModel, connectionListener);
                break;
            }
            case 153:
                FeedContentUtils.openMediaContent((FeedModelOnMedia) entry, activity);
                break;
            case 226: {
                FeedModelOnMedia feedModel = (FeedModelOnMedia) entry;
                // Social items copy the content status with the content's tag list; other items
                // copy the user's status with the feed's tags. Both pass through
                // FeedManager.replaceTagNames before copying.
                String text = "social".equals(feedModel.getFeedContent().getItemType())
                        ? FeedManager.replaceTagNames(feedModel.getFeedContent().getContentStatus(), feedModel.getFeedContent().getContentListTag())
                        : FeedManager.replaceTagNames(feedModel.getUserStatus(), feedModel.getListTag());
                TextHelper.copyToClipboard(activity, text);
                activity.showToastRes(R.string.copy_to_clipboard);
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_opt_copy_text));
                break;
            }
            case 635:
                if (entry instanceof FeedModelOnMedia) {
                    ShareHelper.shareFeedLink(activity, (FeedModelOnMedia) entry);
                }
                break;
            case 644:
                if (entry instanceof FeedModelOnMedia) {
                    ShareHelper.shareFeed(activity, (FeedModelOnMedia) entry);
                }
                break;
            case 192:
                shareNow((FeedModelOnMedia) entry);
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_share_now));
                break;
            case 193:
                writeStatus((FeedModelOnMedia) entry);
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_write_status));
                break;
            case 214: {
                FeedModelOnMedia feedModel = (FeedModelOnMedia) entry;
                // The feed is stored as the manager's current feed before the OnMedia screen
                // opens.
                feedDataManager.setCurrentFeed(feedModel);
                ActivityNavigator.openOnMedia(activity, feedModel.getFeedContent().getUrl(), 8, -1, false);
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_button_now_playing));
                break;
            }
            case 215: {
                FeedModelOnMedia feedModel = (FeedModelOnMedia) entry;
                // openOnMediaLikeShare runs only for a non-empty URL, but the click is logged
                // either way.
                if (!TextUtils.isEmpty(feedModel.getFeedContent().getUrl())) {
                    ActivityNavigator.openOnMediaLikeShare(activity, feedModel.getFeedContent().getUrl(), false);
                }
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_click_list_share));
                break;
            }
            case 100:
                confirmDeleteFeed((FeedModelOnMedia) entry);
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_opt_delete));
                break;
            case 101:
                editFeed((FeedModelOnMedia) entry);
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_opt_edit));
                break;
            case 102: {
                FeedModelOnMedia feedModel = (FeedModelOnMedia) entry;
                // Copies the feed content's link rather than its text.
                TextHelper.copyToClipboard(activity, feedModel.getFeedContent().getLink());
                activity.showToastRes(R.string.copy_to_clipboard);
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_opt_copy));
                break;
            }
            case 205:
                confirmUnfollow((FeedModelOnMedia) entry);
                break;
            case 206:
                confirmReportFeed((FeedModelOnMedia) entry);
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_onmedia_label_opt_report));
                break;
            case 207:
                unfollowAndDelete((FeedModelOnMedia) entry);
                break;
            case 208:
                reportViolation((FeedModelOnMedia) entry);
                break;
            case 209:
                deleteFeed((FeedModelOnMedia) entry);
                break;
            default:
                break;
        }
    }


    /**
     * Logs a social_click event when the host is not a HomeActivity.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!(activity instanceof HomeActivity))
            AppEventHelper.logEvent(appController, "social_click", null);
    }

    /**
     * Used by onFeedDelete; the last argument comes from feedDataManager.isFeedOfMine.
     */
    public void openFeedDetail(FeedModelOnMedia feedModelOnMedia) {
        boolean isOriginal = feedDataManager.isFeedOfMine(feedModelOnMedia);
        ActivityNavigator.openOnMedia(activity, feedModelOnMedia.getFeedContent().getUrl(), 9, 0, isOriginal);
    }

    /**
     * Null-safe scroll used by the EventBus handler and consumeBack, which can run before the list
     * exists.
     */
    public void scrollListToTop() {
        if (feedRecyclerView != null) {
            feedRecyclerView.smoothScrollToPosition(0);
        }
    }

    /** Back first brings a scrolled-down feed to its top (OnMediaActivityNew.onBackPressed). */
    public boolean isBackConsumed() {
        // canScrollVertically(-1) is true whenever the list is away from its top. A back press at
        // the top, or before inflation, is therefore not consumed.
        return feedRecyclerView != null && feedRecyclerView.canScrollVertically(-1);
    }

    public void consumeBack() {
        scrollListToTop();
    }

    /**
     * Sets up what later callbacks rely on: the activity, resources, application, WSOnMedia, the
     * shared feed manager, the current account, preferences and a Handler. If getActivity() is
     * null, the method returns early and these stay null. ModuleActivity hosts get isModuleHost. A
     * host that is not a FeedModelListener fails the attach with ClassCastException. onCreate
     * reads prefs and activity set here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity() is cast to BaseSlidingFragmentActivity, so any other host type fails here.
        this.activity = (BaseSlidingFragmentActivity) getActivity();
        if (activity == null) return;
        if (activity instanceof ModuleActivity) {
            isModuleHost = true;
        }
        this.resources = activity.getResources();
        appController = (ApplicationController) activity.getApplication();
        wsOnMedia = new WSOnMedia(appController);
        feedDataManager = appController.getFeedManager();
        userAccount = appController.getAccountManager().getCurrentAccount();
        this.prefs = activity.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        this.handler = new Handler();
        try {
            connectionListener = (FeedModelListener) context;
        } catch (ClassCastException e) {
            Logger.error(TAG, "ClassCastException", e);
            throw new ClassCastException(context.toString() + " must implement ConnectionFeedInterface");
        }
    }

    @Override
    public void onDetach() {
        this.handler = null;
        super.onDetach();
    }

    /**
     * On either orientation, redraws all rows if the wrapper reports any.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.info(TAG, "onConfigurationChanged ");
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (headerFooterAdapter != null && headerFooterAdapter.getItemCount() > 0) {
                headerFooterAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs after onAttach and uses the activity and prefs set there. It fixes the analytics ids,
     * points feedListener at this fragment, creates the BaseHelper, and decides from the stored
     * time whether the type 1 first load is still due.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gaCategory = R.string.ga_category_onmedia;
        gaAction = R.string.ga_onmedia_action_tab_hot;
        feedListener = this;
        feedActionHelper = new BaseHelper(activity);
        firstShowHoroscope = !TimeHelper.isToday(prefs.getLong("PREF_ONMEDIA_LAST_TIME_SHOW_HOROSCOPE", 0L));
    }

    /**
     * Listeners registered here are removed in onDestroyView; the feed listener is added in
     * onStart and removed in onStop. In a ModuleActivity the list is inflated and loaded now;
     * inside HomeActivity that waits for setUserVisibleHint.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long beginTime = System.currentTimeMillis();
        this.clickToPasteTime = prefs.getLong("CLICK_TO_PASTE_LINK", -2);
        Logger.debug(TAG, "checkShowGuide: " + clickToPasteTime);
        rootView = inflater.inflate(R.layout.fragment_onmedia_hot, container, false);
        // Kept for inflating the footer later against the same parent.
        this.parentContainer = container;
        // Must run before inflateFeedViews, which inflates the viewStub found here.
        bindHeaderViews(inflater, container);
        // The three registrations below are undone in onDestroyView.
        myMusicListener = appController.getTabVideoEventDispatcher();
        myMusicListener.addListener(this);
        XmppManager.addListener(this);
        KeyboardHelper.setupHideKeyboard(rootView, activity);
        MusicPlayer.addListener(this);

        if (isModuleHost) {
            Logger.debug(TAG, "load on create");
            inflateFeedViews();
            loadInitialData();
        }
        // Anonymous logins hide the friend icon in the top bar.
        if (appController.getAccountManager().isAnonymousLogin()) {
            friendIconView.setVisibility(View.GONE);
        }
        // Logs how long view creation took, in milliseconds.
        Logger.info(TAG, "[perform] onCreateView: " + (System.currentTimeMillis() - beginTime));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        XmppManager.removeListener(this);
        MusicPlayer.removeListener(this);
        if (myMusicListener != null) myMusicListener.removeListener(this);
        // Cleared so the next onCreateView inflates a fresh stub, and so onFeedUpdate and
        // loadInitialData stop acting on the old list.
        viewInflated = false;
        super.onDestroyView();
    }

    /**
     * Clearing isVisibleToUser makes onTabSelected and onLoadDataComplete do nothing until
     * setUserVisibleHint sets it again.
     */
    @Override
    public void onPause() {
        // Removes the load-data listener added in onResume, hides the keyboard and starts the
        // presence unsubscribe timer.
        ListenerManager.getInstance().removeLoadDataListener(this);
        KeyboardHelper.hideKeyboard(activity);
        PresenceSubscriptionManager.getInstance(appController).startFeedUnsubTimer();
        isVisibleToUser = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Re-arms the OnClickUser gate, so the first user click after resuming opens the profile.
        clickedOnce = true;
        ListenerManager.getInstance().addLoadDataListener(this);
        // Clearing the flag after showing keeps later resumes from showing the dialog again.
        if (pendingShowMessage && !TextUtils.isEmpty(pendingMessage)) {
            showMetadataFailDialog(pendingMessage);
            pendingShowMessage = false;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When rows are already shown and the manager still has feeds, refills the adapter
                // from the manager's list so both match on return. An empty manager list leaves
                // the shown rows in place.
                if (feedAdapter != null && feedAdapter.getItemCount() != 0 && !feedDataManager.getFeeds().isEmpty()) {
                    feedAdapter.setFeeds(feedDataManager.getFeeds());
                    feedAdapter.notifyDataSetChanged();
                    Logger.debug(TAG, "notify when resume");
                }
            }
        });
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        ListenerManager.getInstance().addFeedListener(this);
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first; onStop unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Clears visibility, and removes the feed listener and EventBus registration added in
        // onStart.
        isVisibleToUser = false;
        ListenerManager.getInstance().removeFeedListener(this);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Triggers paging on downward scrolls only. loadMore runs when the last visible row reaches
     * the end of every row the wrapper reports, no load is running, the list is not empty and more
     * feeds remain. Example: 5 rows visible from position 18 of 23 gives 18 + 5 = 23, which meets
     * 23 and loads the next page.
     */
    private void onListScrolled(int dy) {
        if (dy > 0) {
            LinearLayoutManager manager = (LinearLayoutManager) feedRecyclerView.getLayoutManager();
            if (manager == null) return;
            visibleItemCount = manager.getChildCount();
            totalItemCount = manager.getItemCount();
            firstVisibleItem = manager.findFirstVisibleItemPosition();
            if ((visibleItemCount + firstVisibleItem) >= totalItemCount && !isLoading && !feedDataManager.getFeeds().isEmpty() && !noMoreFeed) {
                Logger.debug(TAG, "needToLoad");
                loadMore();
            }
        }
    }

    /**
     * Requests the page after the last stored feed's row id, with type 0 and fromCache false.
     * While a load runs, or after an empty page, it only logs.
     */
    private void loadMore() {
        if (isLoading) {
            Logger.debug(TAG, "loaddata onLoadMore isLoading");
        } else if (!noMoreFeed) {
            final String base64RowId = getLastRowId();
            Logger.debug(TAG, "loaddata onLoadMore " + base64RowId);
            loadFeed(base64RowId, 0, false);
        } else {
            Logger.debug(TAG, "loaddata onLoadMore nomorefeed");
        }
    }

    /**
     * Central feed request. An empty base64RowId asks for the first page; any other value asks for
     * the page after that row. When offline, it stops the spinners and shows the cache only when
     * fromCache is true. Otherwise it sets isLoading, shows the footer for non-cache calls, and
     * times the reply under separate first-page and load-more labels. A 200 reply goes to
     * onFeedDataLoaded. Any other code shows the cache whatever fromCache says, while a network
     * error shows it only when fromCache is true.
     */
    private void loadFeed(final String base64RowId, int type, final boolean fromCache) {
        if (activity == null) return;
        if (!NetworkUtils.isConnected(activity)) {
            refreshLayout.setRefreshing(false);
            progressView.setVisibility(View.GONE);
            if (fromCache) {
                loadFeedFromCache();
            }
            return;
        }
        isLoading = true;
        if (!fromCache) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        final long timeBeginLoad = System.currentTimeMillis();
        wsOnMedia.getFeedOnMedia(base64RowId, type, new Response.Listener<RestAllFeedsModel>() {
            @Override
            public void onResponse(RestAllFeedsModel response) {
                if (TextUtils.isEmpty(base64RowId)) {
                    appController.onEventRecorded(resources.getString(R.string.ga_category_load_api), resources.getString(R.string.ga_label_speed_load_tab_hot), System.currentTimeMillis() - timeBeginLoad);
                } else {
                    appController.onEventRecorded(resources.getString(R.string.ga_category_load_api), resources.getString(R.string.ga_label_speed_load_more_tab_hot), System.currentTimeMillis() - timeBeginLoad);
                }
                Logger.debug(TAG, "onResponse: getFeedOnMedia code: " + response.getCode());
                isLoading = false;
                progressView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                if (response.getCode() == 200) {
                    // Stores local time minus server time: a local 1,000,500 ms against a server
                    // 1,000,000 ms gives 500.
                    feedDataManager.setDeltaTime(System.currentTimeMillis() - response.getCurrentTimeServer());
                    onFeedDataLoaded(response.getData(), response.getListQuickNews(), base64RowId);
                } else {
                    loadFeedFromCache();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                progressView.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                if (fromCache) {
                    loadFeedFromCache();
                }
                Logger.error(TAG, "error: " + error.toString());
            }
        });
    }

    /**
     * Applies a page. An empty or missing page sets noMoreFeed. If it was the first page, the list
     * and the cache are emptied; an empty later page leaves the shown rows. A non-empty page
     * clears noMoreFeed and fills in tag names. A first page replaces the list, runs
     * mergeFeedLists, saves the cache and asks for suggested friends. A later page is appended.
     * Example: a second page of 10 after 20 feeds leaves 30.
     */
    private void onFeedDataLoaded(final ArrayList<FeedModelOnMedia> feeds, ArrayList<QuickNewsOnMedia> listQuickNews, final String rowIdOrigin) {
        loadMoreLayout.setVisibility(View.GONE);
        if (feeds == null || feeds.isEmpty()) {
            Logger.debug(TAG, "nomore feed");
            noMoreFeed = true;
            if (TextUtils.isEmpty(rowIdOrigin)) {
                feedDataManager.setFeeds(new ArrayList<FeedModelOnMedia>());
                feedAdapter.setFeeds(new ArrayList<FeedModelOnMedia>());
                feedAdapter.notifyDataSetChanged();
                feedDataManager.saveFeedsCache();
            }
        } else {
            noMoreFeed = false;
            feedDataManager.fillTagNames(feeds);
            if (TextUtils.isEmpty(rowIdOrigin)) {
                feedDataManager.clearPresenceFeeds();
                feedDataManager.setFeeds(feeds);
                feedDataManager.mergeFeedLists();
                feedAdapter.setFeeds(feedDataManager.getFeeds());
                feedAdapter.notifyDataSetChanged();
                feedDataManager.saveFeedsCache();
                loadSuggestFriends(1);
            } else {
                feedDataManager.getFeeds().addAll(feeds);
                feedAdapter.setFeeds(feedDataManager.getFeeds());
                feedAdapter.notifyDataSetChanged();
            }
            Logger.debug(TAG, "onLoadDataDone: lastRowId: " + rowIdOrigin);
            Logger.debug(TAG, "load data done: " + feedDataManager.getFeeds().size());
        }
    }

    /**
     * Adds a newly posted feed unless the list already contains it: at the top of the shown and
     * other-feed lists, and at the end of the post feeds. Before the list is inflated, feedAdapter
     * is null and the post is not added here.
     */
    @Override
    public void onPostFeedSuccess(FeedModelOnMedia feedModel) {
        if (feedDataManager != null && feedAdapter != null && !feedDataManager.getFeeds().contains(feedModel)) {
            Logger.debug(TAG, "onpostfeed");
            feedDataManager.getFeeds().add(0, feedModel);
            feedDataManager.getPostFeeds().add(feedModel);
            feedDataManager.getOtherFeeds().add(0, feedModel);
            feedAdapter.setFeeds(feedDataManager.getFeeds());
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignored until the list is inflated. Without preventNotify, showUpdateDirectly picks between
     * merging now and showing the new-feed button. With preventNotify, the current list is only
     * redrawn, scrolling to the top when isOnNewFeed is set.
     */
    @Override
    public void onFeedUpdate(boolean preventNotify, final boolean isOnNewFeed) {
        if (!viewInflated) return;
        if (!preventNotify) {
            if (showUpdateDirectly) {
                Logger.debug(TAG, "ontoplist, update now");
                updateFeedFromTop(false);
            } else {
                Logger.debug(TAG, "show button update");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNewFeedButton();
                    }
                });

            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "notify nowwwwwwwwwwwwww");
                    feedAdapter.setFeeds(feedDataManager.getFeeds());
                    feedAdapter.notifyDataSetChanged();
                    if (isOnNewFeed) {
                        scrollToTop();
                    }
                }
            });
        }
    }

    /**
     * Does what the new-feed button click does, minus the scroll and the analytics event, on the
     * UI thread.
     */
    private void updateFeedFromTop(boolean showNewfeedbutton) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                feedDataManager.setFeeds(feedDataManager.getMergedFeeds());
                feedAdapter.setFeeds(feedDataManager.getFeeds());
                feedAdapter.notifyDataSetChanged();
                hideNewFeedButton(showNewfeedbutton);
                feedDataManager.clearPresenceFeeds();
            }
        });
    }

    /**
     * Binds the top-bar views from rootView and finds the viewStub, so it must run in onCreateView
     * before inflateFeedViews and bindListeners use them. Inside HomeActivity the back button is
     * hidden and the title gets a left margin from v5_spacing_normal; elsewhere the back button
     * shows. In both cases the header controller's top margin is set to 0, and back clicks go to
     * the activity's onBackPressed.
     */
    private void bindHeaderViews(LayoutInflater inflater, ViewGroup container) {
        viewStub = (ViewStub) rootView.findViewById(R.id.viewStub);
        headerController = rootView.findViewById(R.id.headerController);
        discoverLayout = rootView.findViewById(R.id.layout_discover);
        discoverNumberView = rootView.findViewById(R.id.item_number_discover);
        discoverNumberView.setVisibility(View.GONE);
        friendNumberView = (TextView) rootView.findViewById(R.id.tvw_number_friend);
        backButton = (ImageView) rootView.findViewById(R.id.ivBack);
        titleView = (TextView) rootView.findViewById(R.id.home_ab_title);
        friendIconView = (ImageView) rootView.findViewById(R.id.ivFriend);
        if (activity instanceof HomeActivity) {
            backButton.setVisibility(View.GONE);
            ListUtils.setMargins(titleView, ListUtils.getDimensionPixel(R.dimen.v5_spacing_normal, getResources()), 0, titleView.getRight(), titleView.getBottom());
            ListUtils.setMargins(headerController, headerController.getLeft(), 0, headerController.getRight(), headerController.getBottom());
        } else {
            backButton.setVisibility(View.VISIBLE);
            ListUtils.setMargins(titleView, 0, titleView.getTop(), titleView.getRight(), titleView.getBottom());
            ListUtils.setMargins(headerController, headerController.getLeft(), 0, headerController.getRight(), headerController.getBottom());
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Records visibility and acts only when becoming visible. With no view yet, it marks an early
     * inflate for the coming onCreateView when the host is null or a HomeActivity. With a view, it
     * logs a tab view, inflates the list inside HomeActivity and calls loadInitialData, so each
     * such hint requests the counters and first page again. For other hosts, loadInitialData
     * returns early unless onCreateView already inflated the list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(TAG, "setUserVisibleHint: " + isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            if (getView() == null) {
                if (activity == null || activity instanceof HomeActivity) {
                    isModuleHost = true;
                }
            } else {
                if (activity == null) return;
                activity.logSelect(gaCategory, gaAction, activity.getString(R.string.ga_label_on_media_tab_view));
                if (activity instanceof HomeActivity)
                    inflateFeedViews();
                loadInitialData();
            }
        }
    }
}
