/*
 * Shows a paged news list for one category id, loaded through a ChildTiinPresenter and displayed
 * by a ChildTiinAdapter. onCreateView attaches the presenter, binds the views, registers with the
 * app's TabVideoEventDispatcher and calls initViews. initViews picks the layout manager and item
 * holder from the category, requests page 1 and wires load-more and pull-to-refresh. Results come
 * back through onDataLoaded and hideLoading. The fields isRefreshing, page and lastItemTime are
 * shared between these callbacks and the request methods, with lastItemTime used as a cursor taken
 * from the last row received.
 */
package com.jalrolix.mocha.module.tiin.childtiin.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.tabvideo.listener.TabVideoEventDispatcher;
import app.listener.ObjectActionListener2;
import c.g.b.menu.Logger;
import c.g.b.menu.MoreOptionsDialogs;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.keeng.widget.DividerItemDecoration3;
import com.jalrolix.mocha.module.newdetails.view.AdapterEventListener;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;
import com.jalrolix.mocha.module.news.child.adapter.ChildTiinAdapter;
import com.jalrolix.mocha.module.news.child.presenter.ChildTiinPresenter;
import com.jalrolix.mocha.module.news.child.presenter.ChildTiinPresenterImpl;
import com.jalrolix.mocha.module.news.child.view.ChildTiinView;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.tiin.base.callback.NetworkListener;
import com.jalrolix.mocha.module.tiin.base.event.TiinRefreshEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChildTiinFragment extends BaseFragment implements ChildTiinView, SwipeRefreshLayout.OnRefreshListener, NetworkListener {
    Unbinder unbinder;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private List<NewsItem> items = new ArrayList<>();
    private ChildTiinAdapter adapter;
    View failedView;
    View noDataView;
    @BindView(R.id.loadingFail)
    View loadingFail;

    @BindView(R.id.loadingView)
    View loadingView;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private LinearLayoutManager layoutManager;
    /**
     * Category id read from the arguments; it picks the layout manager and holder layout and is
     * sent with every request.
     */
    private int category = 0;
    private int page = 1;
    /**
     * Timestamp of the last row received, sent with the next request; it is reset to 0 on refresh.
     */
    private long lastItemTime = 0;
    private boolean isRefreshing;
    private TabVideoEventDispatcher dataManager;
    /**
     * Holds the delayed load-more request so that onRefresh can cancel it.
     */
    private final Handler loadMoreHandler = new Handler();
    ChildTiinPresenter presenter;

    /**
     * Stores the category under "category" for initViews; a missing key reads as 0.
     */
    public static ChildTiinFragment newInstance(int category) {
        Bundle args = new Bundle();
        args.putInt("category", category);
        ChildTiinFragment myFragment = new ChildTiinFragment();
        myFragment.setArguments(args);
        return myFragment;
    }

    private void appendItems(List<NewsItem> moreItemList) {
        int size = moreItemList.size();
        // Only a non-empty page moves the cursor; an empty page leaves lastItemTime as it was.
        if (size > 0) {
            lastItemTime = moreItemList.get(moreItemList.size() - 1).getTimeStamp();
        }
        // Example: a refresh returns 10 rows whose last timestamp is T, so the list shows those
        // 10, lastItemTime becomes T and the view jumps to position 0. A load-more then returning
        // 10 more rows moves page from 1 to 2 and lastItemTime to the newest last timestamp.
        if (isRefreshing) {
            if (size == 0) {
                adapter.setEmptyView(noDataView);
            } else {
                items.clear();
                items.addAll(moreItemList);
                adapter.setNewData(items);
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(0);
                }
            }
        } else {
            if (size == 0) {
                adapter.loadMoreEnd();
            } else {
                page++;
                adapter.addData(moreItemList);
                adapter.loadMoreComplete();
            }
        }
    }

    /**
     * Scrolls smoothly to the first row, using the staggered manager for category 6. It acts only
     * when layoutManager and recyclerView are set, and any exception from scrolling is caught and
     * printed.
     */
    private void smoothScrollToTop() {
        if (layoutManager != null && recyclerView != null) {
            try {
                if (category == 6) {
                    if (staggeredLayoutManager != null)
                        staggeredLayoutManager.smoothScrollToPosition(recyclerView, null, 0);
                } else {
                    layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        Bundle bunble = getArguments();
        if (bunble != null) {
            category = bunble.getInt("category", 0);
        }
        // The first request counts as a refresh, so its result replaces the list and an empty
        // result shows the no-data view.
        isRefreshing = true;
        if (layout_refresh!=null) {
            layout_refresh.setColorSchemeColors(getResources().getColor(R.color.colorNewBg));
        }
        if (loadingView!=null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        // The cursor is cleared before the first request.
        lastItemTime = 0;
        presenter.loadData(category, page, 10, lastItemTime);
        // categories 101 and 6 are shown as a two-column staggered grid
        if (category == 101 || category == 6) {
            adapter = new ChildTiinAdapter(getBaseActivity(), R.layout.holder_lady_new, items, category, this);
            staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            // Keeps the left and bottom padding and sets the right padding to v5_spacing_normal
            // for the two-column grid.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getTop(), getResources().getDimensionPixelOffset(R.dimen.v5_spacing_normal), recyclerView.getPaddingBottom());
            recyclerView.setLayoutManager(staggeredLayoutManager);
        } else {
            // Category 94 differs from the default branch only in its holder layout.
            if (category == 94) {
                layoutManager = new LinearLayoutManager(getBaseContext());
                // The layout manager and divider are applied only while the list has no item
                // decoration, so running this again on the same RecyclerView does not stack
                // dividers.
                if (recyclerView.getItemDecorationCount() <= 0) {
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.addItemDecoration(new DividerItemDecoration3(getBaseActivity(), R.drawable.divider_default_tiin));
                }
                adapter = new ChildTiinAdapter(getBaseContext(), R.layout.holder_large_video_tiin, items, category, this);

            } else {
                layoutManager = new LinearLayoutManager(getBaseContext());
                if (recyclerView.getItemDecorationCount() <= 0) {
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.addItemDecoration(new DividerItemDecoration3(getBaseActivity(), R.drawable.divider_default_tiin));
                }
                adapter = new ChildTiinAdapter(getBaseContext(), R.layout.holder_large_tiin, items, category, this);

            }
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // them loadmore------------
        adapter.setAdapterEventListener(new AdapterEventListener());
        adapter.setLoadMoreListener(this);
        adapter.setLoadMoreThreshold(1);
        recyclerView.setAdapter(adapter);
        // Both placeholders are inflated with the list's parent only for layout parameters and
        // retry with a refresh when tapped.
        noDataView = getBaseActivity().getLayoutInflater().inflate(R.layout.item_nodata, (ViewGroup) recyclerView.getParent(), false);
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        //apply failedView
        failedView = getBaseActivity().getLayoutInflater().inflate(R.layout.item_failed, (ViewGroup) recyclerView.getParent(), false);
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        layout_refresh.setOnRefreshListener(this);
    }

    /**
     * Stops any ongoing fling first, so the smooth scroll to row 0 is not overridden. It does
     * nothing when the linear layout manager was never created, as in the grid categories.
     */
    public void scrollListToTop(int campain) {
        Logger.log("---Kim----", "ChildTiinFragment");
        if (layoutManager != null && recyclerView != null) {
            recyclerView.stopScroll();
            layoutManager.smoothScrollToPosition(recyclerView, null, 0);
        }

    }

    @Override
    public void onNetworkReconnected() {
        // Refreshes only when the device is actually connected and the view and presenter exist,
        // so a reconnect after the view is gone does nothing.
        if (NetworkUtils.isConnected(getBaseActivity()) && recyclerView != null && presenter != null) {
            onRefresh();
        }
    }

    /**
     * A null list counts as a failed load; an empty list goes to appendItems, where it means
     * either no data or the end of the list.
     */
    public void onDataLoaded(List<NewsItem> moreItems) {
        if (items == null) {
            items = new ArrayList<>();
        }
        hideRefresh();
        if (moreItems != null) {
            appendItems(moreItems);

        } else {
            showFailedState();
        }
    }

    @Override
    public void onLoadMore() {
        // isRefreshing changes only when the runnable runs one second later, and a refresh within
        // that second cancels it; page advances only once the next page has arrived.
        loadMoreHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = false;
                presenter.loadData(category, page + 1, 10, lastItemTime);
            }
        }, 1000);

    }

    @OnClick(R.id.tvLoadFail)
    public void loadFailClick() {
        loadingFail.setVisibility(View.GONE);
        onRefresh();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter is created once per fragment instance and attached to each new view.
        // Binding comes before initViews, which reads the bound views. The dispatcher listener
        // added here is removed in onDestroyView.
        View view = inflater.inflate(R.layout.fragment_child_tiin, container, false);
        if (presenter == null) {
            presenter = new ChildTiinPresenterImpl();
        }
        presenter.onAttach(this);
        unbinder = ButterKnife.bind(this, view);
        dataManager = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (dataManager != null) {
            dataManager.addListener(this);
        }
        initViews();
        return view;
    }

    /**
     * Registration happens in onStart, which checks isRegistered because onStart can run many
     * times before onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (presenter != null) {
            presenter.detachView();
        }
        if (dataManager != null) {
            dataManager.removeListener(this);
        }
    }

    /**
     * Sticky delivery means the latest posted TiinRefreshEvent also arrives right after
     * registration in onStart; a value of 0 is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TiinRefreshEvent event) {
        if (event.getValue() != 0) {
            smoothScrollToTop();
        }

    }

    /**
     * Drops a pending load-more and resets the page and cursor so the result replaces the list.
     */
    @Override
    public void onRefresh() {
        // Cancelling first stops a load-more queued within the last second from flipping
        // isRefreshing back and appending to the new list.
        loadMoreHandler.removeCallbacksAndMessages(null);
        isRefreshing = true;
        page = 1;
        lastItemTime = 0;
        presenter.loadData(category, page, 10, lastItemTime);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * During a refresh the failed view becomes the adapter's empty view, which retries when
     * tapped; during a load-more only the adapter's footer is marked as failed.
     */
    public void showFailedState() {
        if (isRefreshing) {
            //apply empty view
            adapter.setEmptyView(failedView);
        } else {
            adapter.loadMoreFail();
        }
    }

    /**
     * Hides the spinner and the refresh indicator; when hasDate is false it shows the failure
     * state that matches isRefreshing.
     */
    public void hideLoading(boolean hasDate) {
        if (loadingView!=null) {
            loadingView.setVisibility(View.GONE);
        }

        hideRefresh();
        if (!hasDate) {
            showFailedState();
        }
    }

    @Override
    public void onItemClick(NewsItem newsItem) {
        MoreOptionsDialogs.showNewsOptions(getBaseActivity(), newsItem, new ObjectActionListener2() {
            @Override
            public void onObjectAction(Object entry, int actionCode) {
                handleMenuAction(entry, actionCode);
            }
        });
    }

    @Override
    public void openTiinActivity(NewsItem newsItem) {

    }

    @Override
    public void onItemSelected(NewsItem newsItem) {
        openNewsDetail(newsItem);
    }
}
