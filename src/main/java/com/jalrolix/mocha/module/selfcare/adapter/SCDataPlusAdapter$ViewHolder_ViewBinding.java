/*
 * Binds the views of an SCDataPlusAdapter.ViewHolder to its fields by id and clears them again on
 * unbind. findRequiredView and findRequiredViewAsType throw when a view is missing or of the wrong
 * type, naming the field in the message.
 */
package com.jalrolix.mocha.module.selfcare.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class SCDataPlusAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SCDataPlusAdapter.ViewHolder target;

  @UiThread
  public SCDataPlusAdapter$ViewHolder_ViewBinding(SCDataPlusAdapter.ViewHolder target, View source) {
    this.target = target;

    target.txtData = Utils.findRequiredViewAsType(source, R.id.txt_data, "field 'txtData'", TextView.class);
    target.txtDataUnit = Utils.findRequiredViewAsType(source, R.id.txt_data_unit, "field 'txtDataUnit'", TextView.class);
    target.lineLeft = Utils.findRequiredView(source, R.id.line_left, "field 'lineLeft'");
    target.btnSelect = Utils.findRequiredView(source, R.id.btn_select, "field 'btnSelect'");
    target.lineRight = Utils.findRequiredView(source, R.id.line_right, "field 'lineRight'");
    target.txtMoney = Utils.findRequiredViewAsType(source, R.id.txt_money, "field 'txtMoney'", TextView.class);
    target.txtMoneyUnit = Utils.findRequiredViewAsType(source, R.id.txt_money_unit, "field 'txtMoneyUnit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SCDataPlusAdapter.ViewHolder target = this.target;
    // unbind may run only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtData = null;
    target.txtDataUnit = null;
    target.lineLeft = null;
    target.btnSelect = null;
    target.lineRight = null;
    target.txtMoney = null;
    target.txtMoneyUnit = null;
  }
}
