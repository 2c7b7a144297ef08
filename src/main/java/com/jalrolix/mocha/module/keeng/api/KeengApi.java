/*
 * Sends GET calls to a music catalogue service and hands the parsed results to listeners. The
 * calls cover song, video, album and playlist lists, topic, singer, top-hit and rank pages, item
 * details, lyrics, search suggestions and arbitrary URLs. Most calls append a path to the base
 * domain with buildUrl, add query parameters and wrap the URL in a GsonRequest that parses JSON
 * into a response model. prepareAndEnqueue then sets the shared identity headers and queues the
 * request with a 15 s retry policy, either cached and tagged by path or uncached and tagged by
 * time. The four methods returning HttpRequest use the superclass builder instead and report
 * through a DataListener, while getTopSongs and searchSong take their URL from DomainConfig and
 * skip the shared headers.
 */
package com.jalrolix.mocha.module.keeng.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.request.BaseApi;
import api.request.DataListener;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DeviceUtils;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestAllModel;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestAllPlaylist;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestAllTopic;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestModel;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestMusicHome;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestPlaylist;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestString;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestTopicModel;
import com.jalrolix.mocha.module.keeng.utils.KeengUtilities;
import com.jalrolix.mocha.restful.GsonRequest;
import com.jalrolix.mocha.restful.ResfulSearchQueryObj;
import com.jalrolix.mocha.restful.ResfulString;
import com.jalrolix.mocha.restful.RestTopModel;
import com.jalrolix.mocha.restful.StringRequest;

/**
 * Relies on inherited members (application, gson, get, getAccountManager, getDomainKeengMusic), so
 * those must be ready before any request method runs.
 */
public class KeengApi extends BaseApi {
    /**
     * Computed once per instance by a field initializer, which runs after the superclass
     * constructor. A domain change after construction is not seen by an existing instance; a new
     * KeengApi must be built to pick it up.
     */
    private String baseUrl = getDomainKeengMusic();

    /**
     * Takes the application singleton, so callers can create this API without passing a Context.
     */
    public KeengApi() {
        super(ApplicationController.getInstance());
    }

    @Override
    protected HttpRequest.RequestBuilder configBuilder(@NonNull HttpRequest.RequestBuilder builder) {
        builder.addHeader("device_id", DeviceUtils.getDeviceIdCompat(application));
        builder.addHeader("country_code", getAccountManager().getCountryCode());
        builder.addHeader("language_code", KeengUtilities.getCurrentUserNumber());
        // The version and revision values are written again in both applyHeaders overloads, so
        // they must be kept equal in all three places.
        builder.addHeader("version", "1.0.10");
        builder.addHeader("revision", String.valueOf(11));
        builder.addHeader("session_token", "");
        builder.addHeader("user_id", "0");
        builder.addHeader("msisdn", getAccountManager().getMsisdn());
        builder.addHeader("device_id", getAccountManager().getMochaApi());
        builder.addHeader("uuid", ListUtils.getUuid());
        // The headers are added before the superclass configuration runs, so whatever the
        // superclass adds is applied to a builder that already carries them.
        return super.configBuilder(builder);
    }

    /**
     * Requests one page of hot topics and parses the reply into RestAllTopic. The listener or
     * errorListener runs once the queue delivers the result.
     */
    public void loadHotTopics(int page, int num,
                              Response.Listener<RestAllTopic> listener,
                              Response.ErrorListener errorListener) {

        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getListTopicHot"));
        // page and num are forwarded unchanged with no range check. For example, page 2 and num 20
        // become the page and num query parameters with those values.
        resfulString.addParam("page", page);
        resfulString.addParam("num", num);
        resfulString.addParam("Platform", "Mocha");

        GsonRequest<RestAllTopic> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestAllTopic.class,
                null,
                listener,
                errorListener
        );

        // Tagging with the endpoint path lets a caller cancel pending calls to this endpoint
        // through the queue's cancel-by-tag. Because the request is a GET, enqueueRequest also
        // marks it cacheable.
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getListTopicHot");
    }

    /**
     * Same paging shape as loadHotTopics, but the reply is parsed into RestAllModel.
     */
    public void loadHotVideos(int page, int num,
                              Response.Listener<RestAllModel> listener,
                              Response.ErrorListener errorListener) {

        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getListVideoHot"));
        resfulString.addParam("page", page);
        resfulString.addParam("num", num);
        resfulString.addParam("Platform", "Mocha");

        GsonRequest<RestAllModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestAllModel.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getListVideoHot");
    }

    /**
     * Pages through newly added videos and parses each page into RestAllModel.
     */
    public void loadNewVideos(int page, int num,
                              Response.Listener<RestAllModel> listener,
                              Response.ErrorListener errorListener) {

        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getListVideoNewV4"));
        resfulString.addParam("page", page);
        resfulString.addParam("num", num);
        resfulString.addParam("Platform", "Mocha");

        GsonRequest<RestAllModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestAllModel.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getListVideoNewV4");
    }

    /**
     * Pages through new albums. The cache entry depends on the full URL, so each page and num pair
     * is cached on its own.
     */
    public void loadNewAlbums(int page, int num,
                              Response.Listener<RestAllModel> listener,
                              Response.ErrorListener errorListener) {

        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getListAlbumNewV4"));
        resfulString.addParam("page", page);
        resfulString.addParam("num", num);
        resfulString.addParam("Platform", "Mocha");
        // GET is the same method the other list calls use, so this
        // request is cached like them.
        GsonRequest<RestAllModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestAllModel.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getListAlbumNewV4");
    }

    /**
     * Pages through hot albums and parses each page into RestAllModel.
     */
    public void loadHotAlbums(int page, int num,
                              Response.Listener<RestAllModel> listener,
                              Response.ErrorListener errorListener) {

        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getListAlbumHotV1"));
        resfulString.addParam("page", page);
        resfulString.addParam("num", num);
        resfulString.addParam("Platform", "Mocha");

        // A GET request takes the cached path in enqueueRequest.
        GsonRequest<RestAllModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestAllModel.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getListAlbumHotV1");
    }

    /**
     * Fetches one album through the Volley queue and parses it into RestModel. fromTab is accepted
     * but does not reach the URL.
     */
    public void loadAlbumInfo(
            long albumId,
            String albumIdentity,
            int fromTab,
            Response.Listener<RestModel> listener,
            Response.ErrorListener errorListener) {

        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getAlbumInfo"));

        // A positive id takes priority over the identity string. For example, albumId 42 with
        // identity "x" sends only id=42, while albumId 0 with "x" sends identify=x. If there is no
        // positive id and the identity is empty or null, neither parameter is sent.
        if (albumId > 0) {
            resfulString.addParam("id", albumId);
        } else if (!TextUtils.isEmpty(albumIdentity)) {
            resfulString.addParam("identify", albumIdentity);
        }
        resfulString.addParam("Platform", "Mocha");

        GsonRequest<RestModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestModel.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getAlbumInfo");
    }

    /**
     * Builder-based counterpart of loadAlbumInfo. It builds and returns an HttpRequest whose
     * callback parses the reply into RestModel for the DataListener; the returned object is handed
     * back to the caller.
     */
    public HttpRequest getAlbumDetail(
            long albumId,
            @Nullable String albumIdentity,
            @Nullable DataListener<RestModel> listener
    ) {
        // get comes from the superclass and takes the base domain and the path as separate
        // arguments, unlike buildUrl, which joins them here.
        HttpRequest.RequestBuilder builder = get(baseUrl, "/KeengWSRestful/ws/common/getAlbumInfo");

        // Uses the same positive-id-first rule as loadAlbumInfo, but the identity is tested with
        // ListUtils.isValidString rather than TextUtils.isEmpty.
        if (albumId > 0) {
            builder.addParam("id", String.valueOf(albumId));
        } else if (ListUtils.isValidString(albumIdentity)) {
            builder.addParam("identify", albumIdentity);
        }
        builder.addParam("Platform", "Mocha");

        // msisdn is sent as a query parameter here. The Volley calls carry it only as a header.
        builder.addParam("msisdn", getAccountManager().getMsisdn());

        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String rawData) throws Exception {
                // listener may be null. In that case the reply is neither parsed nor delivered,
                // and the request still runs.
                if (listener != null)
                    listener.onData("", gson.fromJson(rawData, RestModel.class));
            }

            @Override
            public void onCompleted() {
                if (listener != null)
                    listener.onComplete();
            }

            @Override
            public void onFailure(String e) {
                // The failure text e is dropped, and the listener receives the same localized
                // generic error for every kind of failure.
                if (listener != null)
                    listener.onError(application.getString(R.string.e601_error_but_undefined));
            }
        });
        builder.setTimeout(15);

        // A fixed tag shared by every album-detail request, so a cancel by this tag reaches all of
        // them at once.
        builder.setTag("TAG_GET_ALBUM_DETAIL");

        return builder.build();
    }

    /**
     * Shared cached path behind the two-argument prepareAndEnqueue overloads. It tags the request,
     * enables caching for non-POST methods, attaches a fresh retry policy and adds the request to
     * the music request queue.
     */
    private <T> void enqueueRequest(Request<T> request, String tag) {
        ListUtils.prepare(request);
        // An empty or null tag falls back to a class-wide default tag, so the request can still be
        // cancelled as a group.
        request.setTag(TextUtils.isEmpty(tag) ? "KeengApi" : tag);

        // Every caller here builds GET requests, so all of them are cached. A POST routed through
        // this method would skip caching.
        if (request.getMethod() != com.android.volley.Request.Method.POST) {
            request.setShouldCache(true);
        }

        // Each request gets its own policy, as a policy keeps its retry count and timeout. With a
        // 15 000 ms start, 2 retries and multiplier 1f, Volley doubles the timeout after each
        // failed try, so a request can wait 15 + 30 + 60 = 105 s before the error listener fires.
        request.setRetryPolicy(new DefaultRetryPolicy(15_000, 2, 1f));

        KeengRequestManager.getInstance().getRequestQueue().add(request);
    }


    /**
     * Plain string concatenation with no separator handling. A base ending in "/" plus a path
     * starting with "/" would yield a double slash.
     */
    public String buildUrl(String path) {
        return baseUrl + path;
    }

    /**
     * Builds a song-detail HttpRequest with the same id-or-identity rule, msisdn parameter and
     * callback handling as getAlbumDetail, tagged for song details.
     */
    public HttpRequest getSongDetail(
            long songId,
            @Nullable String songIdentity,
            @Nullable DataListener<RestModel> listener
    ) {
        HttpRequest.RequestBuilder builder = get(baseUrl, "/KeengWSRestful/ws/common/getSong");

        if (songId > 0) {
            builder.addParam("id", String.valueOf(songId));
        } else if (ListUtils.isValidString(songIdentity)) {
            builder.addParam("identify", songIdentity);
        }
        builder.addParam("Platform", "Mocha");

        builder.addParam("msisdn", getAccountManager().getMsisdn());

        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String rawData) throws Exception {
                if (listener != null)
                    listener.onData("", gson.fromJson(rawData, RestModel.class));
            }

            @Override
            public void onCompleted() {
                if (listener != null)
                    listener.onComplete();
            }

            @Override
            public void onFailure(String e) {
                if (listener != null)
                    listener.onError(application.getString(R.string.e601_error_but_undefined));
            }
        });
        builder.setTimeout(15);

        builder.setTag("TAG_GET_SONG_DETAIL");

        return builder.build();
    }

    /**
     * Builds a video-detail HttpRequest. It mirrors getSongDetail except for the path and tag.
     */
    public HttpRequest getVideoDetail(
            long videoId,
            @Nullable String videoIdentity,
            @Nullable DataListener<RestModel> listener
    ) {
        HttpRequest.RequestBuilder builder = get(baseUrl, "/KeengWSRestful/ws/common/getVideo");

        if (videoId > 0) {
            builder.addParam("id", String.valueOf(videoId));
        } else if (ListUtils.isValidString(videoIdentity)) {
            builder.addParam("identify", videoIdentity);
        }
        builder.addParam("Platform", "Mocha");

        builder.addParam("msisdn", getAccountManager().getMsisdn());

        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String rawData) throws Exception {
                if (listener != null)
                    listener.onData("", gson.fromJson(rawData, RestModel.class));
            }

            @Override
            public void onCompleted() {
                if (listener != null)
                    listener.onComplete();
            }

            @Override
            public void onFailure(String e) {
                if (listener != null)
                    listener.onError(application.getString(R.string.e601_error_but_undefined));
            }
        });
        builder.setTimeout(15);

        builder.setTag("TAG_GET_VIDEO_DETAIL");

        return builder.build();
    }

    /**
     * Pages through hot songs and parses each page into RestAllModel.
     */
    public void loadHotSongs(int page, int num,
                             Response.Listener<RestAllModel> listener,
                             Response.ErrorListener errorListener) {

        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getListSongHot"));
        resfulString.addParam("page", page);
        resfulString.addParam("num", num);
        resfulString.addParam("Platform", "Mocha");
        GsonRequest<RestAllModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestAllModel.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getListSongHot");
    }

    /**
     * Pages through new songs. It is cached and tagged by path like the other list calls.
     */
    public void loadNewSongs(int page, int num,
                             Response.Listener<RestAllModel> listener,
                             Response.ErrorListener errorListener) {

        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getListSongNewV4"));
        resfulString.addParam("page", page);
        resfulString.addParam("num", num);
        resfulString.addParam("Platform", "Mocha");
        GsonRequest<RestAllModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestAllModel.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getListSongNewV4");
    }

    /**
     * Pages through the top-hit lists. The reply is parsed into RestAllTopic, not RestAllModel.
     */
    public void loadTopHits(int page, int num,
                            Response.Listener<RestAllTopic> listener,
                            Response.ErrorListener errorListener) {

        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getListTophit"));
        resfulString.addParam("page", page);
        resfulString.addParam("num", num);
        resfulString.addParam("Platform", "Mocha");
        GsonRequest<RestAllTopic> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestAllTopic.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getListTophit");
    }

    /**
     * Takes num before page, the reverse of the load* paging methods. Swapping the arguments at a
     * call site silently changes the query.
     */
    public GsonRequest getTopSongs(
            int num,
            int page,
            Response.Listener<RestTopModel> listener,
            Response.ErrorListener errorListener) {

        // The URL comes from DomainConfig rather than baseUrl. No Platform parameter and none of
        // the shared headers are added.
        String url = DomainConfig.getInstance(application)
                .getKeengServiceUrl(AppConstants.ServiceType.SERVICE_GET_TOP_SONG);
        ResfulString resfulString = new ResfulString(url);
        resfulString.addParam("num", num);
        resfulString.addParam("page", page);

        Logger.info("KeengApi", "params: " + resfulString);

        String params = resfulString.toString();
        GsonRequest<RestTopModel> request = new GsonRequest<>(
                Request.Method.GET,
                params,
                RestTopModel.class,
                null,
                listener,
                errorListener
        );
        // Caching is set explicitly because this request bypasses enqueueRequest, which is what
        // sets caching for the other calls.
        request.setShouldCache(true);
        // Returns the queued request so the caller can cancel it directly. It can also be
        // cancelled with the fixed tag.
        VolleyRequestManager.getInstance(application).addToRequestQueue(request, "TAG_GET_TOP_SONG", true);
        return request;
    }

    /**
     * Builder-based playlist detail. It follows getAlbumDetail but parses the reply into
     * RestPlaylist.
     */
    public HttpRequest getPlaylistDetail(
            long playlistId,
            @Nullable String playlistIdentity,
            @Nullable DataListener<RestPlaylist> listener
    ) {
        HttpRequest.RequestBuilder builder = get(baseUrl, "/KeengWSRestful/ws/common/getPlaylistInfoV1");

        if (playlistId > 0) {
            builder.addParam("id", String.valueOf(playlistId));
        } else if (ListUtils.isValidString(playlistIdentity)) {
            builder.addParam("identify", playlistIdentity);
        }
        builder.addParam("Platform", "Mocha");

        builder.addParam("msisdn", getAccountManager().getMsisdn());

        builder.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String rawData) throws Exception {
                if (listener != null)
                    listener.onData("", gson.fromJson(rawData, RestPlaylist.class));
            }

            @Override
            public void onCompleted() {
                if (listener != null)
                    listener.onComplete();
            }

            @Override
            public void onFailure(String e) {
                if (listener != null)
                    listener.onError(application.getString(R.string.e601_error_but_undefined));
            }
        });
        builder.setTimeout(15);

        builder.setTag("TAG_GET_PLAYLIST_DETAIL");

        return builder.build();
    }

    /**
     * Pages through the items of one topic. id and type go out as their own parameters, and type
     * selects which items the server lists.
     */
    public void loadTopicDetail(long id,
                                int type,
                                int page,
                                int num,
                                Response.Listener<RestAllModel> listener,
                                Response.ErrorListener errorListener) {
        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getTopicDetail"));
        resfulString.addParam("id", id);
        resfulString.addParam("type", type);
        resfulString.addParam("page", page);
        resfulString.addParam("num", num);
        resfulString.addParam("Platform", "Mocha");
        GsonRequest<RestAllModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestAllModel.class,
                null,
                listener,
                errorListener
        );
        // Uses the one-argument overload, so the reply is not cached and every page is fetched
        // from the network again. The request is also not tagged by path.
        prepareAndEnqueue(request);

    }

    /**
     * Pages through hot playlists. The reply is parsed into RestAllPlaylist.
     */
    public void loadHotPlaylists(int page, int num,
                                 Response.Listener<RestAllPlaylist> listener,
                                 Response.ErrorListener error) {
        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getListPlaylistHotV1"));
        resfulString.addParam("page", page);
        resfulString.addParam("num", num);
        resfulString.addParam("Platform", "Mocha");
        // A GET request is cached and tagged with its path.
        GsonRequest<RestAllPlaylist> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestAllPlaylist.class,
                null,
                listener,
                error
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getListPlaylistHotV1");
    }

    /**
     * Volley counterpart of getPlaylistDetail on the same endpoint. It sends no msisdn parameter,
     * and fromtab does not reach the URL.
     */
    public void loadPlaylistInfo(
            long playlistId,
            String playlistIdentity,
            int fromtab,
            Response.Listener<RestPlaylist> listener,
            Response.ErrorListener errorListener) {

        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getPlaylistInfoV1"));

        if (playlistId > 0) {
            resfulString.addParam("id", playlistId);
        } else if (!TextUtils.isEmpty(playlistIdentity)) {
            resfulString.addParam("identify", playlistIdentity);
        }

        resfulString.addParam("Platform", "Mocha");
        GsonRequest<RestPlaylist> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestPlaylist.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getPlaylistInfoV1");
    }

    /**
     * Same parameters as loadTopicDetail, but this call goes through the cached path tagged with
     * its endpoint, so repeated pages can be served from cache.
     */
    public void loadTophitDetail(
            long id,
            int type,
            int page,
            int num,
            Response.Listener<RestAllModel> listener,
            Response.ErrorListener errorListener) {

        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getTophitDetail"));
        resfulString.addParam("id", id);
        resfulString.addParam("type", type);
        resfulString.addParam("page", page);
        resfulString.addParam("num", num);
        resfulString.addParam("Platform", "Mocha");
        GsonRequest<RestAllModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestAllModel.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getTophitDetail");
    }

    /**
     * Fetches one singer by id and parses the reply into RestTopicModel. A non-positive id is
     * still sent as given.
     */
    public void loadSinger(long id,
                           Response.Listener<RestTopicModel> listener,
                           Response.ErrorListener errorListener) {
        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getSinger"));
        resfulString.addParam("id", id);
        resfulString.addParam("Platform", "Mocha");
        GsonRequest<RestTopicModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestTopicModel.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getSinger");
    }

    /**
     * Fetches one top-hit list header by id and parses it into RestTopicModel, the same model used
     * by loadSinger and loadTopic.
     */
    public void loadTophit(long id,
                           Response.Listener<RestTopicModel> listener,
                           Response.ErrorListener errorListener) {

        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getTophit"));
        resfulString.addParam("id", id);
        resfulString.addParam("Platform", "Mocha");
        GsonRequest<RestTopicModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestTopicModel.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getTophit");
    }

    /**
     * Pages through one singer's items. Like loadTopicDetail, it uses the uncached, time-tagged
     * path.
     */
    public void loadSingerDetail(
            long id,
            int type,
            int page,
            int num,
            Response.Listener<RestAllModel> listener,
            Response.ErrorListener errorListener) {

        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getSingerDetail"));
        resfulString.addParam("id", id);
        resfulString.addParam("type", type);
        resfulString.addParam("page", page);
        resfulString.addParam("num", num);
        resfulString.addParam("Platform", "Mocha");
        GsonRequest<RestAllModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestAllModel.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request);
    }

    /**
     * Fetches the home screen data without paging. The only query parameter is Platform.
     */
    public void loadHome(Response.Listener<RestMusicHome> listener,
                         Response.ErrorListener errorListener) {
        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getHomeV5"));
        resfulString.addParam("Platform", "Mocha");
        GsonRequest<RestMusicHome> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestMusicHome.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getHomeV5");
    }

    /**
     * Pages through one ranking and returns the queued request so the caller can cancel it.
     */
    public GsonRequest<RestAllModel> getRankDetail(
            int id,
            int type,
            int page,
            int num,
            Response.Listener<RestAllModel> listener,
            Response.ErrorListener errorListener) {
        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getRankDetail"));
        // The argument id goes out as item_type and type as rank_type. For example,
        // getRankDetail(1, 3, 1, 20, …) sends item_type=1 and rank_type=3.
        resfulString.addParam("item_type", id);
        resfulString.addParam("rank_type", type);
        resfulString.addParam("page", page);
        resfulString.addParam("num", num);
        resfulString.addParam("Platform", "Mocha");
        GsonRequest<RestAllModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestAllModel.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getRankDetail");
        return request;
    }

    /**
     * Queries the search suggestion service for the keyword and parses the reply into
     * ResfulSearchQueryObj. It is sent without the shared headers and without the Platform
     * parameter.
     */
    public void searchSong(String keyword,
                           Response.Listener<ResfulSearchQueryObj> listener,
                           Response.ErrorListener errorListener) {

        String url = DomainConfig.getInstance(application)
                .getKeengMediaUrl(AppConstants.ServiceType.MEDIA2_SEARCH_SUGGESTION);
        ResfulString resfulString = new ResfulString(url);
        // The keyword is passed on without an emptiness check, so an empty or null keyword still
        // sends a request.
        resfulString.addParam("q", keyword);
        resfulString.addParam("wt", "json");
        // fl limits each hit to these fields. The grouping below splits hits by type, with at most
        // 10 per group, ordered by score and then by listen count.
        resfulString.addParam("fl", "id,score,listen_no,type,full_name,full_singer,image");
        resfulString.addParam("indent", true);
        resfulString.addParam("group", true);
        resfulString.addParam("qt", "artistAutoComplete");
        resfulString.addParam("group.field", "type");
        resfulString.addParam("group.limit", 10);
        resfulString.addParam("sort", "score desc,listen_no desc");
        // Logs the full query URL, keyword included, at debug level.
        Logger.debug("KeengApi", "url getSearchSong: " + resfulString.toString());
        String params = resfulString.toString();
        GsonRequest<ResfulSearchQueryObj> request = new GsonRequest<>(
                Request.Method.GET,
                params,
                ResfulSearchQueryObj.class,
                null,
                listener,
                errorListener
        );
        VolleyRequestManager.getInstance(application)
                .addToRequestQueue(request, "TAG_SEARCH_SONG", false);

    }

    /**
     * Volley fetch of one video, using the same id-or-identity rule as loadAlbumInfo. It returns
     * the queued request so the caller can cancel it.
     */
    public GsonRequest getVideoRequest(long id,
                                       String link,
                                       Response.Listener<RestModel> listener,
                                       Response.ErrorListener errorListener) {
        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getVideo"));
        if (id > 0) {
            resfulString.addParam("id", id);
        } else if (!TextUtils.isEmpty(link)) {
            resfulString.addParam("identify", link);
        }
        resfulString.addParam("Platform", "Mocha");
        GsonRequest<RestModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestModel.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getVideo");
        return request;
    }

    /**
     * Volley fetch of one song. It mirrors getVideoRequest except for the endpoint.
     */
    public GsonRequest getSongRequest(long id,
                                      String link,
                                      Response.Listener<RestModel> listener,
                                      Response.ErrorListener errorListener) {
        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getSong"));
        if (id > 0) {
            resfulString.addParam("id", id);
        } else if (!TextUtils.isEmpty(link)) {
            resfulString.addParam("identify", link);
        }
        resfulString.addParam("Platform", "Mocha");
        GsonRequest<RestModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestModel.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getSong");
        return request;
    }

    /**
     * Sets the shared identity headers on a Gson request. The values are read at call time, so a
     * changed account number or country reaches the next request sent.
     */
    private <T> void applyHeaders(GsonRequest<T> request) {
        request.setHeader("device_id", DeviceUtils.getDeviceIdCompat(application));
        request.setHeader("country_code", getAccountManager().getCountryCode());
        request.setHeader("language_code", KeengUtilities.getCurrentUserNumber());
        request.setHeader("session_token", "");
        request.setHeader("user_id", "0");
        request.setHeader("version", "1.0.10");
        request.setHeader("revision", String.valueOf(11));
        request.setHeader("msisdn", getAccountManager().getMsisdn());
        request.setHeader("mocha-api", getAccountManager().getMochaApi());
        request.setHeader("uuid", ListUtils.getUuid());
    }

    /**
     * The tagged overload goes through enqueueRequest, so the reply can be cached and the request
     * cancelled by tag.
     */
    private <T> void prepareAndEnqueue(GsonRequest<T> request, String tag) {
        applyHeaders(request);
        enqueueRequest(request, tag);
    }

    /**
     * The untagged overload goes through enqueueUncached. It is used only by loadTopicDetail and
     * loadSingerDetail.
     */
    private <T> void prepareAndEnqueue(GsonRequest<T> request) {
        applyHeaders(request);
        enqueueUncached(request);
    }

    /**
     * Same queue and retry policy as enqueueRequest, but with caching turned off and a per-call
     * tag.
     */
    private <T> void enqueueUncached(Request<T> request) {
        ListUtils.prepare(request);

        // The tag holds the current time in milliseconds, so a cancel by a fixed tag never reaches
        // these requests. Two calls in the same millisecond would share a tag.
        request.setTag("TAG_REQUEST" + System.currentTimeMillis());

        // Cấu hình cache
        request.setShouldCache(false); // Không cache kết quả

        request.setRetryPolicy(new DefaultRetryPolicy(15_000, 2, 1f));

        KeengRequestManager.getInstance().getRequestQueue().add(request);
    }

    public void loadLyric(long id,
                          Response.Listener<RestString> listener,
                          Response.ErrorListener errorListener) {
        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getLyric"));
        resfulString.addParam("id", id);
        resfulString.addParam("Platform", "Mocha");
        GsonRequest<RestString> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestString.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getLyric");
    }

    public void loadTopic(
            long id,
            Response.Listener<RestTopicModel> listener,
            Response.ErrorListener errorListener) {

        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getTopic"));
        resfulString.addParam("id", id);
        resfulString.addParam("Platform", "Mocha");

        GsonRequest<RestTopicModel> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestTopicModel.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getTopic");
    }

    public void loadSingerList(
            int page,
            int num,
            Response.Listener<RestAllTopic> listener,
            Response.ErrorListener errorListener) {

        ResfulString resfulString = new ResfulString(buildUrl("/KeengWSRestful/ws/common/getSingerList"));
        resfulString.addParam("page", page);
        resfulString.addParam("num", num);
        resfulString.addParam("Platform", "Mocha");
        GsonRequest<RestAllTopic> request = new GsonRequest<>(
                Request.Method.GET,
                resfulString.toString(),
                RestAllTopic.class,
                null,
                listener,
                errorListener
        );
        prepareAndEnqueue(request, "/KeengWSRestful/ws/common/getSingerList");
    }

    /**
     * Fetches any URL as plain text through the shared headers and the cached path.
     */
    public void fetchUrl(
            String url,
            Response.Listener<String> listener,
            Response.ErrorListener errorListener) {

        // With an empty or null url nothing is queued, and neither listener is ever called.
        if (!TextUtils.isEmpty(url)) {
            StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
            // The url itself serves as the tag, so a caller can cancel this fetch by passing the
            // same string.
            prepareAndEnqueue(request, url);
        }
    }

    /**
     * A separate overload is needed because StringRequest is not a GsonRequest. Its header list
     * must be kept in step with the Gson version.
     */
    private void applyHeaders(StringRequest request) {
        request.setHeader("device_id", DeviceUtils.getDeviceIdCompat(application));
        request.setHeader("country_code", getAccountManager().getCountryCode());
        request.setHeader("language_code", KeengUtilities.getCurrentUserNumber());
        request.setHeader("session_token", "");
        request.setHeader("user_id", "0");
        request.setHeader("version", "1.0.10");
        request.setHeader("revision", String.valueOf(11));
        request.setHeader("msisdn", getAccountManager().getMsisdn());
        request.setHeader("mocha-api", getAccountManager().getMochaApi());
        request.setHeader("uuid", ListUtils.getUuid());
    }

    /**
     * String-request counterpart of the tagged prepareAndEnqueue. It always takes the cached path.
     */
    private void prepareAndEnqueue(StringRequest request, String tag) {
        applyHeaders(request);
        enqueueRequest(request, tag);
    }
}
