/*
 * Looks up the close icon and detail button of CongratulationDialog by id and stores them in its
 * fields. unbind clears them again, so the dialog no longer refers to the views. No click
 * listeners are attached here, because the dialog sets its own.
 */
package com.jalrolix.mocha.module.loyalty.ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class CongratulationDialog_ViewBinding implements Unbinder {
  private CongratulationDialog target;

  @UiThread
  public CongratulationDialog_ViewBinding(CongratulationDialog target, View source) {
    this.target = target;

    target.imgOutPopup = Utils.findRequiredViewAsType(source, R.id.img_out_popup, "field 'imgOutPopup'", ImageView.class);
    target.btnDetail = Utils.findRequiredViewAsType(source, R.id.btn_detail, "field 'btnDetail'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CongratulationDialog target = this.target;
    // Calling unbind twice throws, since the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgOutPopup = null;
    target.btnDetail = null;
  }
}
