/*
 * Assigns and clears the three view fields of a FeatureDetailHolder. Unlike the optional lookups
 * in the other bindings in this package, these are required: a missing id throws instead of
 * leaving a null field.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class FeatureDetailHolder_ViewBinding implements Unbinder {
    private FeatureDetailHolder target;

    /**
     * viewFeature01 is found as a plain View, so layout_line_01 may be any view type. The other
     * two lookups also check the type.
     */
    @UiThread
    public FeatureDetailHolder_ViewBinding(FeatureDetailHolder target, View source) {
        this.target = target;

        target.ivCover01 = Utils.findRequiredViewAsType(source, R.id.iv_cover_01, "field 'ivCover01'", ImageView.class);
        target.tvTitle01 = Utils.findRequiredViewAsType(source, R.id.tv_title_01, "field 'tvTitle01'", TextView.class);
        target.viewFeature01 = Utils.findRequiredView(source, R.id.layout_line_01, "field 'viewFeature01'");
    }

    /**
     * A second call throws, because target is already null.
     */
    @Override
    @CallSuper
    public void unbind() {
        FeatureDetailHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCover01 = null;
        target.tvTitle01 = null;
        target.viewFeature01 = null;
    }
}
