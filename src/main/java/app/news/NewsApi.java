/*
 * Sends GET requests to a news service and hands the raw responses to caller callbacks. Most
 * public methods join fields of their input into a /Tinngan.svc/... path under baseUrl, attach the
 * callback and build the request. Both get overloads set the timeout to 60. configBuilder adds a
 * fixed set of identity headers whenever needsRefresh is true, so that flag is state which every
 * request reads. getNewsDetail works differently: it turns the headers off, sends query parameters
 * instead of path segments, and wraps its listener to parse a NewsContentResponse and report
 * failures.
 */
package app.news;

import androidx.annotation.NonNull;

import api.request.BaseApi;
import api.request.DataListener;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;

import c.g.b.menu.ListUtils;
import app.platform.logging.AppLogger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.DeviceUtils;
import com.jalrolix.mocha.helper.action.ActionHelper;
import com.jalrolix.mocha.module.newsevent.params.FeatureFlags;
import com.jalrolix.mocha.module.newsevent.params.HomeEventParams;
import com.jalrolix.mocha.module.newsevent.params.ProgressListener;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.response.NewsContentResponse;
import com.jalrolix.mocha.module.newdetails.utils.NetworkErrorHandler;

public class NewsApi extends BaseApi {

    // When set, configBuilder adds the Tinngan auth headers
    private boolean needsRefresh = true;
    /**
     * Prefix that every request path is appended to. The constructor uses the net news domain, and
     * forTiin replaces it.
     */
    private String baseUrl;

    public NewsApi(ApplicationController application) {
        super(application);
        this.baseUrl = getDomainNetNews();
    }

    /**
     * The same service calls made to the Tiin domain (the Tiin tabs and articles).
     */
    public static NewsApi forTiin(ApplicationController application) {
        // The constructor first points baseUrl at the net news domain; it is overwritten here, so
        // only the Tiin domain is used afterwards.
        NewsApi api = new NewsApi(application);
        api.baseUrl = api.getDomainTiin();
        return api;
    }

    /**
     * Segments go pid, cid, page, timestamp, joined by '/'; for example pid 1, cid 5, page 2 and
     * timestamp 0 give /Tinngan.svc/getListCateRelateOldCM/1/5/2/0.
     */
    public void getListCateRelateOldCM(FeatureFlags input, final HttpCallback callback) {
        // Turns the identity headers on for this request even if the flag was left cleared.
        needsRefresh = true;
        HttpRequest.RequestBuilder builder = get(baseUrl, "/Tinngan.svc/getListCateRelateOldCM/" + input.getPid() + "/" + input.getCid() + "/" + input.getPage() + "/" + input.getTimestamp());
        builder.setCallback(callback);
        builder.build();
    }

    @Override
    protected HttpRequest.RequestBuilder configBuilder(@NonNull HttpRequest.RequestBuilder builder) {
        if (needsRefresh) {
            String msisdn = getAccountManager().getMsisdn() != null ? getAccountManager().getMsisdn() : "";
            builder.addHeader("api_key", "YOUR_API_KEY");
            builder.addHeader("user", "tinngan");
            builder.addHeader("password", "YOUR_PASSWORD");
            builder.addHeader("version", "1.0.10");
            builder.addHeader("device", "0");
            builder.addHeader("imei", DeviceUtils.loadDeviceId(application, true));
            builder.addHeader("msisdn", msisdn);
            builder.addHeader("uuid", ListUtils.getUuid());
            builder.addHeader("Platform", "Mocha");
        }
        return super.configBuilder(builder);
    }

    /**
     * Both get overloads raise the timeout to 60 on top of the base builder, and every public
     * method here goes through get(baseUrl, segment), so all of them use it.
     */
    @Override
    protected HttpRequest.RequestBuilder get(String url) {
        HttpRequest.RequestBuilder builder = super.get(url);
        builder.setTimeout(60L);
        return builder;
    }

    public void getContent(NewsItem input, final HttpCallback callback) {
        needsRefresh = true;
        HttpRequest.RequestBuilder builder = get(baseUrl, "/Tinngan.svc/getContent/" + input.getPid() + "/" + input.getCid() + "/" + input.getId());
        builder.setCallback(callback);
        builder.build();
    }

    /**
     * Joins without adding a separator, so endPoint needs its own leading '/', like the paths used
     * in this class.
     */
    public String buildUrl(String endPoint) {
        return baseUrl + endPoint;
    }

    /**
     * n and timestamp follow pid and the article id in the path; for example n 10 and timestamp 0
     * end the path with /10/0.
     */
    public void getListCateRelate(NewsItem input, int n, long timestamp, final HttpCallback callback) {
        needsRefresh = true;
        HttpRequest.RequestBuilder builder = get(baseUrl, "/Tinngan.svc/getListCateRelate/" + input.getPid() + "/" + input.getId() + "/" + n + "/" + timestamp);
        builder.setCallback(callback);
        builder.build();
    }

    @Override
    protected HttpRequest.RequestBuilder get(String baseUrl, String segment) {
        HttpRequest.RequestBuilder builder = super.get(baseUrl, segment);
        builder.setTimeout(60L);
        return builder;
    }

    public void getListCateRelateOld(FeatureFlags input, final HttpCallback callback) {
        needsRefresh = true;
        HttpRequest.RequestBuilder builder = get(baseUrl, "/Tinngan.svc/getListCateRelateOld/" + input.getPid() + "/" + input.getCid() + "/" + input.getPage() + "/" + input.getTimestamp());
        builder.setCallback(callback);
        builder.build();
    }

    public void getNewsDetail(String urlNews, final DataListener<NewsContentResponse> progressListener) {
        // Clearing the flag drops the Tinngan headers here. It is set again once the request is
        // built, so later calls such as getCategory keep them.
        needsRefresh = false;
        // This endpoint takes msisdn and url as query parameters rather than path segments.
        HttpRequest.RequestBuilder builder = get(baseUrl, "/api/news/read-content");
        String fixedUrl = NetworkErrorHandler.encode(urlNews);
        // If encode returns null, the character swap is skipped and the null reaches addParam as
        // it is. Otherwise '/' becomes '_' and '+' becomes '-', so 'ab+c/d' is sent as 'ab-c_d'.
        if (fixedUrl != null) {
            // make the encoded url safe to send
            fixedUrl = fixedUrl.replaceAll("/", "_").replaceAll("\\+", "-");
        }
        builder.addParam("msisdn", getAccountManager().getMsisdn());
        builder.addParam("url", fixedUrl);
        builder.setCallback(new HttpCallback() {
            @Override
            public void onCompleted() {
                if (progressListener != null) {
                    progressListener.onComplete();
                }
            }

            // The listener gets only a generic localized message; the raw error and the requested
            // url go to the log and the error report.
            @Override
            public void onFailure(String error) {
                if (progressListener != null) {
                    progressListener.onError(application.getString(R.string.e601_error_but_undefined));
                }
                AppLogger.getInstance().log("News detail error:" + error + " | " + urlNews);
                ActionHelper.reportError(ApplicationController.getInstance(), "NEWS_DETAIL", "News detail error:" + error + " | " + urlNews);
            }

            // The parsed response is passed on even when it carries an error, and that error is
            // logged after it is delivered.
            @Override
            public void onSuccess(String responseRaw) throws Exception {
                NewsContentResponse response = gson.fromJson(responseRaw, NewsContentResponse.class);
                if (progressListener != null) {
                    progressListener.onData("", response);
                }
                if (response.getError() != null) {
                    AppLogger.getInstance().log("News detail error:" + responseRaw + " | " + urlNews);
                    ActionHelper.reportError(ApplicationController.getInstance(), "NEWS_DETAIL", "News detail error:" + responseRaw + " | " + urlNews);
                }
            }
        });
        builder.build();
        needsRefresh = true;
    }

    public void getListRelateReadNews(NewsItem input, int n, long timestamp, final HttpCallback callback) {
        needsRefresh = true;
        HttpRequest.RequestBuilder builder = get(baseUrl, "/Tinngan.svc/getListRelateReadNews/" + input.getPid() + "/" + input.getId() + "/" + n + "/" + timestamp);
        builder.setCallback(callback);
        builder.build();
    }

    public void getListCateRelateEvent(FeatureFlags input, final HttpCallback callback) {
        needsRefresh = true;
        HttpRequest.RequestBuilder builder = get(baseUrl, "/Tinngan.svc/getListCateRelateEvent/" + input.getPid() + "/" + input.getEventId() + "/" + input.getCid() + "/" + input.getPage() + "/" + input.getTimestamp());
        builder.setCallback(callback);
        builder.build();
    }

    /**
     * Unlike the methods above, this one does not set needsRefresh and relies on whatever value
     * the flag has now.
     */
    public void getCategory(HttpCallback callback) {
        HttpRequest.RequestBuilder builder = get(baseUrl, "/Tinngan.svc/getCategory");
        builder.setCallback(callback);
        builder.build();
    }

    public void getEventView(ProgressListener input, HttpCallback callback) {
        HttpRequest.RequestBuilder builder = get(baseUrl, "/Tinngan.svc/getEventView/" + input.getCategoryId() + "/" + input.getPage() + "/" + input.getNum());
        builder.setCallback(callback);
        builder.build();
    }

    public void getCateList(ProgressListener input, HttpCallback callback) {
        // Category id 3000 is sent to getMostView with 0 in place of the category. For example,
        // page 1, num 20 and timestamp 0 give /getMostView/0/1/20/0, while id 7 gives
        // /getCateList/7/1/20/0.
        if (input.getCategoryId() == 3000) {
            HttpRequest.RequestBuilder builder = get(baseUrl, "/Tinngan.svc/getMostView/0/" + input.getPage() + "/" + input.getNum() + "/" + input.getTimestamp());
            builder.setCallback(callback);
            builder.build();
        } else {
            HttpRequest.RequestBuilder builder = get(baseUrl, "/Tinngan.svc/getCateList/" + input.getCategoryId() + "/" + input.getPage() + "/" + input.getNum() + "/" + input.getTimestamp());
            builder.setCallback(callback);
            builder.build();
        }
    }

    /**
     * Unlike getCateList, no timestamp segment is sent; the path ends with page and num.
     */
    public void getListNewsOfSource(ProgressListener input, HttpCallback callback) {
        HttpRequest.RequestBuilder builder = get(baseUrl, "/Tinngan.svc/getListNewsOfSource/" + input.getCategoryId() + "/" + input.getPage() + "/" + input.getNum());
        builder.setCallback(callback);
        builder.build();
    }

    public void getNewsHomeV5(HttpCallback callback) {
        HttpRequest.RequestBuilder builder = get(baseUrl, "/Tinngan.svc/getNewsHomeV5" + "");
        builder.setCallback(callback);
        builder.build();
    }

    /**
     * Paged only by page and num, with no category or timestamp.
     */
    public void getHomeEvent(HomeEventParams input, HttpCallback callback) {
        HttpRequest.RequestBuilder builder = get(baseUrl, "/Tinngan.svc/getHomeEvent/" + input.getPage() + "/" + input.getNum());
        builder.setCallback(callback);
        builder.build();
    }

    /**
     * input becomes the last path segment as given, with no encoding here.
     */
    public void getCanInterestedNews(String input, HttpCallback callback) {
        HttpRequest.RequestBuilder builder = get(baseUrl, "/Tinngan.svc/getNewsCanInterestedV5/" + input);
        builder.setCallback(callback);
        builder.build();
    }
}
