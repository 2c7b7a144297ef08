package com.jalrolix.mocha.helper.request;

/** Callbacks of the requests that only tell when they are answered. */
public final class RequestCallbacks {
    private RequestCallbacks() {
    }

    /** Told when the request was answered. */
    public interface OnResponseListener {
        void onResponse();
    }
}
