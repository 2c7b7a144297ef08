/*
 * Asks for a channel with the given name and description to be created.
 */
package com.jalrolix.mocha.ui.tabvideo.activity.createChannel;

public interface CreateChannelPresenter {

    void createChannel(String name, String description);
}
