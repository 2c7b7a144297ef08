/*
 * Callbacks that UploadQueue.UploadDelivery runs on the main thread for an upload's start,
 * success, error and progress.
 */
package com.jalrolix.mocha.network.file;

public interface UploadListener {
    void onStart(UploadRequest request);
    void onSuccess(UploadRequest request, String response);
    void onError(UploadRequest request, int errorCode, String message);
    void onProgress(UploadRequest request, long transferredBytes, long totalSize, int progress, long speed);
}
