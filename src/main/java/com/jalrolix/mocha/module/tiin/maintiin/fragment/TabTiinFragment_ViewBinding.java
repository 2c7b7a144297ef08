/*
 * Connects the views of the Tiin tab layout to TabTiinFragment. The constructor finds the back
 * button, title, header and view stub in the inflated source view, assigns them to the fragment's
 * fields, and attaches click listeners that call the fragment's back, search and config handlers.
 * unbind reverses this by clearing the fields and listeners, and it may run only once per binding.
 * The parent binding's constructor runs before this work and its unbind runs after it.
 */
package com.jalrolix.mocha.module.tiin.maintiin.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment_ViewBinding;

public class TabTiinFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Non-null until unbind; a second unbind finds it null and throws.
     */
    private TabTiinFragment target;

    /**
     * Clickable views are kept only so that unbind can detach their listeners.
     */
    private View searchView;
    private View configView;

    private View ivBackView;
    @UiThread
    public TabTiinFragment_ViewBinding(final TabTiinFragment target, View source) {
        super(target, source);
        this.target = target;

        View view;
        // Throws if the id is missing from the layout, using the description to name the field and
        // method in the message.
        view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // The debounced listener drops further clicks until the main loop re-enables it, so a
        // double tap calls the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.tvTabName = Utils.findRequiredViewAsType(source, R.id.tv_tab_name, "field 'tvTabName'", TextView.class);
        target.headerController = Utils.findRequiredViewAsType(source, R.id.headerController, "field 'headerController'", RelativeLayout.class);
        target.vStub = Utils.findRequiredViewAsType(source, R.id.vStub, "field 'vStub'", ViewStub.class);

        searchView = Utils.findRequiredView(source, R.id.iv_search, "method 'onClickSearch'");
        searchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSearch();
            }
        });

        configView = Utils.findRequiredView(source, R.id.btnConfig, "method 'onClickConfig'");
        configView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickConfig();
            }
        });
    }

    @Override
    public void unbind() {
        TabTiinFragment target = this.target;
        // A binding is single-use: the target is nulled so that a repeated unbind is detected
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTabName = null;
        target.headerController = null;
        target.vStub = null;

        // Detaching the listeners drops their references to the fragment, so the views no longer
        // call into it after unbinding.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        searchView.setOnClickListener(null);
        searchView = null;
        configView.setOnClickListener(null);
        configView = null;
        super.unbind();
    }
}
