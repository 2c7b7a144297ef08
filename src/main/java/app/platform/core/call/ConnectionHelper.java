package app.platform.core.call;

import com.jalrolix.mocha.app.ApplicationController;

/**
 * The state of the chat connection as the screens ask it: connected (authenticated), busy
 * (connecting or reconnecting) or active (either).
 */
public class ConnectionHelper {
    private final ApplicationController app;

    public ConnectionHelper(ApplicationController app) {
        this.app = app;
    }

    public boolean isConnected() {
        return app.getXmppManager() != null && app.getXmppManager().isAuthenticated();
    }

    public boolean isBusy() {
        return app.isReconnecting() || (app.getXmppManager() != null && app.getXmppManager().isConnecting());
    }

    public boolean isActive() {
        return isConnected() || isBusy();
    }
}
