/*
 * Builds the application-wide object graph from one AppModule. The builder checks that a module is
 * set, the constructor wires one provider per service, and the accessor methods hand those
 * services out. Every provider is wrapped by DoubleCheck, so each service is created on first
 * request and the same instance is returned for the life of this component. The VideoTabView
 * provider depends on the IndexRange, VideoService2 and dispatcher providers. inject() fills an
 * ApplicationController with the shared dispatcher and log API.
 */
package app.tabvideo.di;

import app.tabvideo.bridge.VideoTabView;
import app.tabvideo.listener.TabVideoEventDispatcher;
import app.image.loader.ImageLoaderContract;
import app.paging.IndexRange;
import app.tabvideo.data.remote.ILogApi;
import api.request.OnMediaCallbacks;
import app.video.channel.ChannelApi;
import app.video.service.VideoService2;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.app.ApplicationControllerMembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppComponentImpl implements AppComponent {
  private Provider<ApplicationController> controllerProvider;

  private Provider<ChannelApi> analyticsProvider;

  private Provider<TabVideoEventDispatcher> busProvider;

  private Provider<OnMediaCallbacks> prefsProvider;

  private Provider<ILogApi> logApiProvider;

  private Provider<IndexRange> networkProvider;

  private Provider<VideoService2> clientProvider;

  private Provider<ImageLoaderContract> preferencesProvider;

  private Provider<VideoTabView> settingsProvider;

  /**
   * Private, so instances come only from AppComponentBuilder.build(), which has already rejected a
   * missing module.
   */
  private AppComponentImpl(AppComponentBuilder builder) {
    initialize(builder);
  }

  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  private void initialize(final AppComponentBuilder builder) {
    // bus() and injectApplication both read this provider, so the ApplicationController and every
    // caller of bus() get the same dispatcher instance.
    this.busProvider = DoubleCheck.provider(EventDispatcherFactory.create(builder.module));
    // In this class, logApiProvider is read only by injectApplication, and networkProvider only
    // feeds the settings factory.
    this.logApiProvider = DoubleCheck.provider(LogApiFactory.create(builder.module));
    this.controllerProvider = DoubleCheck.provider(ApplicationControllerFactory.create(builder.module));
    this.clientProvider = DoubleCheck.provider(ModuleValueFactory.create(builder.module));
    this.analyticsProvider = DoubleCheck.provider(ChannelApiFactory.create(builder.module));
    this.prefsProvider = DoubleCheck.provider(MediaCallbacksFactory.create(builder.module));
    this.networkProvider = DoubleCheck.provider(IndexRangeFactory.create(builder.module));
    this.preferencesProvider = DoubleCheck.provider(ImageLoaderFactory.create(builder.module));
    // Assigned last because it reads networkProvider, clientProvider and busProvider; placed
    // earlier, it would be handed null providers.
    this.settingsProvider = DoubleCheck.provider(VideoTabViewFactory.create(builder.module, networkProvider, clientProvider, busProvider));
  }

  @Override
  public ApplicationController application() {
    return controllerProvider.get();
  }

  @Override
  public TabVideoEventDispatcher bus() {
    return busProvider.get();
  }

  @Override
  public ImageLoaderContract preferences() {
    return preferencesProvider.get();
  }

  @Override
  public ChannelApi analytics() {
    return analyticsProvider.get();
  }

  @Override
  public VideoService2 client() {
    return clientProvider.get();
  }

  @Override
  public VideoTabView settings() {
    return settingsProvider.get();
  }

  /**
   * Returns the value held in prefsProvider. The ILogApi in logApiProvider is reached only through
   * inject().
   */
  @Override
  public OnMediaCallbacks store() {
    return prefsProvider.get();
  }

  @Override
  public void inject(ApplicationController application) {
    injectApplication(application);
  }

  /**
   * Sets the dispatcher before the log API on the given instance and returns that same instance;
   * inject() ignores the returned value.
   */
  private ApplicationController injectApplication(ApplicationController instance) {
    ApplicationControllerMembersInjector.injectEventDispatcher(instance, busProvider.get());
    ApplicationControllerMembersInjector.injectLogApi(instance, logApiProvider.get());
    return instance;
  }

  public static final class AppComponentBuilder {
    private AppModule module;

    private AppComponentBuilder() {
    }

    public AppComponent build() {
      // Checked here rather than in setModule, so a builder whose setModule was never called fails
      // at build time with the module class name in the message.
      if (module == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponentImpl(this);
    }

    public AppComponentBuilder setModule(AppModule module) {
      // Rejects null at once, so in build() a null module can only mean setModule was never
      // called.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
