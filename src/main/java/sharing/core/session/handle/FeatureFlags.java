package sharing.core.session.handle;

import android.app.Activity;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;

import java.util.WeakHashMap;

/**
 * The share sessions open per activity: attach starts one (ending the activity's earlier one),
 * its handle's release ends it.
 */
public class FeatureFlags {
    private static final WeakHashMap<Activity, ShareHandle> sessions = new WeakHashMap<>();

    public static synchronized ShareHandle attach(BaseSlidingFragmentActivity activity, ShareContent content) {
        ShareHandle previous = sessions.remove(activity);
        if (previous != null) {
            previous.release();
        }
        ShareHandle handle = new ShareHandle(activity, content);
        sessions.put(activity, handle);
        return handle;
    }

    static synchronized void detach(Activity activity, ShareHandle handle) {
        if (activity != null && sessions.get(activity) == handle) {
            sessions.remove(activity);
        }
    }
}
