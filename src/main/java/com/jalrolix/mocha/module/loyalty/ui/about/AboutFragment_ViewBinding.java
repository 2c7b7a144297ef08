/*
 * Assigns the about screen's tab strip, pager and back image from the inflated layout to the
 * fragment's fields, and clears them again on unbind.
 */
package com.jalrolix.mocha.module.loyalty.ui.about;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  @UiThread
  public AboutFragment_ViewBinding(AboutFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or has the wrong type. The quoted text names the
    // field in that error.
    target.tabAbout = Utils.findRequiredViewAsType(source, R.id.tab_about, "field 'tabAbout'", TabLayout.class);
    target.vpAbout = Utils.findRequiredViewAsType(source, R.id.vp_about, "field 'vpAbout'", ViewPager.class);
    target.imgBackHome = Utils.findRequiredViewAsType(source, R.id.img_back_home, "field 'imgBackHome'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutFragment target = this.target;
    // Nulling target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabAbout = null;
    target.vpAbout = null;
    target.imgBackHome = null;
  }
}
