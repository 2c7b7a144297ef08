package sharing.core.session.handle;

import android.app.Activity;

/**
 * A share session of one activity, held while its share sheet is shown: the activity and what it
 * shares. release() ends it.
 */
public class ShareHandle {
    private Activity activity;
    private ShareContent content;

    ShareHandle(Activity activity, ShareContent content) {
        this.activity = activity;
        this.content = content;
    }

    public void release() {
        FeatureFlags.detach(activity, this);
        activity = null;
        content = null;
    }
}
