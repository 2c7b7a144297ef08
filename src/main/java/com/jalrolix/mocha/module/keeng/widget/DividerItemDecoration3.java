/*
 * Draws a divider between the rows of a vertical RecyclerView list using a drawable resource.
 */
package com.jalrolix.mocha.module.keeng.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * A vertical list divider drawn with the given drawable.
 */
public class DividerItemDecoration3 extends DividerItemDecoration {

    public DividerItemDecoration3(Context context, @DrawableRes int drawableRes) {
        super(context, VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // If the resource cannot be loaded, the decoration keeps DividerItemDecoration's default
        // divider.
        if (drawable != null) setDrawable(drawable);
    }
}
