/*
 * Lets Dagger code create the channel-creation presenter through TabVideoModule. The constructor
 * and create() only store the module and the two providers; nothing is resolved until get().
 */
package app.tabvideo.di;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.tabvideo.activity.createChannel.CreateChannelPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the CreateChannelPresenter from the TabVideoModule on every get(), with the values its providers give at that moment.
 */
public final class CreateChannelPresenterFactory implements Factory<CreateChannelPresenter> {
  private final TabVideoModule module;

  private final Provider<ApplicationController> controllerProvider;

  private final Provider<TabVideoView> viewProvider;

  public CreateChannelPresenterFactory(TabVideoModule module, Provider<ApplicationController> controllerProvider, Provider<TabVideoView> viewProvider) {
    this.module = module;
    this.controllerProvider = controllerProvider;
    this.viewProvider = viewProvider;
  }

  @Override
  public CreateChannelPresenter get() {
    // Java evaluates arguments left to right, so the controller is fetched before the view. A null
    // presenter from the module throws a NullPointerException with this message instead of being
    // returned.
    return Preconditions.checkNotNull(module.provideCreateChannelPresenter(controllerProvider.get(), viewProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CreateChannelPresenter> create(TabVideoModule module, Provider<ApplicationController> controllerProvider, Provider<TabVideoView> viewProvider) {
    return new CreateChannelPresenterFactory(module, controllerProvider, viewProvider);
  }
}
