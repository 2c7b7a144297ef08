// Stand-in for the Facebook SDK: answers every login and share with an error, on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class Unavailable {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private Unavailable() {
    }

    public static FacebookException error() {
        return new FacebookException("Facebook is not available in this build");
    }

    public static <T> void refuse(final FacebookCallback<T> callback) {
        if (callback == null) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error());
            }
        });
    }
}
