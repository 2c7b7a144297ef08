/*
 * Binds EditChildCategoriesFragment to its inflated view in the ButterKnife style: the constructor
 * looks up the list, title and location switch and assigns them to the fragment's fields, then
 * routes back and info taps to onBackClick and onClickInfo. unbind undoes this in reverse and must
 * run exactly once.
 */
package com.jalrolix.mocha.module.netnews.EditCategoryNews.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment_ViewBinding;
import com.jalrolix.mocha.v5.widget.SwitchButton;

public class EditChildCategoriesFragment_ViewBinding extends BaseFragment_ViewBinding {
  private EditChildCategoriesFragment target;

  /**
   * Kept so unbind can detach its click listener.
   */
  private View viewBack;

  private View viewInfo;

  @UiThread
  public EditChildCategoriesFragment_ViewBinding(EditChildCategoriesFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The lookup fails with an exception when the id is missing or the view has another type.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.scLocation = Utils.findRequiredViewAsType(source, R.id.sc_location_new, "field 'scLocation'", SwitchButton.class);
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onBackClick'");
    viewBack = view;
    // A debouncing listener drops a repeated tap that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_info, "method 'onClickInfo'");
    viewInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInfo();
      }
    });
  }

  @Override
  public void unbind() {
    EditChildCategoriesFragment target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.tvTitle = null;
    target.scLocation = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewInfo.setOnClickListener(null);
    viewInfo = null;

    // The superclass releases its own bindings last, after this class has cleared its fields.
    super.unbind();
  }
}
