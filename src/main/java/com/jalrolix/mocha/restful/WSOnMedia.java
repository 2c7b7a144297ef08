package com.jalrolix.mocha.restful;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedAction;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedContent;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.database.model.onmedia.RestAllNotifyModel;
import com.jalrolix.mocha.database.model.onmedia.RestNewsHot;
import com.jalrolix.mocha.database.model.onmedia.RestNewsHotDetail;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.SieuHaiLogType;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.action.SecurityHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import api.request.DataListener;
import app.call.AccountManager2;
import app.listener.FeedModelListener;
import c.g.b.menu.Logger;

/**
 * The OnMedia social service (feeds, comments, likes and shares, notifications, logs) on the
 * OnMedia domain, path /onMediaBackendBiz/onmedia/... Every request carries the account's msisdn
 * and a timestamp, signed like the app's other requests: security = sign(msisdn + the values in
 * the order sent + token + timestamp, token). Replies are plain JSON with a "code" (200 = ok).
 */
public class WSOnMedia {
    private static final String TAG = "WSOnMedia";
    private static final String PATH = "/onMediaBackendBiz/onmedia/";
    private static final Gson GSON = new Gson();

    private final ApplicationController app;

    public WSOnMedia(ApplicationController app) {
        this.app = app;
    }

    // ---- request building

    private String url(String op) {
        return DomainConfig.getInstance(app).getOnMediaV1Domain() + PATH + op;
    }

    /** The values in order, with msisdn first, timestamp and security last. */
    private Map<String, String> signed(String... namesAndValues) {
        AccountManager2 account = app.getAccountManager();
        String msisdn = account.getJidNumber();
        String token = account.getToken();
        long timestamp = TimeHelper.getCurrentTime();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("msisdn", msisdn);
        StringBuilder raw = new StringBuilder(msisdn == null ? "" : msisdn);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1];
            params.put(namesAndValues[i], value);
            raw.append(value);
        }
        raw.append(token).append(timestamp);
        params.put("timestamp", String.valueOf(timestamp));
        params.put("security", SecurityHelper.sign(app, raw.toString(), token));
        return params;
    }

    private String getUrl(String op, Map<String, String> params) {
        ResfulString url = new ResfulString(url(op));
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.addParam(param.getKey(), param.getValue());
        }
        return url.toString();
    }

    private void get(String op, Map<String, String> params, Response.Listener<String> listener,
                     Response.ErrorListener errorListener, String tag, boolean shouldCache) {
        StringRequest request = new StringRequest(Request.Method.GET, getUrl(op, params), listener, errorListener);
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, tag == null ? TAG : tag, shouldCache);
    }

    private void post(String op, Map<String, String> params, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.POST, url(op), listener, errorListener);
        for (Map.Entry<String, String> param : params.entrySet()) {
            request.setParams(param.getKey(), param.getValue());
        }
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, false);
    }

    private <T> void getGson(String op, Map<String, String> params, Class<T> clazz, Response.Listener<T> listener,
                             Response.ErrorListener errorListener, boolean shouldCache) {
        GsonRequest<T> request = new GsonRequest<>(Request.Method.GET, getUrl(op, params), clazz, null,
                listener, errorListener);
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, shouldCache);
    }

    private static Response.Listener<String> quiet(final String what) {
        return response -> Logger.d(TAG, what + ": " + response);
    }

    private static Response.ErrorListener quietError(final String what) {
        return error -> Logger.e(TAG, what, error);
    }

    // ---- feeds

    /** A page of the feed, after the row id given ("" for the first page); type: which feed tab. */
    public void getFeedOnMedia(String lastRowId, int type, Response.Listener<RestAllFeedsModel> listener,
                               Response.ErrorListener errorListener) {
        getGson("feed/list", signed("rowId", lastRowId, "type", String.valueOf(type)),
                RestAllFeedsModel.class, listener, errorListener, false);
    }

    /** A page of one user's own posts. */
    public void getUserTimeLine(String msisdn, String lastRowId, Response.Listener<RestAllFeedsModel> listener,
                                Response.ErrorListener errorListener) {
        getGson("feed/timeline", signed("otherMsisdn", msisdn, "rowId", lastRowId),
                RestAllFeedsModel.class, listener, errorListener, false);
    }

    /** The feed with this row id (as a one-feed page). */
    public void getFeedById(String rowId, FeedModelListener.FeedsLoadCallback callback,
                            Response.ErrorListener errorListener) {
        getGson("feed/detail", signed("rowId", rowId), RestAllFeedsModel.class,
                callback::onFeedsLoaded, errorListener, false);
    }

    /** The feed of an item by its URL (a song, a video, a link ...). */
    public void getDetailUrl(FeedModelListener.FeedsLoadCallback callback, Response.ErrorListener errorListener,
                             String itemUrl, boolean shouldCache) {
        getGson("feed/detailUrl", signed("url", itemUrl), RestAllFeedsModel.class,
                callback::onFeedsLoaded, errorListener, shouldCache);
    }

    /** The preview of a web page (title, image ...), as {"code":200,"content":"<FeedContent JSON>"}. */
    public void getMetaData(String link, Response.Listener<String> listener, Response.ErrorListener errorListener,
                            boolean shouldCache) {
        get("feed/metaData", signed("url", link), listener, errorListener, null, shouldCache);
    }

    /** Whether a page is liked, its like count and whether it is blacklisted. */
    public void getLikeTitle(String pageUrl, FeedModelListener.ActionLoadCallback callback,
                             Response.ErrorListener errorListener) {
        getGson("feed/likeInfo", signed("url", pageUrl), RestAllFeedAction.class,
                callback::onActionLoaded, errorListener, false);
    }

    /** A page of the users who liked a feed. */
    public void getLikeOrShare(String feedId, int page, FeedModelListener.ActionLoadCallback callback,
                               Response.ErrorListener errorListener, boolean shouldCache) {
        getGson("feed/likes", signed("rowId", feedId, "page", String.valueOf(page)), RestAllFeedAction.class,
                callback::onActionLoaded, errorListener, shouldCache);
    }

    /** One picture of a profile album or a post, with its counts and likes. */
    public void getImageDetail(String imageId, String ownerMsisdn, String itemType,
                               FeedModelListener.ContentLoadCallback callback, Response.ErrorListener errorListener) {
        getGson("feed/imageDetail", signed("imageId", imageId, "otherMsisdn", ownerMsisdn, "itemType", itemType),
                RestAllFeedContent.class, callback::onContentLoaded, errorListener, false);
    }

    /**
     * A page of the comments of an item (by its URL, after lastRowId), with the users who liked
     * it: {"code":200,"data":[FeedAction],"userLikes":[UserInfo],"currentTimeServer":ms}.
     */
    public void getListComment(String itemUrl, String lastRowId, final FeedModelListener.FeedFetchCallback callback,
                               String tag, boolean shouldCache) {
        get("comment/list", signed("url", itemUrl, "rowId", lastRowId), response -> {
            try {
                JsonObject json = JsonParser.parseString(response).getAsJsonObject();
                int code = json.has("code") ? json.get("code").getAsInt() : -1;
                if (code != 200) {
                    callback.onFetchError(code, json.has("desc") ? json.get("desc").getAsString() : "");
                    return;
                }
                ArrayList<FeedAction> actions = readList(json.get("data"), new TypeToken<ArrayList<FeedAction>>() {
                });
                ArrayList<UserInfo> likes = readList(json.get("userLikes"), new TypeToken<ArrayList<UserInfo>>() {
                });
                long time = json.has("currentTimeServer") ? json.get("currentTimeServer").getAsLong()
                        : TimeHelper.getCurrentTime();
                callback.onFetchSuccess(actions, likes, null, time);
            } catch (RuntimeException e) {
                Logger.e(TAG, "getListComment", e);
                callback.onFetchError(-1, e.getMessage());
            }
        }, error -> callback.onFetchError(-1, String.valueOf(error.getMessage())), tag, shouldCache);
    }

    private static <T> ArrayList<T> readList(JsonElement element, TypeToken<ArrayList<T>> type) {
        if (element == null || !element.isJsonArray()) return new ArrayList<>();
        ArrayList<T> list = GSON.fromJson(element, type.getType());
        return list == null ? new ArrayList<T>() : list;
    }

    /** People the user may know: {"code":200,"data":[UserInfo],"title":...}; type: which list. */
    public void getListSuggestFriend(final FeedModelListener.UserFetchCallback callback, int type) {
        get("user/suggest", signed("type", String.valueOf(type)), response -> {
            try {
                JsonObject json = JsonParser.parseString(response).getAsJsonObject();
                int code = json.has("code") ? json.get("code").getAsInt() : -1;
                if (code == 200) {
                    callback.onUserFetchSuccess(readList(json.get("data"), new TypeToken<ArrayList<UserInfo>>() {
                    }), json.has("title") ? json.get("title").getAsString() : "");
                } else {
                    callback.onUserFetchError(code, json.has("desc") ? json.get("desc").getAsString() : "");
                }
            } catch (RuntimeException e) {
                callback.onUserFetchError(-1, e.getMessage());
            }
        }, error -> callback.onUserFetchError(-1, String.valueOf(error.getMessage())), null, false);
    }

    // ---- notifications

    public void getListNotify(String lastRowId, FeedModelListener.NotifyLoadCallback callback,
                              Response.ErrorListener errorListener) {
        getGson("notify/list", signed("rowId", lastRowId), RestAllNotifyModel.class,
                callback::onNotifyLoaded, errorListener, false);
    }

    /** {"code":200,"number":unread notifications,"number_req_friend":friend requests}. */
    public void getNumberNotify(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("notify/count", signed(), listener, errorListener, null, false);
    }

    /** Marks read the notifications of a feed (rowId) or of a kind ("req_friend"): type. */
    public void resetNotify(String rowId, String type, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        post("notify/reset", signed("rowId", rowId, "type", type), listener, errorListener);
    }

    // ---- actions

    private Map<String, String> actionParams(String url, String commentRowId, FeedContent content,
                                             FeedModelOnMedia.ActionLogApp action, String status, String feedRowId,
                                             String tags, FeedModelOnMedia.ActionFrom from) {
        return signed("url", url, "rowIdCmt", commentRowId, "action", action == null ? "" : action.name(),
                "status", status, "rowId", feedRowId, "tags", tags,
                "content", content == null ? "" : GSON.toJson(content), "from", from == null ? "" : from.name());
    }

    /**
     * Logs an action of the user on an item (like, unlike, share, comment, post, edit, delete):
     * the item URL, the comment's row id when it is on a comment, the item's content, the text
     * (comment or status), the feed's row id, the tags (JSON) and where it was done.
     */
    public void logAppV6(String url, String commentRowId, FeedContent content, FeedModelOnMedia.ActionLogApp action,
                         String status, String feedRowId, String tags, FeedModelOnMedia.ActionFrom from,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("log/action", actionParams(url, commentRowId, content, action, status, feedRowId, tags, from),
                listener, errorListener);
    }

    /** logAppV6 for callers with a DataListener (onData(url, reply), else onError; null: none). */
    public void logActionApp(final String url, String commentRowId, FeedContent content,
                             FeedModelOnMedia.ActionLogApp action, String status, String feedRowId, String tags,
                             FeedModelOnMedia.ActionFrom from, final DataListener<String> listener) {
        post("log/action", actionParams(url, commentRowId, content, action, status, feedRowId, tags, from),
                response -> {
                    if (listener == null) return;
                    try {
                        listener.onData(url, response);
                    } catch (org.json.JSONException e) {
                        listener.onError(e.getMessage());
                    }
                    listener.onComplete();
                }, error -> {
                    if (listener != null) listener.onError(String.valueOf(error.getMessage()));
                });
    }

    /** Logs the opening of a link: the link, where it was opened and the screen it came from. */
    public void logClickLink(String url, String source, String currentSource, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        post("log/clickLink", signed("url", url, "source", source, "currentSource", currentSource),
                listener == null ? quiet("logClickLink") : listener,
                errorListener == null ? quietError("logClickLink") : errorListener);
    }

    /** Logs the opening of a web tab of the home screen. */
    public void logClickTabWap(String tabId, Response.Listener<String> listener) {
        post("log/tabWap", signed("tabId", tabId), listener == null ? quiet("logClickTabWap") : listener,
                quietError("logClickTabWap"));
    }

    /** Logs how far a short clip was watched (5 s, 30 s, the stream opened). */
    public void logViewSieuHai(String itemId, String mediaUrl, SieuHaiLogType type) {
        post("log/sieuHai", signed("itemId", itemId, "url", mediaUrl, "type", type.name()),
                quiet("logViewSieuHai"), quietError("logViewSieuHai"));
    }

    public void reportViolation(FeedModelOnMedia feed, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        String url = feed.getFeedContent() == null ? "" : feed.getFeedContent().getUrl();
        post("feed/report", signed("rowId", feed.getBase64RowId(), "url", url), listener, errorListener);
    }

    /** Stops following an official account and removes its feed. */
    public void unfollowOfficialAndDelete(String officialMsisdn, String rowId, Response.Listener<String> listener,
                                          Response.ErrorListener errorListener) {
        post("feed/unfollowOfficial", signed("otherMsisdn", officialMsisdn, "rowId", rowId), listener, errorListener);
    }

    /** Stops following a friend's posts. */
    public void unFollowFriend(String msisdn, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post("user/unfollow", signed("otherMsisdn", msisdn), listener, errorListener);
    }

    /** Posts the uploaded profile pictures (each a JSON description) as an album of the given type. */
    public void uploadAlbumToOnMedia(ArrayList<String> images, String type, Response.Listener<String> listener,
                                     Response.ErrorListener errorListener) {
        JsonArray array = new JsonArray();
        for (String image : images) {
            try {
                array.add(JsonParser.parseString(image));
            } catch (RuntimeException e) {
                array.add(image);
            }
        }
        post("feed/album", signed("type", type, "images", array.toString()), listener, errorListener);
    }

    // ---- hot news

    public void getNewsHotList(int page, Response.Listener<RestNewsHot> listener, Response.ErrorListener errorListener) {
        getGson("news/hot", signed("page", String.valueOf(page)), RestNewsHot.class, listener,
                errorListener == null ? quietError("getNewsHotList") : errorListener, false);
    }

    public void getNewsHotDetail(String pid, String cid, String id, Response.Listener<RestNewsHotDetail> listener,
                                 Response.ErrorListener errorListener) {
        getGson("news/detail", signed("pid", pid, "cid", cid, "id", id), RestNewsHotDetail.class, listener,
                errorListener == null ? quietError("getNewsHotDetail") : errorListener, false);
    }

    public void getNewsHotRelate(int pid, int cid, int id, Response.Listener<RestNewsHot> listener,
                                 Response.ErrorListener errorListener) {
        getGson("news/related", signed("pid", String.valueOf(pid), "cid", String.valueOf(cid), "id", String.valueOf(id)),
                RestNewsHot.class, listener, errorListener == null ? quietError("getNewsHotRelate") : errorListener, false);
    }
}
