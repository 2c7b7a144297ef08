package app.core.common.call;

import com.jalrolix.mocha.database.model.MediaItem;

import java.util.ArrayList;

/** The friend lists of the contact screens (SchedulerHelper.loadFriends loads them). */
public final class FriendManager {
    private FriendManager() {
    }

    /** Told of a friend list of a type (1 friends, 2 suggested): first page, next page, or failure. */
    public interface FriendListListener {
        void onFriendsLoaded(int type, ArrayList<MediaItem> rows);

        void onFriendsPageLoaded(int type, ArrayList<MediaItem> rows, boolean noMore);

        void onFriendsLoadFailed(int type, int totalItems, boolean noMore);
    }
}
