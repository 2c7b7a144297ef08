package com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary;

import app.tabvideo.bridge.VideoTabView;

/**
 * Field setters used by dependency injection, which is why the target fields are package-visible.
 */
public final class VideoLibraryFragmentInjector implements d.b_2<VideoLibraryFragment> {
  public static void injectPresenter(VideoLibraryFragment instance,
      VideoLibraryPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectRepository(VideoLibraryFragment instance, VideoTabView videoRepository) {
    instance.videoRepository = videoRepository;
  }
}
