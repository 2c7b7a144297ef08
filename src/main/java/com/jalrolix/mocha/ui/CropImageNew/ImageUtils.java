package com.jalrolix.mocha.ui.CropImageNew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.Surface;

import java.io.Closeable;

/** Helpers of the crop screens: turn a picture, close a stream, and save in the background. */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** The picture turned by {@code degrees} (clockwise); null stays null. */
    public static Bitmap rotateImage(Bitmap source, float degrees) {
        if (source == null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable ignored) {
            // Nothing more can be done with a stream that fails to close.
        }
    }

    /** How far the screen is turned from its natural orientation: 0, 90, 180 or 270. */
    @SuppressWarnings("deprecation")
    public static int getOrientationInDegrees(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Runs {@code job} on a new thread while a progress dialog ({@code title}, {@code message})
     * shows; the dialog closes on {@code handler}'s thread when the job ends or the screen goes.
     */
    @SuppressWarnings("deprecation")
    public static void startBackgroundJob(MonitoredActivity activity, String title, String message,
                                          final Runnable job, final Handler handler) {
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        final MonitoredActivity.LifeCycleListener listener = new MonitoredActivity.LifeCycleListener() {
            @Override
            public void onActivityDestroyed(MonitoredActivity destroyed) {
                if (dialog.isShowing()) dialog.dismiss();
            }
        };
        activity.addLifeCycleListener(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.removeLifeCycleListener(listener);
                            if (dialog.isShowing()) dialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }
}
