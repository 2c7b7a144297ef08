/*
 * Keeps the in-memory list for one library type and pushes it to VideoLibraryView. loadVideos
 * records the type and asks VideoService2 for that list, and the answer arrives in onVideos, which
 * replaces the list. The constructor registers with TabVideoEventDispatcher for changes from other
 * screens. Watch-later and save changes add or drop videos when they match the current type, while
 * like, comment and channel changes patch entries in place. release must be called to unregister.
 */
package com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary;

import app.tabvideo.di.TabVideoView;
import app.model.message.SaveLaterOption;
import app.tabvideo.listener.TabVideoEventDispatcher;
import app.video.callback.VideoCallback;
import app.video.service.VideoService2;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.ui.tabvideo.listener.ChannelChangeListener;
import com.jalrolix.mocha.ui.tabvideo.listener.VideoActionListener;

import java.util.ArrayList;

public class VideoLibraryPresenterImpl implements
        VideoLibraryPresenter,
        VideoCallback,
        VideoActionListener, ChannelChangeListener {

    /**
     * The same list object is kept and refilled, and it is the object passed to showVideos each
     * time.
     */
    private ArrayList<Video> videos;
    private VideoLibraryView view;
    /**
     * Stays empty until loadVideos; it decides which change events apply and what removeVideo
     * changes.
     */
    private String currentType = "";
    // Danh muc Video luu hoac xem sau.
    private VideoService2 dataProvider;
    // Thay doi thong tin video.
    private TabVideoEventDispatcher store;

    public VideoLibraryPresenterImpl(ApplicationController application, TabVideoView tabVideoView) {
        view = (VideoLibraryView) tabVideoView;
        dataProvider = application.getAppComponent().client();
        store = application.getTabVideoEventDispatcher();
        videos = new ArrayList<Video>();

        store.addListener(this);
    }

    @Override
    public void onWatchLaterChanged(Video videoChanged) {
        if (currentType == null || view == null || videos == null)
            return;

        // The SAVED library ignores watch-later changes; any other type, such as LATER, reacts to
        // them.
        if (currentType.equals(SaveLaterOption.SAVED.VALUE))
            return;

        // A video that is no longer marked is removed by equals. A marked one is inserted at index
        // 0, without a check for an existing entry.
        if (!videoChanged.isWatchLater())
            videos.remove(videoChanged);
        else
            videos.add(0, videoChanged);

        view.showVideos(videos);
    }

    @Override
    public void onSaveChanged(Video videoChanged) {
        if (currentType == null || view == null || videos == null)
            return;

        // Mirrors onWatchLaterChanged: the LATER library ignores save changes, and any other type
        // reacts.
        if (currentType.equals(SaveLaterOption.LATER.VALUE))
            return;

        if (!videoChanged.isSave())
            videos.remove(videoChanged);
        else
            videos.add(0, videoChanged);

        view.showVideos(videos);
    }

    @Override
    public void onLikeChanged(Video videoChanged) {
        if (videos == null)
            return;

        for (Video video : videos) {
            // Matching uses Video.equals, so every equal entry takes the changed video's like
            // count and like flag.
            if (video.equals(videoChanged)) {
                video.setTotalLike(videoChanged.getTotalLike());
                video.setLike(videoChanged.isLike());
            }
        }
    }

    @Override
    public void onCommentChanged(Video videoChanged) {
        if (videos == null)
            return;

        for (Video video : videos) {
            if (video.equals(videoChanged)) {
                video.setTotalComment(videoChanged.getTotalComment());
            }
        }
    }

    @Override
    public void onChannelAdded(Channel channel) {

    }

    @Override
    public void onChannelRemoved(Channel channel) {

    }

    @Override
    public void onChannelChanged(Channel channel) {
        if (videos == null)
            return;

        for (Video video : videos) {
            // Each entry's channel is compared with equals and replaced by the new Channel
            // instance.
            if (video.getChannel().equals(channel)) {
                video.setChannel(channel);
            }
        }
    }

    @Override
    public void onVideos(ArrayList<Video> _video) {
        if (videos == null || view == null)
            return;

        // Clearing and then refilling keeps the same list object that later events edit.
        videos.clear();
        videos.addAll(_video);
        view.showVideos(videos);
    }

    @Override
    public void loadVideos(String type) {
        // currentType is set before the request, so events and removeVideo use the new type even
        // before onVideos arrives.
        currentType = type;
        dataProvider.loadVideoById(type, this);
    }

    @Override
    public void removeVideo(Video video) {
        if (currentType == null || store == null || dataProvider == null)
            return;

        // For SAVED, the save flag is cleared and dispatched through onVideoSelected. Every other
        // type clears watch-later and dispatches through onVideoDetail.
        if (currentType.equals(SaveLaterOption.SAVED.VALUE)) {
            video.setSave(false);
            store.onVideoSelected(video);
        } else {
            video.setWatchLater(false);
            store.onVideoDetail(video);
        }

        // The change is saved under currentType, then the whole list is reloaded; its result
        // replaces the list in onVideos.
        dataProvider.saveVideo(currentType, video);
        dataProvider.loadVideoById(currentType, this);
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void release() {
        // store is set in the constructor, so this check only guards against a null dispatcher.
        if (store != null) {
            store.removeListener(this);
        }
    }
}
