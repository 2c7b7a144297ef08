/*
 * Fills the fragment's annotated view fields by looking up each id in the source view, and sets
 * them all back to null on unbind.
 */
package com.jalrolix.mocha.v5.home.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.widget.LoadingView;

public class TabVideoFragmentV2_ViewBinding implements Unbinder {
    private TabVideoFragmentV2 target;

    @UiThread
    public TabVideoFragmentV2_ViewBinding(TabVideoFragmentV2 target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is absent or the view has a different class; the
        // field description goes into that error message.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view_tab, "field 'loadingView'", LoadingView.class);
        // These fields are declared as plain View, so the lookup needs no cast.
        target.viewActionBar = Utils.findRequiredView(source, R.id.layout_action_bar, "field 'viewActionBar'");
        target.btnBack = Utils.findRequiredView(source, R.id.iv_back, "field 'btnBack'");
        target.tvTabName = Utils.findRequiredView(source, R.id.tv_tab_name, "field 'tvTabName'");
        target.btnSearch = Utils.findRequiredView(source, R.id.iv_search, "field 'btnSearch'");
        target.btnMore = Utils.findRequiredView(source, R.id.iv_more, "field 'btnMore'");
    }

    @Override
    @CallSuper
    public void unbind() {
        TabVideoFragmentV2 target = this.target;
        // unbind works only once; a second call throws because target was already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding drops its own reference first, and then each field, so neither keeps the
        // destroyed views alive.
        this.target = null;
        target.tabLayout = null;
        target.appBarLayout = null;
        target.viewPager = null;
        target.coordinatorLayout = null;
        target.loadingView = null;
        target.viewActionBar = null;
        target.btnBack = null;
        target.tvTabName = null;
        target.btnSearch = null;
        target.btnMore = null;
    }
}
