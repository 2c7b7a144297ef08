/*
 * Connects ListDataPackagesActivity's fields and click handlers to views found under a source
 * view, and undoes that in unbind. The constructor looks up each field by id, with the
 * Utils.findRequired calls throwing when a view is missing or of the wrong type, and wires the
 * retry and back buttons to the activity's handlers through debouncing click listeners. unbind
 * nulls the fields and removes both listeners, and can run only once.
 */
package com.jalrolix.mocha.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class ListDataPackagesActivity_ViewBinding implements Unbinder {
    private ListDataPackagesActivity target;

    /**
     * The two clicked views are kept so unbind can detach their listeners after the activity
     * fields are cleared.
     */
    private View retryButtonView;
    private View backButtonView;

    @UiThread
    public ListDataPackagesActivity_ViewBinding(final ListDataPackagesActivity target, View source) {
        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.progressEmpty = Utils.findRequiredView(source, R.id.empty_progress, "field 'progressEmpty'");
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'tvEmpty'", TextView.class);
        target.tvEmptyRetry1 = Utils.findRequiredViewAsType(source, R.id.empty_retry_text1, "field 'tvEmptyRetry1'", TextView.class);
        target.tvEmptyRetry2 = Utils.findRequiredViewAsType(source, R.id.empty_retry_text2, "field 'tvEmptyRetry2'", TextView.class);
        // One lookup serves both the btnEmptyRetry field and the onRestryClick listener, so the
        // same view is cast to ImageView and also kept in retryButtonView.
        view = Utils.findRequiredView(source, R.id.empty_retry_button, "field 'btnEmptyRetry' and method 'onRestryClick'");
        target.btnEmptyRetry = Utils.castView(view, R.id.empty_retry_button, "field 'btnEmptyRetry'", ImageView.class);
        retryButtonView = view;
        // DebouncingOnClickListener ignores a click that arrives too soon after one it handled, so
        // a quick double tap does not start two loads.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRestryClick();
            }
        });
        target.viewEmpty = Utils.findRequiredView(source, R.id.empty_layout, "field 'viewEmpty'");
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_back, "method 'onBackClick'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBackClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ListDataPackagesActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.progressEmpty = null;
        target.tvEmpty = null;
        target.tvEmptyRetry1 = null;
        target.tvEmptyRetry2 = null;
        target.btnEmptyRetry = null;
        target.viewEmpty = null;
        target.tvTitle = null;

        retryButtonView.setOnClickListener(null);
        retryButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
