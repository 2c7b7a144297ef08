/*
 * Assigns the detail screen's six views to the fragment and routes clicks on the back image to its
 * onClick, then undoes both on unbind. backView keeps the clicked view so unbind can detach the
 * listener, because the fragment has no field of its own for that view.
 */
package com.jalrolix.mocha.module.loyalty.ui.detail;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class DetailItemFragment_ViewBinding implements Unbinder {
  private DetailItemFragment target;

  private View backView;

  @UiThread
  public DetailItemFragment_ViewBinding(DetailItemFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or is not the named type. The quoted text identifies
    // the field in that error.
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.tvNumPoint = Utils.findRequiredViewAsType(source, R.id.num_point_in_gift, "field 'tvNumPoint'", TextView.class);
    target.tvTitleNameDetail = Utils.findRequiredViewAsType(source, R.id.tv_title_name_detail, "field 'tvTitleNameDetail'", TextView.class);
    target.imgImage = Utils.findRequiredViewAsType(source, R.id.img_image_in_detail, "field 'imgImage'", ImageView.class);
    target.btnRedeemOnDetail = Utils.findRequiredViewAsType(source, R.id.btn_redeem_on_detail, "field 'btnRedeemOnDetail'", Button.class);
    // The back view is looked up only for its click handler, so the error text names the method
    // rather than a field.
    View view = Utils.findRequiredView(source, R.id.img_back, "method 'onClick'");
    backView = view;
    // Debouncing drops rapid repeat taps, so a quick double tap does not run the back action
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the tapped view so onClick can switch on its id.
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailItemFragment target = this.target;
    // target is nulled on the first unbind, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDescription = null;
    target.tvContent = null;
    target.tvNumPoint = null;
    target.tvTitleNameDetail = null;
    target.imgImage = null;
    target.btnRedeemOnDetail = null;

    // Removing the listener releases the anonymous listener's reference to the fragment.
    backView.setOnClickListener(null);
    backView = null;
  }
}
