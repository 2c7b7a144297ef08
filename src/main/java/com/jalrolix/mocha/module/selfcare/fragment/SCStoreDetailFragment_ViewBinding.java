/*
 * Binds each annotated view of SCStoreDetailFragment by looking it up under the inflated source
 * view and casting it to the field's type. It also wires the back, direction and call buttons to
 * the fragment's onClick through debouncing listeners. unbind reverses this: it nulls every bound
 * field, clears the three click listeners and drops the fragment reference, and it rejects a
 * second call.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.textview.TextDrawableView;

public class SCStoreDetailFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, and also used there as the already-cleared flag.
   */
  private SCStoreDetailFragment target;

  /**
   * Each clickable view is kept so unbind can remove its listener after the fragment's fields are
   * nulled.
   */
  private View backButtonView;

  private View directionButtonView;

  private View callButtonView;

  /**
   * A view missing from the layout, or of the wrong type, makes the lookup or cast fail with an
   * exception whose message is the field description passed alongside.
   */
  @UiThread
  public SCStoreDetailFragment_ViewBinding(final SCStoreDetailFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClick'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", AppCompatImageView.class);
    backButtonView = view;
    // The debouncing listener drops rapid repeat clicks, then forwards the clicked view to
    // target.onClick, where its id selects the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Views without a click handler use one call that combines the lookup and the cast.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", AppCompatTextView.class);
    target.layoutBack = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'layoutBack'", RelativeLayout.class);
    target.markerOptionTitle = Utils.findRequiredViewAsType(source, R.id.marker_option_title, "field 'markerOptionTitle'", AppCompatTextView.class);
    target.markerOptionContent = Utils.findRequiredViewAsType(source, R.id.marker_option_content, "field 'markerOptionContent'", AppCompatTextView.class);
    target.markerOptionProgress = Utils.findRequiredViewAsType(source, R.id.marker_option_progress, "field 'markerOptionProgress'", ProgressLoading.class);
    target.markerOptionLayout = Utils.findRequiredViewAsType(source, R.id.marker_option_layout, "field 'markerOptionLayout'", RelativeLayout.class);
    target.fragmentSendLocationMarkerCenterIcon = Utils.findRequiredViewAsType(source, R.id.fragment_send_location_marker_center_icon, "field 'fragmentSendLocationMarkerCenterIcon'", AppCompatImageView.class);
    target.fragmentSendLocationFriendBtn = Utils.findRequiredViewAsType(source, R.id.fragment_send_location_friend_btn, "field 'fragmentSendLocationFriendBtn'", AppCompatImageView.class);
    target.layoutMap = Utils.findRequiredViewAsType(source, R.id.layout_map, "field 'layoutMap'", RelativeLayout.class);
    target.txtStoreName = Utils.findRequiredViewAsType(source, R.id.txt_store_name, "field 'txtStoreName'", AppCompatTextView.class);
    target.imgDistance = Utils.findRequiredViewAsType(source, R.id.img_distance, "field 'imgDistance'", ImageView.class);
    target.txtDistance = Utils.findRequiredViewAsType(source, R.id.txt_distance, "field 'txtDistance'", TextDrawableView.class);
    // The direction button follows the same find, cast, keep and listen pattern as the back
    // button.
    view = Utils.findRequiredView(source, R.id.btn_direction, "field 'btnDirection' and method 'onClick'");
    target.btnDirection = Utils.castView(view, R.id.btn_direction, "field 'btnDirection'", TextView.class);
    directionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.imgTimeOpen = Utils.findRequiredViewAsType(source, R.id.img_time_open, "field 'imgTimeOpen'", ImageView.class);
    target.txtTimeOpen = Utils.findRequiredViewAsType(source, R.id.txt_time_open, "field 'txtTimeOpen'", TextDrawableView.class);
    // The call button follows the same pattern, also forwarding to the shared onClick.
    view = Utils.findRequiredView(source, R.id.btn_call, "field 'btnCall' and method 'onClick'");
    target.btnCall = Utils.castView(view, R.id.btn_call, "field 'btnCall'", TextView.class);
    callButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.layoutInfo = Utils.findRequiredViewAsType(source, R.id.layout_info, "field 'layoutInfo'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SCStoreDetailFragment target = this.target;
    // A second unbind finds target already null and throws, rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the local copy serves the rest of
    // the method.
    this.target = null;

    target.btnBack = null;
    target.tvTitle = null;
    target.layoutBack = null;
    target.markerOptionTitle = null;
    target.markerOptionContent = null;
    target.markerOptionProgress = null;
    target.markerOptionLayout = null;
    target.fragmentSendLocationMarkerCenterIcon = null;
    target.fragmentSendLocationFriendBtn = null;
    target.layoutMap = null;
    target.txtStoreName = null;
    target.imgDistance = null;
    target.txtDistance = null;
    target.btnDirection = null;
    target.imgTimeOpen = null;
    target.txtTimeOpen = null;
    target.btnCall = null;
    target.layoutInfo = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // listeners that capture target.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    directionButtonView.setOnClickListener(null);
    directionButtonView = null;
    callButtonView.setOnClickListener(null);
    callButtonView = null;
  }
}
