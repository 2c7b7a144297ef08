/*
 * Binds SecurityActivity's title, divider line and back button, and unbinds them once. All three
 * views are required, so a layout lacking any of them fails at bind time. The back button's
 * debounced listener calls onBackClick.
 */
package com.jalrolix.mocha.module.security.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class SecurityActivity_ViewBinding implements Unbinder {
    private SecurityActivity target;

    private View backButton;

    @UiThread
    public SecurityActivity_ViewBinding(SecurityActivity target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
        backButton = Utils.findRequiredView(source, R.id.button_back, "method 'onBackClick'");
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBackClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SecurityActivity target = this.target;
        // After the first unbind target is null, so repeat calls fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.line = null;

        // Detaching the listener releases its reference to the activity.
        backButton.setOnClickListener(null);
        backButton = null;
    }
}
