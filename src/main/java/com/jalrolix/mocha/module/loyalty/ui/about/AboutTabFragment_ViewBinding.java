/*
 * Finds the page's web view in the inflated layout and assigns it to the fragment, then clears it
 * on unbind.
 */
package com.jalrolix.mocha.module.loyalty.ui.about;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class AboutTabFragment_ViewBinding implements Unbinder {
  private AboutTabFragment target;

  @UiThread
  public AboutTabFragment_ViewBinding(AboutTabFragment target, View source) {
    this.target = target;

    target.wvAbout = Utils.findRequiredViewAsType(source, R.id.wv_about, "field 'wvAbout'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutTabFragment target = this.target;
    // target is cleared before the field, so a repeated unbind fails fast with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvAbout = null;
  }
}
