/*
 * Fills and later clears the four view fields of a DialogPostConfide. The constructor looks up the
 * cancel text, toolbar title, Done button and recycler view by id in the inflated layout, and
 * unbind sets them back to null.
 */
package com.jalrolix.mocha.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.roundview.RoundTextView;

public class DialogPostConfide_ViewBinding implements Unbinder {
  private DialogPostConfide target;

  @UiThread
  public DialogPostConfide_ViewBinding(DialogPostConfide target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, so all
    // four views must exist when onCreateView binds.
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tvCancel, "field 'tvCancel'", AppCompatTextView.class);
    target.tvTitleToolbar = Utils.findRequiredViewAsType(source, R.id.txtTitleToolbar, "field 'tvTitleToolbar'", AppCompatTextView.class);
    target.btnDone = Utils.findRequiredViewAsType(source, R.id.btnDone, "field 'btnDone'", RoundTextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogPostConfide target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes a second unbind call fail at the check above.
    this.target = null;

    target.tvCancel = null;
    target.tvTitleToolbar = null;
    target.btnDone = null;
    target.mRecyclerView = null;
  }
}
