/*
 * Glide target that sizes the fragment's cover image from a decoded bitmap. It writes straight
 * into the fragment's package-private coverImage field, so that view must already be bound when
 * the load finishes.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class BitmapImageTarget extends CustomTarget<Bitmap> {
    final SCPackageDetailFragment2 fragment;

    BitmapImageTarget(SCPackageDetailFragment2 fragment) {
        this.fragment = fragment;
    }

    // Sizes the cover image so it keeps the bitmap's aspect ratio.
    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        float bmWidth = 1.0F * (float)resource.getWidth();
        float bmHeight = 1.0F * (float)resource.getHeight();
        this.fragment.coverImage.requestLayout();
        // Example: a 1200x600 bitmap in a view 360 pixels wide gives 600 * 360 / 1200 = 180 pixels
        // of height. A view that has not been measured yet has width 0 and gets height 0.
        this.fragment.coverImage.getLayoutParams().height = (int)(bmHeight * (float)this.fragment.coverImage.getWidth() / bmWidth);
        this.fragment.coverImage.setImageBitmap(resource);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable
    placeholder) {

    }
}
