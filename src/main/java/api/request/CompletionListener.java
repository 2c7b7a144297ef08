/*
 * Base callback pair: onComplete ends a request, and onError carries a failure message.
 */
package api.request;

public interface CompletionListener {
    void onComplete();

    void onError(String s);
}
