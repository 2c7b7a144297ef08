/*
 * Wires the fragment's @BindView fields to views in an inflated layout. The constructor looks up
 * each id in the source view, casts it to the declared type and assigns it to the fragment's
 * package-visible field; ButterKnife's findRequiredViewAsType throws if an id is missing or has
 * the wrong type. unbind clears the stored target before nulling every field, so the fragment
 * stops referencing its views. A second call finds no target and throws.
 */
package com.jalrolix.mocha.module.u_point.child;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;

public class ChildUpointFragment_ViewBinding implements Unbinder {
    private ChildUpointFragment target;

    @UiThread
    public ChildUpointFragment_ViewBinding(ChildUpointFragment target, View source) {
        this.target = target;

        // The quoted field name appears in the exception message if this view cannot be found or
        // cast.
        target.tvYourUpointAmount = Utils.findRequiredViewAsType(source, R.id.tv_your_upoint_amount, "field 'tvYourUpointAmount'", AppCompatTextView.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", RoundedImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", AppCompatTextView.class);
        target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'tvPhoneNumber'", AppCompatTextView.class);
        target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", AppCompatTextView.class);
        target.tvUserUpoint = Utils.findRequiredViewAsType(source, R.id.tv_user_upoint, "field 'tvUserUpoint'", AppCompatTextView.class);
        target.edtAmount = Utils.findRequiredViewAsType(source, R.id.edt_amount, "field 'edtAmount'", AppCompatEditText.class);
        target.edtNote = Utils.findRequiredViewAsType(source, R.id.edt_note, "field 'edtNote'", AppCompatEditText.class);
        target.btnTypeUpoint = Utils.findRequiredViewAsType(source, R.id.btn_type_upoint, "field 'btnTypeUpoint'", RoundTextView.class);
        target.tvTitleAmount = Utils.findRequiredViewAsType(source, R.id.tv_title_amount, "field 'tvTitleAmount'", AppCompatTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChildUpointFragment target = this.target;
        // The null target marks an earlier unbind, and calling unbind twice is rejected here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields, so a failure part way through still counts as
        // unbound.
        this.target = null;

        target.tvYourUpointAmount = null;
        target.ivAvatar = null;
        target.tvName = null;
        target.tvPhoneNumber = null;
        target.tvState = null;
        target.tvUserUpoint = null;
        target.edtAmount = null;
        target.edtNote = null;
        target.btnTypeUpoint = null;
        target.tvTitleAmount = null;
    }
}
