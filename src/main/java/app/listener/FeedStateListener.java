package app.listener;

import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;

public interface FeedStateListener {
    /**
     * Passes on the two flags given to FeedManager.notifyFeedUpdate.
     */
    void onFeedUpdate(boolean hasFeedUpdated, boolean isUpdateFeedsFromDetailV6);

    void onPostFeedSuccess(FeedModelOnMedia feed);
}
