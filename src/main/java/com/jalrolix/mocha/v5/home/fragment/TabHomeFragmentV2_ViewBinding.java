/*
 * ButterKnife view binding for the home tab. ButterKnife.bind creates it with the fragment and its
 * inflated view, and the constructor assigns each view to a package-visible field of the fragment.
 * Required lookups throw an IllegalStateException, naming the field, when the id is absent.
 * Optional lookups leave null, so code using ivNotify, btnMenu or tvHintSearch must check for
 * null. unbind clears every field, and a second unbind throws.
 */
package com.jalrolix.mocha.v5.home.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.module.keeng.widget.LoadingView;
import com.natcom.superapp.R;

/**
 * Binds the home tab's views. The notify and menu icons and the search hint are optional.
 */
public class TabHomeFragmentV2_ViewBinding implements Unbinder {
    private TabHomeFragmentV2 target;

    @UiThread
    public TabHomeFragmentV2_ViewBinding(TabHomeFragmentV2 target, View source) {
        this.target = target;
        // Kept as a plain View, so there is no type check, only a presence check.
        target.viewSearch = Utils.findRequiredView(source, R.id.layout_search_view, "field 'viewSearch'");
        // Null when the layout has no such id; the same holds for the next two lookups.
        target.ivNotify = Utils.findOptionalViewAsType(source, R.id.iv_notify, "field 'ivNotify'", AppCompatImageView.class);
        target.btnMenu = Utils.findOptionalViewAsType(source, R.id.iv_menu, "field 'btnMenu'", AppCompatImageView.class);
        target.tvHintSearch = Utils.findOptionalViewAsType(source, R.id.tv_hint_search, "field 'tvHintSearch'", TextView.class);
        // The quoted string names the field in the exception message when the view is missing or
        // has another type.
        target.ivProfileAvatar = Utils.findRequiredViewAsType(source, R.id.iv_profile_avatar, "field 'ivProfileAvatar'", AppCompatImageView.class);
        target.tvContactAvatar = Utils.findRequiredViewAsType(source, R.id.tv_contact_avatar, "field 'tvContactAvatar'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TabHomeFragmentV2 target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so any later unbind call reaches the throw above.
        this.target = null;
        target.viewSearch = null;
        target.ivNotify = null;
        target.btnMenu = null;
        target.tvHintSearch = null;
        target.ivProfileAvatar = null;
        target.tvContactAvatar = null;
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.loadingView = null;
    }
}
