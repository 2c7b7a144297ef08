package com.jalrolix.mocha.module.keeng.api.base;

import android.content.Context;

import com.android.volley.Request;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;

/**
 * Base of the API classes that send their calls on the Keeng Volley queue. Each request carries
 * its tag, so KeengRequestManager.cancelPendingRequests(tag) can drop it.
 */
public class BaseRequestHandler {
    protected final Context context;

    public BaseRequestHandler(Context context) {
        this.context = context;
    }

    protected void addRequest(Request<?> request, String tag) {
        request.setTag(tag);
        KeengRequestManager.getInstance().getRequestQueue().add(request);
    }
}
