package app.core.base.listener;

/**
 * Told when the chat connection is being made, when it is up and when it is lost.
 */
public interface XmppConnectionListener {
    void onXmppConnected();

    void onXmppConnecting();

    void onXmppDisconnected();
}
