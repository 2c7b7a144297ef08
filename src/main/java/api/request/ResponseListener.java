/*
 * Completion listener that delivers tagged data along with a LastViewed object.
 */
package api.request;

import org.json.JSONException;

import app.movie.model.LastViewed;

public interface ResponseListener<T> extends CompletionListener {
    void onDataWithResponse(String tag, T data, LastViewed response) throws JSONException;
}
