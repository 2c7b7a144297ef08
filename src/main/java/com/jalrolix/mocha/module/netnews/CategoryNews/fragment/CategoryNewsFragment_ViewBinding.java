/*
 * Connects CategoryNewsFragment to its inflated layout. The constructor looks up each required
 * view by id into the fragment's fields, then attaches debounced click listeners that call
 * onBackClick and clickSearch. unbind reverses this by nulling the fields and removing the
 * listeners, then lets the base binding clear its own part. A second call to unbind throws
 * IllegalStateException, because the first call clears target.
 */
package com.jalrolix.mocha.module.netnews.CategoryNews.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment_ViewBinding;

public class CategoryNewsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private CategoryNewsFragment target;

  private View btnBackView;

  private View ivSearchView;

  @UiThread
  public CategoryNewsFragment_ViewBinding(final CategoryNewsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A required lookup fails if the id is missing from the layout, and the quoted text names the
    // field in that error.
    target.loadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.llCheckView = Utils.findRequiredViewAsType(source, R.id.ll_check_view, "field 'llCheckView'", LinearLayout.class);
    target.scNew = Utils.findRequiredViewAsType(source, R.id.sc_new, "field 'scNew'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onBackClick'");
    btnBackView = view;
    // The debouncing listener ignores a click that follows too closely on another, so a double tap
    // on back is handled once.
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
    CategoryNewsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.recyclerView = null;
    target.tvTitle = null;
    target.llCheckView = null;
    target.scNew = null;

    // Removing the listeners means the views no longer reach back into the fragment.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    ivSearchView.setOnClickListener(null);
    ivSearchView = null;

    super.unbind();
  }
}
