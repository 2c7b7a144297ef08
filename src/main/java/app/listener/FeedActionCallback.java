/*
 * Callbacks a feed item raises to its host for taps and long presses on the feed, its text, its
 * author or a linked channel. Further callbacks cover share, delete, report, save, hide and block.
 * Every method except the two user callbacks receives the FeedModelOnMedia concerned.
 */
package app.listener;

import android.view.View;

import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.model.tab_video.Channel;

public interface FeedActionCallback {

    void onFeedViewAction(View view, FeedModelOnMedia feed);
    void onUserClick(UserInfo user);
    void onFeedClick(FeedModelOnMedia feed);

    /**
     * Passes an int index with the feed, unlike onFeedClick.
     */
    void onFeedIndexClick(FeedModelOnMedia item, int index);

    /**
     * Passes the Channel together with the feed that links it.
     */
    void onFeedChannelClick(FeedModelOnMedia item, Channel data);
    void onFeedTextClick(FeedModelOnMedia feed, String text);
    void onUserLongClick(UserInfo user);
    void onFeedTextLong(FeedModelOnMedia feed, String text);
    void onFeedShare(FeedModelOnMedia feed);
    void onFeedDelete(FeedModelOnMedia feed);
    void onFeedReport(FeedModelOnMedia feed);
    void onFeedSave(FeedModelOnMedia feed);
    void onFeedHide(FeedModelOnMedia feed);
    void onFeedBlock(FeedModelOnMedia feed);
}
