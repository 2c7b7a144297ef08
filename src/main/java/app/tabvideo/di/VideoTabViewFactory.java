/*
 * Adapts AppModule.provideVideoTabView so Dagger can supply a VideoTabView. The view is assembled
 * from three dependencies, each reached through its own Provider.
 */
package app.tabvideo.di;

import app.paging.IndexRange;
import app.tabvideo.bridge.VideoTabView;
import app.tabvideo.listener.TabVideoEventDispatcher;
import app.video.service.VideoService2;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the VideoTabView from the AppModule on every get(), with the values its providers give at that moment.
 */
public final class VideoTabViewFactory implements Factory<VideoTabView> {
  private final AppModule module;

  /**
   * networkProvider yields the IndexRange, clientProvider the VideoService2 and busProvider the
   * TabVideoEventDispatcher. This is the order in which the module method takes them.
   */
  private final Provider<IndexRange> networkProvider;

  private final Provider<VideoService2> clientProvider;

  private final Provider<TabVideoEventDispatcher> busProvider;

  public VideoTabViewFactory(AppModule module, Provider<IndexRange> networkProvider, Provider<VideoService2> clientProvider, Provider<TabVideoEventDispatcher> busProvider) {
    this.module = module;
    this.networkProvider = networkProvider;
    this.clientProvider = clientProvider;
    this.busProvider = busProvider;
  }

  @Override
  public VideoTabView get() {
    // All three providers are asked on each call, left to right, before the module runs. A null
    // view throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideVideoTabView(networkProvider.get(), clientProvider.get(), busProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoTabView> create(AppModule module, Provider<IndexRange> networkProvider, Provider<VideoService2> clientProvider, Provider<TabVideoEventDispatcher> busProvider) {
    return new VideoTabViewFactory(module, networkProvider, clientProvider, busProvider);
  }
}
