/*
 * Binds each view field of the fragment to the view with that id in the source, casts it to the
 * field's type, and throws if a view is missing or has the wrong type. The superclass binding runs
 * first so the base screen's fields are set. Five views get debounced click listeners that all
 * forward to onViewClicked, and those views are kept in fields only so unbind can detach the
 * listeners. unbind clears the fragment's fields, removes the listeners and finally hands off to
 * the superclass.
 */
package com.jalrolix.mocha.fragment.setting.hidethread;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.fragment.setting.BaseSettingFragment_ViewBinding;
import com.jalrolix.mocha.v5.widget.SwitchButton;

public class HideThreadSettingFragment_ViewBinding extends BaseSettingFragment_ViewBinding {
  private HideThreadSettingFragment target;

  /**
   * References kept only so unbind can remove their click listeners.
   */
  private View tbUseFingerprintView;
  private View llUseFingerprintAsPinView;
  private View viewChangePinView;
  private View llResetPinView;
  private View icQuestionView;

  @UiThread
  public HideThreadSettingFragment_ViewBinding(HideThreadSettingFragment target, View source) {
    // Binds the inherited fields before this class's own fields.
    super(target, source);
    this.target = target;

    View view;
    // For clickable views, the view is looked up and cast in two steps so the same reference can
    // also receive the listener.
    view = Utils.findRequiredView(source, R.id.tbUseFingerprint, "field 'tbUseFingerprint'");
    target.tbUseFingerprint = Utils.castView(view, R.id.tbUseFingerprint, "field 'tbUseFingerprint'", SwitchButton.class);
    tbUseFingerprintView = view;
    // The debouncing listener drops rapid repeat clicks, so one burst of taps runs onViewClicked
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llUseFingerprintAsPin, "field 'llUseFingerprintAsPin'");
    target.llUseFingerprintAsPin = Utils.castView(view, R.id.llUseFingerprintAsPin, "field 'llUseFingerprintAsPin'", ConstraintLayout.class);
    llUseFingerprintAsPinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.viewChangePIN, "field 'viewChangePin'");
    target.viewChangePin = Utils.castView(view, R.id.viewChangePIN, "field 'viewChangePin'", LinearLayoutCompat.class);
    viewChangePinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without click handling are looked up and cast in one step, and no reference is kept
    // for them.
    target.tvChangePin = Utils.findRequiredViewAsType(source, R.id.tvChangePIN, "field 'tvChangePin'", AppCompatTextView.class);
    target.tvTitleResetPin = Utils.findRequiredViewAsType(source, R.id.tvTitleResetPin, "field 'tvTitleResetPin'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.llResetPin, "field 'llResetPin'");
    target.llResetPin = Utils.castView(view, R.id.llResetPin, "field 'llResetPin'", LinearLayoutCompat.class);
    llResetPinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvUseFingerprint = Utils.findRequiredViewAsType(source, R.id.tvUseFingerprint, "field 'tvUseFingerprint'", AppCompatTextView.class);
    target.tvHelp = Utils.findRequiredViewAsType(source, R.id.tvHelp, "field 'tvHelp'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.icQuestion, "field 'icQuestion'");
    target.icQuestion = Utils.castView(view, R.id.icQuestion, "field 'icQuestion'", AppCompatImageView.class);
    icQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.icNextOne = Utils.findRequiredViewAsType(source, R.id.icNextOne, "field 'icNextOne'", AppCompatImageView.class);
    target.icNextTwo = Utils.findRequiredViewAsType(source, R.id.icNextTwo, "field 'icNextTwo'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    HideThreadSettingFragment target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tbUseFingerprint = null;
    target.llUseFingerprintAsPin = null;
    target.viewChangePin = null;
    target.tvChangePin = null;
    target.tvTitleResetPin = null;
    target.llResetPin = null;
    target.tvUseFingerprint = null;
    target.tvHelp = null;
    target.icQuestion = null;
    target.icNextOne = null;
    target.icNextTwo = null;

    // Removing each listener drops its reference to the fragment, since every listener calls
    // target.onViewClicked.
    tbUseFingerprintView.setOnClickListener(null);
    tbUseFingerprintView = null;
    llUseFingerprintAsPinView.setOnClickListener(null);
    llUseFingerprintAsPinView = null;
    viewChangePinView.setOnClickListener(null);
    viewChangePinView = null;
    llResetPinView.setOnClickListener(null);
    llResetPinView = null;
    icQuestionView.setOnClickListener(null);
    icQuestionView = null;

    // The superclass unbinds last, after this class's own fields and listeners are cleared.
    super.unbind();
  }
}
