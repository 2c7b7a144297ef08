/*
 * Shows the group chat threads from the message business layer in a RecyclerView, sorted with the
 * storage thread comparator. Loading goes through reloadData: it fetches the group list from the
 * server with GroupListFetcher until one fetch has succeeded, and after that only re-reads the
 * local threads. Both paths end in refreshGroupList. Reloads come from the page becoming visible,
 * from app data finishing loading, from auth callbacks and from group model actions, and
 * callback-driven reloads are posted to the UI thread. The fragment listens to the message
 * business while resumed and to ListenerManager between onStart and onStop, so sent messages and
 * seen events refresh the list.
 */
package com.jalrolix.mocha.fragment.contact;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.response.ApiResponse;
import app.call.MessageBusiness;
import home.ui.BaseFragment2;
import app.listener.AuthListener;
import app.listener.ListenerMarker;
import app.listener.MessageEventListener;
import app.listener.LoadDataListener;
import app.listener.OnViewObjectListener;
import app.listener.StringBoolListener;
import c.g.b.menu.Logger;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.adapter.GroupAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.StorageStrategy;
import com.jalrolix.mocha.helper.group.GroupListFetcher;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists the user's group threads.
 */
public class GroupListFragment extends BaseFragment2 implements
        LoadDataListener,
        StringBoolListener,
        AuthListener,
        ListenerMarker,
        BaseFragment2.RetryListener,
        OnViewObjectListener,
        MessageEventListener {

    private static final String TAG = GroupListFragment.class.getSimpleName();

    private ApplicationController application;
    private HomeActivity homeActivity;
    private Resources resources;

    private RecyclerView recyclerView;
    private GroupAdapter adapter;
    private GroupListFetcher groupManager;
    private MessageBusiness groupsSource;

    /**
     * Whether the page is shown to the user. It is set from setUserVisibleHint, kept across
     * recreation under the key PageStateVisible, and must be true before a data-ready or creation
     * event triggers a reload.
     */
    private boolean pageStateVisible = false;

    /**
     * Posts TabMobileFragment.NestedScrollEvent(true) and turns nested scrolling off when every
     * row fits on screen; otherwise it posts false and turns nesting on. Example: with 4 rows all
     * fully visible, first is 0 and last is 3 = 4 - 1, so nesting is disabled. With no rows,
     * LinearLayoutManager reports -1 as the first completely visible position, so the else branch
     * runs.
     */
    private void updateNestedScrolling() {
        if (recyclerView == null) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linearLayoutManager != null && adapter != null) {
            int firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            if (firstVisibleItem == 0 && lastVisibleItem == adapter.getItemCount() - 1) {
                EventBus.getDefault().post(new TabMobileFragment.NestedScrollEvent(true));
                recyclerView.setNestedScrollingEnabled(false);
            } else {
                EventBus.getDefault().post(new TabMobileFragment.NestedScrollEvent(false));
                recyclerView.setNestedScrollingEnabled(true);
            }
        }
    }

    /**
     * Re-reads the group threads and sorts them, skipping the sort for an empty list. The adapter
     * gets a new ArrayList copy of the sorted list. It ends by re-checking nested scrolling,
     * because the row count may have changed.
     */
    private void refreshGroupList() {
        ArrayList<ThreadModel> threads = this.application.getMessageBusiness().getGroupThreads(false);
        if (!threads.isEmpty()) {
            Collections.sort(threads, StorageStrategy.getThreadComparator());
        }
        adapter.setItems(new ArrayList<>(threads));
        adapter.notifyDataSetChanged();
        updateNestedScrolling();
    }

    private void reloadData() {
        // Nothing loads while the account manager reports busy; a later trigger has to call again.
        if (application.getAccountManager().isBusy()) return;
        // the group list is fetched from the server only until it succeeded once
        if (!application.getPref().getBoolean("PREF_GET_LIST_GROUP_SUCCESS", false)) {
            Logger.info(TAG, "reloadDataAsyncTask");
            homeActivity.showLoadingWithRes("", R.string.loading);
            // The groups passed to onGroupsLoaded are not used: once the success flag is stored,
            // the list is rebuilt from getGroupThreads.
            groupManager.loadGroupList(new GroupListFetcher.GroupListCallback() {
                @Override
                public void onGroupsLoaded(ArrayList<ThreadModel> groups) {
                    application.getPref().edit()
                            .putBoolean("PREF_GET_LIST_GROUP_SUCCESS", true)
                            .apply();
                    homeActivity.dismissLoadingDialog();
                    refreshGroupList();
                }

                @Override
                public void onError(int code, String message) {
                    // The flag stays false on error, so the next reload tries the server again.
                    homeActivity.dismissLoadingDialog();
                    homeActivity.showInfoDialog(null, message);
                    updateNestedScrolling();
                }
            }, 0, 0);
        } else {
            refreshGroupList();
        }
    }

    @Override
    public void onAuthRequired() {
        // Runs the reload on the UI thread, because reloadData shows dialogs and updates the
        // adapter.
        homeActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadData();
            }
        });
    }

    @Override
    public void onLoadDataComplete() {
        // groupsSource is assigned in onCreateView, so this needs the view to exist. Registration
        // happens before the visibility check, so message events reach the fragment even while the
        // page is hidden.
        groupsSource.addListener(this);
        if (pageStateVisible) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadData();
                }
            });
        }
    }

    public void setPageStateVisible(boolean pageStateVisible) {
        // The assignment sits inside the log call, so the flag is stored even when the early
        // return below is taken.
        Logger.info(TAG, "onPageStateVisible: " + (this.pageStateVisible = pageStateVisible));
        // Before onAttach, or before app data is ready, there is nothing to load. The data-ready
        // case is picked up later in onLoadDataComplete.
        if (!pageStateVisible || application == null || !application.isDataReady() || homeActivity == null)
            return;
        homeActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadData();
            }
        });
    }

    @Override
    public void onSeen(int position) {
        // Posting through the RecyclerView queues the rebuild on the main thread, whichever thread
        // delivered the callback.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                refreshGroupList();
            }
        });
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    protected String getScreenName() {
        return "Groups";
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a HomeActivity or the cast fails. The fields are set before
        // super.onAttach runs.
        this.homeActivity = (HomeActivity) activity;
        this.application = (ApplicationController) homeActivity.getApplication();
        this.resources = homeActivity.getResources();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores visibility under the same key that onSaveInstanceState writes.
            pageStateVisible = savedInstanceState.getBoolean("PageStateVisible", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        // initViews must run first: it assigns recyclerView, which the lines below configure.
        initViews(view, inflater);
        showContent();
        this.groupsSource = this.application.getMessageBusiness();
        this.adapter = new GroupAdapter(this.homeActivity, 5, this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        this.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(adapter);
        // groupManager has to exist before the reloadData call below, which uses it on the
        // first-fetch path.
        this.groupManager = new GroupListFetcher(this.application);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object object) {
                // Adapter items are ThreadModel objects, so the click payload is cast and opened
                // as a thread.
                ThreadModel groupThread = (ThreadModel) object;
                ActivityNavigator.openThread(homeActivity, groupThread);
            }

            @Override
            public void onItemLongClick(View view, int position, Object object) {
            }
        });
        // Loads right away only when the page was already visible (for example, restored from
        // saved state) and app data is ready. Otherwise the visibility or data-ready callbacks
        // trigger the load.
        if (application.isDataReady() && this.pageStateVisible) {
            reloadData();
        }
        initBaseView(inflater, container, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.info(TAG, "OnPause");
        super.onPause();
        // Removed while paused and added back in onResume, so message events refresh only a
        // resumed list.
        this.application.getMessageBusiness().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before data is ready the message business is not queried. onLoadDataComplete registers
        // the listener later.
        if (!this.application.isDataReady()) {
            return;
        }
        this.application.getMessageBusiness().addListener(this);
        refreshGroupList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("PageStateVisible", pageStateVisible);
    }

    @Override
    public void onStart() {
        // Registered only while started, so onLoadDataComplete can arrive only between onStart and
        // onStop.
        ListenerManager.getInstance().addLoadDataListener(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        ListenerManager.getInstance().removeLoadDataListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility drives loading. Nested scrolling is re-evaluated for this list each time the
        // page becomes visible.
        setPageStateVisible(isVisibleToUser);
        if (isVisibleToUser) {
            updateNestedScrolling();
        }
    }

    @Override
    public void onModelAction(ThreadModel data, int action) {
        Logger.info(TAG, "onConfigGroupChange");
        // Any model action reloads the whole list on the UI thread; neither the thread nor the
        // action code is inspected.
        homeActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GroupListFragment.this.reloadData();
            }
        });
    }

    private void initViews(View view, LayoutInflater inflater) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        initRetryView(inflater, recyclerView, this);
        resources.getString(R.string.list_empty);
    }

    @Override
    public void onViewItemAction(View view, Object state, int position) {

    }

    @Override
    public void onMessageSent(ChatMessage message, ThreadModel groupThread) {
        // A sent message can change thread data, so the list is re-read and re-sorted on the main
        // thread.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                refreshGroupList();
            }
        });
    }

    @Override
    public void onMessageStateChanged(ChatMessage message, ApiResponse response) {
    }

    @Override
    public void onMessageAdded(int addedCount, ChatMessage message, boolean sortNeeded, String source) {
    }

    @Override
    public void onMessageIdSent(String callIdSipCodeLog, ThreadModel groupThread) {
    }

    /**
     * A message's media details changed; this list shows no media.
     */
    @Override
    public void onMediaDetailUpdated(ChatMessage message, ThreadModel thread) {
    }

    @Override
    public void onMessageFailed(ChatMessage message, ThreadModel groupThread) {
    }

    @Override
    public void onUnreadCountChanged(int unreadCount) {

    }

    @Override
    public void onStringToggle(String reason, boolean closeSocket) {

    }

    @Override
    public void onSyncComplete() {
    }

    @Override
    public void onTyping(String groupKey) {
    }
}
