/*
 * Lets Dagger code obtain the channel service from AppModule. Each get() calls provideChannelApi,
 * which constructs a new ChannelApiImpl, so any caller that needs one shared instance must keep or
 * scope the result.
 */
package app.tabvideo.di;

import app.video.channel.ChannelApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the ChannelApi from AppModule.provideChannelApi() as a Dagger factory.
 */
public final class ChannelApiFactory implements Factory<ChannelApi> {
  private final AppModule module;

  public ChannelApiFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ChannelApi get() {
    return Preconditions.checkNotNull(module.provideChannelApi(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChannelApi> create(AppModule module) {
    return new ChannelApiFactory(module);
  }
}
