/*
 * Starts an HttpRequest builder bound to the application with two headers already set: the account
 * manager's token and ListUtils.getUuid() under uuid. Callers add the URL and callback, then
 * build.
 */
package app.video;

import app.game.http.HttpRequest;

import c.g.b.menu.ListUtils;

import com.jalrolix.mocha.app.ApplicationController;

public final class ApiRequests {

    public static HttpRequest.RequestBuilder buildRequest(ApplicationController application) {
        HttpRequest.RequestBuilder builder = HttpRequest.withContext(application);
        builder.addHeader("mocha-api", application.getAccountManager().getToken());
        builder.addHeader("uuid", ListUtils.getUuid());
        return builder;
    }
}
