/*
 * Connects HistoryKoreFragment to its inflated layout. The constructor finds the list, the refresh
 * layout and the no-data label by id and stores them in the fragment's fields. It also sends taps
 * on the back and information icons to the fragment's onClick. unbind undoes these steps and may
 * run only once.
 */
package com.jalrolix.mocha.module.loyalty.ui.history;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class HistoryKoreFragment_ViewBinding implements Unbinder {
  private HistoryKoreFragment target;

  private View viewBack;

  private View viewInformation;

  @UiThread
  public HistoryKoreFragment_ViewBinding(final HistoryKoreFragment target, View source) {
    this.target = target;

    View view;
    // ButterKnife's findRequiredViewAsType throws, naming the field, if the id is missing or has
    // the wrong type, so the layout must contain all three views.
    target.rcvHistory = Utils.findRequiredViewAsType(source, R.id.rcv_history_member, "field 'rcvHistory'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tvNoData, "field 'tvNoData'", AppCompatTextView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onClick'");
    viewBack = view;
    // The debouncing listener drops a tap that comes right after another, so a quick double tap
    // gives one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_information, "method 'onClick'");
    viewInformation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryKoreFragment target = this.target;
    // Clearing target first makes a second unbind throw; removing the listeners stops the views
    // from calling the fragment afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcvHistory = null;
    target.tvNoData = null;
    target.refresh = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewInformation.setOnClickListener(null);
    viewInformation = null;
  }
}
