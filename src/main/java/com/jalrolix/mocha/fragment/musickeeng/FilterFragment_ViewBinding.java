/*
 * Connects FilterFragment's annotated view fields and its click handler to the views of an
 * inflated layout, and undoes this on unbind. The constructor looks up each view by id and stores
 * it in the target's field. It routes clicks on cancel, delete, address and, when present, the
 * filter button to onClickView. The click views are also kept here, so unbind can remove their
 * listeners after it clears the target's fields.
 */
package com.jalrolix.mocha.fragment.musickeeng;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.v5.widget.SwitchButton;

public class FilterFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private FilterFragment target;

  private View cancelView;

  private View filterButton;

  private View deleteFilterView;

  private View addressView;

  @UiThread
  public FilterFragment_ViewBinding(final FilterFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, naming the field in the message, so a layout
    // without these views fails at bind time.
    view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel'");
    target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", AppCompatTextView.class);
    cancelView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the first
    // one, so a double tap does not run onClickView twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDeleteFilter, "field 'tvDeleteFilter'");
    target.tvDeleteFilter = Utils.castView(view, R.id.tvDeleteFilter, "field 'tvDeleteFilter'", AppCompatTextView.class);
    deleteFilterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.viewAddress, "field 'viewAddress'");
    target.viewAddress = view;
    addressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    target.tvAddressInfor = Utils.findRequiredViewAsType(source, R.id.tvAddressInfor, "field 'tvAddressInfor'", AppCompatTextView.class);
    target.radioGroupGender = Utils.findRequiredViewAsType(source, R.id.radioGroupGender, "field 'radioGroupGender'", RadioGroup.class);
    target.radioGroupAgeOne = Utils.findRequiredViewAsType(source, R.id.radioGroupAgeOne, "field 'radioGroupAgeOne'", RadioGroup.class);
    target.radioGroupAgeTwo = Utils.findRequiredViewAsType(source, R.id.radioGroupAgeTwo, "field 'radioGroupAgeTwo'", RadioGroup.class);
    target.rbAge45_60 = Utils.findRequiredViewAsType(source, R.id.radioAge45_60, "field 'rbAge45_60'", RadioButton.class);
    target.rbAgeOver60 = Utils.findRequiredViewAsType(source, R.id.radioAgeOver60, "field 'rbAgeOver60'", RadioButton.class);
    target.tvAroundSettingTitle = Utils.findRequiredViewAsType(source, R.id.tvAroundTitle, "field 'tvAroundSettingTitle'", AppCompatTextView.class);
    target.tvHideLocation = Utils.findRequiredViewAsType(source, R.id.tvHideAddressTitle, "field 'tvHideLocation'", AppCompatTextView.class);
    target.swHideLocation = Utils.findRequiredViewAsType(source, R.id.toggleHideLocation, "field 'swHideLocation'", SwitchButton.class);
    // btnFilter is looked up without the required check; when it is absent, filterButton stays
    // null and unbind skips it.
    view = source.findViewById(R.id.btnFilter);
    if (view != null) {
      filterButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClickView(v);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCancel = null;
    target.tvDeleteFilter = null;
    target.viewAddress = null;
    target.tvAddressInfor = null;
    target.radioGroupGender = null;
    target.radioGroupAgeOne = null;
    target.radioGroupAgeTwo = null;
    target.rbAge45_60 = null;
    target.rbAgeOver60 = null;
    target.tvAroundSettingTitle = null;
    target.tvHideLocation = null;
    target.swHideLocation = null;

    // The listeners are removed so these views no longer hold callbacks into the fragment.
    cancelView.setOnClickListener(null);
    cancelView = null;
    deleteFilterView.setOnClickListener(null);
    deleteFilterView = null;
    addressView.setOnClickListener(null);
    addressView = null;
    if (filterButton != null) {
      filterButton.setOnClickListener(null);
      filterButton = null;
    }
  }
}
