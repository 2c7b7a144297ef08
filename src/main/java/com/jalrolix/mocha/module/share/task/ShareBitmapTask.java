/*
 * Loads each image URL as a Bitmap on a background thread, one after another, using Glide's
 * blocking submit().get(). The constructors keep only non-null images with non-empty URLs. Each
 * bitmap goes to onBitmapReady on the main thread as it arrives. onComplete then receives all of
 * them in URL order. Empty input, or an application object that has been cleared, gives an empty
 * list.
 */
package com.jalrolix.mocha.module.share.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.module.share.listener.ShareListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Downloads images as bitmaps off the main thread, for sharing them to another app. An image that
 * can't be loaded is left out of the result.
 */
public class ShareBitmapTask extends AsyncTask<Void, Bitmap, ArrayList<Bitmap>> {
    private final WeakReference<ApplicationController> appRef;
    private final ArrayList<String> urls = new ArrayList<>();
    private ShareListener listener;

    public ShareBitmapTask(ApplicationController app, ArrayList<FeedContent.ImageContent> images) {
        this.appRef = new WeakReference<>(app);
        if (images != null) {
            for (FeedContent.ImageContent image : images) {
                if (image != null && !TextUtils.isEmpty(image.getImageUrl())) urls.add(image.getImageUrl());
            }
        }
    }

    public ShareBitmapTask(ApplicationController app, String imageUrl) {
        this.appRef = new WeakReference<>(app);
        if (!TextUtils.isEmpty(imageUrl)) urls.add(imageUrl);
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onPrepare();
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(Void... voids) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        ApplicationController app = appRef.get();
        if (app == null) return bitmaps;
        for (String url : urls) {
            // Checked before each download, so a cancel stops at the next URL. A cancelled task
            // never reaches onPostExecute, so onComplete is not called.
            if (isCancelled()) break;
            try {
                // Blocks this worker thread until Glide has the bitmap or fails. A failure throws
                // and is caught below, leaving that URL out.
                Bitmap bitmap = Glide.with(app).asBitmap().load(url).submit().get();
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                    publishProgress(bitmap);
                }
            } catch (Exception e) {
                // this image is left out
            }
        }
        return bitmaps;
    }

    @Override
    protected void onProgressUpdate(Bitmap... values) {
        // values holds what publishProgress was given, which here is one bitmap per call.
        if (listener != null && values.length > 0) listener.onBitmapReady(values[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
        if (listener != null) listener.onComplete(bitmaps);
    }
}
