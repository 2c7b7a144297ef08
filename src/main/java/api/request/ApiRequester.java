/*
 * Three request entry points: a callback-driven execute, a URL with a string list, and a string
 * request that reports progress.
 */
package api.request;

import app.game.http.HttpCallback;

import java.util.ArrayList;

public interface ApiRequester {
    void execute(HttpCallback callback);

    void requestList(String url, ArrayList<String> list);

    void requestString(String data, ProgressListener<String> listener);
}
