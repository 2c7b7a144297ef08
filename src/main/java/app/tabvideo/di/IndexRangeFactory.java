/*
 * Lets a Dagger graph get an IndexRange by calling a method on AppModule.
 */
package app.tabvideo.di;

import app.paging.IndexRange;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the IndexRange from AppModule.provideThumbnailSize() as a Dagger factory.
 */
public final class IndexRangeFactory implements Factory<IndexRange> {
  private final AppModule module;

  public IndexRangeFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public IndexRange get() {
    // The IndexRange handed out is whatever provideThumbnailSize() returns. The module is asked on
    // every call, and a null result throws NullPointerException.
    return Preconditions.checkNotNull(module.provideThumbnailSize(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IndexRange> create(AppModule module) {
    return new IndexRangeFactory(module);
  }
}
