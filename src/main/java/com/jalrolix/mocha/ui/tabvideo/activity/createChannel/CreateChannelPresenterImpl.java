/*
 * Builds a Channel marked as the user's own from the name and description, sends it through
 * ChannelApi.updateChannel, and routes the callback to the activity. A returned channel is stored
 * through VideoTabView.setChannel before the activity hears of it. Both onNoChannels and onError
 * end in onCreateFailed.
 */
package com.jalrolix.mocha.ui.tabvideo.activity.createChannel;

import app.tabvideo.bridge.VideoTabView;
import app.tabvideo.di.TabVideoView;
import app.video.callback.ChannelCallback;
import app.video.channel.ChannelApi;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.Channel;

/**
 * Creates the user's channel on the server and keeps it as the current channel.
 */
public class CreateChannelPresenterImpl implements CreateChannelPresenter {
    private final CreateChannelActivity view;
    private final ChannelApi channelApi;
    private final VideoTabView settings;

    public CreateChannelPresenterImpl(ApplicationController application, TabVideoView view) {
        // The view passed in must be a CreateChannelActivity; any other TabVideoView fails this
        // cast with a ClassCastException.
        this.view = (CreateChannelActivity) view;
        this.channelApi = application.getAppComponent().analytics();
        this.settings = application.getAppComponent().settings();
    }

    @Override
    public void createChannel(String name, String description) {
        Channel channel = new Channel();
        channel.setName(name);
        channel.setDescription(description);
        channel.setMyChannel(true);
        channelApi.updateChannel(true, channel, new ChannelCallback() {
            @Override
            public void onChannel(Channel created) {
                // The returned channel is marked as the user's own too, so what setChannel stores
                // and what the activity opens carry the flag whatever the response held.
                created.setMyChannel(true);
                settings.setChannel(created);
                view.onChannelCreated(created);
            }

            @Override
            public void onNoChannels() {
                view.onCreateFailed(null);
            }

            @Override
            public void onError(String message) {
                view.onCreateFailed(message);
            }
        });
    }
}
