package com.jalrolix.mocha.module.share.listener;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Progress of a task that saves images to files to share them as content URIs.
 */
public interface UriListListener {
    void onPrepare();

    void onComplete(ArrayList<Uri> uris);
}
