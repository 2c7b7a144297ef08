/*
 * RecyclerView holder that caches child-view lookups by id and offers chainable setters for text,
 * HTML, images, visibility and click listeners. Each setter goes through findView and does nothing
 * when the id is absent or the view has the wrong type, then returns the holder so calls can be
 * chained.
 */
package com.jalrolix.mocha.module.keeng.base;

import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashSet;

public class KeengViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    private final SparseArray<View> views;

    public KeengViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
        new LinkedHashSet<>();
        new LinkedHashSet<>();
        this.rootView = itemView;
    }

    public KeengViewHolder setHtmlText(int viewId, String value) {
        if (findView(viewId) instanceof TextView) {
            // A null value leaves the previous text in place.
            if (value != null)
                ((TextView) findView(viewId)).setText(Html.fromHtml(value));
        }
        return KeengViewHolder.this;
    }


    public KeengViewHolder setTextRes(int viewId,@StringRes int value) {
        if (findView(viewId) instanceof TextView){
            ((TextView) findView(viewId)).setText(value);
        }
        return KeengViewHolder.this;
    }

    public View getRootView () {
        return rootView;
    }

    public KeengViewHolder setImageRes(int viewId,@DrawableRes int value) {
        if (findView(viewId) instanceof ImageView){
            ((ImageView) findView(viewId)).setImageResource(value);
        }
        return KeengViewHolder.this;
    }

    public KeengViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        if (view != null){
            // false maps to GONE, so a hidden view also gives up its layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return KeengViewHolder.this;
    }

    public KeengViewHolder setOnClick(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        if (view != null){
            view.setOnClickListener(listener);
        }
        return KeengViewHolder.this;
    }

    /**
     * Finds a view by id, caching the result of the lookup.
     */
    public <T extends View> T findView(int viewId) {
        // put also stores a null result, but get then returns null again, so an absent id is
        // searched on every call.
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong T fails with ClassCastException at the caller.
        return (T) view;
    }
}
