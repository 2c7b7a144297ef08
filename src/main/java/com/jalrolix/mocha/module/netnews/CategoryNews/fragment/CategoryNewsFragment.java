/*
 * Shows a paged, pull-to-refresh list of news for the category whose id and name arrive in the
 * fragment arguments, and opens a detail screen when an item is tapped. Loads are requested from
 * the presenter, which reports back through onDataLoaded and onLoadFinished. showNews and
 * showError then read the shared refreshing flag to decide whether a result replaces the list or
 * is appended as the next page. The presenter must be attached in onCreateView before initView
 * issues the first request. newsList mirrors the adapter's data so that tap positions can be
 * turned into items.
 */
package com.jalrolix.mocha.module.netnews.CategoryNews.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.tabvideo.bridge.AppPrefs;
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
import com.jalrolix.mocha.module.newslist.category.adapter.CategoryNewsAdapter;
import com.jalrolix.mocha.module.newslist.category.presenter.CategoryNewsPresenterImpl;

import java.util.ArrayList;

public class CategoryNewsFragment extends BaseFragment implements com.jalrolix.mocha.module.newslist.category.view.NewsListView, NewsDetailsCallback.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set by newInstance; onCreateView creates one if the fragment was instantiated some other
     * way, such as through the framework's no-argument constructor.
     */
    com.jalrolix.mocha.module.newslist.category.presenter.CategoryNewsPresenter presenter;

    @BindView(R.id.loadingView)
    View loadingView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    /**
     * Inflated in setupList and handed to the adapter as its empty view; a tap on either one
     * starts onRefresh.
     */
    View emptyView;
    View failedView;
    /**
     * Read from the arguments in initView; it chooses the layout in setupList and is sent with
     * every load request.
     */
    int categoryId = 0;
    String categoryName = "NetNews";
    /**
     * True while the pending request is a first load or refresh, false for a load-more; showNews
     * and showError branch on it.
     */
    boolean refreshing;
    /**
     * Timestamp of the last item in the latest non-empty result, sent with the next request;
     * onRefresh resets it to zero.
     */
    long lastNewsTime;
    /**
     * Last page shown. Load-more asks for page + 1, and only a non-empty answer advances it: page
     * 1, then page 2 arriving with 10 items, leaves page at 2.
     */
    int page = 1;
    /**
     * Holds the delayed load-more task so that onRefresh can cancel it.
     */
    final Handler loadMoreHandler = new Handler();
    CategoryNewsAdapter newsAdapter;
    /**
     * Kept so setupList can remove the previous touch listener before it adds a new one when the
     * list is rebuilt.
     */
    private ItemClickListener itemClickListener;
    /**
     * Passed to each adapter built in setupList and kept in step with the adapter's data, so a
     * rebuilt list keeps its items.
     */
    ArrayList<NewsItem> newsList = new ArrayList<>();
    @BindView(R.id.ll_check_view)
    LinearLayout llCheckView;
    @BindView(R.id.sc_new)
    SwitchCompat scNew;

    /**
     * The arguments are read in initView under CATEGORY_ID and CATEGORY_NAME.
     */
    public static CategoryNewsFragment newInstance(Bundle args) {
        CategoryNewsFragment fragment = new CategoryNewsFragment();
        fragment.setArguments(args);
        fragment.presenter = new CategoryNewsPresenterImpl();
        return fragment;
    }


    /**
     * Runs from onCreateView after binding. The first page is requested only while newsList is
     * empty, so a view rebuilt for a fragment that still holds its list skips the fetch. The list
     * is then set up using the stored CHECK_VIEW choice, which defaults to false.
     */
    protected void initView(View view) {
        Bundle args = getArguments();
        categoryId = args.getInt("CATEGORY_ID", 0);
        categoryName = args.getString("CATEGORY_NAME");
        tvTitle.setText(categoryName);
        refreshing = true;
        if (newsList == null || newsList.size() == 0) {
            lastNewsTime = 0;
            loadingView.setVisibility(View.VISIBLE);
            presenter.loadNews(categoryId, page, lastNewsTime);
        }

        // layout_refresh belongs to BaseFragment; this fragment becomes its refresh listener.
        layout_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        layout_refresh.setOnRefreshListener(this);

        setupList(AppPrefs.getInstance().get("CHECK_VIEW", Boolean.class, false));

    }

    /**
     * Chooses the item layout and layout manager from categoryId, then wires the adapter, tap
     * handling and the empty and failed views. It runs from initView and again on every toggle of
     * the category 7 switch. The old touch listener is removed first, and in the linear cases the
     * decoration count guard stops a second divider from being added.
     */
    private void setupList(boolean isCheck) {
        // Category 7 can show its news either as a two-column grid or as a plain list
        switch (categoryId) {
            case 3:
            case 135:
                newsAdapter = new CategoryNewsAdapter(getBaseActivity(), R.layout.holder_large_news, newsList, categoryId);
                // A divider already present means the linear manager and divider were installed by
                // an earlier call.
                if (recyclerView.getItemDecorationCount() <= 0) {
                    CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(getBaseActivity(), RecyclerView.VERTICAL, false);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(mLayoutManager);
                    DividerItemDecoration3 dividerItemDecoration3 = new DividerItemDecoration3(getBaseActivity(), R.drawable.divider_default_tiin);
                    recyclerView.addItemDecoration(dividerItemDecoration3);
                }
                break;
            case 7:
                llCheckView.setVisibility(View.VISIBLE);
                scNew.setChecked(isCheck);
                if (!isCheck) {
                    // A vertical staggered grid with two columns; its right padding is set to the
                    // spacing dimension.
                    StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(staggeredGridLayoutManager);
                    recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getTop(), getResources().getDimensionPixelOffset(R.dimen.v5_spacing_normal), recyclerView.getPaddingBottom());
                    newsAdapter = new CategoryNewsAdapter(getBaseActivity(), R.layout.holder_lady_new, newsList, categoryId);
                } else {
                    newsAdapter = new CategoryNewsAdapter(getBaseActivity(), R.layout.holder_normal_news, newsList, categoryId);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseActivity());
                    recyclerView.setLayoutManager(linearLayoutManager);
                }
                // Stores the new choice under CHECK_VIEW so initView restores it later, then
                // rebuilds the list with a new adapter over the same newsList.
                scNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppPrefs.getInstance().put("CHECK_VIEW", isChecked);
                        setupList(isChecked);
                    }
                });
                break;
            default:
                if (recyclerView.getItemDecorationCount() <= 0) {
                    CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(getBaseActivity(), RecyclerView.VERTICAL, false);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(mLayoutManager);
                    DividerItemDecoration3 dividerItemDecoration3 = new DividerItemDecoration3(getBaseActivity(), R.drawable.divider_default_tiin);
                    recyclerView.addItemDecoration(dividerItemDecoration3);
                }
                newsAdapter = new CategoryNewsAdapter(getBaseActivity(), R.layout.holder_large_news, newsList, categoryId);
                break;
        }
        newsAdapter.setAdapterEventListener(new AdapterEventListener());
        newsAdapter.setLoadMoreListener(this);
        newsAdapter.setLoadMoreThreshold(1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(newsAdapter);
        recyclerView.removeOnItemTouchListener(itemClickListener);
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(NewsDetailsCallback newsDetailsCallback, View view, int position) {
                openNewsDetail(newsList.get(position));
            }
        };
        recyclerView.addOnItemTouchListener(itemClickListener);

        // Inflated against the list's parent with attachToRoot false, so it gets that parent's
        // layout params without being added to it.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_toolbar, container, false);
        if (presenter == null) {
            presenter = new CategoryNewsPresenterImpl();
        }
        // Binding has to come before initView, which uses the bound views; BaseFragment receives
        // the unbinder.
        Unbinder unbinder = ButterKnife.bind(this, view);
        setUnbinder(unbinder);
        presenter.onAttach(this);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the presenter before the base class tears down the view.
        presenter.detachView();
        super.onDestroyView();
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
        // Waits one second, then requests the next page as an append rather than a refresh,
        // unless a refresh cancels it first.
        loadMoreHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                presenter.loadNews(categoryId, page + 1, lastNewsTime);
            }
        }, 1000L);
    }

    @Override
    public void onRefresh() {
        // The pending load-more is cancelled first so it cannot clear refreshing after this
        // refresh has started; then page and cursor go back to the first page.
        loadMoreHandler.removeCallbacksAndMessages(null);
        refreshing = true;
        page = 1;
        lastNewsTime = 0;
        presenter.loadNews(categoryId, page, lastNewsTime);
    }

    /**
     * Example: a refresh returning 10 items replaces the list and leaves page at 1. A following
     * load-more with 10 items appends them and makes page 2. One with no items tells the adapter
     * loading has ended. An empty refresh leaves the old items in newsList and only sets the empty
     * view.
     */
    public void showNews(ArrayList<NewsItem> items) {
        int size = items.size();
        if (size > 0) {
            // Updated on every non-empty result, whether refresh or append.
            lastNewsTime = items.get(items.size() - 1).getTimeStamp();
        }
        if (refreshing) {
            if (size == 0) {
                newsAdapter.setEmptyView(emptyView);
            } else {
                // newsList is cleared before the adapter takes the new data and refilled after, so
                // the two end up holding the same items.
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
     * adapter instead.
     */
    public void showError() {
        if (refreshing) {
            newsAdapter.setEmptyView(failedView);
        } else {
            newsAdapter.loadMoreFail();
        }
    }


    /**
     * A null response only hides the refresh indicator; a response whose data is null is handled
     * as an error.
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
     * Hides the first-load spinner and the refresh indicator whatever the outcome; only a failure
     * reaches showError.
     */
    public void onLoadFinished(boolean success) {
        loadingView.setVisibility(View.GONE);
        hideRefresh();
        if (!success) {
            showError();
        }
    }
}
