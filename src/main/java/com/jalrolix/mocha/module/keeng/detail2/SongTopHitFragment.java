/*
 * Lists the items of one top-hit topic page by page through TopicHeaderAdapter, loading each page
 * with KeengApi.loadTophitDetail for the topic id and type read from the arguments. fetchData uses
 * the inherited loading flag to block overlapping requests, and onDataLoaded picks the error,
 * empty or content state, appends the page and advances pageIndex. Reaching the end of the list
 * calls execute, which loads the next page while hasMore holds; onRefresh restarts from page 1. A
 * tap on an item plays it, opens it or builds a playing list, depending on the item's type.
 */
package com.jalrolix.mocha.module.keeng.detail2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.tabvideo.listener.TabVideoEventDispatcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.keeng.TabKeengActivity;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.base.BaseKeengListFragment;
import com.jalrolix.mocha.module.keeng.base.Callback;
import com.jalrolix.mocha.module.keeng.base.TopicHeaderAdapter;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.PlayingList;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestAllModel;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;

import java.util.List;

public class SongTopHitFragment extends BaseKeengListFragment<AllModel> implements Callback{

    /**
     * Defaults to 1 until onActivityCreated reads the arguments; getInt gives 0 if the key is
     * absent.
     */
    private int type = 1;
    private TabKeengActivity tabKeengActivity;

    private Topic topic;

    private TabVideoEventDispatcher eventBus;

    private TopicHeaderAdapter topicAdapter;

    public SongTopHitFragment() {
        // Starts each new instance with an empty inherited item list.
        clearItems();
    }

    private void loadSongs() {
        if (tabKeengActivity == null || topic == null)
            return;

        KeengApi api = new KeengApi();
        // Success and failure both end in onDataLoaded; a failure passes null.
        api.loadTophitDetail(topic.getId(), type, pageIndex, pageSize,
                new Response.Listener<RestAllModel>() {
                    @Override
                    public void onResponse(RestAllModel response) {
                        onDataLoaded(response.getData());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KeengLogger.error(TAG, error);
                        onDataLoaded(null);
                    }
                });
    }

    private void fetchData(boolean isLoading) {
        // Allows one request at a time; only onDataLoaded clears the flag.
        if (loading)
            return;

        // true shows the full loading view; load-more and refresh pass false.
        if (isLoading)
            showLoadingView();

        loading = true;
        loadSongs();
    }

    protected void onDataLoaded(List<AllModel> data) {
        loading = false;

        try {
            // checkHasMore sees the raw page, including null.
            checkHasMore(data);

            // null means the request failed; the retry button repeats it with the full loading
            // view.
            if (data == null) {
                initFirstPage();
                endLoadingMore();
                topicAdapter.clearLoading();
                showErrorState(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchData(true);
                    }
                });
            } else {
                // The empty state needs both no stored items and an empty page; an empty later
                // page keeps the existing items on screen.
                if (getItems().size() == 0 && data.size() == 0) {
                    initFirstPage();
                    endLoadingMore();
                    showEmptyState();
                } else {
                    initFirstPage();
                    endLoadingMore();
                    showContent();

                    if (type == 1)
                        MediaListUtils.setSource(data, 15);


                    appendItems(data);

                    if (getItems().size() == 0)
                        showEmptyState();

                    topicAdapter.clearLoading();
                    topicAdapter.notifyDataSetChanged();
                    // Advanced only after a page arrives, so a failed page is fetched again with
                    // the same index.
                    pageIndex++;
                }
            }
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    @Override
    public void onEmptyAction() {
        // Refreshes only when the network is up and nothing has been loaded.
        if (NetworkUtils.isConnected(tabKeengActivity)) {
            if (recyclerView != null) {
                if (getItems().size() == 0)
                    onRefresh();
            }
        }
    }

    @Override
    public void onMoreClick(View view, int position) {
        if (tabKeengActivity != null && topicAdapter != null) {
            AllModel model = topicAdapter.getItem(position);
            tabKeengActivity.showCategories(model);
        }
    }

    @Override
    public void onButtonClick(View view, int position) {

    }

    @Override
    public void onPlayClick(View view, int position) {
        if (tabKeengActivity == null || topicAdapter == null)
            return;

        AllModel model = topicAdapter.getItem(position);
        if (model == null)
            return;

        // The item type decides how the item is opened
        switch (model.getType()) {
            case 1:
                // The adapter position is shifted down by one before use as the list index, so
                // position 1 starts playback at item 0.
                PlayingList topHitList = new PlayingList(getItems(), 10, 15);
                topHitList.setName(topic.getName());
                tabKeengActivity.playList(topHitList, position - 1);
                break;

            case 2:
            case 101:
                tabKeengActivity.openAllModelTab(model);
                break;

            case 3:
                tabKeengActivity.playVideo(model);
                break;

            case 20:
                tabKeengActivity.playList(MediaListUtils.createPlayingList(model), 0);
                break;
        }
    }

    @Override
    public void execute() {
        // No load-more during the first load, while a request is running, or once hasMore is
        // false.
        if (loading || firstLoad || !hasMore)
            return;

        beginLoadingMore();
        fetchData(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            topic = (Topic) getArguments().getSerializable("DATA");
        }
        // The adapter is built here because it needs the topic from the arguments;
        // tabKeengActivity was already set in onAttach.
        topicAdapter = new TopicHeaderAdapter(tabKeengActivity, topic, getItems(), TAG);
        topicAdapter.setLoadMoreEnabled(true);
        setAdapter(topicAdapter);
        topicAdapter.attachLoadMore(recyclerView, this);

        eventBus = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (eventBus != null) {
            // Paired with the removal in onDestroyView.
            eventBus.addListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        tabKeengActivity = (TabKeengActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (eventBus != null) {
            eventBus.removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Returns to page 1; firstLoad also blocks execute while it stays true.
        firstLoad = true;
        hasMore = true;
        pageIndex = 1;

        fetchData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first page loads on resume only when the list is empty, so returning to the tab does
        // not fetch again.
        if (getItems().size() == 0) {
            fetchData(true);
        }
    }

    @Override
    public String createTag() {
        return SongTopHitFragment.class.getSimpleName();
    }

    /**
     * Stores the topic under "DATA" and the type under "type", the keys onActivityCreated reads.
     */
    public static SongTopHitFragment newInstance(Topic topic, int type) {
        SongTopHitFragment fragment = new SongTopHitFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("DATA", topic);
        arguments.putInt("type", type);
        fragment.setArguments(arguments);
        return fragment;
    }
}
