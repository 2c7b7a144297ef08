package com.jalrolix.mocha.helper.loader;

import java.io.IOException;

/**
 * Reads an entry of the app's hidden URL table ({@code SecurityHelper.getUrlConfigs()}) into the
 * key-to-path JSON text that DomainConfig maps. The entries are hidden (encoded) by the app; no
 * reader of that encoding is written, so an entry is refused and its paths stay unknown.
 */
public class HttpFetcher {
    private static HttpFetcher instance;

    public static synchronized HttpFetcher getInstance() {
        if (instance == null) {
            instance = new HttpFetcher();
        }
        return instance;
    }

    /** Throws: the hidden entry is not read. */
    public String load(String entry) throws IOException {
        throw new IOException("the url table entry is hidden and is not read");
    }
}
