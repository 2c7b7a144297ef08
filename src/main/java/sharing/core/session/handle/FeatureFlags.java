/*
 * Keeps at most one live share session per activity. attach ends the activity's earlier handle and
 * records a new one, and a handle's release calls detach to drop its own entry. Both methods lock
 * on the class, and both the activity key and the handle are held weakly.
 */
package sharing.core.session.handle;

import android.app.Activity;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * The share sessions open per activity: attach starts one (ending the activity's earlier one),
 * its handle's release ends it.
 */
public class FeatureFlags {
    private static final WeakHashMap<Activity, WeakReference<ShareHandle>> sessions = new WeakHashMap<>();

    public static synchronized ShareHandle attach(BaseSlidingFragmentActivity activity, ShareContent content) {
        // The entry is removed first, so the earlier handle's release, which calls detach, finds
        // nothing left to remove.
        WeakReference<ShareHandle> session = sessions.remove(activity);
        ShareHandle previous = session == null ? null : session.get();
        if (previous != null) {
            previous.release();
        }
        ShareHandle handle = new ShareHandle(activity, content);
        sessions.put(activity, new WeakReference<>(handle));
        return handle;
    }

    static synchronized void detach(Activity activity, ShareHandle handle) {
        WeakReference<ShareHandle> session = activity == null ? null : sessions.get(activity);
        // An entry is dropped only if it still points to this handle, so releasing an older handle
        // leaves a newer session in place.
        if (session != null && session.get() == handle) {
            sessions.remove(activity);
        }
    }
}
