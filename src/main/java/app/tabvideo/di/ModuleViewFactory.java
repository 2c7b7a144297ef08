/*
 * Lets a Dagger graph get the TabVideoView held by a TabVideoModule.
 */
package app.tabvideo.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the TabVideoView from TabVideoModule.getView() as a Dagger factory.
 */
public final class ModuleViewFactory implements Factory<TabVideoView> {
  private final TabVideoModule module;

  public ModuleViewFactory(TabVideoModule module) {
    this.module = module;
  }

  @Override
  public TabVideoView get() {
    // getView() is called on each request, so every caller gets the view the module holds at that
    // moment. A null view throws NullPointerException.
    return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TabVideoView> create(TabVideoModule module) {
    return new ModuleViewFactory(module);
  }
}
