package com.jalrolix.mocha.helper;

import android.content.Context;

import c.g.b.menu.Logger;

/**
 * The app's handler of uncaught exceptions: the crash and its thread go to the app's log, then
 * the handler that was in place before (the system's) ends the process as usual.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionReporter";
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionReporter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.error(TAG, "uncaught exception in " + thread.getName() + " (" + context.getPackageName() + ")", throwable);
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
