/*
 * Supplies a FragmentProvider by asking TabVideoModule for a channel-management fragment on every
 * get(); a null result becomes a NullPointerException carrying the message below.
 */
package app.tabvideo.di;

import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement.FragmentProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ChannelManagementFragmentFactory
    implements Factory<FragmentProvider> {
  private final TabVideoModule module;

  public ChannelManagementFragmentFactory(TabVideoModule module) {
    this.module = module;
  }

  @Override
  public FragmentProvider get() {
    return Preconditions.checkNotNull(
        module.provideChannelManagementFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The returned factory does no caching of its own; TabVideoInjectorImpl adds that by wrapping
   * it.
   */
  public static Factory<FragmentProvider> create(TabVideoModule module) {
    return new ChannelManagementFragmentFactory(module);
  }
}
