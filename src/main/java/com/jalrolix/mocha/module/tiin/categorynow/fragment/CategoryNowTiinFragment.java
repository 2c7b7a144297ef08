/*
 * Shows a titled, paged list of Tiin category items, loaded through a CategoryNowPresenter and
 * displayed by a CategoryNowAdapter. onCreateView binds the views, attaches the presenter and
 * calls initViews. initViews reads the title argument, asks for page 1 and wires the adapter, the
 * load-more listener and the pull-to-refresh listener. The presenter reports back through
 * onDataLoaded and hideLoading. The shared isRefreshing flag, set by onRefresh or onLoadMore
 * before each request, decides whether a result replaces the list or is appended to it.
 */
package com.jalrolix.mocha.module.tiin.categorynow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.jalrolix.mocha.module.newdetails.view.AdapterEventListener;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;
import com.jalrolix.mocha.module.news.categorynow.adapter.CategoryNowAdapter;
import com.jalrolix.mocha.module.news.categorynow.presenter.CategoryNowPresenter;
import com.jalrolix.mocha.module.news.categorynow.presenter.CategoryNowPresenterImpl;
import com.jalrolix.mocha.module.news.categorynow.view.CategoryNowView;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.news.model.entity.TiinCategoryItem;
import com.jalrolix.mocha.module.tiin.activitytiin.TiinActivity;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class CategoryNowTiinFragment extends BaseFragment implements CategoryNowView, LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.btnBack)
    ImageView btnBack;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerViewCate;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.loadingView)
    View loadingView;
    Unbinder unbinder;
    View failedView;
    View noDataView;
    /**
     * Local copy of the rows shown; it is cleared and refilled on a refresh and extended by each
     * appended page.
     */
    private List<TiinCategoryItem> items = new ArrayList<>();

    private CategoryNowAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CategoryNowPresenter presenter;
    /**
     * Number of the last page that arrived. It starts at 1, grows only when a non-empty load-more
     * result is appended, and goes back to 1 on refresh.
     */
    private int page = 1;
    private String title;

    /**
     * True while the pending request is a first load or a refresh, false while it is a load-more;
     * appendItems and showFailedState branch on it.
     */
    private boolean isRefreshing;
    /**
     * Keeps the caller's bundle as the fragment arguments so initViews can read the "title" key
     * once the view exists.
     */
    public static CategoryNowTiinFragment newInstance(Bundle bundle) {

        CategoryNowTiinFragment fragment = new CategoryNowTiinFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews() {
        Bundle bundle = getArguments();
        // Without arguments the title view keeps its layout defaults.
        if (bundle != null) {
            title = bundle.getString("title");
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);

        }

        if (layout_refresh!=null) {
            layout_refresh.setColorSchemeColors(getResources().getColor(R.color.colorNewBg));
        }
        // The first request counts as a refresh, so its result replaces the empty list instead of
        // being appended.
        isRefreshing = true;
        presenter.loadData(page,3);
        adapter = new CategoryNowAdapter(getBaseContext(), R.layout.holder_tiin_event, items,this);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewCate.setHasFixedSize(true);
        recyclerViewCate.setLayoutManager(layoutManager);
        recyclerViewCate.setItemAnimator(new DefaultItemAnimator());
        // them loadmore------------
        adapter.setAdapterEventListener(new AdapterEventListener());
        adapter.setLoadMoreListener(this);
        adapter.setLoadMoreThreshold(1);
        recyclerViewCate.setAdapter(adapter);
        // Inflated against the list's parent only to get layout parameters; it is not attached
        // here and shows only when handed to the adapter as the empty view.
        noDataView = getBaseActivity().getLayoutInflater().inflate(R.layout.item_nodata, (ViewGroup) recyclerViewCate.getParent(), false);
        // Tapping the no-data or failed placeholder starts a fresh page-1 load.
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        //apply failedView
        failedView = getBaseActivity().getLayoutInflater().inflate(R.layout.item_failed, (ViewGroup) recyclerViewCate.getParent(), false);
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        this.layout_refresh.setOnRefreshListener(this);
    }

    /**
     * Starts TiinActivity in category mode for the given category id, with the hashtag as the
     * screen title.
     */
    @Override
    public void openCategoryActivity(String hashtag, int idcategory) {
        Intent intent = new Intent(getBaseActivity(), TiinActivity.class);
        intent.putExtra("key", TiinActivity.KEY_CATEGORY);
        intent.putExtra("idcategory",idcategory);
        intent.putExtra("title",hashtag);
        getBaseActivity().startActivity(intent);
    }

    /**
     * Starts TiinActivity in category mode with a fixed category id, and passes the item's hashtag
     * and title as separate extras.
     */
    @Override
    public void openTiinActivity(NewsItem newsItem) {
        Intent intent = new Intent(getBaseActivity(), TiinActivity.class);
        intent.putExtra("key", TiinActivity.KEY_CATEGORY);
        intent.putExtra("idcategory",10001);
        intent.putExtra("hashtag",newsItem.getHashtag());
        intent.putExtra("title",newsItem.getTitle());
        getBaseActivity().startActivity(intent);
    }

    /**
     * Hides the loading spinner and the refresh indicator. When hasDate is false it shows either
     * the failed placeholder or a load-more failure, depending on isRefreshing.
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

    /**
     * A null list counts as a failed load. A non-null list, even an empty one, goes to
     * appendItems, which tells an empty refresh from an empty load-more.
     */
    public void onDataLoaded(List<TiinCategoryItem> categoryItems) {
        if (items == null) {
            items = new ArrayList<>();
        }
        hideRefresh();
        if (categoryItems != null) {
            appendItems(categoryItems);
        } else {
            showFailedState();
        }
    }
    public void appendItems(List<TiinCategoryItem> moreItems) {
        int size = moreItems.size();
        // Example: a refresh returns 5 rows, so items holds those 5 and page stays 1. A load-more
        // that then returns 4 rows moves page to 2 and items to 9, while one returning 0 rows
        // marks the end of the list in the adapter.
        if (isRefreshing) {
            if (size == 0) {
                adapter.setEmptyView(noDataView);
            } else {
                items.clear();
                adapter.setNewData(moreItems);
                items.addAll(moreItems);
            }
        } else {
            if (size == 0) {
                adapter.loadMoreEnd();
            } else {
                page++;
                adapter.addData(moreItems);
                items.addAll(moreItems);
                adapter.loadMoreComplete();
            }
        }
    }
    /**
     * Asks for the page after the last one that arrived. For example, after page 1 the next call
     * asks for page 2. Setting isRefreshing to false makes the result append.
     */
    @Override
    public void onLoadMore() {
        isRefreshing = false;
        presenter.loadData(page + 1,3);
    }

    @OnClick(R.id.btnBack)
    public void onClickBack() {
        getBaseActivity().onBackPressed();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_tiin, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (presenter ==null) {
            presenter = new CategoryNowPresenterImpl();
        }
        presenter.onAttach(this);
        initViews();
        return view;

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound view fields are null until the next onCreateView.
        unbinder.unbind();
    }
    @OnClick(R.id.ivSearch)
    public void onItemClickSearch() {
        ListUtils.navigate(getBaseActivity(), 268);
    }

    /**
     * Resets to page 1 and marks the request as a refresh, so the result replaces the list and the
     * empty or failed placeholder applies.
     */
    @Override
    public void onRefresh() {
        isRefreshing = true;
        page = 1;
        presenter.loadData(page,3);
    }
    /**
     * During a refresh the failed view becomes the adapter's empty view, which retries when
     * tapped. During a load-more only the adapter's load-more footer is marked as failed.
     */
    public void showFailedState() {
        if (isRefreshing) {
            //apply empty view
            adapter.setEmptyView(failedView);
        } else {
            adapter.loadMoreFail();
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
    public void onItemSelected(NewsItem newsItem) {
        openNewsDetail(newsItem);
    }
}
