/*
 * Progress callbacks for a FeedAction: sent, an int progress value, a final result with a success
 * flag, and failure. A separate callback takes a UserInfo.
 */
package app.listener;

import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;

public interface FeedActionListener {
    void onFeedActionSent(FeedAction item);
    void onFeedActionProgress(FeedAction item, int progress);
    void onFeedActionResult(FeedAction item, int progress, boolean success);
    void onFeedActionFailed(FeedAction item);
    void onUserAction(UserInfo user);
}
