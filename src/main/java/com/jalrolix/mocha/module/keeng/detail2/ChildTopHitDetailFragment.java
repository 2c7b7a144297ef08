/*
 * Pages through the entries of one top-hit topic, shown as a list for type 1 and as a two-column
 * grid otherwise. newInstance stores the topic and type in the arguments, and onActivityCreated
 * reads them back and builds the layout. onResume starts the first load when the list is empty,
 * and the adapter's load-more hook calls execute for later pages. Every request goes through
 * refreshData, which guards with the loading flag. Each request ends in onDataLoaded, whether it
 * succeeds or fails. Taps are forwarded to the host TabKeengActivity.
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
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.keeng.TabKeengActivity;
import com.jalrolix.mocha.module.keeng.adapter.GridListAdapter;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.base.BaseKeengListFragment;
import com.jalrolix.mocha.module.keeng.base.Callback;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.PlayingList;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestAllModel;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;

import java.util.List;

public class ChildTopHitDetailFragment extends BaseKeengListFragment<AllModel> implements Callback {

    private GridListAdapter listAdapter;

    private Topic topic;
    private int type = 1;
    /**
     * Page counter owned by this class; onRefresh resets it to 1 and it advances after each
     * appended page.
     */
    private int page = 1;

    private TabKeengActivity tabKeengActivity;
    private TabVideoEventDispatcher networkMonitor;

    public ChildTopHitDetailFragment() {
    }

    private void fetchTopicPage() {
        if (tabKeengActivity == null) {
            return;
        }

        if (topic == null) {
            return;
        }

        KeengApi keengApi = new KeengApi();
        // Both Volley listeners route into onDataLoaded, with null standing for a failed request.
        keengApi.loadTophitDetail(topic.getId(), type, page, pageSize, new Response.Listener<RestAllModel>() {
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

    /**
     * Builds the argument bundle from the topic and type, so onActivityCreated can read them back
     * under "DATA" and "type".
     */
    public static ChildTopHitDetailFragment newInstance(Topic topic, int type) {
        ChildTopHitDetailFragment fragment = new ChildTopHitDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", topic);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void refreshData(boolean forceCache) {
        if (loading) return;
        if(forceCache) {
            showLoadingView();
        }
        loading = true;
        fetchTopicPage();
    }

    @Override
    public void execute() {
        // No next page is requested while a load is pending, before firstLoad is cleared, or once
        // hasMore is false.
        if (loading) return;
        if(firstLoad || !hasMore) return;
        beginLoadingMore();
        refreshData(false);
    }

    @Override
    public void onEmptyAction() {
        // A reload from the empty view needs a connection and an empty list.
        if (!NetworkUtils.isConnected(tabKeengActivity)) {
            return;
        }

        if(recyclerView != null && getItems().size() == 0) {
            onRefresh();
        }
    }

    @Override
    public void onMoreClick(View view, int position) {
        if (tabKeengActivity == null) {
            return;
        }
        if(listAdapter == null) {
            return;
        }

        AllModel item = listAdapter.getItem(position);
        tabKeengActivity.showCategories(item);
    }

    @Override
    public void onPlayClick(View view, int position) {
        if (tabKeengActivity == null) return;
        if(listAdapter == null) {
            return;
        }

        AllModel item = listAdapter.getItem(position);
        if (item == null) return;

        // The item is tagged with source 15. Type 1 builds a playing list of all loaded items,
        // named after the topic, and starts it at position - 1; types 2 and 101 open a tab; type 3
        // plays the video; other types do nothing.
        item.setSource(15);

        switch (item.type) {
            case 1:
                PlayingList playingList = new PlayingList(getItems(), 10, 15);
                playingList.setName(topic.getName());
                tabKeengActivity.playList(playingList, position - 1);
                break;
            case 2:
            case 101:
                tabKeengActivity.openAllModelTab(item);
                break;
            case 3:
                tabKeengActivity.playVideo(item);
                break;
        }
    }

    protected void onDataLoaded(List<AllModel> entries) {
        loading = false;
        // checkHasMore runs before the try block, so an exception from it is not caught by the
        // handler below.
        checkHasMore(entries);
        try {
            if(entries == null) {
                if(firstLoad) {
                    firstLoad = false;
                }
                endLoadingMore();
                listAdapter.clearLoading();
                // The retry button reloads with the loading view shown.
                showErrorState(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshData(true);
                    }
                });
                return;
            }
            // Nothing loaded and nothing returned gives the empty state instead of an empty list.
            if(getItems().size() == 0 && entries.size() == 0) {
                initFirstPage();
                endLoadingMore();
                showEmptyState();
            } else {
                initFirstPage();
                endLoadingMore();
                showContent();
                // Only type 1 retags the new entries with source 15.
                if(type == 1) {
                    MediaListUtils.setSource(entries, 15);
                }
                appendItems(entries);
                // If the list is still empty after appending, the empty state is shown again over
                // the content.
                if(getItems().size() == 0) {
                    showEmptyState();
                }
                listAdapter.clearLoading();
                listAdapter.notifyDataSetChanged();
                // The page advances only on this branch, so a failed page is requested again by
                // the next load-more.
                page++;
            }
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt yields 0 when "type" is missing, which selects the grid layout.
            type = args.getInt("type");
            topic = (Topic) args.getSerializable("DATA");
        }

        listAdapter = new GridListAdapter(tabKeengActivity, getItems(), TAG);
        // Type 1 gets a plain list with top padding from R.dimen.padding_8; any other type gets a
        // two-column grid spaced by R.dimen.padding_16.
        if (type == 1) {
            setAdapter(listAdapter);
            recyclerView.setPadding(0, tabKeengActivity.getResources().getDimensionPixelOffset(R.dimen.padding_8), 0, 0);
        } else {
            setGridAdapter(listAdapter, 2, R.dimen.padding_16, true);
        }
        // Registers this fragment as the Callback whose execute method loads further pages.
        listAdapter.attachLoadMore(recyclerView, this);

        // Added here and removed in onDestroyView.
        networkMonitor = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if(networkMonitor != null) {
            networkMonitor.addListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a TabKeengActivity; any other activity fails this cast.
        tabKeengActivity = (TabKeengActivity) activity;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if(networkMonitor != null) {
            networkMonitor.removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Restores first-page state from page 1; refreshData ignores it while a load is running.
        firstLoad = true;
        hasMore = true;
        page = 1;
        refreshData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list on resume, including after a failure, triggers a load with the loading
        // view.
        if(getItems().size() == 0) {
            refreshData(true);
        }
    }

    @Override
    public String createTag() {
        return "ChildTopHitDetailFragment";
    }
}
