/*
 * Binds the activity's annotated fields to the views found under a given root, and clears them on
 * unbind. The constructor looks up each id under source; unbind sets every field back to null and
 * may run only once.
 */
package com.jalrolix.mocha.module.myviettel.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.natcom.superapp.R;

public class TopUpActivity_ViewBinding implements Unbinder {

  /**
   * Holds the target until unbind; null marks the bindings as cleared.
   */
  private TopUpActivity activity;

  @UiThread
  public TopUpActivity_ViewBinding(TopUpActivity target, View source) {
    activity = target;

    // findRequiredViewAsType throws, naming the field, if the id is missing or the view is of the
    // wrong class; findRequiredView only checks that the view exists.
    target.textInputCardCode = Utils.findRequiredViewAsType(source, R.id.text_input_card_code, "field 'textInputCardCode'", TextInputLayout.class);
    target.textInputCaptcha = Utils.findRequiredViewAsType(source, R.id.text_input_captcha, "field 'textInputCaptcha'", TextInputLayout.class);
    target.loadingCaptcha = Utils.findRequiredView(source, R.id.loading_captcha, "field 'loadingCaptcha'");
    target.ivCaptcha = Utils.findRequiredViewAsType(source, R.id.iv_captcha, "field 'ivCaptcha'", ImageView.class);
    target.ivRenewCaptcha = Utils.findRequiredView(source, R.id.iv_renew_captcha, "field 'ivRenewCaptcha'");
    target.btnSubmit = Utils.findRequiredView(source, R.id.button_submit, "field 'btnSubmit'");
    target.btnBack = Utils.findRequiredView(source, R.id.button_back, "field 'btnBack'");
    target.tvReceiverNumber = Utils.findRequiredViewAsType(source, R.id.tv_receiver_number, "field 'tvReceiverNumber'", TextView.class);
    target.viewRoot = Utils.findRequiredView(source, R.id.layout_root, "field 'viewRoot'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TopUpActivity target = activity;
    // A second unbind throws because activity was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.textInputCardCode = null;
    target.textInputCaptcha = null;
    target.loadingCaptcha = null;
    target.ivCaptcha = null;
    target.ivRenewCaptcha = null;
    target.btnSubmit = null;
    target.btnBack = null;
    target.tvReceiverNumber = null;
    target.viewRoot = null;
  }
}
