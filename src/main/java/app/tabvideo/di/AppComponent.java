package app.tabvideo.di;

import api.request.OnMediaCallbacks;
import app.image.loader.ImageLoaderContract;
import app.tabvideo.bridge.VideoTabView;
import app.tabvideo.listener.TabVideoEventDispatcher;
import app.video.channel.ChannelApi;
import app.video.service.VideoService2;
import com.jalrolix.mocha.app.ApplicationController;

/**
 * The application-wide services of the video tab, created once by AppComponentImpl from an
 * AppModule and handed out by ApplicationController.getAppComponent().
 * <ul>
 * <li>client(): the video service (videos, channels, categories);</li>
 * <li>analytics(): the channel service (follow, channel detail, statistics);</li>
 * <li>bus(): the event hub that fans video and channel events out to the screens;</li>
 * <li>settings(): the navigation and option menus of the video tab;</li>
 * <li>preferences(): the image loader for thumbnails.</li>
 * </ul>
 */
public interface AppComponent {

  ApplicationController application();

  TabVideoEventDispatcher bus();

  ImageLoaderContract preferences();

  ChannelApi analytics();

  VideoService2 client();

  VideoTabView settings();

  OnMediaCallbacks store();

  void inject(ApplicationController application);
}
