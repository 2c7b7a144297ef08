/*
 * Looks up the movie tab's three views in the inflated layout and stores them on the fragment's
 * fields. unbind clears those fields and this binding's link to the fragment, and can run only
 * once.
 */
package com.jalrolix.mocha.v5.home.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.v5.widget.LoadingViewV5;
import com.natcom.superapp.R;

/**
 * Binds the movie tab's tab strip, pager and loading view.
 */
public class TabMovieFragmentV2_ViewBinding implements Unbinder {
    private TabMovieFragmentV2 target;

    @UiThread
    public TabMovieFragmentV2_ViewBinding(TabMovieFragmentV2 target, View source) {
        this.target = target;
        // A missing id or a view of another class throws at once, with the field named in the
        // message.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view_tab, "field 'loadingView'", LoadingViewV5.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TabMovieFragmentV2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a second unbind fails at the check above.
        this.target = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.loadingView = null;
    }
}
