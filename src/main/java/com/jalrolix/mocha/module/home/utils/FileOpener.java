package com.jalrolix.mocha.module.home.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.natcom.superapp.R;

import c.g.b.menu.Logger;

/**
 * Image helpers of the home screens: loading an icon with its placeholder, and saving a remote
 * image into the gallery.
 */
public class FileOpener {
    private static final String TAG = FileOpener.class.getSimpleName();

    /**
     * Without a url the placeholder is shown; it also stands in while loading and on failure.
     */
    public static void loadImage(ImageView imageView, String url, int placeholder) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
            return;
        }
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    /**
     * Downloads the image at url and adds it to the gallery.
     */
    public static void openFile(Activity activity, String url) {
        saveImage(activity, url);
    }

    /**
     * Downloads the image at url off the main thread and adds it to the gallery, then tells the
     * user how it went.
     */
    public static void saveImage(final Activity activity, final String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    Bitmap bitmap = Glide.with(activity.getApplicationContext()).asBitmap().load(url).submit().get();
                    String title = "image_" + System.currentTimeMillis();
                    saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, title) != null;
                } catch (Exception e) {
                    Logger.error(TAG, "saveImage", e);
                }
                final boolean result = saved;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, result ? R.string.image_saved : R.string.e601_error_but_undefined,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
