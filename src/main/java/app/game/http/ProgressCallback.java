/*
 * Extends HttpCallback with a progress hook: current, total and percent.
 */
package app.game.http;

public abstract class ProgressCallback extends HttpCallback {
    public abstract void onProgress(int current, int total, int percent);
}
