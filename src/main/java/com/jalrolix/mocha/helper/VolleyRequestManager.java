/*
 * Holds one Volley request queue built on AppHttpStack and feeds app requests into it with a
 * common tag, retry policy and cache setting; requests can later be cancelled as a group by tag.
 */
package com.jalrolix.mocha.helper;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.jalrolix.mocha.app.ApplicationController;

import app.core.base.net.stack.AppHttpStack;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

public class VolleyRequestManager {
    private static final String TAG = VolleyRequestManager.class.getSimpleName();
    private static VolleyRequestManager instance;
    private ApplicationController application;

    private RequestQueue requestQueue;
    private RetryPolicy retryPolicy;

    public VolleyRequestManager(ApplicationController application) {
        this.application = application;
        requestQueue = Volley.newRequestQueue(this.application, new AppHttpStack(this.application));
        int socketTimeout = 30000;//30 seconds - change to what you want
        // Each request gets a first timeout of 30 s and up to 2 retries; the timeout grows by the
        // 2.0 multiplier, 30000 → 90000 → 270000 ms, across at most three attempts.
        retryPolicy = new DefaultRetryPolicy(socketTimeout, 2,
                2.0F);
    }

    public static synchronized VolleyRequestManager getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new VolleyRequestManager(application);

            // Volley's debug logging is switched off once, when the first instance is made.
            VolleyLog.DEBUG = false;
        }
        return instance;
    }

    private RequestQueue getRequestQueue() {
        // Recreates the queue with the same HTTP stack as the constructor if it is ever null.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(application, new AppHttpStack(application));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag, boolean shouldCache) {
        ListUtils.checkRequest(req);
        // A request with a null or empty tag falls back to this class's TAG string.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setRetryPolicy(retryPolicy);
        req.setShouldCache(shouldCache);
        getRequestQueue().add(req);
    }

    /**
     * Volley's cancelAll matches tags by reference, so the caller must pass the same tag object
     * that was given to addToRequestQueue; nothing happens before a queue exists.
     */
    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            Logger.info(TAG, "cancelPendingRequests: " + tag.toString());
            requestQueue.cancelAll(tag);
        }
    }
}
