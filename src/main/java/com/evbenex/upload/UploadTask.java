/*
 * Holds one upload's progress and state, starting at 20 and PROGRESS, and the listeners that
 * UploadLayout adds while the state is PROGRESS.
 */
package com.evbenex.upload;

import java.util.concurrent.CopyOnWriteArrayList;

public class UploadTask {

    private int progress = 20;
    private UploadState state = UploadState.PROGRESS;

    private CopyOnWriteArrayList<UploadListener> listeners = new CopyOnWriteArrayList<>();

    public int getProgress() {
        return progress;
    }

    public UploadState getState() {
        return state;
    }

    public void addListener(UploadListener listener) {
        // Skips a listener already present, so one view reattached stays listed once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    public enum UploadState {
        PROGRESS,
        SUCCESS,
        FAILURE
    }
}
