/*
 * Holds the one screen, activity or fragment, that a tab-video injector serves, and builds the
 * presenters and fragments for it. Presenter methods that take a TabVideoView parameter use the
 * view handed in by the caller. The channel-management, subscribe-channel, movie-detail and
 * top-money-upload presenters instead cast the stored view field to their own view type. Fragment
 * methods return a new fragment on every call, so reuse comes only from whatever caches the
 * result.
 */
package app.tabvideo.di;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.tabvideo.BaseActivity;
import com.jalrolix.mocha.ui.tabvideo.BaseVideoFragment;
import com.jalrolix.mocha.ui.tabvideo.activity.createChannel.CreateChannelPresenter;
import com.jalrolix.mocha.ui.tabvideo.activity.createChannel.CreateChannelPresenterImpl;
import com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.device.UploadVideoDevicePresenter;
import com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.device.UploadVideoDevicePresenterImpl;
import com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.youtubes.UploadVideoYoutubeContract;
import com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.youtubes.UploadVideoYoutubePresenter;
import com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary.VideoLibraryPresenter;
import com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary.VideoLibraryPresenterImpl;
import com.jalrolix.mocha.ui.tabvideo.playVideo.VideoPlayerPresenter;
import com.jalrolix.mocha.ui.tabvideo.playVideo.VideoPlayerPresenterImpl;
import com.jalrolix.mocha.ui.tabvideo.playVideo.VideoPlayerView;
import com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail.MovieDetailPresenter;
import com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail.MovieDetailPresenterContract;
import com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail.MovieDetailView;
import com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail.VideoDetailPresenter;
import com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail.VideoDetailPresenterContract;
import com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail.VideoDetailView;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement.ChannelListView;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement.ChannelManagementFragment;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement.ChannelManagementPresenter;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement.ChannelManagementPresenterImpl;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement.FragmentProvider;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.ChannelDetailProvider;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.SubscribeChannelFragment;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.SubscribeChannelPresenter;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.SubscribeChannelPresenterImpl;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.SubscribeChannelView;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload.TopMoneyUploadFragment;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload.TopMoneyUploadPresenter;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload.TopMoneyUploadPresenterImpl;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload.TopMoneyUploadProvider;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload.TopMoneyUploadView;

public class TabVideoModule {


  /**
   * Set by one of the two constructors and not reassigned; getView() returns it unchanged.
   */
  private TabVideoView view;


  /**
   * The assignment compiles only because BaseActivity is a TabVideoView; the two constructors
   * differ only in the declared screen type.
   */
  public TabVideoModule(BaseActivity view) {
    this.view = view;
  }

  public TabVideoModule(BaseVideoFragment view) {
    this.view = view;
  }


  /**
   * Casts the given view to VideoPlayerView; a view of another type throws ClassCastException when
   * the presenter is first requested.
   */
  VideoPlayerPresenter providePlayPresenter(ApplicationController application,
      TabVideoView view) {
    return new VideoPlayerPresenterImpl(
        (VideoPlayerView) view, application);
  }


  VideoDetailPresenterContract provideVideoDetailPresenter(
      ApplicationController application, TabVideoView view) {
    return new VideoDetailPresenter(
        (VideoDetailView) view, application);
  }

  /**
   * Passes the view uncast, so any TabVideoView is accepted; the argument order here is
   * application first, unlike the player and detail presenters.
   */
  CreateChannelPresenter provideCreateChannelPresenter(
      ApplicationController application, TabVideoView view) {
    return new CreateChannelPresenterImpl(application, view);
  }

  TabVideoView getView() {
    return view;
  }

  /**
   * Builds the upload presenter from the given view without a cast.
   */
  UploadVideoYoutubeContract provideYoutubePresenter(
      ApplicationController application, TabVideoView view) {
    return new UploadVideoYoutubePresenter(application, view);
  }

  VideoLibraryPresenter provideVideoLibraryPresenter(
      ApplicationController application, TabVideoView view) {
    return new VideoLibraryPresenterImpl(application, view);
  }

  /**
   * Ignores any injected view and casts the field instead, so a module built from a screen that is
   * not a ChannelListView throws ClassCastException here.
   */
  ChannelManagementPresenter provideChannelManagementPresenter(
      ApplicationController application) {
    return new ChannelManagementPresenterImpl(((ChannelListView) view), application);
  }

  /**
   * Returns a fresh SubscribeChannelFragment on each call, typed as a ChannelDetailProvider.
   */
  ChannelDetailProvider provideSubscribeChannelFragment() {
    return new SubscribeChannelFragment();
  }

  SubscribeChannelPresenter provideSubscribeChannelPresenter(
      ApplicationController application) {
    return new SubscribeChannelPresenterImpl(
        ((SubscribeChannelView) view), application);
  }

  UploadVideoDevicePresenter provideDevicePresenter(
      ApplicationController application, TabVideoView view) {
    return new UploadVideoDevicePresenterImpl(application, view);
  }

  FragmentProvider provideChannelManagementFragment() {
    return new ChannelManagementFragment();
  }

  /**
   * Same pattern as the channel-management presenter: the stored view must be a MovieDetailView,
   * or the cast throws.
   */
  MovieDetailPresenterContract provideMovieDetailPresenter(
      ApplicationController application) {
    return new MovieDetailPresenter(
        ((MovieDetailView) view), application);
  }

  TopMoneyUploadProvider provideTopMoneyUploadFragment() {
    return new TopMoneyUploadFragment();
  }

  TopMoneyUploadPresenter provideTopMoneyUploadPresenter(
      ApplicationController application) {
    // The stored view must also be a TopMoneyUploadView for this call to succeed.
    return new TopMoneyUploadPresenterImpl(
        ((TopMoneyUploadView) view), application);
  }
}
