package com.jalrolix.mocha.module.security.event;

/**
 * Posted on EventBus when a security list changed: type 224 for the spam log, 223 for the firewall
 * log; refresh asks the screens to reload it.
 */
public class SecurityUpdateEvent {
    private int type;
    private boolean refresh;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
