/*
 * Callback contract: onSuccess required, onFailure and onCompleted optional no-op hooks.
 */
package app.game.http;

public abstract class HttpCallback {
    public abstract void onSuccess(String data) throws Exception;

    public void onFailure(String error) {
    }

    public void onCompleted() {
    }
}
