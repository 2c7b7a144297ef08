/*
 * Connects ChildTiinFragment's list, loading and failure views to the given root after the base
 * binding runs, and routes taps on tvLoadFail through a debouncing listener to loadFailClick.
 * unbind clears those fields and the listener, throws if already cleared, then calls the base
 * unbind.
 */
package com.jalrolix.mocha.module.tiin.childtiin.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment_ViewBinding;

public class ChildTiinFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ChildTiinFragment target;

  private View loadFailView;

  @UiThread
  public ChildTiinFragment_ViewBinding(final ChildTiinFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.loadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.loadingFail = Utils.findRequiredView(source, R.id.loadingFail, "field 'loadingFail'");
    // tvLoadFail is looked up only for its click handler and is kept here, not in a fragment
    // field, so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.tvLoadFail, "method 'loadFailClick'");
    loadFailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loadFailClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChildTiinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.loadingView = null;
    target.loadingFail = null;

    loadFailView.setOnClickListener(null);
    loadFailView = null;

    super.unbind();
  }
}
