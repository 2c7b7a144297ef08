/*
 * Per-screen dependency graph for the tab-video feature, built from a TabVideoModule and the
 * application-wide AppComponent. initialize() wraps each module factory in DoubleCheck, so each
 * presenter and fragment provider yields one instance for the life of this injector; the
 * ApplicationController is instead fetched from the component on every request through
 * ControllerProvider. Each inject overload delegates to a private method that pushes a presenter,
 * fragment provider or shared service into the target through its members injector. Shared
 * services such as VideoTabView, VideoService2 and ImageLoaderContract are read from the app
 * component at injection time.
 */
package app.tabvideo.di;

import app.tabvideo.bridge.VideoTabView;
import app.image.loader.ImageLoaderContract;
import app.video.service.VideoService2;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.tabvideo.activity.createChannel.CreateChannelActivity;
import com.jalrolix.mocha.ui.tabvideo.activity.createChannel.CreateChannelActivityMembersInjector;
import com.jalrolix.mocha.ui.tabvideo.activity.createChannel.CreateChannelPresenter;
import com.jalrolix.mocha.ui.tabvideo.activity.uploadVideo.UploadVideoActivity;
import com.jalrolix.mocha.ui.tabvideo.activity.uploadVideo.UploadVideoActivityMembersInjector;
import com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.device.UploadVideoDeviceFragment;
import com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.device.UploadVideoDeviceFragmentMembersInjector;
import com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.device.UploadVideoDevicePresenter;
import com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary.VideoLibraryFragment;
import com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary.VideoLibraryFragmentInjector;
import com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary.VideoLibraryPresenter;
import com.jalrolix.mocha.ui.tabvideo.playVideo.VideoPlayerActivity;
import com.jalrolix.mocha.ui.tabvideo.playVideo.VideoPlayerActivityMembersInjector;
import com.jalrolix.mocha.ui.tabvideo.playVideo.VideoPlayerPresenter;
import com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail.MovieDetailFragment;
import com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail.MovieDetailFragmentMembersInjector;
import com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail.MovieDetailPresenterContract;
import com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail.VideoDetailFragment;
import com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail.VideoDetailFragment_MembersInjector;
import com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail.VideoDetailPresenterContract;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.SubscribeChannelActivity;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.SubscribeChannelActivityMembersInjector;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement.ChannelManagementFragment;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement.ChannelManagementFragmentMembersInjector;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement.ChannelManagementPresenter;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement.FragmentProvider;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.ChannelDetailProvider;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.SubscribeChannelFragment;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.SubscribeChannelFragmentMembersInjector;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.SubscribeChannelPresenter;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload.TopMoneyUploadFragment;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload.TopMoneyUploadFragmentMembersInjector;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload.TopMoneyUploadPresenter;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload.TopMoneyUploadProvider;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TabVideoInjectorImpl implements TabVideoInjector {
  /**
   * Unlike the other providers, this one is not wrapped in DoubleCheck, so each get() goes back to
   * the component's application().
   */
  private Provider<ApplicationController> controllerProvider;

  /**
   * The single TabVideoView passed to every factory that takes a view, so all presenters built
   * from this provider share one view instance.
   */
  private Provider<TabVideoView> viewProvider;

  private Provider<VideoPlayerPresenter> playPresenterProvider;

  private Provider<VideoDetailPresenterContract> videoDetailPresenterProvider;

  private Provider<CreateChannelPresenter> createChannelPresenterProvider;

  private Provider<VideoLibraryPresenter> videoLibraryPresenterProvider;

  private Provider<ChannelManagementPresenter> channelManagementPresenterProvider;

  /**
   * Yields the ChannelDetailProvider that the module creates as a new SubscribeChannelFragment;
   * because it is cached, the same fragment is handed to every SubscribeChannelActivity this
   * injector fills.
   */
  private Provider<ChannelDetailProvider> subscribeChannelFragmentProvider;

  private Provider<SubscribeChannelPresenter> subscribeChannelPresenterProvider;

  private Provider<UploadVideoDevicePresenter> devicePresenterProvider;

  private Provider<FragmentProvider> channelManagementFragmentProvider;

  private Provider<MovieDetailPresenterContract> movieDetailPresenterProvider;

  private Provider<TopMoneyUploadProvider> topMoneyUploadFragmentProvider;

  private Provider<TopMoneyUploadPresenter> topMoneyUploadPresenterProvider;

  /**
   * Read by the inject methods that take shared services straight from the component instead of
   * through a provider.
   */
  private AppComponent appComponent;

  /**
   * Only build() calls this, after checking that both module and component are set.
   */
  private TabVideoInjectorImpl(TabVideoInjectorBuilder builder) {
    initialize(builder);
  }

  public static TabVideoInjectorBuilder builder() {
    return new TabVideoInjectorBuilder();
  }

  private void initialize(final TabVideoInjectorBuilder builder) {
    // Both of these providers must be assigned first: every presenter factory below takes
    // controllerProvider, and the view-taking ones also take viewProvider.
    this.controllerProvider = new ControllerProvider(builder.component);
    this.viewProvider = DoubleCheck.provider(ModuleViewFactory.create(builder.module));
    // These presenter factories receive both providers and read them only when the presenter is
    // first requested; DoubleCheck then keeps that presenter.
    this.playPresenterProvider =
        DoubleCheck.provider(PlayPresenterFactory.create(builder.module, controllerProvider, viewProvider));
    this.videoLibraryPresenterProvider =
        DoubleCheck.provider(VideoLibraryPresenterFactory.create(builder.module, controllerProvider, viewProvider));
    // Its position within initialize() does not matter, because the field is first read by the
    // inject methods, after construction finishes.
    this.appComponent = builder.component;
    this.createChannelPresenterProvider =
        DoubleCheck.provider(CreateChannelPresenterFactory.create(builder.module, controllerProvider, viewProvider));
    this.devicePresenterProvider =
        DoubleCheck.provider(DevicePresenterFactory.create(builder.module, controllerProvider, viewProvider));
    // The youtube presenter provider is built but not kept.
    DoubleCheck.provider(YoutubePresenterFactory.create(builder.module, controllerProvider, viewProvider));
    this.videoDetailPresenterProvider =
        DoubleCheck.provider(VideoDetailPresenterFactory.create(builder.module, controllerProvider, viewProvider));
    // The three fragment providers take only the module and do not depend on the controller or
    // view providers.
    this.subscribeChannelFragmentProvider =
        DoubleCheck.provider(SubscribeChannelFragmentFactory.create(builder.module));
    this.channelManagementFragmentProvider =
        DoubleCheck.provider(ChannelManagementFragmentFactory.create(builder.module));
    this.topMoneyUploadFragmentProvider =
        DoubleCheck.provider(TopMoneyUploadFragmentFactory.create(builder.module));
    // These four presenters take the controller but no view provider; the module casts its own
    // stored view for them instead.
    this.subscribeChannelPresenterProvider =
        DoubleCheck.provider(SubscribeChannelPresenterFactory.create(builder.module, controllerProvider));
    this.channelManagementPresenterProvider =
        DoubleCheck.provider(ChannelManagementPresenterFactory.create(builder.module, controllerProvider));
    this.movieDetailPresenterProvider =
        DoubleCheck.provider(MovieDetailPresenterFactory.create(builder.module, controllerProvider));
    this.topMoneyUploadPresenterProvider =
        DoubleCheck.provider(TopMoneyUploadPresenterFactory.create(builder.module, controllerProvider));
  }

  @Override
  public void inject(VideoPlayerActivity target) {
    injectVideoPlayerActivity(target);
  }

  @Override
  public void inject(VideoLibraryFragment target) {
    injectVideoLibraryFragment(target);
  }

  @Override
  public void inject(CreateChannelActivity target) {
    injectCreateChannelActivity(target);
  }

  @Override
  public void inject(UploadVideoDeviceFragment target) {
    injectUploadVideoDeviceFragment(target);
  }

  @Override
  public void inject(VideoDetailFragment target) {
    injectVideoDetailFragment(target);
  }

  @Override
  public void inject(UploadVideoActivity target) {
    injectUploadVideoActivity(target);
  }

  @Override
  public void inject(SubscribeChannelActivity target) {
    injectSubscribeChannelActivity(target);
  }

  @Override
  public void inject(SubscribeChannelFragment target) {
    injectSubscribeChannelFragment(target);
  }

  @Override
  public void inject(ChannelManagementFragment target) {
    injectChannelManagementFragment(target);
  }

  @Override
  public void inject(MovieDetailFragment target) {
    injectMovieDetailFragment(target);
  }

  @Override
  public void inject(TopMoneyUploadFragment target) {
    injectTopMoneyUploadFragment(target);
  }

  private VideoPlayerActivity injectVideoPlayerActivity(VideoPlayerActivity instance) {
    // The first call creates the player presenter; every later VideoPlayerActivity injected by
    // this injector gets that same presenter object.
    VideoPlayerActivityMembersInjector.injectPresenter(instance, playPresenterProvider.get());
    return instance;
  }

  private VideoLibraryFragment injectVideoLibraryFragment(VideoLibraryFragment instance) {
    // The presenter is set first; the fragment then receives the component's VideoTabView through
    // injectRepository.
    VideoLibraryFragmentInjector.injectPresenter(instance, videoLibraryPresenterProvider.get());
    VideoTabView videoTabView = appComponent.settings();
    // A component that returns null makes this throw NullPointerException with this message before
    // the repository is injected.
    Preconditions.checkNotNull(videoTabView, "Cannot return null from a non-@Nullable component method");
    VideoLibraryFragmentInjector.injectRepository(instance, videoTabView);
    return instance;
  }

  private CreateChannelActivity injectCreateChannelActivity(CreateChannelActivity instance) {
    // Sets presenter, VideoTabView and image loader in that order; if the VideoTabView check
    // throws, the presenter is already set but the other two are not.
    CreateChannelActivityMembersInjector.injectPresenter(instance, createChannelPresenterProvider.get());
    VideoTabView videoTabView = appComponent.settings();
    Preconditions.checkNotNull(videoTabView, "Cannot return null from a non-@Nullable component method");
    CreateChannelActivityMembersInjector.injectVideoTabView(instance, videoTabView);
    ImageLoaderContract imageLoaderContract = appComponent.preferences();
    Preconditions.checkNotNull(imageLoaderContract, "Cannot return null from a non-@Nullable component method");
    CreateChannelActivityMembersInjector.injectImageLoader(instance, imageLoaderContract);
    return instance;
  }

  private UploadVideoDeviceFragment injectUploadVideoDeviceFragment(
      UploadVideoDeviceFragment instance) {
    UploadVideoDeviceFragmentMembersInjector.injectPresenter(instance, devicePresenterProvider.get());
    // Read from the component on every injection rather than held in this class.
    VideoService2 videoService2 = appComponent.client();
    Preconditions.checkNotNull(videoService2, "Cannot return null from a non-@Nullable component method");
    UploadVideoDeviceFragmentMembersInjector.injectVideoService(instance, videoService2);
    return instance;
  }

  private VideoDetailFragment injectVideoDetailFragment(VideoDetailFragment instance) {
    // Only the presenter is set; the module builds it by casting the shared view to
    // VideoDetailView, so a mismatched view throws ClassCastException on first get().
    VideoDetailFragment_MembersInjector.injectPresenter(instance, videoDetailPresenterProvider.get());
    return instance;
  }

  private UploadVideoActivity injectUploadVideoActivity(UploadVideoActivity instance) {
    // This activity gets no presenter, only the two shared services, with the video service set
    // first.
    VideoService2 videoService2 = appComponent.client();
    Preconditions.checkNotNull(videoService2, "Cannot return null from a non-@Nullable component method");
    UploadVideoActivityMembersInjector.injectVideoService(instance, videoService2);
    VideoTabView videoTabView = appComponent.settings();
    Preconditions.checkNotNull(videoTabView, "Cannot return null from a non-@Nullable component method");
    UploadVideoActivityMembersInjector.injectVideoTabView(instance, videoTabView);
    return instance;
  }

  private SubscribeChannelActivity injectSubscribeChannelActivity(SubscribeChannelActivity instance) {
    // Fills three fragment slots; because each provider is cached, repeated injections reuse the
    // same fragment objects rather than creating new ones.
    SubscribeChannelActivityMembersInjector.injectDetailProvider(instance, subscribeChannelFragmentProvider.get());
    SubscribeChannelActivityMembersInjector.injectChannelManagementProvider(instance, channelManagementFragmentProvider.get());
    SubscribeChannelActivityMembersInjector.injectTopMoneyUploadProvider(instance, topMoneyUploadFragmentProvider.get());
    return instance;
  }

  private SubscribeChannelFragment injectSubscribeChannelFragment(SubscribeChannelFragment instance) {
    // The module builds this presenter from its stored view cast to SubscribeChannelView, not from
    // viewProvider.
    SubscribeChannelFragmentMembersInjector.injectPresenter(instance, subscribeChannelPresenterProvider.get());
    return instance;
  }

  private ChannelManagementFragment injectChannelManagementFragment(
      ChannelManagementFragment instance) {
    // Yields the presenter the module builds around its stored view cast to ChannelListView, so
    // the first get() throws ClassCastException if the module was made for a screen that is not a
    // ChannelListView.
    ChannelManagementFragmentMembersInjector.injectPresenter(instance, channelManagementPresenterProvider.get());
    return instance;
  }

  private MovieDetailFragment injectMovieDetailFragment(MovieDetailFragment instance) {
    // The presenter comes from the module's cast of its stored view to MovieDetailView; a module
    // made for another screen throws ClassCastException here.
    MovieDetailFragmentMembersInjector.injectPresenter(instance, movieDetailPresenterProvider.get());
    return instance;
  }

  private TopMoneyUploadFragment injectTopMoneyUploadFragment(TopMoneyUploadFragment instance) {
    TopMoneyUploadFragmentMembersInjector.injectPresenter(instance, topMoneyUploadPresenterProvider.get());
    return instance;
  }

  /**
   * Adapts the component's application() accessor to a Provider without caching, turning a null
   * controller into a NullPointerException.
   */
  private static class ControllerProvider implements Provider<ApplicationController> {
    private final AppComponent component;

    ControllerProvider(AppComponent component) {
      this.component = component;
    }

    @Override
    public ApplicationController get() {
      return Preconditions.checkNotNull(component.application(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class TabVideoInjectorBuilder {
    private TabVideoModule module;

    private AppComponent component;

    private TabVideoInjectorBuilder() {
    }

    public TabVideoInjector build() {
      // Both inputs are checked here, so a missing setter call fails at build time and names the
      // missing type.
      if (module == null) {
        throw new IllegalStateException(TabVideoModule.class.getCanonicalName() + " must be set");
      }
      if (component == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new TabVideoInjectorImpl(this);
    }

    public TabVideoInjectorBuilder setModule(TabVideoModule module) {
      // Rejects null at once, so in build() a null module means this setter was never called.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public TabVideoInjectorBuilder setComponent(AppComponent component) {
      // Same rule as setModule: a null argument throws here, and a missing call throws in build().
      this.component = Preconditions.checkNotNull(component);
      return this;
    }
  }
}
