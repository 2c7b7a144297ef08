/*
 * Contract for the video tab's screen-level operations. It covers opening the tab, channels and
 * videos, showing feed items and video details, playing a video inside the tab and following
 * videos. It also holds the current channel and the category list, and reports the position and
 * item count. Operations that touch the UI take the hosting BaseSlidingFragmentActivity as an
 * argument, while the state setters and getters do not.
 */
package app.tabvideo.bridge;

import app.listener.ObjectActionListener2;
import app.movie.model.Movie;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.model.tab_video.Category;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;

import java.util.ArrayList;

/**
 * Video Tab View Interface
 */
public interface VideoTabView {

    void showTab(BaseSlidingFragmentActivity activity);

    /**
     * The listener is the CompleteListener declared below, which signals completion without
     * passing any data.
     */
    void setCompleteListener(BaseSlidingFragmentActivity activity, CompleteListener listener);

    void setCallback(BaseSlidingFragmentActivity activity, Movie movie);

    /**
     * Show feed item
     */
    void showFeed(BaseSlidingFragmentActivity activityContext, FeedModelOnMedia feedModel);

    void openChannel(BaseSlidingFragmentActivity activity, Channel channel);

    void openVideo(BaseSlidingFragmentActivity activity, Video video);

    /**
     * refViewTag and callback are handed to the implementation along with the video to play.
     */
    void playVideoInTab(BaseSlidingFragmentActivity activityContext, Video video, String refViewTag, ObjectActionListener2 callback);

    void setChannel(Channel channel);

    /**
     * getCategories is the read side of this setter.
     */
    void setCategories(ArrayList<Category> result);

    ArrayList<Category> getCategories();

    void loadData(BaseSlidingFragmentActivity activity);

    /**
     * Show video information
     */
    void showVideoInfo(BaseSlidingFragmentActivity activityContext, Video video);

    interface CompleteListener {

        void onComplete();
    }

    int getCurrentPosition();

    void followVideo(BaseSlidingFragmentActivity appCompatActivity, Video video);

    Channel getCurrentChannel();

    int getItemCount();
}
