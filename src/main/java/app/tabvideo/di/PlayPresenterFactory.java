/*
 * Adapts TabVideoModule.providePlayPresenter so Dagger can supply a VideoPlayerPresenter. It
 * passes in an ApplicationController and a TabVideoView, each taken from its own Provider.
 */
package app.tabvideo.di;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.tabvideo.playVideo.VideoPlayerPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the VideoPlayerPresenter from the TabVideoModule on every get(), with the values its providers give at that moment.
 */
public final class PlayPresenterFactory implements Factory<VideoPlayerPresenter> {
  private final TabVideoModule module;

  private final Provider<ApplicationController> controllerProvider;

  /**
   * This is the same view type that ModuleViewFactory supplies. It is fetched per build, not at
   * construction.
   */
  private final Provider<TabVideoView> viewProvider;

  public PlayPresenterFactory(TabVideoModule module, Provider<ApplicationController> controllerProvider, Provider<TabVideoView> viewProvider) {
    this.module = module;
    this.controllerProvider = controllerProvider;
    this.viewProvider = viewProvider;
  }

  @Override
  public VideoPlayerPresenter get() {
    // Java evaluates the arguments left to right, so the controller is fetched before the view. A
    // null presenter throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.providePlayPresenter(controllerProvider.get(), viewProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoPlayerPresenter> create(TabVideoModule module, Provider<ApplicationController> controllerProvider, Provider<TabVideoView> viewProvider) {
    return new PlayPresenterFactory(module, controllerProvider, viewProvider);
  }
}
