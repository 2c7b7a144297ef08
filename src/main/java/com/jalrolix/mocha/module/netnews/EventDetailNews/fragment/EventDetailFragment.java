/*
 * Shows a paged news list for the category id and name passed in the arguments. The presenter
 * loads a page and calls back into onNewsLoaded or onLoadingFinished. isRefreshing decides whether
 * a result replaces the list, with an empty or failed view when nothing arrives, or is appended as
 * the next page. currentPage advances only when an appended page has items. Pull-to-refresh resets
 * to page 1 and cancels a pending load-more task.
 */
package com.jalrolix.mocha.module.netnews.EventDetailNews.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.listener.ObjectActionListener2;
import c.g.b.menu.ListUtils;
import c.g.b.menu.MoreOptionsDialogs;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.news.event.adapter.EventDetailAdapter;
import com.jalrolix.mocha.module.news.event.presenter.EventDetailPresenter;
import com.jalrolix.mocha.module.news.event.presenter.EventDetailPresenterImpl;
import com.jalrolix.mocha.module.news.event.view.EventDetailView;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback.LoadMoreListener;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.keeng.widget.DividerItemDecoration3;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.newdetails.view.AdapterEventListener;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;
import com.jalrolix.mocha.module.response.NewsListResponse;

import java.util.ArrayList;

public class EventDetailFragment extends BaseFragment implements EventDetailView, SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {

    /**
     * Highest page shown so far; requests ask for currentPage + 1 when loading more.
     */
    int currentPage = 1;
    int categoryId = 0;
    String categoryName;
    ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
    EventDetailPresenter presenter;

    @BindView(R.id.loadingView)
    View loadingView;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    EventDetailAdapter eventAdapter;
    View noDataView;
    View failedView;
    /**
     * True for the first load and for pull-to-refresh, false once a load-more task runs; it picks
     * replace or append in showNews and which failure UI is shown.
     */
    boolean isRefreshing;
    /**
     * Kept so onRefresh can remove it from the RecyclerView's queue.
     */
    Runnable loadMoreTask;

    /**
     * The presenter is set here; onCreateView creates one itself when it is absent.
     */
    public static EventDetailFragment newInstance() {
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.presenter = new EventDetailPresenterImpl();
        return fragment;
    }

    /**
     * A null response only stops the refresh indicator; a response without data shows the failure
     * state.
     */
    public void onNewsLoaded(NewsListResponse eventResponse) {
        if (newsItems == null) newsItems = new ArrayList<NewsItem>();
        hideRefresh();
        if (eventResponse != null) {
            if (eventResponse.getData() != null) {
                showNews(eventResponse.getData());
            } else {
                showFailedState();
            }
        }
    }

    @Override
    public void onNewsItemClick(NewsItem newsItem) {
        MoreOptionsDialogs.showNewsOptions(getBaseActivity(), newsItem, new ObjectActionListener2() {
            @Override
            public void onObjectAction(Object object, int i) {
                EventDetailFragment.this.handleMenuAction(object, i);
            }
        });
    }

    protected void initView(View view) {
        Bundle bundle = getArguments();
        // Arguments must be present; missing keys fall back to category 0 and an empty title.
        this.categoryId = bundle.getInt("CATEGORY_ID", 0);
        this.categoryName = bundle.getString("CATEGORY_NAME", "");
        tvTitle.setText(categoryName);
        layout_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        layout_refresh.setOnRefreshListener(this);

        // The layout manager and divider are added only when no decoration exists yet, so a
        // repeated run does not stack dividers.
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.setLayoutManager(new CustomLinearLayoutManager(getBaseActivity(), RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new DividerItemDecoration3(getBaseActivity(), R.drawable.divider_default_tiin));
        }

        eventAdapter = new EventDetailAdapter(getBaseActivity(), R.layout.holder_special_news, newsItems, this);
        eventAdapter.setAdapterEventListener(new AdapterEventListener());
        eventAdapter.setLoadMoreListener(this);
        eventAdapter.setDisplayStyle(1);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(eventAdapter);

        // Inflated against the list's parent for layout params but not attached; the adapter shows
        // it as its empty view, and tapping retries from page 1.
        noDataView = getBaseActivity().getLayoutInflater().inflate(R.layout.item_nodata, (ViewGroup) recyclerView.getParent(), false);
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });
        failedView = getBaseActivity().getLayoutInflater().inflate(R.layout.item_failed, (ViewGroup) recyclerView.getParent(), false);
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });
        // The first load counts as a refresh. It is requested 300 ms later only when no items are
        // held, so a view rebuilt over items already loaded makes no request.
        isRefreshing = true;
        if (this.newsItems == null || this.newsItems.size() == 0) {
            this.loadingView.setVisibility(View.VISIBLE);
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (presenter != null) {
                        presenter.loadData(categoryId, currentPage);
                    }
                }
            }, 300);
        }
    }

    @OnClick(R.id.ivSearch)
    public void clickSearch() {
        ListUtils.openSearch(getBaseActivity(), 240);
    }

    @Override
    public void onLoadMore() {
        loadMoreTask = new Runnable() {
            @Override
            public void run() {
                // The next page is requested inside the delayed task, 1000 ms later, unless a
                // refresh cancels it first; the page number advances only once that page has
                // arrived.
                isRefreshing = false;
                presenter.loadData(categoryId, currentPage + 1);
            }
        };
        recyclerView.postDelayed(loadMoreTask, 1000);
    }

    /**
     * Example: a refresh returning 20 items replaces the list and may retitle the screen from the
     * first item; a load-more returning 20 items moves currentPage from 1 to 2 and appends them;
     * an empty load-more ends paging.
     */
    public void showNews(ArrayList<NewsItem> list) {
        int size = list.size();
        if (isRefreshing) {
            if (size == 0) {
                eventAdapter.setEmptyView(noDataView);
            } else {
                if(!TextUtils.isEmpty(list.get(0).getCategoryName())) {
                    categoryName = list.get(0).getCategoryName();
                    tvTitle.setText(categoryName);
                }
                this.newsItems.clear();
                eventAdapter.setNewData(list);
                this.newsItems.addAll(list);
            }
        } else {
            if (size == 0) {
                eventAdapter.loadMoreEnd();
            } else {
                currentPage++;
                eventAdapter.addData(list);
                this.newsItems.addAll(list);
                eventAdapter.loadMoreComplete();
            }
        }
    }

    @OnClick(R.id.btnBack)
    public void onBackClick() {
        getBaseActivity().onBackPressed();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_detail, container, false);
        if (this.presenter == null) {
            presenter = new EventDetailPresenterImpl();
        }

        Unbinder unbinder = ButterKnife.bind(this, view);
        setUnbinder(unbinder);
        this.presenter.onAttach(this);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Cancels a load-more still waiting out its 1000 ms delay, so its page cannot be appended
        // after the reset.
        recyclerView.removeCallbacks(loadMoreTask);
        isRefreshing = true;
        currentPage = 1;
        presenter.loadData(categoryId, currentPage);
    }

    /**
     * During a refresh the failed view replaces the list; during load-more the adapter shows its
     * load-more failure instead.
     */
    public void showFailedState() {
        if (isRefreshing) {
            eventAdapter.setEmptyView(failedView);
        } else {
            eventAdapter.loadMoreFail();
        }
    }


    @Override
    public void onItemSelected(NewsItem item) {
        // Sets type 4 on the item before opening the detail screen.
        item.setType(4);
        openNewsDetail(item);
    }

    /**
     * Hides the initial loading view whatever the outcome; a failure is routed through
     * showFailedState.
     */
    public void onLoadingFinished(boolean isSuccess) {
        loadingView.setVisibility(View.GONE);
        hideRefresh();
        if (!isSuccess) {
            showFailedState();
        }
    }
}
