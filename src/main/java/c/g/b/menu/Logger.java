/*
 * A static logcat front end with many alias methods that all funnel into four groups of calls to
 * android.util.Log. Verbose and debug calls check debugEnabled first, while info, warning and
 * error calls always write. init sets that flag and, given a context, records the package name and
 * application context for the getters. One info overload also passes the line on to the AppLogger
 * instance when one exists and the caller marks it important.
 */
package c.g.b.menu;

import android.content.Context;
import android.util.Log;

import app.platform.logging.AppLogger;

/**
 * The app's logcat logger. Debug and verbose lines are written only while debug logging is on
 * (see {@link #init(boolean, Context)}); info, warnings and errors always are.
 */
public class Logger {
    /**
     * Starts true and is volatile, so debug lines are written before init runs, and a change made
     * by init on one thread is seen by logging calls on any other thread.
     */
    private static volatile boolean debugEnabled = true;
    /**
     * Stays the empty string until init gets a non-null context.
     */
    private static String packageName = "";
    /**
     * Holds the application context rather than the caller's context, so a short-lived component
     * passed to init is not kept by this field.
     */
    private static Context appContext;

    private Logger() {
    }

    /**
     * A null context changes only the debug flag and keeps any package name and context that an
     * earlier call recorded.
     */
    public static void init(boolean debug, Context context) {
        debugEnabled = debug;
        if (context != null) {
            packageName = context.getPackageName();
            appContext = context.getApplicationContext();
        }
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Passes "null" in place of a null message, so callers never hand a null message to Log.
     */
    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    // verbose / debug

    public static void verbose(String tag, String msg) {
        // Debug-level output is dropped while debugEnabled is false. Every debug alias below
        // routes through d or checks the same flag itself.
        if (debugEnabled) {
            Log.v(tag, text(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, text(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.d(tag, text(msg), tr);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        d(tag, msg, tr);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    /**
     * Logs the throwable under the fixed message "Exception", since there is no caller text.
     */
    public static void log(String tag, Throwable tr) {
        if (debugEnabled) {
            Log.d(tag, "Exception", tr);
        }
    }

    // info

    public static void i(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, text(msg), tr);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        i(tag, msg, tr);
    }

    public static void info(String tag, Throwable tr) {
        Log.i(tag, "Exception", tr);
    }

    /** An info line; important lines (always true here) are also kept by the app log. */
    public static void info(String tag, String msg, boolean important) {
        i(tag, msg);
        AppLogger appLogger = AppLogger.getInstance();
        // The app log gets "tag: msg" only when both conditions hold. Logcat has already received
        // the line through i in either case.
        if (important && appLogger != null) {
            appLogger.log(tag + ": " + msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String tag, Throwable tr) {
        Log.i(tag, "Exception", tr);
    }

    // warnings

    public static void w(String tag, String msg) {
        Log.w(tag, text(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, text(msg), tr);
    }

    public static void w(String tag, Throwable tr) {
        // Uses Log's throwable-only overload, so no message text is added here.
        Log.w(tag, tr);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        w(tag, msg, tr);
    }

    public static void warn(String tag, Throwable tr) {
        w(tag, tr);
    }

    public static void warning(String tag, String msg) {
        w(tag, msg);
    }

    // errors

    public static void e(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, text(msg), tr);
    }

    public static void e(String tag, Throwable tr) {
        // Logs with the fixed message "Exception", like the other throwable-only variants.
        Log.e(tag, "Exception", tr);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void error(String tag, Throwable tr) {
        e(tag, tr);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void logException(String tag, Throwable tr) {
        e(tag, tr);
    }

    public static void exception(String tag, Throwable tr) {
        e(tag, tr);
    }
}
