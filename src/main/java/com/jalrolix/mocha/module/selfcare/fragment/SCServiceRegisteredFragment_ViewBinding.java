/*
 * Binds SCServiceRegisteredFragment's recyclerView and loadingView with ButterKnife's required
 * lookups, which throw if an id is missing or the view has a different type. unbind sets both
 * fields back to null, and it can succeed only once because it clears target.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;

public class SCServiceRegisteredFragment_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and the first unbind.
     */
    private SCServiceRegisteredFragment target;

    @UiThread
    public SCServiceRegisteredFragment_ViewBinding(SCServiceRegisteredFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingViewSC.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SCServiceRegisteredFragment target = this.target;
        // A repeated unbind throws here instead of touching the fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.loadingView = null;
    }
}
