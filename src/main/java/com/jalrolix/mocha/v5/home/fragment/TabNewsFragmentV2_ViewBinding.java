/*
 * Looks up the news tab's TabLayout and ViewPager in the given root view and stores them in the
 * fragment's fields. unbind later clears those fields and this binder's own reference, so it can
 * run only once.
 */
package com.jalrolix.mocha.v5.home.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;

/**
 * Binds the news tab's tab strip and pager.
 */
public class TabNewsFragmentV2_ViewBinding implements Unbinder {
    private TabNewsFragmentV2 target;

    @UiThread
    public TabNewsFragmentV2_ViewBinding(TabNewsFragmentV2 target, View source) {
        this.target = target;
        // findRequiredViewAsType fails if the id is absent or the view has another type; the
        // quoted field name goes into that error message.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TabNewsFragmentV2 target = this.target;
        // A second unbind finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tabLayout = null;
        target.viewPager = null;
    }
}
