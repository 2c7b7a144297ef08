/*
 * Adapts TabVideoModule.provideMovieDetailPresenter so Dagger can supply a
 * MovieDetailPresenterContract. The presenter is fed an ApplicationController that is fetched
 * through a Provider.
 */
package app.tabvideo.di;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail.MovieDetailPresenterContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the MovieDetailPresenterContract from the TabVideoModule on every get(), with the values its providers give at that moment.
 */
public final class MovieDetailPresenterFactory implements Factory<MovieDetailPresenterContract> {
  private final TabVideoModule module;

  /**
   * This is held as a Provider and not as an instance, so the controller is looked up only when a
   * presenter is built.
   */
  private final Provider<ApplicationController> controllerProvider;

  public MovieDetailPresenterFactory(TabVideoModule module, Provider<ApplicationController> controllerProvider) {
    this.module = module;
    this.controllerProvider = controllerProvider;
  }

  @Override
  public MovieDetailPresenterContract get() {
    // The controller is fetched first and passed to the module. A null presenter throws
    // NullPointerException with this message instead of being injected.
    return Preconditions.checkNotNull(module.provideMovieDetailPresenter(controllerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MovieDetailPresenterContract> create(TabVideoModule module, Provider<ApplicationController> controllerProvider) {
    return new MovieDetailPresenterFactory(module, controllerProvider);
  }
}
