/*
 * DataListener that also receives fractional progress updates while data loads.
 */
package api.request;

public interface ProgressListener<T> extends DataListener<T> {
    void onProgress(float progress);
}
