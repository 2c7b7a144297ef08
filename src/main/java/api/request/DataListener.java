/*
 * Adds a tagged data delivery that may throw JSONException to CompletionListener.
 */
package api.request;

import org.json.JSONException;

public interface DataListener<T> extends CompletionListener {
    void onData(String tag, T data) throws JSONException;
}
