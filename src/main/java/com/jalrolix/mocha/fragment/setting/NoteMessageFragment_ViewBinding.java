/*
 * Binds NoteMessageFragment's required recycler_view_setting view on top of the base setting
 * fragment bindings. unbind clears that field and nulls the target, so a second unbind throws
 * IllegalStateException, and then it runs the base unbind.
 */
package com.jalrolix.mocha.fragment.setting;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class NoteMessageFragment_ViewBinding extends BaseSettingFragment_ViewBinding {
  private NoteMessageFragment target;

  @UiThread
  public NoteMessageFragment_ViewBinding(NoteMessageFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_setting, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NoteMessageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    super.unbind();
  }
}
