package app.listener;

import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;

public interface FeedStateListener {
    /**
     * isEmpty and hasError are independent flags reported in the same call.
     */
    void onStateChanged(boolean isEmpty, boolean hasError);

    void onFeedSelected(FeedModelOnMedia feed);
}
