/*
 * Adapts TabVideoModule.provideVideoLibraryPresenter so Dagger can supply a VideoLibraryPresenter.
 * It combines an ApplicationController and a TabVideoView, each obtained from a Provider.
 */
package app.tabvideo.di;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary.VideoLibraryPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the VideoLibraryPresenter from the TabVideoModule on every get(), with the values its providers give at that moment.
 */
public final class VideoLibraryPresenterFactory implements Factory<VideoLibraryPresenter> {
  private final TabVideoModule module;

  private final Provider<ApplicationController> controllerProvider;

  /**
   * This field is read only inside get(), so no view is looked up when the factory is created.
   */
  private final Provider<TabVideoView> viewProvider;

  public VideoLibraryPresenterFactory(TabVideoModule module, Provider<ApplicationController> controllerProvider, Provider<TabVideoView> viewProvider) {
    this.module = module;
    this.controllerProvider = controllerProvider;
    this.viewProvider = viewProvider;
  }

  @Override
  public VideoLibraryPresenter get() {
    // Each call fetches the controller and then the view, and asks the module for a new result. A
    // null presenter throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideVideoLibraryPresenter(controllerProvider.get(), viewProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoLibraryPresenter> create(TabVideoModule module, Provider<ApplicationController> controllerProvider, Provider<TabVideoView> viewProvider) {
    return new VideoLibraryPresenterFactory(module, controllerProvider, viewProvider);
  }
}
