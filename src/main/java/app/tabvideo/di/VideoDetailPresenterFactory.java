/*
 * Adapts TabVideoModule.provideVideoDetailPresenter so Dagger can supply a
 * VideoDetailPresenterContract. It is given an ApplicationController and a TabVideoView, each from
 * a Provider.
 */
package app.tabvideo.di;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail.VideoDetailPresenterContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the VideoDetailPresenterContract from the TabVideoModule on every get(), with the values its providers give at that moment.
 */
public final class VideoDetailPresenterFactory implements Factory<VideoDetailPresenterContract> {
  private final TabVideoModule module;

  private final Provider<ApplicationController> controllerProvider;

  /**
   * The view comes through a Provider, so a later get() receives whatever view that Provider gives
   * at that time.
   */
  private final Provider<TabVideoView> viewProvider;

  public VideoDetailPresenterFactory(TabVideoModule module, Provider<ApplicationController> controllerProvider, Provider<TabVideoView> viewProvider) {
    this.module = module;
    this.controllerProvider = controllerProvider;
    this.viewProvider = viewProvider;
  }

  @Override
  public VideoDetailPresenterContract get() {
    // Arguments are evaluated left to right: the controller first, then the view, then the module
    // call. A null presenter throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideVideoDetailPresenter(controllerProvider.get(), viewProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoDetailPresenterContract> create(TabVideoModule module, Provider<ApplicationController> controllerProvider, Provider<TabVideoView> viewProvider) {
    return new VideoDetailPresenterFactory(module, controllerProvider, viewProvider);
  }
}
