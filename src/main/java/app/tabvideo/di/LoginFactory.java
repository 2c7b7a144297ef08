package app.tabvideo.di;

import app.tabvideo.data.remote.ILogin;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the ILogin from AppModule.provideLogin() as a Dagger factory.
 */
public final class LoginFactory implements Factory<ILogin> {
  private final AppModule module;

  public LoginFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ILogin get() {
    return Preconditions.checkNotNull(module.provideLogin(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ILogin> create(AppModule module) {
    return new LoginFactory(module);
  }
}
