/*
 * Static helpers assign VideoLibraryFragment's presenter and videoRepository fields directly,
 * which requires those fields to stay package-visible rather than private.
 */
package com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary;

import dagger.MembersInjector;

import app.tabvideo.bridge.VideoTabView;

public final class VideoLibraryFragmentInjector implements MembersInjector<VideoLibraryFragment> {
  public static void injectPresenter(VideoLibraryFragment instance,
      VideoLibraryPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectRepository(VideoLibraryFragment instance, VideoTabView videoRepository) {
    instance.videoRepository = videoRepository;
  }

  @Override
  public void injectMembers(VideoLibraryFragment instance) {
    // the fields are assigned through the inject methods above
  }
}
