/*
 * Sends the events of a backup run to whichever listener is set when each event reaches the main
 * thread. BackupManager's task calls the package-private methods, and each one wraps its arguments
 * in an Event. Setting and reading the listener share the object's lock, so one listener can be
 * swapped for another while a run is going.
 */
package com.jalrolix.mocha.module.backup.service;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands the events of a backup run to its listener on the main thread. Without a listener (a
 * backup the server asked for), the events are dropped.
 */
public class BackupEventSource {
    /**
     * Bound to the main looper, so listener callbacks always run on the UI thread, whatever thread
     * posted them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BackupListener listener;

    public interface BackupListener {
        void onBackupStarted();

        void onBackupFinished();

        void onBackupFailed(String errorMessage);

        void onBackupProgress(int number);

        void onBackupErrorCode(int errorCode);
    }

    public synchronized void setListener(BackupListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is read when the event runs, not when it is posted. If reset() clears it in
     * between, the event is dropped.
     */
    private void post(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BackupListener current;
                synchronized (BackupEventSource.this) {
                    current = listener;
                }
                if (current != null) {
                    event.deliver(current);
                }
            }
        });
    }

    void started() {
        post(BackupListener::onBackupStarted);
    }

    void finished() {
        post(BackupListener::onBackupFinished);
    }

    void failed(final String errorMessage) {
        post(l -> l.onBackupFailed(errorMessage));
    }

    void progress(final int number) {
        post(l -> l.onBackupProgress(number));
    }

    void errorCode(final int errorCode) {
        post(l -> l.onBackupErrorCode(errorCode));
    }

    /**
     * A one-method interface, so each event can be written as a method reference or a lambda.
     */
    private interface Event {
        void deliver(BackupListener listener);
    }
}
