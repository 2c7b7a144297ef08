/*
 * Looks up the dismiss icon, code text view and OK button of LuckyCodeDialog by id and stores them
 * in the dialog's fields so initViews can use them. Any missing id makes the lookup throw. unbind
 * clears those fields once and rejects a second call.
 */
package com.jalrolix.mocha.module.loyalty.ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class LuckyCodeDialog_ViewBinding implements Unbinder {
  private LuckyCodeDialog target;

  @UiThread
  public LuckyCodeDialog_ViewBinding(LuckyCodeDialog target, View source) {
    this.target = target;

    target.imgDismissLucky = Utils.findRequiredViewAsType(source, R.id.img_dismiss_lucky_code, "field 'imgDismissLucky'", ImageView.class);
    target.tvCodeLucky = Utils.findRequiredViewAsType(source, R.id.tv_code_lucky, "field 'tvCodeLucky'", TextView.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LuckyCodeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the dialog's references to the inflated views.
    target.imgDismissLucky = null;
    target.tvCodeLucky = null;
    target.btnOk = null;
  }
}
