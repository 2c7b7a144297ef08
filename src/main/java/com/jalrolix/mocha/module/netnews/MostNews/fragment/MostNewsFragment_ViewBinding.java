/*
 * Fills MostNewsFragment's three view fields from the inflated layout on construction and nulls
 * them on unbind; no click handlers are wired, so there are no listeners to clear.
 */
package com.jalrolix.mocha.module.netnews.MostNews.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment_ViewBinding;

public class MostNewsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private MostNewsFragment target;

  @UiThread
  public MostNewsFragment_ViewBinding(MostNewsFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if its id is absent, and the typed ones also throw on the wrong view
    // class, so a layout change fails at bind time rather than later.
    target.loadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.imvMoveTop = Utils.findRequiredViewAsType(source, R.id.imvMoveTop, "field 'imvMoveTop'", ImageView.class);
  }

  @Override
  public void unbind() {
    MostNewsFragment target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.recyclerView = null;
    target.imvMoveTop = null;

    super.unbind();
  }
}
