/*
 * Builds a ChannelManagementPresenter on each get() by fetching the ApplicationController from its
 * provider and passing it to TabVideoModule, and rejects a null presenter with a
 * NullPointerException.
 */
package app.tabvideo.di;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement.ChannelManagementPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ChannelManagementPresenterFactory
    implements Factory<ChannelManagementPresenter> {
  private final TabVideoModule module;

  private final Provider<ApplicationController> controllerProvider;

  public ChannelManagementPresenterFactory(TabVideoModule module,
      Provider<ApplicationController> controllerProvider) {
    this.module = module;
    this.controllerProvider = controllerProvider;
  }

  @Override
  public ChannelManagementPresenter get() {
    // The controller is read here, not in the constructor, so the controller provider is consulted
    // only when a presenter is actually requested.
    return Preconditions.checkNotNull(
        module.provideChannelManagementPresenter(controllerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChannelManagementPresenter> create(TabVideoModule module,
      Provider<ApplicationController> controllerProvider) {
    return new ChannelManagementPresenterFactory(module, controllerProvider);
  }
}
