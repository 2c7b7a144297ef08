/*
 * Shows one page-by-page list of a topic's items under a header, loaded from the Keeng API and
 * grown as the user scrolls. newInstance stores the topic and a content type in the arguments,
 * onActivityCreated reads them back and wires the adapter, and onResume starts the first load once
 * the list is empty. Every request goes through loadIfNeeded, which sets the shared loading flag,
 * and ends in onDataLoaded, which clears it, updates the list and advances pageIndex. Taps on rows
 * are sent to the host TabKeengActivity according to each item's type.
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

public class SongTopicFragment extends BaseKeengListFragment<AllModel> implements Callback {
    private TopicHeaderAdapter adapter;
    private TabKeengActivity tabActivity;
    private Topic topic;
    /**
     * Defaults to 1 when no arguments are set; otherwise read from the "type" argument, where a
     * missing key gives 0, since Bundle.getInt returns 0 by default.
     */
    private int type = 1;
    /**
     * Added as a listener in onActivityCreated and removed in onDestroyView, so the two calls must
     * stay paired.
     */
    private TabVideoEventDispatcher eventDispatcher;

    public SongTopicFragment() {
    }

    /**
     * Fetches page pageIndex of size pageSize for this topic. A failure reaches onDataLoaded as
     * null, so it shows the error state with a retry button rather than the empty state.
     */
    private void requestData() {
        if (tabActivity == null || topic == null) {
            return;
        }
        new KeengApi().loadTopicDetail(topic.getId(), type, pageIndex, pageSize,
                new Response.Listener<RestAllModel>() {
                    @Override
                    public void onResponse(RestAllModel response) {
                        onDataLoaded(response.getData());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KeengLogger.error(TAG, error);
                        onDataLoaded(null);
                    }
                });
    }

    private void loadIfNeeded(boolean showLoading) {
        // The loading flag drops overlapping requests. Only onDataLoaded clears it, so every
        // request path must end there.
        if (loading) return;
        if (showLoading) showLoadingView();
        loading = true;
        requestData();
    }

    @Override
    public void onEmptyAction() {
        // A refresh starts only when there is a connection and nothing is listed yet, so a list
        // that already has items is left alone.
        if (NetworkUtils.isConnected(tabActivity) && recyclerView != null && getItems().size() == 0) {
            onRefresh();
        }
    }

    @Override
    public void onButtonClick(View view, int position) {

    }

    @Override
    public void onMoreClick(View view, int position) {
        if (tabActivity == null || adapter == null) {
            return;
        }
        AllModel allModel = adapter.getItem(position);
        tabActivity.showCategories(allModel);
    }

    @Override
    public void onPlayClick(View view, int position) {
        if (tabActivity == null || adapter == null) {
            return;
        }
        AllModel allModel = adapter.getItem(position);
        if (allModel == null) return;
        // This local type is the tapped item's own type and hides the fragment's type field.
        int type = allModel.getType();
        // 1 = song, 2 = album, 3 = video
        switch (type) {
            case 1:
                PlayingList playingList = new PlayingList(getItems(), 0, 11);
                // Builds a queue of the whole list and starts it at position - 1.
                tabActivity.playList(playingList, position - 1);
                break;
            case 2:
            case 101:
                tabActivity.openAllModelTab(allModel);
                break;
            case 3:
                tabActivity.playVideo(allModel);
                break;
            case 20:
                PlayingList playingList1 = MediaListUtils.createPlayingList(allModel);
                tabActivity.playList(playingList1, 0);
                break;
        }
    }

    protected void onDataLoaded(List<AllModel> items) {
        loading = false;
        try {
            checkHasMore(items);
            // A null list comes only from the error callback, so it is told apart from a
            // successful but empty page.
            if (items == null) {
                // request failed
                initFirstPage();
                endLoadingMore();
                adapter.clearLoading();
                showErrorState(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadIfNeeded(true);
                    }
                });
            } else if (getItems().size() == 0 && items.size() == 0) {
                //empty data
                initFirstPage();
                endLoadingMore();
                showEmptyState();
            } else {
                initFirstPage();
                endLoadingMore();
                showContent();

                if (type == 1) {
                    MediaListUtils.setSource(items, 11);
                }

                appendItems(items);
                if (getItems().size() == 0) {
                    showEmptyState();
                }
                adapter.clearLoading();
                adapter.notifyDataSetChanged();
                // The page index moves forward only after a successful append. For example, after
                // page 1 loads, the next execute asks for page 2.
                pageIndex++;
            }
        } catch (Exception ie) {
            KeengLogger.error(TAG, ie);
        }
    }

    @Override
    public void execute() {
        // This callback is registered through attachLoadMore. It loads the next page only when no
        // request is in flight, the first load is done, and more pages remain.
        if (!loading && !firstLoad && hasMore) {
            beginLoadingMore();
            loadIfNeeded(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            topic = (Topic) getArguments().getSerializable("DATA");
        }

        // Needs topic and type from the arguments, so it must run after they are read above.
        adapter = new TopicHeaderAdapter(tabActivity, topic, getItems(), TAG);
        adapter.setShowHeader(true);
        setAdapter(adapter);
        adapter.attachLoadMore(recyclerView, this);
        eventDispatcher = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (eventDispatcher != null) {
            eventDispatcher.addListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a TabKeengActivity; any other host throws ClassCastException here.
        tabActivity = (TabKeengActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (eventDispatcher != null) {
            eventDispatcher.removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Resets paging to page 1. The set firstLoad flag keeps execute from loading more until
        // the first page is handled.
        firstLoad = true;
        hasMore = true;
        pageIndex = 1;
        loadIfNeeded(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads with a spinner only while the list is empty, so returning to a filled list makes
        // no new request.
        if (getItems().size() == 0) loadIfNeeded(true);
    }

    @Override
    public String createTag() {
        return "SongTopicFragment";
    }

    public static SongTopicFragment newInstance(Topic topic, int type) {
        SongTopicFragment fragment = new SongTopicFragment();
        Bundle args = new Bundle();
        // The keys "DATA" and "type" must match the ones read in onActivityCreated.
        args.putSerializable("DATA", topic);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

}
