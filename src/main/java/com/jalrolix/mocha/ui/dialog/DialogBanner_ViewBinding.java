/*
 * Fills and later clears the three view fields of a DialogBanner. The constructor looks each view
 * up by id in the given hierarchy and stores it in the target, and unbind releases them.
 */
package com.jalrolix.mocha.ui.dialog;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class DialogBanner_ViewBinding implements Unbinder {
  private DialogBanner target;

  @UiThread
  public DialogBanner_ViewBinding(DialogBanner target, View source) {
    this.target = target;

    // Each lookup throws if no view has the id or the view has another type, so the inflated
    // layout must contain all three.
    target.imgClose = Utils.findRequiredViewAsType(source, R.id.iconClose, "field 'imgClose'", AppCompatImageView.class);
    target.imgBanner = Utils.findRequiredViewAsType(source, R.id.imageBanner, "field 'imgBanner'", AppCompatImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogBanner target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes a second unbind call fail at the check above.
    this.target = null;

    target.imgClose = null;
    target.imgBanner = null;
    target.progressBar = null;
  }
}
