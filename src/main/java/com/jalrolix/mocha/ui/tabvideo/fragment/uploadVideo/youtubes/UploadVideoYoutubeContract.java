/*
 * Empty interface that UploadVideoYoutubePresenter implements; it declares no members.
 */
package com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.youtubes;

public interface UploadVideoYoutubeContract {

}
