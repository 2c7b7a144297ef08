/*
 * Wraps a single Glide request in one of two modes, chosen by the constructor used. In view mode
 * it loads a URL into an ImageView and reports to a LoadListener; in bitmap mode it decodes a URL
 * to a Bitmap for a BitmapCallback. Each mode's method returns at once when the other constructor
 * was used, because its fields stay null. Both methods call onLoadStarted before the request
 * starts and then report the outcome through a Glide RequestListener.
 */
package com.jalrolix.mocha.ui.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.jalrolix.mocha.app.ApplicationController;

/**
 * One Glide load: an image into a view, telling a {@link LoadListener} how it went, or a bitmap
 * handed to a {@link BitmapCallback}.
 */
public class ImageLoadTask {
    /** Outcome of loading an image into a view. */
    public interface LoadListener {
        default void onLoadStarted() {
        }

        void onResourceReady();

        default void onLoadCleared() {
        }

        void onLoadFailed(GlideException exception);
    }

    /** Outcome of fetching a bitmap. */
    public interface BitmapCallback {
        void onLoadStarted();

        void onLoadFailed(String url, GlideException exception);

        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Set only by the view constructor; display needs it, while the listener paired with it may be
     * null.
     */
    private ImageView view;
    private LoadListener listener;
    /**
     * Set only by the bitmap constructor; fetchBitmap does nothing without it.
     */
    private BitmapCallback callback;

    public ImageLoadTask(ImageView view, LoadListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public ImageLoadTask(BitmapCallback callback) {
        this.callback = callback;
    }

    /** Loads {@code url} into the view; the listener (may be null) gets the outcome. */
    public void display(String url, RequestOptions options) {
        if (view == null) return;
        if (listener != null) listener.onLoadStarted();
        // Both listener methods return false, so Glide still does its own handling: it shows the
        // error drawable from the options on failure and puts the image into the view on success.
        Glide.with(view).load(url).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                if (listener != null) listener.onLoadFailed(e);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                if (listener != null) listener.onResourceReady();
                return false;
            }
        }).into(view);
    }

    /** Fetches {@code url} as a bitmap for the callback. */
    public void fetchBitmap(final String url, RequestOptions options) {
        if (callback == null) return;
        callback.onLoadStarted();
        // Loaded with the application context, so the request is not tied to any screen's
        // lifecycle; the result goes to a CustomTarget rather than to a view.
        Glide.with(ApplicationController.getInstance()).asBitmap().load(url).apply(options)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                                boolean isFirstResource) {
                        callback.onLoadFailed(url, e);
                        // Returning true tells Glide the failure is handled, so it goes no
                        // further; the callback has already been told, with the URL.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // False lets Glide pass the bitmap on to the target below, which is where
                        // the callback receives it.
                        return false;
                    }
                })
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        callback.onBitmapLoaded(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // the bitmap was handed on; nothing here holds it
                    }
                });
    }
}
