/*
 * Binds SearchAllActivity's view fields to views found by id under a root view, and sends clicks
 * on the back and clear buttons to the activity's onClickView. unbind reverses this, and each
 * binding can be released only once. The constructor must run on the UI thread once the layout
 * exists. Every lookup is required, so a layout missing any of these ids fails at bind time rather
 * than later.
 */
package com.jalrolix.mocha.module.search.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;

public class SearchAllActivity_ViewBinding implements Unbinder {
  private SearchAllActivity target;

  /**
   * The two clickable views are also kept here, apart from the target, so that unbind can still
   * remove their listeners after it has nulled the activity's fields.
   */
  private View btnBackView;
  private View btnClearView;

  @UiThread
  public SearchAllActivity_ViewBinding(SearchAllActivity target, View source) {
    this.target = target;

    target.viewResult = Utils.findRequiredView(source, R.id.layout_result, "field 'viewResult'");
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.editSearch = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'editSearch'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_back, "field 'btnBack' and method 'onClickView'");
    target.btnBack = view;
    btnBackView = view;
    // Both buttons call the same onClickView, and the activity tells them apart by the view passed
    // in. DebouncingOnClickListener drops a rapid repeat click instead of dispatching it twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_clear, "field 'btnClear' and method 'onClickView'");
    target.btnClear = view;
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.viewNoHistory = Utils.findRequiredView(source, R.id.layout_no_history_search, "field 'viewNoHistory'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchAllActivity target = this.target;
    // A null target marks a binding that has already been released, so a second unbind call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewResult = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.editSearch = null;
    target.btnBack = null;
    target.btnClear = null;
    target.recyclerView = null;
    target.viewNoHistory = null;

    // The listeners are removed through the saved views, because the activity's own fields were
    // nulled just above.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
  }
}
