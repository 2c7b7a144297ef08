/*
 * Result callback: success carries a string payload, and an error carries an int code and a
 * message.
 */
package app.listener;

public interface ResponseListener {

    void onSuccess(String data);

    void onResponseError(int errorCode, String message);
}
