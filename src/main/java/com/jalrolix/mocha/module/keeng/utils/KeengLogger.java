package com.jalrolix.mocha.module.keeng.utils;

import c.g.b.menu.Logger;

/**
 * The log of the Keeng music screens, written through the app's Logger.
 */
public final class KeengLogger {

    private KeengLogger() {
    }

    public static void debug(String tag, String message) {
        Logger.d(tag, message);
    }

    public static void info(String tag, String message) {
        Logger.info(tag, message);
    }

    public static void error(String tag, String message) {
        Logger.e(tag, message);
    }

    public static void error(String tag, Throwable e) {
        Logger.error(tag, e);
    }
}
