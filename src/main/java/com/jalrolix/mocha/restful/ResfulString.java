package com.jalrolix.mocha.restful;

import android.net.Uri;

/**
 * Builds a GET url: the base url and the parameters added by chained calls, url-encoded into the
 * query. toString() gives the full url.
 */
public class ResfulString {
    private final Uri.Builder builder;

    public ResfulString(String url) {
        builder = Uri.parse(url == null ? "" : url).buildUpon();
    }

    public ResfulString addParam(String name, Object value) {
        builder.appendQueryParameter(name, value == null ? "" : String.valueOf(value));
        return this;
    }

    @Override
    public String toString() {
        return builder.build().toString();
    }
}
