/*
 * Connects a FilmDetailHolder to its layout through ButterKnife. The constructor looks up each
 * bound view. Most are optional, but the description and the like, comment and share controls are
 * required, and those four are wired to the holder's click methods through debouncing listeners.
 * The binding keeps its own references to these four views so that unbind can remove their
 * listeners after clearing the holder's fields. unbind may run only once.
 */
package com.jalrolix.mocha.module.movie.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.view.LinkTextView;

public class FilmDetailHolder_ViewBinding implements Unbinder {
  private FilmDetailHolder target;

  /**
   * These four fields exist so that unbind can detach the click listeners; the holder itself holds
   * no reference to the like, comment and share containers.
   */
  private View viewDescription;

  private View viewControllerHear;

  private View viewControllerComment;

  private View viewControllerShare;

  @UiThread
  public FilmDetailHolder_ViewBinding(final FilmDetailHolder target, View source) {
    this.target = target;

    View view;
    target.frVideo = Utils.findOptionalViewAsType(source, R.id.frVideo, "field 'frVideo'", FrameLayout.class);
    target.frController = Utils.findOptionalViewAsType(source, R.id.frController, "field 'frController'", FrameLayout.class);
    target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvNumberSeen = Utils.findOptionalViewAsType(source, R.id.tvNumberSeen, "field 'tvNumberSeen'", TextView.class);
    target.tvPublish = Utils.findOptionalViewAsType(source, R.id.tvPublish, "field 'tvPublish'", TextView.class);
    target.tvIMDb = Utils.findOptionalViewAsType(source, R.id.tv_imdb, "field 'tvIMDb'", TextView.class);
    // findRequiredView is used here because the click listener needs this view. castView then
    // checks that the same view is a LinkTextView before storing it in the holder.
    view = Utils.findRequiredView(source, R.id.tvDescription, "method 'onDescriptionClicked'");
    target.tvDescription = Utils.castView(view, R.id.tvDescription, "field 'tvDescription'", LinkTextView.class);
    viewDescription = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // does not call onDescriptionClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDescriptionClicked();
      }
    });
    target.ivHear = Utils.findOptionalViewAsType(source, R.id.ivHear, "field 'ivHear'", AppCompatImageView.class);
    target.tvNumberHear = Utils.findOptionalViewAsType(source, R.id.tvNumberHear, "field 'tvNumberHear'", TextView.class);
    target.tvNumberComment = Utils.findOptionalViewAsType(source, R.id.tvNumberComment, "field 'tvNumberComment'", TextView.class);
    target.tvNumberShare = Utils.findOptionalViewAsType(source, R.id.tvNumberShare, "field 'tvNumberShare'", TextView.class);
    target.ivSave = Utils.findOptionalViewAsType(source, R.id.ivSave, "field 'ivSave'", AppCompatImageView.class);
    target.recyclerFilmInfo = Utils.findOptionalViewAsType(source, R.id.rec_film_info, "field 'recyclerFilmInfo'", RecyclerView.class);
    // Unlike the counter views, the like, comment and share containers are required, so a layout
    // missing any of them fails here during binding.
    view = Utils.findRequiredView(source, R.id.llControllerHear, "method 'onLlControllerHearClicked'");
    viewControllerHear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLlControllerHearClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llControllerComment, "method 'onLlControllerCommentClicked'");
    viewControllerComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLlControllerCommentClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llControllerShare, "method 'onLlControllerShareClicked'");
    viewControllerShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLlControllerShareClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FilmDetailHolder target = this.target;
    // A second call to unbind fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frVideo = null;
    target.frController = null;
    target.tvTitle = null;
    target.tvNumberSeen = null;
    target.tvPublish = null;
    target.tvIMDb = null;
    target.tvDescription = null;
    target.ivHear = null;
    target.tvNumberHear = null;
    target.tvNumberComment = null;
    target.tvNumberShare = null;
    target.ivSave = null;
    target.recyclerFilmInfo = null;

    // The listeners are removed before the references are dropped, so these views stop calling
    // back into the holder after unbinding.
    viewDescription.setOnClickListener(null);
    viewDescription = null;
    viewControllerHear.setOnClickListener(null);
    viewControllerHear = null;
    viewControllerComment.setOnClickListener(null);
    viewControllerComment = null;
    viewControllerShare.setOnClickListener(null);
    viewControllerShare = null;
  }
}
