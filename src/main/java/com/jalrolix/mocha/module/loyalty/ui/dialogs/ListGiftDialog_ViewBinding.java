/*
 * Binds the RecyclerView of ListGiftDialog by id into its field and throws if the layout lacks it.
 * unbind clears that field once and throws if called a second time. No click handling is set up
 * here; item taps go through the dialog's adapter.
 */
package com.jalrolix.mocha.module.loyalty.ui.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class ListGiftDialog_ViewBinding implements Unbinder {
  private ListGiftDialog target;

  @UiThread
  public ListGiftDialog_ViewBinding(ListGiftDialog target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rcv_list_type_gift, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListGiftDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
