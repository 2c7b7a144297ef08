/*
 * Lets callers know when an ad was put on screen and when their flow may continue.
 */
package app.ads;

public interface InterstitialCallback {
    void onAdShown();
    void onAdClosed();
}
