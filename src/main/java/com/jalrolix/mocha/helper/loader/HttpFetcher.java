package com.jalrolix.mocha.helper.loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Fetches a small text document (the URL map) over HTTP. The request runs on the fetcher's own
 * thread, so a caller on the main thread only waits for it.
 */
public class HttpFetcher {
    private static final int TIMEOUT_MS = 10000;
    private static HttpFetcher instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized HttpFetcher getInstance() {
        if (instance == null) {
            instance = new HttpFetcher();
        }
        return instance;
    }

    /** Returns the body of a GET on {@code url}; throws when the request fails or times out. */
    public String load(String url) throws Exception {
        Future<String> result = executor.submit(() -> get(url));
        return result.get(2L * TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    private String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
