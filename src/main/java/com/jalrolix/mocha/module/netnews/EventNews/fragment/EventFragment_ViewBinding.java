/*
 * ButterKnife binding for EventFragment. The constructor looks up the loading view, list and title
 * by id and sends back and search taps to onBackClick and clickSearch. unbind clears those fields
 * and listeners.
 */
package com.jalrolix.mocha.module.netnews.EventNews.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment_ViewBinding;

public class EventFragment_ViewBinding extends BaseFragment_ViewBinding {
  private EventFragment target;

  private View btnBackView;

  private View ivSearchView;

  @UiThread
  public EventFragment_ViewBinding(final EventFragment target, View source) {
    // The base binding runs first, so the inherited fields are bound before this class's own
    // fields.
    super(target, source);

    this.target = target;

    View view;
    target.loadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onBackClick'");
    btnBackView = view;
    // DebouncingOnClickListener drops repeat taps that arrive in quick succession, so a double tap
    // leads to a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSearch, "method 'clickSearch'");
    ivSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSearch();
      }
    });
  }

  @Override
  public void unbind() {
    EventFragment target = this.target;
    // Throws if unbind runs a second time; target is cleared straight after the check, so any
    // later call hits it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.recyclerView = null;
    target.tvTitle = null;

    // Removing the listeners means the views no longer call into the fragment after unbinding.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    ivSearchView.setOnClickListener(null);
    ivSearchView = null;

    super.unbind();
  }
}
