/*
 * Binds EventDetailFragment to its inflated view in the ButterKnife style: the constructor looks
 * up the loading view, title and RecyclerView and assigns them to the fragment's fields, then
 * routes back and search taps to onBackClick and clickSearch through debouncing listeners. unbind
 * clears these fields and listeners before calling the superclass and may run only once.
 */
package com.jalrolix.mocha.module.netnews.EventDetailNews.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment_ViewBinding;

public class EventDetailFragment_ViewBinding extends BaseFragment_ViewBinding {
  private EventDetailFragment target;

  /**
   * Kept so unbind can detach its click listener.
   */
  private View viewBack;

  private View viewSearch;

  @UiThread
  public EventDetailFragment_ViewBinding(EventDetailFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The lookup fails with an exception when the id is missing from the layout.
    target.loadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onBackClick'");
    viewBack = view;
    // A debouncing listener drops a repeated tap that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSearch, "method 'clickSearch'");
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSearch();
      }
    });
  }

  @Override
  public void unbind() {
    EventDetailFragment target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.tvTitle = null;
    target.recyclerView = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;

    // The superclass releases its own bindings after this class clears its fields.
    super.unbind();
  }
}
