/*
 * Connects WapHomeFragment's annotated fields and click handler to the views of an inflated
 * layout, and undoes that on unbind. The constructor looks up each required view by id, assigns
 * the fields and attaches debounced listeners on ivBack, button_back and button_forward that all
 * forward to onViewClicked. It keeps those three clickable views so unbind can remove their
 * listeners. unbind nulls every field it set and may run only once.
 */
package com.jalrolix.mocha.fragment.home;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.SwipyRefresh.SwipyRefreshLayout;
import com.jalrolix.mocha.ui.view.HeaderFrameLayout;

public class WapHomeFragment_ViewBinding implements Unbinder {
  /**
   * Cleared on unbind; a second unbind finds it null and throws.
   */
  private WapHomeFragment target;

  /**
   * These views are kept only so unbind can detach their listeners.
   */
  private View ivBackView;
  private View buttonBackView;
  private View buttonForwardView;

  @UiThread
  public WapHomeFragment_ViewBinding(final WapHomeFragment target, View source) {
    this.target = target;

    View view;
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    target.webviewSwipyLayout = Utils.findRequiredViewAsType(source, R.id.webview_swipy_layout, "field 'webviewSwipyLayout'", SwipyRefreshLayout.class);
    target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'layoutProgress'", RelativeLayout.class);
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rlParent, "field 'rlParent'", RelativeLayout.class);
    target.bgHeader = Utils.findRequiredView(source, R.id.bg_header, "field 'bgHeader'");
    target.headerTop = Utils.findRequiredViewAsType(source, R.id.headerTop, "field 'headerTop'", HeaderFrameLayout.class);
    target.statusBarHeight = Utils.findRequiredView(source, R.id.statusBarHeight, "field 'statusBarHeight'");
    // ivBack is both a field and a click target, so its view is fetched once, cast, and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // handled, so rapid taps run onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.homeAbTitle = Utils.findRequiredViewAsType(source, R.id.home_ab_title, "field 'homeAbTitle'", TextView.class);
    target.headerController = Utils.findRequiredViewAsType(source, R.id.headerController, "field 'headerController'", LinearLayout.class);
    target.viewDivider = Utils.findRequiredView(source, R.id.viewDivider, "field 'viewDivider'");
    target.radius = Utils.findRequiredView(source, R.id.radius, "field 'radius'");
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
    target.rlContentView = Utils.findRequiredViewAsType(source, R.id.rlContentView, "field 'rlContentView'", RelativeLayout.class);
    target.customViewContainer = Utils.findRequiredViewAsType(source, R.id.custom_view_container, "field 'customViewContainer'", FrameLayout.class);
    target.fabBack = Utils.findRequiredViewAsType(source, R.id.fabBack, "field 'fabBack'", ImageView.class);
    target.fabForward = Utils.findRequiredViewAsType(source, R.id.fabForward, "field 'fabForward'", ImageView.class);
    // button_back and button_forward have no fields; they only get listeners.
    view = Utils.findRequiredView(source, R.id.button_back, "method 'onViewClicked'");
    buttonBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_forward, "method 'onViewClicked'");
    buttonForwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WapHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the destroyed view hierarchy.
    target.webview = null;
    target.webviewSwipyLayout = null;
    target.layoutProgress = null;
    target.rlParent = null;
    target.bgHeader = null;
    target.headerTop = null;
    target.statusBarHeight = null;
    target.ivBack = null;
    target.homeAbTitle = null;
    target.headerController = null;
    target.viewDivider = null;
    target.radius = null;
    target.ivLogo = null;
    target.rlContentView = null;
    target.customViewContainer = null;
    target.fabBack = null;
    target.fabForward = null;

    // Removing the listeners stops the views from holding the fragment.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    buttonBackView.setOnClickListener(null);
    buttonBackView = null;
    buttonForwardView.setOnClickListener(null);
    buttonForwardView = null;
  }
}
