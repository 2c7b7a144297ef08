/*
 * Progress update with a percentage, the estimated seconds remaining and a long amount done.
 */
package app.listener;

public interface ProgressListener {
    void onProgressUpdate(int percentage, int etaInSeconds, long done);

}
