/*
 * Presents a film's detail screen. playVideo records the current film, and loadChapterVideos asks
 * for the other videos of that film's group through one shared callback. The callback keeps only
 * videos that have a chapter and passes them to the view as episodes. Like, share, comment, save
 * and follow changes that reach performAction and onChannelRemoved are copied into the current
 * film and into each episode with the same id, and then the view redraws. A failed episode load
 * sets a flag, so onNoData can retry when the network is back and no episodes are held.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail;

import app.tabvideo.di.BaseVideoPresenter;
import app.model.message.SaveLaterOption;
import api.request.DataListener;
import c.g.b.menu.ListUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;

import java.util.ArrayList;

import org.json.JSONException;

public class MovieDetailPresenter extends BaseVideoPresenter<MovieDetailView> implements MovieDetailPresenterContract {

    /**
     * Episodes from the last chapter load that succeeded; null until the first load, then reused
     * and cleared on each later load.
     */
    private ArrayList<Video> relatedVideos;
    private Video currentVideo;
    /**
     * Set when the episode load fails and cleared when data arrives, so onNoData retries only
     * after a failure.
     */
    private boolean needsReload = false;
    /**
     * One callback instance serves every episode request, and as an inner class it writes straight
     * into this presenter's fields.
     */
    private ChapterVideosCallback chapterCallback = new ChapterVideosCallback();

    public MovieDetailPresenter(MovieDetailView view, ApplicationController application) {
        super(view, application);
    }

    @Override
    public void onNoData() {
        super.onNoData();
        // Retries only when the last load failed, the device is online and no episodes are held.
        // For example, after an error with an empty list, being back online sends one new request.
        if (needsReload && NetworkUtils.isConnected(application) && ListUtils.isEmpty(relatedVideos)) {
            loadChapterVideos();
        }
    }

    @Override
    public void refreshVideo(Video video) {
        // Fetches fresh details and passes them to the view. Errors and completion are ignored, so
        // a failed refresh leaves the screen as it was.
        dataRepository.loadVideoDetail(video, new DataListener<Video>() {
            @Override
            public void onData(String url, Video video) throws JSONException {
                if (view != null) {
                    view.syncVideoState(video);
                }
            }

            @Override
            public void onError(String err) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void loadChapterVideos() {
        // Without a film there is no group id to ask for, so nothing is requested.
        if (currentVideo == null) {
            return;
        }

        dataRepository.getVideosByFilmGroup(currentVideo.getFilmGroup().getGroupId(), chapterCallback);
    }

    @Override
    public void showVideoMenu(BaseSlidingFragmentActivity activity, Video video) {
        settings.showVideoInfo(activity, video);
    }

    @Override
    public void playVideo(Video video) {
        // The save flag is read from the repository, replacing whatever the passed video held.
        video.setSave(dataRepository.isVideoSaved(video));
        // Only records the film and does not load episodes, so loadChapterVideos has to be called
        // after this.
        currentVideo = video;
    }

    @Override
    public void toggleFollow(Channel channel) {
        analytics.setFollowed(channel.getId(), channel.isFollow());
        eventBus.onChannelSelected(channel);
    }

    @Override
    public void likeVideo(Video video) {
        dataRepository.likeVideo(video);
    }

    /**
     * Stores the save flag the video holds now and tells the other screens.
     */
    @Override
    public void saveVideo(Video video) {
        dataRepository.saveVideo(SaveLaterOption.SAVED.VALUE, video);
        eventBus.onVideoSelected(video);
    }

    @Override
    public void showChannelMenu(BaseSlidingFragmentActivity activity, Channel channel) {
        settings.openChannel(activity, channel);
    }

    @Override
    public void unlikeVideo(BaseSlidingFragmentActivity activity, Video video) {
        dataRepository.likeVideo(video);
        eventBus.onVideoRemoved(video);
    }

    @Override
    protected void performAction(Video updatedVideo, VideoAction action) {
        super.performAction(updatedVideo, action);

        syncVideo(currentVideo, updatedVideo, action);
        if (ListUtils.isNotEmpty(relatedVideos)) {
            for (Video relatedVideo : relatedVideos) {
                syncVideo(relatedVideo, updatedVideo, action);
            }
        }

        if (view != null) {
            view.refreshVideoState();
        }
    }

    @Override
    public void onChannelRemoved(Channel removedChannel) {
        super.onChannelRemoved(removedChannel);

        // Needs playVideo to have set currentVideo before any channel change arrives.
        syncChannel(currentVideo.getChannel(), removedChannel);
        if (ListUtils.isNotEmpty(relatedVideos)) {
            for (Video relatedVideo : relatedVideos) {
                syncChannel(relatedVideo.getChannel(), removedChannel);
            }
        }

        if (view != null) {
            view.refreshChannelInfo();
        }
    }

    /**
     * Copies the follower count and follow state only when both channels have non-empty ids and
     * the ids match; otherwise the current channel is left as it is.
     */
    private void syncChannel(Channel current, Channel updated) {
        if (current == null || ListUtils.isEmptyString(current.getId())
                || updated == null || ListUtils.isEmptyString(updated.getId())) {
            return;
        }

        if (!updated.getId().equals(current.getId())) {
            return;
        }
        current.setNumFollow(updated.getNumFollow());
        current.setFollow(updated.isFollow());
    }

    private void syncVideo(Video current, Video updated, VideoAction action) {
        if (current == null || ListUtils.isEmptyString(current.getId())
                || updated == null || ListUtils.isEmptyString(updated.getId())) {
            return;
        }

        if (!updated.getId().equals(current.getId())) {
            return;
        }

        // Each action copies only its own fields. For example, LIKE copies the like flag and total
        // likes but leaves share and comment counts alone, and any other action changes nothing.
        if (action == VideoAction.LIKE) {
            current.setLike(updated.isLike());
            current.setTotalLike(updated.getTotalLike());
        } else if (action == VideoAction.SHARE) {
            current.setShare(updated.isShare());
            current.setTotalShare(updated.getTotalShare());
        } else if (action == VideoAction.COMMENT) {
            current.setTotalComment(updated.getTotalComment());
        } else if (action == VideoAction.SAVE) {
            current.setSave(updated.isSave());
        }
    }

    public class ChapterVideosCallback implements DataListener<ArrayList<Video>> {

        @Override
        public void onData(String tag, ArrayList<Video> videos) {
            onLoaded(videos);
        }

        public void onLoaded(ArrayList<Video> videos) {
            // Any delivered result, even an empty list, counts as success and stops onNoData from
            // retrying.
            needsReload = false;
            // The list is emptied in place rather than replaced, so the same list instance goes to
            // the view on every load.
            if (relatedVideos == null) {
                relatedVideos = new ArrayList<>();
            } else {
                relatedVideos.clear();
            }

            // only videos that belong to a chapter are kept
            ArrayList<Video> chapterVideos = new ArrayList<>();
            if (ListUtils.isNotEmpty(videos)) {
                for (Video video : videos) {
                    if (ListUtils.hasValue(video.getChapter())) {
                        // Each kept episode takes its save flag from the repository, and its group
                        // and channel from the film current when the result arrives.
                        video.setSave(dataRepository.isVideoSaved(video));
                        video.setFilmGroup(currentVideo.getFilmGroup());
                        video.setChannel(currentVideo.getChannel());
                        chapterVideos.add(video);
                    }
                }
            }

            relatedVideos.addAll(chapterVideos);
            if (view != null) {
                view.showEpisodes(relatedVideos, false);
            }
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(String error) {
            // Only sets the retry flag; nothing is shown and the episodes already held stay as
            // they are.
            needsReload = true;
        }
    }
}
