package app.core.base.listener;

/**
 * Told when the chat connection is being made and when it is up.
 */
public interface XmppConnectionListener {
    void onXmppConnected();

    void onXmppConnecting();
}
