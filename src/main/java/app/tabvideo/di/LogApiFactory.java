/*
 * Hands the ILogApi built by AppModule to a Dagger graph through the Factory interface.
 */
package app.tabvideo.di;

import app.tabvideo.data.remote.ILogApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the ILogApi from AppModule.provideLogApi() as a Dagger factory.
 */
public final class LogApiFactory implements Factory<ILogApi> {
  private final AppModule module;

  public LogApiFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ILogApi get() {
    // Nothing is cached here, so each get() calls the module again. A null ILogApi stops with
    // NullPointerException carrying this message.
    return Preconditions.checkNotNull(module.provideLogApi(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ILogApi> create(AppModule module) {
    return new LogApiFactory(module);
  }
}
