/*
 * Shows a paged list of event categories fetched through an EventPresenter and opens a chosen
 * category in NetNewsActivity. onCreateView attaches the presenter and runs initView, which wires
 * the CategoryAdapter and requests page 1. The presenter answers through showCategories or
 * onLoadFinished. The refreshing flag decides whether a result replaces the list or is appended to
 * it: onRefresh and initView set it, and the delayed step in loadMore clears it. page counts the
 * pages received so far, and categories mirrors the adapter rows so a click can be resolved by
 * position.
 */
package com.jalrolix.mocha.module.netnews.EventNews.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import com.jalrolix.mocha.module.feature.event.adapter.CategoryAdapter;
import com.jalrolix.mocha.module.feature.event.presenter.EventPresenter;
import com.jalrolix.mocha.module.feature.event.presenter.EventPresenterImpl;
import com.jalrolix.mocha.module.feature.event.view.EventView;
import com.jalrolix.mocha.module.common.listener.CategoryCallback;
import com.jalrolix.mocha.module.news.model.CategoryItem;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.netnews.activity.NetNewsActivity;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.newdetails.view.AdapterEventListener;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;
import com.jalrolix.mocha.module.response.ResponseWithCategories;

import java.util.ArrayList;

public class EventFragment extends BaseFragment
        implements EventView, NewsDetailsCallback.ItemClickListener, SwipeRefreshLayout.OnRefreshListener, CategoryCallback {
    CategoryAdapter adapter;
    LinearLayoutManager layoutManager;

    @BindView(R.id.loadingView)
    View loadingView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    /**
     * Last page whose items have been shown; onRefresh resets it to 1, and renderList raises it
     * only when a load-more page comes back non-empty.
     */
    int page = 1;
    View emptyView;
    View failedView;
    /**
     * True while the next result should replace the list, false while it should be appended; it
     * also makes showLoadFailed choose between the full failed placeholder and a load-more
     * failure.
     */
    boolean refreshing;
    /**
     * The fragment's own copy of the rows, kept in step with the adapter by renderList;
     * onItemClick looks items up here by adapter position.
     */
    ArrayList<CategoryItem> categories = new ArrayList<>();
    EventPresenter presenter;

    /**
     * The presenter is created here; a fragment rebuilt by the system skips this factory, which is
     * why onCreateView checks for a missing presenter.
     */
    public static EventFragment newInstance() {
        EventFragment fragment = new EventFragment();
        fragment.presenter = new EventPresenterImpl();
        return fragment;
    }

    @Override
    public void onItemClick(int position) {

        if (getBaseActivity() == null) {
            return;
        }
        // position is used as an index into categories, so it must follow the adapter's row order.
        CategoryItem item = categories.get(position);
        // Inside NetNewsActivity the category screen replaces this one in place; from anywhere
        // else the activity is started with the same id and name plus tab 10 as extras.
        if (getBaseActivity() instanceof NetNewsActivity) {
            Bundle bundle = new Bundle();
            bundle.putInt("CATEGORY_ID", item.getId());
            bundle.putString("CATEGORY_NAME", item.getName());
            ((NetNewsActivity)getBaseActivity()).showFragment(10, bundle, true);
        } else {
            Intent intent = new Intent(getBaseActivity(), NetNewsActivity.class);
            intent.putExtra("CATEGORY_ID", item.getId());
            intent.putExtra("CATEGORY_NAME", item.getName());
            intent.putExtra("KEY_TAB", 10);
            getBaseActivity().startActivity(intent);
        }

    }

    public void showCategories(ResponseWithCategories data) {
        if(categories == null)
            categories = new ArrayList<>();
        // The spinner stops first; a null response changes nothing else and leaves the current
        // rows on screen.
        hideRefresh();
        if (data != null) {
            if (data.getItems() != null) {
                renderList(data.getItems());
            } else {
                showLoadFailed();
            }
        }

    }

    @Override
    public void showItemMenu(NewsItem item) {
        MoreOptionsDialogs.showNewsOptions(getBaseActivity(), item, new ObjectActionListener2() {
            @Override
            public void onObjectAction(Object object, int menuId) {
                handleMenuAction(object,menuId);
            }
        });
    }

    protected void initView(View view) {
        tvTitle.setText(R.string.title_event);
        layout_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        layout_refresh.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CategoryAdapter(getBaseActivity(), categories, this);
        adapter.setAdapterEventListener(new AdapterEventListener());
        adapter.setOnItemClickListener(this);
        adapter.setLayoutMode(1);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getBaseActivity(), layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(getBaseActivity().getResources().getDrawable(R.drawable.divider_vertical));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Both placeholders are inflated against the list's parent without being attached, so the
        // adapter can show either one as its empty view; tapping either one reruns onRefresh.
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
        // Set before the first load so that its result replaces the list; the load is skipped when
        // categories already holds rows, which can happen when the view is rebuilt over a fragment
        // that was kept.
        refreshing = true;
        if (categories == null || categories.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            presenter.loadData(page);
        }
    }

    @OnClick(R.id.ivSearch)
    public void clickSearch() {
        ListUtils.openSearch(getBaseActivity(), 240);
    }

    @Override
    public void loadMore() {
        // refreshing changes only when the delayed runnable runs, 1 s later, so the result of this
        // request is appended; page advances only once that page has arrived.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                presenter.loadData(page + 1);
            }
        }, 1000);
    }

    /**
     * Example with refreshing false and page 2: a non-empty page 3 raises page to 3 and is
     * appended to both the adapter and categories; an empty result calls loadMoreEnd and leaves
     * page at 2. With refreshing true, an empty result shows emptyView and the old rows are kept.
     */
    public void renderList(ArrayList<CategoryItem> list) {

        int size = list.size();
        if (refreshing) {
            if (size == 0) {
                adapter.setEmptyView(emptyView);
            } else {
                // categories is cleared before setNewData and refilled afterwards, so it ends up
                // holding exactly the new list.
                categories.clear();
                adapter.setNewData(list);
                categories.addAll(list);
            }
        } else {
            if (size == 0) {
                adapter.loadMoreEnd();
            } else {
                page++;
                adapter.addData(list);
                categories.addAll(list);
                adapter.loadMoreComplete();
            }
        }
    }

    @OnClick(R.id.btnBack)
    public void onBackClick() {
        getBaseActivity().onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event, container, false);
        Unbinder unbinder = ButterKnife.bind(this, view);
        setUnbinder(unbinder);
        // presenter is null when the system recreated the fragment without going through
        // newInstance.
        if (presenter == null) presenter = new EventPresenterImpl();
        presenter.onAttach(this);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the presenter attached in onCreateView before the base teardown runs.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Restarts paging at page 1 in replace mode; pull-to-refresh and taps on the empty and
        // failed placeholders all lead here.
        refreshing = true;
        page = 1;
        presenter.loadData(page);
    }

    public void showLoadFailed() {
        // During a refresh the tappable failed placeholder fills the list; during load-more only
        // the adapter's footer reports the failure.
        if (refreshing) {
            adapter.setEmptyView(failedView);
        } else {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onCategoryItemClick(NewsItem item) {
        // Marks the item with type 4 before handing it to the inherited openNewsDetail.
        item.setType(4);
        openNewsDetail(item);
    }

    /**
     * Hides the initial loading view and the refresh spinner; only a failed load changes the list
     * area.
     */
    public void onLoadFinished(boolean result) {
        loadingView.setVisibility(View.GONE);
        hideRefresh();
        if (!result) {
            showLoadFailed();
        }
    }
}
