/*
 * Binds ListImageProfileActivity's three view fields by id from a source view, and clears them
 * again on unbind. Each lookup must find a view of the given type, or the constructor throws. The
 * activity calls unbind from onDestroy. Once the stored target is cleared, a second unbind throws
 * IllegalStateException.
 */
package com.jalrolix.mocha.v5;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class ListImageProfileActivity_ViewBinding implements Unbinder {
    private ListImageProfileActivity activity;

    @UiThread
    public ListImageProfileActivity_ViewBinding(ListImageProfileActivity target, View source) {
        this.activity = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, naming
        // the field in its message.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewListImage, "field 'recyclerView'", RecyclerView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source,R.id.txtTitleToolbar,"field 'tvTitle'",AppCompatTextView.class);
        target.icBack = Utils.findRequiredViewAsType(source,R.id.icBackToolbar,"field 'icBack'",AppCompatImageView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        ListImageProfileActivity target = activity;
        // The target is set to null on the first unbind, so any repeat call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        activity = null;
        target.recyclerView = null;
        target.tvTitle = null;
        target.icBack = null;
    }
}
