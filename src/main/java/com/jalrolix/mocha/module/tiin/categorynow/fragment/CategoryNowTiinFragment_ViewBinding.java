/*
 * Connects CategoryNowTiinFragment's annotated fields and click methods to the views under a given
 * root. The constructor first lets BaseFragment_ViewBinding bind the base fields. It then finds
 * each required view, assigns it to the fragment, and wraps the back and search buttons in
 * debouncing click listeners that call onClickBack and onItemClickSearch. unbind reverses this: it
 * nulls the fragment's fields, removes both listeners and then calls the base unbind.
 */
package com.jalrolix.mocha.module.tiin.categorynow.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment_ViewBinding;

public class CategoryNowTiinFragment_ViewBinding extends BaseFragment_ViewBinding {
  private CategoryNowTiinFragment target;

  private View btnBackView;

  private View searchView;

  @UiThread
  public CategoryNowTiinFragment_ViewBinding(final CategoryNowTiinFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The description string names the field and the method, so a missing view id produces a
    // readable error.
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClickBack'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageView.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    target.recyclerViewCate = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerViewCate'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.loadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    // The search view is kept only in this binding, so unbind can remove its listener; the
    // fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.ivSearch, "method 'onItemClickSearch'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClickSearch();
      }
    });
  }

  @Override
  public void unbind() {
    CategoryNowTiinFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.recyclerViewCate = null;
    target.tvTitle = null;
    target.loadingView = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
    searchView.setOnClickListener(null);
    searchView = null;

    super.unbind();
  }
}
