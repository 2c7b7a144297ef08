/*
 * Operations the library fragment calls: load a type's list, remove a video from it, and release
 * listeners when done.
 */
package com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary;

import com.jalrolix.mocha.model.tab_video.Video;

public interface VideoLibraryPresenter {

    void loadVideos(String type);

    void removeVideo(Video video);

    void release();
}
