package app.platform.core.call;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.call.MessageBusiness;
import app.call.request.StoreCallback;
import app.core.base.business.SuggestionManager;
import app.core.common.call.FriendManager;
import app.listener.FeedModelListener;
import app.database.dao.StrangerDataSource;
import c.g.b.menu.Logger;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.MediaItem;
import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.restful.WSOnMedia;

/**
 * The strangers this account talks with (met through listen together, a room or another app):
 * their records by number, kept in memory and in STRANGER_TABLE, and their chat threads, made
 * when the first one is needed.
 */
public class SchedulerHelper {
    private static final String TAG = "SchedulerHelper";
    public static final String SOURCE_MOCHA = "mocha_stranger";
    private final ApplicationController app;
    private final Map<String, ContactInfo2> strangers = new LinkedHashMap<>();
    private boolean started = false;
    /** The friend / suggestion rows loaded so far, per list type. */
    private final Map<Integer, ArrayList<MediaItem>> friendLists = new HashMap<>();

    public SchedulerHelper(ApplicationController app) {
        this.app = app;
    }

    /** Loads the stored strangers. */
    public synchronized void start() {
        strangers.clear();
        List<ContactInfo2> stored = StrangerDataSource.getInstance(app).getAllStrangers();
        for (ContactInfo2 stranger : stored) {
            if (!TextUtils.isEmpty(stranger.getPhoneNumber())) strangers.put(stranger.getPhoneNumber(), stranger);
        }
        started = true;
        Logger.info(TAG, "strangers loaded: " + strangers.size());
    }

    private void ensureStarted() {
        if (!started) start();
    }

    /** The stranger with this number, or null. */
    public synchronized ContactInfo2 getContactInfo(String number) {
        if (TextUtils.isEmpty(number)) return null;
        ensureStarted();
        return strangers.get(number);
    }

    /** Stores the stranger (inserted when new, updated otherwise). */
    public synchronized void saveContactInfo(ContactInfo2 stranger) {
        if (stranger == null || TextUtils.isEmpty(stranger.getPhoneNumber())) return;
        ensureStarted();
        ContactInfo2 known = strangers.get(stranger.getPhoneNumber());
        if (stranger.getId() <= 0 && known != null) stranger.setId(known.getId());
        if (stranger.getId() > 0) {
            StrangerDataSource.getInstance(app).updateStranger(stranger);
        } else {
            StrangerDataSource.getInstance(app).insertStranger(stranger);
        }
        strangers.put(stranger.getPhoneNumber(), stranger);
    }

    /** Forgets the stranger in memory (the stored row stays until the table is cleared). */
    public synchronized void removeStranger(String number) {
        if (number != null) strangers.remove(number);
    }

    /**
     * The chat thread with a stranger, made (with the stranger's record) when there is none: source
     * tells where the stranger was met ("mocha_stranger" for this app's own, another app's name
     * otherwise).
     */
    public ThreadModel getOrCreateThread(String number, String name, String avatarUrl, String source, boolean notify) {
        if (TextUtils.isEmpty(number)) return null;
        MessageBusiness messageBusiness = app.getMessageBusiness();
        ContactInfo2 stranger = getContactInfo(number);
        if (stranger == null) {
            stranger = new ContactInfo2();
            stranger.setPhoneNumber(number);
            stranger.setMyName(app.getAccountManager().getName());
            stranger.setContactType(TextUtils.isEmpty(source) || SOURCE_MOCHA.equals(source)
                    ? ContactInfo2.ContactType.stranger : ContactInfo2.ContactType.other_app_stranger);
        }
        if (!TextUtils.isEmpty(name)) stranger.setFriendName(name);
        if (!TextUtils.isEmpty(source)) stranger.setAppId(source);
        if (!TextUtils.isEmpty(avatarUrl)) stranger.setExtra1(avatarUrl);
        saveContactInfo(stranger);
        ThreadModel thread = messageBusiness.findThreadByNumber(number);
        if (thread == null) {
            thread = messageBusiness.createThreadFromContact(number, stranger, notify);
        } else {
            thread.setExtraInfo(stranger);
        }
        if (!TextUtils.isEmpty(avatarUrl)) thread.setAvatar(avatarUrl);
        return thread;
    }

    /** The thread with the other side of a listen-together room (the acceptor when this account posted it). */
    public ThreadModel createThreadFromStranger(StrangerInfo room, String source) {
        if (room == null) return null;
        String myNumber = app.getAccountManager().getJidNumber();
        boolean mine = myNumber != null && myNumber.equals(room.getPosterNumber());
        String number = mine ? room.getAcceptorNumber() : room.getPosterNumber();
        String name = mine ? room.getAcceptorName() : room.getPosterName();
        String avatar = mine ? room.getAcceptorAvatar() : room.getPosterAvatar();
        return getOrCreateThread(number, name, avatar, source, true);
    }

    public ThreadModel createThreadFromStranger(StrangerInfo room) {
        return createThreadFromStranger(room, SOURCE_MOCHA);
    }

    /** Gives a one-to-one thread the name of its partner as the stranger record knows it. */
    public void updateThreadContact(ThreadModel thread, String number) {
        ContactInfo2 stranger = getContactInfo(number);
        if (thread == null || stranger == null) return;
        thread.setExtraInfo(stranger);
        if (!TextUtils.isEmpty(stranger.getFriendName())) thread.setName(stranger.getFriendName());
    }

    /**
     * This account takes a stranger's chat request (one met in another app): the stranger is
     * marked accepted and stored, as the first message sent to it does
     * (MessageBusiness.prepareSendMessage). An unknown stranger is an error.
     */
    public void acceptStrangerRequest(String jid, String name, StoreCallback callback) {
        String number = jid == null ? null : jid.split("@")[0];
        ContactInfo2 stranger = getContactInfo(number);
        if (stranger == null) {
            if (callback != null) callback.onError(-1);
            return;
        }
        stranger.setStrangerStatus(ContactInfo2.AcceptState.accepted.toString());
        if (!TextUtils.isEmpty(name)) stranger.setFriendName(name);
        saveContactInfo(stranger);
        if (callback != null) callback.onResponse();
    }

    /**
     * A friend list of the type (1 friends, 2 suggested), asked of the OnMedia server, which sends
     * it whole: a first load replaces the rows, a request for more answers that there is no more.
     */
    public void loadFriends(final int type, boolean more, final FriendManager.FriendListListener listener) {
        if (more) {
            listener.onFriendsPageLoaded(type, new ArrayList<MediaItem>(), true);
            return;
        }
        new WSOnMedia(app).getListSuggestFriend(new FeedModelListener.UserFetchCallback() {
            @Override
            public void onUserFetchSuccess(ArrayList<UserInfo> userList, String title) {
                listener.onFriendsLoaded(type, storeFriends(type, userList));
            }

            @Override
            public void onUserFetchError(int errorCode, String errorMessage) {
                listener.onFriendsLoadFailed(type, getFriends(type).size(), false);
            }
        }, type);
    }

    /** The rows of the list type loaded so far (empty before a load). */
    public synchronized ArrayList<MediaItem> getFriends(int type) {
        ArrayList<MediaItem> rows = friendLists.get(type);
        return rows == null ? new ArrayList<MediaItem>() : new ArrayList<>(rows);
    }

    /** The suggested people of the type, as loadFriends gets them; the request id is the type. */
    public void loadSuggestions(final int type, boolean more, final SuggestionManager.MediaLoadListener listener) {
        if (more) {
            listener.onMediaPartial(type, new ArrayList<MediaItem>(), true);
            return;
        }
        new WSOnMedia(app).getListSuggestFriend(new FeedModelListener.UserFetchCallback() {
            @Override
            public void onUserFetchSuccess(ArrayList<UserInfo> userList, String title) {
                listener.onMediaLoaded(type, storeFriends(type, userList));
            }

            @Override
            public void onUserFetchError(int errorCode, String errorMessage) {
                listener.onMediaError(type, errorCode, errorCode != -1);
            }
        }, type);
    }

    private synchronized ArrayList<MediaItem> storeFriends(int type, ArrayList<UserInfo> users) {
        ArrayList<MediaItem> rows = new ArrayList<>();
        if (users != null) {
            for (UserInfo user : users) {
                if (user != null) rows.add(new MediaItem(user.getMsisdn(), user.getName(), user.getAvatar(), 0));
            }
        }
        friendLists.put(type, rows);
        return new ArrayList<>(rows);
    }
}
