/*
 * Connects SourceTopNowFragment to its inflated layout. The constructor fills the loading view,
 * title and list fields by id and gives the back and search buttons debounced listeners that call
 * onBackClick and clickSearch. unbind nulls those fields, removes the listeners and then defers to
 * the base binding. Because target is cleared on the first call, a second unbind throws
 * IllegalStateException.
 */
package com.jalrolix.mocha.module.netnews.CategoryTopNow.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment_ViewBinding;

public class SourceTopNowFragment_ViewBinding extends BaseFragment_ViewBinding {
  private SourceTopNowFragment target;

  private View btnBackView;

  private View ivSearchView;

  @UiThread
  public SourceTopNowFragment_ViewBinding(final SourceTopNowFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup is required: an id missing from the layout makes binding fail, and the quoted
    // text names the member in the error.
    target.loadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onBackClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSearch, "method 'clickSearch'");
    ivSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSearch();
      }
    });
  }

  @Override
  public void unbind() {
    SourceTopNowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.tvTitle = null;
    target.recyclerView = null;

    // Removing the listeners stops the buttons from calling back into the fragment.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    ivSearchView.setOnClickListener(null);
    ivSearchView = null;

    super.unbind();
  }
}
