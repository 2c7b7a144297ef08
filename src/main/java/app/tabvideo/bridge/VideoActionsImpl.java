/*
 * Implements VideoTabView by sending video-tab actions to activities, options menus and a confirm
 * dialog. It also stores the current channel in AppPrefs and the category list as JSON in shared
 * preferences. showVideoInfo and setCallback share a counter that shows an interstitial ad at an
 * interval read from remote config. The two ints read from IndexRange are held only so that
 * getItemCount and getCurrentPosition can return them.
 */
package app.tabvideo.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import app.ads.InterstitialCallback;
import app.listener.ObjectActionListener2;
import c.g.b.menu.MoreOptionsDialogs;
import app.movie.model.Movie;
import app.paging.IndexRange;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.ads.AdsManager;
import com.jalrolix.mocha.model.tab_video.Category;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.tabvideo.activity.createChannel.CreateChannelActivity;
import com.jalrolix.mocha.ui.tabvideo.activity.uploadVideo.UploadVideoActivity;
import com.jalrolix.mocha.ui.tabvideo.channelDetail.ChannelDetailActivity;
import com.jalrolix.mocha.ui.tabvideo.playVideo.VideoPlayerActivity;

import java.util.ArrayList;

public class VideoActionsImpl implements VideoTabView {
    private ApplicationController application;

    private int thumbWidth;
    private int thumbHeight;
    /**
     * Counts the calls to showAdIfDue on this instance, starting from 0.
     */
    private int displayCount = 0;

    public VideoActionsImpl(ApplicationController application, IndexRange indexRange) {
        this.application = application;
        this.thumbWidth = indexRange.getLength();
        this.thumbHeight = indexRange.getOffset();
    }

    // Shows an interstitial ad on every n-th call, n coming from remote config.
    private void showAdIfDue() {
        // Any exception, whether from remote config or the ads manager, is swallowed, so ad
        // handling never breaks the caller. When that happens, the counter is not increased.
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            long adDisplayCount = remoteConfig.getLong("AD_DISPLAY_COUNT");

            // The count is checked before it is increased. With AD_DISPLAY_COUNT set to 3, ads
            // appear on the fourth, seventh and tenth calls. A value of zero or less turns ads
            // off.
            if (adDisplayCount > 0 && displayCount > 0 && displayCount % adDisplayCount == 0) {
                AdsManager.getInstance().showInterstitialAd(new InterstitialCallback() {
                    @Override
                    public void onAdShown() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
            }

            // The count goes up on every call, whether or not an ad was shown.
            displayCount++;
        } catch (Exception e) {

        }
    }

    @Override
    public void showVideoInfo(BaseSlidingFragmentActivity activity, Video video) {
        // Only action code 135 is handled. It processes the feed item and then opens the player.
        new BaseHelper(activity).showOptionsMenu(FeedModelOnMedia.convertVideoToFeedModelOnMedia(video), null, (v, data, actionLog) -> {
            if (actionLog == 135) {
                new BaseHelper(activity).processFeed((FeedModelOnMedia) data, null);
                // This starts the player with the application context, while setCallback and
                // showFeed use the activity.
                VideoPlayerActivity.start(application, video, "", true);
            }
        });
        // The ad check runs as soon as the menu is shown, not after an action is chosen. showFeed
        // does not count toward ads.
        showAdIfDue();
    }

    @Override
    public void followVideo(BaseSlidingFragmentActivity activity, Video video) {
        VideoHelper.followVideo(activity, video);
    }

    @Override
    public Channel getCurrentChannel() {
        // Reads the channel that setChannel stored under the same key.
        return AppPrefs.getInstance().get("CACHE_MY_CHANNEL_INFO", Channel.class);
    }

    @Override
    public int getItemCount() {
        // Returns the IndexRange length captured in the constructor.
        return thumbWidth;
    }

    @Override
    public int getCurrentPosition() {
        // Returns the IndexRange offset captured in the constructor.
        return thumbHeight;
    }

    @Override
    public void setCallback(BaseSlidingFragmentActivity activity, Movie movie) {
        FeedModelOnMedia feedModelOnMedia = FeedModelOnMedia.convertVideoToFeedModelOnMedia(Movie.getVideo(movie));
        new BaseHelper(activity).showOptionsMenu(feedModelOnMedia, null, (v, data, actionLog) -> {
            if (actionLog == 135) {
                new BaseHelper(activity).processFeed((FeedModelOnMedia) data, null);
                VideoPlayerActivity.startMovie(activity, movie, "", true);
            }
        });
        showAdIfDue();
    }

    @Override
    public ArrayList<Category> getCategories() {
        // Reads the JSON that setCategories wrote to the preferences file named after the package.
        String json = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE).getString("Category", "");
        Gson gson = new Gson();
        ArrayList<Category> cars = gson.fromJson(json, new TypeToken<ArrayList<Category>>() {
        }.getType());
        // When Gson returns null, an empty list is returned instead.
        return cars != null ? cars : new ArrayList<Category>();
    }

    @Override
    public void showFeed(BaseSlidingFragmentActivity activity, FeedModelOnMedia feedModelOnMedia) {
        new BaseHelper(activity).showOptionsMenu(feedModelOnMedia, null, (v, data, actionLog) -> {
            if (actionLog == 135) {
                new BaseHelper(activity).processFeed((FeedModelOnMedia) data, null);
                VideoPlayerActivity.start(activity, Video.convertFeedContentToVideo(feedModelOnMedia.getFeedContent()), "", true);
            }
        });
    }

    @Override
    public void loadData(BaseSlidingFragmentActivity activity) {
        // Opens the upload screen.
        UploadVideoActivity.start(activity);
    }

    @Override
    public void openVideo(BaseSlidingFragmentActivity activity, Video video) {
        // Opens the on-media screen with the video link and a feed model made from the video.
        ActivityNavigator.openOnMediaWithFeed(activity, video.getLink(), 9, true, FeedModelOnMedia.convertVideoToFeedModelOnMedia(video), 4);
    }

    @Override
    public void openChannel(BaseSlidingFragmentActivity activity, Channel channel) {
        ChannelDetailActivity.start(activity, channel);
    }

    @Override
    public void showTab(BaseSlidingFragmentActivity activity) {
        // Opens the channel creation screen.
        CreateChannelActivity.start(activity);
    }

    @Override
    public void setCompleteListener(BaseSlidingFragmentActivity activity, CompleteListener completeListener) {
        // Only the positive button calls onComplete, and a null listener is allowed. The negative
        // and dismiss handlers do nothing.
        ConfirmDialog dialog = new ConfirmDialog(activity, true);
        dialog.setTitle(activity.getString(R.string.notification));
        dialog.setMessage(activity.getString(R.string.removeVideoMessage));
        dialog.setPositiveText(activity.getString(R.string.unRemoveVideoUpperCase));
        dialog.setNegativeText(activity.getString(R.string.noUpperCase));
        dialog.setNegativeListener(result -> {
        });
        dialog.setPositiveListener(result -> {
            if (completeListener != null)
                completeListener.onComplete();
        });
        dialog.setDismissListener(() -> {

        });
        dialog.show();
    }

    @Override
    public void playVideoInTab(BaseSlidingFragmentActivity activity, Video item, String siteId, ObjectActionListener2 listener) {
        MoreOptionsDialogs.showSavedOptions(activity, item, siteId, listener);
    }

    @Override
    public void setChannel(Channel channel) {
        // Stored under the key that getCurrentChannel reads.
        AppPrefs.getInstance().put("CACHE_MY_CHANNEL_INFO", channel);
    }

    @Override
    public void setCategories(ArrayList<Category> categories) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;
        pref = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(categories);
        editor.putString("Category", json);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getCategories sees the new list straight away.
        editor.apply();
    }
}
