/*
 * Base presenter for tab-video screens. The constructor pulls each shared service from the
 * application's component and registers the presenter on the event dispatcher, and dispose()
 * undoes that registration. The four video-action callbacks funnel into performAction with a
 * VideoAction tag, and errorDrawable picks one of eleven error images by position.
 */
package app.tabvideo.di;

import app.tabvideo.bridge.VideoTabView;
import app.tabvideo.listener.TabVideoEventDispatcher;
import app.image.loader.ImageLoaderContract;
import app.video.channel.ChannelApi;
import app.video.service.VideoService2;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.ui.tabvideo.listener.ChannelChangeListener;
import app.tabvideo.listener.TabVideoListener;
import com.jalrolix.mocha.ui.tabvideo.listener.VideoActionListener;
import io.reactivex.disposables.CompositeDisposable;

public class BaseVideoPresenter<T extends TabVideoView> implements VideoListener, ChannelChangeListener,
    VideoActionListener, TabVideoListener {

  protected VideoService2 dataRepository;
  protected ImageLoaderContract preferences;
  protected TabVideoEventDispatcher eventBus;
  protected VideoTabView settings;
  protected ChannelApi analytics;

  protected CompositeDisposable disposables;
  protected T view;

  protected ApplicationController application;

  protected int count;

  public enum VideoAction {
    LIKE, SHARE, COMMENT, WATCH_LATER, SAVE
  }

  /**
   * application.getAppComponent() must return a component, because every service field below is
   * read from it.
   */
  public BaseVideoPresenter(T view, ApplicationController application) {
    AppComponent component = application.getAppComponent();
    this.view = view;
    this.application = application;
    eventBus = component.bus();
    analytics = component.analytics();
    preferences = component.preferences();
    dataRepository = component.client();
    settings = component.settings();
    // Holds the item count read once at construction; later changes in settings do not update it.
    count = settings.getItemCount();
    settings.getCurrentPosition();
    disposables = new CompositeDisposable();
    // Registering comes after every field is set; from here the dispatcher keeps a reference to
    // this presenter until dispose() removes it.
    eventBus.addListener(this);
  }

  /**
   * Receives each of the four action callbacks below; in this class it does nothing, so those
   * callbacks have no effect unless a subclass overrides it.
   */
  protected void performAction(Video video, VideoAction action) {

  }

  @Override
  public void onWatchLaterChanged(Video channel) {
    performAction(channel, VideoAction.WATCH_LATER);
  }

  @Override
  public void onSaveChanged(Video channel) {
    performAction(channel, VideoAction.SAVE);
  }

  @Override
  public void onLikeChanged(Video channel) {
    performAction(channel, VideoAction.LIKE);
  }

  @Override
  public void onCommentChanged(Video channel) {
    performAction(channel, VideoAction.COMMENT);
  }

  @Override
  public void onChannelAdded(Channel channel) {

  }

  @Override
  public void onChannelChanged(Channel channel) {

  }

  @Override
  public void onChannelRemoved(Channel channel) {

  }

  @Override
  public void onNoData() {

  }

  @Override
  public void dispose() {
    // Both guards tolerate null fields; after view is cleared, any code that reads view must
    // expect null.
    if (disposables != null) disposables.dispose();
    if (eventBus != null) eventBus.removeListener(this);
    view = null;
  }

  protected int errorDrawable(int position) {
    // Cycles through ten images by the last decimal digit: position 23 gives 23 % 10 = 3 and so
    // error_4. A negative position gives a negative remainder, for example -1 % 10 = -1, which
    // matches no case and falls through to error_11.
    switch (position % 10) {
      case 0:
        return R.drawable.error;
      case 1:
        return R.drawable.error_2;
      case 2:
        return R.drawable.error_3;
      case 3:
        return R.drawable.error_4;
      case 4:
        return R.drawable.error_5;
      case 5:
        return R.drawable.error_6;
      case 6:
        return R.drawable.error_7;
      case 7:
        return R.drawable.error_8;
      case 8:
        return R.drawable.error_9;
      case 9:
        return R.drawable.error_10;
    }
    return R.drawable.error_11;
  }
}
