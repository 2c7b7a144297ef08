package com.jalrolix.mocha.module.share.listener;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Progress of a task that loads images as bitmaps for sharing: it starts, each bitmap as it
 * arrives, then the whole list (empty when none could be loaded).
 */
public interface ShareListener {
    void onPrepare();

    void onBitmapReady(Bitmap bitmap);

    void onComplete(ArrayList<Bitmap> bitmaps);
}
