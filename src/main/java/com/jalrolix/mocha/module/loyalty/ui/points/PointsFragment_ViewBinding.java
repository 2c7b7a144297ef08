/*
 * Connects PointsFragment to its layout. The constructor looks up the list and no-data views into
 * the fragment's fields and wires both header icons to PointsFragment.onClick. unbind undoes all
 * of it, once. Clicks pass through DebouncingOnClickListener, so rapid repeated taps are dropped.
 */
package com.jalrolix.mocha.module.loyalty.ui.points;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class PointsFragment_ViewBinding implements Unbinder {
  private PointsFragment target;

  /**
   * Kept only so unbind can detach its click listener.
   */
  private View viewBackToMemberships;

  private View viewGoToInformation;

  @UiThread
  public PointsFragment_ViewBinding(final PointsFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if an id is missing from the inflated layout, so the layout and
    // these bindings must change together.
    target.rcvPointMember = Utils.findRequiredViewAsType(source, R.id.rcv_point_member, "field 'rcvPointMember'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tvNodata, "field 'tvNoData'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.img_back_to_memberships, "method 'onClick'");
    viewBackToMemberships = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_go_to_information, "method 'onClick'");
    viewGoToInformation = view;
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
    PointsFragment target = this.target;
    // Because target is cleared on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcvPointMember = null;
    target.tvNoData = null;

    viewBackToMemberships.setOnClickListener(null);
    viewBackToMemberships = null;
    viewGoToInformation.setOnClickListener(null);
    viewGoToInformation = null;
  }
}
