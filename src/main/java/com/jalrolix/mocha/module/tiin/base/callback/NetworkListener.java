package com.jalrolix.mocha.module.tiin.base.callback;

/**
 * A Tiin page that loads again when the connection returns.
 */
public interface NetworkListener {
    void onNetworkReconnected();
}
