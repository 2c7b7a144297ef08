/*
 * Adapts TabVideoModule.provideSubscribeChannelPresenter so Dagger can supply a
 * SubscribeChannelPresenter. It needs only an ApplicationController, fetched through a Provider.
 */
package app.tabvideo.di;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.SubscribeChannelPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the SubscribeChannelPresenter from the TabVideoModule on every get(), with the values its providers give at that moment.
 */
public final class SubscribeChannelPresenterFactory implements Factory<SubscribeChannelPresenter> {
  private final TabVideoModule module;

  /**
   * This is a Provider, so no controller is looked up until the first presenter is built.
   */
  private final Provider<ApplicationController> controllerProvider;

  public SubscribeChannelPresenterFactory(TabVideoModule module, Provider<ApplicationController> controllerProvider) {
    this.module = module;
    this.controllerProvider = controllerProvider;
  }

  @Override
  public SubscribeChannelPresenter get() {
    // One controller lookup and one module call happen per get(). A null presenter throws
    // NullPointerException with the message shown instead of being injected.
    return Preconditions.checkNotNull(module.provideSubscribeChannelPresenter(controllerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SubscribeChannelPresenter> create(TabVideoModule module, Provider<ApplicationController> controllerProvider) {
    return new SubscribeChannelPresenterFactory(module, controllerProvider);
  }
}
