/*
 * Sets the presenter field of a MovieDetailFragment instance; the private constructor leaves only
 * the static method for callers.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail;

/**
 * Fills the injected fields of MovieDetailFragment.
 */
public final class MovieDetailFragmentMembersInjector {

  private MovieDetailFragmentMembersInjector() {
  }

  public static void injectPresenter(MovieDetailFragment instance, MovieDetailPresenterContract presenter) {
    instance.presenter = presenter;
  }
}
