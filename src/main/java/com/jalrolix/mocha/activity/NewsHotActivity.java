/*
 * Shows a paged list of hot news and opens NewsHotDetailActivity for a tapped item. Page 1 loads
 * in onCreate behind a full-screen loading view, and later pages load when a scroll ends at the
 * bottom of the list, with a footer spinner shown meanwhile. The fields page, loadingMore and
 * endReached are shared between the scroll listener and the request callbacks, so only one request
 * runs at a time, a failed page is retried, and loading stops once a page comes back empty.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.NewsHotAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.NewsHotModel;
import com.jalrolix.mocha.database.model.onmedia.RestNewsHot;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;
import com.jalrolix.mocha.ui.view.load_more.LoadMoreHelper;

import java.util.ArrayList;

public class NewsHotActivity extends BaseSlidingFragmentActivity implements NewsHotAdapter.ItemListener {

    private ArrayList<NewsHotModel> newsList = new ArrayList<>();
    private RecyclerView recyclerView;
    private NewsHotAdapter newsAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * loadingView covers the first page load; loadMoreView sits in the footer and shows during
     * next-page loads.
     */
    private View loadingView, loadMoreView, footerView, backButton;
    /**
     * endReached stops all further paging after an empty page; loadingMore stays true from the
     * scroll trigger until the request answers.
     */
    private boolean endReached, loadingMore;
    private int page = 1;
    /**
     * Positions captured in onScrolled and checked when scrolling settles.
     */
    private int firstVisibleItem;
    private int totalItems;
    private int lastVisibleItem;
    HeaderFooterAdapter headerFooterAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_hot);
        setStatusBarTheme(true);
        backButton = findViewById(R.id.ab_back_btn);
        loadingView = findViewById(R.id.layout_loading);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        newsAdapter = new NewsHotAdapter(getBaseContext(), newsList, this);
        headerFooterAdapter = new HeaderFooterAdapter(newsAdapter);
        recyclerView.setAdapter(headerFooterAdapter);
        // The footer is inflated with no parent and attached to the list by LoadMoreHelper; its
        // spinner starts hidden.
        footerView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_onmedia_loading_footer, null, true);
        loadMoreView = footerView.findViewById(R.id.layout_loadmore);
        loadMoreView.setVisibility(View.GONE);
        LoadMoreHelper.addFooterView(recyclerView, footerView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupScrollListener();
        loadNewsHotList();
    }

    /**
     * Requests the current page; on success page 1 replaces the list and later pages append to it,
     * and both loading indicators are hidden whatever the outcome.
     */
    private void loadNewsHotList() {
        if (page == 1)
            loadingView.setVisibility(View.VISIBLE);
        new WSOnMedia((ApplicationController) getApplication()).getNewsHotList(page, new Response.Listener<RestNewsHot>() {
            @Override
            public void onResponse(RestNewsHot response) {
                loadingMore = false;
                if (response != null && response.getData() != null) {
                    // An empty page marks the end, so the scroll listener stops asking for more.
                    if (response.getData().size() == 0) {
                        endReached = true;
                    } else {
                        if (page == 1) {
                            newsList.clear();
                        }
                        newsList.addAll(response.getData());
                        // The wrapping adapter is notified, since it is the one attached to the
                        // RecyclerView.
                        headerFooterAdapter.notifyDataSetChanged();
                    }
                }
                loadingView.setVisibility(View.GONE);
                loadMoreView.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingMore = false;
                // Stepping page back on failure makes the next scroll request the same page again;
                // page 1 is never decremented.
                if (page > 1) page--;
                loadingView.setVisibility(View.GONE);
                loadMoreView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Advances page before the request, so loadNewsHotList fetches the next page with the footer
     * spinner showing.
     */
    private void loadNextPage() {
        page++;
        loadMoreView.setVisibility(View.VISIBLE);
        loadNewsHotList();
    }

    private void setupScrollListener() {
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (endReached || newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // Loads more once the last item is visible and the list is scrolled off the top.
                // Example: with 20 items and item 19 last visible, 19 + 1 >= 20 is true.
                boolean needLoadMore = lastVisibleItem + 1 >= totalItems && firstVisibleItem > 0;
                if (!loadingMore && needLoadMore) {
                    // Set here, before the request, so a second idle event cannot start a
                    // duplicate load.
                    loadingMore = true;
                    loadNextPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager == null) return;
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                totalItems = layoutManager.getItemCount();
            }
        };
        // Get the customized scroll listener and add it to the Recycler view
        RecyclerView.OnScrollListener scrollListener = ((ApplicationController) getApplication()).createListScrollListener(onScrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onNewsHotClick(NewsHotModel item) {
        Intent intent = new Intent(getApplication(), NewsHotDetailActivity.class);
        intent.putExtra("NEWS_HOT_ITEM",  item);
        startActivity(intent);
    }
}
