/*
 * Fetches a text document over HTTP through one shared instance. load opens the connection with
 * 15-second connect and read timeouts, treats any status but 200 as failure, reads the whole body
 * into memory, decodes it as UTF-8, and disconnects in every case.
 */
package com.jalrolix.mocha.helper.loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a URL-table document ({@code SecurityHelper.getUrlConfigs()}) over HTTP: the JSON text
 * of key names to paths that DomainConfig maps.
 */
public class HttpFetcher {
    /**
     * In milliseconds, applied to connecting and to each read separately, so a slow download may
     * take longer overall.
     */
    private static final int TIMEOUT = 15000;
    private static HttpFetcher instance;

    public static synchronized HttpFetcher getInstance() {
        if (instance == null) {
            instance = new HttpFetcher();
        }
        return instance;
    }

    /** The document's text; throws when it can't be fetched. */
    public String load(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address.trim()).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int status = connection.getResponseCode();
            // Other 2xx codes fail too; the message carries the status and the address.
            if (status != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + status + " for " + address);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                // Decoding once, after all reads, keeps a multi-byte character split across two
                // 4096-byte reads intact.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and on every exception.
            connection.disconnect();
        }
    }
}
