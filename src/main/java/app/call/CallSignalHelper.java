/*
 * Holds a static signal handler whose empty body ignores every event.
 */
package app.call;

public final class CallSignalHelper {
    public static void handleSignal(ServerConfig.ConfigListener event) {
    }
}
