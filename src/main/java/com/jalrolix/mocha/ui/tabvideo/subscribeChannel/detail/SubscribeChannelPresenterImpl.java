/*
 * Fetches the followed channels and keeps the view in step with follow changes. loadChannels asks
 * the data repository for one batch from offset 0 and passes the result, or an error, to the view.
 * The three channel callbacks each rerun it, and followChannel reports the new state to analytics
 * and to the event bus.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail;

import api.request.DataListener;
import app.tabvideo.di.BaseVideoPresenter;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.Channel;

import java.util.ArrayList;

/**
 * Loads the channels the user follows and reloads them whenever a follow changes anywhere.
 */
public class SubscribeChannelPresenterImpl extends BaseVideoPresenter<SubscribeChannelView> implements SubscribeChannelPresenter {
    /**
     * Only the first 50 channels are fetched; loadChannels never asks past them.
     */
    private static final int LIMIT = 50;

    public SubscribeChannelPresenterImpl(SubscribeChannelView view, ApplicationController application) {
        super(view, application);
    }

    @Override
    public void loadChannels() {
        dataRepository.loadChannels(0, LIMIT, new DataListener<ArrayList<Channel>>() {
            @Override
            public void onData(String tag, ArrayList<Channel> channels) {
                // A null result is shown as an empty list; a view already gone gets nothing.
                if (view != null) view.showChannels(channels == null ? new ArrayList<>() : channels);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(String s) {
                if (view != null) view.showError();
            }
        });
    }

    @Override
    public void openChannel(BaseSlidingFragmentActivity activity, Channel channel) {
        settings.openChannel(activity, channel);
    }

    /**
     * Sends the follow state the channel holds now and tells the other screens.
     */
    @Override
    public void followChannel(Channel channel) {
        // Reads isFollow as the caller left it, so the caller flips the state before calling.
        analytics.setFollowed(channel.getId(), channel.isFollow());
        eventBus.onChannelSelected(channel);
    }

    @Override
    public void onChannelAdded(Channel channel) {
        // Whether a channel is added, removed or changed, the full list is reloaded rather than
        // patched.
        loadChannels();
    }

    @Override
    public void onChannelRemoved(Channel channel) {
        loadChannels();
    }

    @Override
    public void onChannelChanged(Channel channel) {
        loadChannels();
    }
}
