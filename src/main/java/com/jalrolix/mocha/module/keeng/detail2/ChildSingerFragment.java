/*
 * Lists one singer's content page by page and reports updated totals for that singer. The
 * arguments supply the singer Topic and a content type. refreshData guards with the loading flag
 * and calls fetchSingerPage. A response feeds onDataLoaded and then updateSingerInfo, while an
 * error feeds onDataLoaded(null). The adapter's load-more hook calls execute for later pages, and
 * taps go to the host TabKeengActivity.
 */
package com.jalrolix.mocha.module.keeng.detail2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.tabvideo.listener.TabVideoEventDispatcher;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.keeng.TabKeengActivity;
import com.jalrolix.mocha.module.keeng.adapter.MixedListAdapter;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.base.BaseKeengListFragment;
import com.jalrolix.mocha.module.keeng.base.Callback;
import com.jalrolix.mocha.module.keeng.base.ItemListAdapter;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.PlayingList;
import com.jalrolix.mocha.module.keeng.model.SingerInfo;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;

import java.util.List;

public class ChildSingerFragment extends BaseKeengListFragment<AllModel> implements Callback {

    /**
     * Receives the same singer Topic after its song, album and video counts have been overwritten
     * from a response.
     */
    interface SingerListener {
        void onSingerUpdated(Topic topic);
    }

    private SingerListener listener;

    private ItemListAdapter listAdapter;

    private Topic singer;
    private int singerType = 1;

    private TabKeengActivity tabKeengActivity;
    private TabVideoEventDispatcher networkMonitor;

    private void fetchSingerPage() {
        if (tabKeengActivity == null) {
            return;
        }

        if (singer == null) {
            return;
        }

        KeengApi keengApi = new KeengApi();
        // The list is processed before the counts are pushed, so the listener only hears about
        // successful responses; errors never reach updateSingerInfo.
        keengApi.loadSingerDetail(singer.getSingerId(), singerType, pageIndex, pageSize, response -> {
            onDataLoaded(response.getData());
            updateSingerInfo(response.getSingerInfo());
        }, error -> {
            KeengLogger.error(TAG, error);
            onDataLoaded(null);
        });
    }

    public static ChildSingerFragment newInstance(Bundle arguments, SingerListener listener) {
        ChildSingerFragment fragment = new ChildSingerFragment();
        fragment.listener = listener;
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The loading flag drops calls while a request is pending; forceCache only decides whether the
     * loading view is shown first.
     */
    private void refreshData(boolean forceCache) {
        if (loading) return;
        if(forceCache) {
            showLoadingView();
        }
        loading = true;
        fetchSingerPage();
    }

    @Override
    public void execute() {
        // Load-more proceeds only when no request is pending, firstLoad is false and the last
        // response left hasMore true.
        if (loading || firstLoad || !hasMore) return;
        beginLoadingMore();
        refreshData(false);
    }

    @Override
    public void onEmptyAction() {
        // Reloading from the empty view is ignored while offline and happens only when the list is
        // still empty.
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

        AllModel tab = listAdapter.getItem(position);
        tabKeengActivity.showCategories(tab);
    }

    @Override
    public void onPlayClick(View view, int position) {
        if (tabKeengActivity == null) {
            return;
        }
        if(listAdapter == null) {
            return;
        }

        AllModel item = listAdapter.getItem(position);
        if (item == null) return;

        // The item is tagged with source 5. Type 1 plays all loaded items from the tapped
        // position, types 2 and 101 open a tab, type 3 plays the video, and other types are
        // ignored.
        item.setSource(5);

        switch (item.type) {
            case 1:
                PlayingList playingList = new PlayingList(getItems(), 0, 5);
                tabKeengActivity.playList(playingList, position);
                break;
            case 2:
            case 101:
                tabKeengActivity.openAllModelTab(item);
                break;
            case 3:
                item.setSource(5);
                tabKeengActivity.playVideo(item);
                break;
        }
    }

    /**
     * A null list means failure and shows a retry view. An empty first result shows the error
     * state for the current singerType rather than a plain empty view. Exceptions are logged and
     * not rethrown.
     */
    protected void onDataLoaded(List<AllModel> entries) {
        loading = false;
        try {
            checkHasMore(entries);
            if (entries == null) {
                if (firstLoad) {
                    firstLoad = false;
                }
                endLoadingMore();
                listAdapter.clearLoading();
                showErrorState(view -> refreshData(true));
                return;
            }

            if(getItems().size() == 0 && entries.size() == 0) {
                initFirstPage();
                endLoadingMore();
                showErrorState(singerType);
            } else {
                initFirstPage();
                endLoadingMore();
                // Only content type 1 retags the new entries with source 5.
                if(singerType == 1) {
                    MediaListUtils.setSource(entries, 5);
                }
                appendItems(entries);
                listAdapter.clearLoading();

                listAdapter.notifyDataSetChanged();
                showContent();
                // pageIndex advances only on the content branch, so after a failure the next
                // load-more asks for the same page again.
                pageIndex++;
            }
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            singer = (Topic) args.getSerializable("DATA");
            // Bundle.getInt gives 0 when "type" is absent, which overrides the default of 1.
            singerType = args.getInt("type");
        }

        listAdapter = new MixedListAdapter(tabKeengActivity, getItems(), TAG);
        setAdapter(listAdapter);
        // This fragment is passed as the Callback whose execute method fetches the next page.
        listAdapter.attachLoadMore(recyclerView, this);

        // Registered here and removed in onDestroyView, so each created view adds exactly one
        // listener.
        networkMonitor = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if(networkMonitor != null) {
            networkMonitor.addListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        tabKeengActivity = (TabKeengActivity) activity;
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
        // Restores first-page state and starts again from page 1; an in-flight request makes
        // refreshData ignore the call.
        firstLoad = true;
        hasMore = true;
        pageIndex = 1;
        refreshData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getItems().size() == 0) {
            refreshData(true);
        }
    }

    /**
     * Copies the counts into the Topic held by this fragment and passes it to the listener;
     * without a listener the counts are not copied at all.
     */
    private void updateSingerInfo(SingerInfo singerInfo) {
        if(listener != null) {
            singer.setTotalSongs(singerInfo.getNumSong());
            singer.setTotalAlbums(singerInfo.getNumAlbum());
            singer.setTotalVideos(singerInfo.getNumVideo());
            listener.onSingerUpdated(singer);
        }
    }

    @Override
    public String createTag() {
        return "ChildSingerFragment";
    }

}
