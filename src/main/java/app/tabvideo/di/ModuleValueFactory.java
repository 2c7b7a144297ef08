/*
 * Supplies the VideoService2 from AppModule.provideVideoService() on every get() and turns a null
 * result into a NullPointerException; AppComponentImpl wraps it so the service is made once.
 */
package app.tabvideo.di;

import app.video.service.VideoService2;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModuleValueFactory implements Factory<VideoService2> {
  private final AppModule module;

  public ModuleValueFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public VideoService2 get() {
    return Preconditions.checkNotNull(module.provideVideoService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoService2> create(AppModule module) {
    return new ModuleValueFactory(module);
  }
}
