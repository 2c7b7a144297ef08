/*
 * Form fields and headers are collected in this class's own maps. Volley encodes getParams() into
 * the request body, so fields are sent only with methods that carry a body, such as POST.
 */
package com.jalrolix.mocha.restful;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * A Volley string request whose form fields (POST) and headers are set by chained calls.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public StringRequest setParams(String name, String value) {
        params.put(name, value == null ? "" : value);
        return this;
    }

    public StringRequest setHeader(String name, String value) {
        headers.put(name, value == null ? "" : value);
        return this;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Each call builds a new map. The base class headers go in first, and the ones set here
        // replace any header with the same name, so neither source map is changed.
        Map<String, String> all = new HashMap<>(super.getHeaders());
        all.putAll(headers);
        return all;
    }
}
