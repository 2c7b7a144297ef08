/*
 * Connects RegisterFragment's view fields and click handlers to the views of its layout, and
 * releases them again. The constructor looks up each view by id, casts it to the field's type and
 * stores it on the target. The five clickable views are also kept here so that unbind can remove
 * their listeners. Four of them forward clicks to onViewClicked(View), and the country row calls
 * the no-argument onViewClicked. unbind must follow the constructor exactly once, because a second
 * call throws.
 */
package com.jalrolix.mocha.fragment.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.roundview.RoundTextView;

public class RegisterFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private RegisterFragment target;

  /**
   * These view references are kept only so unbind can clear their click listeners.
   */
  private View ivBackView;
  private View cbTermView;
  private View btnContinueView;
  private View tvTryNowView;
  private View llCountryCodeView;

  @UiThread
  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The number field has no click handler, so it is fetched directly with a type check and no
    // reference is kept here.
    target.etNumber = Utils.findRequiredViewAsType(source, R.id.etNumber, "field 'etNumber'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cbTerm, "field 'cbTerm' and method 'onViewClicked'");
    target.cbTerm = Utils.castView(view, R.id.cbTerm, "field 'cbTerm'", AppCompatCheckBox.class);
    cbTermView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnContinue, "field 'btnContinue' and method 'onViewClicked'");
    target.btnContinue = Utils.castView(view, R.id.btnContinue, "field 'btnContinue'", RoundTextView.class);
    btnContinueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTryNow, "field 'tvTryNow' and method 'onViewClicked'");
    target.tvTryNow = Utils.castView(view, R.id.tvTryNow, "field 'tvTryNow'", TextView.class);
    tvTryNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvTryNowDes = Utils.findRequiredViewAsType(source, R.id.tvTryNowDes, "field 'tvTryNowDes'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llCountryCode, "field 'llCountryCode' and method 'onViewClicked'");
    target.llCountryCode = Utils.castView(view, R.id.llCountryCode, "field 'llCountryCode'", LinearLayout.class);
    llCountryCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The country row calls the no-argument overload, which does nothing.
        target.onViewClicked();
      }
    });
    target.ivFlCountry = Utils.findRequiredViewAsType(source, R.id.ivFlCountry, "field 'ivFlCountry'", ImageView.class);
    target.tvCountry = Utils.findRequiredViewAsType(source, R.id.tvCountry, "field 'tvCountry'", TextView.class);
    target.tvRules = Utils.findRequiredViewAsType(source, R.id.tv_rules, "field 'tvRules'", AppCompatTextView.class);
    target.tvChangeLanguage = Utils.findRequiredViewAsType(source, R.id.tv_change_language, "field 'tvChangeLanguage'", AppCompatTextView.class);
    target.tvEnterNumber = Utils.findRequiredViewAsType(source, R.id.tvEnterNumber, "field 'tvEnterNumber'", AppCompatTextView.class);
    target.tvEnterNumberDes = Utils.findRequiredViewAsType(source, R.id.tvEnterNumberDes, "field 'tvEnterNumberDes'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.etNumber = null;
    target.cbTerm = null;
    target.btnContinue = null;
    target.tvTryNow = null;
    target.tvTryNowDes = null;
    target.llCountryCode = null;
    target.ivFlCountry = null;
    target.tvCountry = null;
    target.tvRules = null;
    target.tvChangeLanguage = null;
    target.tvEnterNumber = null;
    target.tvEnterNumberDes = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    cbTermView.setOnClickListener(null);
    cbTermView = null;
    btnContinueView.setOnClickListener(null);
    btnContinueView = null;
    tvTryNowView.setOnClickListener(null);
    tvTryNowView = null;
    llCountryCodeView.setOnClickListener(null);
    llCountryCodeView = null;
  }
}
