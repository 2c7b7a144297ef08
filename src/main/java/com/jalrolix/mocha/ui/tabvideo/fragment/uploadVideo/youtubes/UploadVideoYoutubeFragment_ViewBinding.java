/*
 * Connects UploadVideoYoutubeFragment's annotated fields to views found under a source view, and
 * wires the click listeners. The constructor looks up each required view by id and casts it to the
 * field's type. btnUpload and tvTerm also get a DebouncingOnClickListener that forwards the tapped
 * view to the fragment's onViewClicked. unbind undoes all of this and must be called only once.
 */
package com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.youtubes;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;

public class UploadVideoYoutubeFragment_ViewBinding implements Unbinder {
  private UploadVideoYoutubeFragment target;

  /**
   * Kept so that unbind can detach the click listener even after the fragment's own field has been
   * cleared.
   */
  private View btnUploadView;

  private View tvTermView;

  @UiThread
  public UploadVideoYoutubeFragment_ViewBinding(final UploadVideoYoutubeFragment target,
      View source) {
    this.target = target;

    View view;
    target.edLinkYouTube = Utils.findRequiredViewAsType(source, R.id.edLinkYouTube, "field 'edLinkYouTube'", EditText.class);
    target.spCategory = Utils.findRequiredViewAsType(source, R.id.spCategory, "field 'spCategory'", Spinner.class);
    // Uses a plain lookup followed by castView, instead of findRequiredViewAsType, because the
    // untyped View is also stored and given a listener.
    view = Utils.findRequiredView(source, R.id.btnUpload, "field 'btnUpload' and method 'onViewClicked'");
    target.btnUpload = Utils.castView(view, R.id.btnUpload, "field 'btnUpload'", Button.class);
    btnUploadView = view;
    // The debouncing listener ignores further clicks until the previous one has been handled, then
    // passes the tapped view to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvNotifyCategoryEmpty = Utils.findRequiredViewAsType(source, R.id.tvNotifyCategoryEmpty, "field 'tvNotifyCategoryEmpty'", TextView.class);
    target.checkboxUploadOnmedia = Utils.findRequiredViewAsType(source, R.id.checkbox_upload_onmedia, "field 'checkboxUploadOnmedia'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tvTerm, "field 'tvTerm' and method 'onViewClicked'");
    target.tvTerm = Utils.castView(view, R.id.tvTerm, "field 'tvTerm'", TextView.class);
    tvTermView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadVideoYoutubeFragment target = this.target;
    // target is cleared first, so a second unbind throws IllegalStateException instead of nulling
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edLinkYouTube = null;
    target.spCategory = null;
    target.btnUpload = null;
    target.tvNotifyCategoryEmpty = null;
    target.checkboxUploadOnmedia = null;
    target.tvTerm = null;

    // Detaching the listeners drops the anonymous listeners' reference to target, so the view tree
    // no longer holds the fragment.
    btnUploadView.setOnClickListener(null);
    btnUploadView = null;
    tvTermView.setOnClickListener(null);
    tvTermView = null;
  }
}
