/*
 * Shows the Tiin home feed as a pull-to-refresh list of EventData sections. The sections come from
 * getNewsHomeV5 on the Tiin domain and are parsed by Gson into ResponseWithItems. The fragment
 * owns the sections list and hands that same list to NewsAdapter, so a reload clears and refills
 * it in place and then notifies the adapter. onDestroyView nulls the adapter, and both HTTP
 * callbacks check it, so a reply that arrives after the view is gone changes nothing. Row taps
 * come back through HomeTabCallback: a category opens TiinActivity and an article opens
 * TiinDetailActivity.
 */
package com.jalrolix.mocha.module.tiin.hometiin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.game.http.HttpCallback;
import app.news.NewsApi;
import c.g.b.menu.MoreOptionsDialogs;

import com.google.gson.Gson;
import com.natcom.superapp.R;
import com.jalrolix.mocha.module.common.listener.HomeTabCallback;
import com.jalrolix.mocha.module.common.model.EventData;
import com.jalrolix.mocha.module.feature.home.adapter.NewsAdapter;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.response.ResponseWithItems;
import com.jalrolix.mocha.module.tiin.activitytiin.TiinActivity;
import com.jalrolix.mocha.module.tiin.activitytiin.TiinDetailActivity;

import java.util.ArrayList;

/**
 * The home page of the Tiin screen: the Tiin home sections (getNewsHomeV5 on the Tiin domain). An
 * article opens on the Tiin detail screen, a section's "more" opens its category.
 */
public class HomeTiinFragment extends BaseFragment implements HomeTabCallback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Outlives the view: when the view is recreated with sections still filled, no load starts and
     * the new adapter shows the old rows at once.
     */
    private final ArrayList<EventData> sections = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private NewsAdapter adapter;
    private View loadingView;

    public static HomeTiinFragment newInstance() {
        return new HomeTiinFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_base, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        loadingView = view.findViewById(R.id.loadingView);
        layout_refresh = view.findViewById(R.id.layout_refresh);
        // Pull-to-refresh and the first load both run onRefresh, so they share one request path.
        layout_refresh.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsAdapter(getContext(), sections, this);
        recyclerView.setAdapter(adapter);
        // The first load runs only for an empty list, with the loading view shown until a reply or
        // failure hides it.
        if (sections.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
            onRefresh();
        }
        return view;
    }

    @Override
    public void onRefresh() {
        NewsApi.forTiin(application).getNewsHomeV5(new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                // Gson returns null for null or empty data; that case hides the spinners and keeps
                // the sections already shown.
                ResponseWithItems response = new Gson().fromJson(data, ResponseWithItems.class);
                // A null adapter means onDestroyView has run, so the views below belong to a
                // layout no longer on screen.
                if (adapter == null) return;
                loadingView.setVisibility(View.GONE);
                hideRefresh();
                if (response != null) {
                    // The list object the adapter holds is cleared and refilled, not replaced, so
                    // notifyDataSetChanged is enough to show the new rows.
                    sections.clear();
                    sections.addAll(response.getItems());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error) {
                // Same guard as on success: the failure only stops the spinners and leaves any
                // rows already shown.
                if (adapter == null) return;
                loadingView.setVisibility(View.GONE);
                hideRefresh();
            }
        });
    }

    public void scrollToTop(int position) {
        if (recyclerView == null || layoutManager == null) return;
        // Stopping the scroll first keeps a running fling from carrying the list away from the top
        // after the jump.
        recyclerView.stopScroll();
        layoutManager.scrollToPosition(0);
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base call so late HTTP callbacks see the view is gone; sections is
        // kept for the next view.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void refreshIfVisible() {
        // Reloads only when nothing has been shown yet and the network is up; a filled list is
        // left as it is.
        if (isNetworkAvailable() && sections.isEmpty()) onRefresh();
    }

    /**
     * The Tiin screen has no events list.
     */
    @Override
    public void openHomeTab() {
    }

    @Override
    public void openChildCategory(int tabHome, int position, String name) {
        // The row position is passed as the category id in string form, and openCategory parses it
        // back to an int.
        openCategory(name, String.valueOf(position));
    }

    @Override
    public void openCategory(String title, String id) {
        if (getBaseActivity() == null) return;
        Intent intent = new Intent(getBaseActivity(), TiinActivity.class);
        intent.putExtra("key", TiinActivity.KEY_CATEGORY);
        // id must be a decimal integer string; anything else makes Integer.parseInt throw
        // NumberFormatException here.
        intent.putExtra("idcategory", Integer.parseInt(id));
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void openCategoryDetail(NewsItem item) {
        // Both category-detail and item taps open the same article screen.
        onCategoryItemClick(item);
    }

    @Override
    public void onCategoryItemClick(NewsItem item) {
        if (getBaseActivity() == null || item == null) return;
        Intent intent = new Intent(getBaseActivity(), TiinDetailActivity.class);
        // "module" and "fromTiin" are the same keys MainTiinDetailFragment reads from its
        // arguments.
        intent.putExtra("module", item);
        intent.putExtra("fromTiin", true);
        startActivity(intent);
    }

    @Override
    public void showOptionsMenu(NewsItem item) {
        // The dialog reports the chosen option back through handleMenuAction.
        MoreOptionsDialogs.showNewsOptions(getBaseActivity(), item, this::handleMenuAction);
    }
}
