/*
 * Feed callbacks keyed on FeedModelOnMedia, plus nested single-purpose callbacks. These cover REST
 * loads of actions, content, notifications and feeds, fetches of feed actions and users with error
 * paths, and video selection. Nested interfaces are implicitly static, so each can be implemented
 * alone without implementing FeedModelListener.
 */
package app.listener;

import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedAction;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedContent;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.database.model.onmedia.RestAllNotifyModel;
import com.jalrolix.mocha.model.tab_video.Video;

import java.util.ArrayList;

public interface FeedModelListener {

    void onFeedLoaded(FeedModelOnMedia feed);
    void onFeedUpdated(FeedModelOnMedia feed);
    void onFeedRemoved(FeedModelOnMedia feed);
    /**
     * Identifies the removed feed by its String id instead of by model.
     */
    void onFeedIdRemoved(String feedId);

    void onFeedRefreshed(FeedModelOnMedia feed);
    void onFeedPublished(FeedModelOnMedia feed);
    void onFeedDeleted(FeedModelOnMedia feed);

    interface ActionLoadCallback {
        void onActionLoaded(RestAllFeedAction action);
    }

    interface ContentLoadCallback {
        void onContentLoaded(RestAllFeedContent content);
    }

    interface NotifyLoadCallback {
        void onNotifyLoaded(RestAllNotifyModel notifyModel);
    }

    /**
     * Success delivers the action list, the unknown users, the selected action and a numeric feed
     * id. Failure comes separately as an int code and a message.
     */
    interface FeedFetchCallback {
        void onFetchSuccess(
                ArrayList<FeedAction> actionList,
                ArrayList<UserInfo> unknownInfoArrayList,
                FeedAction selectedFeedAction,
                long feedId);

        void onFetchError(int errorCode, String errorMessage);
    }

    interface FeedsLoadCallback {
        void onFeedsLoaded(RestAllFeedsModel info);
    }

    /**
     * The msisdn string is passed back with the fetched user list.
     */
    interface UserFetchCallback {
        void onUserFetchSuccess(ArrayList<UserInfo> userList, String msisdn);
        void onUserFetchError(int errorCode, String errorMessage);
    }

    interface VideoCallback {
        void onVideoSelected(Video data, int index);
    }
}
