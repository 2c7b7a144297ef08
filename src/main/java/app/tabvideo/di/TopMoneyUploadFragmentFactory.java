/*
 * Exposes TabVideoModule.provideTopMoneyUploadFragment() to a Dagger graph as a Factory of
 * TopMoneyUploadProvider.
 */
package app.tabvideo.di;

import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload.TopMoneyUploadProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the TopMoneyUploadProvider from TabVideoModule.provideTopMoneyUploadFragment() as a Dagger factory.
 */
public final class TopMoneyUploadFragmentFactory implements Factory<TopMoneyUploadProvider> {
  private final TabVideoModule module;

  public TopMoneyUploadFragmentFactory(TabVideoModule module) {
    this.module = module;
  }

  @Override
  public TopMoneyUploadProvider get() {
    // The value of provideTopMoneyUploadFragment() is returned as the TopMoneyUploadProvider. Each
    // call asks the module again, and a null result throws NullPointerException.
    return Preconditions.checkNotNull(module.provideTopMoneyUploadFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TopMoneyUploadProvider> create(TabVideoModule module) {
    return new TopMoneyUploadFragmentFactory(module);
  }
}
