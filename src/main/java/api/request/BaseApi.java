/*
 * Base class for the app's HTTP API clients. It builds GET, POST and upload requests and stamps
 * every one with account headers, and it reads per-service domains from DomainConfig. A subclass
 * calls get, post or upload to obtain a RequestBuilder that already carries the application
 * context and the four headers. It then adds params and a callback and calls build(). getDetailUrl
 * shows the signed-request pattern, in which a timestamp and a signature over account values
 * travel as params. Its DataListener overload turns the raw string callback into delivery of a
 * parsed model.
 */
package api.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.game.http.HttpCallback;
import app.game.http.HttpRequest;
import app.game.http.HttpRequest.RequestBuilder;
import app.call.AccountManager2;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.google.gson.Gson;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.action.SecurityHelper;

import java.net.URL;
import java.util.Map;

public class BaseApi implements ApiContract {
    /**
     * Header names shared with subclasses; configBuilder uses both to attach the API key and a
     * per-request id.
     */
    public static final String UUID = "uuid";
    public static final String MOCHA_API = "mocha-api";
    /**
     * Supplies the Gson instance, the account manager, string resources and the context handed to
     * every builder.
     */
    protected final ApplicationController application;
    protected final Gson gson;

    public BaseApi(ApplicationController app) {
        this.application = app;
        this.gson = application.getGson();
    }

    /**
     * Reduces a full domain to its host. A string with a scheme parses as a URL and the host alone
     * comes back. When URL parsing throws, as for a scheme-less value like "myhost:8080", the
     * fallback strips the two listed ports and the http/https prefixes instead, giving "myhost".
     * Empty or null input returns an empty string before any parsing.
     */
    public static String convertDomainToDomainParam(String domainApi) {
        if (TextUtils.isEmpty(domainApi)) return "";
        try {
            URL url = new URL(domainApi);
            return url.getHost();
        } catch (Exception e) {
            Logger.log("BaseApi", e);
            return domainApi
                    .replace(":8080", "")
                    .replace(":8088", "")
                    .replace("http://", "")
                    .replace("https://", "");
        }
    }

    /**
     * Every builder from the get, post and upload helpers passes through here. Because
     * ListUtils.generateUuid is called each time, every request gets its own uuid header, while
     * the other three headers come from the current account state at build time.
     */
    protected RequestBuilder configBuilder(@NonNull RequestBuilder builder) {
        builder.addHeader(MOCHA_API, getAccountManager().getApiKey());
        builder.addHeader("languageCode", getAccountManager().getLanguageCode());
        builder.addHeader("countryCode", getAccountManager().getCountryCode());
        builder.addHeader(UUID, ListUtils.generateUuid());
        return builder;
    }

    /**
     * Single-argument variants take a complete URL and set the context on the builder after
     * creating it. The two-argument variants below instead pass the context, base URL and path to
     * the HttpRequest factory.
     */
    protected RequestBuilder get(String url) {
        RequestBuilder builder = HttpRequest.get(url);
        builder.setContext(application);
        return configBuilder(builder);
    }

    protected RequestBuilder post(String url) {
        RequestBuilder builder = HttpRequest.post(url);
        builder.setContext(application);
        return configBuilder(builder);
    }

    protected RequestBuilder upload(String url) {
        RequestBuilder builder = HttpRequest.upload(url);
        builder.setContext(application);
        return configBuilder(builder);
    }

    protected RequestBuilder get(String url, String path) {
        return configBuilder(HttpRequest.getWithContext(application, url, path));
    }

    protected RequestBuilder post(String url, String path) {
        return configBuilder(HttpRequest.postWithContext(application, url, path));
    }

    protected RequestBuilder upload(String url, String path) {
        return configBuilder(HttpRequest.upload(application, url, path));
    }


    // the domain argument is not used
    protected RequestBuilder get(String url, String path, String domain) {
        return configBuilder(HttpRequest.getWithContext(application, url, path));
    }


    /**
     * Returns defValue both when the key is absent and when it maps to null. The cast is
     * unchecked, so a stored value of another type surfaces as a ClassCastException only where the
     * caller uses the result.
     */
    protected <T> T getParam(Map<String, Object> params, String key, T defValue) {
        Object value = params.get(key);
        return value != null ? (T) value : defValue;
    }

    protected AccountManager2 getAccountManager() {
        return application.getAccountManager();
    }

    protected UserInfo2 getReengAccount() {
        return getAccountManager().getAccount();
    }

    public String getDomainFile() {
        return DomainConfig.getInstance(application).getFileV1Domain();
    }

    public String getDomainNetNews() {
        return DomainConfig.getInstance(application).getNetnewsDomain();
    }

    public String getDomainOnMedia() {
        return DomainConfig.getInstance(application).getOnMediaV1Domain();
    }

    public String getDomainTiin() {
        return DomainConfig.getInstance(application).getTiinDomain();
    }

    public String getDomainKeengMusic() {
        return DomainConfig.getInstance(application).getKeengMusicDomain();
    }

    public String getDomainKeengMusicSearch() {
        return DomainConfig.getInstance(application).getKeengMusicSearchDomain();
    }

    public String getDomainKeengMovies() {
        return DomainConfig.getInstance(application).getKeengMoviesDomain();
    }

    public String getDomainMochaVideo() {
        return DomainConfig.getInstance(application).getMochaVideoDomain();
    }

    /**
     * The signed string is msisdn, url, type, secret and timestamp concatenated in that order,
     * signed with the account secret. The same currentTime value must go into both the signed
     * string and the timestamp param, and the type param must equal typeSecurity, so that all
     * three stay in step.
     */
    public void getDetailUrl(String stringUrl, boolean isMetadata, HttpCallback callback) {
        String currentTime = String.valueOf(System.currentTimeMillis());
        String typeSecurity = (isMetadata) ? "GetMetadata" : "mocha";
        String security = getAccountManager().getMsisdn() + stringUrl + typeSecurity + getAccountManager().getSecret() + currentTime;
        String resultEncrypt = SecurityHelper.sign(application, security, getAccountManager().getSecret());
        RequestBuilder builder = get(getDomainMochaVideo(), "/onMediaBackendBiz/onmedia/getDetailUrl/v2");
        // The tag includes the URL, so requests for different URLs get distinct tags.
        builder.setTag("getDetailUrl:" + stringUrl);
        builder.addParam("msisdn", getAccountManager().getMsisdn());
        builder.addParam("url", stringUrl);
        builder.addParam("timestamp", currentTime);
        builder.addParam("security", resultEncrypt);
        builder.addParam("type", (isMetadata) ? "GetMetadata" : "mocha");
        builder.setCallback(callback);
        builder.build();
    }

    /**
     * Adapts the string callback to a DataListener. The body is parsed as RestAllFeedsModel and
     * delivered with an empty tag. Any exception inside the try, including a JSONException thrown
     * by listener.onData, is reported as onError with the e601 message. A null listener is
     * allowed, and every callback then does nothing.
     */
    public void getDetailUrl(String stringUrl, boolean isMetadata, final DataListener<RestAllFeedsModel> listener) {
        getDetailUrl(stringUrl, isMetadata, new HttpCallback() {
            @Override
            public void onSuccess(String response) throws Exception {
                try {
                    Gson gson = new Gson();
                    RestAllFeedsModel feeds = gson.fromJson(response, RestAllFeedsModel.class);
                    if (listener != null) {
                        listener.onData("", feeds);
                    }
                } catch (Exception e) {
                    onFailure(application.getString(R.string.e601_error_but_undefined));
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if (listener != null) {
                    listener.onError(errorMessage);
                }
            }

            @Override
            public void onCompleted() {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }
}
