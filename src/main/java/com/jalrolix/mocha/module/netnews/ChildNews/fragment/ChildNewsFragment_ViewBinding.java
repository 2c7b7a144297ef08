/*
 * Assigns the fragment's view fields from the inflated layout by id, leaving the inherited fields
 * to the base binding, and sets them back to null on unbind.
 */
package com.jalrolix.mocha.module.netnews.ChildNews.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment_ViewBinding;

public class ChildNewsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ChildNewsFragment target;

  @UiThread
  public ChildNewsFragment_ViewBinding(ChildNewsFragment target, View source) {
    super(target, source);

    this.target = target;

    // Butterknife's findRequiredView methods throw when the id is missing from the layout, and the
    // AsType variants also check the view's class.
    target.loadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.imvMoveTop = Utils.findRequiredViewAsType(source, R.id.imvMoveTop, "field 'imvMoveTop'", ImageView.class);
    target.layoutMarkRead = Utils.findRequiredView(source, R.id.layout_mark_read, "field 'layoutMarkRead'");
    target.cbRead = Utils.findRequiredViewAsType(source, R.id.cbRead, "field 'cbRead'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ChildNewsFragment target = this.target;
    // A second unbind throws, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.recyclerView = null;
    target.imvMoveTop = null;
    target.layoutMarkRead = null;
    target.cbRead = null;

    // The base binding is released last, after this class's fields are cleared.
    super.unbind();
  }
}
