/*
 * Lets a Dagger graph get a ChannelDetailProvider by calling
 * TabVideoModule.provideSubscribeChannelFragment().
 */
package app.tabvideo.di;

import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.ChannelDetailProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the ChannelDetailProvider from TabVideoModule.provideSubscribeChannelFragment() as a Dagger factory.
 */
public final class SubscribeChannelFragmentFactory implements Factory<ChannelDetailProvider> {
  private final TabVideoModule module;

  public SubscribeChannelFragmentFactory(TabVideoModule module) {
    this.module = module;
  }

  @Override
  public ChannelDetailProvider get() {
    // Despite its name, the module method's result is handed out as the ChannelDetailProvider. It
    // is called afresh on each get(), and a null result throws NullPointerException.
    return Preconditions.checkNotNull(module.provideSubscribeChannelFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChannelDetailProvider> create(TabVideoModule module) {
    return new SubscribeChannelFragmentFactory(module);
  }
}
