/*
 * Turns user events into POST requests to the OnMedia domain. Each log method builds the request
 * with its own endpoint and parameters. send then adds the account's msisdn and the current time
 * in milliseconds, attaches the callback and builds the request. A null action, screen or event is
 * sent as an empty string.
 */
package app.tabvideo.data.remote;

import api.request.BaseApi;
import api.request.EventLogger;
import api.request.CompletionListener;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;

import com.jalrolix.mocha.app.ApplicationController;

/**
 * Posts the app's user events to the OnMedia log service. A failed post is reported to the
 * callback (when one is given) and not retried.
 */
public class LogApi extends BaseApi implements ILogApi {
    /**
     * Shared prefix that each method extends with its endpoint; for example, "event" gives a path
     * ending in "log/event".
     */
    private static final String PATH = "/onMediaBackendBiz/onmedia/log/";

    public LogApi(ApplicationController application) {
        super(application);
    }

    /**
     * Common tail of every request, so the msisdn and timestamp params are added after the
     * method's own ones.
     */
    private void send(HttpRequest.RequestBuilder builder, final CompletionListener callback) {
        builder.addParam("msisdn", getAccountManager().getMsisdn())
                .addParam("timestamp", String.valueOf(System.currentTimeMillis()))
                .setCallback(new HttpCallback() {
                    // The response body is ignored; only failure and completion reach the caller.
                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onFailure(String error) {
                        // The callback is optional, so each use checks it for null.
                        if (callback != null) callback.onError(error);
                    }

                    @Override
                    public void onCompleted() {
                        if (callback != null) callback.onComplete();
                    }
                })
                .build();
    }

    @Override
    public void logEvent(EventLogger.Action action, EventLogger.Screen screen, Object data, CompletionListener callback) {
        // data is sent as its Gson JSON text, or as an empty string when null.
        send(post(getDomainOnMedia(), PATH + "event")
                .addParam("action", action == null ? "" : action.name())
                .addParam("screen", screen == null ? "" : screen.name())
                .addParam("data", data == null ? "" : gson.toJson(data)), callback);
    }

    @Override
    public void logClickLink(String link, EventLogger.ButtonEvent event, CompletionListener callback) {
        // The link is added as given; only the event enum is mapped to its name.
        send(post(getDomainOnMedia(), PATH + "clickLink")
                .addParam("link", link)
                .addParam("event", event == null ? "" : event.name()), callback);
    }

    @Override
    public void logButtonEvent(String url, EventLogger.ButtonEvent event, CompletionListener callback) {
        send(post(getDomainOnMedia(), PATH + "button")
                .addParam("url", url)
                .addParam("event", event == null ? "" : event.name()), callback);
    }
}
