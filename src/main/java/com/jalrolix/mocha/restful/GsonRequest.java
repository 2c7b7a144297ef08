/*
 * Volley calls parseNetworkResponse on its network thread and then passes the parsed object to
 * deliverResponse. The headers and params maps are handed to Volley as they are, so values set
 * after the request is queued may still be picked up.
 */
package com.jalrolix.mocha.restful;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request whose JSON reply is read into an object of the given class with Gson. Form
 * fields (POST) and headers are set by chained calls.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * A single Gson instance is shared by all requests. Gson is thread-safe, so this is fine.
     */
    private static final Gson GSON = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> params = new HashMap<>();
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        // The caller's header map is copied, so later setHeader calls leave it unchanged. A null
        // map means no extra headers.
        if (headers != null) this.headers.putAll(headers);
    }

    public GsonRequest<T> setHeader(String name, String value) {
        headers.put(name, value == null ? "" : value);
        return this;
    }

    public GsonRequest<T> setParams(String name, String value) {
        params.put(name, value == null ? "" : value);
        return this;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is taken from the Content-Type header, with UTF-8 when none is given.
            // The cache headers are parsed so Volley can cache the reply.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, StandardCharsets.UTF_8.name()));
            return Response.success(GSON.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // An unknown charset or malformed JSON becomes a ParseError, which Volley passes to
            // the error listener instead of throwing.
            return Response.error(new ParseError(e));
        }
    }
}
