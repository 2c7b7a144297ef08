/*
 * Lazily creates one shared manager and, through it, one Volley request queue built on the
 * application context, so every caller sends requests through the same queue. Both lazy fields use
 * a double-checked lock. Requests can later be cancelled by tag.
 */
package com.jalrolix.mocha.module.keeng;

import android.content.Context;

import c.g.b.menu.Logger;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.jalrolix.mocha.app.ApplicationController;

public class KeengRequestManager {
    private static KeengRequestManager instance;

    private RequestQueue requestQueue;

    public static KeengRequestManager getInstance() {
        if (instance == null) {
            synchronized (KeengRequestManager.class) {
                if (instance == null) {
                    instance = new KeengRequestManager();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return ApplicationController.getInstance().getApplicationContext();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is created on first use and turns Volley debug logging off at that time.
            synchronized (Volley.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(ApplicationController.getInstance().getApplicationContext());
                }
                VolleyLog.DEBUG = false;
            }
        }
        return requestQueue;
    }

    /**
     * This does nothing until getRequestQueue has created the queue. The tag must not be null,
     * because toString is called on it for the log.
     */
    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            Logger.d("Keeng App", "cancelPendingRequests: " + tag.toString());
            requestQueue.cancelAll(tag);
        }
    }

}
