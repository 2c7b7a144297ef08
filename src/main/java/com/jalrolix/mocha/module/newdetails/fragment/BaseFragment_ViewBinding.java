/*
 * Looks up the optional refresh view when a BaseFragment's view is bound and clears it on unbind;
 * a binding can be released only once.
 */
package com.jalrolix.mocha.module.newdetails.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

/**
 * Binds BaseFragment's optional pull-to-refresh view; the screens' own bindings extend it.
 */
public class BaseFragment_ViewBinding implements Unbinder {
    private BaseFragment target;

    @UiThread
    public BaseFragment_ViewBinding(BaseFragment target, View source) {
        this.target = target;
        // Optional lookup: a layout without layout_refresh leaves the field null, which
        // hideRefresh allows.
        target.layout_refresh = Utils.findOptionalViewAsType(source, R.id.layout_refresh, "field 'layout_refresh'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseFragment target = this.target;
        // A second unbind throws, since the first already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.layout_refresh = null;
    }
}
