package app.call;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;

/**
 * Brings a thread's state up to date after the chat connection came back: a room is entered again
 * (its presence brings the room's info), a group asks the chat server for its config, a one-to-one
 * chat asks the server for the partner's state.
 */
public class ThreadInfoHelper {
    private static ThreadInfoHelper instance;
    private final ApplicationController app;

    private ThreadInfoHelper(ApplicationController app) {
        this.app = app;
    }

    public static synchronized ThreadInfoHelper getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new ThreadInfoHelper(app);
        }
        return instance;
    }

    /** A room thread (type 3): its presence is sent again, which brings its info. */
    public void requestRoomInfo(ThreadModel thread) {
        if (thread == null || thread.getThreadType() != 3) return;
        PresenceSubscriptionManager.getInstance(app).subscribeRoom(thread);
    }

    /** A group asks the chat server for its config (off the main thread); a 1-1 chat its partner's state. */
    public void requestThreadInfo(final ThreadModel thread) {
        if (thread == null) return;
        if (thread.getThreadType() == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    app.getMessageBusiness().sendConfigRequest(thread);
                }
            }).start();
        } else if (thread.getThreadType() == 0 && !TextUtils.isEmpty(thread.getDisplayName())) {
            app.getPhoneBook().updateFriendState(thread.getDisplayName());
        }
    }
}
