/*
 * Butter Knife binding for CategoryDetailFragment: the constructor looks up the three annotated
 * views in the given root view and assigns them to the fragment's fields, and unbind sets those
 * fields back to null.
 */
package com.jalrolix.mocha.module.movie.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.v5.widget.LoadingViewV5;

public class CategoryDetailFragment_ViewBinding implements Unbinder {
    private CategoryDetailFragment target;

    @UiThread
    public CategoryDetailFragment_ViewBinding(CategoryDetailFragment target, View source) {
        this.target = target;

        // Throws if an id is missing or the view has the wrong type, and names the quoted field in
        // that error.
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingViewV5.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CategoryDetailFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.loadingView = null;
    }
}
