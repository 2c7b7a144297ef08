/*
 * Shows the friend list with paged loading through the scheduler helper, with this fragment as the
 * FriendListListener for results. onCreateView shows loading and requests the first page. A full
 * load replaces the list, a page load takes the accumulated list from getFriends(1) and records
 * noMore, and a failure sets hasError. Scrolling down to the end loads more while no load is
 * running and the list is not empty. showContent picks the loading, error or content state from
 * friends and hasError.
 */
package com.jalrolix.mocha.fragment.contact;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.call.FriendManager;
import app.listener.EmptyItemActionListener;
import c.g.b.menu.Logger;
import home.ui.BaseListFragment;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.contact.ContactAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaItem;
import com.jalrolix.mocha.helper.contact.ContactActionHelper;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;

import java.util.ArrayList;

public class FriendListFragment extends BaseListFragment implements BaseListFragment.OnRetryListener, FriendManager.FriendListListener {
    private static final String TAG = FriendListFragment.class.getSimpleName();
    /**
     * Set by onFriendsPageLoaded; once true, loadMore only logs and requests nothing.
     */
    private boolean noMore ;
    private BaseSlidingFragmentActivity activity;
    private ArrayList<MediaItem> friends;
    private HeaderFooterAdapter wrapperAdapter;
    private View loadingFooter;
    private LinearLayout loadMoreLayout;
    private RecyclerView recyclerView;
    private ApplicationController app;
    private ContactAdapter adapter;
    /**
     * Distinguishes a failed load from one still pending while friends is null; cleared by a
     * successful full load.
     */
    private boolean hasError;
    /**
     * Set when a request starts and cleared by every listener callback, so scrolling cannot queue
     * a second request.
     */
    private boolean isLoading;

    private void loadFirstPage() {
        isLoading = true;
        app.getSchedulerHelper().loadFriends(1, false, this);
    }

    /**
     * Click and edit both open the contact; delete, select and more only run the base handlers.
     */
    private void setupItemListener() {

        adapter.setItemActionListener(new EmptyItemActionListener() {
            @Override
            public void onItemClick(Object item) {
                super.onItemClick(item);
                ContactActionHelper.getInstance(app).openContact(activity, item);
            }

            @Override
            public void onItemDelete(Object item) {
                super.onItemDelete(item);
            }

            @Override
            public void onItemEdit(Object item) {
                super.onItemEdit(item);
                ContactActionHelper.getInstance(app).openContact(activity, item);

            }

            @Override
            public void onItemSelect(Object item) {
                super.onItemSelect(item);
            }

            @Override
            public void onItemMore(Object item) {
                super.onItemMore(item);
            }
        });
    }

    private void setupScrollListener (){
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.info(TAG, "onScrollStateChanged " + newState);
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolling can reach the end, so upward scrolls skip the check.
                if (dy > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager)FriendListFragment.this.recyclerView.getLayoutManager();
                    if (layoutManager == null) {
                        return;
                    }
                    int visibleItemCount = layoutManager.getChildCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // With 10 children visible from position 40 and 50 items in all, 40 + 10 >= 50
                    // and a load starts. An empty list never triggers one.
                    if (visibleItemCount + firstVisibleItem >= layoutManager.getItemCount() &&
                            !isLoading && FriendListFragment.this.friends != null && !FriendListFragment.this.friends.isEmpty()) {
                        Logger.debug(TAG, "needToLoad");
                        loadMore();
                    }

                }
            }
        };
        recyclerView.addOnScrollListener(app.createListScrollListener(scrollListener));
    }
    /**
     * A null list shows the error view after a failure and the loading view before any result; any
     * list, even an empty one, hides the empty view.
     */
    private void showContent() {
        if (friends == null) {
            if(hasError){
                showLoadError();
            }else {
                showLoading();
            }

        } else {
            hideEmptyView();
        }
    }

    private void loadMore() {
        if (!noMore) {
            Logger.debug(TAG, "loaddata onLoadMore ");
            isLoading = true;
            // Passes true where loadFirstPage passes false, so this requests the following page;
            // the result arrives in onFriendsPageLoaded.
            app.getSchedulerHelper().loadFriends(1, true, this);
        }else {
            Logger.debug(TAG, "loaddata onLoadMore nomore");
        }
    }


    public static FriendListFragment newInstance() {
        return new FriendListFragment();
    }

    private void initAdapter(){

        if (adapter == null) {
            adapter = new ContactAdapter(app, new ArrayList<>());
            wrapperAdapter = new HeaderFooterAdapter(adapter);
            recyclerView.setAdapter(wrapperAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            wrapperAdapter.addFooterView(loadingFooter);
            setupItemListener();
            setupScrollListener();
        }


    }
    private void refreshList() {
        // The friends are copied into an Object list for the adapter; a null list becomes empty so
        // the content view replaces loading.
        ArrayList <Object> list = new ArrayList<>();
        if (friends == null) {
            friends = new ArrayList<>();
        }
        list.addAll(friends);
        showContent();
        setListData(list);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseSlidingFragmentActivity; app is set only when an activity is
        // present.
        activity = (BaseSlidingFragmentActivity) getActivity();
        if (activity != null) {
            app = (ApplicationController) activity.getApplication();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        initViews(layout, container, inflater);

        showLoading();
        loadFirstPage();
        return layout;
    }

    private void initViews(View view, ViewGroup root, LayoutInflater inflater) {
        loadingFooter = inflater.inflate(R.layout.item_onmedia_loading_footer, root, false);
        loadMoreLayout = loadingFooter.findViewById(R.id.layout_loadmore);
        recyclerView = view.findViewById(R.id.recycler_view);
        initEmptyView(inflater, recyclerView, this);

        // The loading footer and its load-more row start hidden.
        loadingFooter.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);

        // friends is still null here, so this shows the loading or error view before the adapter
        // exists.
        showContent();
        initAdapter();


        activity.setCustomViewToolBar(inflater.inflate(R.layout.ab_detail_no_action, null));
        View rootView =activity.getToolbar();
        ImageView backButton =rootView.findViewById(R.id.ab_back_btn);
        EllipsisTextView titleView = (EllipsisTextView) rootView.findViewById(R.id.ab_title);
        titleView.setText(activity.getResources().getString(R.string.social_tab_friend));
        backButton.setOnClickListener(view1 -> activity.onBackPressed());
    }



    @Override
    public void onRetryClick() {

    }


    private void setListData(ArrayList<Object> list) {
        if(adapter == null){
            initAdapter();
        }
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFriendsLoaded(int type, ArrayList<MediaItem> rows) {
        isLoading = false;
        hasError = false;
        friends = rows;
        refreshList();
    }

    @Override
    public void onFriendsPageLoaded(int type, ArrayList<MediaItem> rows, boolean noMore) {
        isLoading = false;
       this.noMore = noMore;
        // The accumulated friends come from the helper, not from rows, so the list holds every
        // page loaded so far.
        friends = app.getSchedulerHelper().getFriends(1);

        refreshList();
    }

    @Override
    public void onFriendsLoadFailed(int type, int totalItems, boolean noMore) {
        isLoading = false;
        hasError = true;
        showContent();
    }
}
