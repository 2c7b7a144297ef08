/*
 * Butter Knife view binding for StrangerMusicFragment.StrangerMusicHeaderHolder. The constructor
 * fills the holder's ivCover from the source view and wires a debounced click on the header root
 * to onViewClicked. It keeps that root view so unbind can detach the listener, and unbind then
 * clears both references.
 */
package com.jalrolix.mocha.fragment.musickeeng;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class StrangerMusicFragment$StrangerMusicHeaderHolder_ViewBinding implements Unbinder {
  private StrangerMusicFragment.StrangerMusicHeaderHolder target;

  private View rootItemView;

  @UiThread
  public StrangerMusicFragment$StrangerMusicHeaderHolder_ViewBinding(
      final StrangerMusicFragment.StrangerMusicHeaderHolder target, View source) {
    this.target = target;

    View view;
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.root_item_stranger_music_header, "method 'onViewClicked'");
    rootItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StrangerMusicFragment.StrangerMusicHeaderHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCover = null;

    rootItemView.setOnClickListener(null);
    rootItemView = null;
  }
}
