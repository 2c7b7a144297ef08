/*
 * Shows a paged, pull-to-refresh list of news for the category id in the fragment arguments, using
 * the top-now presenter and adapter, and opens the detail screen for a tapped item. The presenter
 * reports back through onDataLoaded and onLoadFinished. The refreshing flag, set by onRefresh and
 * cleared by the delayed load-more task, tells showNews and showError whether a result replaces
 * the list or appends a page. Requests carry only the category and page number, with no time
 * cursor, and the list is set up once in initView with a single item layout.
 */
package com.jalrolix.mocha.module.netnews.CategoryTopNow.fragment;

import android.os.Bundle;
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

import c.g.b.menu.ListUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.keeng.widget.DividerItemDecoration3;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.newdetails.view.AdapterEventListener;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;
import com.jalrolix.mocha.module.newsbase.listener.ItemClickListener;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.response.NewsListResponse;

import java.util.ArrayList;

public class SourceTopNowFragment extends BaseFragment implements com.jalrolix.mocha.module.newslist.topnow.view.TopNowNewsListView, NewsDetailsCallback.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set by newInstance; onCreateView creates one if the fragment was instantiated some other
     * way.
     */
    com.jalrolix.mocha.module.newslist.topnow.presenter.TopNowNewsPresenter presenter;
    @BindView(R.id.loadingView)
    View loadingView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    View emptyView;
    View failedView;

    int categoryId = 0;
    /**
     * True for a first load or refresh, false once a load-more task runs; result handling branches
     * on it.
     */
    boolean refreshing;
    /**
     * Last page shown. Load-more requests page + 1, and showNews increments it only when that page
     * arrives with items.
     */
    int page = 1;
    /**
     * The most recently posted load-more task, kept so that onRefresh can remove it from the list
     * view's queue.
     */
    Runnable loadMoreTask;
    com.jalrolix.mocha.module.newslist.topnow.adapter.TopNowNewsAdapter newsAdapter;
    /**
     * Shared with the adapter and kept in step with its data; item taps index into it.
     */
    ArrayList<NewsItem> newsList = new ArrayList<>();
    String categoryName;

    public static SourceTopNowFragment newInstance(Bundle args) {
        SourceTopNowFragment fragment = new SourceTopNowFragment();
        fragment.setArguments(args);
        fragment.presenter = new com.jalrolix.mocha.module.newslist.topnow.presenter.TopNowNewsPresenterImpl();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_toolbar, container, false);
        if (presenter == null) {
            presenter = new com.jalrolix.mocha.module.newslist.topnow.presenter.TopNowNewsPresenterImpl();
        }
        Unbinder unbinder = ButterKnife.bind(this, view);
        setUnbinder(unbinder);
        presenter.onAttach(this);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    protected void initView(View view) {
        Bundle args = getArguments();
        categoryId = args.getInt("CATEGORY_ID", 0);
        // Falls back to an empty title when the argument is absent.
        categoryName = args.getString("CATEGORY_NAME","");
        tvTitle.setText(categoryName);

        refreshing = true;
        // The first page is fetched only while newsList is empty, so a rebuilt view for a fragment
        // that still holds its items shows them without a new request.
        if (newsList == null || newsList.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            presenter.loadNews(categoryId, page);
        }

        layout_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        layout_refresh.setOnRefreshListener(this);

        // A divider already present means the manager and divider were installed earlier, so a
        // second divider is not added.
        if (recyclerView.getItemDecorationCount() <= 0) {
            CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(getBaseActivity(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            DividerItemDecoration3 dividerItemDecoration3 = new DividerItemDecoration3(getBaseActivity(), R.drawable.divider_default_tiin);
            recyclerView.addItemDecoration(dividerItemDecoration3);
        }

        newsAdapter = new com.jalrolix.mocha.module.newslist.topnow.adapter.TopNowNewsAdapter(getBaseActivity(), R.layout.holder_special_news, newsList);
        newsAdapter.setAdapterEventListener(new AdapterEventListener());
        newsAdapter.setLoadMoreListener(this);
        newsAdapter.setLoadMoreThreshold(1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(newsAdapter);

        // Taps whose position falls outside newsList are ignored.
        recyclerView.addOnItemTouchListener(new ItemClickListener() {
            @Override
            public void onItemClick(NewsDetailsCallback newsDetailsCallback, View view, int position) {
                if (newsList != null && newsList.size() > position && position >= 0) {
                    {
                        openNewsDetail(newsList.get(position));
                    }
                }
            }
        });

        // Inflated against the list's parent without attaching; the adapter shows it for an empty
        // refresh, and a tap retries through onRefresh.
        emptyView = getBaseActivity().getLayoutInflater().inflate(R.layout.item_nodata, (ViewGroup) recyclerView.getParent(), false);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });

        failedView = getBaseActivity().getLayoutInflater().inflate(R.layout.item_failed, (ViewGroup) recyclerView.getParent(), false);
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    @OnClick({R.id.btnBack})
    public void onBackClick() {
        getBaseActivity().onBackPressed();
    }

    @OnClick({R.id.ivSearch})
    public void clickSearch() {
        ListUtils.openScreen(getBaseActivity(), 240);
    }

    @Override
    public void onLoadMore() {
        // Posted on the list view; one second later the next page is requested as an append,
        // unless a refresh cancels it first.
        loadMoreTask = new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                presenter.loadNews(categoryId, page + 1);
            }
        };
        recyclerView.postDelayed(loadMoreTask, 1000L);
    }

    @Override
    public void onRefresh() {
        // Cancelling the queued load-more first stops it from clearing refreshing after this
        // refresh has begun; page then goes back to 1.
        recyclerView.removeCallbacks(loadMoreTask);
        refreshing = true;
        page = 1;
        presenter.loadNews(categoryId, page);
    }

    /**
     * Example: a refresh with 8 items replaces the list, page stays 1. A load-more with 8 items
     * appends them and page becomes 2. An empty load-more tells the adapter loading has ended,
     * while an empty refresh only sets the empty view and keeps the old items.
     */
    public void showNews(ArrayList<NewsItem> items) {
        int size = items.size();
        if (refreshing) {
            if (size == 0) {
                newsAdapter.setEmptyView(emptyView);
            } else {
                newsList.clear();
                newsAdapter.setNewData(items);
                newsList.addAll(items);
            }
        } else {
            if (size == 0) {
                newsAdapter.loadMoreEnd();
            } else {
                page++;
                newsAdapter.addData(items);
                newsList.addAll(items);
                newsAdapter.loadMoreComplete();
            }
        }
    }

    /**
     * A failed refresh shows the tappable failed view; a failed load-more is reported to the
     * adapter.
     */
    public void showError() {
        if (refreshing) {
            newsAdapter.setEmptyView(failedView);
        } else {
            newsAdapter.loadMoreFail();
        }
    }

    /**
     * A null response only hides the refresh indicator; a response with null data is handled as an
     * error.
     */
    public void onDataLoaded(NewsListResponse response) {
        if (newsList == null) {
            newsList = new ArrayList<>();
        }
        hideRefresh();
        if (response != null) {
            if (response.getData() != null) {
                showNews(response.getData());
            } else {
                showError();
            }
        }
    }

    /**
     * Hides the first-load spinner and refresh indicator in every case; only a failure goes on to
     * showError.
     */
    public void onLoadFinished(boolean success) {
        loadingView.setVisibility(View.GONE);
        hideRefresh();
        if (!success) {
            showError();
        }
    }
}
