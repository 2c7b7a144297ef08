/*
 * Creates a StompClient for a url over its own new OkHttpClient.
 */
package com.jalrolix.mocha.module.gameLive.socket.stomp;

import okhttp3.OkHttpClient;

/**
 * Creates STOMP clients.
 */
public class Stomp {

    public enum ConnectionProvider {
        /**
         * OKHTTP is the only provider value.
         */
        OKHTTP
    }

    public static StompClient createClient(ConnectionProvider provider, String url) {
        return new StompClient(new OkHttpClient(), url);
    }
}
