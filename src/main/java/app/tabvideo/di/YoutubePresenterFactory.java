/*
 * Adapts TabVideoModule.provideYoutubePresenter so Dagger can supply an
 * UploadVideoYoutubeContract. It passes in an ApplicationController and a TabVideoView, each taken
 * from a Provider.
 */
package app.tabvideo.di;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.youtubes.UploadVideoYoutubeContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the UploadVideoYoutubeContract from the TabVideoModule on every get(), with the values its providers give at that moment.
 */
public final class YoutubePresenterFactory implements Factory<UploadVideoYoutubeContract> {
  private final TabVideoModule module;

  private final Provider<ApplicationController> controllerProvider;

  /**
   * The view comes through a Provider and is resolved only inside get().
   */
  private final Provider<TabVideoView> viewProvider;

  public YoutubePresenterFactory(TabVideoModule module, Provider<ApplicationController> controllerProvider, Provider<TabVideoView> viewProvider) {
    this.module = module;
    this.controllerProvider = controllerProvider;
    this.viewProvider = viewProvider;
  }

  @Override
  public UploadVideoYoutubeContract get() {
    // The controller is fetched before the view because arguments are evaluated left to right. A
    // null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideYoutubePresenter(controllerProvider.get(), viewProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UploadVideoYoutubeContract> create(TabVideoModule module, Provider<ApplicationController> controllerProvider, Provider<TabVideoView> viewProvider) {
    return new YoutubePresenterFactory(module, controllerProvider, viewProvider);
  }
}
