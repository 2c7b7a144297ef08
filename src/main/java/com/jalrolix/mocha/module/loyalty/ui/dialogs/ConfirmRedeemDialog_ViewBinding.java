/*
 * Connects ConfirmRedeemDialog to its inflated layout. The constructor looks up each required view
 * by id, stores it in the dialog's fields, and sends clicks on the close icon, back button and
 * confirm button to the dialog's single onClick. unbind reverses this once, clearing the dialog's
 * fields and the click listeners it set.
 */
package com.jalrolix.mocha.module.loyalty.ui.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class ConfirmRedeemDialog_ViewBinding implements Unbinder {
  private ConfirmRedeemDialog target;

  private View imgOutPopupView;

  private View backView;

  private View confirmRedeemView;

  @UiThread
  public ConfirmRedeemDialog_ViewBinding(ConfirmRedeemDialog target, View source) {
    this.target = target;

    View view;
    // A missing id fails here with an exception whose message uses the description string. The
    // close icon is kept both as a dialog field and locally, so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.img_out_popup, "field 'imgOutPopup' and method 'onClick'");
    target.imgOutPopup = Utils.castView(view, R.id.img_out_popup, "field 'imgOutPopup'", ImageView.class);
    imgOutPopupView = view;
    // The debouncing listener drops a click that arrives while an earlier debounced click is still
    // being handled, which stops a quick double tap on confirm from reaching onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvTitlePoint = Utils.findRequiredViewAsType(source, R.id.tv_title_point_gifts, "field 'tvTitlePoint'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.lnBackConfirm = Utils.findRequiredViewAsType(source, R.id.ln_back_confirm, "field 'lnBackConfirm'", LinearLayout.class);
    target.tvConfirmContent = Utils.findRequiredViewAsType(source, R.id.tv_confirm_content, "field 'tvConfirmContent'", TextView.class);
    // The back and confirm buttons are not stored on the dialog; only this binding holds them, so
    // unbind can clear their listeners.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm_redeem, "method 'onClick'");
    confirmRedeemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmRedeemDialog target = this.target;
    // A second unbind is rejected rather than ignored, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgOutPopup = null;
    target.tvTitlePoint = null;
    target.tvTitle = null;
    target.lnBackConfirm = null;
    target.tvConfirmContent = null;

    imgOutPopupView.setOnClickListener(null);
    imgOutPopupView = null;
    backView.setOnClickListener(null);
    backView = null;
    confirmRedeemView.setOnClickListener(null);
    confirmRedeemView = null;
  }
}
