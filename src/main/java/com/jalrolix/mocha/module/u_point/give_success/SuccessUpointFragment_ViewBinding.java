/*
 * Butter Knife binding for SuccessUpointFragment. The constructor finds eight views by id under
 * the given root view and assigns them to the fragment's fields, including the date view bound to
 * tvDate. unbind nulls those fields and releases the fragment. A second unbind throws.
 */
package com.jalrolix.mocha.module.u_point.give_success;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.roundview.RoundTextView;

public class SuccessUpointFragment_ViewBinding implements Unbinder {
  private SuccessUpointFragment target;

  @UiThread
  public SuccessUpointFragment_ViewBinding(SuccessUpointFragment target, View source) {
    this.target = target;

    // Each lookup fails at once if the layout lacks the id or holds a view of another type. The
    // quoted name identifies the field in that error.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", AppCompatTextView.class);
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'tvPhoneNumber'", AppCompatTextView.class);
    target.tvYourUpoint = Utils.findRequiredViewAsType(source, R.id.tv_your_upoint, "field 'tvYourUpoint'", AppCompatTextView.class);
    target.tvGivingAmount = Utils.findRequiredViewAsType(source, R.id.tv_giving_amount, "field 'tvGivingAmount'", AppCompatTextView.class);
    // The view id is tv_transaction_date, while the field is named tvDate. The string names the
    // field, not the id.
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_transaction_date, "field 'tvDate'", AppCompatTextView.class);
    target.tvNote = Utils.findRequiredViewAsType(source, R.id.tv_note, "field 'tvNote'", AppCompatTextView.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", RoundTextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuccessUpointFragment target = this.target;
    // target is nulled before the fields, so a repeated unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvPhoneNumber = null;
    target.tvYourUpoint = null;
    target.tvGivingAmount = null;
    target.tvDate = null;
    target.tvNote = null;
    target.btnOk = null;
    target.ivBack = null;
  }
}
