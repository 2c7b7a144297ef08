/*
 * Wires the self-care home fragment's views to its fields with ButterKnife's binding utilities,
 * and later clears them. The constructor looks up each required view in the inflated source
 * layout, casts it and stores it on the fragment. It also attaches a debouncing click listener to
 * each of the twelve clickable views, and every one of them forwards to the single
 * target.onClick(View), so that method must branch on the view id. The private View fields keep
 * those clickable views so unbind() can detach their listeners. unbind() nulls the fragment's
 * fields, drops every listener and works only once per binding.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.natcom.superapp.R;
import com.rd.PageIndicatorView;
import com.jalrolix.mocha.module.selfcare.widget.EnhancedWrapContentViewPager;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;
import com.jalrolix.mocha.ui.imageview.CircleImageView;

/**
 * Implements Unbinder so the owning fragment can release every view reference and click listener
 * through one call.
 */
public class SCHomeFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first thing in unbind(), so a null value marks the binding
   * as already released and any further unbind() call throws.
   */
  private SCHomeFragment target;

  /**
   * Each of the twelve View fields below remembers one clickable view so unbind() can remove its
   * listener. Four of them (viewInfoView, layoutServiceView, layoutXchangeView, layoutGiftView)
   * have no matching field on the fragment.
   */
  private View buttonBackView;

  private View layoutProfileAvatarView;

  private View layoutDataPlusView;

  private View layoutDataPackageView;

  private View layoutIshareView;

  private View layoutGiftToOtherView;

  private View layoutFindShowroomView;

  private View fabSupportView;

  private View viewInfoView;

  private View layoutServiceView;

  private View layoutXchangeView;

  private View layoutGiftView;

  /**
   * Runs on the UI thread after source has been inflated. Each lookup is required, so the layout
   * must contain every id named here, or construction fails with an exception at the first missing
   * one. The description string passed to each lookup only names the field or method that needed
   * the view for that failure message.
   */
  @UiThread
  public SCHomeFragment_ViewBinding(final SCHomeFragment target, View source) {
    this.target = target;

    View view;
    // Clickable views use findRequiredView plus castView in two steps so the raw View can be kept
    // for the listener and for unbind(). Plain fields use findRequiredViewAsType in one call.
    view = Utils.findRequiredView(source, R.id.button_back, "field 'buttonBack' and method 'onClick'");
    target.buttonBack = Utils.castView(view, R.id.button_back, "field 'buttonBack'", AppCompatImageView.class);
    buttonBackView = view;
    // The debouncing listener filters a click that follows another too quickly, then calls
    // doClick, which hands the clicked view to the fragment's shared onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a click handler are only looked up and cast. The cast fails with an exception
    // if the layout's view is not of the field's type.
    target.logoNatcom = Utils.findRequiredViewAsType(source, R.id.logo_natcom, "field 'logoNatcom'", ImageView.class);
    target.imvAvatar = Utils.findRequiredViewAsType(source, R.id.imvAvatar, "field 'imvAvatar'", CircleImageView.class);
    target.tvContactAvatar = Utils.findRequiredViewAsType(source, R.id.tv_contact_avatar, "field 'tvContactAvatar'", AppCompatTextView.class);
    target.tvAvatarDefault = Utils.findRequiredViewAsType(source, R.id.tv_avatar_default, "field 'tvAvatarDefault'", AppCompatTextView.class);
    // layoutProfileAvatar is both a field and a click source, so it follows the same
    // keep-the-raw-view pattern as the back button.
    view = Utils.findRequiredView(source, R.id.layout_profile_avatar, "field 'layoutProfileAvatar' and method 'onClick'");
    target.layoutProfileAvatar = Utils.castView(view, R.id.layout_profile_avatar, "field 'layoutProfileAvatar'", RelativeLayout.class);
    layoutProfileAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", AppCompatTextView.class);
    target.txtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.txt_phone_number, "field 'txtPhoneNumber'", AppCompatTextView.class);
    target.layoutAccountContent = Utils.findRequiredViewAsType(source, R.id.layout_account_content, "field 'layoutAccountContent'", RelativeLayout.class);
    target.layoutMyUnitel = Utils.findRequiredViewAsType(source, R.id.layout_my_unitel, "field 'layoutMyUnitel'", RelativeLayout.class);
    target.txtSim = Utils.findRequiredViewAsType(source, R.id.txt_sim, "field 'txtSim'", TextView.class);
    target.viewDataPrePaid = Utils.findRequiredViewAsType(source, R.id.view_data_pre_paid, "field 'viewDataPrePaid'", LinearLayout.class);
    target.viewDataPosPaid = Utils.findRequiredViewAsType(source, R.id.view_data_pos_paid, "field 'viewDataPosPaid'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_data_plus, "field 'layoutDataPlus' and method 'onClick'");
    target.layoutDataPlus = Utils.castView(view, R.id.layout_data_plus, "field 'layoutDataPlus'", LinearLayout.class);
    layoutDataPlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_data_package, "field 'layoutDataPackage' and method 'onClick'");
    target.layoutDataPackage = Utils.castView(view, R.id.layout_data_package, "field 'layoutDataPackage'", LinearLayout.class);
    layoutDataPackageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_ishare, "field 'layoutIshare' and method 'onClick'");
    target.layoutIshare = Utils.castView(view, R.id.layout_ishare, "field 'layoutIshare'", LinearLayout.class);
    layoutIshareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_gift_to_other, "field 'layoutGiftToOther' and method 'onClick'");
    target.layoutGiftToOther = Utils.castView(view, R.id.layout_gift_to_other, "field 'layoutGiftToOther'", LinearLayout.class);
    layoutGiftToOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layoutDataCredit = Utils.findRequiredViewAsType(source, R.id.layout_data_credit, "field 'layoutDataCredit'", LinearLayout.class);
    target.layoutTop = Utils.findRequiredViewAsType(source, R.id.layout_top, "field 'layoutTop'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_find_showroom, "field 'layoutFindShowroom' and method 'onClick'");
    target.layoutFindShowroom = Utils.castView(view, R.id.layout_find_showroom, "field 'layoutFindShowroom'", LinearLayout.class);
    layoutFindShowroomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The layout id here (viewpagerSliding) differs from the field name; only the id decides which
    // view is found.
    target.bannerViewPager = Utils.findRequiredViewAsType(source, R.id.viewpagerSliding, "field 'bannerViewPager'", EnhancedWrapContentViewPager.class);
    target.pageIndicatorBannerView = Utils.findRequiredViewAsType(source, R.id.pageIndicatorBannerView, "field 'pageIndicatorBannerView'", PageIndicatorView.class);
    target.layoutBanner = Utils.findRequiredViewAsType(source, R.id.layout_banner, "field 'layoutBanner'", RelativeLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingViewSC.class);
    view = Utils.findRequiredView(source, R.id.fabSupport, "field 'fabSupport' and method 'onClick'");
    target.fabSupport = Utils.castView(view, R.id.fabSupport, "field 'fabSupport'", FloatingActionButton.class);
    fabSupportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.txtPackName = Utils.findRequiredViewAsType(source, R.id.txt_pack_name, "field 'txtPackName'", TextView.class);
    target.txtMainAcc = Utils.findRequiredViewAsType(source, R.id.txt_main_acc, "field 'txtMainAcc'", TextView.class);
    target.txtProAcc = Utils.findRequiredViewAsType(source, R.id.txt_pro_acc, "field 'txtProAcc'", TextView.class);
    target.txtDataVolume = Utils.findRequiredViewAsType(source, R.id.txt_data_volume, "field 'txtDataVolume'", TextView.class);
    // From here on the views bind only to onClick and get no fragment field, so onClick can tell
    // them apart only through getId().
    view = Utils.findRequiredView(source, R.id.view_info, "method 'onClick'");
    viewInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_service, "method 'onClick'");
    layoutServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_xchange, "method 'onClick'");
    layoutXchangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_gift, "method 'onClick'");
    layoutGiftView = view;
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
    // Reads and clears target before anything else, so a second unbind() reaches the throw instead
    // of nulling fields twice.
    SCHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets the view hierarchy be released while the fragment object
    // lives on. Fragment code that touches these fields after unbind() sees null.
    target.buttonBack = null;
    target.logoNatcom = null;
    target.imvAvatar = null;
    target.tvContactAvatar = null;
    target.tvAvatarDefault = null;
    target.layoutProfileAvatar = null;
    target.txtName = null;
    target.txtPhoneNumber = null;
    target.layoutAccountContent = null;
    target.layoutMyUnitel = null;
    target.txtSim = null;
    target.viewDataPrePaid = null;
    target.viewDataPosPaid = null;
    target.layoutDataPlus = null;
    target.layoutDataPackage = null;
    target.layoutIshare = null;
    target.layoutGiftToOther = null;
    target.layoutDataCredit = null;
    target.layoutTop = null;
    target.layoutFindShowroom = null;
    target.bannerViewPager = null;
    target.pageIndicatorBannerView = null;
    target.layoutBanner = null;
    target.loadingView = null;
    target.fabSupport = null;
    target.swipeRefreshLayout = null;
    target.txtPackName = null;
    target.txtMainAcc = null;
    target.txtProAcc = null;
    target.txtDataVolume = null;

    // Listeners are removed because each one captures target and would otherwise keep the fragment
    // reachable from the views. The stored View fields are then nulled so this binding holds no
    // views either.
    buttonBackView.setOnClickListener(null);
    buttonBackView = null;
    layoutProfileAvatarView.setOnClickListener(null);
    layoutProfileAvatarView = null;
    layoutDataPlusView.setOnClickListener(null);
    layoutDataPlusView = null;
    layoutDataPackageView.setOnClickListener(null);
    layoutDataPackageView = null;
    layoutIshareView.setOnClickListener(null);
    layoutIshareView = null;
    layoutGiftToOtherView.setOnClickListener(null);
    layoutGiftToOtherView = null;
    layoutFindShowroomView.setOnClickListener(null);
    layoutFindShowroomView = null;
    fabSupportView.setOnClickListener(null);
    fabSupportView = null;
    viewInfoView.setOnClickListener(null);
    viewInfoView = null;
    layoutServiceView.setOnClickListener(null);
    layoutServiceView = null;
    layoutXchangeView.setOnClickListener(null);
    layoutXchangeView = null;
    layoutGiftView.setOnClickListener(null);
    layoutGiftView = null;
  }
}
