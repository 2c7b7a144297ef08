/*
 * Connects SCIShareFragment's bound fields and its onClick method to the views of an inflated
 * layout. The constructor finds each required view by id, casts it to the field's type and stores
 * it on the fragment. The seven clickable views also get a debouncing listener that forwards to
 * target.onClick, and they are kept in private fields. unbind reverses this: it nulls every view
 * field on the fragment, detaches the seven listeners and clears target, so a second call throws.
 * The fragment's async callbacks rely on btnSubmit being nulled to know the view is gone.
 */
package com.jalrolix.mocha.module.selfcare.fragment.loyalty;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;

public class SCIShareFragment_ViewBinding implements Unbinder {
    /**
     * Non-null exactly while bindings are live; unbind uses it as the guard against clearing
     * twice.
     */
    private SCIShareFragment target;

    /**
     * Kept separately so unbind can remove click listeners after it has already nulled the
     * matching fragment fields.
     */
    private View viewBtnBack;
    private View viewTxt20;
    private View viewTxt50;
    private View viewTxt100;
    private View viewTxt500;
    private View viewBtnContact;
    private View viewBtnSubmit;

    @UiThread
    public SCIShareFragment_ViewBinding(final SCIShareFragment target, View view) {
        this.target = target;

        View view1;
        // Throws if the layout has no view with this id, using the description in the message;
        // castView then checks the type the same way.
        view1 = Utils.findRequiredView(view, R.id.btnBack, "field 'btnBack' and method 'onClick'");
        target.btnBack = Utils.castView(view1, R.id.btnBack, "field 'btnBack'", AppCompatImageView.class);
        viewBtnBack = view1;
        // The debouncing listener ignores rapid repeat clicks, so a double tap does not run the
        // fragment's onClick twice.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views without a click handler are found and cast in one call, with the same failure
        // rules.
        target.tvTitle = Utils.findRequiredViewAsType(view, R.id.tvTitle, "field 'tvTitle'", AppCompatTextView.class);
        target.layoutBack = Utils.findRequiredViewAsType(view, R.id.layout_back, "field 'layoutBack'", RelativeLayout.class);
        target.imvBanner = Utils.findRequiredViewAsType(view, R.id.imvBanner, "field 'imvBanner'", RoundedImageView.class);
        target.viewBanner = Utils.findRequiredViewAsType(view, R.id.view_banner, "field 'viewBanner'", RelativeLayout.class);
        target.tvSelectTitle = Utils.findRequiredViewAsType(view, R.id.tvSelectTitle, "field 'tvSelectTitle'", AppCompatTextView.class);
        // Same pattern as btnBack: each preset chip routes to the shared onClick, which switches
        // on the view id.
        view1 = Utils.findRequiredView(view, R.id.txt_20, "field 'txt20' and method 'onClick'");
        target.txt20 = Utils.castView(view1, R.id.txt_20, "field 'txt20'", AppCompatTextView.class);
        viewTxt20 = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view1 = Utils.findRequiredView(view, R.id.txt_50, "field 'txt50' and method 'onClick'");
        target.txt50 = Utils.castView(view1, R.id.txt_50, "field 'txt50'", AppCompatTextView.class);
        viewTxt50 = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view1 = Utils.findRequiredView(view, R.id.txt_100, "field 'txt100' and method 'onClick'");
        target.txt100 = Utils.castView(view1, R.id.txt_100, "field 'txt100'", AppCompatTextView.class);
        viewTxt100 = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view1 = Utils.findRequiredView(view, R.id.txt_500, "field 'txt500' and method 'onClick'");
        target.txt500 = Utils.castView(view1, R.id.txt_500, "field 'txt500'", AppCompatTextView.class);
        viewTxt500 = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.layoutSelect = Utils.findRequiredViewAsType(view, R.id.layout_select, "field 'layoutSelect'", LinearLayout.class);
        target.edtValue = Utils.findRequiredViewAsType(view, R.id.edt_value, "field 'edtValue'", EditText.class);
        target.tvPhoneTitle = Utils.findRequiredViewAsType(view, R.id.tvPhoneTitle, "field 'tvPhoneTitle'", AppCompatTextView.class);
        target.edtPhone = Utils.findRequiredViewAsType(view, R.id.edt_phone, "field 'edtPhone'", EditText.class);
        view1 = Utils.findRequiredView(view, R.id.btn_contact, "field 'btnContact' and method 'onClick'");
        target.btnContact = Utils.castView(view1, R.id.btn_contact, "field 'btnContact'", ImageView.class);
        viewBtnContact = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.viewPhone = Utils.findRequiredViewAsType(view, R.id.view_phone, "field 'viewPhone'", LinearLayout.class);
        target.txtPhoneError = Utils.findRequiredViewAsType(view, R.id.txt_phone_error, "field 'txtPhoneError'", AppCompatTextView.class);
        target.tvDescription = Utils.findRequiredViewAsType(view, R.id.tvDescription, "field 'tvDescription'", AppCompatTextView.class);
        target.nestedScrollview = Utils.findRequiredViewAsType(view, R.id.nested_scrollview, "field 'nestedScrollview'", NestedScrollView.class);
        // Submit is bound last; its listener only opens the confirmation dialog in the fragment.
        view1 = Utils.findRequiredView(view, R.id.btnSubmit, "field 'btnSubmit' and method 'onClick'");
        target.btnSubmit = Utils.castView(view1, R.id.btnSubmit, "field 'btnSubmit'", AppCompatTextView.class);
        viewBtnSubmit = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Reads target into a local and clears the field first, so a second unbind throws
     * IllegalStateException instead of acting on half-cleared state.
     */
    @Override
    @CallSuper
    public void unbind() {
        SCIShareFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, btnSubmit == null is what the fragment's callbacks test before touching
        // views.
        target.btnBack = null;
        target.tvTitle = null;
        target.layoutBack = null;
        target.imvBanner = null;
        target.viewBanner = null;
        target.tvSelectTitle = null;
        target.txt20 = null;
        target.txt50 = null;
        target.txt100 = null;
        target.txt500 = null;
        target.layoutSelect = null;
        target.edtValue = null;
        target.tvPhoneTitle = null;
        target.edtPhone = null;
        target.btnContact = null;
        target.viewPhone = null;
        target.txtPhoneError = null;
        target.tvDescription = null;
        target.nestedScrollview = null;
        target.btnSubmit = null;

        // Removing the listeners drops the views' references back to the fragment through
        // target.onClick; each stored view field is then cleared.
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewTxt20.setOnClickListener(null);
        viewTxt20 = null;
        viewTxt50.setOnClickListener(null);
        viewTxt50 = null;
        viewTxt100.setOnClickListener(null);
        viewTxt100 = null;
        viewTxt500.setOnClickListener(null);
        viewTxt500 = null;
        viewBtnContact.setOnClickListener(null);
        viewBtnContact = null;
        viewBtnSubmit.setOnClickListener(null);
        viewBtnSubmit = null;
    }
}
