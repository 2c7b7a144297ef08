package app.tabvideo.di;

import api.request.OnMediaCallbacks;
import app.image.loader.GlideImageLoader;
import app.image.loader.ImageLoaderContract;
import app.paging.IndexRange;
import app.tabvideo.bridge.ScreenUtils;
import app.tabvideo.bridge.VideoActionsImpl;
import app.tabvideo.bridge.VideoTabView;
import app.tabvideo.data.remote.ILogApi;
import app.tabvideo.data.remote.LogApi;
import app.tabvideo.listener.TabVideoEventDispatcher;
import app.tabvideo.listener.TabVideoListenerHub;
import app.video.channel.ChannelApi;
import app.video.channel.ChannelApiImpl;
import app.video.service.VideoApi;
import app.video.service.VideoService2;
import com.jalrolix.mocha.app.ApplicationController;

/**
 * Creates the application-wide services of the video tab. AppComponentImpl calls each method
 * once and keeps the result.
 */
public class AppModule {
  private final ApplicationController application;

  public AppModule(ApplicationController application) {
    this.application = application;
  }

  ApplicationController provideApplication() {
    return application;
  }

  TabVideoEventDispatcher provideEventDispatcher() {
    return new TabVideoListenerHub();
  }

  ILogApi provideLogApi() {
    return new LogApi(application);
  }

  VideoService2 provideVideoService() {
    return new VideoApi(application);
  }

  ChannelApi provideChannelApi() {
    return new ChannelApiImpl(application);
  }

  OnMediaCallbacks provideMediaCallbacks() {
    return new OnMediaCallbacks() {
    };
  }

  /**
   * The size of a full-width 16:9 video thumbnail: the screen width as the length and its 16:9
   * height as the offset, which is how VideoActionsImpl reads them.
   */
  IndexRange provideThumbnailSize() {
    final int width = ScreenUtils.getScreenWidth(application);
    final int height = width * 9 / 16;
    return new IndexRange() {
      @Override
      public int getOffset() {
        return height;
      }

      @Override
      public int getLength() {
        return width;
      }
    };
  }

  ImageLoaderContract provideImageLoader() {
    return new GlideImageLoader(application);
  }

  VideoTabView provideVideoTabView(IndexRange thumbnailSize, VideoService2 videoService,
      TabVideoEventDispatcher dispatcher) {
    return new VideoActionsImpl(application, thumbnailSize);
  }
}
