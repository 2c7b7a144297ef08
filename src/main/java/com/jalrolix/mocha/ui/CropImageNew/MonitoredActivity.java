package com.jalrolix.mocha.ui.CropImageNew;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;

import java.util.ArrayList;

/**
 * A screen that tells its listeners when it is destroyed, so work it started in the background
 * (saving a cropped picture) can close its progress dialog with it.
 */
public class MonitoredActivity extends BaseSlidingFragmentActivity {
    private final ArrayList<LifeCycleListener> listeners = new ArrayList<>();

    public interface LifeCycleListener {
        void onActivityDestroyed(MonitoredActivity activity);
    }

    public void addLifeCycleListener(LifeCycleListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : new ArrayList<>(listeners)) {
            listener.onActivityDestroyed(this);
        }
    }
}
