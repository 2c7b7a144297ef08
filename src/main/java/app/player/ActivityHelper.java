/*
 * Keeps the given sliding fragment activity and, while being constructed, opens a private shared
 * preferences file through it.
 */
package app.player;

import android.content.Context;
import android.view.View;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;

public class ActivityHelper {

    private BaseSlidingFragmentActivity activity;

    public ActivityHelper(BaseSlidingFragmentActivity activity, View view) {
        this.activity = activity;
        this.activity.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
    }

    public void release() {

    }
}
