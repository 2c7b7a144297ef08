package com.jalrolix.mocha.module.loyalty.network;

import com.jalrolix.mocha.app.ApplicationController;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds JSON and API-token headers to every request that passes through this client.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = buildRequest(chain);
        return chain.proceed(request);
    }

    /**
     * The addHeader call appends rather than replaces, so a header already on the request is sent
     * twice. OkHttp rejects a null header value, so an account without an API token sends it
     * empty, as the app's other HTTP clients do (HttpRequest.addHeader).
     */
    private Request buildRequest(Chain chain) {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        ApplicationController application =  ApplicationController.getInstance();
        String apiToken = application.getAccountManager().getApiToken();
        builder.addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("Accept", "application/json")
                .addHeader("mocha-api", apiToken == null ? "" : apiToken);

        // Keeps the original method and body on the rebuilt request.
        builder.method(request.method(), request.body());
        return builder.build();
    }
}
