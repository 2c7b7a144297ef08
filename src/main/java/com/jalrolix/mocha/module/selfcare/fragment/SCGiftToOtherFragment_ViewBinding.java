/*
 * Connects the views of the gift screen's layout to SCGiftToOtherFragment's fields and routes
 * three clicks to its onClick. The constructor looks up each view by id, casts it and assigns it
 * to the target. For the back, contact and confirm buttons it also keeps the view and attaches a
 * click listener. unbind undoes both: it nulls the target's fields, detaches the listeners and
 * drops its own references, and it can run only once.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;

public class SCGiftToOtherFragment_ViewBinding implements Unbinder {
    private SCGiftToOtherFragment target;

    /**
     * The three clickable views are kept so that unbind can remove their listeners after the
     * target's fields have been cleared.
     */
    private View btnBackView;

    private View btnContactView;

    private View btnConfirmView;

    /**
     * Runs on the UI thread when the fragment calls ButterKnife.bind. Every lookup here is
     * required, so a layout missing any of these ids fails at bind time, with the description
     * string in the message.
     */
    @UiThread
    public SCGiftToOtherFragment_ViewBinding(final SCGiftToOtherFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClick'");
        target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", AppCompatImageView.class);
        btnBackView = view;
        // DebouncingOnClickListener drops clicks that follow closely after another, so a quick
        // double tap triggers onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", AppCompatTextView.class);
        target.layoutBack = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'layoutBack'", RelativeLayout.class);
        target.txtPhoneNumberTitle = Utils.findRequiredViewAsType(source, R.id.txt_phone_number_title, "field 'txtPhoneNumberTitle'", AppCompatTextView.class);
        target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'edtPhone'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_contact, "field 'btnContact' and method 'onClick'");
        target.btnContact = Utils.castView(view, R.id.btn_contact, "field 'btnContact'", ImageView.class);
        btnContactView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.viewPhone = Utils.findRequiredViewAsType(source, R.id.view_phone, "field 'viewPhone'", LinearLayout.class);
        // linePhone is a plain View, so it needs no cast.
        target.linePhone = Utils.findRequiredView(source, R.id.line_phone, "field 'linePhone'");
        target.txtListGiftTitle = Utils.findRequiredViewAsType(source, R.id.txt_list_gift_title, "field 'txtListGiftTitle'", AppCompatTextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClick'");
        target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", AppCompatTextView.class);
        btnConfirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingViewSC.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SCGiftToOtherFragment target = this.target;
        // A second unbind throws, so the fragment must call unbind exactly once, which it does in
        // onDestroy.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind call fail the check above.
        this.target = null;

        target.btnBack = null;
        target.tvTitle = null;
        target.layoutBack = null;
        target.txtPhoneNumberTitle = null;
        target.edtPhone = null;
        target.btnContact = null;
        target.viewPhone = null;
        target.linePhone = null;
        target.txtListGiftTitle = null;
        target.recyclerView = null;
        target.btnConfirm = null;
        target.refresh = null;
        target.loadingView = null;

        // Listeners are removed through the kept views, not the target's fields, because those
        // fields were just set to null.
        btnBackView.setOnClickListener(null);
        btnBackView = null;
        btnContactView.setOnClickListener(null);
        btnContactView = null;
        btnConfirmView.setOnClickListener(null);
        btnConfirmView = null;
    }
}
