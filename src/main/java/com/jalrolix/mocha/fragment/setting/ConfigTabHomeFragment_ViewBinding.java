/*
 * Binds ConfigTabHomeFragment's recycler view field and sends clicks on the option icon to
 * onViewClicked, on top of the base setting bindings. unbind undoes both.
 */
package com.jalrolix.mocha.fragment.setting;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class ConfigTabHomeFragment_ViewBinding extends BaseSettingFragment_ViewBinding {
  private ConfigTabHomeFragment target;

  private View viewIcOption;

  @UiThread
  public ConfigTabHomeFragment_ViewBinding(final ConfigTabHomeFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.rvTabHome = Utils.findRequiredViewAsType(source, R.id.recyclerViewConfig, "field 'rvTabHome'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.icOption, "method 'onViewClicked'");
    viewIcOption = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so one tap opens the help dialog
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ConfigTabHomeFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTabHome = null;

    // The click listener is removed, so the view no longer holds a reference to the fragment after
    // unbind.
    viewIcOption.setOnClickListener(null);
    viewIcOption = null;

    super.unbind();
  }
}
