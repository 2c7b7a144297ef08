/*
 * Binds the progress_wheel ProgressBar into DialogEmptyLoading.progressLoading and clears it again
 * in unbind. The lookup throws if that view is missing from the layout, and a second unbind throws
 * because the target is already cleared.
 */
package com.jalrolix.mocha.module.loyalty.widget;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class DialogEmptyLoading_ViewBinding implements Unbinder {
  private DialogEmptyLoading target;

  @UiThread
  public DialogEmptyLoading_ViewBinding(DialogEmptyLoading target, View source) {
    this.target = target;

    target.progressLoading = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressLoading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogEmptyLoading target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLoading = null;
  }
}
