// Stand-in for the Facebook SDK: the share dialog; it can't show here, and a share is answered with an error.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Unavailable;
import com.facebook.share.Sharer;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(Object content) {
        show(content, Mode.AUTOMATIC);
    }

    // The answer is posted, so a callback registered right after show() still gets it.
    public void show(Object content, Mode mode) {
        final ShareDialog dialog = this;
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dialog.callback != null) {
                    dialog.callback.onError(Unavailable.error());
                }
            }
        });
    }

    public enum Mode {
        AUTOMATIC
    }
}
