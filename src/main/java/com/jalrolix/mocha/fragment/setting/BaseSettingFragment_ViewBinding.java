/*
 * Connects BaseSettingFragment's toolbar fields to a view tree and later disconnects them. Each
 * field is looked up as optional, so a missing id leaves the field null instead of failing. The
 * back icon, if found, gets a debouncing click listener that forwards to onClickView, and it is
 * remembered so that unbind can detach it. unbind nulls each field, removes that listener and
 * rejects a second call with IllegalStateException; it is marked CallSuper, so subclass bindings
 * such as the backup fragment's must call it.
 */
package com.jalrolix.mocha.fragment.setting;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.natcom.superapp.R;

public class BaseSettingFragment_ViewBinding implements Unbinder {
  private BaseSettingFragment target;

  private View backToolbarView;

  @UiThread
  public BaseSettingFragment_ViewBinding(final BaseSettingFragment target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.icBackToolbar);
    target.icBackToolbar = Utils.castView(view, R.id.icBackToolbar, "field 'icBackToolbar'", AppCompatImageView.class);
    if (view != null) {
      backToolbarView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClickView(clickedView);
        }
      });
    }
    target.txtTitle = Utils.findOptionalViewAsType(source, R.id.txtTitleToolbar, "field 'txtTitle'", AppCompatTextView.class);
    target.icOptionToolbar = Utils.findOptionalViewAsType(source, R.id.icOption, "field 'icOptionToolbar'", AppCompatImageView.class);
    target.appBarLayout = Utils.findOptionalViewAsType(source, R.id.appBar, "field 'appBarLayout'", AppBarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icBackToolbar = null;
    target.txtTitle = null;
    target.icOptionToolbar = null;
    target.appBarLayout = null;

    if (backToolbarView != null) {
      backToolbarView.setOnClickListener(null);
      backToolbarView = null;
    }
  }
}
