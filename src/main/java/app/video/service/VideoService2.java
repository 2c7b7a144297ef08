/*
 * Contract for the video back-end. It loads home categories, video metadata and details, paged
 * lists, channels, search results, film-group episodes and revenue. It also answers per-video
 * state queries (saved, watch-later, liked) and runs actions such as save, hide, report, follow,
 * status updates and event reporting. Results come back through DataListener, CompletionListener,
 * CategoryCallback or VideoCallback. Some list calls page by page number and others by offset,
 * with a limit in both cases. The follow and related-video calls also take a CompositeDisposable
 * session.
 */
package app.video.service;

import androidx.annotation.Nullable;

import app.movie.model.Movie;
import api.request.CompletionListener;
import api.request.DataListener;
import app.game.http.HttpRequest;
import app.game.http.ProgressCallback;
import app.video.callback.CategoryCallback;
import app.video.callback.VideoCallback;

import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.model.tab_video.VideoRevenue;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

/**
 * Video Service Interface
 */
public interface VideoService2 {

    void loadHome(CategoryCallback callback);

    void playVideo(Video video);

    void loadVideoMeta(String videoId, DataListener<Video> callback);

    void loadCategory(int categoryId, CompletionListener listener);

    void loadChannelInfo(String channelId, CompletionListener listener);

    void loadVideoListByKey(String key, int page, int limit, String i, String type, @Nullable DataListener<ArrayList<Object>> callback);

    void loadVideoDetail(Video video, DataListener<Video> callback);

    void loadVideoById(String videoId, VideoCallback callback);

    /**
     * This and the other boolean queries return their answer directly rather than through a
     * callback.
     */
    boolean isVideoSaved(Video video);

    boolean isWatchLater(Video video);

    void unsaveVideo(Video video);

    void followVideo(CompositeDisposable session, Video video, VideoCallback callback);

    void hideVideo(Video video);

    void reportVideo(Video video, int id, String message);

    void updateVideoStatus(Video video, boolean enabled, String s, String cmd, VideoCallback callback);

    void saveVideo(String s, Video video);

    /**
     * Marked deprecated; followVideo takes a Video object instead of separate fields.
     */
    @Deprecated
    void followVideoLegacy(CompositeDisposable session, String s, int id, int playtime, String msg, VideoCallback callback);

    void loadSettings(Movie movie);

    void sendVideoEvent(String userId, String event, String videoId, String userName, String msg, String cmd);

    void loadVideoList(String payloadUrl, int page, int limit, String cmd, @Nullable DataListener<ArrayList<Video>> callback);

    /**
     * Unlike the listener-based loaders, this returns the HttpRequest itself and reports progress
     * through the callback.
     */
    HttpRequest createVideoTask(Video video, String cmd, ProgressCallback callback);

    void loadFollowedChannels(boolean i, String cmd, int page, int limit, DataListener<ArrayList<Channel>> callback);

    void getRelatedVideos(CompositeDisposable session, String videoId, String comment, String userId, String userName, int emotion, int id, String cmd, String msg, VideoCallback callback);

    void loadChannels(int page, int limit, DataListener<ArrayList<Channel>> callback);

    /**
     * Takes an offset rather than a page number, plus a forceRefresh flag.
     */
    void loadVideosPaged(String payloadUrl, int offset, int limit, boolean forceRefresh, DataListener<ArrayList<Video>> callback);

    void loadRevenue(String videoId, String s, int page, int limit, String cmd, @Nullable DataListener<ArrayList<VideoRevenue>> callback);

    void loadChannelVideos(String payloadUrl, int offset, CompletionListener listener);

    /**
     * A page of the videos a channel published, newest first.
     */
    void loadVideosOfChannel(String channelId, int offset, int limit, DataListener<ArrayList<Video>> callback);

    boolean isVideoLiked(Video video);

    void likeVideo(Video video);

    void searchVideos(String keyword, int page, int limit, String cmd, DataListener<ArrayList<Video>> callback);

    void loadVideoFeed(DataListener<ArrayList<Object>> callback);

    /**
     * The episodes of a film group, in order.
     */
    void getVideosByFilmGroup(String groupId, DataListener<ArrayList<Video>> callback);

    void loadVideoPage(String videoId, int page, int limit, String cmd, @Nullable DataListener<ArrayList<Video>> callback);
}
