/*
 * Generic list-screen base on top of BaseKeengFragment. onCreateView looks up the swipe layout,
 * loading view, recycler view and toolbar in the inflated layout (fragment_base unless
 * overridden). A subclass then installs a BaseMediaAdapter through setAdapter,
 * setAdapterWithDivider or setGridAdapter, and each of these registers this fragment as the
 * adapter's listener and load-more callback. Loaded pages go into a private item list through
 * appendItems, while paging state sits in fields the subclass updates. After a load, showContent,
 * showEmptyState or a showErrorState overload picks what the loading view shows, based on whether
 * any items are held.
 */
package com.jalrolix.mocha.module.keeng.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.TabKeengActivity;
import com.jalrolix.mocha.module.keeng.model.CategoryModel;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import com.jalrolix.mocha.module.keeng.widget.CustomGridLayoutManager;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.keeng.widget.DividerItemDecoration3;
import com.jalrolix.mocha.module.keeng.widget.GridSpacingDecoration;
import com.jalrolix.mocha.module.keeng.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseKeengListFragment<T> extends BaseKeengFragment implements SwipeRefreshLayout.OnRefreshListener, KeengActionListener, CategoryListener, Callback {

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected LoadingView loadingView;
    /**
     * Filled by onCreateView; it is a different field from the inherited swipeRefreshLayout, which
     * stopRefresh uses.
     */
    protected SwipeRefreshLayout swipeRefreshLayout2;
    private BaseMediaAdapter adapter;

    /**
     * Created lazily; getItems never returns null.
     */
    private List<T> items;

    protected int skipCount = 0;
    /**
     * Full-page size that checkHasMore compares against.
     */
    protected int pageSize = 20;
    protected int pageIndex = 1;
    protected boolean hasMore = true;
    protected boolean loading;

    protected boolean firstLoad = true;
    protected boolean loadingMore = false;

    public void showLoadingView() {
        if (loadingView != null)
            loadingView.showProgress();
    }

    public void showEmptyState() {
        // Every state method first stops a running pull-to-refresh spinner.
        if (swipeRefreshLayout2 != null && swipeRefreshLayout2.isRefreshing())
            swipeRefreshLayout2.setRefreshing(false);
        // With items already shown, only the overlay is hidden and the list stays; with none, the
        // no-data view replaces the list.
        int size = getItems().size();
        if (size > 0) {
            if (loadingView != null)
                loadingView.hide();
        } else {
            if (loadingView != null)
                loadingView.showNoData();
            if (recyclerView != null)
                recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * code is passed straight to the loading view's error display; the list is hidden only when no
     * items are held.
     */
    public void showErrorState(int code) {
        if (swipeRefreshLayout2 != null && swipeRefreshLayout2.isRefreshing())
            swipeRefreshLayout2.setRefreshing(false);
        int size = getItems().size();
        if (size > 0) {
            if (loadingView != null)
                loadingView.hide();
        } else {
            if (loadingView != null)
                loadingView.showEmptyState(code);
            if (recyclerView != null)
                recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the state methods, this shows the list whether or not items exist.
     */
    public void showContent() {
        if (swipeRefreshLayout2 != null && swipeRefreshLayout2.isRefreshing())
            swipeRefreshLayout2.setRefreshing(false);
        if (loadingView != null)
            loadingView.hide();
        if (recyclerView != null)
            recyclerView.setVisibility(View.VISIBLE);
    }


    public void initFirstPage() {
        // Runs once: the first call clears items and sets pageIndex to 1, and later calls do
        // nothing until a subclass sets firstLoad back to true.
        if (firstLoad) {
            clearItems();
            pageIndex = 1;
            firstLoad = false;
        }
    }


    /**
     * Requires recyclerView (found in onCreateView) and activity to be set; the adapter gets this
     * fragment both as action listener and as the Callback passed to attachLoadMore.
     */
    public void setAdapter(BaseMediaAdapter adapter) {
        this.adapter = adapter;
        layoutManager = new CustomLinearLayoutManager(activity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter);
        this.adapter.setListener(this);
        this.adapter.attachLoadMore(recyclerView, this);
    }

    public void setAdapterWithDivider(BaseMediaAdapter adapter, int dividerHeightPx) {
        // Zero or negative heights add no divider; each call adds one more decoration.
        if (dividerHeightPx > 0)
            recyclerView.addItemDecoration(new DividerItemDecoration3(activity, dividerHeightPx));
        setAdapter(adapter);
    }

    protected void checkHasMore(List<T> list) {
        // With pageSize 20, a page of 20 gives true, 13 gives false and null gives false; a last
        // page of exactly 20 still gives true.
        hasMore = list != null && list.size() >= pageSize;
    }

    public void appendItems(List<T> items) {
        if (this.items == null)
            this.items = new ArrayList<>();
        // Adds in order with no duplicate check; a null list makes addAll throw
        // NullPointerException.
        this.items.addAll(items);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The refresh listener is only wired when both the swipe layout and the host activity
        // exist.
        if (swipeRefreshLayout2 != null && getActivity() != null) {
            swipeRefreshLayout2.setOnRefreshListener(this);
            swipeRefreshLayout2.setColorSchemeColors(getActivity().getResources().getColor(R.color.keeng_primary));
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Reassigns activity only for these host types; if both checks match, the second cast
        // wins.
        if (context instanceof BaseActivity)
            activity = (BaseActivity) context;
        if (context instanceof TabKeengActivity)
            activity = (TabKeengActivity) context;
        // Ensures the item list exists before any view or state code reads it.
        if (items == null)
            items = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) return null;
        // A layout without any of these ids leaves the field null; the state methods check for
        // null, but setAdapter and setGridAdapter do not.
        swipeRefreshLayout2 = view.findViewById(R.id.swipeRefreshLayout);
        loadingView = view.findViewById(R.id.loadingView);
        // The retry button of the loading view calls onEmptyAction.
        if (loadingView != null) loadingView.setBtnRetryListener(v -> onEmptyAction());
        recyclerView = view.findViewById(R.id.recycler_view);
        toolbar = view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // Drops the adapter's reference back to this fragment before destruction.
            adapter.setListener(null);
        }
        super.onDestroy();
    }

    public void clearItems() {
        // Clears in place and keeps the same list object; creates a list only if none exists.
        if (items != null && items.size() > 0)
            items.clear();
        else if (items == null)
            items = new ArrayList<>();
    }

    public List<T> getItems() {
        if (items == null)
            items = new ArrayList<>();
        return items;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base;
    }

    public void beginLoadingMore() {
        try {
            // When a load is already running, no second one starts and the pull spinner is stopped
            // instead; a NullPointerException from a missing swipeRefreshLayout2 is caught and
            // logged.
            if (!loadingMore && !loading) {
                loadingMore = true;
            } else
                swipeRefreshLayout2.setRefreshing(false);
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    public void endLoadingMore() {
        try {
            if (loadingMore) {
                loadingMore = false;
            }
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    public void setGridAdapter(BaseMediaAdapter adapter, int spanCount, int resSpaceCountPx, boolean includeEdge) {
        this.adapter = adapter;
        layoutManager = new CustomGridLayoutManager(activity, spanCount);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The third argument is read as a dimension resource id and turned into pixels with
        // getDimensionPixelOffset, so a raw pixel count must not be passed.
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, getResources().getDimensionPixelOffset(resSpaceCountPx), includeEdge));
        recyclerView.setAdapter(this.adapter);
        this.adapter.setListener(this);
        this.adapter.attachLoadMore(recyclerView, this);
    }

    /**
     * Overload for connection errors: with no items it shows the no-connection view and hooks
     * errorClick to it.
     */
    public void showErrorState(View.OnClickListener errorClick) {
        if (swipeRefreshLayout2 != null && swipeRefreshLayout2.isRefreshing())
            swipeRefreshLayout2.setRefreshing(false);
        int size = getItems().size();
        if (size > 0) {
            if (loadingView != null)
                loadingView.hide();
        } else {
            if (loadingView != null) {
                loadingView.showNoConnection();
                loadingView.setLoadingErrorListener(errorClick);
            }

            if (recyclerView != null)
                recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hooks; subclasses override the ones they use.
     */
    @Override
    public void onCategorySelected(CategoryModel categoryModel) {

    }

    @Override
    public void onButtonClick(View view, int pos) {

    }

    @Override
    public void onMoreClick(View view, int position) {

    }

    @Override
    public void onPlayClick(View view, int position) {

    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }
}
