/*
 * Assigns and clears the view fields of a BoxContentHolder. The constructor finds five views by id
 * in the row view using optional lookups, so any id missing from the layout leaves that field
 * null. unbind sets all five to null and throws if it is called a second time.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.vtm.adslib.template.TemplateView;

public class BoxContentHolder_ViewBinding implements Unbinder {
    private BoxContentHolder target;

    /**
     * layout_ads_native is looked up under the adContainer id and must be a TemplateView. If a
     * view with that id has another type, the lookup throws.
     */
    @UiThread
    public BoxContentHolder_ViewBinding(BoxContentHolder target, View view) {
        this.target = target;

        target.tvTitle = Utils.findOptionalViewAsType(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.recyclerView = Utils.findOptionalViewAsType(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.btnMore = Utils.findOptionalViewAsType(view, R.id.button_more, "field 'btnMore'", TextView.class);
        target.layout_ads = Utils.findOptionalViewAsType(view, R.id.layout_ads, "field 'layout_ads'", FrameLayout.class);
        target.layout_ads_native = Utils.findOptionalViewAsType(view, R.id.adContainer, "field 'layout_ads_native'", TemplateView.class);
    }

    /**
     * target is cleared first, so a repeated unbind is caught by the null check.
     */
    @Override
    @CallSuper
    public void unbind() {
        BoxContentHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.recyclerView = null;
        target.btnMore = null;
        target.layout_ads = null;
        target.layout_ads_native = null;
    }
}
