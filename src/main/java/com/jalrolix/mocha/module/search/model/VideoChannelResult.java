/*
 * A video search result holding a Video list and a Channel list, each set and read on its own and
 * each counted as a separate section.
 */
package com.jalrolix.mocha.module.search.model;

import c.g.b.menu.ListUtils;

import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;

import java.util.ArrayList;

public class VideoChannelResult extends SearchResultBase {
    private ArrayList<Video> videos;
    private ArrayList<Channel> channels;

    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    // Number of non-empty sections
    @Override
    public int getCount() {
        // Counts lists, not elements: 10 videos and 3 channels give 2, videos alone give 1, and
        // two empty lists give 0.
        int size = 0;
        if (ListUtils.isNotEmpty(videos))
            size++;
        if (ListUtils.isNotEmpty(channels))
            size++;
        return size;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }
}
