/*
 * Binds MoviePagerFragment's swipe layout, recycler view and loading view from an inflated view,
 * and clears those fields again on unbind.
 */
package com.jalrolix.mocha.module.video.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.widget.LoadingView;

public class MoviePagerFragment_ViewBinding implements Unbinder {
  private MoviePagerFragment target;

  @UiThread
  public MoviePagerFragment_ViewBinding(MoviePagerFragment target, View source) {
    this.target = target;

    // Each lookup requires the id to exist with the given type; the quoted field name goes into
    // the error if it does not.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoviePagerFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With these fields nulled, the fragment's null checks skip view work once the views are gone.
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.loadingView = null;
  }
}
