/*
 * Shows a paged list of redeemed loyalty items, with pull-to-refresh and load-on-scroll. initViews
 * attaches the adapter and asks the presenter for the first page. Scrolling down to the end asks
 * for the next page. Every reply comes back through showHistory, which appends it to historyList
 * and gives the whole list to the adapter. isLoading and reachedEnd are set around each request
 * and reply, and they stop the scroll listener from sending overlapping or further requests.
 */
package com.jalrolix.mocha.module.loyalty.ui.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.gift.HistoryRedeemItem;
import com.jalrolix.mocha.module.loyalty.base.BaseMvpFragment;
import com.jalrolix.mocha.module.loyalty.models.HistoryRedeem;
import com.jalrolix.mocha.module.loyalty.ui.about.AboutFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class HistoryKoreFragment extends BaseMvpFragment<HistoryKoreView, HistoryKorePresenter> implements HistoryKoreView {
    private HistoryRedeemItem adapter;
    @BindView(R.id.rcv_history_member)
    RecyclerView rcvHistory;

    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.tvNoData)
    AppCompatTextView tvNoData;
    int visibleItemCount, totalItemCount, firstVisiblePosition;
    private int pageSize = 20;
    /**
     * Start index of the page last requested; it returns to 0 on reload and grows by 20 per
     * scroll-triggered page: 0, 20, 40.
     */
    private int offset = 0;
    /**
     * True from a request until showHistory gets a reply; while it is set, the scroll listener
     * sends nothing.
     */
    private boolean isLoading = false;
    /**
     * Set when a reply is null or empty, which stops scroll paging until reloadData clears it.
     */
    private boolean reachedEnd = false;

    List<HistoryRedeem> historyList = new ArrayList<>();
    protected BaseSlidingFragmentActivity activity12;

    /**
     * Starts over from the first page: resets the paging state, swaps in a fresh list so the next
     * reply is not appended to old rows, hides the refresh spinner at once and requests offset 0.
     * Both the first load and pull-to-refresh use it.
     */
    private void reloadData() {
        offset = 0;
        reachedEnd = false;
        isLoading = true;
        historyList = new ArrayList<>();
        refresh.setRefreshing(false);
        presenter.loadHistory(pageSize, offset);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Any other host type fails this cast; with no activity the field stays null, and onClick
        // then falls back to this fragment's own goBack and addFragment.
        activity12 = (BaseSlidingFragmentActivity) getActivity();
    }

    @OnClick({R.id.img_back, R.id.img_information})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                if (activity12 != null) {
                    activity12.onBackPressed();
                } else goBack();
                break;

            case R.id.img_information:
                if (activity12 != null) {
                    activity12.openLoyalty(activity12, new AboutFragment());
                } else addFragment(new AboutFragment());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initViews() {
        setupLoading(R.id.loadingFrame);
        adapter = new HistoryRedeemItem();
        rcvHistory.setAdapter(adapter);
        reloadData();
        refresh.setColorSchemeColors(getResources().getColor(R.color.kore_blue));
        refresh.setOnRefreshListener(this::reloadData);
        rcvHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) rcvHistory.getLayoutManager();
                    if (layoutManager == null) {
                        Logger.warn("HistoryKoreFragment", "null layoutManager");
                        return;
                    }
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // Request the next page once the end of the list is visible
                    if (!isLoading && !reachedEnd && (visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                        Logger.debug("HistoryKoreFragment", "needToLoad");
                        isLoading = true;
                        // Advances by the same 20 as pageSize, so requests cover rows 0-19, then
                        // 20-39, and so on.
                        offset += 20;
                        presenter.loadHistory(pageSize, offset);
                    }
                }
            }
        });
    }

    @Override
    public HistoryKorePresenter getPresenter() {
        return new HistoryKorePresenterImpl(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_history_kore_kliyan;
    }

    @Override
    public void showHistory(List<HistoryRedeem> history) {
        // A null or empty page counts as the end: paging stops and nothing is appended, but the
        // visibility lines below still run, so an empty first page shows the no-data text.
        boolean isLastPage = history == null || history.size() == 0;
        isLoading = false;
        reachedEnd = isLastPage;
        if (!isLastPage) {
            historyList.addAll(history);
            adapter.setItems(historyList);
        }
        rcvHistory.setVisibility(historyList.size() == 0 ? View.GONE : View.VISIBLE);
        tvNoData.setVisibility(historyList.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
