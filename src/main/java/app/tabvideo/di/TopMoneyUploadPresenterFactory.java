/*
 * Adapts TabVideoModule.provideTopMoneyUploadPresenter so Dagger can supply a
 * TopMoneyUploadPresenter. It is fed an ApplicationController taken from a Provider.
 */
package app.tabvideo.di;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload.TopMoneyUploadPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the TopMoneyUploadPresenter from the TabVideoModule on every get(), with the values its providers give at that moment.
 */
public final class TopMoneyUploadPresenterFactory implements Factory<TopMoneyUploadPresenter> {
  private final TabVideoModule module;

  /**
   * The controller is kept behind a Provider, so it is resolved per build and not when this
   * factory is made.
   */
  private final Provider<ApplicationController> controllerProvider;

  public TopMoneyUploadPresenterFactory(TabVideoModule module, Provider<ApplicationController> controllerProvider) {
    this.module = module;
    this.controllerProvider = controllerProvider;
  }

  @Override
  public TopMoneyUploadPresenter get() {
    // The controller is resolved, then passed to the module. A null presenter throws
    // NullPointerException carrying this message.
    return Preconditions.checkNotNull(module.provideTopMoneyUploadPresenter(controllerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TopMoneyUploadPresenter> create(TabVideoModule module, Provider<ApplicationController> controllerProvider) {
    return new TopMoneyUploadPresenterFactory(module, controllerProvider);
  }
}
