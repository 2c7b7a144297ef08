package com.jalrolix.mocha.module.selfcare.request;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttp clients of the Retrofit requests.
 */
public final class SelfCareBootstrap {

    private SelfCareBootstrap() {
    }

    /**
     * A client whose connect, read and write each wait up to timeoutSeconds, and which retries a
     * failed connection.
     */
    public static OkHttpClient createClient(long timeoutSeconds) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }
}
