/*
 * Wraps AppModule.provideImageLoader() so that a Dagger graph can ask for an ImageLoaderContract
 * through the Factory interface.
 */
package app.tabvideo.di;

import app.image.loader.ImageLoaderContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the ImageLoaderContract from AppModule.provideImageLoader() as a Dagger factory.
 */
public final class ImageLoaderFactory implements Factory<ImageLoaderContract> {
  private final AppModule module;

  public ImageLoaderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ImageLoaderContract get() {
    // The module is asked again on each call. A null result throws NullPointerException with this
    // message instead of reaching the injected field.
    return Preconditions.checkNotNull(module.provideImageLoader(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageLoaderContract> create(AppModule module) {
    return new ImageLoaderFactory(module);
  }
}
