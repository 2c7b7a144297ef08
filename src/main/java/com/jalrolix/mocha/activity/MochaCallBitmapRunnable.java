/*
 * Defers one blur step as a Runnable: run() passes the activity's application, the captured bitmap
 * and the activity's blur and avatar views to ImageHelper.setBlurBitmap.
 */
package com.jalrolix.mocha.activity;

import android.graphics.Bitmap;

import com.jalrolix.mocha.helper.image.ImageHelper;

class MochaCallBitmapRunnable implements Runnable {

    final MochaCallActivity activity;

    final Bitmap bitmap;

    MochaCallBitmapRunnable(MochaCallActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ImageHelper.setBlurBitmap(activity.mApplication, bitmap, activity.blurView, activity.avatarImage);
    }
}
