/*
 * Lets Dagger code create the device upload presenter through TabVideoModule. The constructor and
 * create() only store the module and the two providers; nothing is resolved until get().
 */
package app.tabvideo.di;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.device.UploadVideoDevicePresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the UploadVideoDevicePresenter from the TabVideoModule on every get(), with the values its providers give at that moment.
 */
public final class DevicePresenterFactory implements Factory<UploadVideoDevicePresenter> {
  private final TabVideoModule module;

  private final Provider<ApplicationController> controllerProvider;

  private final Provider<TabVideoView> viewProvider;

  public DevicePresenterFactory(TabVideoModule module, Provider<ApplicationController> controllerProvider, Provider<TabVideoView> viewProvider) {
    this.module = module;
    this.controllerProvider = controllerProvider;
    this.viewProvider = viewProvider;
  }

  @Override
  public UploadVideoDevicePresenter get() {
    // The controller is fetched before the view, because Java evaluates arguments left to right. A
    // null presenter from the module throws a NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideDevicePresenter(controllerProvider.get(), viewProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UploadVideoDevicePresenter> create(TabVideoModule module, Provider<ApplicationController> controllerProvider, Provider<TabVideoView> viewProvider) {
    return new DevicePresenterFactory(module, controllerProvider, viewProvider);
  }
}
