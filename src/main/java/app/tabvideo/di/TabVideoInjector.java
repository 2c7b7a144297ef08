/*
 * Lists the tab-video screens that can be filled with their dependencies, with one inject overload
 * per activity or fragment type, chosen by the static type of the argument. TabVideoInjectorImpl
 * implements each one by setting the screen's presenter or shared services from its providers and
 * the app component.
 */
package app.tabvideo.di;

import com.jalrolix.mocha.ui.tabvideo.activity.createChannel.CreateChannelActivity;
import com.jalrolix.mocha.ui.tabvideo.activity.uploadVideo.UploadVideoActivity;
import com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.device.UploadVideoDeviceFragment;
import com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary.VideoLibraryFragment;
import com.jalrolix.mocha.ui.tabvideo.playVideo.VideoPlayerActivity;
import com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail.MovieDetailFragment;
import com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail.VideoDetailFragment;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.SubscribeChannelActivity;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement.ChannelManagementFragment;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.SubscribeChannelFragment;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload.TopMoneyUploadFragment;

public interface TabVideoInjector {

  /**
   * Overloads are chosen at compile time from the declared type, so a caller holding a screen as a
   * broader type must cast it before calling.
   */
  void inject(VideoPlayerActivity target);
  void inject(VideoLibraryFragment target);
  void inject(CreateChannelActivity target);
  void inject(UploadVideoDeviceFragment target);
  void inject(VideoDetailFragment target);
  void inject(UploadVideoActivity target);
  void inject(SubscribeChannelActivity target);
  void inject(SubscribeChannelFragment target);
  void inject(ChannelManagementFragment target);
  void inject(MovieDetailFragment target);
  void inject(TopMoneyUploadFragment target);
}
