package app.platform.core.call;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.call.MessageBusiness;
import app.database.dao.StrangerDataSource;
import c.g.b.menu.Logger;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.database.model.ThreadModel;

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
        MessageBusiness messages = app.getMessageBusiness();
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
        ThreadModel thread = messages.findThreadByNumber(number);
        if (thread == null) {
            thread = messages.createThreadFromContact(number, stranger, notify);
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
}
