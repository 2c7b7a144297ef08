/*
 * Assigns the recyclerView field of a HorizontalContentHolder with an optional lookup, so the
 * field stays null if the layout lacks that id. unbind clears the field and throws
 * IllegalStateException if it is called a second time.
 */
package com.jalrolix.mocha.module.tab_home.holder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class HorizontalContentHolder_ViewBinding implements Unbinder {
    private HorizontalContentHolder target;

    @UiThread
    public HorizontalContentHolder_ViewBinding(HorizontalContentHolder target, View view) {
        this.target = target;

        target.recyclerView = Utils.findOptionalViewAsType(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HorizontalContentHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
