/*
 * Connects a VideoDetailHolder to the views of its row and releases them again. The constructor
 * looks up the root and more-button views as required, so a layout missing either fails at bind
 * time, while every other field is looked up as optional and may become null. Both required views
 * get debounced click listeners that call the holder's handlers. unbind undoes all of this and may
 * run only once per binding.
 */
package com.jalrolix.mocha.module.search.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class VideoDetailHolder_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null marks the binding as already released.
     */
    private VideoDetailHolder target;
    /**
     * Kept only so unbind can detach the listeners.
     */
    private View viewLayoutRoot;
    private View viewIvMore;

    @UiThread
    public VideoDetailHolder_ViewBinding(final VideoDetailHolder target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method in the error thrown when the view is
        // missing.
        view = Utils.findRequiredView(source, R.id.layout_root, "field 'viewRoot' and method 'onClickItem'");
        target.viewRoot = view;
        viewLayoutRoot = view;
        // DebouncingOnClickListener drops rapid repeat clicks before doClick runs, so a burst of
        // taps calls onClickItem once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickItem();
            }
        });
        // Optional lookups yield null when the layout has no view with that id.
        target.ivCover = Utils.findOptionalViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
        target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvDescription = Utils.findOptionalViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
        target.tvViewAll = Utils.findOptionalViewAsType(source, R.id.tv_view_all, "field 'tvViewAll'", TextView.class);
        target.tvChannel = Utils.findOptionalViewAsType(source, R.id.tv_channel, "field 'tvChannel'", TextView.class);
        target.tvDuration = Utils.findOptionalViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
        target.tvView = Utils.findOptionalViewAsType(source, R.id.tv_view, "field 'tvView'", TextView.class);
        target.tvCreateDate = Utils.findOptionalViewAsType(source, R.id.tv_created_date, "field 'tvCreateDate'", TextView.class);
        target.cvDuration = Utils.findOptionalViewAsType(source, R.id.cv_duration, "field 'cvDuration'", CardView.class);
        View view1;
        // iv_more has no field; it is looked up only to attach the listener.
        view1 = Utils.findRequiredView(source, R.id.iv_more, "method 'onClickItemMore'");
        viewIvMore = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickItemMore();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoDetailHolder target = this.target;
        // A second call fails here instead of clearing state that is already gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewRoot = null;
        target.ivCover = null;
        target.tvTitle = null;
        target.tvDescription = null;
        target.tvViewAll = null;
        target.tvChannel = null;
        target.tvDuration = null;
        target.tvView = null;
        target.tvCreateDate = null;
        target.cvDuration = null;

        // Removing the listeners drops their references to the holder.
        viewLayoutRoot.setOnClickListener(null);
        viewLayoutRoot = null;
        viewIvMore.setOnClickListener(null);
        viewIvMore = null;
    }
}
