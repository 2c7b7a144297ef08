/*
 * Turns image URLs into content URIs that another app can read, on a background thread. Each URL
 * is downloaded with Glide, written as a JPEG into the "share" folder of the app cache, and
 * wrapped by FileProvider under AUTHORITY. A failure on one image leaves out only that image.
 * onComplete receives the URIs that worked, in URL order.
 */
package com.jalrolix.mocha.module.share.task;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.module.share.listener.UriListListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Downloads images off the main thread, writes each to a JPEG in the app's cache and gives back
 * content URIs (through the app's file provider) that another app may read.
 */
public class ShareUriTask extends AsyncTask<Void, Void, ArrayList<Uri>> {
    /**
     * Must match the authority of a FileProvider declared for the app, whose paths cover the cache
     * "share" folder. Otherwise getUriForFile throws and every image is dropped.
     */
    private static final String AUTHORITY = "com.natcom.superapp.provider";
    private final WeakReference<ApplicationController> appRef;
    private final ArrayList<String> urls = new ArrayList<>();
    private UriListListener listener;

    public ShareUriTask(ApplicationController app, ArrayList<FeedContent.ImageContent> images) {
        this.appRef = new WeakReference<>(app);
        if (images != null) {
            for (FeedContent.ImageContent image : images) {
                if (image != null && !TextUtils.isEmpty(image.getImageUrl())) urls.add(image.getImageUrl());
            }
        }
    }

    public void setListener(UriListListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onPrepare();
    }

    @Override
    protected ArrayList<Uri> doInBackground(Void... voids) {
        ArrayList<Uri> uris = new ArrayList<>();
        ApplicationController app = appRef.get();
        if (app == null) return uris;
        File dir = new File(app.getCacheDir(), "share");
        // Without the folder nothing can be written, so an empty list is returned.
        if (!dir.exists() && !dir.mkdirs()) return uris;
        for (int i = 0; i < urls.size() && !isCancelled(); i++) {
            try {
                Bitmap bitmap = Glide.with(app).asBitmap().load(urls.get(i)).submit().get();
                // The time plus the index keeps names apart within one run. For example,
                // share_<ms>_0.jpg and share_<ms>_1.jpg can be written in the same millisecond
                // without clashing.
                File file = new File(dir, "share_" + System.currentTimeMillis() + "_" + i + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // JPEG quality 90 on the 0 to 100 scale. try-with-resources closes the stream
                    // even when the write fails.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                uris.add(FileProvider.getUriForFile(app, AUTHORITY, file));
            } catch (Exception e) {
                // this image is left out
            }
        }
        return uris;
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> uris) {
        if (listener != null) listener.onComplete(uris);
    }
}
