/*
 * A lazily created singleton keeps a copy-on-write list of listeners and hands each broadcast
 * message to all of them in registration order.
 */
package core.app.common.base.api;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes a server message (for example "hide the banner") to every screen that listens.
 */
public class RequestManager {
    private static RequestManager instance;
    private final CopyOnWriteArrayList<ResponseListener> listeners = new CopyOnWriteArrayList<>();

    public interface ResponseListener {
        void onResponse(String message);
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) instance = new RequestManager();
        return instance;
    }

    public void addListener(ResponseListener listener) {
        // Null and already-registered listeners are ignored, so each listener hears a message
        // once.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ResponseListener listener) {
        listeners.remove(listener);
    }

    public void notifyResponse(String message) {
        // Iteration runs over a snapshot, so a listener may remove itself during its callback
        // without an exception.
        for (ResponseListener listener : listeners) listener.onResponse(message);
    }
}
