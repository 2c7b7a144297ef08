package app.call.request;

/**
 * Answer of a request that stores something on the server (a stranger's accept, ...).
 */
public interface StoreCallback {
    void onResponse();

    void onError(int errorCode);
}
