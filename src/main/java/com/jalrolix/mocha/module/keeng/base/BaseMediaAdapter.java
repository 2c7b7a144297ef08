/*
 * Base for the module's recycler adapters. It turns a view type code into an inflated layout and a
 * holder, passing the adapter's listener and its enabled, selection and cover flags to the item
 * holders it creates. Subclasses supply the items, the binding and the view type codes. It can
 * also install scroll listeners: one asks a callback for the next page as the end nears, and one
 * reports whether the last item is visible. The flags are read only when a holder is created, so
 * changing them later affects only holders created afterwards.
 */
package com.jalrolix.mocha.module.keeng.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.holder.AllModelItemHolder;
import com.jalrolix.mocha.module.keeng.holder.ChildTopicViewHolder;
import com.jalrolix.mocha.module.keeng.holder.HeaderViewHolder;
import com.jalrolix.mocha.module.keeng.holder.LoadMoreViewHolder;
import com.jalrolix.mocha.module.keeng.holder.PlayListHolder;
import com.jalrolix.mocha.module.keeng.holder.RankViewHolder;
import com.jalrolix.mocha.module.keeng.holder.SingerViewHolder;

public abstract class BaseMediaAdapter extends BaseRecyclerAdapter<KeengBaseViewHolder> {
    protected KeengActionListener listener;
    private boolean enabled = true;
    /**
     * Written by both scroll listeners on every scroll event.
     */
    private int lastVisiblePosition;
    /**
     * Load-more fires when the item count is at most last visible position plus this. With 20
     * items, last visible 15 fires (20 <= 20), but 14 does not (20 <= 19 is false).
     */
    private int visibleThreshold = 5;
    /**
     * Set once the callback runs. It is cleared when the item count grows past
     * previousTotalItemCount or when clearLoading is called, which blocks repeat requests for the
     * same page.
     */
    private boolean loading;
    private int totalItemCount;
    /**
     * Item count recorded when the last requested page arrived, used to detect the next growth.
     */
    private int previousTotalItemCount;
    private boolean selectionMode = false;
    private boolean showCover = true;
    /**
     * While false, scrolling to the end requests no further page.
     */
    private boolean loadMoreEnabled = true;

    public BaseMediaAdapter(Context context, String logTag) {
        super(context, logTag);
    }


    public boolean getSelectionMode() {
        return selectionMode;
    }

    /**
     * If a page request ends without adding items, the count never grows and loading stays true.
     * Calling this lets the next scroll trigger again.
     */
    public void clearLoading() {
        this.loading = false;
    }

    @Override
    public KeengBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // each view type code selects a holder layout
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.holder_empty, parent, false);
                return new KeengBaseViewHolder(view, listener);
            case 31:
                view = LayoutInflater.from(context).inflate(R.layout.holder_media_album, parent, false);
                AllModelItemHolder holderAlbum = new AllModelItemHolder(view, listener);
                holderAlbum.setEnabled(getEnabled());
                holderAlbum.setSelectionMode(getSelectionMode());
                holderAlbum.setShowCover(getShowCover());
                return holderAlbum;
            case 111:
                view = LayoutInflater.from(context).inflate(R.layout.holder_media_video_rank, parent, false);
                AllModelItemHolder holderRankVideo = new AllModelItemHolder(view, listener);
                holderRankVideo.setEnabled(getEnabled());
                holderRankVideo.setSelectionMode(getSelectionMode());
                holderRankVideo.setShowCover(true);
                return holderRankVideo;
            case 32:
                view = LayoutInflater.from(context).inflate(R.layout.holder_media_video, parent, false);
                AllModelItemHolder holderVideo = new AllModelItemHolder(view, listener);
                holderVideo.setEnabled(getEnabled());
                holderVideo.setSelectionMode(getSelectionMode());
                holderVideo.setShowCover(getShowCover());
                return holderVideo;
            case 30:
                view = LayoutInflater.from(context).inflate(R.layout.holder_media_song, parent, false);
                AllModelItemHolder holderMediaSong = new AllModelItemHolder(view, listener);
                holderMediaSong.setEnabled(getEnabled());
                holderMediaSong.setSelectionMode(getSelectionMode());
                holderMediaSong.setShowCover(getShowCover());
                return holderMediaSong;
            case 72:
                view = LayoutInflater.from(context).inflate(R.layout.holder_media_song_player, parent, false);
                AllModelItemHolder holder = new AllModelItemHolder(view, listener);
                holder.setEnabled(true);
                return holder;
            case 73:
                view = LayoutInflater.from(context).inflate(R.layout.holder_media_song_player, parent, false);
                AllModelItemHolder holderSong = new AllModelItemHolder(view, listener);
                holderSong.setEnabled(true);
                holderSong.setPlayerMode(true);
                return holderSong;
            case 43:
                view = LayoutInflater.from(context).inflate(R.layout.holder_playlist, parent, false);
                // Playlist holders are built without the action listener.
                return new PlayListHolder(view);
            case 108:
                view = LayoutInflater.from(context).inflate(R.layout.holder_suggest_playlist, parent, false);
                return new PlayListHolder(view);
            case 110:
                view = LayoutInflater.from(context).inflate(R.layout.holder_media_song_hot, parent, false);
                AllModelItemHolder songRankHolder = new AllModelItemHolder(view, listener);
                songRankHolder.setShowCover(true);
                songRankHolder.setEnabled(true);
                return songRankHolder;
            case 21:
                view = LayoutInflater.from(context).inflate(R.layout.holder_singer, parent, false);
                return new SingerViewHolder(view, listener);
            case 11:
                view = LayoutInflater.from(context).inflate(R.layout.item_header, parent, false);
                return new HeaderViewHolder(view);
            case 38:
                view = LayoutInflater.from(context).inflate(R.layout.holder_media_song_singer, parent, false);
                AllModelItemHolder holderSinger = new AllModelItemHolder(view, listener);
                holderSinger.setSingerMode(true);
                holderSinger.setEnabled(true);
                return holderSinger;
            case 105:
                view = LayoutInflater.from(context).inflate(R.layout.holder_rank_home_top, parent, false);
                return new RankViewHolder(view);
            case 106:
                view = LayoutInflater.from(context).inflate(R.layout.holder_rank_home, parent, false);
                return new RankViewHolder(view);
            case 107:
                view = LayoutInflater.from(context).inflate(R.layout.holder_media_song_hot, parent, false);
                AllModelItemHolder rankBigHolder = new AllModelItemHolder(view, listener);
                rankBigHolder.setEnabled(getEnabled());
                rankBigHolder.setSelectionMode(getSelectionMode());
                rankBigHolder.setShowCover(getShowCover());
                rankBigHolder.setShowRank(false);
                return rankBigHolder;

            case 59:
                view = LayoutInflater.from(context).inflate(R.layout.holder_media_album_home_hot, parent, false);
                AllModelItemHolder holderRankAlbumChild = new AllModelItemHolder(view, listener);
                holderRankAlbumChild.setShowCover(false);
                return holderRankAlbumChild;
            case 60:
                view = LayoutInflater.from(context).inflate(R.layout.holder_media_video_home_hot, parent, false);
                AllModelItemHolder holderRankVideoChild = new AllModelItemHolder(view, listener);
                holderRankVideoChild.setShowCover(false);
                return holderRankVideoChild;
            case 61:
                view = LayoutInflater.from(context).inflate(R.layout.holder_media_song_hot, parent, false);
                AllModelItemHolder holderRankAlbumSongChild = new AllModelItemHolder(view, listener);
                holderRankAlbumSongChild.setShowCover(false);
                holderRankAlbumSongChild.setEnabled(true);
                return holderRankAlbumSongChild;
            case 40:
                view = LayoutInflater.from(context).inflate(R.layout.holder_child_topic_home, parent, false);
                return new ChildTopicViewHolder(view, listener);
            case 24:
                // The load-more row inflates with the parent's context rather than the adapter's.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
                return new LoadMoreViewHolder(view);
            default:
                view = LayoutInflater.from(context).inflate(R.layout.holder_empty, parent, false);
                return new KeengBaseViewHolder(view, listener);
        }
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setSelectionMode(boolean mode) {
        this.selectionMode = mode;
    }

    /**
     * Works only with a LinearLayoutManager; with any other manager it returns without installing
     * anything. Each call adds another listener, and all listeners share this adapter's counters.
     * With a null callback, nothing is requested and loading stays false.
     */
    public void attachLoadMore(RecyclerView recyclerView, Callback callback) {
        if (recyclerView != null) {

            if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // A larger item count means the requested page has arrived. It becomes the new
                    // baseline.
                    if (loading && (totalItemCount > previousTotalItemCount)) {
                        loading = false;
                        previousTotalItemCount = totalItemCount;
                    }
                    // The callback runs only when no request is pending, load-more is enabled, and
                    // the threshold is reached.
                    if (!loading && loadMoreEnabled && (totalItemCount <= (lastVisiblePosition + visibleThreshold))) {
                        Logger.log(tag, "loadmore nao ....");
                        if (callback != null) {
                            callback.execute();
                            loading = true;
                        }
                    }
                }
            });
        }
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setShowCover(boolean value) {
        this.showCover = value;
    }

    public boolean getShowCover() {
        return showCover;
    }

    /**
     * The listener is told on every scroll event, not only on change. It gets true when the last
     * item is at least partly visible and false otherwise. An empty list gives count 0 and
     * position -1, so it reports true.
     */
    public void attachEndListener(RecyclerView recyclerView, final KeengActionListener listener) {
        if (recyclerView != null) {

            if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    if (totalItemCount == lastVisiblePosition + 1) {
                        if (listener != null) listener.onLoadingChanged(true);
                    } else {
                        if (listener != null) listener.onLoadingChanged(false);
                    }
                }
            });
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Holders take the listener when they are created, so set it before the list first lays out.
     */
    public void setListener(KeengActionListener listener) {
        this.listener = listener;
    }
}
