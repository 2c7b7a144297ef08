/*
 * Connects SCServiceFragment's five view fields to views in an inflated layout and later releases
 * them. The constructor looks up each id in the source view with ButterKnife's
 * Utils.findRequiredViewAsType, which throws if an id is missing or the view is not of the stated
 * class, so the layout must contain all five views. unbind sets the same fields back to null and
 * may be called only once.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;

public class SCServiceFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and held only until unbind, which nulls it to mark the binding as
     * cleared.
     */
    private SCServiceFragment target;

    @UiThread
    public SCServiceFragment_ViewBinding(SCServiceFragment target, View source) {
        this.target = target;

        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", AppCompatImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", AppCompatTextView.class);
        target.layoutBack = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'layoutBack'", RelativeLayout.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SCServiceFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.tvTitle = null;
        target.layoutBack = null;
        target.tabLayout = null;
        target.viewPager = null;
    }
}
