/*
 * Builds and sends one HTTP call through Retrofit and RxJava and delivers the body text to an
 * HttpCallback. RequestBuilder fills a fresh request's URL, method, params, headers and files, and
 * build() calls send() at once. send() makes a new OkHttp client and Retrofit API and picks
 * getForm, postForm or uploadMultipart by method. It adds retries, runs the call on the io
 * scheduler and delivers results on the Android main thread. Tagged calls are kept in a static
 * RequestTracker so cancelByTag can dispose them, and a finished call removes its own tag.
 */
package app.game.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.network.upload.ProgressFileRequestBody;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.jalrolix.mocha.module.selfcare.request.SelfCareBootstrap;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpRequest implements Serializable {

    /**
     * Query or form params; in FILE mode each becomes a text part. Null values are stored as empty
     * strings by addParam.
     */
    private Map<String, String> params = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();
    /**
     * Form field name to local file path, read only in FILE mode.
     */
    private Map<String, String> fileParams = new HashMap<>();
    private String baseUrl = "";
    private String path = "";
    private String tag = "";
    /**
     * No builder method changes these defaults, so a call is retried three times after an error,
     * four attempts in all.
     */
    private boolean retryEnabled = true;
    /**
     * createApi sets up the disk cache and interceptor only when cacheEnabled is true and a
     * context is set; cacheMaxAge is the max-age in seconds the interceptor writes.
     */
    private boolean cacheEnabled = false;
    private int cacheMaxAge = 60;
    private int retryCount = 3;
    private long timeout = 60;
    private HttpCallback callback;
    private HttpMethod2 method;
    private Context context;
    private ProgressFileRequestBody progressBody;
    /**
     * Optional group that also receives the call's Disposable, letting its owner dispose all of
     * its calls together.
     */
    private CompositeDisposable disposable;

    public HttpRequest() {
    }

    /**
     * Each builder owns a single HttpRequest, so calling build() twice sends the same request
     * twice.
     */
    public static class RequestBuilder implements Serializable {

        private HttpRequest request = new HttpRequest();

        /**
         * Takes base URL and path exactly as given, without parsing.
         */
        RequestBuilder(Context context, HttpMethod2 method, String url, String path) {
            request.context = context;
            request.baseUrl = url;
            request.path = path;
            request.method = method;
        }

        RequestBuilder(String url, HttpMethod2 method, Context context) {
            try {
                if (!TextUtils.isEmpty(url)) {
                    URL urlObj = new URL(url);
                    int port = urlObj.getPort() > 0 ? urlObj.getPort() : urlObj.getDefaultPort();
                    request.baseUrl = urlObj.getProtocol() + "://" + urlObj.getHost() + ":" + port + "/";
                    request.path = url.replace(request.baseUrl, "");
                    request.method = method;
                    request.context = context;
                }
            } catch (Exception e) {
                Logger.error("Http", "Builder", e);
            }
        }

        public RequestBuilder setContext(Context context) {
            request.context = context;
            return this;
        }

        /**
         * Fills the base URL only while none is set, so a URL given to a constructor always wins.
         */
        public RequestBuilder setBaseUrl(String url) {
            if (TextUtils.isEmpty(request.baseUrl)) {
                request.baseUrl = url;
            }
            return this;
        }

        /**
         * Same first-value-wins rule as setBaseUrl; setMethod below follows it too.
         */
        public RequestBuilder setPath(String path) {
            if (TextUtils.isEmpty(request.path)) {
                request.path = path;
            }
            return this;
        }

        public RequestBuilder setMethod(HttpMethod2 method) {
            if (request.method == null) {
                request.method = method;
            }
            return this;
        }

        public RequestBuilder addHeader(String key, String value) {
            request.headers.put(key, value == null ? "" : value);
            return this;
        }

        /**
         * A repeated key replaces the earlier value.
         */
        public RequestBuilder addParam(String key, String value) {
            request.params.put(key, value == null ? "" : value);
            return this;
        }

        /**
         * The path is not checked here; createFilePart turns it into a File only when a FILE
         * request is sent.
         */
        public RequestBuilder addFile(String key, String file) {
            request.fileParams.put(key, file);
            return this;
        }

        public RequestBuilder setCallback(HttpCallback callback) {
            request.callback = callback;
            return this;
        }

        public RequestBuilder setTimeout(long timeout) {
            request.timeout = timeout;
            return this;
        }

        public RequestBuilder setDisposable(CompositeDisposable disposable) {
            request.disposable = disposable;
            return this;
        }

        /**
         * Sends immediately and returns the request so the caller can cancel() it; nothing is
         * sent, and no callback runs, if base URL or path is empty.
         */
        public HttpRequest build() {
            request.send();
            return request;
        }

        /**
         * Must come before build(), because onSubscribe reads the tag during the send.
         */
        public RequestBuilder setTag(String tag) {
            request.tag = tag;
            return this;
        }
    }

    /**
     * Makes a new OkHttp client and Retrofit instance on every send. Retrofit rejects a base URL
     * whose path lacks a trailing slash, and any exception thrown here reaches onFailure through
     * send().
     */
    private HttpApi createApi() throws Exception {
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        if (cacheEnabled && context != null) {
            File httpCacheDirectory = new File(context.getCacheDir(), "responses");
            // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache in a "responses" folder under the
            // app cache directory.
            Cache cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024);
            clientBuilder.addInterceptor(cacheInterceptor());
            clientBuilder.cache(cache);
        }

        // The cache settings above are not applied to this client.
        OkHttpClient client = SelfCareBootstrap.createClient(timeout);
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(client);
        Retrofit retrofit = builder.build();

        return retrofit.create(HttpApi.class);
    }

    /**
     * Rewrites Cache-Control on each response. Online it allows reuse for cacheMaxAge seconds, 60
     * by default; offline it asks for cached data up to 60*60*24*28 = 2,419,200 seconds (28 days)
     * stale. It needs the non-null context that createApi checks before adding it.
     */
    private Interceptor cacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());

                if (isNetworkAvailable(context)) {
                    int maxAge = cacheMaxAge;
                    return response.newBuilder()
                            .header("Cache-Control", "public, max-age=" + maxAge)
                            .build();
                } else {
                    int maxStale = 60 * 60 * 24 * 28;
                    return response.newBuilder()
                            .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                            .build();
                }
            }
        };
    }

    private Observable<ResponseBody> executeRequest() throws Exception {
        HttpApi api = createApi();
        Observable<ResponseBody> observable = null;

        if (api != null) {
            ListUtils.checkParams(params);
            ListUtils.checkHeaders(headers);
            switch (method) {
                case GET:
                    observable = api.getForm(path, headers, params);
                    break;
                case POST:
                    observable = api.postForm(path, headers, params);
                    break;
                // Each file becomes a form-data part named by its key and carrying the file's
                // name, wrapped in a ProgressFileRequestBody given the callback; each plain param
                // becomes a text part.
                case FILE:
                    List<MultipartBody.Part> fileParts = new ArrayList<>();

                    int index = fileParts.size();
                    Set<String> keys = fileParams.keySet();
                    for (String key : keys) {
                        String filePath = fileParams.get(key);
                        MultipartBody.Part part = createFilePart(key, filePath, index, 0, callback);
                        fileParts.add(part);
                    }

                    Map<String, RequestBody> partParams = new HashMap<>();
                    for (String key : params.keySet()) {
                        RequestBody formBody = createFormBody(params.get(key));
                        partParams.put(key, formBody);
                    }

                    observable = api.uploadMultipart(path, headers, fileParts, partParams);
                    break;
                default:
                    observable = api.getForm(path, headers, params);
            }
        }

        reset();
        return observable;
    }

    private void send() {
        // Returns with no callback at all when base URL or path is missing.
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(path)) return;
        final Observer<ResponseBody> observer = new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
                // A later call with the same tag replaces this entry in the tracker.
                if (!TextUtils.isEmpty(tag)) {
                    RequestTracker.getInstance().track(tag, d);
                }
                if (disposable != null) {
                    disposable.add(d);
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // Runs on the main thread; anything thrown while reading the body or in onSuccess,
                // even OutOfMemoryError, goes to onError, so the callback gets onFailure and then
                // onCompleted.
                try {
                    String resultData = responseBody.string();
                    if (null != callback) {
                        callback.onSuccess(resultData);
                    }
                } catch (OutOfMemoryError e) {
                    onError(e);
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null != callback) {
                    // Only e.toString() is passed, that is, the exception class name with its
                    // message.
                    callback.onFailure(e.toString());
                }
                // Calling onComplete here makes onCompleted follow every failure and frees the
                // tag.
                onComplete();
            }

            @Override
            public void onComplete() {
                if (null != callback) {
                    callback.onCompleted();
                }
                if (!TextUtils.isEmpty(tag)) {
                    // Disposes and removes the tag's entry, so a later cancelByTag finds nothing.
                    RequestTracker.getInstance().dispose(tag);
                }
            }
        };

        try {
            Observable<ResponseBody> observable = executeRequest();
            if (retryEnabled) {
                observable = observable.retry(retryCount);
            }
            // Network work runs on the io scheduler and the observer runs on the Android main
            // thread.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } catch (Exception e) {
            // Errors raised while building the call are reported at once on the caller's thread,
            // not the main thread.
            observer.onError(e);
        }
    }

    /**
     * Process-wide map, created lazily, from a tag to the Disposable of the newest call tracked
     * under it; one entry per tag.
     */
    static class RequestTracker {

        private static RequestTracker instance;

        private Map<String, Disposable> disposables = new HashMap<>();

        private RequestTracker() {
        }

        public static RequestTracker getInstance() {
            if (instance == null) instance = new RequestTracker();
            return instance;
        }

        /**
         * Disposes and forgets the entry; an unknown tag is ignored.
         */
        void dispose(String tag) {
            Disposable db = disposables.get(tag);
            if (db != null) {
                db.dispose();
                disposables.remove(tag);
            }
        }

        void track(String tag, Disposable db) {
            disposables.put(tag, db);
        }

        /**
         * Looks up without removing, so after cancelByTag the entry stays until the same tag is
         * tracked again.
         */
        Disposable find(String tag) {
            return disposables.get(tag);
        }
    }

    /**
     * Factories taking one full URL use the parsing constructor; those with a context take base
     * and path apart.
     */
    public static RequestBuilder post(String baseUrl) {
        return new HttpRequest.RequestBuilder(baseUrl, HttpMethod2.POST, null);
    }

    public static RequestBuilder get(String baseUrl) {
        return new HttpRequest.RequestBuilder(baseUrl, HttpMethod2.GET, null);
    }

    public static RequestBuilder postWithContext(Context context, String baseUrl, String path) {
        return new HttpRequest.RequestBuilder(context, HttpMethod2.POST, baseUrl, path);
    }

    public static RequestBuilder getWithContext(Context context, String baseUrl, String path) {
        return new HttpRequest.RequestBuilder(context, HttpMethod2.GET, baseUrl, path);
    }

    /**
     * Passes a null URL, so the constructor sets nothing; base URL, path, method and context must
     * come from the setters.
     */
    public static RequestBuilder withContext(Context context) {
        return new HttpRequest.RequestBuilder(null, null, context);
    }

    public static RequestBuilder upload(String baseUrl) {
        return new HttpRequest.RequestBuilder(baseUrl, HttpMethod2.FILE, null);
    }

    public static RequestBuilder upload(Context context, String baseUrl, String path) {
        return new HttpRequest.RequestBuilder(context, HttpMethod2.FILE, baseUrl, path);
    }

    @NonNull
    private MultipartBody.Part createFilePart(String key, String filePath, int fileIndex, int totalFiles, HttpCallback callback) {
        File file = new File(filePath);
        progressBody = new ProgressFileRequestBody(file, callback, totalFiles, fileIndex);
        return MultipartBody.Part.createFormData(key, file.getName(), progressBody);
    }

    @NonNull
    private RequestBody createFormBody(String data) {
        // Sends each value as a text body typed multipart/form-data.
        return RequestBody.create(MultipartBody.FORM, data);
    }

    /**
     * False when the connectivity service is missing or no active network is connected; context
     * must not be null.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Disposes the tracked call so its callbacks stop, leaving the entry in the tracker.
     */
    public static void cancelByTag(String tag) {
        Disposable disposable = RequestTracker.getInstance().find(tag);
        if (disposable != null) disposable.dispose();
    }

    /**
     * Uses this request's own tag; an untagged request was never tracked, so only its progress
     * body is cancelled.
     */
    public void cancel() {
        Disposable disposable = RequestTracker.getInstance().find(tag);
        if (disposable != null) disposable.dispose();
        if (progressBody != null) {
            progressBody.cancel();
            progressBody = null;
        }
    }

    private void reset() {
    }
}
