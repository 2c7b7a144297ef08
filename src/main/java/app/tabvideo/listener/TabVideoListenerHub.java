/*
 * Fans tab-video events out to registered listeners, held in one ArrayList in registration order.
 * Each dispatch method walks the list and calls one method on each listener that implements the
 * matching subtype: VideoActionListener, ChannelChangeListener, CategoryListener,
 * TabRefreshListener or InternetChangeListener. Listeners of other types are skipped. The
 * constructor registers the hub with NetworkUtils as an OnToggleListener, so NetworkUtils can call
 * onToggle.
 */
package app.tabvideo.listener;

import app.listener.OnToggleListener;

import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.movie.fragment.CategoryDetailFragment;
import com.jalrolix.mocha.module.video.fragment.MoviePagerFragment;
import com.jalrolix.mocha.module.video.fragment.VideoPagerFragment;
import com.jalrolix.mocha.ui.tabvideo.listener.CategoryListener;
import com.jalrolix.mocha.ui.tabvideo.listener.ChannelChangeListener;
import com.jalrolix.mocha.ui.tabvideo.listener.InternetChangeListener;
import com.jalrolix.mocha.ui.tabvideo.listener.TabRefreshListener;
import com.jalrolix.mocha.ui.tabvideo.listener.VideoActionListener;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.SubscribeChannelFragment;

import java.util.ArrayList;

public class TabVideoListenerHub implements TabVideoEventDispatcher, OnToggleListener {
    private ArrayList<TabVideoListener> listeners = new ArrayList<>();

    public TabVideoListenerHub() {
        // The connectivity receiver reports every change of the connection here.
        NetworkUtils.addOnToggleListener(this);
    }

    @Override
    public void addListener(TabVideoListener listener) {
        if (listener != null && listeners != null) {
            // Duplicates are allowed: a listener added twice gets each event twice, and
            // removeListener drops only one occurrence.
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(TabVideoListener listener) {
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }

    // ----- Video Events -----
    @Override
    public void onVideoDetail(Video video) {
        // Each video event maps to one VideoActionListener callback: onVideoDetail to
        // onWatchLaterChanged, onVideoSelected to onSaveChanged, onVideoRemoved to onLikeChanged
        // and onVideoPlayed to onCommentChanged.
        for (TabVideoListener listener : listeners) {
            if (listener instanceof VideoActionListener) {
                ((VideoActionListener) listener).onWatchLaterChanged(video);
            }
        }
    }

    @Override
    public void onVideoSelected(Video video) {
        for (TabVideoListener listener : listeners) {
            if (listener instanceof VideoActionListener) {
                ((VideoActionListener) listener).onSaveChanged(video);
            }
        }
    }

    @Override
    public void onVideoRemoved(Video video) {
        for (TabVideoListener listener : listeners) {
            if (listener instanceof VideoActionListener) {
                ((VideoActionListener) listener).onLikeChanged(video);
            }
        }
    }

    @Override
    public void onVideoPlayed(Video video) {
        for (TabVideoListener listener : listeners) {
            if (listener instanceof VideoActionListener) {
                ((VideoActionListener) listener).onCommentChanged(video);
            }
        }
    }

    // ----- Channel Events -----
    @Override
    public void onChannelSelected(Channel channel) {
        // Channel events map to ChannelChangeListener in the same way: selected to
        // onChannelChanged, unfollowed to onChannelRemoved and followed to onChannelAdded.
        for (TabVideoListener listener : listeners) {
            if (listener instanceof ChannelChangeListener) {
                ((ChannelChangeListener) listener).onChannelChanged(channel);
            }
        }
    }

    @Override
    public void onChannelUnfollowed(Channel channel) {
        for (TabVideoListener listener : listeners) {
            if (listener instanceof ChannelChangeListener) {
                ((ChannelChangeListener) listener).onChannelRemoved(channel);
            }
        }
    }

    @Override
    public void onChannelFollowed(Channel channel) {
        for (TabVideoListener listener : listeners) {
            if (listener instanceof ChannelChangeListener) {
                ((ChannelChangeListener) listener).onChannelAdded(channel);
            }
        }
    }

    // ----- Navigation / Pager -----
    @Override
    public void notifyPageChanged(int currentTab, int position) {
        // Only CategoryListener instances are candidates. Any tab value other than 239 or 238
        // reaches no one. The film pager (MoviePagerFragment) answers on both tabs.
        for (TabVideoListener listener : listeners) {
            // notifyPageChanged(238, 2) calls onTabReselected(2) on VideoPagerFragment,
            // MoviePagerFragment and SubscribeChannelFragment listeners, while (239, 2) reaches
            // MoviePagerFragment and CategoryDetailFragment. A CategoryListener of any other class
            // is not called for either value.
            if (listener instanceof CategoryListener) {
                // 239 targets the movie module's pagers, 238 the video module's
                if (currentTab == 239 && (
                        listener instanceof MoviePagerFragment || listener instanceof CategoryDetailFragment)) {
                    ((CategoryListener) listener).onTabReselected(position);
                } else if (currentTab == 238 && (
                        listener instanceof VideoPagerFragment
                                || listener instanceof MoviePagerFragment
                                || listener instanceof SubscribeChannelFragment)) {
                    ((CategoryListener) listener).onTabReselected(position);
                }
            }
        }
    }

    // ----- Other Actions -----
    @Override
    public void notifyRefresh() {
        for (TabVideoListener listener : listeners) {
            // Every listener that implements TabRefreshListener gets onRefresh; no argument is
            // passed and no listener is filtered out.
            if (listener instanceof TabRefreshListener) {
                ((TabRefreshListener) listener).onRefresh();
            }
        }
    }

    /**
     * The device's connection changed: screens that show network content reload.
     */
    @Override
    public void onToggle(boolean connected, int connectionType) {
        // The loop walks a copy of the list, so a listener may register or unregister itself
        // inside onInternetChanged without a ConcurrentModificationException. The connected and
        // connectionType arguments are not passed on, so every InternetChangeListener gets the
        // same call.
        for (TabVideoListener listener : new ArrayList<>(listeners)) {
            if (listener instanceof InternetChangeListener) {
                ((InternetChangeListener) listener).onInternetChanged();
            }
        }
    }
}
