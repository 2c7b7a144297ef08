/*
 * Wires seven views of the fragment's layout into its package-visible fields and clears them
 * again. The constructor must run on the UI thread after the layout exists, and each lookup fails
 * at once if its id is missing or the view has another type. unbind nulls the same seven fields,
 * so after it runs the fragment's fields no longer reference the views.
 */
package com.jalrolix.mocha.fragment.musickeeng;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;

/**
 * ButterKnife binding for TabStrangerFragment. Views are looked up once in the constructor and
 * cleared in unbind; the fragment sets its own click listeners in initViews.
 */
public class TabStrangerFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment. It is set in the constructor and nulled by unbind, and that null is how
     * a second unbind is detected.
     */
    private TabStrangerFragment target;

    @UiThread
    public TabStrangerFragment_ViewBinding(TabStrangerFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if source has no view with the id or the view is not of
        // the given class; the quoted text names the field in that error.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.tvTabTitle = Utils.findRequiredViewAsType(source, R.id.tv_tab_name, "field 'tvTabTitle'", AppCompatTextView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        // The back icon is bound under the toolbar id icBackToolbar, so the field name and the
        // layout id differ here.
        target.icBack = Utils.findRequiredViewAsType(source, R.id.icBackToolbar, "field 'icBack'", AppCompatImageView.class);
        target.ivPhoneStranger = Utils.findRequiredViewAsType(source, R.id.ivPhoneStranger, "field 'ivPhoneStranger'", AppCompatImageView.class);
        target.ivAddFriend = Utils.findRequiredViewAsType(source, R.id.ivAddFriend, "field 'ivAddFriend'", AppCompatImageView.class);
        target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'ivMore'", AppCompatImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TabStrangerFragment target = this.target;
        // unbind is allowed only once. A second call throws because target is already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before the fields, so any later unbind hits the guard above.
        this.target = null;

        target.tabLayout = null;
        target.tvTabTitle = null;
        target.viewPager = null;
        target.icBack = null;
        target.ivPhoneStranger = null;
        target.ivAddFriend = null;
        target.ivMore = null;
    }
}
