/*
 * Lets Dagger code obtain the tab's event hub from AppModule. Each get() calls
 * provideEventDispatcher, which builds a new TabVideoListenerHub, so two calls give two separate
 * hub objects unless the caller keeps the first.
 */
package app.tabvideo.di;

import app.tabvideo.listener.TabVideoEventDispatcher;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the TabVideoEventDispatcher from AppModule.provideEventDispatcher() as a Dagger factory.
 */
public final class EventDispatcherFactory implements Factory<TabVideoEventDispatcher> {
  private final AppModule module;

  public EventDispatcherFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public TabVideoEventDispatcher get() {
    return Preconditions.checkNotNull(module.provideEventDispatcher(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TabVideoEventDispatcher> create(AppModule module) {
    return new EventDispatcherFactory(module);
  }
}
