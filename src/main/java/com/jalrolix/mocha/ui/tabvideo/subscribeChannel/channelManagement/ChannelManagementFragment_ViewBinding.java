/*
 * Looks up the fragment's four views in the inflated root, stores them in the fragment's fields,
 * and wires the back icon to onViewClicked. findRequiredView and findRequiredViewAsType throw if a
 * required id is missing from the layout, so the layout and these ids must stay in step. unbind
 * reverses all of this once, so the fragment holds no references to a destroyed view tree.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class ChannelManagementFragment_ViewBinding implements Unbinder {
    private ChannelManagementFragment target;

    private View viewIvBack;

    @UiThread
    public ChannelManagementFragment_ViewBinding(final ChannelManagementFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        viewIvBack = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so one burst of taps calls
        // onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.tvChannel = Utils.findRequiredViewAsType(source, R.id.tv_channels_title, "field 'tvChannel'", TextView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChannelManagementFragment target = this.target;
        // A second unbind throws, because target was set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.recyclerView = null;
        target.tvChannel = null;
        target.swipeRefreshLayout = null;

        // Removing the listener drops the anonymous class that holds target, so the view no longer
        // refers to the fragment.
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;

    }
}
