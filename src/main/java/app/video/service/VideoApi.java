/*
 * Builds the HTTP requests of the video tab and turns their JSON answers into listener and
 * callback calls. Requests begin from videoGet, videoPost or channelGet, which add the account
 * msisdn. One of send, sendForResult, sendForVideos or sendCategories then attaches a callback
 * that reads the envelope through readData and calls build(). Videos from sendForVideos,
 * loadVideoListByKey and loadVideoDetail get their saved and watch-later flags from the device
 * store. Lists read through send are not marked. loadVideoById and the save and unsave methods
 * touch only the store and send no request.
 */
package app.video.service;

import androidx.annotation.Nullable;

import api.request.BaseApi;
import api.request.CompletionListener;
import api.request.DataListener;
import app.database.dao.VideoStore;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;
import app.game.http.ProgressCallback;
import app.model.message.SaveLaterOption;
import app.movie.model.Movie;
import app.tabvideo.bridge.AppPrefs;
import app.video.callback.CategoryCallback;
import app.video.callback.VideoCallback;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.AdsRegisterVip;
import com.jalrolix.mocha.model.tab_video.Category;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.model.tab_video.VideoBannerItem;
import com.jalrolix.mocha.model.tab_video.VideoRevenue;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The video service of the video tab, on the Mocha video domain. Each answer is JSON
 * {"code": 200, "title": "...", "data": ...}; any other code is an error whose message is "desc".
 * Saved and watch-later videos are kept on the device (VideoStore).
 */
public class VideoApi extends BaseApi implements VideoService2 {
    private static final String PATH = "/onMediaBackendBiz/onmedia/video/";
    private static final String PATH_CHANNEL = "/onMediaBackendBiz/onmedia/channel/";

    /**
     * The anonymous TypeToken subclasses keep the generic element type, so gson builds
     * ArrayList<Video> and ArrayList<Channel> and not lists of maps.
     */
    private static final Type VIDEO_LIST = new TypeToken<ArrayList<Video>>() {
    }.getType();
    private static final Type CHANNEL_LIST = new TypeToken<ArrayList<Channel>>() {
    }.getType();

    public VideoApi(ApplicationController application) {
        super(application);
    }

    private VideoStore store() {
        // The store is fetched through getInstance each time it is used, not held in a field.
        return VideoStore.getInstance(application);
    }

    private HttpRequest.RequestBuilder videoGet(String method) {
        // Each request carries the msisdn read from the account manager when the request is begun.
        return get(getDomainMochaVideo(), PATH + method).addParam("msisdn", getAccountManager().getMsisdn());
    }

    private HttpRequest.RequestBuilder videoPost(String method) {
        return post(getDomainMochaVideo(), PATH + method).addParam("msisdn", getAccountManager().getMsisdn());
    }

    private HttpRequest.RequestBuilder channelGet(String method) {
        return get(getDomainMochaVideo(), PATH_CHANNEL + method).addParam("msisdn", getAccountManager().getMsisdn());
    }

    /**
     * Parses the answer envelope. Returns the "data" element, or null after telling the listener
     * of the error.
     */
    private JsonElement readData(String response, @Nullable CompletionListener listener) {
        // A missing code reads as 0 and so counts as an error. For example,
        // {"code":401,"desc":"expired"} calls listener.onError("expired") and returns null, while
        // {"code":200} returns JsonNull. Text that is not a JSON object throws from here out of
        // onSuccess.
        JsonObject object = new JsonParser().parse(response).getAsJsonObject();
        int code = object.has("code") ? object.get("code").getAsInt() : 0;
        if (code != 200) {
            if (listener != null) {
                listener.onError(object.has("desc") ? object.get("desc").getAsString() : "");
            }
            return null;
        }
        JsonElement data = object.get("data");
        return data == null ? JsonNull.INSTANCE : data;
    }

    private static String readTitle(String response) {
        JsonObject object = new JsonParser().parse(response).getAsJsonObject();
        // A missing or JSON-null title becomes an empty string. The title is the tag that send and
        // loadVideoListByKey hand to onData.
        return object.has("title") && !object.get("title").isJsonNull() ? object.get("title").getAsString() : "";
    }

    /**
     * Sends the request and hands "data", read as the given type, to the listener.
     */
    private <T> void send(HttpRequest.RequestBuilder builder, final Type type, @Nullable final DataListener<T> listener) {
        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String response) throws Exception {
                // readData has already reported any error code to the listener, so only success is
                // handled here. A missing "data" is read by gson as null and passed on as null.
                JsonElement data = readData(response, listener);
                if (data != null && listener != null) {
                    T value = gson.fromJson(data, type);
                    listener.onData(readTitle(response), value);
                }
            }

            @Override
            public void onFailure(String error) {
                if (listener != null) listener.onError(error);
            }

            @Override
            public void onCompleted() {
                if (listener != null) listener.onComplete();
            }
        });
        builder.build();
    }

    /**
     * Sends the request and reports only whether it succeeded.
     */
    private void sendForResult(HttpRequest.RequestBuilder builder, @Nullable final CompletionListener listener) {
        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // An error code reaches the listener's onError through readData. On success the
                // data is discarded and no call of its own is made.
                readData(response, listener);
            }

            @Override
            public void onFailure(String error) {
                if (listener != null) listener.onError(error);
            }

            @Override
            public void onCompleted() {
                if (listener != null) listener.onComplete();
            }
        });
        builder.build();
    }

    /**
     * Sends the request and hands the videos in "data" to a VideoCallback.
     */
    private void sendForVideos(HttpRequest.RequestBuilder builder, @Nullable final VideoCallback callback) {
        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (callback == null) return;
                // readData gets no listener here. An error code is therefore reported below with
                // the whole answer text, not its desc.
                JsonElement data = readData(response, null);
                if (data == null) {
                    callback.onError(response);
                    return;
                }
                ArrayList<Video> videos = gson.fromJson(data, VIDEO_LIST);
                // A missing or empty list goes to onEmpty. Only a non-empty list is marked from
                // the store and delivered.
                if (videos == null || videos.isEmpty()) {
                    callback.onEmpty();
                } else {
                    markLocalState(videos);
                    callback.onVideos(videos);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) callback.onError(error);
            }
        });
        builder.build();
    }

    /**
     * Saved and watch-later are kept on the device, so they are set from the local store.
     */
    private void markLocalState(ArrayList<Video> videos) {
        // Null entries are skipped. Each video costs two store lookups, one for saved and one for
        // watch-later.
        for (Video video : videos) {
            if (video != null) {
                video.setSave(isVideoSaved(video));
                video.setWatchLater(isWatchLater(video));
            }
        }
    }

    private void sendCategories(final CategoryCallback categoryCallback, @Nullable final DataListener<ArrayList<Object>> listener) {
        HttpRequest.RequestBuilder builder = videoGet("categories");
        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String response) throws Exception {
                // When there is a listener, an error code reaches it through readData with the
                // desc. categoryCallback receives the whole answer text instead.
                JsonElement data = readData(response, listener);
                if (data == null) {
                    if (categoryCallback != null) categoryCallback.onError(response);
                    return;
                }
                // data must be a JSON object here. A missing "categories" or "ads" array comes
                // back from gson as null and is replaced by an empty list below.
                JsonObject object = data.getAsJsonObject();
                ArrayList<Category> categories = gson.fromJson(object.get("categories"), new TypeToken<ArrayList<Category>>() {
                }.getType());
                ArrayList<AdsRegisterVip> ads = gson.fromJson(object.get("ads"), new TypeToken<ArrayList<AdsRegisterVip>>() {
                }.getType());
                if (categories == null) categories = new ArrayList<>();
                if (ads == null) ads = new ArrayList<>();
                // The tab shows these at once on its next start, before the network answers.
                AppPrefs.getInstance().put("CACHE_CATEGORIES", categories);
                AppPrefs.getInstance().put("CACHE_ADS_REGISTER_VIPS", ads);
                if (categoryCallback != null) categoryCallback.onLoaded(categories, ads);
                if (listener != null) {
                    // The listener gets both lists in one ArrayList<Object>, with ads at index 0
                    // and categories at index 1. For example, 2 ads and 5 categories give [ads of
                    // 2, categories of 5].
                    ArrayList<Object> results = new ArrayList<>();
                    results.add(ads);
                    results.add(categories);
                    listener.onData("", results);
                }
            }

            @Override
            public void onFailure(String error) {
                if (categoryCallback != null) categoryCallback.onError(error);
                if (listener != null) listener.onError(error);
            }

            @Override
            public void onCompleted() {
                if (listener != null) listener.onComplete();
            }
        });
        builder.build();
    }

    @Override
    public void loadHome(CategoryCallback callback) {
        // loadHome and loadVideoFeed send the same categories request. Each passes null for the
        // receiver it does not use.
        sendCategories(callback, null);
    }

    @Override
    public void loadVideoFeed(DataListener<ArrayList<Object>> callback) {
        sendCategories(null, callback);
    }

    /**
     * Counts a view of the video on the server.
     */
    @Override
    public void playVideo(Video video) {
        // A null video is ignored. The view is sent with no listener, so its result is dropped.
        if (video == null) return;
        sendForResult(videoPost("view").addParam("videoId", video.getId()), null);
    }

    @Override
    public void loadVideoMeta(String videoId, DataListener<Video> callback) {
        send(videoGet("detail").addParam("videoId", videoId), Video.class, callback);
    }

    @Override
    public void loadVideoDetail(final Video video, final DataListener<Video> callback) {
        // video must be non-null because its id is read. The wrapper sets the saved and
        // watch-later flags from the store before forwarding, and passes onComplete and onError
        // through unchanged. A null callback only drops these calls.
        send(videoGet("detail").addParam("videoId", video.getId()), Video.class, new DataListener<Video>() {
            @Override
            public void onData(String tag, Video data) throws org.json.JSONException {
                if (data != null) {
                    data.setSave(isVideoSaved(data));
                    data.setWatchLater(isWatchLater(data));
                }
                if (callback != null) callback.onData(tag, data);
            }

            @Override
            public void onComplete() {
                if (callback != null) callback.onComplete();
            }

            @Override
            public void onError(String s) {
                if (callback != null) callback.onError(s);
            }
        });
    }

    @Override
    public void loadCategory(int categoryId, CompletionListener listener) {
        // The answer data is discarded, so the listener hears only about errors and completion.
        sendForResult(videoGet("category").addParam("categoryId", String.valueOf(categoryId)), listener);
    }

    @Override
    public void loadChannelInfo(String channelId, CompletionListener listener) {
        // This is the same result-only handling as loadCategory, but on the channel path.
        sendForResult(channelGet("info").addParam("channelId", channelId), listener);
    }

    /**
     * A page of a category feed: videos and banners (items whose "type" is "banner"). The tag
     * given to the listener is the box title.
     */
    @Override
    public void loadVideoListByKey(String key, int page, int limit, String cursor, String type, @Nullable final DataListener<ArrayList<Object>> callback) {
        // page is sent as "offset" and cursor as "lastIdStr".
        HttpRequest.RequestBuilder builder = videoGet("listByCategory")
                .addParam("categoryId", key)
                .addParam("offset", String.valueOf(page))
                .addParam("limit", String.valueOf(limit))
                .addParam("lastIdStr", cursor)
                .addParam("type", type);
        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String response) throws Exception {
                JsonElement data = readData(response, callback);
                if (data == null || callback == null) return;
                ArrayList<Object> items = new ArrayList<>();
                ArrayList<Video> videos = new ArrayList<>();
                // Data that is not an array yields an empty list. Elements that are not objects
                // are skipped, and the rest keep the server's order. For example, [banner, video,
                // 3] gives the items [banner item, video] and one video to mark.
                if (data.isJsonArray()) {
                    JsonArray array = data.getAsJsonArray();
                    for (JsonElement element : array) {
                        if (!element.isJsonObject()) continue;
                        JsonObject item = element.getAsJsonObject();
                        if (item.has("type") && "banner".equals(item.get("type").getAsString())) {
                            items.add(gson.fromJson(item, VideoBannerItem.class));
                        } else {
                            Video video = gson.fromJson(item, Video.class);
                            videos.add(video);
                            items.add(video);
                        }
                    }
                }
                // Only the videos get local flags, not the banners. The same objects sit in items,
                // so the marks show there too.
                markLocalState(videos);
                callback.onData(readTitle(response), items);
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onCompleted() {
                if (callback != null) callback.onComplete();
            }
        });
        builder.build();
    }

    /**
     * The saved ("Save") or watch-later ("Later") videos kept on the device.
     */
    @Override
    public void loadVideoById(String type, VideoCallback callback) {
        // This runs at once on the calling thread with no request, and the store is read even when
        // callback is null. Stored videos are delivered as read, without markLocalState.
        ArrayList<Video> videos = store().getVideosByType(type);
        if (callback == null) return;
        if (videos == null || videos.isEmpty()) {
            callback.onEmpty();
        } else {
            callback.onVideos(videos);
        }
    }

    @Override
    public boolean isVideoSaved(Video video) {
        // A null video counts as not saved, and the store is not asked.
        return video != null && store().isSaved(video);
    }

    @Override
    public boolean isWatchLater(Video video) {
        return video != null && store().isLater(video);
    }

    @Override
    public void unsaveVideo(Video video) {
        // video must be non-null. The flag is cleared on the object before the store is updated
        // with it.
        video.setSave(false);
        store().updateSaved(video);
    }

    /**
     * The videos that follow the given one (what plays next).
     */
    @Override
    public void followVideo(CompositeDisposable session, Video video, VideoCallback callback) {
        // video must be non-null for its id. The session is handed to the builder through
        // setDisposable, and the result comes back through sendForVideos.
        sendForVideos(videoGet("next").addParam("videoId", video.getId()).setDisposable(session), callback);
    }

    @Override
    public void hideVideo(Video video) {
        // No listener is given, so success and failure are both dropped.
        sendForResult(videoPost("hide").addParam("videoId", video.getId()), null);
    }

    @Override
    public void reportVideo(Video video, int id, String message) {
        // id is sent as reasonId and message as content. As with hideVideo, nothing reports the
        // result.
        sendForResult(videoPost("report")
                .addParam("videoId", video.getId())
                .addParam("reasonId", String.valueOf(id))
                .addParam("content", message), null);
    }

    @Override
    public void updateVideoStatus(Video video, boolean enabled, String s, String cmd, VideoCallback callback) {
        // enabled becomes "1" or "0". The answer is read as a video list and reaches callback as
        // onVideos, onEmpty or onError.
        sendForVideos(videoPost("updateStatus")
                .addParam("videoId", video.getId())
                .addParam("enable", enabled ? "1" : "0")
                .addParam("reason", s)
                .addParam("cmd", cmd), callback);
    }

    /**
     * Stores the video's saved flag ("Save") or watch-later flag (any other type) on the device.
     */
    @Override
    public void saveVideo(String type, Video video) {
        // Any type other than SaveLaterOption.SAVED.VALUE, including null, goes to the watch-later
        // store.
        if (SaveLaterOption.SAVED.VALUE.equals(type)) {
            store().updateSaved(video);
        } else {
            store().updateWatchLater(video);
        }
    }

    /**
     * Reports how long the video was watched.
     */
    @Override
    @Deprecated
    public void followVideoLegacy(CompositeDisposable session, String videoId, int id, int playtime, String msg, VideoCallback callback) {
        // Although it reports watch time, the answer goes through sendForVideos and is read as a
        // video list.
        sendForVideos(videoPost("logWatch")
                .addParam("videoId", videoId)
                .addParam("id", String.valueOf(id))
                .addParam("playTime", String.valueOf(playtime))
                .addParam("content", msg)
                .setDisposable(session), callback);
    }

    /**
     * Counts a view of the film on the server.
     */
    @Override
    public void loadSettings(Movie movie) {
        if (movie == null) return;
        // A null movie is ignored. The result of the view is not reported.
        sendForResult(videoPost("viewFilm").addParam("filmId", movie.getId()), null);
    }

    @Override
    public void sendVideoEvent(String userId, String event, String videoId, String userName, String msg, String cmd) {
        // msg is sent as content, and the other arguments go out under their own names. No
        // listener is given, so the outcome is dropped.
        sendForResult(videoPost("event")
                .addParam("userId", userId)
                .addParam("event", event)
                .addParam("videoId", videoId)
                .addParam("userName", userName)
                .addParam("content", msg)
                .addParam("cmd", cmd), null);
    }

    /**
     * A page of videos from a list address given by the server (a full URL).
     */
    @Override
    public void loadVideoList(String payloadUrl, int page, int limit, String cmd, @Nullable DataListener<ArrayList<Video>> callback) {
        // payloadUrl is used whole, through the one-argument get, so no msisdn is added here. page
        // goes out as offset, and the list is not marked from the store.
        send(get(payloadUrl)
                .addParam("offset", String.valueOf(page))
                .addParam("limit", String.valueOf(limit))
                .addParam("cmd", cmd), VIDEO_LIST, callback);
    }

    /**
     * Uploads the video file (its original path) with its title and description. The returned
     * request can be cancelled.
     */
    @Override
    public HttpRequest createVideoTask(Video video, String cmd, ProgressCallback callback) {
        // upload is called on the video path directly, so msisdn is added by hand. The
        // ProgressCallback is attached as is, with no envelope parsing. build() returns the
        // HttpRequest handed back to the caller.
        HttpRequest.RequestBuilder builder = upload(getDomainMochaVideo(), PATH + "upload")
                .addParam("msisdn", getAccountManager().getMsisdn())
                .addParam("title", video.getTitle())
                .addParam("description", video.getDescription())
                .addParam("categoryId", video.getCategoryId())
                .addParam("cmd", cmd)
                .addFile("file", video.getOriginalPath());
        builder.setCallback(callback);
        return builder.build();
    }

    /**
     * The channels of a category (hot or trending ones when hot is true).
     */
    @Override
    public void loadFollowedChannels(boolean hot, String categoryId, int page, int limit, DataListener<ArrayList<Channel>> callback) {
        // The endpoint is the channel listByCategory. hot becomes "1" or "0", and page is sent as
        // offset.
        send(channelGet("listByCategory")
                .addParam("categoryId", categoryId)
                .addParam("hot", hot ? "1" : "0")
                .addParam("offset", String.valueOf(page))
                .addParam("limit", String.valueOf(limit)), CHANNEL_LIST, callback);
    }

    /**
     * The videos related to the one being watched, page by page.
     */
    @Override
    public void getRelatedVideos(CompositeDisposable session, String title, String sourceType, String link, String categoryId, int offset, int page, String lastId, String queryRecommendation, VideoCallback callback) {
        // offset and page go out as separate parameters, lastId as lastIdStr and
        // queryRecommendation as query. The session is passed to the builder.
        sendForVideos(videoGet("related")
                .addParam("title", title)
                .addParam("sourceType", sourceType)
                .addParam("link", link)
                .addParam("categoryId", categoryId)
                .addParam("offset", String.valueOf(offset))
                .addParam("page", String.valueOf(page))
                .addParam("lastIdStr", lastId)
                .addParam("query", queryRecommendation)
                .setDisposable(session), callback);
    }

    /**
     * The channels the user follows.
     */
    @Override
    public void loadChannels(int page, int limit, DataListener<ArrayList<Channel>> callback) {
        // page goes out as offset, and the answer is read as a Channel list.
        send(channelGet("followed")
                .addParam("offset", String.valueOf(page))
                .addParam("limit", String.valueOf(limit)), CHANNEL_LIST, callback);
    }

    /**
     * The suggested videos of a category.
     */
    @Override
    public void loadVideosPaged(String categoryId, int offset, int limit, boolean forceRefresh, DataListener<ArrayList<Video>> callback) {
        HttpRequest.RequestBuilder builder = videoGet("suggest")
                .addParam("categoryId", categoryId)
                .addParam("offset", String.valueOf(offset))
                .addParam("limit", String.valueOf(limit));
        // refresh is added only when forceRefresh is true. Otherwise the parameter is absent, not
        // "0".
        if (forceRefresh) builder.addParam("refresh", "1");
        send(builder, VIDEO_LIST, callback);
    }

    @Override
    public void loadRevenue(String videoId, String s, int page, int limit, String cmd, @Nullable DataListener<ArrayList<VideoRevenue>> callback) {
        // s is sent as month. The list type for the revenue rows is built here on each call.
        send(videoGet("revenue")
                .addParam("videoId", videoId)
                .addParam("month", s)
                .addParam("offset", String.valueOf(page))
                .addParam("limit", String.valueOf(limit))
                .addParam("cmd", cmd), new TypeToken<ArrayList<VideoRevenue>>() {
        }.getType(), callback);
    }

    @Override
    public void loadChannelVideos(String channelId, int offset, CompletionListener listener) {
        // This is the same endpoint as loadVideosOfChannel but with no limit. The data is
        // discarded and only errors and completion reach the listener.
        sendForResult(channelGet("videos")
                .addParam("channelId", channelId)
                .addParam("offset", String.valueOf(offset)), listener);
    }

    @Override
    public void loadVideosOfChannel(String channelId, int offset, int limit, DataListener<ArrayList<Video>> callback) {
        send(channelGet("videos")
                .addParam("channelId", channelId)
                .addParam("offset", String.valueOf(offset))
                .addParam("limit", String.valueOf(limit)), VIDEO_LIST, callback);
    }

    @Override
    public boolean isVideoLiked(Video video) {
        // Only the flag on the object is read. There is no request or store lookup.
        return video != null && video.isLike();
    }

    /**
     * Sends the like state the video holds now (like or unlike).
     */
    @Override
    public void likeVideo(Video video) {
        // The caller sets the like flag before calling. status "1" is sent when isLike() is true
        // and "0" otherwise, and the result is dropped.
        sendForResult(videoPost("like")
                .addParam("videoId", video.getId())
                .addParam("status", video.isLike() ? "1" : "0"), null);
    }

    @Override
    public void searchVideos(String keyword, int page, int limit, String cmd, DataListener<ArrayList<Video>> callback) {
        // keyword goes out as q and page as offset. The results are not marked from the store.
        send(videoGet("search")
                .addParam("q", keyword)
                .addParam("offset", String.valueOf(page))
                .addParam("limit", String.valueOf(limit))
                .addParam("cmd", cmd), VIDEO_LIST, callback);
    }

    /**
     * A page of the films of a category, continuing after the given cursor.
     */
    @Override
    public void loadVideoPage(String categoryId, int page, int limit, String cursor, @Nullable DataListener<ArrayList<Video>> callback) {
        // This is the same listByCategory request as loadVideoListByKey without the type
        // parameter. The answer is read straight into a Video list, with no banner split and no
        // store marks.
        send(videoGet("listByCategory")
                .addParam("categoryId", categoryId)
                .addParam("offset", String.valueOf(page))
                .addParam("limit", String.valueOf(limit))
                .addParam("lastIdStr", cursor), VIDEO_LIST, callback);
    }

    @Override
    public void getVideosByFilmGroup(String groupId, DataListener<ArrayList<Video>> callback) {
        // The answer is read as a Video list, and its flags are not set from the store.
        send(videoGet("filmGroup").addParam("groupId", groupId), VIDEO_LIST, callback);
    }
}
