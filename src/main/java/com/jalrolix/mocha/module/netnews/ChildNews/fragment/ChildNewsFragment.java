/*
 * Shows a paged news list for one category in a RecyclerView, with a presenter that loads pages
 * and calls back into this fragment. setupViews reads the category from the arguments, starts the
 * first load, and picks the layout manager and row layout by category id. Responses reach
 * onNewsResponse, which hands data to onNewsLoaded, where the isRefreshing flag decides between
 * replacing the list and appending a page. onLoadComplete hides the spinners and shows failure
 * states through updateFooter. For category 0, the first load counts items newer than an id read
 * through the presenter and reports that count to the home tab, and each refresh saves the newest
 * id.
 */
package com.jalrolix.mocha.module.netnews.ChildNews.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.listener.ObjectActionListener2;
import app.tabvideo.listener.TabVideoEventDispatcher;
import c.g.b.menu.Logger;
import c.g.b.menu.MoreOptionsDialogs;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.news.child.adapter.NewsListAdapter;
import com.jalrolix.mocha.module.news.child.presenter.NewsListPresenter;
import com.jalrolix.mocha.module.news.child.presenter.NewsListPresenterImpl;
import com.jalrolix.mocha.module.news.child.listener.NewsLoadListener;
import com.jalrolix.mocha.module.common.base.NewsListCallback;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.keeng.widget.DividerItemDecoration3;
import com.jalrolix.mocha.module.netnews.HomeNews.fragment.HomeNewsFragment;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.newdetails.view.AdapterEventListener;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;
import com.jalrolix.mocha.module.response.NewsListResponse;
import com.jalrolix.mocha.v5.home.fragment.TabNewsFragmentV2;

import java.util.ArrayList;

/**
 * Acts as the presenter's callback target, the adapter's item-click listener and the
 * swipe-to-refresh listener, and is registered with the tab event dispatcher while its view
 * exists.
 */
public class ChildNewsFragment extends BaseFragment implements NewsListCallback, NewsLoadListener, NewsDetailsCallback.ItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.loadingView)
    View loadingView;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.imvMoveTop)
    ImageView imvMoveTop;

    @BindView(R.id.layout_mark_read)
    View layoutMarkRead;

    @BindView(R.id.cbRead)
    CheckBox cbRead;

    LinearLayoutManager linearLayoutManager;
    StaggeredGridLayoutManager staggeredLayoutManager;

    /**
     * Last page appended to the list; onRefresh resets it to 1 and a non-empty load-more batch
     * raises it by one.
     */
    int page = 1;

    ArrayList<NewsItem> newsList = new ArrayList<>();

    NewsListPresenter presenter;
    NewsListAdapter adapter;

    View noDataView;
    View failedView;

    /**
     * When true the next batch replaces the list, and when false it is appended; loadMore clears
     * it just before requesting the next page.
     */
    boolean isRefreshing;
    boolean isDedupPending;
    boolean isInitialLoad;

    int categoryId = 0;
    private String categoryName;

    private TabVideoEventDispatcher eventBus;

    /**
     * Timestamp of the last item in the newest non-empty batch, sent with the page number to the
     * presenter; 0 means load from the top.
     */
    long lastNewsTime;

    /**
     * Set by onLoadComplete(true) and cleared when a response has null data; while it is set,
     * refreshIfConnected does nothing.
     */
    private boolean hasPendingRefresh = false;

    /**
     * Merges the given arguments into any existing ones and creates the presenter here, so it
     * exists before the view; onCreateView creates one if the fragment was built without this
     * factory.
     */
    public static ChildNewsFragment newInstance(Bundle arguments) {
        ChildNewsFragment fragment = new ChildNewsFragment();
        try {
            if (fragment.getArguments() == null) {
                fragment.setArguments(arguments);
            } else {
                fragment.getArguments().putAll(arguments);
            }
        } catch (Exception ex) {
            Logger.error("ChildNewFragment", "Exception", ex);
        }
        fragment.presenter = new NewsListPresenterImpl();
        return fragment;
    }

    /**
     * Only acts when a linear layout manager is in use, so with the staggered grid of category 7
     * nothing happens; stopScroll ends any running fling before the smooth scroll starts.
     */
    public void smoothScrollToPosition( int pos) {
        if (linearLayoutManager != null && recyclerView != null) {
            recyclerView.stopScroll();
            linearLayoutManager.smoothScrollToPosition(recyclerView, null, pos);
        }
    }

    /**
     * Refreshes only when online, no pending refresh is recorded, and the view and presenter
     * exist.
     */
    @Override
    public void refreshIfConnected() {
        boolean isConnect = NetworkUtils.isConnected(getBaseActivity());
        if (isConnect && !hasPendingRefresh) {
            if (recyclerView != null && presenter != null) {
                onRefresh();
            }
        }
    }

    /**
     * Opens the news options dialog and passes the chosen action type and dialog to
     * handleMenuAction.
     */
    @Override
    public void showItemOptions(NewsItem newsItem) {
        MoreOptionsDialogs.showNewsOptions(getBaseActivity(), newsItem, new ObjectActionListener2() {
            @Override
            public void onObjectAction(Object dialog, int type) {
                handleMenuAction(dialog, type);
            }
        });
    }

    protected void setupViews(View rootView) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getInt("CATEGORY_ID", 0);
            categoryName = bundle.getString("CATEGORY_NAME");
        }
        // Marks the first response as a refresh so that onNewsLoaded replaces the list instead of
        // appending.
        isRefreshing = true;
        // Loads only when the list is empty, so a list kept across view recreation is shown again
        // without a new request.
        if (newsList == null || newsList.size() == 0) {
            // Only category 0 takes the initial-load path that counts new items for the home tab.
            if ( categoryId == 0)   isInitialLoad = true;
            loadingView.setVisibility(View.VISIBLE);
            lastNewsTime = 0;
            presenter.loadData(categoryId, page, lastNewsTime);

        }
        layout_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        layout_refresh.setOnRefreshListener(this);
        // Categories 3 and 135 and the default branch set up the same linear list with large rows;
        // category 7 uses a two-column staggered grid with its own row layout.
        switch (categoryId) {
            case 3:
            case 135:{
                // Guard so the manager and divider are installed once per RecyclerView and
                // dividers do not pile up.
                if (recyclerView.getItemDecorationCount() <= 0) {
                    CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);
                    linearLayoutManager = customLinearLayoutManager;
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(customLinearLayoutManager);
                    recyclerView.addItemDecoration(new DividerItemDecoration3(getBaseActivity(), R.drawable.divider_default_tiin));
                }
                adapter = new NewsListAdapter(getBaseActivity(), R.layout.holder_large_news, newsList, categoryId, this);
                break;
            }
            case 7: {
                adapter = new NewsListAdapter(getBaseActivity(), R.layout.holder_lady_new, newsList, categoryId,  this);
                staggeredLayoutManager = new StaggeredGridLayoutManager(
                        2, LinearLayoutManager.VERTICAL);
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getTop(), getResources().getDimensionPixelOffset(R.dimen.v5_spacing_normal), recyclerView.getPaddingBottom());
                recyclerView.setLayoutManager(staggeredLayoutManager);
                break;
            }
            default: {
                if (recyclerView.getItemDecorationCount() <= 0) {
                    CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);
                    linearLayoutManager = customLinearLayoutManager;
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(customLinearLayoutManager);
                    recyclerView.addItemDecoration(new DividerItemDecoration3(getBaseActivity(), R.drawable.divider_default_tiin));
                }
                adapter = new NewsListAdapter(getBaseActivity(), R.layout.holder_large_news, newsList, categoryId,this);
                break;
            }
        }
        adapter.setAdapterEventListener(new AdapterEventListener());
        adapter.setOnItemClickListener(this);
        // Load-more fires when one item remains before the end of the list.
        adapter.setLoadMoreThreshold(1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        setupScrollListener();

        // Inflated against the list's parent but not attached, so the adapter can show it as its
        // empty view; tapping it retries with onRefresh.
        noDataView = getBaseActivity().getLayoutInflater().inflate(R.layout.item_nodata, (ViewGroup) recyclerView.getParent(), false);
        noDataView.setOnClickListener(v -> onRefresh());

        failedView = getBaseActivity().getLayoutInflater().inflate(R.layout.item_failed, (ViewGroup) recyclerView.getParent(), false);
        failedView.setOnClickListener(v -> onRefresh());
    }

    /**
     * Waits 1000 ms, then requests page + 1 in append mode; page itself only advances when that
     * batch arrives with items, so a failed load asks for the same page again.
     */
    @Override
    public void loadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = false;
                presenter.loadData(categoryId, page + 1, lastNewsTime);
            }
        }, 1000);
    }


    /**
     * Handles one batch in one of three ways: the category-0 first load (replace and count new
     * items), a refresh (replace), or load-more (append or mark the end).
     */
    public void onNewsLoaded(ArrayList<NewsItem> loadedList) {
        int size = loadedList.size();

        // The cursor moves on before the duplicate check below, so it follows this batch even if
        // the batch is then dropped.
        if (size > 0) {
            NewsItem lastItem = loadedList.get(loadedList.size() - 1);
            lastNewsTime = lastItem.getTimeStamp();
        }
        // If the first loaded item has the same id as the current first item the batch is ignored;
        // otherwise paging restarts from page 1.
        if (isDedupPending && !newsList.isEmpty() && !loadedList.isEmpty()) {
            NewsItem firstLoadedItem = loadedList.get(0);
            NewsItem firstExistingItem = newsList.get(0);
            if (firstLoadedItem.getId() == firstExistingItem.getId()) {
                return;
            }
            page = 1;

        }
        if (isInitialLoad && categoryId == 0) {
            try {
                int categoryAll = presenter.getLastNewsId(application);

                ArrayList<NewsItem> tempList = new ArrayList<>();
                // Collects items until the stored id is met; with stored id 42 and loaded ids [50,
                // 47, 42, 30] this yields [50, 47], a count of 2, and if 42 is absent every item
                // counts.
                for (int i = 0; i < loadedList.size(); i++) {
                    NewsItem item = loadedList.get(i);
                    if (item.getId() == categoryAll) {
                        break;
                    }
                    tempList.add(item);

                }
                int mNewNewsCount = tempList.size();
                // The count reaches the home tab only when the parent is TabNewsFragmentV2, its
                // first pager page is a HomeNewsFragment, and the count is above zero.
                if (getParentFragment() != null && getParentFragment() instanceof TabNewsFragmentV2 && mNewNewsCount > 0) {
                    TabNewsFragmentV2 parentFragment = (TabNewsFragmentV2) getParentFragment();
                    if (parentFragment.getPagerAdapter() != null && parentFragment.getPagerAdapter().getItem(0) instanceof HomeNewsFragment) {
                        HomeNewsFragment homeNewsFragment = (HomeNewsFragment) parentFragment.getPagerAdapter().getItem(0);
                        homeNewsFragment.updateNewsCount(mNewNewsCount);
                    }
                }

                if (size == 0) {
                    adapter.setEmptyView(noDataView);
                } else {
                    newsList.clear();
                    newsList.addAll(loadedList);
                    adapter.setNewData(newsList);
                    if (newsList.size() > 0) {
                        // Scrolls back to the top with whichever manager this category installed;
                        // category 7 uses the staggered one.
                        if (categoryId == 7) {
                            if (staggeredLayoutManager != null)
                                staggeredLayoutManager.scrollToPosition(0);
                        } else {
                            if (linearLayoutManager != null)
                                linearLayoutManager.scrollToPosition(0);
                        }
                    }
                }

            } catch (Exception e) {
                Logger.error("ChildNewFragment", "Exception", e);
            }

        } else if (isRefreshing) {
            // An empty refresh keeps the current items in the list and sets the no-data view as
            // the adapter's empty view.
            if (size == 0) {
                adapter.setEmptyView(noDataView);
            } else {
                newsList.clear();
                newsList.addAll(loadedList);
                adapter.setNewData(newsList);
                // Saves the newest id after a category-0 refresh, which the next first load uses
                // as its cut-off when counting new items.
                if (categoryId == 0 && newsList.size() > 0) {
                    loadNewerNews();
                }
                if (newsList.size() > 0) {
                    if (categoryId == 7) {
                        if (staggeredLayoutManager != null)
                            staggeredLayoutManager.scrollToPosition(0);
                    } else {
                        if (linearLayoutManager != null)
                            linearLayoutManager.scrollToPosition(0);
                    }
                }
            }
        } else {
            // An empty load-more batch tells the adapter there is nothing more to load; a full one
            // advances page and appends.
            if (size == 0) {
                adapter.loadMoreEnd();
            } else {
                page += 1;
                adapter.addData(loadedList);
                adapter.loadMoreComplete();
            }
        }
    }


    /**
     * Views are bound before setupViews runs because it uses them, and the presenter is attached
     * before setupViews starts the first load.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_child_base, container, false);
        if (presenter == null)
            presenter = new NewsListPresenterImpl();
        setUnbinder(ButterKnife.bind(this, rootView));
        presenter.onAttach(this);
        eventBus = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (eventBus != null) {
            eventBus.addListener(this);
        }
        setupViews(rootView);
        return rootView;
    }


    /**
     * Undoes the presenter attach and the dispatcher registration made in onCreateView, before the
     * base class tears down the view.
     */
    @Override
    public void onDestroyView() {
        if(presenter!=null){
            presenter.detachView();
        }
        if (eventBus != null) {
            eventBus.removeListener(this);
        }
        super.onDestroyView();
    }

    /**
     * Restarts paging from the top: page 1 with time 0, in replace mode.
     */
    @Override
    public void onRefresh() {
        isRefreshing = true;
        page = 1;
        lastNewsTime = 0;
        if (presenter != null )   presenter.loadData(categoryId, page, lastNewsTime);
    }

    /**
     * Shows a failure in the form of the current mode: the tappable failed view for a refresh, or
     * the adapter's load-more failure footer when appending.
     */
    public void updateFooter() {
        if (adapter != null) {
            if (isRefreshing) {
                adapter.setEmptyView(failedView);
            } else {
                adapter.loadMoreFail();
            }
        }
    }

    /**
     * The move-to-top button shows while scrolling up with item 0 not fully visible, and hides
     * when scrolling down or when item 0 is fully visible. Without a linear manager (category 7)
     * it is never shown.
     */
    public void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    if (linearLayoutManager != null) {
                        int pos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                        if (dy <= 0) {
                            if (pos == 0) {
                                hideView(imvMoveTop);
                            } else {
                                showView(imvMoveTop);
                            }
                        } else {
                            hideView(imvMoveTop);
                        }

                    }
                }
                catch ( Exception ex ){
                    Logger.error("ChildNewFragment", "Exception", ex);
                }

            }
        });
        // Jumps straight to the top without animation.
        imvMoveTop.setOnClickListener(v -> {
            linearLayoutManager.scrollToPosition(0);
        });
    }


    /**
     * Stores the id of the first item in the list through the presenter.
     */
    public void loadNewerNews() {
        if (newsList != null && newsList.size() > 0) {
            NewsItem newest = newsList.get(0);
            presenter.saveLastNewsId(application, newest.getId());
        }
    }

    /**
     * Hides the loading view and refresh spinner; a pending result only records the flag, while a
     * non-pending one shows the failure state through updateFooter.
     */
    public void onLoadComplete(boolean isPending) {
        loadingView.setVisibility(View.GONE);
        hideRefresh();
        if (!isPending) {
            updateFooter();
        } else {
            hasPendingRefresh = isPending;
        }
    }

    /**
     * A null response only hides the spinner; a response without data shows the failure state and
     * clears the pending flag.
     */
    public void onNewsResponse(NewsListResponse response) {
        if (newsList == null) {
            newsList = new ArrayList<>();
        }
        hideRefresh();
        if (response != null) {
            if (response.getData() != null){
                onNewsLoaded(response.getData());
            }
            else {
                updateFooter();
                hasPendingRefresh=false;
            }
        }
        // Cleared after every response, so the initial-load counting and duplicate check apply to
        // one response at most.
        isInitialLoad = false;
        isDedupPending = false;
    }

    /**
     * Tags the item with source 3, a first-item flag for position 0, and the category name before
     * opening its detail; a position outside the list is logged and ignored.
     */
    @Override
    public void onItemClick(int position) {
        try {
            NewsItem item = newsList.get(position);
            if (item == null) return;
            item.setSource(3);
            if (position == 0) {
                item.setFirstItem(true);
            } else {
                item.setFirstItem(false);
            }
            item.setCategoryName(categoryName);
            openNewsDetail(item);
        } catch (IndexOutOfBoundsException ex) {
            Logger.error("ChildNewFragment", "Exception", ex);
        }
    }
}
