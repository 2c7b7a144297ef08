/*
 * Lets Dagger code ask AppModule for the application on demand. get() calls the module on every
 * request and keeps nothing, and checkNotNull throws a NullPointerException with the given message
 * if the module returns null.
 */
package app.tabvideo.di;

import com.jalrolix.mocha.app.ApplicationController;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the ApplicationController from AppModule.provideApplication() as a Dagger factory.
 */
public final class ApplicationControllerFactory implements Factory<ApplicationController> {
  private final AppModule module;

  public ApplicationControllerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ApplicationController get() {
    return Preconditions.checkNotNull(module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApplicationController> create(AppModule module) {
    return new ApplicationControllerFactory(module);
  }
}
