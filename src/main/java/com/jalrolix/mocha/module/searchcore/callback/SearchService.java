package com.jalrolix.mocha.module.searchcore.callback;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.model.SearchModel;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestSearchSuggest;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.search.callback.KeyedCallback;
import com.jalrolix.mocha.module.tiin.network.model.TiinModel;

import org.json.JSONException;

import java.lang.reflect.Type;
import java.util.ArrayList;

import api.request.BaseApi;
import api.request.DataListener;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;
import app.movie.model.Movie;

/**
 * The searches of the search screen, one per source. Each hands the results of the keyword to
 * onKeyedResult(keyword, list), a failure to onError, and always ends with onComplete; a null
 * callback is allowed. With cancelPrevious the request still running for the same source is
 * cancelled first, so an older page or keyword cannot answer after a newer one (the video search
 * is sent by the video service, untagged, and is not cancelled).
 * <ul>
 * <li>music (songs, Keeng videos, suggestions): the music search service (Solr, on the music
 * search domain), answer response.docs, or grouped.type.groups for the suggestions;</li>
 * <li>videos: the video service's own search; channels, films, news and Tiin: the source's
 * domain, answer {"code": 200, "data": [...]}. News and Tiin are the same news service on two
 * domains, as in NewsApi.</li>
 * </ul>
 */
public class SearchService extends BaseApi {
    private static final Type SEARCH_MODELS = new TypeToken<ArrayList<SearchModel>>() {
    }.getType();
    private static final Type GROUPS = new TypeToken<ArrayList<RestSearchSuggest.Group>>() {
    }.getType();
    private static final Type CHANNELS = new TypeToken<ArrayList<Channel>>() {
    }.getType();
    private static final Type MOVIES = new TypeToken<ArrayList<Movie>>() {
    }.getType();
    private static final Type NEWS = new TypeToken<ArrayList<NewsItem>>() {
    }.getType();
    private static final Type TIIN = new TypeToken<ArrayList<TiinModel>>() {
    }.getType();

    public SearchService() {
        super(ApplicationController.getInstance());
    }

    /**
     * Songs or Keeng videos (type "song" or "video"), from the item offset.
     */
    public void searchKeeng(String keyword, int limit, int offset, String type,
                                   @Nullable KeyedCallback<ArrayList<SearchModel>> callback, boolean cancelPrevious) {
        HttpRequest.RequestBuilder request = solrRequest(keyword)
                .addParam("fq", "type:" + type)
                .addParam("start", String.valueOf(offset))
                .addParam("rows", String.valueOf(limit));
        send(request, "search_keeng_" + type, cancelPrevious, keyword, callback, json -> {
            JsonObject response = json.getAsJsonObject("response");
            return response == null ? null : response.get("docs");
        }, SEARCH_MODELS);
    }

    /**
     * The best matches of the keyword grouped by type (filter e.g. "(song or video)"), limit per
     * group.
     */
    public void searchSuggestion(String keyword, int limit, String filter,
                                        @Nullable KeyedCallback<ArrayList<RestSearchSuggest.Group>> callback,
                                        boolean cancelPrevious) {
        HttpRequest.RequestBuilder request = solrRequest(keyword)
                .addParam("fq", "type:" + filter)
                .addParam("group", "true")
                .addParam("group.field", "type")
                .addParam("group.limit", String.valueOf(limit))
                .addParam("sort", "score desc,listen_no desc");
        send(request, "search_suggestion", cancelPrevious, keyword, callback, json -> {
            JsonObject grouped = json.getAsJsonObject("grouped");
            JsonObject type = grouped == null ? null : grouped.getAsJsonObject("type");
            return type == null ? null : type.get("groups");
        }, GROUPS);
    }

    public void searchVideo(final String keyword, int limit, int offset,
                                   @Nullable final KeyedCallback<ArrayList<Video>> callback, boolean cancelPrevious) {
        application.getAppComponent().client().searchVideos(keyword, offset, limit, "",
                new DataListener<ArrayList<Video>>() {
                    @Override
                    public void onData(String tag, ArrayList<Video> data) throws JSONException {
                        if (callback == null) return;
                        try {
                            callback.onKeyedResult(keyword, data);
                        } catch (Exception e) {
                            callback.onError(e.toString());
                        }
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

    public void searchChannel(String keyword, int limit, int offset,
                                     @Nullable KeyedCallback<ArrayList<Channel>> callback, boolean cancelPrevious) {
        HttpRequest.RequestBuilder request = get(getDomainMochaVideo(), "/onMediaBackendBiz/onmedia/channel/search")
                .addParam("msisdn", getAccountManager().getMsisdn())
                .addParam("q", keyword)
                .addParam("offset", String.valueOf(offset))
                .addParam("limit", String.valueOf(limit));
        send(request, "search_channel", cancelPrevious, keyword, callback, SearchService::data, CHANNELS);
    }

    public void searchMovie(String keyword, int limit, int offset,
                                   @Nullable KeyedCallback<ArrayList<Movie>> callback, boolean cancelPrevious) {
        HttpRequest.RequestBuilder request = get(getDomainKeengMovies(), "/serviceapi/keeng/api/searchFilm")
                .addParam("msisdn", getAccountManager().getMsisdn())
                .addParam("q", keyword)
                .addParam("offset", String.valueOf(offset))
                .addParam("limit", String.valueOf(limit));
        send(request, "search_movie", cancelPrevious, keyword, callback, SearchService::data, MOVIES);
    }

    /**
     * News articles; page counts from 1.
     */
    public void searchNews(String keyword, int limit, int page,
                                  @Nullable KeyedCallback<ArrayList<NewsItem>> callback, boolean cancelPrevious) {
        HttpRequest.RequestBuilder request = get(getDomainNetNews(), "/Tinngan.svc/search")
                .addParam("q", keyword)
                .addParam("page", String.valueOf(page))
                .addParam("limit", String.valueOf(limit));
        send(request, "search_news", cancelPrevious, keyword, callback, SearchService::data, NEWS);
    }

    /**
     * Tiin articles (TiinModel, which opens in the Tiin reader); page counts from 1.
     */
    public void searchTiin(String keyword, int limit, int page,
                                  @Nullable KeyedCallback<ArrayList<NewsItem>> callback, boolean cancelPrevious) {
        HttpRequest.RequestBuilder request = get(getDomainTiin(), "/Tinngan.svc/search")
                .addParam("q", keyword)
                .addParam("page", String.valueOf(page))
                .addParam("limit", String.valueOf(limit));
        send(request, "search_tiin", cancelPrevious, keyword, callback, SearchService::data, TIIN);
    }

    private HttpRequest.RequestBuilder solrRequest(String keyword) {
        String path = DomainConfig.getInstance(application).getServicePath(AppConstants.ServiceType.MEDIA2_SEARCH_SUGGESTION);
        return get(getDomainKeengMusicSearch(), path)
                .addParam("q", keyword)
                .addParam("wt", "json");
    }

    /**
     * The "data" of a {"code", "desc", "data"} answer; null unless the code is 200.
     */
    private static JsonElement data(JsonObject json) {
        JsonElement code = json.get("code");
        if (code == null || code.isJsonNull() || code.getAsInt() != 200) return null;
        return json.get("data");
    }

    private interface Extractor {
        JsonElement extract(JsonObject json);
    }

    private <T> void send(HttpRequest.RequestBuilder request, String tag, boolean cancelPrevious,
                                 final String keyword, @Nullable final KeyedCallback<T> callback,
                                 final Extractor extractor, final Type type) {
        if (cancelPrevious) HttpRequest.cancelByTag(tag);
        request.setTag(tag);
        request.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(String response) throws Exception {
                JsonElement element = new JsonParser().parse(response);
                JsonElement list = element.isJsonObject() ? extractor.extract(element.getAsJsonObject()) : null;
                if (list == null || !list.isJsonArray()) {
                    if (callback != null) callback.onError(response);
                    return;
                }
                T result = gson.fromJson((JsonArray) list, type);
                if (callback != null) callback.onKeyedResult(keyword, result);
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
        request.build();
    }
}
