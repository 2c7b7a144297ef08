/*
 * Shows the notification list. It starts from the cached notifications held by FeedManager and
 * then refreshes them from WSOnMedia.getListNotify. The list itself belongs to FeedManager: each
 * response either replaces it (empty rowId) or appends to it (rowId of the last item), then it is
 * pushed to NotifyAdapter and saved to the cache. A pull-to-refresh, a scroll to the end and a
 * load-data completion callback all lead to loadNotifications. The loading and lastPage flags gate
 * these triggers. Tapping a notification opens a deep link, a sub-comment screen, the feed viewer
 * or the comment screen, depending on the notification's fields.
 */
package app.onmedia.hot;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.FeedManager;
import app.listener.FeedModelListener;
import app.listener.LoadDataListener;
import c.g.b.menu.Logger;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.adapter.onmedia.NotifyAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.NotificationModel;
import com.jalrolix.mocha.database.model.onmedia.RestAllNotifyModel;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.FeedContentUtils;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.SwipyRefresh.RefreshDirection;
import com.jalrolix.mocha.ui.SwipyRefresh.SwipyRefreshLayout;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;

import java.util.ArrayList;

public class OnMediaNotifyFragment extends Fragment implements LoadDataListener,
        ItemClickListener {
    private static final String TAG = OnMediaNotifyFragment.class.getSimpleName();

    private RecyclerView recyclerView;

    private ApplicationController app;
    private OnMediaActivityNew activity;
    private NotifyAdapter adapter;
    private View loadMoreLayout;
    private View footerView;
    private LinearLayout emptyLayout;
    private HeaderFooterAdapter wrapperAdapter;
    private FeedManager feedManager;
    private WSOnMedia wsOnMedia;
    private SwipyRefreshLayout refreshLayout;
    /**
     * These are string resource ids, not values. They are passed to activity.logSelect as the
     * category and action of the click event.
     */
    private int actionId;
    private int categoryId;

    private boolean loading = false;
    private boolean lastPage;
    /**
     * Only when needsReload is true does onLoadDataComplete trigger a reload. Every call to
     * loadNotifications clears it.
     */
    private boolean needsReload;

    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;

    public static OnMediaNotifyFragment newInstance() {
        return new OnMediaNotifyFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an OnMediaActivityNew, otherwise the cast throws. app, wsOnMedia and
        // feedManager are needed by every later callback.
        activity = (OnMediaActivityNew)  context;
        app = (ApplicationController) activity.getApplication();
        wsOnMedia = new WSOnMedia(app);
        feedManager = app.getFeedManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = R.string.ga_category_onmedia;
        actionId = R.string.ga_onmedia_action_notify;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onmedia_notification, container, false);
        setupToolbar(inflater);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_notify_om);
        recyclerView.setLayoutManager(new LinearLayoutManager(app));
        footerView = inflater.inflate(R.layout.item_onmedia_loading_footer, container, false);
        loadMoreLayout = footerView.findViewById(R.id.layout_loadmore);
        emptyLayout = rootView.findViewById(R.id.layout_no_notify);
        emptyLayout.setVisibility(View.GONE);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.onmedia_swipy_layout);
        // The cached notifications are shown at once, before the network response arrives, and are
        // then replaced by handleNotifications.
        ArrayList<NotificationModel> notifications = feedManager.loadNotificationsCache();
        adapter = new NotifyAdapter(app, notifications, this);
        wrapperAdapter = new HeaderFooterAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        wrapperAdapter.addFooterView(footerView);
        setupListeners();
        // An empty rowId asks for the first page, which replaces the cached list.
        loadNotifications("");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onpause");
        // Unregistering here pairs with the registration in onResume, so load-data callbacks
        // arrive only while the fragment is resumed. The current list is saved to the cache before
        // leaving.
        ListenerManager.getInstance().removeLoadDataListener(this);
        feedManager.saveNotificationsCache();
    }

    @Override
    public void onLoadDataComplete() {
        if (needsReload) {
            // The reload is posted to the UI thread, so the views that loadNotifications updates
            // are touched there, whatever thread delivers the callback.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadNotifications("");}
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onresume");
        ListenerManager.getInstance().addLoadDataListener(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(View view, int position, Object model) {
        // Clicks are ignored while FeedManager holds no notifications, so adapter.getItem is not
        // asked for a missing item.
        if (feedManager.getNotifications().isEmpty()) {
            return;
        }
        NotificationModel item = (NotificationModel) adapter.getItem(position);
        onNotificationClick(item);
        // The analytics event is sent after onNotificationClick runs, including when that method
        // returns early with an error toast.
        activity.logSelect(categoryId, actionId, activity.getString(R.string.ga_onmedia_label_click_notify));
    }

    @Override
    public void onItemLongClick(View view, int position, Object item) {

    }
    /**
     * An empty rowId loads the first page; any other value loads the page after that row. lastPage
     * is reset on every call, so an earlier empty page does not block a later refresh.
     */
    public void loadNotifications(final String rowId) {
        Logger.debug(TAG, "load list notify");

        needsReload = false;
        lastPage = false;
        // Requests are only started while the fragment is attached, because activity is assigned
        // in onAttach.
        if (this.activity == null) {
            return;
        }
        loading = true;
        wsOnMedia.getListNotify(rowId, new FeedModelListener.NotifyLoadCallback() {
            @Override
            public void onNotifyLoaded(RestAllNotifyModel listNotify) {
                Logger.debug(TAG, "loaddata success code: " + listNotify.getCode());
                refreshLayout.setRefreshing(false);
                loading = false;
                if (listNotify.getCode() == 200) {
                    // The delta is local time minus server time. For example, a local clock of
                    // 1000500 and a server time of 1000000 store 500.
                    feedManager.setDeltaTime(System.currentTimeMillis() - listNotify.getCurrentTimeServer());
                    handleNotifications(listNotify.getData(), rowId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                loadMoreLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                // After a failed request, the empty layout appears only when nothing is held. A
                // cached or previously loaded list stays visible.
                if (feedManager.getNotifications().isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                if (error instanceof NoConnectionError) {
                    activity.showToastRes(R.string.no_connectivity_check_again);
                }
                Logger.debug(TAG, "error");
            }
        });
    }

    private void addLoadMoreListener() {
        RecyclerView.OnScrollListener loadMoreListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (dy > 0) { //check for scroll down
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (linearLayoutManager == null) {
                        Logger.error(TAG, "null layoutManager");
                        return;
                    }
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                    // Loading more is also skipped while the held list is empty, so an empty first
                    // page does not start cursor-less loads.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount && !lastPage
                            && !loading && !feedManager.getNotifications().isEmpty()) {
                        Logger.debug(TAG, "needToLoad");
                        loadMore();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
            }
        };
        // The load-more listener is not added directly: it is passed through
        // app.createListScrollListener, and the returned listener is what gets attached.
        recyclerView.addOnScrollListener(app.createListScrollListener(loadMoreListener));
    }
    private void loadMore() {
        // This repeats the scroll listener's check, so overlapping requests are not started.
        if (loading) {
            return;
        }
        // When offline, the footer spinner is hidden and no request is made, so a later scroll can
        // try again.
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastRes(R.string.no_connectivity_check_again);
            loadMoreLayout.setVisibility(View.GONE);
            return;
        }
        Logger.debug(TAG, "loaddata onLoadMore " + getLastRowId());
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadNotifications(getLastRowId());
    }

    private String getLastRowId() {
        ArrayList<NotificationModel> notifications = feedManager.getNotifications();
        if (notifications != null && !notifications.isEmpty()) {
            // The cursor is the base64 row id of the last held notification. The method returns an
            // empty string when nothing is held, and loadNotifications treats that as a first-page
            // load.
            return notifications.get(notifications.size() - 1).getBase64RowId();
        }
        return "";
    }
    /**
     * The notification is marked active before its content is checked, so even a notification with
     * no URL is shown as read.
     */
    private void onNotificationClick(NotificationModel item) {
        FeedModelOnMedia mFeedModel = null;
        if (item == null) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        item.setActive(1);
        adapter.notifyDataSetChanged();
        if (item.getContent() == null || TextUtils.isEmpty(item.getContent().getUrl())) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            Logger.error(TAG, "content error");
            return;
        }
        // Type 1 notifications go straight to the deep-link handler, using the content URL.
        if (item.getType() == 1) { // deep link notification
            DeepLinkHandler.getInstance().handleDeepLink(activity, item.getContent().getUrl());
        } else {
            // An already loaded feed is reused. Otherwise a feed is built from the notification's
            // own fields, with a user made from its msisdn when no user info came with it.
            mFeedModel = feedManager.findFeedByRowId(item.getFeedId());
            if (mFeedModel == null) {
                Logger.debug(TAG, "create new feed");
                mFeedModel = new FeedModelOnMedia();
                mFeedModel.setBase64RowId(item.getFeedId());
                mFeedModel.setFeedContent(item.getContent());
                mFeedModel.setActionType(item.getActionType());
                UserInfo user = item.getUserInfo();
                if (user == null) {
                    user = new UserInfo(item.getMsisdn(), "");
                }
                mFeedModel.setUserInfo(user);
                // The server time is set to the local time of the click, not taken from the
                // notification.
                mFeedModel.setTimeServer(System.currentTimeMillis());
                mFeedModel.setTimeStamp(item.getTime());
                mFeedModel.setUserStatus(item.getStatus());
                mFeedModel.setListTag(item.getListTag());
                feedManager.fillTagNamesOfFeed(mFeedModel);
            }
            // Replies are checked first. Video or film feeds whose action is a post or a share
            // open in the feed viewer. Everything else opens the comment screen.
            if (item.isReply()) {
                activity.openSubCommentScreen(mFeedModel, item.getUrlSubComment(), item.getFeedId());
            } else if ((FeedContentUtils.isVideoMedia(mFeedModel) || FeedContentUtils.isFilmMedia(mFeedModel))
                    && (mFeedModel.getActionType() == FeedModelOnMedia.ActionLogApp.POST
                    || mFeedModel.getActionType() == FeedModelOnMedia.ActionLogApp.SHARE)) {
                app.getAppComponent().settings().showFeed(activity, mFeedModel);
            } else {
                activity.openCommentScreen(mFeedModel, item.getBase64RowId());
            }
        }
        // The notify count is reset only after a successful route. The early returns for a null
        // item or missing content skip this step.
        feedManager.resetNotifyCount(item.getBase64RowId());
        feedManager.onFeedsLoaded(true);
    }

    private void handleNotifications(ArrayList<NotificationModel> listNotify, String rowId) {
        loadMoreLayout.setVisibility(View.GONE);
        // An empty first page clears the list, shows the empty layout and saves the empty cache.
        // An empty later page only sets lastPage and keeps what is shown.
        if (listNotify == null || listNotify.isEmpty()) {
            Logger.debug(TAG, "nomore feed");
            lastPage = true;
            if (TextUtils.isEmpty(rowId)) {
                emptyLayout.setVisibility(View.VISIBLE);
                feedManager.setNotifications(new ArrayList<NotificationModel>());
                adapter.setData(feedManager.getNotifications());
                adapter.notifyDataSetChanged();
                feedManager.saveNotificationsCache();
            }
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        // A first page replaces FeedManager's list; later pages are appended in place to the list
        // it already holds.
        if (TextUtils.isEmpty(rowId)) {
            feedManager.setNotifications(listNotify);
        } else {
            feedManager.getNotifications().addAll(listNotify);
        }
        // The adapter is handed FeedManager's list after every change and the cache is saved, so
        // the cache matches what is displayed.
        adapter.setData(feedManager.getNotifications());
        adapter.notifyDataSetChanged();
        feedManager.saveNotificationsCache();
        Logger.debug(TAG, "load data done: " + feedManager.getNotifications().size());
    }

    private void setupListeners() {

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshDirection direction) {
                // A refresh started during a load does not start a second request.
                if (loading) {
                    Logger.debug(TAG, "isloading....");
                } else {
                    Logger.debug(TAG, "loaddata onRefresh");
                    loadNotifications("");
                }
            }
        });
        addLoadMoreListener();

    }
    /**
     * This replaces the host activity's toolbar content with the notification bar, wires its back
     * button to the activity and shows the divider line.
     */
    private void setupToolbar(LayoutInflater inflater) {
        //setup tool bar
        activity.setCustomViewToolBar(inflater.inflate(R.layout.app_bar_home_notification, null));
        activity.getToolbar().setVisibility(View.VISIBLE);
        View viewActionBar = activity.getToolbar();
        ImageView mBackBtn = (ImageView) viewActionBar.findViewById(R.id.iv_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        TextView mTxtViewTitle = (TextView) viewActionBar.findViewById(R.id.tv_title);
        mTxtViewTitle.setText(R.string.notify_title);
        View lineView = viewActionBar.findViewById(R.id.line);
        lineView.setVisibility(View.VISIBLE);
    }
}
