/*
 * Exposes AppModule.provideMediaCallbacks() to a Dagger graph as a Factory of OnMediaCallbacks.
 */
package app.tabvideo.di;

import api.request.OnMediaCallbacks;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the OnMediaCallbacks from AppModule.provideMediaCallbacks() as a Dagger factory.
 */
public final class MediaCallbacksFactory implements Factory<OnMediaCallbacks> {
  private final AppModule module;

  public MediaCallbacksFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OnMediaCallbacks get() {
    // Each call goes back to the module, so the factory holds no instance of its own. A null from
    // the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideMediaCallbacks(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OnMediaCallbacks> create(AppModule module) {
    return new MediaCallbacksFactory(module);
  }
}
