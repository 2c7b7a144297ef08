/*
 * Connects HomeKoreKliyanFragment to its inflated layout. It finds seven views by id and stores
 * them in the fragment's fields. Taps on the lucky-code row, back icon, member row and information
 * icon all go to the fragment's onClick. unbind clears those fields and listeners and may run only
 * once.
 */
package com.jalrolix.mocha.module.loyalty.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class HomeKoreKliyanFragment_ViewBinding implements Unbinder {
  private HomeKoreKliyanFragment target;

  private View viewLuckyCode;

  private View viewBack;

  private View viewMember;

  private View viewInformation;

  @UiThread
  public HomeKoreKliyanFragment_ViewBinding(final HomeKoreKliyanFragment target, View source) {
    this.target = target;

    View view;
    target.txtPoints = Utils.findRequiredViewAsType(source, R.id.txt_point, "field 'txtPoints'", TextView.class);
    target.tvNameOfMember = Utils.findRequiredViewAsType(source, R.id.tv_name_of_member, "field 'tvNameOfMember'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The lucky-code row is both a bound field and a click target, so it is found once, cast to
    // LinearLayout for the field and kept as a plain View for unbinding.
    view = Utils.findRequiredView(source, R.id.ln_lucky_code, "field 'lnLuckyCode' and method 'onClick'");
    target.lnLuckyCode = Utils.castView(view, R.id.ln_lucky_code, "field 'lnLuckyCode'", LinearLayout.class);
    viewLuckyCode = view;
    // The debouncing listener drops a tap that comes right after another, so a quick double tap
    // gives one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.imgAvatarHome = Utils.findRequiredViewAsType(source, R.id.img_avatar_home, "field 'imgAvatarHome'", ImageView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
    // Same pattern for the back icon, which the fragment hides or shows depending on its host.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'buttonBack' and method 'onClick'");
    target.buttonBack = Utils.castView(view, R.id.img_back, "field 'buttonBack'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The member row and information icon are click targets only, so no fragment field is set for
    // them.
    view = Utils.findRequiredView(source, R.id.rl_member, "method 'onClick'");
    viewMember = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_information, "method 'onClick'");
    viewInformation = view;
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
    HomeKoreKliyanFragment target = this.target;
    // Clearing target first makes a repeated unbind fail at once instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtPoints = null;
    target.tvNameOfMember = null;
    target.recyclerView = null;
    target.lnLuckyCode = null;
    target.imgAvatarHome = null;
    target.refresh = null;
    target.buttonBack = null;

    // Listeners are removed so that the views no longer call into the fragment, even if they
    // outlive the binding.
    viewLuckyCode.setOnClickListener(null);
    viewLuckyCode = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewMember.setOnClickListener(null);
    viewMember = null;
    viewInformation.setOnClickListener(null);
    viewInformation = null;
  }
}
