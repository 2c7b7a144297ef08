/*
 * Binds the province-selection fragment's seven view fields from its inflated layout and routes
 * the back button's clicks to the fragment's onClick, then undoes both in unbind().
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;

public class SCSelectProvinceFragment_ViewBinding implements Unbinder {
  private SCSelectProvinceFragment target;

  /**
   * Kept only so unbind() can remove the back button's listener.
   */
  private View buttonBackView;

  /**
   * Every lookup is required, so the layout must contain all seven ids. btnBack uses
   * findRequiredView plus castView because its raw view is also kept for the listener.
   */
  @UiThread
  public SCSelectProvinceFragment_ViewBinding(final SCSelectProvinceFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClick'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", AppCompatImageView.class);
    buttonBackView = view;
    // The debouncing listener filters rapid repeat clicks before calling the fragment's onClick
    // with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", AppCompatTextView.class);
    target.layoutBack = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'layoutBack'", RelativeLayout.class);
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingViewSC.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a repeated unbind() throw instead of running twice.
    SCSelectProvinceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.tvTitle = null;
    target.layoutBack = null;
    target.edtSearch = null;
    target.recyclerView = null;
    target.refresh = null;
    target.loadingView = null;

    // Removing the listener takes the fragment reference it captured off the button.
    buttonBackView.setOnClickListener(null);
    buttonBackView = null;
  }
}
